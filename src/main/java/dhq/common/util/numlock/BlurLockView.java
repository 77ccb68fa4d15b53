/*
 * Builds the PIN pad once, in the constructor: a vertical stack of four horizontal rows, each
 * holding three equal-width key views made by newKey. Each key's click handler reads the listener
 * field at tap time, so a listener set after construction still gets every later tap. The view
 * itself calls only OnPasswordInputListener.input; it never calls correct or incorrect.
 */
package dhq.common.util.numlock;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The PIN pad of the lock screen: keys 1-9, "Reset", 0 and "Clear" in four rows. Each key tap is reported to
 * OnPasswordInputListener.input with the key's text (the digit, "Reset" or "Clear").
 */
public class BlurLockView extends FrameLayout {
    /**
     * Laid out row by row: key r*3+c sits in row r, column c, so row 3 column 0 is index 9,
     * "Reset", and row 3 column 1 is "0".
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "Reset", "0", "Clear"};

    private OnPasswordInputListener onPasswordInputListener;

    public BlurLockView(Context context) {
        this(context, null);
    }

    public BlurLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (int r = 0; r < 4; r++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int c = 0; c < 3; c++) {
                // A width of 0 with weight 1 splits each row into three equal columns; the rows
                // are split the same way vertically.
                row.addView(newKey(context, KEYS[r * 3 + c]),
                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
            rows.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private TextView newKey(Context context, final String key) {
        TextView keyView = new TextView(context);
        keyView.setText(key);
        keyView.setGravity(Gravity.CENTER);
        keyView.setTextColor(Color.WHITE);
        // Single-character keys (the digits) get 28sp text and the word keys "Reset" and "Clear"
        // get 16sp.
        keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, key.length() == 1 ? 28 : 16);
        keyView.setClickable(true);
        keyView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Taps made while no listener is set are dropped.
                if (onPasswordInputListener != null) {
                    onPasswordInputListener.input(key);
                }
            }
        });
        return keyView;
    }

    /**
     * Replaces any earlier listener; passing null stops the reports.
     */
    public void setOnPasswordInputListener(OnPasswordInputListener listener) {
        this.onPasswordInputListener = listener;
    }

    public interface OnPasswordInputListener {
        /** A key was tapped: a digit, "Reset" or "Clear". */
        void input(String inputString);

        void correct(String inputString);

        void incorrect(String inputString);
    }
}
