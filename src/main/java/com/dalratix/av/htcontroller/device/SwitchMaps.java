/*
 * Holds three static int tables that turn a ButtonDirection, KeyId or DeviceStatusKeys value into
 * a small case number for a switch statement elsewhere in the package. The static initializer
 * fills all three once, when the class is first initialized, and nothing in this class writes them
 * after that. A caller reads an entry using the same index as the code here and switches on the
 * result. Any slot left unfilled holds 0, a number no assignment here uses, so it goes to the
 * switch's default branch.
 */
package com.dalratix.av.htcontroller.device;

// Lookup tables for switch statements; constants missing at runtime are skipped.
final class SwitchMaps {
	/**
	 * The length comes from ButtonDirection.values(), but the slots are addressed by the int
	 * constants FIRST through NINTH minus one, so each of those constants must lie between 1 and
	 * that length. The entry at FIRST - 1 holds case 1, the entry at SECOND - 1 holds case 2, and
	 * so on up to case 9.
	 */
	static final int[] directionOrdinalMap = new int[ButtonDirection.values().length];
	/**
	 * Indexed by enum ordinal, so its length covers every KeyId constant. A switch reads
	 * keyIdOrdinalMap[key.ordinal()] and gets one of the case numbers 1 to 85, one for each listed
	 * constant, in the order of the lines below. For example, KEY_ID_SYS_VOLUME maps to 4, so a
	 * switch on its entry runs case 4.
	 */
	static final int[] keyIdOrdinalMap = new int[KeyId.values().length];
	/**
	 * Same shape as the direction table: its length comes from DeviceStatusKeys.values(), its
	 * slots are addressed by an int constant minus one, and it holds the case numbers 1 to 8.
	 */
	static final int[] statusKeyOrdinalMap = new int[DeviceStatusKeys.values().length];
	static {
		// Each assignment has its own try. If a constant is absent from the class at run time, the
		// JVM reports NoSuchFieldError when linking the reference, and only that one slot is
		// skipped and left at 0. The rest of the table is still filled. The catch covers only that
		// error: an index outside the array would still throw and fail class initialization, so
		// any new constant needs the array bound and its own slot checked.
		try { directionOrdinalMap[ButtonDirection.FIRST - 1] = 1; } catch (NoSuchFieldError error) { }
		try { directionOrdinalMap[ButtonDirection.SECOND - 1] = 2; } catch (NoSuchFieldError error) { }
		try { directionOrdinalMap[ButtonDirection.THIRD - 1] = 3; } catch (NoSuchFieldError error) { }
		try { directionOrdinalMap[ButtonDirection.FOURTH - 1] = 4; } catch (NoSuchFieldError error) { }
		try { directionOrdinalMap[ButtonDirection.FIFTH - 1] = 5; } catch (NoSuchFieldError error) { }
		try { directionOrdinalMap[ButtonDirection.SIXTH - 1] = 6; } catch (NoSuchFieldError error) { }
		try { directionOrdinalMap[ButtonDirection.SEVENTH - 1] = 7; } catch (NoSuchFieldError error) { }
		try { directionOrdinalMap[ButtonDirection.EIGHTH - 1] = 8; } catch (NoSuchFieldError error) { }
		// NINTH closes the direction table at case 9. Reading the entry for a direction that has
		// no line here gives 0.
		try { directionOrdinalMap[ButtonDirection.NINTH - 1] = 9; } catch (NoSuchFieldError error) { }
		
		// Unlike the other two tables, this one is indexed by ordinal() rather than by a constant
		// minus one. Reordering KeyId changes which slot gets filled, but not the case number each
		// constant receives.
		try { keyIdOrdinalMap[KeyId.KEY_ID_SYS_POWER.ordinal()] = 1; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_SYS_BLUETOOTH_STANDBY.ordinal()] = 2; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_SYS_INPUT.ordinal()] = 3; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_SYS_VOLUME.ordinal()] = 4; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_SYS_MUTE.ordinal()] = 5; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_DSP.ordinal()] = 6; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_SETUP_ID.ordinal()] = 7; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_SETUP_WIDTH.ordinal()] = 8; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_SETUP_LENGTH.ordinal()] = 9; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_SETUP_OFFSET.ordinal()] = 10; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_SETUP_DISTANCE.ordinal()] = 11; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_SETUP_UNIT.ordinal()] = 12; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_SETUP_TESTTONE.ordinal()] = 13; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_SETUP_TESTTONE_TIME.ordinal()] = 14; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_SETUP_TESTTONE_TYPE.ordinal()] = 15; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_SOUND_OUTPUT.ordinal()] = 16; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_SOUND_SWLEVEL.ordinal()] = 17; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_SOUND_TONE_TREBLE.ordinal()] = 18; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_SOUND_TONE_BASS.ordinal()] = 19; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_SOUND_CLEARVOICE.ordinal()] = 20; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_SOUND_ENHANCER.ordinal()] = 21; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_SOUND_UNIVOLUME.ordinal()] = 22; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_SOUND_DIALOGLIFT.ordinal()] = 23; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_SOUND_ADAPTIVEDRC.ordinal()] = 24; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_SOUND_BASSEXT.ordinal()] = 25; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_SOUND_MODE.ordinal()] = 26; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_ASSIGN_TVINPUT.ordinal()] = 27; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_ASSIGN_AUX1.ordinal()] = 28; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_ASSIGN_AUX2.ordinal()] = 29; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_ASSIGN_HDMI1.ordinal()] = 30; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_ASSIGN_HDMI2.ordinal()] = 31; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_ASSIGN_HDMI3.ordinal()] = 32; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_ASSIGN_HDMI4.ordinal()] = 33; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_ASSIGN_ARC.ordinal()] = 34; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_INTELLIBEAM_STATE.ordinal()] = 35; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_INTELLIBEAM_MODE.ordinal()] = 36; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_INTELLIBEAM_CMND.ordinal()] = 37; } catch (NoSuchFieldError error) { }
		// The beam keys come in groups of five, one for each suffix FL, FR, C, SL, SR, numbered
		// consecutively. A key's place within its group is therefore its case number minus the
		// group's first case; for example, KEY_ID_BEAM_ANGLE_C is 45, two past
		// KEY_ID_BEAM_ANGLE_FL at 43.
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_CHLEVEL_FL.ordinal()] = 38; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_CHLEVEL_FR.ordinal()] = 39; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_CHLEVEL_C.ordinal()] = 40; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_CHLEVEL_SL.ordinal()] = 41; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_CHLEVEL_SR.ordinal()] = 42; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_ANGLE_FL.ordinal()] = 43; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_ANGLE_FR.ordinal()] = 44; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_ANGLE_C.ordinal()] = 45; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_ANGLE_SL.ordinal()] = 46; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_ANGLE_SR.ordinal()] = 47; } catch (NoSuchFieldError error) { }
		// The M and F series repeat the same five suffixes for the length and focal keys, so these
		// four groups fill cases 48 to 67 in blocks of five: 48 to 52, 53 to 57, 58 to 62 and 63
		// to 67.
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_LENGTH_M_FL.ordinal()] = 48; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_LENGTH_M_FR.ordinal()] = 49; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_LENGTH_M_C.ordinal()] = 50; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_LENGTH_M_SL.ordinal()] = 51; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_LENGTH_M_SR.ordinal()] = 52; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_FOCAL_M_FL.ordinal()] = 53; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_FOCAL_M_FR.ordinal()] = 54; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_FOCAL_M_C.ordinal()] = 55; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_FOCAL_M_SL.ordinal()] = 56; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_FOCAL_M_SR.ordinal()] = 57; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_LENGTH_F_FL.ordinal()] = 58; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_LENGTH_F_FR.ordinal()] = 59; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_LENGTH_F_C.ordinal()] = 60; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_LENGTH_F_SL.ordinal()] = 61; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_LENGTH_F_SR.ordinal()] = 62; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_FOCAL_F_FL.ordinal()] = 63; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_FOCAL_F_FR.ordinal()] = 64; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_FOCAL_F_C.ordinal()] = 65; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_FOCAL_F_SL.ordinal()] = 66; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_FOCAL_F_SR.ordinal()] = 67; } catch (NoSuchFieldError error) { }
		// KEY_ID_BEAM_SETUP at 68 comes straight after the last beam block, and the cases after it
		// continue without gaps up to 85.
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_SETUP.ordinal()] = 68; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_IMG_LOCATION_STATE.ordinal()] = 69; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_IMG_LOCATION_LCH.ordinal()] = 70; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_IMG_LOCATION_RCH.ordinal()] = 71; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_TARGET_ANGLE.ordinal()] = 72; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_VOLUME_TRIM.ordinal()] = 73; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_DISP_DIMMER.ordinal()] = 74; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_DISP_OSD_LANGUAGE.ordinal()] = 75; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_DISP_STATE_SETUP.ordinal()] = 76; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_DISP_STATE_OPTION.ordinal()] = 77; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_DISP_STATE_DISABLE.ordinal()] = 78; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BLUETOOTH_CODEC.ordinal()] = 79; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_BEAM_OUTPUT_CH.ordinal()] = 80; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_HDMI_CEC_STATE.ordinal()] = 81; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_HDMI_CEC_ADDRESS.ordinal()] = 82; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_HDMI_CTRL.ordinal()] = 83; } catch (NoSuchFieldError error) { }
		try { keyIdOrdinalMap[KeyId.KEY_ID_HDMI_CEC_COMMAND.ordinal()] = 84; } catch (NoSuchFieldError error) { }
		// KEY_ID_UNDEF takes the last case, 85, so even this constant has a nonzero entry; only a
		// KeyId with no line in this list reads 0.
		try { keyIdOrdinalMap[KeyId.KEY_ID_UNDEF.ordinal()] = 85; } catch (NoSuchFieldError error) { }
		
		// These case numbers do not follow the constant names: THIRD takes 2 and SECOND takes 3,
		// and SIXTH takes 5 and FIFTH takes 6. Keep this pairing when editing, because a switch
		// reading the table depends on the number, not on line order. The same index rule as the
		// direction table applies: each constant minus one must fall inside the DeviceStatusKeys count.
		try { statusKeyOrdinalMap[DeviceStatusKeys.FIRST - 1] = 1; } catch (NoSuchFieldError error) {}
		try { statusKeyOrdinalMap[DeviceStatusKeys.THIRD - 1] = 2; } catch (NoSuchFieldError error) {}
		try { statusKeyOrdinalMap[DeviceStatusKeys.SECOND - 1] = 3; } catch (NoSuchFieldError error) {}
		try { statusKeyOrdinalMap[DeviceStatusKeys.FOURTH - 1] = 4; } catch (NoSuchFieldError error) {}
		try { statusKeyOrdinalMap[DeviceStatusKeys.SIXTH - 1] = 5; } catch (NoSuchFieldError error) {}
		try { statusKeyOrdinalMap[DeviceStatusKeys.FIFTH - 1] = 6; } catch (NoSuchFieldError error) {}
		try { statusKeyOrdinalMap[DeviceStatusKeys.SEVENTH - 1] = 7; } catch (NoSuchFieldError error) {}
		// EIGHTH closes the status table at case 8. Any DeviceStatusKeys slot not filled by these
		// eight lines stays 0 and matches no case.
		try { statusKeyOrdinalMap[DeviceStatusKeys.EIGHTH - 1] = 8; } catch (NoSuchFieldError error) {}
	}
}
