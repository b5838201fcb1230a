/*
 * Feeds raw bytes to DeviceControl.readReceivedData as reads from the link and checks which
 * reports reach ParameterManager, which setUp resets. In both good frames the last byte brings the
 * sum of the bytes after CC AA to 0x100, e.g. 0x02 + 0x11 + 0x07 + 0xE6.
 */
package com.dalratix.av.htcontroller.device;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiveFramingTest {
    private DeviceControl control;

    @Before
    public void setUp() {
        ParameterManager.initialize();
        control = new DeviceControl(RuntimeEnvironment.getApplication());
    }

    private void receive(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        DeviceControl.readReceivedData(control, data, data.length);
    }

    @Test
    public void aFrameSplitOverTwoReadsAfterGarbageIsApplied() {
        // Leading bytes before CC AA are skipped, and the frame stops before its last two bytes,
        // so nothing applies yet.
        receive(0x00, 0x55, 0xCC, 0xAA, 0x02, 0x11);
        assertEquals(0, ParameterManager.getValue(KeyId.KEY_ID_SYS_INPUT));
        receive(0x07, 0xE6, 0xCC, 0xAA, 0x02, 0x1C, 0x28, 0xBA);
        assertEquals(7, ParameterManager.getValue(KeyId.KEY_ID_SYS_INPUT));
        assertEquals(40, ParameterManager.getValue(KeyId.KEY_ID_TARGET_ANGLE));
    }

    @Test
    public void aFrameWithAWrongChecksumIsDropped() {
        receive(0xCC, 0xAA, 0x02, 0x11, 0x07, 0xE7);
        // The frame after the dropped one still applies, so a bad checksum does not stall the
        // reading.
        receive(0xCC, 0xAA, 0x02, 0x1C, 0x28, 0xBA);
        assertEquals(0, ParameterManager.getValue(KeyId.KEY_ID_SYS_INPUT));
        assertEquals(40, ParameterManager.getValue(KeyId.KEY_ID_TARGET_ANGLE));
    }
}
