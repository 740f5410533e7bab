package com.syretra.ezledv2.aws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;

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

    @Test
    public void seededUserGetsASessionWithAnIdToken() throws Exception {
        Object session = LocalAws.signIn(LocalAws.USER, LocalAws.PASSWORD);
        assertTrue(String.valueOf(session), session instanceof CognitoUserSession);
        assertNotNull(((CognitoUserSession) session).getIdToken().getJWTToken());
    }

    @Test
    public void wrongPasswordFails() throws Exception {
        Object failure = LocalAws.signIn(LocalAws.USER, "Wrong-pass1");
        assertTrue(String.valueOf(failure), failure instanceof AmazonServiceException);
    }
}
