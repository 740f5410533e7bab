package com.syretra.ezledv2.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syretra.ezledv2.R;
import com.syretra.ezledv2.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The jobs of the screens the first commit lacked, and AvtSetting's two mends. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static String next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void agreeingToTheTermsStoresItAndGoesOnToSignIn() {
        Activity terms = Robolectric.buildActivity(AvtTermsAndConditions.class).setup().get();
        terms.findViewById(R.id.btnAgree).performClick();

        assertTrue(Preferences.getBoolean(Preferences.TERMS_AGREEMENT));
        assertEquals(AvtLogin.class.getName(), next(terms));
        assertTrue(terms.isFinishing());
    }

    @Test
    public void settingsRemoteRowOpensRemoteRegistration() {
        Activity setting = Robolectric.buildActivity(AvtSetting.class).setup().get();
        shadowOf(getMainLooper()).idle();
        setting.findViewById(R.id.goto_remot_regist_layout).performClick();

        assertEquals(AvtRemotRegistration.class.getName(), next(setting));
    }
}
