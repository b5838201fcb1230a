/*
 * Tests ParameterManager's static store through two recording listeners: the beam listener, which
 * gets user changes meant for the device, and the setting listener, which gets values and status
 * arrays. setUp reinitializes the store and registers both listeners for each test, since the
 * state is static. The tests cover button operations and clamping, forced sends, reports from the
 * device, model selection through the status array, and remote codes.
 */
package com.dalratix.av.htcontroller.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParameterManagerTest {
    /**
     * Beam calls are kept as "KEY old>new forced", so one string pins all four arguments.
     */
    private final List<String> beamCalls = new ArrayList<>();
    private final List<String> settingCalls = new ArrayList<>();
    private int[] lastStatus;

    @Before
    public void setUp() {
        ParameterManager.initialize();
        ParameterManager.setBeamListener((key, oldVal, newVal, forced) -> beamCalls.add(key + " " + oldVal + ">" + newVal + " " + forced));
        ParameterManager.setSettingListener(new SettingListener() {
            @Override public void onValuesChanged(int[] values) { lastStatus = values; }
            @Override public void onKeyChanged(KeyId key, int value) { settingCalls.add(key + "=" + value); }
        });
    }

    @Test
    public void userChangesApplyTheOperationWithinTheRangeAndReachTheBeamListener() {
        KeyId volume = KeyId.KEY_ID_SYS_VOLUME;
        int max = ParameterManager.getAttribute(volume, ParameterRange.MAX);
        // Worked: DIRECT 20 sets 20, UP 1 makes 21, DOWN 3 makes 18.
        ParameterManager.setValue(volume, ButtonDirection.DIRECT, 20, false);
        ParameterManager.setValue(volume, ButtonDirection.UP, 1, false);
        ParameterManager.setValue(volume, ButtonDirection.DOWN, 3, false);
        assertEquals(18, ParameterManager.getValue(volume));
        // SET past the maximum clamps to it, and DOWN 1000 clamps to the minimum.
        ParameterManager.setValue(volume, ButtonDirection.SET, max + 5, false);
        assertEquals(max, ParameterManager.getValue(volume));
        ParameterManager.setValue(volume, ButtonDirection.DOWN, 1000, false);
        assertEquals(ParameterManager.getAttribute(volume, ParameterRange.MIN), ParameterManager.getValue(volume));

        // TOGGLE ignores the amount; the last call reads 1>0, so the first went from 0 to 1.
        ParameterManager.setValue(KeyId.KEY_ID_SYS_POWER, ButtonDirection.TOGGLE, 0, true);
        ParameterManager.setValue(KeyId.KEY_ID_SYS_POWER, ButtonDirection.TOGGLE, 0, true);
        assertEquals("KEY_ID_SYS_POWER 1>0 true", beamCalls.get(beamCalls.size() - 1));
        // Seven: five volume changes and two toggles, each reaching both listeners once.
        assertEquals(7, beamCalls.size());
        assertEquals(7, settingCalls.size());
    }

    @Test
    public void anUnchangedValueReachesTheBeamListenerOnlyWhenForced() {
        ParameterManager.setValue(KeyId.KEY_ID_TARGET_ANGLE, ButtonDirection.SET_VALUE, 30, false);
        // From the default 45: this repeat changes nothing and is not forced, so it is not passed
        // on; forcing it next sends 30>30.
        ParameterManager.setValue(KeyId.KEY_ID_TARGET_ANGLE, ButtonDirection.SET_VALUE, 30, false);
        ParameterManager.setValue(KeyId.KEY_ID_TARGET_ANGLE, ButtonDirection.SET_VALUE, 30, true);
        assertEquals(List.of("KEY_ID_TARGET_ANGLE 45>30 false", "KEY_ID_TARGET_ANGLE 30>30 true"), beamCalls);
    }

    @Test
    public void aReportedValueReachesTheSettingListenerNotTheBeamListener() {
        // setValue then commitValue is the report path; only the setting listener hears it.
        ParameterManager.setValue(KeyId.KEY_ID_SYS_INPUT, 7);
        ParameterManager.commitValue(KeyId.KEY_ID_SYS_INPUT, 7);
        assertEquals(7, ParameterManager.getValue(KeyId.KEY_ID_SYS_INPUT));
        assertEquals(List.of("KEY_ID_SYS_INPUT=7"), settingCalls);
        assertTrue(beamCalls.isEmpty());
    }

    @Test
    public void theModelInTheStatusArraySelectsTheModelTables() {
        assertFalse(ParameterManager.isKnownSystem());
        ParameterManager.setStatus(DeviceStatusKeys.DEVICE_MODEL, 12);
        // Status arrays are indexed by key minus one; setting DEVICE_MODEL also fills MODEL and
        // SYSTEM and updates homeMenuType.
        assertEquals(12, lastStatus[DeviceStatusKeys.MODEL - 1]);
        assertEquals(12, ParameterManager.getValueById(DeviceStatusKeys.SYSTEM));
        assertTrue(ParameterManager.isKnownSystem());
        assertFalse(ParameterManager.isExtendedModel());
        assertEquals("[Base]", ParameterManager.MODEL_TYPE_NAMES.get(12));
        assertEquals(1, ParameterManager.homeMenuType);
        assertTrue(ParameterManager.POSITION_SUPPORT.get(12));
        assertFalse(ParameterManager.BEAM_SUPPORT.get(12));

        ParameterManager.setStatus(DeviceStatusKeys.DEVICE_MODEL, 17);
        assertTrue(ParameterManager.isExtendedModel());
        assertTrue(ParameterManager.isTargetScene(17));
        assertEquals(1, ParameterManager.getAttribute(KeyId.KEY_ID_SETUP_TESTTONE_TIME, ParameterRange.AVAILABLE));
        // Model 17 is also copied into the STATUS_CODE slot.
        assertEquals(17, lastStatus[DeviceStatusKeys.STATUS_CODE - 1]);
        assertTrue(ParameterManager.isSupportedDevice(ParameterManager.getModelName(17, null)));
        assertFalse(ParameterManager.isSupportedDevice("Headphones"));
        // An unknown model returns the fallback passed in.
        assertEquals("none", ParameterManager.getModelName(3, "none"));
    }

    @Test
    public void everyRemoteKeyHasACode() {
        for (String name : new String[]{"REM_POWER_ON", "REM_VOLUME_UP", "REM_INPUT_USB", "REM_INPUT_DAB", "REM_MENU_ENTER"}) {
            // The name is the failure message, so a key without a four-byte code names itself.
            assertEquals(name, 4, ParameterManager.getRemoteCode(name).length);
        }
        assertArrayEquals(new byte[]{0x7E, (byte) 0x81, 2, (byte) 0xFD}, ParameterManager.getRemoteCode("REM_POWER_ON"));
    }
}
