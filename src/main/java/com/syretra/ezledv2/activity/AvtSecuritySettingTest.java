/*
 * Lets the user enter a pass phrase and choose whether device authentication is required, then
 * passes both to the controller held by the application object. The checkbox starts from the
 * controller's current setting. The OK button applies the values only when the phrase field has
 * non-blank text; otherwise a short toast asks for a key.
 */
package com.syretra.ezledv2.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.syretra.ezledv2.AppApplication;
import com.syretra.ezledv2.DeviceControllerImpl;
import com.syretra.ezledv2.R;

public class AvtSecuritySettingTest extends Activity {
    private DeviceControllerImpl mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avt_security_setting_test);
        mController = ((AppApplication) getApplication()).getController();
        boolean authRequired = ((AppApplication) getApplication()).getController().isAuthRequired();
        final EditText passPhraseView = (EditText) findViewById(R.id.network_pass);
        final CheckBox deviceAuthenticated = (CheckBox) findViewById(R.id.checkbox);
        // Starts from the current auth requirement, so pressing OK without touching the box keeps
        // that setting unchanged.
        deviceAuthenticated.setChecked(authRequired);
        Button btnOK = (Button) findViewById(R.id.network_assocoiation_ok);
        btnOK.setClickable(true);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // apply the key only if one was entered
                if (passPhraseView.getText().toString().trim().length() > 0) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passPhraseView.getWindowToken(), 0);
                    // The untrimmed text is sent, so " ab " passes the check above and is sent
                    // with its spaces.
                    mController.setSecurity(passPhraseView.getText().toString(), deviceAuthenticated.isChecked());
                } else {
                    Toast.makeText(AvtSecuritySettingTest.this, getResources().getString(R.string.key_required),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
