package com.syretra.ezledv2.aws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Sign-in through AppHelper's user pool against cognito-local. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignInTest {

    private Object result;

    @Before
    public void setUp() throws Exception {
        LocalAws.start();
        LocalAws.configure(RuntimeEnvironment.getApplication());
        AppHelper.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AppHelper.getPool().getUser(LocalAws.USER).signOut();
    }

    private Object signIn(final String password) throws InterruptedException {
        AppHelper.getPool().getUser(LocalAws.USER).getSessionInBackground(new AuthenticationHandler() {
            @Override
            public void onSuccess(CognitoUserSession session, CognitoDevice device) {
                result = session;
            }

            @Override
            public void getAuthenticationDetails(AuthenticationContinuation continuation, String userId) {
                AuthenticationDetails details = new AuthenticationDetails(userId, password, null);
                details.setAuthenticationType("USER_PASSWORD");
                continuation.setAuthenticationDetails(details);
                continuation.continueTask();
            }

            @Override
            public void getMFACode(MultiFactorAuthenticationContinuation continuation) {
                result = "MFA";
            }

            @Override
            public void authenticationChallenge(ChallengeContinuation continuation) {
                result = continuation.getChallengeName();
            }

            @Override
            public void onFailure(Exception e) {
                result = e;
            }
        });
        for (int i = 0; i < 300 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return result;
    }

    @Test
    public void seededUserGetsASessionWithAnIdToken() throws Exception {
        Object session = signIn(LocalAws.PASSWORD);
        assertTrue(String.valueOf(session), session instanceof CognitoUserSession);
        assertNotNull(((CognitoUserSession) session).getIdToken().getJWTToken());
    }

    @Test
    public void wrongPasswordFails() throws Exception {
        Object failure = signIn("Wrong-pass1");
        assertTrue(String.valueOf(failure), failure instanceof AmazonServiceException);
    }
}
