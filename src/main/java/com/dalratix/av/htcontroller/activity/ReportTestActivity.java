/*
 * Builds a test screen that reads device parameters from the application object and shows them in
 * spinners, toggles, text boxes and labels, then sends edited values back through setParam.
 * onCreate fills every widget from getParamByKey. Spinner and toggle handlers mostly just record
 * the choice in a field that a send button later uses; the test-tone type and OSD language
 * spinners are the exception and send at once. onClick checks each typed number against a range
 * before sending, and onKeyChanged writes values the device reports back into the widgets.
 * onResume, onPause and onComplete share the resumed and closeOnDisconnect flags to resume or
 * pause the connection and to decide when the screen finishes.
 */
package com.dalratix.av.htcontroller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.ButtonDirection;
import com.dalratix.av.htcontroller.device.CompletionListener;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.device.ParameterManager;
import com.dalratix.av.htcontroller.device.ParameterRange;
import com.dalratix.av.htcontroller.device.SettingListener;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;
import com.dalratix.av.htcontroller.utils.NaviBarHelper;
import com.dalratix.av.htcontroller.utils.UiUtils;

import java.lang.ref.WeakReference;

/**
 * 画面管理クラス（開発NW用：機能確認用）
 */
public class ReportTestActivity extends Activity implements
        OnClickListener,
        OnTouchListener,
        OnItemSelectedListener,
        OnCheckedChangeListener,
        CompletionListener,
        SettingListener {

	//---------------------------------------------------------------------
	// Variables
	//---------------------------------------------------------------------
	// Param
	private WeakReference weakAppRef;
	/**
	 * Created at the end of onCreate. It is used by onResume, onPause and onTouch, and onDestroy
	 * cancels its callbacks and sets it back to null.
	 */
	private NaviBarHelper naviBarHelper = null;

	// State
	private boolean resumed = false;
	/**
	 * Starts as the application's connected flag, and onComplete can set or clear it. onResume
	 * passes it to resumeConnection as the connected state, unless the session flag is off, in
	 * which case false is passed.
	 */
	private boolean closeOnDisconnect = false;

	// ParameterID
	private Spinner testToneChSpinner;				// TestTone Ch
	/**
	 * Declared as a TextView but found and cast as an EditText in onCreate. onClick reads its text
	 * as the test tone time.
	 */
	private TextView testToneTimeEdit;			// TestTone Time
	private Spinner testToneTypeSpinner;			// TestTone Type

	/**
	 * Each label below shows a name looked up from an assign value that onCreate reads once.
	 * onKeyChanged does not refresh these labels.
	 */
	private TextView tvAssignText;					// AssignInfo TV
	private TextView aux1AssignText;				// AssignInfo AUX1
	private TextView aux2AssignText;				// AssignInfo AUX2
	private TextView arcAssignText;					// AssignInfo ARC
	private TextView hdmi1AssignText;				// AssignInfo HDMI1
	private TextView hdmi2AssignText;				// AssignInfo HDMI2
	private TextView hdmi3AssignText;				// AssignInfo HDMI3

	/**
	 * The checked state is mirrored into drcEnabled by onCheckedChanged. Nothing is sent until
	 * btn_drc is pressed.
	 */
	private ToggleButton drcToggle;					// Adaptive DRC

	private Spinner intellibeamModeSpinner;			// Intellibeam Mode
	private TextView intellibeamStateText;			// Intellibeam State

	/**
	 * The spinner position selects the row of beamParamKeys, and beamParamChSpinner selects the
	 * column. Together they pick the single key that the value box edits.
	 */
	private Spinner beamParamIdSpinner;				// Beam Param ID
	private Spinner beamParamChSpinner;				// Beam Param Ch
	private EditText beamParamValEdit;				// Beam Param Value
	/**
	 * Shows the range label that beamParamRangeLabels holds for the selected row, replaced
	 * whenever the row spinner changes.
	 */
	private TextView beamParamValText;				// Beam Param Waek Text

	private EditText targetAngleEdit;					// Target Angle

	private EditText volumeTrimEdit;				// Volume Trim

	private TextView dispSetupValText;				// DisplaySetup State Setup
	private TextView dispOptionValText;				// DisplaySetup State Option
	private TextView dispDisableValText;			// DisplaySetup State Disable
	private TextView btCodecValText;				// Bluetooth Codec

	private EditText dispDimmerEdit;				// DisplaySetup Dimmer
	private Spinner osdLanguageSpinner;				// DisplaySetup Language

	/**
	 * Mirrored into imageLocState. The state is only sent together with both channel values when
	 * btn_imagelocation is pressed.
	 */
	private ToggleButton imageLocStateToggle;		// Image Location State
	private EditText imageLocLchEdit;				// Image Location Lch
	private EditText imageLocRchEdit;				// Image Location Rch

	private Spinner beamOutputChSpinner;			// BeamOutputCh

	private TextView hdmiCecStateText;				// HDMI CEC State
	private TextView hdmiCecAddressText;			// HDMI CEC Address
	private Spinner hdmiCtrlSpinner;				// HDMI Ctrl
	/**
	 * Holds the CEC command as hexadecimal text. onCreate writes it without padding, while onClick
	 * accepts exactly two hex digits.
	 */
	private EditText hdmiCecCommandEdit;			// HDMI CEC Command

	// ParameterData
	private int testToneCh = 0;					// TestTone Ch
	private int testToneTime = 1; 					// TestTone Time
	private int testToneType = 0;					// TestTone Type
	private boolean drcEnabled = false;				// Adaptive DRC
	/**
	 * Spinner position read from KEY_ID_INTELLIBEAM_MODE in onCreate and updated by
	 * onItemSelected. It is sent only by btn_intellibeammode.
	 */
	private int intellibeamMode;					// Intellibeam Mode
	private int intellibeamState = 0;				// Intellibeam State
	/**
	 * beamParamId and beamParamCh always hold the current spinner positions. beamParamValue holds
	 * the last value shown for that key, which lets updateBeamParam skip repeated updates.
	 */
	private int beamParamId = 0;					// Beam Param ID
	private int beamParamCh = 0;					// Beam Param Ch
	private int beamParamValue = 0;					// Beam Param Value
	/**
	 * These three states share dispStateNames for their labels. onKeyChanged updates a label only
	 * when its value differs from the stored one.
	 */
	private int dispSetupState = 0;					// DisplaySetup State Setup
	private int dispOptionState = 0;				// DisplaySetup State Option
	private int dispDisableState = 0;				// DisplaySetup State Disable
	private int btCodecState = 0;					// Bluetooth Codec
	private int dispDimmer = 5;						// DisplaySetup Dimmer
	private int osdLanguage = 1;					// DisplaySetup Language
	private boolean imageLocState = false;			// Image Location State
	private int imageLocLch = 0;					// Image Location Lch
	private int imageLocRch = 0;					// Image Location Rch
	/**
	 * beamOutputCh and hdmiCtrl are spinner positions sent as the parameter value by their
	 * buttons. For example, choosing "ON" in the HDMI Ctrl spinner sends 1.
	 */
	private int beamOutputCh;						// BeamOutputCh
	private int hdmiCecState = 0;					// HDMI CEC State
	private int hdmiCecAddress = 0;					// HDMI CEC Address
	private int hdmiCtrl;							// HDMI Ctrl

	// TvControl
	private int tvAssign;							// AssignInfo TV
	private int aux1Assign;							// AssignInfo AUX1
	private int aux2Assign;							// AssignInfo AUX2
	private int arcAssign;							// AssignInfo ARC
	private int hdmi1Assign;						// AssignInfo HDMI1
	private int hdmi2Assign;						// AssignInfo HDMI2
	private int hdmi3Assign;						// AssignInfo HDMI3

	/**
	 * SparseIntArray whose values are passed to TextView.setText(int), so they are used as string
	 * resource IDs. Lookups pass R.string.str_no_character as the fallback for a key that is
	 * absent.
	 */
	private final SparseIntArray assignNames = new InputLabelMap(this);
	/**
	 * Maps an Intellibeam state value to label text. SparseArray.get returns null for an unknown
	 * value, and setText(null) leaves the label empty.
	 */
	private final SparseArray intellibeamStateNames = new StatusTextMap(this);
	/**
	 * Converts a test-tone channel spinner position into the value that onClick sends.
	 * SparseIntArray.get returns 0 for a position it does not contain.
	 */
	private final SparseIntArray testToneChValues = new TestToneChannelMap(this);

	/**
	 * Indexed by beamParamId, the row of beamParamKeys, to give the text shown in
	 * beamParamValText.
	 */
	private final SparseArray beamParamRangeLabels = new ValueRangeMap(this);
	/**
	 * Rows follow the beamParamIdSpinner items (level, angle, meter length, meter focal, feet
	 * length, feet focal). Columns follow the beamParamChSpinner items FL, FR, C, SL, SR. For
	 * example, row 2 and column 3 give KEY_ID_BEAM_LENGTH_M_SL. onKeyChanged relies on the same
	 * order when it calls updateBeamParam.
	 */
	private final KeyId[][] beamParamKeys = {
			{
					KeyId.KEY_ID_BEAM_CHLEVEL_FL,
					KeyId.KEY_ID_BEAM_CHLEVEL_FR,
					KeyId.KEY_ID_BEAM_CHLEVEL_C,
					KeyId.KEY_ID_BEAM_CHLEVEL_SL,
					KeyId.KEY_ID_BEAM_CHLEVEL_SR
			},

			{
					KeyId.KEY_ID_BEAM_ANGLE_FL,
					KeyId.KEY_ID_BEAM_ANGLE_FR,
					KeyId.KEY_ID_BEAM_ANGLE_C,
					KeyId.KEY_ID_BEAM_ANGLE_SL,
					KeyId.KEY_ID_BEAM_ANGLE_SR
			},

			{
					KeyId.KEY_ID_BEAM_LENGTH_M_FL,
					KeyId.KEY_ID_BEAM_LENGTH_M_FR,
					KeyId.KEY_ID_BEAM_LENGTH_M_C,
					KeyId.KEY_ID_BEAM_LENGTH_M_SL,
					KeyId.KEY_ID_BEAM_LENGTH_M_SR
			},

			{
					KeyId.KEY_ID_BEAM_FOCAL_M_FL,
					KeyId.KEY_ID_BEAM_FOCAL_M_FR,
					KeyId.KEY_ID_BEAM_FOCAL_M_C,
					KeyId.KEY_ID_BEAM_FOCAL_M_SL,
					KeyId.KEY_ID_BEAM_FOCAL_M_SR
			},

			{
					KeyId.KEY_ID_BEAM_LENGTH_F_FL,
					KeyId.KEY_ID_BEAM_LENGTH_F_FR,
					KeyId.KEY_ID_BEAM_LENGTH_F_C,
					KeyId.KEY_ID_BEAM_LENGTH_F_SL,
					KeyId.KEY_ID_BEAM_LENGTH_F_SR
			},

			{
					KeyId.KEY_ID_BEAM_FOCAL_F_FL,
					KeyId.KEY_ID_BEAM_FOCAL_F_FR,
					KeyId.KEY_ID_BEAM_FOCAL_F_C,
					KeyId.KEY_ID_BEAM_FOCAL_F_SL,
					KeyId.KEY_ID_BEAM_FOCAL_F_SR
			}

	};

	/**
	 * Looked up with CEC state values, and in onCreate also with the ARC assign value.
	 */
	private final SparseArray hdmiCecStateNames = new OnOffMap(this);
	private final SparseArray dispStateNames = new DisplayVisibilityMap(this);
	private final SparseArray btCodecNames = new CodecNameMap(this);

	//---------------------------------------------------------------------
	// Override Method
	//---------------------------------------------------------------------

	/**
	 * アクティビティの作成処理(SoftInput非表示処理追加)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Besides building the layout, this method fills each widget from the stored parameter and
		// then registers the listeners. The button listeners are attached near the end, after
		// every widget has its starting value.
		super.onCreate(savedInstanceState);

		// Keeps the soft keyboard hidden when the screen opens, even though the layout has several
		// EditText fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Rootレイアウトの設定
		this.setContentView(R.layout.activity_reporttest);

		// 変数初期化
		weakAppRef = new WeakReference((ApplicationCommon) this.getApplication());

		// 前画面からの受け渡しデータ取得
		//------------------
		ApplicationCommon appCommon = (ApplicationCommon) weakAppRef.get();
		// 接続フラグを引き継ぐ(true:接続済み)
		closeOnDisconnect = appCommon.getConnectedFlag();


		// TestTone Ch
		//------------------
		testToneCh = 0;

		// Spinner領域のレイアウト設定
		ArrayAdapter<String> testToneChSpinnerAdapter = new ArrayAdapter<String>(
				this.getApplicationContext(), android.R.layout.simple_spinner_item);
		// Every spinner below follows the same pattern: an adapter built from fixed strings, the
		// starting selection, then this activity as the listener. The item order defines the
		// position value that the handlers store or send.
		testToneChSpinnerAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item );

		// アイテムの追加
		testToneChSpinnerAdapter.add("Front L");
		// Position order: Front L=0, Center=1, Front R=2, Surround R=3, Surround L=4, Test Tone
		// OFF=5. This differs from the beam channel spinner, so the value sent for a test-tone
		// channel goes through testToneChValues.
		testToneChSpinnerAdapter.add("Center");
		testToneChSpinnerAdapter.add("Front R");
		testToneChSpinnerAdapter.add("Surround R");
		testToneChSpinnerAdapter.add("Surround L");
		testToneChSpinnerAdapter.add("Test Tone OFF");

		// レイアウトとAdapterの紐づけ。アイテムクリック時の処理も設定。
		testToneChSpinner = (Spinner)findViewById(R.id.spinner_testtone_ch);
		// testToneCh was reset to 0 above, so the spinner always opens on Front L rather than on a
		// stored device value.
		testToneChSpinner.setAdapter( testToneChSpinnerAdapter );
		testToneChSpinner.setSelection( testToneCh );
		testToneChSpinner.setOnItemSelectedListener( this );


		// TestTone Time
		//------------------
		testToneTime = appCommon.getParamByKey(KeyId.KEY_ID_SETUP_TESTTONE_TIME);
		// The time is kept as plain text. It is parsed and range-checked only when btn_testtone is
		// pressed.
		testToneTimeEdit = (EditText)findViewById(R.id.edittext_testtone_time);
		testToneTimeEdit.setText(String.valueOf(testToneTime));

		// TestTone Type
		//------------------
		testToneType = appCommon.getParamByKey(KeyId.KEY_ID_SETUP_TESTTONE_TYPE);

		// Spinner領域のレイアウト設定
		ArrayAdapter<String> testToneTypeSpinnerAdapter = new ArrayAdapter<String>(
				this.getApplicationContext(), android.R.layout.simple_spinner_item);
		testToneTypeSpinnerAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item );

		// アイテムの追加
		testToneTypeSpinnerAdapter.add("SWFR");
		// The stored type value is used directly as the selection index, so it is expected to fall
		// within these four positions.
		testToneTypeSpinnerAdapter.add("YSP");
		testToneTypeSpinnerAdapter.add("THX");
		testToneTypeSpinnerAdapter.add("PINK");

		// レイアウトとAdapterの紐づけ。アイテムクリック時の処理も設定。
		testToneTypeSpinner = (Spinner)findViewById(R.id.spinner_testtone_type);
		testToneTypeSpinner.setAdapter( testToneTypeSpinnerAdapter );
		testToneTypeSpinner.setSelection( testToneType );
		testToneTypeSpinner.setOnItemSelectedListener( this );

		// AssignInfo
		//------------------

		// 取得
		tvAssign = appCommon.getParamByKey(KeyId.KEY_ID_ASSIGN_TVINPUT);
		aux1Assign = appCommon.getParamByKey(KeyId.KEY_ID_ASSIGN_AUX1);
		aux2Assign = appCommon.getParamByKey(KeyId.KEY_ID_ASSIGN_AUX2);
		arcAssign = appCommon.getParamByKey(KeyId.KEY_ID_ASSIGN_ARC);
		hdmi1Assign = appCommon.getParamByKey(KeyId.KEY_ID_ASSIGN_HDMI1);
		hdmi2Assign = appCommon.getParamByKey(KeyId.KEY_ID_ASSIGN_HDMI2);
		hdmi3Assign = appCommon.getParamByKey(KeyId.KEY_ID_ASSIGN_HDMI3);

		// 参照の取得
		tvAssignText = (TextView)findViewById(R.id.textView_assinfo_tv);
		aux1AssignText = (TextView)findViewById(R.id.textView_assinfo_aux1);
		aux2AssignText = (TextView)findViewById(R.id.textView_assinfo_aux2);
		arcAssignText = (TextView)findViewById(R.id.textView_assinfo_arc);
		hdmi1AssignText = (TextView)findViewById(R.id.textView_assinfo_hdmi1);
		hdmi2AssignText = (TextView)findViewById(R.id.textView_assinfo_hdmi2);
		hdmi3AssignText = (TextView)findViewById(R.id.textView_assinfo_hdmi3);

		// テキストの設定
		tvAssignText.setText(
				assignNames.get(tvAssign, R.string.str_no_character) );
		aux1AssignText.setText(
				assignNames.get(aux1Assign, R.string.str_no_character) );
		aux2AssignText.setText(
				assignNames.get(aux2Assign, R.string.str_no_character) );
		arcAssignText.setText(
				(CharSequence)hdmiCecStateNames.get(arcAssign) );
		// Each HDMI input label uses the same lookup with the same fallback resource.
		hdmi1AssignText.setText(
				assignNames.get(hdmi1Assign, R.string.str_no_character) );
		hdmi2AssignText.setText(
				assignNames.get(hdmi2Assign, R.string.str_no_character) );
		hdmi3AssignText.setText(
				assignNames.get(hdmi3Assign, R.string.str_no_character) );

		// Adaptive DRC
		//------------------

		// 取得
		int drcState = appCommon.getParamByKey(KeyId.KEY_ID_SOUND_ADAPTIVEDRC);
		// Any nonzero stored value counts as enabled. For example, 2 checks the toggle just as 1
		// does.
		if(drcState == 0){
			drcEnabled = false;
		}else{
			drcEnabled = true;
		}
		// 参照の取得
		drcToggle = (ToggleButton) findViewById(R.id.tglbtn_drc_state);
		// トグルの設定
		drcToggle.setChecked(drcEnabled);

		// Intellibeam State
		//------------------
		intellibeamState = appCommon.getParamByKey(KeyId.KEY_ID_INTELLIBEAM_STATE);
		// The label is null for a state that intellibeamStateNames lacks, which leaves the text
		// view empty.
		String intellibeamStateTxt = (String) intellibeamStateNames.get(intellibeamState);
		// 現在値の設定
		intellibeamStateText = (TextView) findViewById(R.id.textView_intellibeam_state);
		intellibeamStateText.setText(intellibeamStateTxt);

		// Intellibeam Mode
		//------------------
		intellibeamMode = appCommon.getParamByKey(KeyId.KEY_ID_INTELLIBEAM_MODE);

		// Spinner領域のレイアウト設定
		ArrayAdapter<String> intellibeamModeSpinnerAdapter = new ArrayAdapter<String>(
				this.getApplicationContext(), android.R.layout.simple_spinner_item);
		intellibeamModeSpinnerAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item );

		// アイテムの追加
		intellibeamModeSpinnerAdapter.add("ビーム＋音質調整の実施");
		// Positions 0 to 2 match the order of these labels. The stored mode is used directly as
		// the selection index.
		intellibeamModeSpinnerAdapter.add("ビーム調整のみ");
		intellibeamModeSpinnerAdapter.add("音質調整のみ");

		// レイアウトとAdapterの紐づけ。アイテムクリック時の処理も設定。
		intellibeamModeSpinner = (Spinner)findViewById(R.id.spinner_intellibeammode);
		intellibeamModeSpinner.setAdapter( intellibeamModeSpinnerAdapter );
		intellibeamModeSpinner.setSelection( intellibeamMode );
		intellibeamModeSpinner.setOnItemSelectedListener( this );


		// Beam Param ID
		//------------------
		beamParamId = 0;

		// Spinner領域のレイアウト設定
		ArrayAdapter<String> beamParamIdSpinnerAdapter = new ArrayAdapter<String>(
				this.getApplicationContext(), android.R.layout.simple_spinner_item);
		beamParamIdSpinnerAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item );

		// アイテムの追加
		beamParamIdSpinnerAdapter.add("Channel Level");
		// Each item's position is the row index into beamParamKeys and beamParamRangeLabels.
		beamParamIdSpinnerAdapter.add("Horiz. Angle");
		beamParamIdSpinnerAdapter.add("Beam Length (meter)");
		beamParamIdSpinnerAdapter.add("Focal Length (meter)");
		beamParamIdSpinnerAdapter.add("Beam Length (feet)");
		beamParamIdSpinnerAdapter.add("Focal Length (feet)");

		// レイアウトとAdapterの紐づけ。アイテムクリック時の処理も設定。
		beamParamIdSpinner = (Spinner)findViewById(R.id.spinner_beamparamid);
		beamParamIdSpinner.setAdapter( beamParamIdSpinnerAdapter );
		beamParamIdSpinner.setSelection( beamParamId );
		beamParamIdSpinner.setOnItemSelectedListener( this );

		// Beam Param Ch
		//------------------
		beamParamCh = 0;

		// Spinner領域のレイアウト設定
		ArrayAdapter<String> beamParamChSpinnerAdapter = new ArrayAdapter<String>(
				this.getApplicationContext(), android.R.layout.simple_spinner_item);
		beamParamChSpinnerAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item );

		// アイテムの追加
		beamParamChSpinnerAdapter.add("Front L");
		// Positions 0 to 4 match the columns of beamParamKeys in the order FL, FR, C, SL, SR.
		beamParamChSpinnerAdapter.add("Front R");
		beamParamChSpinnerAdapter.add("Center");
		beamParamChSpinnerAdapter.add("Surround L");
		beamParamChSpinnerAdapter.add("Surround R");

		// レイアウトとAdapterの紐づけ。アイテムクリック時の処理も設定。
		beamParamChSpinner = (Spinner)findViewById(R.id.spinner_beamparamch);
		beamParamChSpinner.setAdapter( beamParamChSpinnerAdapter );
		beamParamChSpinner.setSelection( beamParamCh );
		beamParamChSpinner.setOnItemSelectedListener( this );

		//------------------
		// Beam Param Value
		//------------------
		beamParamValue = appCommon.getParamByKey(beamParamKeys[beamParamId][beamParamCh]);

		// 適用対象WEAKテキスト
		beamParamValText = (TextView)findViewById(R.id.textview_beamparamval);
		// Uses row 0 here, since beamParamId was reset to 0. The value box just above was filled
		// from beamParamKeys[0][0], the Front L channel level.
		beamParamValText.setText((CharSequence)beamParamRangeLabels.get(beamParamId));

		beamParamValEdit = (EditText)findViewById(R.id.edittext_beamparamval);
		beamParamValEdit.setText(String.valueOf(beamParamValue));

		// Target Angle
		//------------------
		int targetAngle = appCommon.getParamByKey(KeyId.KEY_ID_TARGET_ANGLE);
		targetAngleEdit = (EditText)findViewById(R.id.edittext_targetangle);
		// The starting values of target angle and volume trim are only shown in their boxes. They
		// are not kept in fields, and onClick re-reads the text.
		targetAngleEdit.setText(Integer.toString(targetAngle));

		// Volume Trim
		//------------------
		int volumeTrim = appCommon.getParamByKey(KeyId.KEY_ID_VOLUME_TRIM);
		volumeTrimEdit = (EditText)findViewById(R.id.edittext_volumetrim);
		volumeTrimEdit.setText(String.valueOf(volumeTrim));

		// DisplaySetup State Setup
		//------------------
		dispSetupState = appCommon.getParamByKey(KeyId.KEY_ID_DISP_STATE_SETUP);
		// The three display-state labels share one name map, each keyed by its own stored value.
		String dispSetupStateTxt = (String) dispStateNames.get(dispSetupState);
		// 現在値の設定
		dispSetupValText = (TextView) findViewById(R.id.textView_dispstateinfo_setupval);
		dispSetupValText.setText(dispSetupStateTxt);

		// DisplaySetup State Option
		//------------------
		dispOptionState = appCommon.getParamByKey(KeyId.KEY_ID_DISP_STATE_OPTION);
		String dispOptionStateTxt = (String) dispStateNames.get(dispOptionState);
		// 現在値の設定
		dispOptionValText = (TextView) findViewById(R.id.textView_dispstateinfo_optionval);
		dispOptionValText.setText(dispOptionStateTxt);

		// DisplaySetup State Disable
		//------------------
		dispDisableState = appCommon.getParamByKey(KeyId.KEY_ID_DISP_STATE_DISABLE);
		String dispDisableStateTxt = (String) dispStateNames.get(dispDisableState);
		// 現在値の設定
		dispDisableValText = (TextView) findViewById(R.id.textView_dispstateinfo_disableval);
		dispDisableValText.setText(dispDisableStateTxt);

		// Bluetooth Codec
		//------------------
		btCodecState = appCommon.getParamByKey(KeyId.KEY_ID_BLUETOOTH_CODEC);
		// An unknown codec value gives null, which shows as empty text.
		String btCodecStateTxt = (String) btCodecNames.get(btCodecState);
		// 現在値の設定
		btCodecValText = (TextView) findViewById(R.id.textView_btcodecval);
		btCodecValText.setText(btCodecStateTxt);

		// DisplaySetup Dimmer
		//------------------
		dispDimmer = appCommon.getParamByKey(KeyId.KEY_ID_DISP_DIMMER);
		dispDimmerEdit = (EditText) findViewById(R.id.edittext_dispsetup_dimmer);
		// dispDimmer is later overwritten only by onKeyChanged. onClick reads the edit text, not
		// this field.
		dispDimmerEdit.setText(String.valueOf(dispDimmer));

		// DisplaySetup Language
		//------------------
		osdLanguage = appCommon.getParamByKey(KeyId.KEY_ID_DISP_OSD_LANGUAGE);

		// Spinner領域のレイアウト設定
		ArrayAdapter<String> languageSpinnerAdapter = new ArrayAdapter<String>(
				this.getApplicationContext(), android.R.layout.simple_spinner_item);
		languageSpinnerAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item );

		// アイテムの追加
		languageSpinnerAdapter.add("日本語");
		// Positions 0 to 10 follow this list, and the stored OSD language value is used directly
		// as the selection index.
		languageSpinnerAdapter.add("英語");
		languageSpinnerAdapter.add("ドイツ語");
		languageSpinnerAdapter.add("フランス語");
		languageSpinnerAdapter.add("スペイン語");
		languageSpinnerAdapter.add("イタリア語");
		languageSpinnerAdapter.add("オランダ語");
		languageSpinnerAdapter.add("ロシア語");
		languageSpinnerAdapter.add("スウェーデン語");
		languageSpinnerAdapter.add("トルコ語");
		languageSpinnerAdapter.add("中国語");

		// レイアウトとAdapterの紐づけ。アイテムクリック時の処理も設定。
		osdLanguageSpinner = (Spinner)findViewById(R.id.spinner_dispsetup_lang);
		osdLanguageSpinner.setAdapter( languageSpinnerAdapter );
		osdLanguageSpinner.setSelection( osdLanguage );
		osdLanguageSpinner.setOnItemSelectedListener( this );

		// imagelocation state
		//------------------

		// 取得
		int imageLocStateValue = appCommon.getParamByKey(KeyId.KEY_ID_IMG_LOCATION_STATE);
		// As with DRC, any nonzero value turns the toggle on.
		if(imageLocStateValue == 0){
			imageLocState = false;
		}else{
			imageLocState = true;
		}
		// 参照の取得
		imageLocStateToggle = (ToggleButton) findViewById(R.id.tglbtn_imagelocation_state);
		// トグルの設定
		imageLocStateToggle.setChecked(imageLocState);

		// Image Location Lch
		//------------------
		imageLocLch = appCommon.getParamByKey(KeyId.KEY_ID_IMG_LOCATION_LCH);
		imageLocLchEdit = (EditText)findViewById(R.id.edittext_imagelocation_lch);
		imageLocLchEdit.setText(String.valueOf(imageLocLch));


		// Image Location Rch
		//------------------
		imageLocRch = appCommon.getParamByKey(KeyId.KEY_ID_IMG_LOCATION_RCH);
		imageLocRchEdit = (EditText)findViewById(R.id.edittext_imagelocation_rch);
		imageLocRchEdit.setText(String.valueOf(imageLocRch));

		// BeamOutputCh
		//------------------
		// 取得
		beamOutputCh = appCommon.getParamByKey(KeyId.KEY_ID_BEAM_OUTPUT_CH);
		// Spinner領域のレイアウト設定
		ArrayAdapter<String> beamOutputChSpinnerAdapter = new ArrayAdapter<String>(
				this.getApplicationContext(), android.R.layout.simple_spinner_item);
		beamOutputChSpinnerAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item );
		// アイテムの追加
		beamOutputChSpinnerAdapter.add("5.1ch");
		beamOutputChSpinnerAdapter.add("7.1ch");
		beamOutputChSpinnerAdapter.add("auto");
		// レイアウトとAdapterの紐づけ。アイテムクリック時の処理も設定。
		beamOutputChSpinner = (Spinner)findViewById(R.id.spinner_beamoutputch_val);
		beamOutputChSpinner.setAdapter( beamOutputChSpinnerAdapter );
		beamOutputChSpinner.setSelection( beamOutputCh);
		beamOutputChSpinner.setOnItemSelectedListener( this );

		// HDMI CEC State
		//------------------
		hdmiCecState = appCommon.getParamByKey(KeyId.KEY_ID_HDMI_CEC_STATE);
		String hdmiStateTxt = (String) hdmiCecStateNames.get(hdmiCecState);
		// 現在値の設定
		hdmiCecStateText = (TextView) findViewById(R.id.textView_hdmicecdev_stateval);
		hdmiCecStateText.setText(hdmiStateTxt);

		// HDMI CEC Address
		//------------------
		hdmiCecAddress = appCommon.getParamByKey(KeyId.KEY_ID_HDMI_CEC_ADDRESS);
		// The CEC address is shown in decimal, while the CEC command below is shown in
		// hexadecimal.
		String hdmiAddressTxt = String.valueOf(hdmiCecAddress);
		// 現在値の設定
		hdmiCecAddressText = (TextView) findViewById(R.id.textView_hdmicecdev_addressval);
		hdmiCecAddressText.setText(hdmiAddressTxt);

		// HDMI Ctrl
		//------------------
		hdmiCtrl = appCommon.getParamByKey(KeyId.KEY_ID_HDMI_CTRL);
		// Spinner領域のレイアウト設定
		ArrayAdapter<String> hdmiCtrlSpinnerAdapter = new ArrayAdapter<String>(
				this.getApplicationContext(), android.R.layout.simple_spinner_item);
		hdmiCtrlSpinnerAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item );
		// アイテムの追加
		hdmiCtrlSpinnerAdapter.add("OFF");
		hdmiCtrlSpinnerAdapter.add("ON");
		// レイアウトとAdapterの紐づけ。アイテムクリック時の処理も設定。
		hdmiCtrlSpinner = (Spinner)findViewById(R.id.spinner_hdmictrl);
		hdmiCtrlSpinner.setAdapter(hdmiCtrlSpinnerAdapter);
		hdmiCtrlSpinner.setSelection( hdmiCtrl );
		hdmiCtrlSpinner.setOnItemSelectedListener( this );

		// HDMI CEC Command
		//------------------
		int hdmiCecCommand = appCommon.getParamByKey(KeyId.KEY_ID_HDMI_CEC_COMMAND);
		// toHexString gives lowercase digits with no padding. For example, 10 becomes "a", which
		// would have to be typed as "0a" before btn_hdmiceccommand accepts it.
		String hdmiCecCommandTxt = Integer.toHexString(hdmiCecCommand);
		hdmiCecCommandEdit = (EditText)findViewById(R.id.edittext_hdmiceccommand);
		hdmiCecCommandEdit.setText(hdmiCecCommandTxt);



		// 送信ボタンにリスナを設定
		//------------------
		View button;

		// Every send button routes to onClick, which switches on the view ID.
		button = findViewById(R.id.btn_testtone);
		button.setOnClickListener(this);

		button = findViewById(R.id.btn_drc);
		button.setOnClickListener(this);

		button = findViewById(R.id.btn_intellibeammode);
		button.setOnClickListener(this);

		button = findViewById(R.id.btn_beamsetup);
		button.setOnClickListener(this);

		button = findViewById(R.id.btn_beamparam);
		button.setOnClickListener(this);

		button = findViewById(R.id.btn_targetangle);
		button.setOnClickListener(this);

		button = findViewById(R.id.btn_volumetrim);
		button.setOnClickListener(this);

		button = findViewById(R.id.btn_dispsetup);
		button.setOnClickListener(this);

		button = findViewById(R.id.btn_imagelocation);
		button.setOnClickListener(this);

		button = findViewById(R.id.btn_beamoutputch);
		button.setOnClickListener(this);

		button = findViewById(R.id.btn_hdmictrl);
		button.setOnClickListener(this);

		button = findViewById(R.id.btn_hdmiceccommand);
		button.setOnClickListener(this);

		// The toggle listeners are attached after setChecked has run, so filling the starting
		// state does not call onCheckedChanged.
		drcToggle.setOnCheckedChangeListener(this);
		imageLocStateToggle.setOnCheckedChangeListener(this);

		// Navibar リスナ
		FrameLayout naviBarLayout = (FrameLayout)findViewById(R.id.navi_reporttest);
		String naviStr = this.getString(R.string.str_reporttest_contents);
		// The helper handles the back area's highlight and hit testing. onTouch, onResume, onPause
		// and onDestroy all call it, so it must exist before the screen resumes.
		naviBarHelper = new NaviBarHelper((ApplicationCommon) weakAppRef.get(), naviBarLayout, naviStr);

		FrameLayout naviLayout = (FrameLayout)findViewById(R.id.navi_reporttest);
		// This looks up the same navigation layout again, then registers the back area with
		// onTouch.
		View btnBack = naviLayout.findViewById(R.id.layNaviBack);
		btnBack.setOnTouchListener(this);

		// TrackingのScreenView送信
		// 画面回転時の二度送りを防止する
		if(savedInstanceState == null){
			// Tracks the screen only on a fresh creation. A recreated activity receives a non-null
			// savedInstanceState.
			appCommon.trackScreen(9);
		}
	}

	/**
	 * アクティビティの破棄（リスナ＋参照解除対応）
	 */
	@Override
	protected void onDestroy() {
		// Releases the views of the root layout through UiUtils. It also cancels the helper's
		// pending callbacks and removes the back-area touch listener, so neither can refer back to
		// this activity after it is destroyed.
		super.onDestroy();

		// ピッカー類の参照解除
		View activityView = findViewById(R.id.root_reporttest);
		UiUtils.releaseView(activityView);

		// NavibarHelperのキャンセル処理
		if (naviBarHelper != null) {
			naviBarHelper.cancelPendingCallbacks();

			FrameLayout naviBarLayout = (FrameLayout)findViewById(R.id.navi_reporttest);
			// Only removes the back-area listener here. The button and spinner listeners stay
			// attached to the released view tree.
			naviBarLayout.findViewById(R.id.layNaviBack).setOnTouchListener(null);
			naviBarHelper = null;
		}

	}


	/**
	 * アクティビティの再開通知(再接続処理追加)
	 */
	@Override
	protected void onResume() {
		// Marks the screen as resumed before reconnecting, because onComplete only acts on a
		// finished reconnection while resumed is true.
		super.onResume();

		// 前画面から渡されたフラグ
		resumed = true;
		// The connected state passed on is the flag carried in from onCreate or set by onComplete.
		boolean isConnected = closeOnDisconnect;

		// 参照の取得
		ApplicationCommon appCommon = (ApplicationCommon) weakAppRef.get();

		// With no session, the screen finishes and reports itself as not connected. finish() only
		// schedules the close, so resumeConnection and the highlight reset below still run.
		if (!appCommon.getSessionFlag()) {
			isConnected = false;
			this.finish();
		}
		appCommon.resumeConnection(isConnected, this);

		// Naviバーのハイライト戻し処理を予約する
		naviBarHelper.scheduleHighlightReset();
	}

	/**
	 * アクティビティの中断通知
	 */
	@Override
	protected void onPause() {
		// Clears resumed first, so onComplete does not finish the screen while it is paused. It
		// then pauses the connection and cancels any back-area press in progress.
		super.onPause();

		resumed = false;
		((ApplicationCommon) weakAppRef.get()).pauseConnection(false);

		// NavibarHelperのタッチ処理を中断する
		naviBarHelper.cancelPress();

	}

	/**
	 * 完了通知（接続状態の確認）
	 */
	@Override
	public final void onComplete() {
		// Does nothing without device control. When refreshConnectedFlag returns true, the flag is
		// set so that onResume hands it to resumeConnection. When it returns false while resumed
		// and the flag was set, the flag is cleared and the screen finishes.
		ApplicationCommon appCommon = (ApplicationCommon) weakAppRef.get();
		// 切断のチェック
		if (appCommon.hasDeviceControl()) {
			if (appCommon.refreshConnectedFlag()) {
				// 切断時の処理は、onResumeに行う
				closeOnDisconnect = true;
			} else if (resumed) {
				// 再接続が行われている場合は、切断フラグを落とす
				if (closeOnDisconnect == true) {
					closeOnDisconnect = false;
					this.finish();
				}
			}
		}
	}

	/**
	 * onActivityResultイベントに応答するリスナ
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards the result to the device control with this activity as the listener. Without
		// device control, the result is ignored after the superclass call.
		ApplicationCommon appCommon = (ApplicationCommon) this.weakAppRef.get();
		if (appCommon.hasDeviceControl()) {
			appCommon.getDeviceControl().handleActivityResult(
					requestCode,
					resultCode,
					data,
					this);
		}
	}

	/**
	 * キーイベント：戻るボタンが押された場合の処理を実装
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK finishes the screen and consumes the key. Every other key goes to the default
		// handling.
		boolean result = false;

		// BACK
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


    // OnItemSelectedListener overrides

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
    	// Identifies the spinner by comparing the parent with each stored spinner in turn. A
    	// parent matching none of them changes nothing.
    	if(parent.equals(testToneChSpinner)){
    		testToneCh = position;
    	}else if(parent.equals(testToneTypeSpinner)) {
    		// Test-tone type is sent as soon as it changes and is sent again when btn_testtone is
    		// pressed.
    		testToneType = position;
    		ApplicationCommon appCommon = (ApplicationCommon) weakAppRef.get();
			// 設定送信
			appCommon.setParam(
					KeyId.KEY_ID_SETUP_TESTTONE_TYPE,
					ButtonDirection.SELECT,
					testToneType,
					false);
    	} else if(parent.equals(intellibeamModeSpinner)) {
    		intellibeamMode = position;
    	} else if(parent.equals(beamParamIdSpinner)){
    		// Changing the row updates both the range label and the value box. The box is loaded
    		// with the stored value of the new key, for example beamParamKeys[1][2] (Center angle)
    		// when row 1 is chosen with column 2.
    		beamParamId = position;
    		// 適用対象WEAKテキスト
    		beamParamValText.setText((CharSequence)beamParamRangeLabels.get(beamParamId));
    		// 値テキストも更新
    		ApplicationCommon appCommon = (ApplicationCommon) weakAppRef.get();
    		beamParamValue = appCommon.getParamByKey(beamParamKeys[beamParamId][beamParamCh]);
    		beamParamValEdit.setText(String.valueOf(beamParamValue));
    	} else if(parent.equals(beamParamChSpinner)){
    		// Changing the column keeps the range label, since labels depend only on the row, and
    		// reloads the value for the new key.
    		beamParamCh = position;
    		// 値テキストも更新
    		ApplicationCommon appCommon = (ApplicationCommon) weakAppRef.get();
    		beamParamValue = appCommon.getParamByKey(beamParamKeys[beamParamId][beamParamCh]);
    		beamParamValEdit.setText(String.valueOf(beamParamValue));
    	} else if(parent.equals(osdLanguageSpinner)) {
    		// OSD language is sent immediately, like test-tone type. The other spinners wait for
    		// their buttons.
    		osdLanguage = position;

    		ApplicationCommon appCommon = (ApplicationCommon) weakAppRef.get();
			// 設定送信
			appCommon.setParam(
					KeyId.KEY_ID_DISP_OSD_LANGUAGE,
					ButtonDirection.SELECT,
					osdLanguage,
					false);
    	}else{
    		// Output channel and HDMI control positions are only stored here and are sent by
    		// btn_beamoutputch and btn_hdmictrl.
    		if(parent.equals(beamOutputChSpinner)){
    			beamOutputCh = position;
	    	} else if (parent.equals(hdmiCtrlSpinner)){
	    		hdmiCtrl = position;
	    	}
    	}

    }

    /**
     * Empty on purpose: losing the selection keeps the last stored position.
     */
    @Override
    public void onNothingSelected(AdapterView parent) {
    }


    //---------------------------------------------------------------------
    // 通知
    //---------------------------------------------------------------------

	/**
	 * SettingListener（値変更イベント）
	 */
	@Override
	public final void onValuesChanged(int values[]) {
		// do nothing
	}

	/**
	 * SettingListener（単一イベント）
	 */
	@Override
	public final void onKeyChanged(KeyId keyId, int value) {
		// Refreshes widgets from values the device reports for single keys. Keys not listed fall
		// to default and are ignored.
		switch (keyId) {
			// Adaptive Drc
			case KEY_ID_SOUND_ADAPTIVEDRC:
				// Sets the toggle from the device value. drcToggle's listener then mirrors the
				// value into drcEnabled, which it already equals.
				if(value == 0){
					drcEnabled = false;
				}else{
					drcEnabled = true;
				}
				drcToggle.setChecked(drcEnabled);
				break;

				// Intelli Beam State
			case KEY_ID_INTELLIBEAM_STATE:
				// Rewrites the label only when the value changes, so a repeated report does no
				// work.
				if(intellibeamState != value){
					intellibeamState = value;
					String intellibeamStateTxt = (String) intellibeamStateNames.get(intellibeamState);
					intellibeamStateText.setText(intellibeamStateTxt);
				}
				break;


				// Beam Ch Level(ID:0)
			case KEY_ID_BEAM_CHLEVEL_FL:
				// Arguments are the row and column of the key in beamParamKeys. updateBeamParam
				// updates the box only when they match the current spinner selection.
				updateBeamParam(0, 0, value);
				break;
			case KEY_ID_BEAM_CHLEVEL_FR:
				updateBeamParam(0, 1, value);
				break;
			case KEY_ID_BEAM_CHLEVEL_C:
				updateBeamParam(0, 2, value);
				break;
			case KEY_ID_BEAM_CHLEVEL_SL:
				updateBeamParam(0, 3, value);
				break;
			case KEY_ID_BEAM_CHLEVEL_SR:
				updateBeamParam(0, 4, value);
				break;

				// Beam Ch Angle(ID:1)
			case KEY_ID_BEAM_ANGLE_FL:
				updateBeamParam(1, 0, value);
				break;
			case KEY_ID_BEAM_ANGLE_FR:
				updateBeamParam(1, 1, value);
				break;
			case KEY_ID_BEAM_ANGLE_C:
				updateBeamParam(1, 2, value);
				break;
			case KEY_ID_BEAM_ANGLE_SL:
				updateBeamParam(1, 3, value);
				break;
			case KEY_ID_BEAM_ANGLE_SR:
				updateBeamParam(1, 4, value);
				break;

				// Beam Ch Length Meter(ID:2)
			case KEY_ID_BEAM_LENGTH_M_FL:
				updateBeamParam(2, 0, value);
				break;
			case KEY_ID_BEAM_LENGTH_M_FR:
				updateBeamParam(2, 1, value);
				break;
			case KEY_ID_BEAM_LENGTH_M_C:
				updateBeamParam(2, 2, value);
				break;
			case KEY_ID_BEAM_LENGTH_M_SL:
				updateBeamParam(2, 3, value);
				break;
			case KEY_ID_BEAM_LENGTH_M_SR:
				updateBeamParam(2, 4, value);
				break;

				// Beam Ch Focal Length Meter(ID:3)
			case KEY_ID_BEAM_FOCAL_M_FL:
				updateBeamParam(3, 0, value);
				break;
			case KEY_ID_BEAM_FOCAL_M_FR:
				updateBeamParam(3, 1, value);
				break;
			case KEY_ID_BEAM_FOCAL_M_C:
				updateBeamParam(3, 2, value);
				break;
			case KEY_ID_BEAM_FOCAL_M_SL:
				updateBeamParam(3, 3, value);
				break;
			case KEY_ID_BEAM_FOCAL_M_SR:
				updateBeamParam(3, 4, value);
				break;

				// Beam Ch Length Feet(ID:4)
			case KEY_ID_BEAM_LENGTH_F_FL:
				updateBeamParam(4, 0, value);
				break;
			case KEY_ID_BEAM_LENGTH_F_FR:
				updateBeamParam(4, 1, value);
				break;
			case KEY_ID_BEAM_LENGTH_F_C:
				updateBeamParam(4, 2, value);
				break;
			case KEY_ID_BEAM_LENGTH_F_SL:
				updateBeamParam(4, 3, value);
				break;
			case KEY_ID_BEAM_LENGTH_F_SR:
				updateBeamParam(4, 4, value);
				break;

				// Beam Ch Focal Length Feet(ID:5)
			case KEY_ID_BEAM_FOCAL_F_FL:
				updateBeamParam(5, 0, value);
				break;
			case KEY_ID_BEAM_FOCAL_F_FR:
				updateBeamParam(5, 1, value);
				break;
			case KEY_ID_BEAM_FOCAL_F_C:
				updateBeamParam(5, 2, value);
				break;
			case KEY_ID_BEAM_FOCAL_F_SL:
				updateBeamParam(5, 3, value);
				break;
			case KEY_ID_BEAM_FOCAL_F_SR:
				updateBeamParam(5, 4, value);
				break;

				// Target Angle
			case KEY_ID_TARGET_ANGLE:
				// Target angle and volume trim have no stored fields, so their boxes are rewritten
				// on every report.
				targetAngleEdit.setText(Integer.toString(value));
				break;

			case KEY_ID_VOLUME_TRIM:
				volumeTrimEdit.setText(String.valueOf(value));
				break;

				// DisplaySetup State Setup
			case KEY_ID_DISP_STATE_SETUP:
				// Same change guard as the Intellibeam state, using the shared display-state name
				// map.
				if(dispSetupState != value){
					dispSetupState = value;
					String stateTxt = (String) dispStateNames.get(dispSetupState);
					dispSetupValText.setText(stateTxt);
				}
				break;

				// DisplaySetup State Option
			case KEY_ID_DISP_STATE_OPTION:
				if(dispOptionState != value){
					dispOptionState = value;
					String stateTxt = (String) dispStateNames.get(dispOptionState);
					dispOptionValText.setText(stateTxt);
				}
				break;

				// DisplaySetup State Disable
			case KEY_ID_DISP_STATE_DISABLE:
				if(dispDisableState != value){
					dispDisableState = value;
					String stateTxt = (String) dispStateNames.get(dispDisableState);
					dispDisableValText.setText(stateTxt);
				}
				break;

				// Bluetooth Codec
			case KEY_ID_BLUETOOTH_CODEC:
				// An unknown codec leaves the label empty, because the name lookup returns null.
				if(btCodecState != value){
					btCodecState = value;
					String stateTxt = (String) btCodecNames.get(btCodecState);
					btCodecValText.setText(stateTxt);
				}
				break;

				// OSD Dimmer
			case KEY_ID_DISP_DIMMER:
				// Dimmer, image location channels and output channel are written even when the
				// value repeats, with no change guard.
				dispDimmer = value;
				dispDimmerEdit.setText(String.valueOf(dispDimmer));
				break;

				// OSD Language
			case KEY_ID_DISP_OSD_LANGUAGE:
				osdLanguage = value;
				// The reported value is used directly as the spinner position, so it must fall
				// within the 11 items.
				osdLanguageSpinner.setSelection(osdLanguage);
				break;

				// Image Location(Lch)
			case KEY_ID_IMG_LOCATION_LCH:
				imageLocLch = value;
				imageLocLchEdit.setText(String.valueOf(imageLocLch));
				break;

				// Image Location(Rch)
			case KEY_ID_IMG_LOCATION_RCH:
				imageLocRch = value;
				imageLocRchEdit.setText(String.valueOf(imageLocRch));
				break;

			// BEAM出力Ch
			case KEY_ID_BEAM_OUTPUT_CH:
				beamOutputCh = value;
				// Moves the spinner to the reported value, which onItemSelected then stores as the
				// pending output channel.
				beamOutputChSpinner.setSelection(beamOutputCh);
				break;

			// HDMI CEC State
			case KEY_ID_HDMI_CEC_STATE:
				if(hdmiCecState != value){
					hdmiCecState = value;
					String stateTxt = (String) hdmiCecStateNames.get(hdmiCecState);
					hdmiCecStateText.setText(stateTxt);
				}
				break;

				// HDMI CEC Address
			case KEY_ID_HDMI_CEC_ADDRESS:
				// Shows the address in decimal, as in onCreate.
				if(hdmiCecAddress != value){
					hdmiCecAddress = value;
					String addressTxt = String.valueOf(hdmiCecAddress);
					hdmiCecAddressText.setText(addressTxt);
				}
				break;

			default:
				break;
		}
	}


    //---------------------------------------------------------------------
    // OnCheckedChangeListener
    //---------------------------------------------------------------------
    /**
	 * チェックイベントを受け取るリスナ
	 * @param buttonView スイッチ類
	 * @param isChecked チェック状態。true:チェック中
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both toggles share this listener, and the view ID tells them apart. Only the fields are
		// updated here; the values are sent by btn_drc and btn_imagelocation.
		int viewId = buttonView.getId();

		switch(viewId){
			case R.id.tglbtn_drc_state:
				if(drcEnabled != isChecked){
					drcEnabled = isChecked;
				}
				break;

			case R.id.tglbtn_imagelocation_state:
				if(imageLocState != isChecked){
					imageLocState = isChecked;
				}
				break;
		}
	}


    //---------------------------------------------------------------------
    // Listener
    //---------------------------------------------------------------------

	/**
	 * タッチ通知(ナビゲーションバー処理追加)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns true for the back area so that this listener keeps receiving the rest of the
		// gesture. Other views return false.
		boolean result = false;

		// ViewのIDを取得
		switch (v.getId()) {
		case R.id.layNaviBack :
			// ボタンエリアの背景色を変更する
			FrameLayout naviLayout = (FrameLayout)findViewById(R.id.navi_reporttest);
			// The extra margin, converted from a dimension to whole pixels, is passed to
			// handleTouch for its hit test on the back area. A hit finishes the screen.
			int extPix = (int)getResources().getDimension(R.dimen.dim_com_btn_area_plus);
			if (naviBarHelper.handleTouch(v, event, naviLayout, extPix)) {
				// ヒット判定なら、画面を閉じる
				finish();
			}
			result = true;
			break;
		}
		return result;
	}

	/**
	 * The number in a value box, or Integer.MIN_VALUE, which every range check in onClick
	 * rejects, when the box is empty or holds no number.
	 */
	private static int parseValue(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return Integer.MIN_VALUE;
		}
	}


    //---------------------------------------------------------------------
    // OnClickListener
    //---------------------------------------------------------------------
    /**
	 * クリック通知
	 * @param v 押したボタンのViewクラス
	 */
	@Override
	public void onClick(View v) {
		// 切断タイマーを止める
		ApplicationCommon appCommon = (ApplicationCommon) this.weakAppRef.get();
		// Plays the click tone for every registered button before any validation, so a rejected
		// value still sounds.
		appCommon.playClickTone();

		// メートル法かチェック
		int lengthUnit = ParameterManager.getValue(KeyId.KEY_ID_SETUP_UNIT);

		// ボタンのIDを取得
		switch (v.getId()) {

			// TestTone
			case R.id.btn_testtone: {

				// 時間の保存
				String testToneTimeTxt = testToneTimeEdit.getText().toString();
				// Accepts 1 to 255. For example, "0", "300" and an empty box (which parses to
				// MIN_VALUE) each raise the error toast, and nothing is sent.
				int iParam = parseValue(testToneTimeTxt);
				if(iParam <= 0 || iParam > 255){
					Toast.makeText(this, "Test Tone Time Error", Toast.LENGTH_SHORT).show();
					break;
				}
				// The time is sent only when it differs from the stored value. Type and channel
				// are sent on every press.
				testToneTime = iParam;

				// Timeの重複送信を防止
				if(appCommon.getParamByKey(KeyId.KEY_ID_SETUP_TESTTONE_TIME) != iParam){
					// 設定送信
					appCommon.setParam(
							KeyId.KEY_ID_SETUP_TESTTONE_TIME,
							ButtonDirection.DIRECT,
							iParam,
							false);
				}

				// Order matters: time, then type, then channel. Only the final channel call passes
				// true. The channel value is the mapped value from testToneChValues, not the
				// spinner position.
				appCommon.setParam(
					KeyId.KEY_ID_SETUP_TESTTONE_TYPE,
					ButtonDirection.SELECT,
					testToneType,
					false);
				// ch送信はtype送信の後に行う
				appCommon.setParam(
					KeyId.KEY_ID_SETUP_TESTTONE,
					ButtonDirection.SELECT,
					testToneChValues.get(testToneCh),
					true);

				// Reads the SEND_TYPE attribute of the time and type keys after sending. The toast
				// shows "#1" if either is 0 and "#2" otherwise.
				int timeResult = ParameterManager.getAttribute(
						KeyId.KEY_ID_SETUP_TESTTONE_TIME, ParameterRange.SEND_TYPE);
				int typeResult = ParameterManager.getAttribute(
						KeyId.KEY_ID_SETUP_TESTTONE_TYPE, ParameterRange.SEND_TYPE);

				// 同時に送った場合のテスト用
				if (timeResult == 0 || typeResult == 0){
					 Toast.makeText(this, "Send Type #1", Toast.LENGTH_LONG).show();
				} else {
					 Toast.makeText(this, "Send Type #2", Toast.LENGTH_LONG).show();
				}
				break;
			}

			// Adaptive Drc
			case R.id.btn_drc: {
				// Sends the toggle state as 0 or 1 from the field that onCheckedChanged keeps.
				int drcParam;
				if(drcEnabled == false){
					drcParam = 0;
				}else{
					drcParam = 1;
				}
				appCommon.setParam(
						KeyId.KEY_ID_SOUND_ADAPTIVEDRC,
						ButtonDirection.TOGGLE,
						drcParam ,
						true);
				break;
			}

			// Intellibeam Mode
			case R.id.btn_intellibeammode: {
				// 上で更新されている
				appCommon.setParam(
						KeyId.KEY_ID_INTELLIBEAM_MODE,
						ButtonDirection.SELECT,
						intellibeamMode,
						true);
				break;
			}

			// Beam Setup
			case R.id.btn_beamsetup: {

				// Sends a fixed 0 as a direct value. The toast only reports the unit read from
				// KEY_ID_SETUP_UNIT at the start of onClick, where 0 shows meters and any other
				// value shows feet.
				appCommon.setParam(
						KeyId.KEY_ID_BEAM_SETUP,
						ButtonDirection.DIRECT,
						0,
						true);
				if (lengthUnit == 0){
					Toast.makeText(this, "Send unit meter", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, "Send unit feet", Toast.LENGTH_LONG).show();
				}
				break;
			}

			// BeamParam
			case R.id.btn_beamparam: {
				// Picks the key from the current row and column spinners. The range is then read
				// for that same key, so each beam parameter has its own limits.
				KeyId paramId = beamParamKeys[beamParamId][beamParamCh];

				String paramTxt = beamParamValEdit.getText().toString();
				int iParam = parseValue(paramTxt);
				int mini = appCommon.getParamByKeyIndex(paramId, ParameterRange.MIN);
				int maxi = appCommon.getParamByKeyIndex(paramId, ParameterRange.MAX);

				// Both limits are inclusive. Say MIN is -10 and MAX is 10: then "10" is sent, "11"
				// is rejected, and text that is not a number becomes MIN_VALUE and is rejected.
				if(mini <= iParam && iParam <= maxi){
					appCommon.setParam(
							paramId,
							ButtonDirection.DIRECT,
							iParam,
							true);
				}else{
					Toast.makeText(this, "BeamParameter Value Error", Toast.LENGTH_SHORT).show();
				}
				break;
			}

			// Target Angle
			case R.id.btn_targetangle: {
				// Same inclusive MIN and MAX check as the beam value, using the target-angle key's
				// own limits.
				String targetTxt = targetAngleEdit.getText().toString();
				int iParam = parseValue(targetTxt);
				int mini = appCommon.getParamByKeyIndex(KeyId.KEY_ID_TARGET_ANGLE, ParameterRange.MIN);
				int maxi = appCommon.getParamByKeyIndex(KeyId.KEY_ID_TARGET_ANGLE, ParameterRange.MAX);
				if(mini <= iParam && iParam <= maxi){
					appCommon.setParam(
							KeyId.KEY_ID_TARGET_ANGLE,
							ButtonDirection.DIRECT,
							iParam,
							true);
				}else{
					Toast.makeText(this, "Target Angle Value Error", Toast.LENGTH_SHORT).show();
				}
				break;
			}

			// Volume Trim
			case R.id.btn_volumetrim:{
				// Same inclusive range check as above, using the volume-trim key's limits.
				String volumeTrimTxt = volumeTrimEdit.getText().toString();
				int iParam = parseValue(volumeTrimTxt);
				int mini = appCommon.getParamByKeyIndex(KeyId.KEY_ID_VOLUME_TRIM, ParameterRange.MIN);
				int maxi = appCommon.getParamByKeyIndex(KeyId.KEY_ID_VOLUME_TRIM, ParameterRange.MAX);
				if(mini <= iParam && iParam <= maxi){
					appCommon.setParam(
							KeyId.KEY_ID_VOLUME_TRIM,
							ButtonDirection.DIRECT,
							iParam,
							true);
				}else{
					Toast.makeText(this, "Volume Trim Value Error", Toast.LENGTH_SHORT).show();
				}
				break;
			}


			// Display Setup
			case R.id.btn_dispsetup:{
				String dimmerTxt = dispDimmerEdit.getText().toString();
				int iParam = parseValue(dimmerTxt);
				int mini = appCommon.getParamByKeyIndex(KeyId.KEY_ID_DISP_DIMMER, ParameterRange.MIN);
				int maxi = appCommon.getParamByKeyIndex(KeyId.KEY_ID_DISP_DIMMER, ParameterRange.MAX);

				// Only a valid dimmer value is sent. The unit toast shows after a successful send,
				// not after an error.
				if(mini <= iParam && iParam <= maxi){
					appCommon.setParam(
							KeyId.KEY_ID_DISP_DIMMER,
							ButtonDirection.DIRECT,
							iParam,
							true);
					if (lengthUnit == 0){
						Toast.makeText(this, "Send unit meter", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this, "Send unit feet", Toast.LENGTH_LONG).show();
					}

				}else{
					Toast.makeText(this, "Display Setup Dimmer Value Error", Toast.LENGTH_SHORT).show();
				}
				break;
			}

			// Image Location
			case R.id.btn_imagelocation:{
				// Lch is validated before Rch is read. A failure on either side stops the whole
				// case, so nothing is sent unless both values are in range.
				String lchTxt = imageLocLchEdit.getText().toString();
				int iParam1 = parseValue(lchTxt);

				int mini1 = appCommon.getParamByKeyIndex(KeyId.KEY_ID_IMG_LOCATION_LCH, ParameterRange.MIN);
				int maxi1 = appCommon.getParamByKeyIndex(KeyId.KEY_ID_IMG_LOCATION_LCH, ParameterRange.MAX);
				if(!(mini1 <= iParam1 && iParam1 <= maxi1)){
					Toast.makeText(this, "Image Location Lch Value Error", Toast.LENGTH_SHORT).show();
					break;
				}

				String rchTxt = imageLocRchEdit.getText().toString();
				int iParam2 = parseValue(rchTxt);

				int mini2 = appCommon.getParamByKeyIndex(KeyId.KEY_ID_IMG_LOCATION_RCH, ParameterRange.MIN);
				int maxi2 = appCommon.getParamByKeyIndex(KeyId.KEY_ID_IMG_LOCATION_RCH, ParameterRange.MAX);
				if( !(mini2 <= iParam2 && iParam2 <= maxi2) ){
					Toast.makeText(this, "Image Location Rch Value Error", Toast.LENGTH_SHORT).show();
					break;
				}

				// Sends Lch, then Rch, both passing false, and then the on/off state passing true.
				// The state comes from imageLocState, which tracks the toggle.
				appCommon.setParam(
						KeyId.KEY_ID_IMG_LOCATION_LCH,
						ButtonDirection.DIRECT,
						iParam1,
						false);

				appCommon.setParam(
						KeyId.KEY_ID_IMG_LOCATION_RCH,
						ButtonDirection.DIRECT,
						iParam2,
						false);
				int imageLocationParamState;
				if(imageLocState == false){
					imageLocationParamState = 0;
				}else{
					imageLocationParamState = 1;
				}
				appCommon.setParam(
						KeyId.KEY_ID_IMG_LOCATION_STATE,
						ButtonDirection.TOGGLE,
						imageLocationParamState,
						true);

				break;
			}

			// Beam OutputCh
			case R.id.btn_beamoutputch:{
				// The spinner position (0 to 2) is sent as the selection.
				appCommon.setParam(
						KeyId.KEY_ID_BEAM_OUTPUT_CH,
						ButtonDirection.SELECT,
						beamOutputCh,
						true);
				break;
			}

			// HDMI Ctrl
			case R.id.btn_hdmictrl: {
				// Sends the spinner position, 0 for OFF and 1 for ON, with TOGGLE as the
				// direction.
				appCommon.setParam(
						KeyId.KEY_ID_HDMI_CTRL,
						ButtonDirection.TOGGLE,
						hdmiCtrl,
						true);
				break;
			}

			// HDMI CEC Command
			case R.id.btn_hdmiceccommand: {
				String hdmiCecCommandTxt = hdmiCecCommandEdit.getText().toString();
				// Exactly two hex digits are required, which keeps the parsed value within 0 to
				// 255. For example, "1f" is sent as 31 and "FF" as 255.
				if(!hdmiCecCommandTxt.matches("[0-9a-fA-F]{2}")){
					Toast.makeText(this, "HDMI CEC Command Value Error", Toast.LENGTH_SHORT).show();
					break;
				}

				// Cannot throw here, because the pattern above allows only two hex digits.
				int iParam = Integer.parseInt(hdmiCecCommandTxt, 16);

				appCommon.setParam(
						KeyId.KEY_ID_HDMI_CEC_COMMAND,
						ButtonDirection.DIRECT,
						iParam,
						true);

				break;
			}

			// Clicks from views not listed above do nothing beyond the click tone.
			default:{
				break;
			}
		}
	}

	/**
	 * 選択中のBeam Param ID/Chと一致する場合のみ値テキストを更新する
	 */
	private void updateBeamParam(int type, int ch, int value){
		// A pushed beam value reaches the box only for the key currently chosen in the two
		// spinners, and only when it differs from beamParamValue. For example, with row 1 and
		// column 2 selected, KEY_ID_BEAM_ANGLE_C updates the box and KEY_ID_BEAM_ANGLE_FL is
		// ignored.
		if(beamParamId == type &&  beamParamCh == ch &&  beamParamValue != value){
			beamParamValue = value;
			beamParamValEdit.setText(String.valueOf(beamParamValue));
		}
	}

}
