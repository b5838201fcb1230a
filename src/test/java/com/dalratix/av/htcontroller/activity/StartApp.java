/*
 * Runs the app once from launch to a synced home screen and reports it on the console and as a
 * PNG. MainActivity starts a consent request, which is read back from its shadow, built into its
 * own ConsentActivity and answered by a click. The result is handed back to home by hand before
 * home restarts, and only then is the sync with the installed SoundBar awaited. What is printed
 * comes from home's views, with the menu rows taken from HomeMenuTable.
 */
package com.dalratix.av.htcontroller.activity;

import static com.dalratix.av.htcontroller.activity.HomeTestSupport.text;
import static com.dalratix.av.htcontroller.activity.ScreenTestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.soundbar.SoundBarHost;
import com.dalratix.av.htcontroller.utils.HomeMenuTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (mvn -Pstart test): does the host's part only. Sets up the phone's Bluetooth with the
 * sound bar stand-in, launches the launcher activity as Android does, answers the consent screen
 * a first-time user sees, waits for the sync, then prints what home shows and saves a screenshot
 * (target/home.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Installed before MainActivity is built, since setup() runs its create, start and resume
        // at once.
        SoundBarHost.install();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, launch).setup();

        // The same intent builds ConsentActivity and later keys receiveResult, which matches a
        // result to the request that started it.
        Intent consent = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        ActivityController<ConsentActivity> ask = Robolectric.buildActivity(ConsentActivity.class, consent).setup();
        // Home is paused and stopped as it would be behind the consent screen, so
        // restart().resume() below takes the return path.
        home.pause().stop();
        System.out.println("Consent screen: " + text(ask.get().getWindow().getDecorView(), R.id.btn_consent_agree)
                + " / " + text(ask.get().getWindow().getDecorView(), R.id.btn_consent_decline) + " -> Agree");
        ask.get().findViewById(R.id.btn_consent_agree).performClick();
        // Passes the code ConsentActivity set on Agree to home's result handling, with no data.
        shadowOf(home.get()).receiveResult(consent, shadowOf(ask.get()).getResultCode(), null);
        home.restart().resume();
        SoundBarHost.waitForSync();
        // Lets main-looper work due within 600 ms run after the sync, so the views hold the synced
        // values when read.
        idle(600);

        MainActivity main = home.get();
        View window = main.getWindow().getDecorView();
        System.out.println("Title: " + text(window, R.id.txt_main_title));
        int[] ids = HomeMenuTable.getHomeMenuIds();
        for (int id : ids) {
            LinearLayout menu = (LinearLayout) main.findViewById(id);
            // A row counts as shown only if it and its parent are both visible.
            if (menu.getVisibility() == View.VISIBLE && ((View) menu.getParent()).getVisibility() == View.VISIBLE) {
                System.out.println("Menu: " + text(menu, R.id.txt_menu_label) + " = " + text(menu, R.id.txt_menu_info));
            }
        }
        System.out.println("Volume: " + text(window, R.id.txt_volume).trim()
                + (main.findViewById(R.id.img_vol_mute_button).isSelected() ? " (muted)" : ""));
        System.out.println("Power: " + (main.findViewById(R.id.btn_standby).isSelected() ? "on" : "standby"));

        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File file = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
        // Dropped so the link does not carry into later tests through static state.
        ScreenTestSupport.disconnect();
    }
}
