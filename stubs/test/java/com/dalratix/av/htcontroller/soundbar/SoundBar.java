/*
 * Stand-in for the sound bar (a device, not rebuilt): a plain simulation written from the
 * protocol the app's code implies (frames CC AA LEN D0.. CHK). It speaks bytes only and never
 * calls the app's classes. It keeps a state, answers the handshake (start code 01 -> system info
 * 04 and status frame 05; report control 02 -> ack), answers each info request (03 id) with the
 * report built from its state, applies each command it receives (remote keys 40, and 42 to 4F)
 * to its state and answers with the changed report. Every answer is computed from its state and
 * what it received. A command is recorded once applied and before it is answered. A measurement
 * (IntelliBeam state 2) ends by itself after a few seconds, with report 19 unsolicited.
 */
package com.dalratix.av.htcontroller.soundbar;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class SoundBar {
    /** Bluetooth name and address the host glue bonds it under. */
    public static final String NAME = "SB-101";
    public static final String ADDRESS = "00:11:22:33:44:55";

    /** System code and 32-bit version in the system-info report. */
    public int modelCode = 1;
    public int version = 0x01020304;

    public int power = 1, btStandby = 0, input = 5, volume = 12, mute = 0;
    public int swLevel = 0, treble = 0, bass = 0, output = 0, soundMode = 0, program = 2;
    /** bit0 enhancer, bit1 uni-volume, bit2 clear voice, bit3 dialogue lift, bit4 adaptive DRC, bit5 bass extension */
    public int soundFlags = 0;
    public int setupId = 2, width = 400, length = 400, offset = 200, distance = 300;
    public int unit = 0;
    /** Per channel FL, FR, C, SL, SR. */
    public final int[] chLevel = {30, 30, 30, 30, 30}, angle = {90, 90, 90, 90, 90};
    public final int[] lengthM = {30, 30, 30, 30, 30}, focalM = {20, 20, 20, 20, 20};
    public final int[] lengthF = {10, 10, 10, 10, 10}, focalF = {7, 7, 7, 7, 7};
    /** Input assignment report (format with topology and three HDMI sources). */
    public final int[] inputAssign = {0x81, 0, 1, 2};
    public int intelliBeamState = 0, intelliBeamMode = 0;
    /** Real time a measurement takes before it moves on to its first result. */
    private static final long MEASURE_MS = 3000;
    private long measureEnd;
    public int dimmer = 0, language = 0, dispFlags = 0;
    public int targetAngle = 45, volumeTrim = 0, imgState = 0, imgLch = 0, imgRch = 0;
    public int codec = 1, beamOutputCh = 0, cecState = 0, cecAddress = 0, hdmiCtrl = 0, cecCommand = 0;
    /** Test tone: last channel byte received, and time/type when the long form came. */
    public int testToneChannel = 0, testToneTime = 0, testToneType = 0;

    /** Every command received and applied, as D0 and its payload, in order. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());

    private final byte[] rxBuf = new byte[1024];
    private int rxLen = 0;
    private OutputStream out;
    private Thread pump;
    /** While a command is handled: its answers, held until it is recorded. */
    private List<byte[]> answers;

    /** Starts talking over a link: reads what the app writes from appOut, answers into appIn. */
    public synchronized void attach(final InputStream appOut, OutputStream appIn) {
        drop();
        out = appIn;
        rxLen = 0;
        pump = new Thread("SoundBar") {
            @Override
            public void run() {
                // polls, since the app's writes don't wake a blocked pipe reader at once
                byte[] buf = new byte[256];
                try {
                    while (!isInterrupted()) {
                        if (appOut.available() > 0) {
                            receive(buf, appOut.read(buf));
                        } else {
                            tick();
                            Thread.sleep(5);
                        }
                    }
                } catch (IOException | InterruptedException e) {
                    // link closed or dropped
                }
            }
        };
        pump.setDaemon(true);
        pump.start();
    }

    /**
     * Drops the link as a device going out of range does: it stops answering, and the app's read
     * fails once it finds the sending side gone.
     */
    public synchronized void drop() {
        if (pump != null) {
            pump.interrupt();
            pump = null;
        }
        out = null;
    }

    synchronized void receive(byte[] data, int n) {
        System.arraycopy(data, 0, rxBuf, rxLen, Math.min(n, rxBuf.length - rxLen));
        rxLen = Math.min(rxLen + n, rxBuf.length);
        while (rxLen >= 4) {
            if ((rxBuf[0] & 0xFF) != 0xCC || (rxBuf[1] & 0xFF) != 0xAA) {
                shift(1);
                continue;
            }
            int len = rxBuf[2] & 0xFF;
            if (rxLen < len + 4) {
                return;
            }
            int sum = 0;
            for (int i = 2; i < len + 4; i++) {
                sum += rxBuf[i];
            }
            byte[] body = Arrays.copyOfRange(rxBuf, 3, 3 + len);
            shift(len + 4);
            if ((sum & 0xFF) == 0 && len > 0) {
                answers = new ArrayList<>();
                handle(body);
                received.add(body);
                List<byte[]> held = answers;
                answers = null;
                for (byte[] frame : held) {
                    write(frame);
                }
            }
        }
    }

    private void shift(int count) {
        System.arraycopy(rxBuf, count, rxBuf, 0, rxLen - count);
        rxLen -= count;
    }

    private void handle(byte[] b) {
        int cmd = b[0] & 0xFF;
        switch (cmd) {
        case 0x01: // start code
            report(0x04);
            report(0x05);
            break;
        case 0x02: // report control
        case 0x43:
        case 0x44:
        case 0x4F:
            apply(cmd, b);
            send(0x00, cmd, 0);
            if (cmd == 0x43) {
                report(0x17);
            }
            break;
        case 0x03:
            report(b[1] & 0xFF);
            break;
        case 0x40:
            report(remoteKey(b[2] & 0xFF));
            break;
        default:
            report(apply(cmd, b));
        }
    }

    /** Applies a direct command and gives the report that shows its result. */
    private int apply(int cmd, byte[] b) {
        switch (cmd) {
        case 0x42: btStandby = b[1]; return 0x10;
        case 0x43:
            setupId = b[1];
            width = u16(b, 2);
            length = u16(b, 4);
            offset = u16(b, 6);
            distance = u16(b, 8);
            return 0x17;
        case 0x44:
            testToneChannel = b[1];
            if (b.length >= 4) {
                testToneTime = b[2] & 0xFF;
                testToneType = b[3] & 0xFF;
            }
            return 0;
        case 0x45: soundFlags = b[1] != 0 ? soundFlags | 0x10 : soundFlags & ~0x10; return 0x15;
        case 0x46:
            // a mode makes the measurement ready for ENTER, unless one is under way
            intelliBeamMode = b[1];
            intelliBeamState = intelliBeamState <= 1 ? 1 : intelliBeamState;
            return 0x19;
        case 0x47:
            unit = b[1];
            for (int i = 0; i < 5; i++) {
                chLevel[i] = b[2 + i] & 0xFF;
                angle[i] = b[7 + i] & 0xFF;
                (unit == 0 ? lengthM : lengthF)[i] = b[12 + i] & 0xFF;
                (unit == 0 ? focalM : focalF)[i] = b[17 + i] & 0xFF;
            }
            return 0x1A;
        case 0x48:
            int[][] params = {chLevel, angle, lengthM, focalM};
            int type = b[1] & 0xFF;
            int[] target = type == 0x12 ? lengthF : type == 0x13 ? focalF : type < 4 ? params[type] : null;
            if (target != null && b[2] >= 0 && b[2] < 5) {
                target[b[2]] = b[3] & 0xFF;
            }
            return 0x1A;
        case 0x49: imgState = b[1]; imgLch = b[2]; imgRch = b[3]; return 0x1B;
        case 0x4A: targetAngle = b[1] & 0xFF; return 0x1C;
        case 0x4B: volumeTrim = b[1]; return 0x1D;
        case 0x4C: unit = b[1]; dimmer = b[2]; language = b[3]; return 0x1E;
        case 0x4D: beamOutputCh = b[1]; return 0x21;
        case 0x4E: hdmiCtrl = b[1]; cecState = b[1]; return 0x23;
        case 0x4F: cecCommand = b[1] & 0xFF; return 0;
        default: return 0;
        }
    }

    // Remote keys by number, as the remote codes 7E 81 N ~N number them.
    private static final int[] INPUT_KEYS = {29, 7, 30, 5, 31, 8, 32, 12, 33, 11, 34, 9, 35, 10, 36, 15,
            37, 0, 38, 4, 39, 1, 40, 2, 41, 3, 86, 6, 87, 13, 88, 14};
    // key, sound mode, DSP program (-1: program unchanged)
    private static final int[] MODE_KEYS = {55, 3, -1, 57, 5, -1, 58, 0, -1, 59, 2, 20, 60, 6, -1,
            61, 9, 14, 62, 10, 19, 63, 1, 13};
    private static final int[] DSP_KEYS = {64, 0, 65, 1, 66, 10, 67, 2, 68, 17, 69, 15, 70, 18, 71, 16,
            73, 4, 74, 3, 75, 5, 76, 7, 78, 6, 79, 11, 80, 12, 81, 9};
    /** Program last used in the movie group (Sci-Fi 3, Spectacle 4, Adventure 5) and the music group (6 to 8). */
    private final int[] lastInGroup = {3, 6};
    // IntelliBeam menu keys: setup, info, option, up, down, right, left, return, enter
    static final int MENU_SETUP = 46, MENU_RIGHT = 51, MENU_RETURN = 53, MENU_ENTER = 54;

    /** Applies a remote key and gives the report that shows its result. */
    private int remoteKey(int key) {
        switch (key) {
        case 1: power ^= 1; return 0x10;
        case 2: power = 1; return 0x10;
        case 3: power = 0; return 0x10;
        case 4: mute ^= 1; return 0x12;
        case 5: mute = 1; return 0x12;
        case 6: mute = 0; return 0x12;
        case 7: volume = Math.min(volume + 1, 50); return 0x12;
        case 8: volume = Math.max(volume - 1, 0); return 0x12;
        case 9: swLevel = Math.min(swLevel + 1, 6); return 0x13;
        case 10: swLevel = Math.max(swLevel - 1, -6); return 0x13;
        case 42: treble = Math.min(treble + 1, 6); return 0x14;
        case 43: treble = Math.max(treble - 1, -6); return 0x14;
        case 44: bass = Math.min(bass + 1, 6); return 0x14;
        case 45: bass = Math.max(bass - 1, -6); return 0x14;
        default:
        }
        if (key >= 11 && key <= 25) {
            // clear voice, uni-volume, enhancer, dialogue lift, bass extension: toggle, on, off
            int bit = new int[]{0x04, 0x02, 0x01, 0x08, 0x20}[(key - 11) / 3];
            int op = (key - 11) % 3;
            soundFlags = op == 0 ? soundFlags ^ bit : op == 1 ? soundFlags | bit : soundFlags & ~bit;
            return 0x15;
        }
        for (int i = 0; i < INPUT_KEYS.length; i += 2) {
            if (INPUT_KEYS[i] == key) {
                input = INPUT_KEYS[i + 1];
                return 0x11;
            }
        }
        for (int i = 0; i < MODE_KEYS.length; i += 3) {
            if (MODE_KEYS[i] == key) {
                soundMode = MODE_KEYS[i + 1];
                program = MODE_KEYS[i + 2] >= 0 ? MODE_KEYS[i + 2] : program;
                return 0x15;
            }
        }
        for (int i = 0; i < DSP_KEYS.length; i += 2) {
            if (DSP_KEYS[i] == key) {
                // a group key (17 movie, 18 music) picks the program last used in the group
                program = DSP_KEYS[i + 1] >= 17 ? lastInGroup[DSP_KEYS[i + 1] - 17] : DSP_KEYS[i + 1];
                if (program >= 3 && program <= 8) {
                    lastInGroup[(program - 3) / 3] = program;
                }
                return 0x15;
            }
        }
        if (key >= MENU_SETUP && key <= MENU_ENTER) {
            menuKey(key);
            return 0x19;
        }
        return 0;
    }

    /**
     * IntelliBeam menu keys. The state is the index report 19 gives: 0 idle, 1 ready (a mode was
     * set), 2 measuring, 3 and 4 the results to set up, 5 and 6 set up, 7 to 15 errors. RETURN
     * leaves the measurement from any state. ENTER moves it on (ready to measuring and on through
     * the results), ends it once set up (5, 6: "complete"), and after error 7 ("reset") makes it
     * ready again; RIGHT after error 7 ("continue") measures on. Measuring ends by itself.
     */
    private void menuKey(int key) {
        int was = intelliBeamState;
        if (key == MENU_RETURN) {
            intelliBeamState = 0;
        } else if (key == MENU_ENTER && (intelliBeamState == 5 || intelliBeamState == 6)) {
            intelliBeamState = 0;
        } else if (key == MENU_ENTER && intelliBeamState == 7) {
            intelliBeamState = 1;
        } else if (key == MENU_ENTER && intelliBeamState > 0 && intelliBeamState < 15) {
            intelliBeamState++;
        } else if (key == MENU_RIGHT && intelliBeamState == 7) {
            intelliBeamState = 2;
        }
        if (intelliBeamState == 2 && was != 2) {
            measureEnd = System.currentTimeMillis() + MEASURE_MS;
        }
    }

    /**
     * Moves a measurement that has run its time on to its first result and reports it. Run by the
     * link's own thread: a pipe breaks for its reader once a thread that wrote to it has ended.
     */
    synchronized void tick() {
        if (intelliBeamState == 2 && System.currentTimeMillis() >= measureEnd) {
            intelliBeamState = 3;
            report(0x19);
        }
    }

    /** Builds report id from the state; 0 or an unknown id sends nothing. */
    void report(int id) {
        switch (id) {
        case 0x04:
            send(0x04, 0, 0, 1, modelCode, 3, version >>> 24, version >>> 16, version >>> 8, version);
            break;
        case 0x05:
            int[] setup = setupBytes();
            int[] frame = new int[12 + 9];
            int[] head = {0, flags10(), input, mute, volume, swLevel, treble, bass, output, soundMode, program, soundFlags};
            System.arraycopy(head, 0, frame, 0, 12);
            System.arraycopy(setup, 0, frame, 12, 9);
            send(0x05, frame);
            break;
        case 0x10: send(0x10, flags10()); break;
        case 0x11: send(0x11, input); break;
        case 0x12: send(0x12, mute, volume); break;
        case 0x13: send(0x13, swLevel); break;
        case 0x14: send(0x14, treble, bass); break;
        case 0x15: send(0x15, output, soundMode, program, soundFlags); break;
        case 0x17: send(0x17, setupBytes()); break;
        case 0x18: send(0x18, inputAssign); break;
        case 0x19: send(0x19, intelliBeamState < 7 ? intelliBeamState : intelliBeamState + 10); break;
        case 0x1A:
            int[] block = new int[21];
            block[0] = unit;
            for (int i = 0; i < 5; i++) {
                block[1 + i] = chLevel[i];
                block[6 + i] = angle[i];
                block[11 + i] = (unit == 0 ? lengthM : lengthF)[i];
                block[16 + i] = (unit == 0 ? focalM : focalF)[i];
            }
            send(0x1A, block);
            break;
        case 0x1B: send(0x1B, imgState, imgLch, imgRch); break;
        case 0x1C: send(0x1C, targetAngle); break;
        case 0x1D: send(0x1D, volumeTrim); break;
        case 0x1E: send(0x1E, unit, dimmer, language); break;
        case 0x1F: send(0x1F, dispFlags); break;
        case 0x20: send(0x20, codec); break;
        case 0x21: send(0x21, beamOutputCh); break;
        case 0x23: send(0x23, (cecState != 0 ? 0x10 : 0) | (cecAddress & 0x0F)); break;
        default:
        }
    }

    private int flags10() {
        return (power != 0 ? 0x01 : 0) | (btStandby != 0 ? 0x04 : 0);
    }

    private int[] setupBytes() {
        return new int[]{setupId, width >> 8, width, length >> 8, length, offset >> 8, offset, distance >> 8, distance};
    }

    private static int u16(byte[] b, int at) {
        return ((b[at] & 0xFF) << 8) | (b[at + 1] & 0xFF);
    }

    /** Frames D0 and its payload and writes the frame, or holds it while a command is handled. */
    private void send(int d0, int... payload) {
        byte[] frame = new byte[payload.length + 5];
        frame[0] = (byte) 0xCC;
        frame[1] = (byte) 0xAA;
        frame[2] = (byte) (payload.length + 1);
        frame[3] = (byte) d0;
        int sum = frame[2] + frame[3];
        for (int i = 0; i < payload.length; i++) {
            frame[4 + i] = (byte) payload[i];
            sum += frame[4 + i];
        }
        frame[frame.length - 1] = (byte) -sum;
        if (answers != null) {
            answers.add(frame);
        } else {
            write(frame);
        }
    }

    /** Writes a frame in one write. */
    private void write(byte[] frame) {
        if (out == null) {
            return;
        }
        try {
            out.write(frame);
            out.flush();
        } catch (IOException e) {
            out = null;
        }
    }
}
