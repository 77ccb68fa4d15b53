/*
 * Groups the delete, pause and into button references for one view, with no logic of its own.
 */
package dhq.data;

import android.widget.Button;

public final class ViewHolder {
    public Button button_delete;
    public Button button_pause;
    public Button button_into;
}
