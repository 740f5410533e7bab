/*
 * Robolectric tests that sign in on AvtLogin against cognito-local, which LocalAws starts and
 * configures before each activity is built. signIn fills both fields, taps the button, then waits
 * for either a message or the screen finishing; an empty message together with a started AvtMain
 * means success. After each test the seeded user is signed out, so no cached session carries over
 * into the next.
 */
package com.syretra.ezledv2.aws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.syretra.ezledv2.MeshTestApp;
import com.syretra.ezledv2.R;
import com.syretra.ezledv2.activity.AvtLogin;
import com.syretra.ezledv2.activity.AvtMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Signing in on AvtLogin against cognito-local. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeshTestApp.class)
public class AvtLoginTest {

    private AvtLogin login;

    @Before
    public void setUp() throws Exception {
        // The local services start once per class loader; configure runs before the activity is
        // built, so the pool settings are in place before it exists.
        LocalAws.start();
        LocalAws.configure(RuntimeEnvironment.getApplication());
        // Clearing the current user makes each test start signed out.
        AppHelper.setUser(null);
        login = Robolectric.buildActivity(AvtLogin.class).setup().get();
    }

    @After
    public void tearDown() {
        AppHelper.getPool().getUser(LocalAws.USER).signOut();
        AppHelper.setUser(null);
    }

    private String signIn(String user, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.inUsername)).setText(user);
        ((EditText) login.findViewById(R.id.inPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        TextView message = (TextView) login.findViewById(R.id.tvLoginMessage);
        // Waits at most 300 × 50 ms, about 15 s, idling the main looper so that callbacks posted
        // there run; it stops early once a message shows or the login screen finishes.
        for (int i = 0; i < 300 && message.length() == 0 && !login.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return message.getText().toString();
    }

    @Test
    public void seededUserReachesTheMainScreen() throws Exception {
        assertEquals("", signIn(LocalAws.USER, LocalAws.PASSWORD));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AvtMain.class.getName(), next.getComponent().getClassName());
        assertEquals(LocalAws.USER, AppHelper.getCurrUser());
        assertNotNull(AppHelper.getCurrSession().getIdToken().getJWTToken());
    }

    @Test
    public void wrongPasswordShowsAFailure() throws Exception {
        // Only the start of the message is compared, so whatever follows login_failed does not
        // matter.
        assertTrue(signIn(LocalAws.USER, "Wrong-pass1").startsWith(login.getString(R.string.login_failed)));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(AppHelper.getCurrUser());
    }

    @Test
    public void anEmptyFieldIsCaughtBeforeAnyRequest() throws Exception {
        ((EditText) login.findViewById(R.id.inUsername)).setText(LocalAws.USER);
        // Only the user name is filled in. The message is read right after the click with no
        // waiting, so the empty field must be caught on the main thread before any sign-in
        // request.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.login_empty),
                ((TextView) login.findViewById(R.id.tvLoginMessage)).getText().toString());
    }
}
