package com.dalratix.av.htcontroller.activity;

import static com.dalratix.av.htcontroller.soundbar.SoundBarHost.hasReceived;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.DeviceStatusKeys;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.device.ParameterManager;
import com.dalratix.av.htcontroller.soundbar.SoundBar;
import com.dalratix.av.htcontroller.soundbar.SoundBarHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ReportTestActivityTest {
    private SoundBar bar;
    private ReportTestActivity activity;

    @Before
    public void setUp() {
        ParameterManager.initialize();
        bar = ScreenTestSupport.connectedHome();
        activity = ScreenTestSupport.open(ReportTestActivity.class).get();
    }

    @After
    public void tearDown() {
        ScreenTestSupport.disconnect();
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void select(int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a panel's button and waits until the sound bar has taken it and the screen shows the answer. */
    private void press(int button, BooleanSupplier answered) {
        activity.findViewById(button).performClick();
        SoundBarHost.waitFor(answered);
    }

    /** Job 2: each panel sends its command and shows the sound bar's answer. */
    @Test
    public void eachPanelSendsItsCommandAndShowsTheAnswer() {
        // test tone: Front R is channel 3; model 1 takes the short form
        select(R.id.spinner_testtone_ch, 2);
        press(R.id.btn_testtone, () -> hasReceived(bar, 0x44, 3));
        assertEquals("Send Type #1", ShadowToast.getTextOfLatestToast());
        // a newer model takes channel, time and type
        ParameterManager.setStatus(DeviceStatusKeys.MODEL, 20);
        select(R.id.spinner_testtone_ch, 4);
        type(R.id.edittext_testtone_time, "7");
        press(R.id.btn_testtone, () -> hasReceived(bar, 0x44, 5, 7, 0x11));
        assertEquals("Send Type #2", ShadowToast.getTextOfLatestToast());

        ((CompoundButton) activity.findViewById(R.id.tglbtn_drc_state)).setChecked(true);
        press(R.id.btn_drc, () -> ParameterManager.getValue(KeyId.KEY_ID_SOUND_ADAPTIVEDRC) == 1 && (bar.soundFlags & 0x10) != 0);
        assertEquals(0x10, bar.soundFlags & 0x10);

        synchronized (bar) {
            bar.intelliBeamState = 3;
        }
        select(R.id.spinner_intellibeammode, 1);
        press(R.id.btn_intellibeammode, () -> text(R.id.textView_intellibeam_state).startsWith("Result OK"));
        assertEquals(1, bar.intelliBeamMode);

        press(R.id.btn_beamsetup, () -> bar.received.stream().anyMatch(b -> b[0] == 0x47 && b.length == 22));
        assertEquals("Send unit meter", ShadowToast.getTextOfLatestToast());

        // beam parameter: horizontal angle of the centre; the answer brings all angles (FL set on the bar)
        synchronized (bar) {
            bar.angle[0] = 30;
        }
        select(R.id.spinner_beamparamid, 1);
        select(R.id.spinner_beamparamch, 2);
        type(R.id.edittext_beamparamval, "60");
        press(R.id.btn_beamparam, () -> ParameterManager.getValue(KeyId.KEY_ID_BEAM_ANGLE_FL) == 30);
        assertTrue(hasReceived(bar, 0x48, 1, 2, 60));
        assertEquals("Value(0-180)", text(R.id.textview_beamparamval));
        select(R.id.spinner_beamparamch, 0);
        assertEquals("30", text(R.id.edittext_beamparamval));

        type(R.id.edittext_targetangle, "70");
        press(R.id.btn_targetangle, () -> bar.targetAngle == 70 && text(R.id.edittext_targetangle).equals("70"));

        type(R.id.edittext_volumetrim, "-3");
        press(R.id.btn_volumetrim, () -> bar.volumeTrim == -3 && ParameterManager.getValue(KeyId.KEY_ID_VOLUME_TRIM) == -3);

        select(R.id.spinner_dispsetup_lang, 2);
        type(R.id.edittext_dispsetup_dimmer, "-1");
        press(R.id.btn_dispsetup, () -> bar.dimmer == -1 && bar.language == 2);

        ((CompoundButton) activity.findViewById(R.id.tglbtn_imagelocation_state)).setChecked(true);
        type(R.id.edittext_imagelocation_lch, "3");
        type(R.id.edittext_imagelocation_rch, "-2");
        press(R.id.btn_imagelocation, () -> ParameterManager.getValue(KeyId.KEY_ID_IMG_LOCATION_RCH) == -2 && hasReceived(bar, 0x49, 1, 3, -2));
        assertTrue(hasReceived(bar, 0x49, 1, 3, -2));

        select(R.id.spinner_beamoutputch_val, 2);
        press(R.id.btn_beamoutputch, () -> bar.beamOutputCh == 2 && ParameterManager.getValue(KeyId.KEY_ID_BEAM_OUTPUT_CH) == 2);

        // HDMI control on: the answer carries the CEC state and the address set on the bar
        synchronized (bar) {
            bar.cecAddress = 4;
        }
        select(R.id.spinner_hdmictrl, 1);
        press(R.id.btn_hdmictrl, () -> text(R.id.textView_hdmicecdev_stateval).equals("ON"));
        assertEquals("4", text(R.id.textView_hdmicecdev_addressval));

        type(R.id.edittext_hdmiceccommand, "1f");
        press(R.id.btn_hdmiceccommand, () -> bar.cecCommand == 0x1F);
    }

    /** Types the text into the box, presses the button and expects its error toast. */
    private void refused(int box, String text, int button, String error) {
        type(box, text);
        activity.findViewById(button).performClick();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }

    /** Values outside the key's range, or a CEC command not of two hex digits, show an error and send nothing. */
    @Test
    public void valuesOutOfRangeShowAnErrorAndSendNothing() {
        int count = bar.received.size();
        refused(R.id.edittext_testtone_time, "0", R.id.btn_testtone, "Test Tone Time Error");
        refused(R.id.edittext_targetangle, "181", R.id.btn_targetangle, "Target Angle Value Error");
        // a bad Rch holds back a good Lch
        type(R.id.edittext_imagelocation_lch, "3");
        refused(R.id.edittext_imagelocation_rch, "11", R.id.btn_imagelocation, "Image Location Rch Value Error");
        refused(R.id.edittext_hdmiceccommand, "f", R.id.btn_hdmiceccommand, "HDMI CEC Command Value Error");
        refused(R.id.edittext_hdmiceccommand, "zz", R.id.btn_hdmiceccommand, "HDMI CEC Command Value Error");
        // an empty box, or one with no number in it, shows the error too
        refused(R.id.edittext_testtone_time, "", R.id.btn_testtone, "Test Tone Time Error");
        refused(R.id.edittext_beamparamval, "-", R.id.btn_beamparam, "BeamParameter Value Error");
        refused(R.id.edittext_targetangle, "", R.id.btn_targetangle, "Target Angle Value Error");
        refused(R.id.edittext_volumetrim, "-", R.id.btn_volumetrim, "Volume Trim Value Error");
        refused(R.id.edittext_dispsetup_dimmer, "", R.id.btn_dispsetup, "Display Setup Dimmer Value Error");
        refused(R.id.edittext_imagelocation_rch, "-", R.id.btn_imagelocation, "Image Location Rch Value Error");
        refused(R.id.edittext_imagelocation_lch, "", R.id.btn_imagelocation, "Image Location Lch Value Error");

        // a request sent now is the next thing the sound bar gets
        ScreenTestSupport.app().getDeviceControl().sendPacket(new byte[]{0x03, 0x1C});
        SoundBarHost.waitFor(() -> bar.received.size() > count);
        assertEquals(0x03, bar.received.get(count)[0]);
        assertEquals(0, ParameterManager.getValue(KeyId.KEY_ID_IMG_LOCATION_LCH));
    }
}
