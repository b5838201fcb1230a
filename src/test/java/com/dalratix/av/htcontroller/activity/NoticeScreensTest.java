/*
 * Tests three text-only screens: the licence, the privacy policy and the Play services notice.
 * Each expected text is read with ScreenTestSupport.read from the same asset or raw resource the
 * screen shows. The licence screen also sets a result intent whose RET_COM_GO_ACTIVITY extra tells
 * the caller where to go next, and goTo reads that extra. ParameterManager is reset before each
 * test, and any link is closed after each one.
 */
package com.dalratix.av.htcontroller.activity;

import static com.dalratix.av.htcontroller.activity.ScreenTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.ParameterManager;
import com.dalratix.av.htcontroller.soundbar.SoundBar;
import com.dalratix.av.htcontroller.soundbar.SoundBarHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

/** The licence, privacy policy and Play services notice screens. */
@RunWith(RobolectricTestRunner.class)
public class NoticeScreensTest {
    @Before
    public void setUp() {
        ParameterManager.initialize();
    }

    @After
    public void tearDown() {
        // Closes the link made by connectedHome in the licence test, so no connection carries over
        // into the next test.
        ScreenTestSupport.disconnect();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the destination code from a screen that has finished. It asserts RESULT_OK first, then
     * returns the RET_COM_GO_ACTIVITY extra, or -1 when the extra is absent.
     */
    private static int goTo(Activity activity) {
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return result.getIntExtra("RET_COM_GO_ACTIVITY", -1);
    }

    /** Job 5: the notice is shown; back (key or navi) returns 6, a lost connection returns 1. */
    @Test
    public void licenceShowsTheNoticeAndReturnsWhereToGo() throws IOException {
        ActivityController<LicenseActivity> controller = ScreenTestSupport.start(LicenseActivity.class);
        LicenseActivity activity = controller.get();
        assertEquals("Google Play Service", text(activity, R.id.text_library1));
        // The expected text comes from the same asset file the screen loads, so the check follows
        // the notice's content rather than a fixed copy.
        assertEquals(read(activity.getAssets().open("res/licenses/notice_googleplayservices.txt")),
                text(activity, R.id.text_license1));
        assertEquals(activity.getString(R.string.str_info_license), text(activity, R.id.txt_navi_title));

        ScreenTestSupport.tapNaviBack(activity, R.id.navi_license);
        assertTrue(activity.isFinishing());
        assertEquals(6, goTo(activity));

        // A fresh instance is needed, since the first one is already finishing after the navi
        // back.
        activity = ScreenTestSupport.start(LicenseActivity.class).get();
        // The event argument is null; only the back key code is supplied.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals(6, goTo(activity));

        // opened while linked to the sound bar, which then goes out of reach
        SoundBar bar = ScreenTestSupport.connectedHome();
        activity = ScreenTestSupport.open(LicenseActivity.class).get();
        // The screen must still be open before the drop, so the finish seen below can only come
        // from the lost link.
        assertFalse(activity.isFinishing());
        bar.drop();
        // Polls until the screen finishes. The code 1 returned for a lost link differs from the 6
        // returned by either back path.
        SoundBarHost.waitFor(activity::isFinishing);
        assertEquals(1, goTo(activity));
    }

    /** Job 6: the privacy policy and Play services notice show their text; back closes them. */
    @Test
    public void privacyPolicyAndPlayServicesNoticeShowTheirTextAndBackCloses() throws IOException {
        Activity privacy = ScreenTestSupport.start(PrivacyPolicyActivity.class).get();
        assertEquals("Privacy Policy", text(privacy, R.id.txt_navi_title));
        assertEquals(read(privacy.getResources().openRawResource(R.raw.private_policy)), text(privacy, R.id.text_license1));
        ScreenTestSupport.tapNaviBack(privacy, R.id.navi_license);
        assertTrue(privacy.isFinishing());

        Activity play = ScreenTestSupport.start(GooglePlayServiceActivity.class).get();
        // The title is fetched through the privacy screen's resources; both screens read the same
        // app string table, so either activity gives the same value.
        assertEquals(privacy.getString(R.string.str_info_license), text(play, R.id.txt_navi_title));
        assertEquals("Google Play Service", text(play, R.id.text_library1));
        assertEquals(read(play.getAssets().open("res/licenses/notice_googleplayservices.txt")), text(play, R.id.text_license1));
        ScreenTestSupport.tapNaviBack(play, R.id.navi_license);
        assertTrue(play.isFinishing());
    }
}
