/*
 * Robolectric tests of the device picker screen, run against the shadowed default Bluetooth
 * adapter. setUp grants the connect and scan permissions and enables the adapter. Each test sets
 * bonded devices on the shadow and feeds scan results in as ACTION_FOUND broadcasts, idling the
 * main looper after each one. Rows are read through the list adapters and picked with a synthetic
 * item click. The first test follows a pick through the activity result into the requesting screen
 * and on to DeviceControl, so tearDown drops that link before the next test runs.
 */
package com.dalratix.av.htcontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.DeviceControl;
import com.dalratix.av.htcontroller.soundbar.SoundBar;
import com.dalratix.av.htcontroller.soundbar.SoundBarHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    /**
     * Every remote device comes from this adapter, so names and bond states set on their shadows
     * are what the screen reads.
     */
    private BluetoothAdapter adapter;

    @After
    public void tearDown() {
        // A test that connects leaves DeviceControl linked; dropping the link here lets the next
        // test start unconnected.
        ScreenTestSupport.disconnect();
    }

    @Before
    public void setUp() {
        // Granted before any activity is built, because the screen lists bonded devices and starts
        // discovery as soon as it is set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    /**
     * Returns the adapter's remote device for the address, with its name and bond state set on the
     * shadow.
     */
    private BluetoothDevice device(String address, String name, int bondState) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bondState);
        return device;
    }

    private static void found(Activity activity, BluetoothDevice device) {
        // The device travels as EXTRA_DEVICE, the same way the platform reports a scan hit. Idling
        // the main looper makes the screen's receiver run before the caller asserts anything.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String row(ListView list, int position) {
        // Each item is the row's text: the name and address joined by a newline, or the not-found
        // text when the list has no real row.
        return (String) list.getAdapter().getItem(position);
    }

    private static void pick(ListView list, int position) {
        // Builds the row's view through the adapter and clicks it, so the list's item click
        // listener runs with the position given as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Job 4: paired supported devices listed, a scan adds found ones, the picked address is connected. */
    @Test
    public void listsPairedBarsAddsFoundOnesAndConnectsThePickedOne() {
        SoundBar bar = SoundBarHost.install();
        // Two devices are bonded, the sound bar's address and a bonded "Headset", but only one row
        // is expected in the paired list.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(adapter.getRemoteDevice(SoundBar.ADDRESS),
                device("00:11:22:33:44:02", "Headset", BluetoothDevice.BOND_BONDED))));
        // a screen that forwards activity results to the device control asks for a device (request 18)
        ModelActivity screen = ScreenTestSupport.start(ModelActivity.class).get();
        Intent request = new Intent(screen, DeviceList.class);
        screen.startActivityForResult(request, 18);
        // Robolectric only records the startActivityForResult call, so the picker is built from
        // the same request intent. Its result can then be handed back to the screen at the end of
        // the test.
        DeviceList activity = Robolectric.buildActivity(DeviceList.class, request).setup().get();
        ListView paired = activity.findViewById(R.id.paired_devices);
        ListView found = activity.findViewById(R.id.new_devices);
        assertEquals(1, paired.getCount());
        assertEquals(SoundBar.NAME + "\n" + SoundBar.ADDRESS, row(paired, 0));

        activity.findViewById(R.id.button_scan).performClick();
        assertTrue(adapter.isDiscovering());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar_devicelist).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_new_devices).getVisibility());
        // Four hits arrive: "SB-120" twice, "Speaker", and the already paired bar. Only one row is
        // expected afterwards, so the repeat, the Speaker and the paired bar are all left out of
        // the found list.
        BluetoothDevice other = device("00:11:22:33:44:03", "SB-120", BluetoothDevice.BOND_NONE);
        found(activity, other);
        found(activity, other);
        found(activity, device("00:11:22:33:44:04", "Speaker", BluetoothDevice.BOND_NONE));
        found(activity, adapter.getRemoteDevice(SoundBar.ADDRESS));
        // When discovery finishes, the progress bar turns INVISIBLE, not GONE.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, found.getCount());
        assertEquals("SB-120\n00:11:22:33:44:03", row(found, 0));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar_devicelist).getVisibility());

        // Picking a row stops discovery, sets RESULT_OK with the address under "device_address",
        // and finishes the picker.
        pick(paired, 0);
        assertTrue(activity.isFinishing());
        assertFalse(adapter.isDiscovering());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(SoundBar.ADDRESS, shadow.getResultIntent().getStringExtra("device_address"));

        // Picking alone does not connect. The link opens only after the requesting screen receives
        // the result, and waitForSync then lets the exchange finish before the address and the
        // first byte of the bar's first received packet are checked.
        assertFalse(DeviceControl.isBluetoothConnected());
        shadowOf(screen).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        SoundBarHost.waitForSync();
        assertEquals(SoundBar.ADDRESS, DeviceControl.getDeviceAddress());
        assertEquals(0x01, bar.received.get(0)[0]);
    }

    /** With no supported bar, both lists show the "not found" row, which cannot be picked. */
    @Test
    public void withoutBarsTheNotFoundRowIsShownAndCannotBePicked() {
        // The intent is empty and no devices are bonded, so the paired list holds only the
        // placeholder row.
        DeviceList activity = Robolectric.buildActivity(DeviceList.class, new Intent()).setup().get();
        ListView paired = activity.findViewById(R.id.paired_devices);
        ListView found = activity.findViewById(R.id.new_devices);
        String notFound = activity.getString(R.string.text_not_found);
        assertEquals(notFound, row(paired, 0));

        // A scan that finishes with no hits leaves the placeholder in the found list as well.
        activity.findViewById(R.id.button_scan).performClick();
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(notFound, row(found, 0));
        // Clicking either placeholder must not finish the picker; only real rows return a result.
        pick(found, 0);
        pick(paired, 0);
        assertFalse(activity.isFinishing());

        // A bar found on a later scan replaces the placeholder.
        activity.findViewById(R.id.button_scan).performClick();
        found(activity, device("00:11:22:33:44:05", "SB-105", BluetoothDevice.BOND_NONE));
        // A count of one shows the placeholder was replaced, not added to.
        assertEquals(1, found.getCount());
        assertEquals("SB-105\n00:11:22:33:44:05", row(found, 0));
        activity.finish();
        // Closing the picker without a pick leaves RESULT_CANCELED as its result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
