package com.dalratix.av.htcontroller.device;

import java.util.HashMap;

/**
 * デフォルトのリモコンコマンド。
 */
final class RemoteCommandMap extends HashMap {
	RemoteCommandMap() {
		this.put("REM_POWER", new byte[] {});
		this.put("REM_POWER_ON", new byte[] {});
		this.put("REM_POWER_STANDBY", new byte[] {});
		this.put("REM_MUTE", new byte[] {});
		this.put("REM_MUTE_ON", new byte[] {});
		this.put("REM_MUTE_OFF", new byte[] {});
		this.put("REM_VOLUME_UP", new byte[] {});
		this.put("REM_VOLUME_DOWN", new byte[] {});
		this.put("REM_SWLEVEL_UP", new byte[] {});
		this.put("REM_SWLEVEL_DOWN", new byte[] {});
		this.put("REM_CLEARVOICE", new byte[] {});
		this.put("REM_CLEARVOICE_ON", new byte[] {});
		this.put("REM_CLEARVOICE_OFF", new byte[] {});
		this.put("REM_UNIVOLUME", new byte[] {});
		this.put("REM_UNIVOLUME_ON", new byte[] {});
		this.put("REM_UNIVOLUME_OFF", new byte[] {});
		this.put("REM_ENHANCER", new byte[] {});
		this.put("REM_ENHANCER_ON", new byte[] {});
		this.put("REM_ENHANCER_OFF", new byte[] {});
		this.put("REM_DIALOGLIFG", new byte[] {});
		this.put("REM_DIALOGLIFG_ON", new byte[] {});
		this.put("REM_DIALOGLIFG_OFF", new byte[] {});
		this.put("REM_BASSEXT", new byte[] {});
		this.put("REM_BASSEXT_ON", new byte[] {});
		this.put("REM_BASSEXT_OFF", new byte[] {});
		this.put("REM_MEMORY_LOAD_YSPL", new byte[] {});
		this.put("REM_MEMORY_LOAD_YSPC", new byte[] {});
		this.put("REM_MEMORY_LOAD_YSPR", new byte[] {});
		this.put("REM_INPUT_TV", new byte[] {});
		this.put("REM_INPUT_BULETOOTH", new byte[] {});
		this.put("REM_INPUT_AUX1", new byte[] {});
		this.put("REM_INPUT_ANALOG", new byte[] {});
		this.put("REM_INPUT_AUX2", new byte[] {});
		this.put("REM_INPUT_PORTABLE", new byte[] {});
		this.put("REM_INPUT_OPTICAL", new byte[] {});
		this.put("REM_INPUT_COAXIAL", new byte[] {});
		this.put("REM_INPUT_HDMI1", new byte[] {});
		this.put("REM_INPUT_BDDVD", new byte[] {});
		this.put("REM_INPUT_HDMI2", new byte[] {});
		this.put("REM_INPUT_HDMI3", new byte[] {});
		this.put("REM_INPUT_HDMI4", new byte[] {});
		this.put("REM_TONE_TREBLE_UP", new byte[] {});
		this.put("REM_TONE_TREBLE_DOWN", new byte[] {});
		this.put("REM_TONE_BASS_UP", new byte[] {});
		this.put("REM_TONE_BASS_DOWN", new byte[] {});
		this.put("REM_MENU_SETUP", new byte[] {});
		this.put("REM_MENU_INFO", new byte[] {});
		this.put("REM_MENU_OPTION", new byte[] {});
		this.put("REM_MENU_UP", new byte[] {});
		this.put("REM_MENU_DOWN", new byte[] {});
		this.put("REM_MENU_RIGHT", new byte[] {});
		this.put("REM_MENU_LEFT", new byte[] {});
		this.put("REM_MENU_RETURN", new byte[] {});
		this.put("REM_MENU_ENTER", new byte[] {});
		this.put("REM_MODE_5BEAM", new byte[] {});
		this.put("", new byte[] {});
		this.put("REM_MODE_3BEAM", new byte[] {});
		this.put("REM_MODE_SURROUND", new byte[] {});
		this.put("REM_MODE_TARGET", new byte[] {});
		this.put("REM_MODE_MYSURROUND", new byte[] {});
		this.put("REM_MODE_STEREO_BEAM", new byte[] {});
		this.put("REM_MODE_STEREO", new byte[] {});
		this.put("REM_MODE_STEREO_DIRECT", new byte[] {});
		this.put("REM_DSP_OFF", new byte[] {});
		this.put("REM_DSP_OFF_TVPROGRAM", new byte[] {});
		this.put("REM_DSP_TALKSHOW", new byte[] {});
		this.put("REM_DSP_TVPROGRAM", new byte[] {});
		this.put("REM_DSP_GROUP_MOVIE", new byte[] {});
		this.put("REM_DSP_MOVIE", new byte[] {});
		this.put("REM_DSP_GROUP_MUSIC", new byte[] {});
		this.put("REM_DSP_MUSIC", new byte[] {});
		this.put("REM_DSP_GROUP_ENTERTAINMENT", new byte[] {});
		this.put("REM_DSP_SPECTACLE", new byte[] {});
		this.put("REM_DSP_SCIFI", new byte[] {});
		this.put("REM_DSP_ADVENTURE", new byte[] {});
		this.put("REM_DSP_CONCERTHALL", new byte[] {});
		this.put("", new byte[] {});
		this.put("REM_DSP_MUSICVIDEO", new byte[] {});
		this.put("REM_DSP_DRAMA", new byte[] {});
		this.put("REM_DSP_GAME", new byte[] {});
		this.put("REM_DSP_SPORTS", new byte[] {});
		this.put("", new byte[] {});
		this.put("REM_DSP_SPORTS_2500", new byte[] {});
		this.put("REM_DSP_GAME_2500", new byte[] {});
		this.put("REM_MODE_STEREO_DIRECT_2500", new byte[] {});
	}
}
