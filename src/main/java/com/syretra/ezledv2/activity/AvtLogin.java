/*
 * Signs the user in with the user pool and opens the main screen on success. A press reads both
 * inputs and stops with a message if either is empty; otherwise it asks the pool's user for a
 * session in the background with the handler below. The handler supplies the captured name and
 * password when asked for details. On success it stores user, session and device in AppHelper and
 * moves on. An MFA request, any other challenge or a failure leaves the user on this screen with a
 * message.
 */
package com.syretra.ezledv2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.syretra.ezledv2.R;
import com.syretra.ezledv2.aws.AppHelper;

/**
 * 로그인 액티비티: signs in with the user pool, then opens the main screen.
 */
public class AvtLogin extends Activity implements View.OnClickListener {

    /**
     * Kept in fields because getAuthenticationDetails asks for them after onClick has returned.
     */
    private String username;
    private String password;

    private EditText inUsername;
    private EditText inPassword;
    private TextView tvLoginMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avt_login);

        inUsername = (EditText) findViewById(R.id.inUsername);
        inPassword = (EditText) findViewById(R.id.inPassword);
        tvLoginMessage = (TextView) findViewById(R.id.tvLoginMessage);
        findViewById(R.id.btnLogin).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        username = inUsername.getText().toString().trim();
        // Only the name is trimmed; spaces in the password are kept as typed.
        password = inPassword.getText().toString();
        // Either input empty stops here without contacting the pool.
        if (username.length() == 0 || password.length() == 0) {
            tvLoginMessage.setText(R.string.login_empty);
            return;
        }
        // Clears any earlier failure before a new attempt.
        tvLoginMessage.setText("");
        AppHelper.getPool().getUser(username).getSessionInBackground(authenticationHandler);
    }

    private void showFailure(String detail) {
        // Example: a null detail shows login_failed alone; otherwise the detail follows on a new
        // line.
        tvLoginMessage.setText(getString(R.string.login_failed) + (detail == null ? "" : "\n" + detail));
    }

    AuthenticationHandler authenticationHandler = new AuthenticationHandler() {
        @Override
        public void onSuccess(CognitoUserSession cognitoUserSession, CognitoDevice cognitoDevice) {
            // Stored before AvtMain starts, so screens that check AppHelper.getCurrUser see a
            // signed-in user.
            AppHelper.setUser(username);
            AppHelper.setCurrSession(cognitoUserSession);
            AppHelper.newDevice(cognitoDevice);
            startActivity(new Intent(AvtLogin.this, AvtMain.class));
            // Finished so that Back from the main screen does not return to login.
            finish();
        }

        @Override
        public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String userId) {
            AuthenticationDetails details = new AuthenticationDetails(username, password, null);
            // The AUTH_FLOW setting picks the flow; with none stored, "PASSWORD_VERIFIER" is used.
            details.setAuthenticationType(AppHelper.getSetting(AvtLogin.this, AppHelper.AUTH_FLOW, "PASSWORD_VERIFIER"));
            authenticationContinuation.setAuthenticationDetails(details);
            // Resumes the sign-in with the details just set; the outcome comes back through
            // onSuccess or one of the handlers below.
            authenticationContinuation.continueTask();
        }

        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {
            // No MFA code is asked for, so the sign-in ends here with a plain failure message.
            showFailure(null);
        }

        @Override
        public void authenticationChallenge(ChallengeContinuation challengeContinuation) {
            // Any challenge ends the sign-in as well, showing the challenge's name as the detail.
            showFailure(challengeContinuation.getChallengeName());
        }

        @Override
        public void onFailure(Exception e) {
            showFailure(e.getLocalizedMessage());
        }
    };
}
