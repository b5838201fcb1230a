/*
 * Checks PacketDecoder's report parsers on hand-built payloads; each returns an int array, or null
 * for a code it does not map. setUp resets ParameterManager because decodeInitStatus also writes
 * into its status store.
 */
package com.dalratix.av.htcontroller.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketDecoderTest {

    @Before
    public void setUp() {
        ParameterManager.initialize();
    }

    @Test
    public void systemInfoGivesTheStatusValuesOrTheFallback() {
        int[] out = PacketDecoder.decodeInitStatus(new byte[]{0, 2, 1, 9, 10, 1, 2, 3, 4});
        // Worked: bytes 5 to 8 (1, 2, 3, 4) are read big-endian as 0x01020304, and byte 3 (9)
        // lands as the status code.
        assertArrayEquals(new int[]{1, 1, 0, 2, 0x01020304, 0, 0}, out);
        assertEquals(0x01020304, ParameterManager.getValueById(DeviceStatusKeys.INT_VER_SYS));
        assertEquals(9, ParameterManager.getValueById(DeviceStatusKeys.STATUS_CODE));
        assertEquals(12, PacketDecoder.decodeInitStatus(new byte[]{0, 1, 1, 12, 3, 0, 0, 0, 0})[2]);
        // A first byte of 1 gives the fallback array whatever follows.
        assertArrayEquals(new int[]{2, 0, 27, 4, 0, 2, 2}, PacketDecoder.decodeInitStatus(new byte[]{1, 0, 0, 0, 0, 0, 0, 0, 0}));
    }

    @Test
    public void levelsKeepTheirSign() {
        assertEquals(-3, PacketDecoder.decodeLevel(new byte[]{-3})[0]);
        assertArrayEquals(new int[]{4, -2}, PacketDecoder.decodeRangePair(new byte[]{4, -2}));
    }

    @Test
    public void soundReportGivesOutputProgramFlagsAndMode() {
        // Worked: the six flags are the low bits of 0x25 = 100101 in binary, lowest first: 1, 0,
        // 1, 0, 0, 1.
        int[] out = PacketDecoder.decodeSoundParams(new byte[]{9, 7, 11, 0x25});
        assertEquals(6, out[0]);
        assertEquals(11, out[1]);
        assertArrayEquals(new int[]{1, 0, 1, 0, 0, 1}, java.util.Arrays.copyOfRange(out, 2, 8));
        assertEquals(3, out[9]);
        assertEquals(0, PacketDecoder.decodeSoundParams(new byte[]{0, 0, 40, 0})[1]);
    }

    @Test
    public void setupAndBeamReports() {
        // Worked: the pairs are signed big-endian, so 01 90 = 400, 01 F4 = 500, FF 9C = -100 and
        // 01 2C = 300.
        assertArrayEquals(new int[]{2, 400, 500, -100, 300},
                PacketDecoder.decodeRoomSetup(new byte[]{7, 1, (byte) 0x90, 1, (byte) 0xF4, (byte) 0xFF, (byte) 0x9C, 1, 0x2C}));
        byte[] block = new byte[21];
        block[0] = 3;
        // 200 does not fit a signed byte; reading it back as 200 shows this field is taken
        // unsigned.
        block[6] = (byte) 200;
        int[] beam = PacketDecoder.decodeLongBlock(block);
        assertEquals(1, beam[0]);
        assertEquals(200, beam[6]);
        assertArrayEquals(new int[]{0, 3, 2, 4, 1, 2, 5, 1}, PacketDecoder.decodeInputStatus(new byte[]{(byte) 0x81, 0, 1, 2}));
    }

    @Test
    public void mappedReportsIgnoreUnknownCodes() {
        assertEquals(9, PacketDecoder.decodeMappedValue(new byte[]{0x13})[0]);
        // 0x0A has no mapping, so the decoder returns null rather than a value.
        assertNull(PacketDecoder.decodeMappedValue(new byte[]{0x0A}));
        assertArrayEquals(new int[]{1, -1, 4}, PacketDecoder.decodeKeyedTriple(new byte[]{1, -1, 4}));
        assertNull(PacketDecoder.decodeKeyedTriple(new byte[]{0, 0, 11}));
        assertNull(PacketDecoder.decodeMappedSingle(new byte[]{3}));
    }
}
