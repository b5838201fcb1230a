/*
 * Tests the Bluetooth link against the SoundBar that SoundBarHost installs, which records each
 * command and answers from its own thread, so the tests wait with waitFor or waitForSync rather
 * than assert at once. setUp resets the parameters and attaches a new LicenseActivity, which each
 * resumeConnection is given as the activity for dialogs and results. tearDown resets the
 * connection, which otherwise stays in DeviceControl's static state into the next test.
 */
package com.dalratix.av.htcontroller.device;

import static com.dalratix.av.htcontroller.soundbar.SoundBarHost.hasReceived;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.activity.LicenseActivity;
import com.dalratix.av.htcontroller.soundbar.SoundBar;
import com.dalratix.av.htcontroller.soundbar.SoundBarHost;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;
import com.dalratix.av.htcontroller.utils.ConnectionPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The link jobs, through DeviceControl and DeviceConnector as ApplicationCommon joins them. */
@RunWith(RobolectricTestRunner.class)
public class SoundBarLinkTest {
    private ApplicationCommon app;
    private LicenseActivity host;

    @Before
    public void setUp() {
        app = (ApplicationCommon) RuntimeEnvironment.getApplication();
        ParameterManager.initialize();
        host = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        app.attachActivity(host);
    }

    @After
    public void tearDown() {
        app.getDeviceControl().resetConnection(false, 1);
    }

    private SoundBar connect() {
        SoundBar bar = SoundBarHost.install();
        app.resumeConnection(true, host);
        SoundBarHost.waitForSync();
        return bar;
    }

    @Test
    public void connectsToTheBondedSoundBarAndSyncs() {
        SoundBar bar = SoundBarHost.install();
        app.resumeConnection(true, host);
        // The wait dialog shows while connecting and is checked closed once the sync is done.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        SoundBarHost.waitForSync();

        // The first command starts with 0x01 and has 9 bytes, and the second is exactly 02 00,
        // pinning the sync's opening order.
        assertEquals(0x01, bar.received.get(0)[0]);
        assertEquals(9, bar.received.get(0).length);
        assertArrayEquals(new byte[]{0x02, 0x00}, bar.received.get(1));
        assertFalse(wait.isShowing());
        // After the sync, the address and model 1 are saved in ConnectionPrefs and DeviceControl
        // holds the address.
        assertEquals(SoundBar.ADDRESS, ConnectionPrefs.getConnectedAddress(app));
        assertEquals(1, ConnectionPrefs.getConnectedModel(app));
        assertEquals(SoundBar.ADDRESS, DeviceControl.getDeviceAddress());
        assertTrue(app.getConnectedFlag());
    }

    @Test
    public void losingTheAudioServiceForgetsTheTrackedSoundBar() {
        connect();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothProfile[] proxy = new BluetoothProfile[1];
        // The proxy is captured so closeProfileProxy can be given the same object; closing it
        // makes DeviceControl forget the tracked address.
        adapter.getProfileProxy(app, new BluetoothProfile.ServiceListener() {
            @Override public void onServiceConnected(int profile, BluetoothProfile service) { proxy[0] = service; }
            @Override public void onServiceDisconnected(int profile) { }
        }, BluetoothProfile.A2DP);
        assertEquals(SoundBar.ADDRESS, app.getDeviceControl().getConnectedAddress());
        adapter.closeProfileProxy(BluetoothProfile.A2DP, proxy[0]);
        assertNull(app.getDeviceControl().getConnectedAddress());
    }

    @Test
    public void aStopWhileTheSocketConnectsLeavesTheLinkDown() {
        SoundBarHost.install();
        // holdConnect keeps the socket's connect blocked until unblockConnect, so the reset falls
        // while the connect is still under way.
        SoundBarHost.holdConnect = true;
        app.resumeConnection(true, host);
        BluetoothSocket socket = SoundBarHost.lastSocket;
        SoundBarHost.waitFor(socket::isConnected);
        app.getDeviceControl().resetConnection(false, 1);
        shadowOf(socket).unblockConnect();
        SoundBarHost.waitFor(() -> !socket.isConnected());
        // Lets work due within 600 ms run, so the check sees the state after any posted steps.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertFalse(DeviceControl.isBluetoothConnected());
    }

    @Test
    public void reportsLandInTheStoreAndReachTheSettingListener() {
        List<String> keys = new ArrayList<>();
        int[][] status = new int[1][];
        SoundBarHost.install();
        app.resumeConnection(true, host);
        // Registered after resumeConnection but before the sync is awaited, so it hears every
        // report the sync brings.
        ParameterManager.setSettingListener(new SettingListener() {
            @Override public void onValuesChanged(int[] values) { status[0] = values; }
            @Override public void onKeyChanged(KeyId key, int value) { keys.add(key + "=" + value); }
        });
        SoundBarHost.waitForSync();

        // Status arrays are indexed by key minus one; model 1 and version 0x01020304 come from the
        // sync.
        assertEquals(1, status[0][DeviceStatusKeys.MODEL - 1]);
        assertEquals(0x01020304, status[0][DeviceStatusKeys.INT_VER_SYS - 1]);
        assertTrue(keys.contains("KEY_ID_SYS_INPUT=5"));
        assertTrue(keys.contains("KEY_ID_SYS_VOLUME=12"));
        assertTrue(keys.contains("KEY_ID_SETUP_WIDTH=400"));
        assertEquals(2, ParameterManager.getValue(KeyId.KEY_ID_DSP));
        assertEquals(3, ParameterManager.homeMenuType);
    }

    @Test
    public void changesReachTheSoundBarAndItsAnswersComeBack() {
        SoundBar bar = connect();
        // Locked on the bar, which its own thread reads while answering.
        synchronized (bar) {
            bar.volume = 30;
        }
        // Worked: volume 30 up 1 is sent as 40 7E 07, and the store is awaited at 31.
        app.setParam(KeyId.KEY_ID_SYS_VOLUME, ButtonDirection.UP, 1, false);
        SoundBarHost.waitFor(() -> ParameterManager.getValue(KeyId.KEY_ID_SYS_VOLUME) == 31);
        assertTrue(hasReceived(bar, 0x40, 0x7E, 7));

        app.setParam(KeyId.KEY_ID_SYS_INPUT, ButtonDirection.DIRECT, 13, false);
        app.setParam(KeyId.KEY_ID_TARGET_ANGLE, ButtonDirection.SET_VALUE, 60, false);
        app.setParam(KeyId.KEY_ID_BEAM_CHLEVEL_C, ButtonDirection.SET_VALUE, 15, false);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // the queued follow-up requests all go out, input (11) and sound (15) among them
        SoundBarHost.waitFor(() -> hasReceived(bar, 0x03, 0x11) && hasReceived(bar, 0x03, 0x15) && hasReceived(bar, 0x03, 0x1A));
        // Each change went out as its own command, and the bar's state and the store agree with
        // the values set.
        assertTrue(hasReceived(bar, 0x40, 0x7E, 87));
        assertTrue(hasReceived(bar, 0x4A, 60));
        assertTrue(hasReceived(bar, 0x48, 0x00, 0x02, 15));
        assertEquals(13, bar.input);
        assertEquals(60, bar.targetAngle);
        assertEquals(15, bar.chLevel[2]);
        assertEquals(15, ParameterManager.getValue(KeyId.KEY_ID_BEAM_CHLEVEL_C));
    }

    @Test
    public void aLostLinkIsResetAndTheNextResumeConnectsAgain() {
        SoundBar bar = connect();
        bar.drop();
        // Waits for the status flags the reset after the drop leaves; the connected checks then
        // read false.
        SoundBarHost.waitFor(() -> DeviceControl.getStatusFlags() == 19);
        assertFalse(app.refreshConnectedFlag());
        assertFalse(DeviceControl.isBluetoothConnected());

        // Counts the commands so far, so the first one after reconnecting can be checked to start
        // a new sync with 0x01.
        int sent = bar.received.size();
        // Reconnecting goes through a newly built activity, not the host from setUp.
        LicenseActivity again = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        app.resumeConnection(true, again);
        SoundBarHost.waitForSync();
        assertEquals(0x01, bar.received.get(sent)[0]);
    }

    @Test
    public void withBluetoothOffTheConnectDialogOffersSetup() {
        // No SoundBar is installed here; connecting shows the connect dialog, whose positive
        // button starts Bluetooth settings for a result with request code 19.
        app.resumeConnection(true, host);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.text_connect), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so that posted work from the click runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, started.intent.getAction());
        assertEquals(19, started.requestCode);
    }

    @Test
    public void withNoBondedSoundBarDemoEndsTheAttempt() {
        // Bluetooth is on but nothing is bonded, so the dialog offers Demo as its negative button;
        // clicking it closes the dialog and leaves flags 65 and no device connected.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.resumeConnection(true, host);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(app.getString(R.string.str_title_demo), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(65, DeviceControl.getStatusFlags());
        assertFalse(app.isDeviceConnected());
    }

    @Test
    public void pollingBringsAChangeMadeOnTheSoundBar() {
        SoundBar bar = connect();
        // Changed on the bar only, under its lock, so the new values can reach the app only
        // through polling.
        synchronized (bar) {
            bar.power = 0;
            bar.program = 9;
        }
        // 5100 ms of main-looper time lets a poll fall due; the answer then comes from the bar's
        // thread.
        ShadowLooper.idleMainLooper(5100, TimeUnit.MILLISECONDS);
        SoundBarHost.waitFor(() -> ParameterManager.getValue(KeyId.KEY_ID_DSP) == 9);
        assertEquals(0, ParameterManager.getValue(KeyId.KEY_ID_SYS_POWER));
    }
}
