/*
 * Shows the terms. Agreeing stores TERMS_AGREEMENT, then opens login when no user is signed in or
 * the main screen otherwise, and closes this screen.
 */
package com.syretra.ezledv2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.syretra.ezledv2.R;
import com.syretra.ezledv2.aws.AppHelper;
import com.syretra.ezledv2.util.Debug;
import com.syretra.ezledv2.util.Preferences;

/**
 * 이용약관 액티비티: 동의하면 TERMS_AGREEMENT를 저장하고 스플래쉬와 같은 길로 넘어간다.
 */
public class AvtTermsAndConditions extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avt_terms_and_conditions);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.terms_title);

        findViewById(R.id.btnAgree).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAgree) {
            Debug.log("약관 동의");
            // Stored before leaving, so the agreement is kept even if the next screen fails.
            Preferences.putBoolean(Preferences.TERMS_AGREEMENT, true);

            // As AvtSplash does once the terms are agreed: sign in first unless a user is signed in.
            if (AppHelper.getCurrUser() == null) {
                startActivity(new Intent(AvtTermsAndConditions.this, AvtLogin.class));
            } else {
                startActivity(new Intent(AvtTermsAndConditions.this, AvtMain.class));
            }
            // Finished so that Back does not return to the terms.
            finish();
        }
    }
}
