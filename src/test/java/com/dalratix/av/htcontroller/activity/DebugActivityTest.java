package com.dalratix.av.htcontroller.activity;

import static com.dalratix.av.htcontroller.activity.ScreenTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.DeviceControl;
import com.dalratix.av.htcontroller.device.ParameterManager;
import com.dalratix.av.htcontroller.soundbar.SoundBar;
import com.dalratix.av.htcontroller.soundbar.SoundBarHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {
    private SoundBar bar;
    private DebugActivity activity;

    @Before
    public void setUp() {
        ParameterManager.initialize();
        bar = SoundBarHost.install();
    }

    @After
    public void tearDown() {
        ScreenTestSupport.disconnect();
        DeviceControl.setPacketListener(null);
    }

    /** True when a log line of the given direction ends with the given hex. */
    private boolean logged(String direction, String hex) {
        ListAdapter log = ((ListView) activity.findViewById(R.id.lst_log)).getAdapter();
        for (int i = 0; i < log.getCount(); i++) {
            String line = (String) log.getItem(i);
            if (line.startsWith(direction + " [") && line.endsWith(": " + hex)) return true;
        }
        return false;
    }

    private void send(int button, String hex) {
        ((EditText) activity.findViewById(R.id.edt_message)).setText(hex);
        activity.findViewById(button).performClick();
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.text_setting_demo)).getText().toString();
    }

    /** Job 1: framed and raw sends, the log both ways, auto-reply, hidden dump traffic, clear, status, licence. */
    @Test
    public void terminalSendsLogsRepliesFiltersClearsAndShowsItsStatus() throws IOException {
        activity = ScreenTestSupport.start(DebugActivity.class).get();
        View syncHint = activity.findViewById(R.id.text_setting_sync_soundbar_audio);
        // onStart resumed the connection to the saved (here: the bonded) sound bar
        SoundBarHost.waitForSync();
        assertEquals(ParameterManager.getModelName(bar.modelCode, null), status());
        assertEquals(View.GONE, syncHint.getVisibility());
        assertEquals(R.drawable.debug_icon_info_speaker_on, speaker());

        // framed: the payload gets header, length and checksum; target angle 60 comes back in report 1C
        send(R.id.btn_send, "4A3C");
        SoundBarHost.waitFor(() -> logged("sys", "CC AA 02 1C 3C A6"));
        assertTrue(logged("app", "CC AA 02 4A 3C 78"));
        assertEquals(60, bar.targetAngle);
        // raw: the bytes go out as typed
        send(R.id.btn_send_raw, "CCAA024A288C");
        SoundBarHost.waitFor(() -> logged("sys", "CC AA 02 1C 28 BA"));
        assertTrue(logged("app", "CC AA 02 4A 28 8C"));
        assertEquals("CCAA024A288C", ScreenTestSupport.app().getRemoteName());
        // odd-length or non-hex text sends nothing
        int lines = logLines();
        send(R.id.btn_send, "4A3");
        send(R.id.btn_send_raw, "4G");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(lines, logLines());

        // hidden dump traffic: neither the info request nor the status frame it brings is logged
        ((ToggleButton) activity.findViewById(R.id.btn_dump)).setChecked(false);
        assertEquals("InfoRequest/ParamDump非表示", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_clear).performClick();
        assertEquals(0, logLines());
        send(R.id.btn_send, "0305");
        send(R.id.btn_send, "031C");
        SoundBarHost.waitFor(() -> logged("sys", "CC AA 02 1C 28 BA"));
        assertEquals(1, logLines());

        // auto-reply: a reply that is no hex is not sent, and the packet is still logged
        ((EditText) activity.findViewById(R.id.edt_return)).setText("ZZ");
        ((CheckBox) activity.findViewById(R.id.chk_return)).setChecked(true);
        send(R.id.btn_send, "031C");
        SoundBarHost.waitFor(() -> logLines() == 2);
        // each received packet is answered with the reply bytes (volume trim 2)
        ((EditText) activity.findViewById(R.id.edt_return)).setText("CCAA024B02B1");
        send(R.id.btn_send, "031C");
        SoundBarHost.waitFor(() -> bar.volumeTrim == 2);
        ((CheckBox) activity.findViewById(R.id.chk_return)).setChecked(false);

        // the licence dialog shows the font licence
        shadowOf(activity).clickMenuItem(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(read(activity.getAssets().open("font/OFL.txt")), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // a lost link shows in the status line
        bar.drop();
        SoundBarHost.waitFor(() -> syncHint.getVisibility() == View.VISIBLE);
        assertEquals(0x13, DeviceControl.getStatusFlags());
        assertEquals(R.drawable.debug_icon_info_speaker_off, speaker());
        assertEquals(ParameterManager.getModelName(bar.modelCode, null), status());
    }

    private int speaker() {
        return shadowOf(((ImageView) activity.findViewById(R.id.img_setting_speaker)).getDrawable()).getCreatedFromResId();
    }

    private int logLines() {
        return ((ListView) activity.findViewById(R.id.lst_log)).getAdapter().getCount();
    }
}
