package com.dalratix.av.htcontroller.activity;

import static com.dalratix.av.htcontroller.activity.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;

import com.dalratix.av.htcontroller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstRunAsksConsentThenHomeShowsTheDemo() {
        MainActivity home = startHome(true).get();
        assertEquals("Demo", text(home.getWindow().getDecorView(), R.id.txt_main_title));
        assertEquals("Input", text(menuOfKind(home, 0), R.id.txt_menu_label));
        assertEquals("HDMI 1", text(menuOfKind(home, 0), R.id.txt_menu_info));
    }
}
