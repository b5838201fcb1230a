/*
 * A Bluetooth terminal screen that logs every packet sent and received as hex text, lets the user
 * type hex bytes to send, and can answer each incoming packet automatically. Packet callbacks from
 * DeviceControl feed appendLog, while onComplete and onValuesChanged keep the speaker icon and
 * model text current through refreshSpeakerInfo. The resumed flag, set in onResume and cleared in
 * onPause, gates both auto-replies and speaker refreshes. onStart and onStop begin and end
 * connection monitoring through updateMonitoring, and onPause and onResume carry the reply text
 * across pauses in savedReturnText.
 */
package com.dalratix.av.htcontroller.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.CompletionListener;
import com.dalratix.av.htcontroller.device.DeviceControl;
import com.dalratix.av.htcontroller.device.DeviceStatusKeys;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.device.PacketListener;
import com.dalratix.av.htcontroller.device.ParameterManager;
import com.dalratix.av.htcontroller.device.SettingListener;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;
import com.dalratix.av.htcontroller.utils.NaviBarHelper;
import com.dalratix.av.htcontroller.utils.UiUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

/**
 * デバックモード
 *
 */
public class DebugActivity extends Activity implements View.OnClickListener,
        View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener,
        PacketListener,
        CompletionListener, SettingListener {
	private TextView syncAudioText;

	private TextView demoText;

	/** スピーカー情報 */
	private ImageView speakerIcon;
    /**
     * Latest value of the SYSTEM status key, read in onCreate and updated by onValuesChanged;
     * refreshSpeakerInfo turns it into a model name.
     */
    private int systemValue = 0;
    /**
     * True only between onResume and onPause; packet replies and speaker refreshes are skipped
     * while it is false.
     */
    private boolean resumed = false;
	private boolean showTimestamp = true;
	/**
	 * Set by the chk_return check box and forced back to false in onCreate, so a new screen sends
	 * no auto-replies until the box is ticked.
	 */
	private boolean returnEnabled = false;
    /**
     * Records that this class called resumeConnection, so updateMonitoring pauses the connection
     * only after it was resumed here.
     */
    private boolean monitoring = false;
	/**
	 * Holds one formatted line per logged packet; appendLog adds to it and btn_clear empties it.
	 */
	private ArrayAdapter logAdapter;

	private ListView logList;
	/**
	 * Weak reference to the Application; each use casts it to ApplicationCommon.
	 */
	private WeakReference appRef;
    private NaviBarHelper naviController = null;
	/**
	 * Mirrors the btn_dump toggle; when false, appendLog drops packets that match its filter
	 * prefixes.
	 */
	private boolean dumpVisible = true;
	/**
	 * Selects the reply built in onPacketReceived. It starts at modeFromText (2), so replies come
	 * from the edt_return text.
	 */
	private int returnMode = 2;
		private final int modeEcho = 0;
	    private final int modeFixed = 1;
	    private final int modeFromText = 2;
	/**
	 * Copy of the edt_return text, taken in onPause and written back in onResume.
	 */
	private String savedReturnText = "";

	/**
	 * Only ListModeConstants.monitorOn starts monitoring. Any other value stops sound-setting
	 * tracking, and only if this class started it, so onStart and onStop pair up.
	 */
	private void updateMonitoring(int mode) {
		ApplicationCommon applicationCommon = (ApplicationCommon) appRef.get();
		// Without a DeviceControl neither branch runs, so the monitoring flag keeps its current
		// value.
		if (!applicationCommon.hasDeviceControl()){
			return;
		}
		if (mode == ListModeConstants.monitorOn) {
			applicationCommon.resumeConnection(true, this);
			monitoring = true;
			return;
		}

		if (monitoring) {
			applicationCommon.pauseConnection(false);
			monitoring = false;
		}
	}

    /**
     * Builds one log row and appends it. With showTimestamp on, direction "sys" and message " CC"
     * give "sys [" plus the formatted time plus "] : CC"; with it off they give "sys :  CC". Rows
     * are added only once logAdapter exists.
     */
    private void appendLog(String direction, String message, long timestamp) {
        // ダンプ非表示時は InfoRequest/ParamDump のパケットをログに出さない
        if (!dumpVisible){
			if (direction.equals("app") && message.startsWith(" CC AA 02 03")) return;
			// The sys filter needs both the " CC AA" prefix and " 05" starting at character 9 of
			// the hex text, while the app filter checks one longer prefix.
			if (direction.equals("sys") && message.startsWith(" CC AA") && message.startsWith(" 05", 9)) return;
		}

		if (logAdapter != null) {
			if (showTimestamp) {
                String timeStr = UiUtils.formatTime(timestamp);
				logAdapter.add(direction + " [" + timeStr + "] :" + message);
			}
			else {
				logAdapter.add(direction + " : " + message);
			}

			// Jumps to the last row so newly added lines stay in view.
			logList.setSelection(logAdapter.getCount() - 1);
		}
	}

	/**
	 * Sets the icon, the sync-audio notice and a status line from the current status flags. It
	 * returns before touching any view while paused or without a DeviceControl, so onComplete
	 * calls in those states change nothing until onResume calls it again.
	 */
	private void refreshSpeakerInfo() {
		String debugMessage = "test (demo)";

        if (!resumed) return;

        ApplicationCommon applicationCommon = (ApplicationCommon) appRef.get();

        if (!applicationCommon.hasDeviceControl()){
			return;
		}

        // Three flag values are told apart. 0x13 and 0x35 show the model name for systemValue,
        // each with a different fallback; 0x34 shows the device address in parentheses; any other
        // value keeps "test (demo)". Only 0x35 selects the speaker-on icon and hides
        // syncAudioText.
        switch (applicationCommon.getDeviceControl().getStatusFlags()) {
		case 0x13:
			speakerIcon.setImageResource(R.drawable.debug_icon_info_speaker_off);
			syncAudioText.setVisibility(View.VISIBLE);
			debugMessage = ParameterManager.getModelName(this.systemValue, "undef");
			break;
		case 0x34:
			speakerIcon.setImageResource(R.drawable.debug_icon_info_speaker_off);
			syncAudioText.setVisibility(View.VISIBLE);
			final String address = applicationCommon.getDeviceControl().getDeviceAddress();
			debugMessage = "(" + address + ")";
			break;
		case 0x35:
			speakerIcon.setImageResource(R.drawable.debug_icon_info_speaker_on);
			syncAudioText.setVisibility(View.GONE);
			debugMessage = ParameterManager.getModelName(this.systemValue, "unknown system");
			break;
		default:
			speakerIcon.setImageResource(R.drawable.debug_icon_info_speaker_off);
			syncAudioText.setVisibility(View.VISIBLE);
			break;
		}

		demoText.setText(debugMessage);
	}

    @Override
    public final void onKeyChanged(KeyId keyId, int paramValue) {
		// Closes the screen when KEY_ID_INTELLIBEAM_STATE reports a value other than 0 or 1; other
		// keys are ignored.
		switch (keyId) {
			case KEY_ID_INTELLIBEAM_STATE:
				if (paramValue != 0 && paramValue != 1){
					finish();
				}
				break;
		}
	}

	@Override
    public final void onPacketReceived(byte[] data, int length, long timestamp) {
        int i = 0;

		ApplicationCommon applicationCommon = (ApplicationCommon) appRef.get();
        if (resumed && returnEnabled && applicationCommon.hasDeviceControl()) {
			byte[] param;

			// 受信パケットへの応答を返信モードに応じて送信する
			switch (returnMode) {
				case modeEcho:
                    // Copies exactly length bytes, so the echo of a 6-byte packet is 6 bytes even
                    // when data is longer.
                    param = new byte[length];
                    for (i = 0; i < length; ++i){
                        param[i] = data[i];
					}
                    applicationCommon.getDeviceControl().sendChecked(param);
					break;

				case modeFixed:
                    param = (new byte[] {
                            (byte) 0xcc, (byte) 0xaa, (byte) 0x02, (byte) 0xff, 0, (byte) 0xff
					});
                    applicationCommon.getDeviceControl().sendChecked(param);
					break;

				// Parses edt_return as hex pairs: "0A1B" becomes {0x0A, 0x1B}. Empty, odd-length or
				// non-hex text such as "0A1" sends nothing.
				case modeFromText:
					// The reply text is read from the view on each packet, so edits take effect at
					// once.
					String replyText = ((EditText) findViewById(R.id.edt_return)).getText().toString();
					int replyLen = replyText.length();
					if (replyLen == 0 || replyLen % 2 != 0 || !replyText.matches("[0-9a-fA-F]*")){
						break;
					}
					byte replyBytes[] = new byte[replyLen / 2];
                    for (i = 0; i < replyBytes.length; ++i){
                        replyBytes[i] = (byte) Integer.parseInt(replyText.substring(i * 2, i * 2 + 2), 16);
					}
                    applicationCommon.getDeviceControl().sendChecked(replyBytes);
					break;
			}
		}

        appendLog("sys", UiUtils.toHexString(data, length), timestamp);
	}

    @Override
    public final void onValuesChanged(int[] paramValues) {
		// Status arrays are 0-based while DeviceStatusKeys values serve as 1-based positions,
		// hence SYSTEM - 1. The new value appears only at the next refreshSpeakerInfo.
		this.systemValue = paramValues[DeviceStatusKeys.SYSTEM - 1];
	}

    @Override
    public final void onComplete() {
        // Refreshes the speaker area after the device reports completion, subject to the resumed
        // and DeviceControl checks in refreshSpeakerInfo.
        refreshSpeakerInfo();
    }

	@Override
    public final void onPacketSent(byte[] data, int length, long timestamp) {
		// Outgoing packets are logged with direction "app", so the dump filter for app rows
		// applies to them.
		appendLog("app", UiUtils.toHexString(data, length), timestamp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ApplicationCommon applicationCommon = (ApplicationCommon) appRef.get();
		if (applicationCommon.hasDeviceControl()) {
			// Passes the result to DeviceControl together with this activity; without a
			// DeviceControl the result is dropped.
			applicationCommon.getDeviceControl().handleActivityResult(requestCode, resultCode, data, this);
		}
	}

	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int viewId = buttonView.getId();

		switch (viewId) {
			case R.id.chk_return:
				returnEnabled = isChecked;
				break;

			case R.id.btn_dump:
				// Because of this guard, an event that carries the current state changes nothing
				// and shows no toast, so restoring the toggle in onResume stays silent.
				if (dumpVisible != isChecked) {
					dumpVisible = isChecked;
					if (dumpVisible == false){
						Toast.makeText(this, "InfoRequest/ParamDump非表示", Toast.LENGTH_LONG).show();
					}
					else{
						Toast.makeText(this, "InfoRequest/ParamDump表示", Toast.LENGTH_LONG).show();
					}
				}
				break;
		}
    }

    @Override
	public void onClick(View view) {
		ApplicationCommon applicationCommon = (ApplicationCommon) appRef.get();
		// The click tone plays for every click, including sends whose text is rejected.
		applicationCommon.playClickTone();

		switch (view.getId()) {
			case R.id.btn_clear:
				logAdapter.clear();
				logAdapter.notifyDataSetChanged();
				break;

			// Both buttons take the same hex text. Empty, odd-length or non-hex input sends nothing:
			// "CCAA" gives 2 bytes, while "CCA" is ignored.
			case R.id.btn_send:
			case R.id.btn_send_raw:
				String msg = ((EditText)findViewById(R.id.edt_message)).getText().toString();
				int len = msg.length();
				if (len == 0 || len % 2 != 0 || !msg.matches("[0-9a-fA-F]*")){
					break;
				}

				byte[] data = new byte[len / 2];
				for (int i = 0; i < data.length; ++i){
					data[i] = (byte)Integer.parseInt(msg.substring(i * 2, i * 2 + 2), 16);
				}

				// btn_send_raw goes through sendChecked and btn_send through sendPacket. Either
				// way the hex text is stored as the remote name, which onCreate later puts back
				// into edt_message. Nothing is sent or stored without a DeviceControl.
				if (applicationCommon.hasDeviceControl()) {
					if (view.getId() == R.id.btn_send_raw){
						applicationCommon.getDeviceControl().sendChecked(data);
					}
					else{
						applicationCommon.getDeviceControl().sendPacket(data);
					}
					applicationCommon.setRemoteName(msg);
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the soft keyboard hidden when the screen opens, even though the layout has
		// EditText fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_debug);

		appRef = new WeakReference(this.getApplication());
		ApplicationCommon applicationCommon = (ApplicationCommon) appRef.get();

		// Seeds systemValue so refreshSpeakerInfo has a model value before the first
		// onValuesChanged.
		systemValue = applicationCommon.getParamById(DeviceStatusKeys.SYSTEM);

		speakerIcon = (ImageView) findViewById(R.id.img_setting_speaker);
		demoText = (TextView) findViewById(R.id.text_setting_demo);
		syncAudioText = (TextView) findViewById(R.id.text_setting_sync_soundbar_audio);

		versionText = (TextView) findViewById(R.id.text_setting_version);
		try {
			String packageName = this.getPackageName();
			PackageManager pm = this.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			// Shows the version as " v" followed by versionName; if the package lookup fails, the
			// text stays as laid out.
			versionText.setText(" v" + packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}

		// The adapter is created before the packet listener is registered below, so appendLog
		// finds it ready for the first packet.
		logAdapter = new ArrayAdapter(getApplicationContext(), R.layout.message);
		logList = (ListView) findViewById(R.id.lst_log);
		logList.setAdapter(logAdapter);
		logAdapter.clear();

		applicationCommon.getDeviceControl();
		// Registers this activity for onPacketReceived and onPacketSent through the static setter
		// on DeviceControl.
		DeviceControl.setPacketListener(this);

		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_send_raw).setOnClickListener(this);
		findViewById(R.id.btn_clear).setOnClickListener(this);
		((CheckBox) findViewById(R.id.chk_return)).setOnCheckedChangeListener(this);
		((ToggleButton) findViewById(R.id.btn_dump)).setOnCheckedChangeListener(this);
        FrameLayout naviDebug = (FrameLayout) findViewById(R.id.navi_debug);
        String naviTitle = this.getString(R.string.str_bluetooth_terminal);
        // The helper handles touch feedback for the back area; onDestroy cancels its callbacks and
        // detaches the listener.
        naviController = new NaviBarHelper((ApplicationCommon) appRef.get(), naviDebug, naviTitle);

        final View backButton = naviDebug.findViewById(R.id.layNaviBack);
		backButton.setOnTouchListener(this);

        returnEnabled = false;
        // Prefills the message box with the last hex text sent, as stored by onClick.
        String remoteName = applicationCommon.getRemoteName();
        ((EditText) findViewById(R.id.edt_message)).setText(remoteName);
        // The screen is tracked only on a fresh start, not when it is recreated from saved state.
        if (savedInstanceState == null){
			applicationCommon.trackScreen(8);
		}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the one onOptionsItemSelected answers with the license dialog.
        menu.add(Menu.NONE, 0, Menu.NONE, R.string.text_license).setIcon(
                android.R.drawable.ic_menu_info_details);
        return true;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Releases the root view, then clears the log and tears down the navi helper; the null
        // check keeps that teardown from running twice.
        UiUtils.releaseView(findViewById(R.id.root_debug));
        if (logAdapter != null){
			logAdapter.clear();
		}

        if (naviController != null) {
            naviController.cancelPendingCallbacks();
            FrameLayout naviDebug = (FrameLayout) findViewById(R.id.navi_debug);
            final View backButton = naviDebug
                    .findViewById(R.id.layNaviBack);
            backButton.setOnTouchListener(null);
            naviController = null;
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen directly and consumes the key.
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only id 0 opens a dialog, but every item returns true.
        switch (item.getItemId()) {
            case 0: {
                // フォントライセンス表示
                AlertDialog.Builder dialog;

                // The themed Builder constructor exists only from Honeycomb on, so older systems
                // get the default theme.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    dialog = new AlertDialog.Builder(DebugActivity.this);
                } else {
                    int themeType = AlertDialog.THEME_HOLO_DARK;
                    dialog = new AlertDialog.Builder(DebugActivity.this,
                            themeType);
                }
                dialog.setIcon(android.R.drawable.ic_dialog_info).setTitle(
                        this.getString(R.string.text_license));

                AssetManager am = getResources().getAssets();
                InputStream is;
                StringBuilder stringBuilder = new StringBuilder();
                String readLine;
                try {
                    is = am.open("font/OFL.txt");
                    if (is != null) {
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(is));
                        try {
                            while ((readLine = in.readLine()) != null) {
                                stringBuilder.append(readLine + "\n");
                            }
                        } finally {
                            in.close();
                        }
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                dialog.setMessage(stringBuilder.toString());
                dialog.setPositiveButton(R.string.str_menu_notice_ok,
                        new DebugDialogDismissListener(DebugActivity.this));
                dialog.create().show();
            }
            break;
        }

        return true;
    }

	@Override
	protected void onPause() {
        super.onPause();
        resumed = false;

        EditText returnEdit = (EditText) findViewById(R.id.edt_return);
        // Saved here and restored in onResume so the reply hex survives a pause.
        savedReturnText = returnEdit.getText().toString();

        // Cancels any pressed state on the back area so it does not stay highlighted.
        naviController.cancelPress();
	}

	@Override
	protected void onResume()
	{
        super.onResume();
        resumed = true;

        EditText returnEdit = (EditText) findViewById(R.id.edt_return);
        returnEdit.setText(savedReturnText);

        ToggleButton dumpToggle = (ToggleButton) findViewById(R.id.btn_dump);
        // Brings the toggle back in line with dumpVisible after a pause.
        dumpToggle.setChecked(this.dumpVisible);

        // Runs now that resumed is true, catching up on onComplete calls that were skipped while
        // paused.
        refreshSpeakerInfo();

        naviController.scheduleHighlightReset();
    }

	@Override
	protected void onStart() {
		super.onStart();

        // Monitoring covers the visible lifetime; onStop ends it through the same method.
        updateMonitoring(ListModeConstants.monitorOn);
    }

	@Override
	protected void onStop() {
		super.onStop();

        updateMonitoring(ListModeConstants.monitorOff);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled;

        // Only the back area is handled. Its touches are always consumed, and the screen finishes
        // when handleTouch returns true.
        switch (v.getId()) {
			case R.id.layNaviBack:
				handled = true;

                FrameLayout naviDebugLayout = (FrameLayout) findViewById(R.id.navi_debug);
                int additionalMargin = (int) this.getResources().getDimension(R.dimen.dim_com_btn_area_plus);

                boolean naviResult = naviController.handleTouch(v, event, naviDebugLayout, additionalMargin);

                if(naviResult)
                {
                    finish();
                }
                
                break;

			default:
				handled = false;
				break;
		}

		return handled;
	}

    /**
     * Shows the app version; it is filled once in onCreate.
     */
    private TextView versionText;


}
