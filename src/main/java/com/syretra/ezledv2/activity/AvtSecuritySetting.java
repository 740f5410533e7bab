/*
 * Shows the security settings screen by inflating its layout, with no other behaviour defined
 * here.
 */
package com.syretra.ezledv2.activity;

import android.app.Activity;
import android.os.Bundle;

import com.syretra.ezledv2.R;

public class AvtSecuritySetting extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avt_security_setting);
    }

}
