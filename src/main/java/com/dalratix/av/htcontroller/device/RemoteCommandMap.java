/*
 * Builds the default table from remote command name to the four bytes sent for it, with each value
 * produced by code() from a key number. RemoteCommands holds an instance as its defaultCommands,
 * and the mode and input name tables in this package hand out names that are keys here.
 */
package com.dalratix.av.htcontroller.device;

import java.util.HashMap;

/**
 * デフォルトのリモコンコマンド。Each name has its own key number; the sound bar acts on the number.
 */
final class RemoteCommandMap extends HashMap {
	/**
	 * Key numbers run from 1 to 88 in put order, one per line, and each code() call makes a fresh
	 * array, so no two entries share bytes. Values are byte arrays, so comparing two codes needs
	 * Arrays.equals, because equals on arrays compares identity.
	 */
	RemoteCommandMap() {
		this.put("REM_POWER", code(1));
		this.put("REM_POWER_ON", code(2));
		this.put("REM_POWER_STANDBY", code(3));
		this.put("REM_MUTE", code(4));
		this.put("REM_MUTE_ON", code(5));
		this.put("REM_MUTE_OFF", code(6));
		this.put("REM_VOLUME_UP", code(7));
		this.put("REM_VOLUME_DOWN", code(8));
		this.put("REM_SWLEVEL_UP", code(9));
		this.put("REM_SWLEVEL_DOWN", code(10));
		this.put("REM_CLEARVOICE", code(11));
		this.put("REM_CLEARVOICE_ON", code(12));
		this.put("REM_CLEARVOICE_OFF", code(13));
		this.put("REM_UNIVOLUME", code(14));
		this.put("REM_UNIVOLUME_ON", code(15));
		this.put("REM_UNIVOLUME_OFF", code(16));
		this.put("REM_ENHANCER", code(17));
		this.put("REM_ENHANCER_ON", code(18));
		this.put("REM_ENHANCER_OFF", code(19));
		this.put("REM_DIALOGLIFG", code(20));
		this.put("REM_DIALOGLIFG_ON", code(21));
		this.put("REM_DIALOGLIFG_OFF", code(22));
		this.put("REM_BASSEXT", code(23));
		this.put("REM_BASSEXT_ON", code(24));
		this.put("REM_BASSEXT_OFF", code(25));
		this.put("REM_MEMORY_LOAD_YSPL", code(26));
		this.put("REM_MEMORY_LOAD_YSPC", code(27));
		this.put("REM_MEMORY_LOAD_YSPR", code(28));
		// The REM_INPUT names here, from 29 to 41 and 86 to 88, cover every name HdmiInputNames
		// returns.
		this.put("REM_INPUT_TV", code(29));
		this.put("REM_INPUT_BULETOOTH", code(30));
		this.put("REM_INPUT_AUX1", code(31));
		this.put("REM_INPUT_ANALOG", code(32));
		this.put("REM_INPUT_AUX2", code(33));
		this.put("REM_INPUT_PORTABLE", code(34));
		this.put("REM_INPUT_OPTICAL", code(35));
		this.put("REM_INPUT_COAXIAL", code(36));
		this.put("REM_INPUT_HDMI1", code(37));
		this.put("REM_INPUT_BDDVD", code(38));
		this.put("REM_INPUT_HDMI2", code(39));
		this.put("REM_INPUT_HDMI3", code(40));
		this.put("REM_INPUT_HDMI4", code(41));
		this.put("REM_TONE_TREBLE_UP", code(42));
		this.put("REM_TONE_TREBLE_DOWN", code(43));
		this.put("REM_TONE_BASS_UP", code(44));
		this.put("REM_TONE_BASS_DOWN", code(45));
		this.put("REM_MENU_SETUP", code(46));
		this.put("REM_MENU_INFO", code(47));
		this.put("REM_MENU_OPTION", code(48));
		this.put("REM_MENU_UP", code(49));
		this.put("REM_MENU_DOWN", code(50));
		this.put("REM_MENU_RIGHT", code(51));
		this.put("REM_MENU_LEFT", code(52));
		this.put("REM_MENU_RETURN", code(53));
		this.put("REM_MENU_ENTER", code(54));
		// The REM_MODE names from 55 to 63 include every non-empty name SurroundModeNames returns,
		// so each of its named entries has a code here.
		this.put("REM_MODE_5BEAM", code(55));
		this.put("", code(56));
		this.put("REM_MODE_3BEAM", code(57));
		this.put("REM_MODE_SURROUND", code(58));
		this.put("REM_MODE_TARGET", code(59));
		this.put("REM_MODE_MYSURROUND", code(60));
		this.put("REM_MODE_STEREO_BEAM", code(61));
		this.put("REM_MODE_STEREO", code(62));
		this.put("REM_MODE_STEREO_DIRECT", code(63));
		this.put("REM_DSP_OFF", code(64));
		this.put("REM_DSP_OFF_TVPROGRAM", code(65));
		this.put("REM_DSP_TALKSHOW", code(66));
		this.put("REM_DSP_TVPROGRAM", code(67));
		this.put("REM_DSP_GROUP_MOVIE", code(68));
		this.put("REM_DSP_MOVIE", code(69));
		this.put("REM_DSP_GROUP_MUSIC", code(70));
		this.put("REM_DSP_MUSIC", code(71));
		this.put("REM_DSP_GROUP_ENTERTAINMENT", code(72));
		this.put("REM_DSP_SPECTACLE", code(73));
		this.put("REM_DSP_SCIFI", code(74));
		this.put("REM_DSP_ADVENTURE", code(75));
		this.put("REM_DSP_CONCERTHALL", code(76));
		this.put("", code(77));
		this.put("REM_DSP_MUSICVIDEO", code(78));
		this.put("REM_DSP_DRAMA", code(79));
		this.put("REM_DSP_GAME", code(80));
		this.put("REM_DSP_SPORTS", code(81));
		this.put("", code(82));
		this.put("REM_DSP_SPORTS_2500", code(83));
		this.put("REM_DSP_GAME_2500", code(84));
		this.put("REM_MODE_STEREO_DIRECT_2500", code(85));
		this.put("REM_INPUT_USB", code(86));
		this.put("REM_INPUT_FM", code(87));
		this.put("REM_INPUT_DAB", code(88));
	}

	/**
	 * A remote code: custom code 7E 81, then the key number and its complement.
	 */
	private static byte[] code(int key) {
		// The key is written twice, once as it is and once bitwise inverted, so the last two bytes
		// always add up to 0xFF; for REM_INPUT_HDMI1, key 37 gives 7E 81 25 DA. The cast keeps
		// only the low eight bits, so the key must stay within 0 to 255 to be sent unchanged, and
		// 1 to 88 all fit.
		return new byte[] {0x7E, (byte) 0x81, (byte) key, (byte) ~key};
	}
}
