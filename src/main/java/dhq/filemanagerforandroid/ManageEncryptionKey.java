/*
 * Lets the user set or change a file-encryption key and asks the server to create the encrypted
 * folder. onCreate wires the listeners, then refreshUI reads the stored "EncryptPwd" setting to
 * choose a mode. With no stored key, the fields are empty, Save is enabled and the cancel button
 * is hidden. With a stored key, both fields show it, the button reads Change, and both buttons
 * stay disabled until an edit. Save validates the input, stores the key through FileKeys, clears
 * the fields and refreshes. Every refreshUI ends by clicking the create-folder button, so each
 * refresh starts a background folder request.
 */
package dhq.filemanagerforandroid;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import dhq.base.FMActivityBase;
import dhq.common.api.APIUtil;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.fileencryption.FileKeys;

public class ManageEncryptionKey extends FMActivityBase {
    /**
     * Set in onCreate; the save handler uses it to reach the input method service.
     */
    Context mContext;
    /**
     * Server-side path with backslash separators, passed to NewEditFolder with an empty second
     * argument.
     */
    private final String encryptedFolderPath = "\\My Documents\\My Encrypted Data\\";

    @Override
    public void toBindBackupService(int task_id) {
    }

    @Override
    public void toShowThumbnail() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LocalResource.getInstance().GetLayoutID("encrypted_folder"));
        mContext = this ;
        // apiUtil comes from the base class; the shared application instance is created on first
        // use so the folder thread always has one to call.
        apiUtil = ApplicationBase.getInstance().apiUtil;
        if(apiUtil == null){
            ApplicationBase.getInstance().apiUtil=new APIUtil(ApplicationBase.getInstance());
            apiUtil = ApplicationBase.getInstance().apiUtil ;
        }

        findViewById(R.id.buttonCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Creates the encrypted folder on the server in the background
        findViewById(R.id.createEncFolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network call runs off the UI thread, and DestroyProgressBar is posted back
                // through runOnUiThread because views may only be touched on the main thread;
                // either result only dismisses the progress bar.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (apiUtil.NewEditFolder(encryptedFolderPath, "").Result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DestroyProgressBar();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DestroyProgressBar();
                                }
                            });

                        }
                    }
                }).start();
            }
        });

        // This first refresh runs before the text watchers are attached, so its setText calls do
        // not re-enable the buttons.
        refreshUI();
        final Button buttonSave_enc = (Button) findViewById(R.id.buttonSave_enc);
        final Button buttonChange_cancel = (Button) findViewById(R.id.buttonChange_cancel);
        final EditText encryptionKey = (EditText) findViewById(R.id.encryptionkey);
        final EditText encryptionKey2 = (EditText) findViewById(R.id.encryptionkeyconfirm);
        final TextView tipsView = (TextView) findViewById(R.id.tipsTV);

        // Any edit hides the validation tip and re-enables Save and the cancel button, which
        // refreshUI disables in change mode.
        encryptionKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                tipsView.setVisibility(View.GONE);
            }
            @Override
            public void afterTextChanged(Editable s)
            {
                ((Button) findViewById(R.id.buttonSave_enc)).setEnabled(true);
                ((Button) findViewById(R.id.buttonChange_cancel)).setEnabled(true);
            }
        });

        // Same as the first field's watcher, so editing either field unlocks the buttons.
        encryptionKey2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                tipsView.setVisibility(View.GONE);
            }
            @Override
            public void afterTextChanged(Editable s)
            {
                ((Button)findViewById(R.id.buttonSave_enc)).setEnabled(true);
                ((Button) findViewById(R.id.buttonChange_cancel)).setEnabled(true);
            }
        });

        // Cancel drops the edits by re-running refreshUI, which refills both fields from the
        // stored key and disables the buttons again.
        buttonChange_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUI();
            }
        });
        buttonSave_enc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password1 = encryptionKey.getText().toString();
                String password2 = encryptionKey2.getText().toString();
                // The first failing check shows its message and returns, in this order: first
                // field empty, confirmation empty, first field under 8 characters, fields differ.
                // For example, "abc" twice gives the length message even though the two match, and
                // "abcdefgh" with "abcdefgi" gives the mismatch message.
                if(password1.equalsIgnoreCase("")){
                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setText(getResources().getString(R.string.EncryptioncoKeyisEmpty));
                    return ;
                }

                if(password2.equalsIgnoreCase("")){
                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setText(getResources().getString(R.string.EncryptioncoKeyagainisEmpty));
                    return ;
                }

                if(password1.length() < 8){
                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setText(getResources().getString(R.string.EncryptioncoKeynotLengthEnough));
                    return ;
                } else if(!password1.equals(password2)){
                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setText(getResources().getString(R.string.EncryptioncoKeyisNotMatch));
                    return ;
                }else{
                    // Only this branch stores the key; every other branch returns, so the steps
                    // below run only after a successful save.
                    FileKeys.saveOneEncryptKey(password1);
                }

                // Clearing the fields fires the watchers, which briefly re-enable the buttons;
                // refreshUI at the end sets their final state.
                encryptionKey.setText("");
                encryptionKey2.setText("");
                if(mContext != null){
                    InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                    if(inputManager!= null && v!=null){
                        // The clicked button's window token is used to close the keyboard.
                        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                // The button label decides the message; refreshUI sets it to "Save" when no key is
                // stored and "Change" otherwise, and it is compared case-insensitively.
                if(buttonSave_enc.getText().toString().equalsIgnoreCase("save")){
                    showTips("Encryption Key Saved",getResources().getString(R.string.Encryptionkeysavedsuccessfully));
                }else{
                    showTips("Encryption Key Changed",getResources().getString(R.string.Encryptionkeychangedsuccessfully));
                }
                // Re-reads the EncryptPwd setting so the screen switches mode to match what is now
                // stored.
                refreshUI();
            }
        });
    }

    /**
     * Rebuilds the screen from the stored EncryptPwd value; an empty value means no key has been
     * set.
     */
    private void refreshUI(){
        TextView tv = (TextView)findViewById(R.id.EncryptionKey_Set);
        Button buttonSave_enc = (Button) findViewById(R.id.buttonSave_enc);
        Button buttonChange_cancel = (Button) findViewById(R.id.buttonChange_cancel);
        String pwd = SystemSettings.GetValueByKey("EncryptPwd");
        EditText ek = (EditText)findViewById(R.id.encryptionkey);
        EditText ekc = (EditText)findViewById(R.id.encryptionkeyconfirm);
        if(pwd.equalsIgnoreCase(""))
        {
            tv.setText(R.string.EncryptionKeySetDes);
            ek.setText("");
            ekc.setText("");
            buttonSave_enc.setEnabled(true);
            buttonSave_enc.setText("Save");
            buttonChange_cancel.setVisibility(View.GONE);
        }else
        {
            tv.setText(R.string.EncryptionKeyChangeDes);
            ek.setText(pwd);
            ekc.setText(pwd);
            // The disable calls must come after the setText calls above, because those setText
            // calls fire the watchers, which enable both buttons.
            buttonSave_enc.setText("Change");
            buttonSave_enc.setEnabled(false);
            buttonChange_cancel.setVisibility(View.VISIBLE);
            buttonChange_cancel.setEnabled(false);
        }
        // Starts the background folder request on every refresh, including the first refresh from
        // onCreate.
        findViewById(R.id.createEncFolder).performClick();
    }


}
