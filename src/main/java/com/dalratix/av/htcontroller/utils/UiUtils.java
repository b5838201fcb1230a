/*
 * Static UI helpers with no mutable state. Some turn bytes, epoch milliseconds and version bytes
 * into display strings. One walks a view tree to drop listeners, adapters and drawables, one tests
 * whether a touch lies inside a view with an adjustable margin, and one rounds a value to a
 * type-dependent step. The rest are parallel index-to-resource tables, where one index picks both
 * a label string and an icon drawable; the listening-mode and speaker-position tables are private
 * and reached only through getters that handle keys past the end.
 */
package com.dalratix.av.htcontroller.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.dalratix.av.htcontroller.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class UiUtils {

    // /////////////////////////////////////////////////////////////////////////////////////////
    // バイナリデータ操作
    // /////////////////////////////////////////////////////////////////////////////////////////
    /**
     * byte型バイナリデータを16進数表記の文字列に変換する.<br>
     *
     * @param binary byte型バイナリデータ
     * @return 0xXX形式の文字列
     */
    public static String toHexByte(final byte binary) {
        // Integer.toHexString sign-extends a negative byte, so -1 gives "ffffffff"; prefixing "0"
        // and keeping the last two characters turns that into "FF" and pads small values, e.g. 26
        // gives "01a" then "1A", so exactly two digits follow "0x".
        String result = "0" + Integer.toHexString(binary);
        result = result.toUpperCase(Locale.US);
        return "0x" + result.substring(result.length() - 2, result.length());
    }

    /**
     * 時間を'時：分：秒.ミリ秒'表記の文字列へ整形する.<br>
     * (本メソッドは，パフォーマンス要求の高い場所では使用しないでください)
     *
     * @param timeMillis 時間(ミリ秒)
     * @return '時：分：秒.ミリ秒'表記(HH:mm:ss.SSS)
     */
    public static String formatTime(final long timeMillis) {
        // The value is read as an instant since the epoch and shown in the device's default time
        // zone; a new SimpleDateFormat is built on each call, so no formatter instance is shared
        // between callers.
        final Date date = new Date(timeMillis);
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
        return formatter.format(date);
    }

    /**
     * byte配列を16進数表記の文字列に変換する.<br>
     *
     * @param binary 変換対象バイナリ
     * @param length 変換するバイナリ長さ
     * @return 空白区切りの16進数(XX)文字列
     */
    public static String toHexString(final byte[] binary, final int length) {
        // Only the first length bytes are converted: a length above binary.length makes arraycopy
        // throw, a negative one throws at allocation, and zero returns an empty string. Each byte
        // is masked with 0xFF and padded like toHexByte, and every value gets a leading space, so
        // {0x0A, 0xFF} with length 2 gives " 0A FF".
        final byte[] target = new byte[length];
        final StringBuffer result = new StringBuffer(0);
        final StringBuffer buf = new StringBuffer(0);
        System.arraycopy(binary, 0, target, 0, length);
        for (byte data : target) {
            buf.append("0");
            buf.append(Integer.toHexString(data & 0xFF));
            result.append(" " + buf.substring(buf.length() - 2, buf.length()));
            buf.delete(0, buf.length());
        }
        return result.toString().toUpperCase(Locale.US);
    }

    /**
     * byte配列をバージョン表記(X.XX.XX)の文字列に変換する.<br>
     * 配列が空，または99を超える値を含む場合は代替文字列を返す
     *
     * @param version バージョンのバイナリ
     * @param fallback 代替文字列
     * @return バージョン表記の文字列
     */
    public static String toVersionString(final byte[] version, final String fallback) {
        // Bytes are read unsigned; the first is written unpadded and each later one as a dot plus
        // two digits, so {1, 2, 3} gives "1.02.03". A byte above 99 clears the partial text and
        // yields only the fallback, e.g. {1, 200}; an empty array also yields the fallback.
        final StringBuilder result = new StringBuilder();
        if (version.length > 0) {
            for (int i = 0; i < version.length; i++) {
                final int data = version[i] & 0xFF;
                if (data > 99) {
                    result.setLength(0);
                    result.append(fallback);
                    break;
                }
                if (i == 0) {
                    result.append(String.format("%d", Integer.valueOf(data)));
                } else {
                    result.append(String.format(".%02d", Integer.valueOf(data)));
                }
            }
        } else {
            result.append(fallback);
        }
        return result.toString();
    }

    // /////////////////////////////////////////////////////////////////////////////////////////
    // リソース解放
    // /////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 指定{@link View}とそのツリー配下のViewに対して，以下の解放処理を行う 背景ドローアブルをVM開放 ボタン類のタッチリスナを開放 ImageViewのImageドローアブルを開放
     * リスト類のアダプタを開放 コンテナ配下のViewに対して再帰的に同様の処理を行う
     *
     * @param target 解放対象View（コンテナ推奨）
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static final void releaseView(final View target) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            target.setBackgroundDrawable(null);
        else {
            target.setBackground(null);
        }
        target.setOnTouchListener(null);
        // Only one branch runs. Spinner and the other adapter views do not get setOnClickListener
        // because AdapterView throws on that call even with null.
        if (target instanceof Spinner) {
            // Spinner is tested before the general AdapterView branch because it is itself an
            // AdapterView, and Spinner throws if setOnItemClickListener is called, so only its
            // selection listener is cleared.
            final Spinner spinner = (Spinner) target;
            spinner.setAdapter(null);
            spinner.setOnItemSelectedListener(null);
        } else if (target instanceof AdapterView) {
            final AdapterView<?> list = (AdapterView<?>) target;
            list.setAdapter(null);
            list.setOnItemClickListener(null);
        } else if (target instanceof ImageView) {
            final ImageView image = (ImageView) target;
            image.setImageDrawable(null);
            image.setOnClickListener(null);
        } else if (target instanceof CheckBox) {
            final CheckBox checkbox = (CheckBox) target;
            checkbox.setOnCheckedChangeListener(null);
            checkbox.setOnClickListener(null);
        } else if (target instanceof ToggleButton) {
            final ToggleButton toggle = (ToggleButton) target;
            toggle.setOnCheckedChangeListener(null);
            toggle.setOnClickListener(null);
        } else if (target instanceof RadioGroup) {
            final RadioGroup group = (RadioGroup) target;
            group.setOnCheckedChangeListener(null);
            group.setOnClickListener(null);
        } else {
            target.setOnClickListener(null);
        }
        // Recursion runs after the view's own cleanup and reaches the children of every ViewGroup,
        // including AdapterViews and RadioGroups, depth first.
        if (target instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) target;
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                final View nextView = group.getChildAt(i);
                releaseView(nextView);
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////////////
    // タッチ判定
    // /////////////////////////////////////////////////////////////////////////////////////////
    /**
     * ビュー内（補正込み）をユーザがタッチしたか判定する
     *
     * @param view {@link View}
     * @param event {@link MotionEvent}
     * @param offset 補正画素数(0:ぴったり, 正:余裕をもたせる, 負:厳しくする)
     * @return true:タッチされてる false:タッチされていない
     */
    public static boolean isTouchInside(final View view, final MotionEvent event, final int offset) {

        // getX and getY are relative to the view's top-left corner, so the test compares against
        // 0..width and 0..height widened by offset on every side, with exclusive bounds: width 100
        // and offset 10 accept x strictly between -10 and 110, offset -10 strictly between 10 and
        // 90, and with offset 0 x = 0 is outside.
        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();
        final double touchX = event.getX();
        final double touchY = event.getY();

        if (offset * -1 < touchX && touchX < viewWidth + offset && offset * -1 < touchY
            && touchY < viewHeight + offset) {
            return true;
        } else {
            return false;
        }

    }
    
	
    // /////////////////////////////////////////////////////////////////////////////////////////
    //  MAIN ICON RESOURCES
    // /////////////////////////////////////////////////////////////////////////////////////////
	
    public static final int[] inputNameResIds = new int[]{
    	R.string.str_input_line_hdmi1,
		R.string.str_input_line_hdmi2,
		R.string.str_input_line_hdmi3,
		R.string.str_input_line_hdmi4,
    	R.string.str_input_func_bddvd,
    	R.string.str_input_func_bluetooth,
    	R.string.str_input_func_usb,
    	R.string.str_input_func_tv,
    	R.string.str_input_func_aux1,
    	R.string.str_input_func_portable,	
    	R.string.str_input_line_optical,
    	R.string.str_input_func_aux2,
    	R.string.str_input_line_analog,
    	R.string.str_input_tuner_fm,
    	R.string.str_input_tuner_dab,
    	R.string.str_input_line_coaxial,
    	R.string.str_input_undef};
    
    /**
     * Read at the same index as inputNameResIds, both holding 17 entries, so one input index gives
     * its label and icon; the arrays are public and read directly, so callers must keep the index
     * below 17.
     */
    public static final int[] inputIconResIds = new int[]{
    	R.drawable.icon_hdmi_light,
		R.drawable.icon_hdmi_light,
		R.drawable.icon_hdmi_light,
		R.drawable.icon_hdmi_light,
    	R.drawable.icon_bddvd_light,
    	R.drawable.icon_bluetooth_light,
    	R.drawable.icon_tv_light,
    	R.drawable.icon_tv_light,
    	R.drawable.icon_analog_light,
    	R.drawable.icon_portable_light,
    	R.drawable.icon_optical_light,
    	R.drawable.icon_coaxial_light,
    	R.drawable.icon_analog_light,
    	R.drawable.icon_tv_light,
    	R.drawable.icon_tv_light,
    	R.drawable.icon_coaxial_light,
    	R.drawable.icon_tv_light};

    // /////////////////////////////////////////////////////////////////////////////////////////
    //  DSP ICON RESOURCES
    // /////////////////////////////////////////////////////////////////////////////////////////

	
    public static final int[] dspModeNameResIds = new int[]{
        R.string.str_dsp_gen_dspoff, 
		R.string.str_dsp_tv_tvprogram, 
		R.string.str_dsp_tv_tvprogram,
		R.string.str_dsp_movie_scifi, 
		R.string.str_dsp_movie_spectacle, 
		R.string.str_dsp_movie_adventure,
		R.string.str_dsp_music_musicvideo, 
		R.string.str_dsp_music_concerthall, 
		R.string.str_dsp_music_jazzclub,
		R.string.str_dsp_tv_sport, 
		R.string.str_dsp_tv_talkshow, 
		R.string.str_dsp_tv_drama,
		R.string.str_dsp_tv_game,
		R.string.str_dsp_gen_stereo,
		R.string.str_dsp_gen_stereo_beam,
		R.string.str_dsp_movie, 
		R.string.str_dsp_music, 
		R.string.str_dsp_movie,
		R.string.str_dsp_music,
		R.string.str_no_character,
		R.string.str_no_character,
		R.string.str_dsp_gen_dts3dsurround,
		R.string.str_no_character};
    
    /**
     * Parallel to dspModeNameResIds, 23 entries each; each position labelled str_no_character
     * shows the prohibition icon.
     */
    public static final int[] dspModeIconResIds = new int[]{
        R.drawable.icon_dsp_off_light, 
		R.drawable.icon_tvprogram_light, 
		R.drawable.icon_tvprogram_light,
		R.drawable.icon_movie_light, 
		R.drawable.icon_movie_light, 
		R.drawable.icon_movie_light,
		R.drawable.icon_music_light, 
		R.drawable.icon_music_light, 
		R.drawable.icon_music_light,
		R.drawable.icon_sports_light, 
		R.drawable.icon_tvprogram_light, 
		R.drawable.icon_drama_light,
		R.drawable.icon_game_light,
		R.drawable.icon_stereo_light,
		R.drawable.icon_stereo_light,
		R.drawable.icon_movie_light, 
		R.drawable.icon_music_light, 
		R.drawable.icon_movie_light,
		R.drawable.icon_music_light,
		R.drawable.icon_dsp_prohibition_light,
		R.drawable.icon_dsp_prohibition_light,
		R.drawable.icon_3dsurround_light,
		R.drawable.icon_dsp_prohibition_light};
    
    // /////////////////////////////////////////////////////////////////////////////////////////
    //  LISTENING ICON RESOURCES
    // /////////////////////////////////////////////////////////////////////////////////////////
	
	private static final int[] listeningModeNameResIds = new int[]{
		R.string.str_listeningmode_surround, 
		R.string.str_listeningmode_stereo, 
		R.string.str_listeningmode_target,
		R.string.str_listeningmode_5beam, 
		R.string.str_listeningmode_st3beam, 
		R.string.str_listeningmode_3beam,
		R.string.str_listeningmode_mysurround,
		R.string.str_listeningmode_5beam2,
		R.string.str_listeningmode_st3beam2,
		R.string.str_listeningmode_stereobeam};

	/**
	 * Replaces listeningModeNameResIds when the headphone flag is 1; the same 10 positions fold
	 * the beam modes into surround or stereo labels and TARGET into str_input_undef.
	 */
	private static final int[] listeningModeAltNameResIds = new int[]{
		R.string.str_listeningmode_surround,	// SURROUND
		R.string.str_listeningmode_stereo,		// STEREO
		R.string.str_input_undef,				// TARGET
		R.string.str_listeningmode_surround,	// 5PTBEAM
		R.string.str_listeningmode_surround,	// ST3PTBEAM	
		R.string.str_listeningmode_surround,	// 3PTBEAM
		R.string.str_listeningmode_surround,	// MYSURROUND	
		R.string.str_listeningmode_surround,	// 5BEAM2	
		R.string.str_listeningmode_surround,	// ST3BEAM2	
		R.string.str_listeningmode_stereo		// STEREOBEAM

		};
		
	
	/**
	 * Normal icons for the 10 listening modes; the beam-2 variants reuse the icons of their first
	 * versions.
	 */
	private static final int[] listeningModeIconResIds = new int[]{
		R.drawable.listeningmode_icon_sur, 
		R.drawable.icon_stereo_light, 
		R.drawable.icon_target_light,
		R.drawable.icon_5beam_light,
		R.drawable.icon_st3beam_light,
		R.drawable.icon_3beam_light,
		R.drawable.icon_mysur_light,
		R.drawable.icon_5beam_light,
		R.drawable.icon_st3beam_light,
		R.drawable.icon_stereo_light
	};
	
	/**
	 * Headphone icons for the same 10 positions, reduced to one surround and one stereo icon.
	 */
	private static final int[] listeningModeAltIconResIds = new int[]{
		R.drawable.icon_hp_sur_light,	// SURROUND
		R.drawable.icon_hp_st_light,	// STEREO
		R.drawable.icon_hp_st_light, 	// TARGET -> STEREO 
		R.drawable.icon_hp_sur_light,	// 5PTBEAM
		R.drawable.icon_hp_sur_light,	// ST3PTBEAM	
		R.drawable.icon_hp_sur_light,	// 3PTBEAM
		R.drawable.icon_hp_sur_light,   // MYSURROUND
		R.drawable.icon_hp_sur_light,   // 5BEAM2	
		R.drawable.icon_hp_sur_light,   // ST3BEAM2
		R.drawable.icon_hp_st_light   // STEREOBEAM

	};
	
    /**
     * Only headPhone exactly 1 selects the alternate table. The bound is checked against
     * listeningModeNameResIds alone, which covers both tables since each holds 10 entries; a key
     * of 10 or more returns str_no_character, and the key must not be negative. Example: key 2
     * gives str_listeningmode_target, or str_input_undef with headPhone 1.
     */
    public static int getListeningModeNameRes(final int key, final int headPhone) {
    	return listeningModeNameResIds.length > key ?
    			headPhone == 1 ? listeningModeAltNameResIds[key] : listeningModeNameResIds[key]
    					: R.string.str_no_character;
    }

    /**
     * Same selection as getListeningModeNameRes, with R.drawable.no_image for a key of 10 or more;
     * key 2 with headPhone 1 gives the headphone stereo icon.
     */
    public static int getListeningModeIconRes(final int key, final int headPhone) {
    	return listeningModeIconResIds.length > key ? 
    			headPhone == 1 ? listeningModeAltIconResIds[key] : listeningModeIconResIds[key]
    					: R.drawable.no_image;
    }

    // /////////////////////////////////////////////////////////////////////////////////////////
    //  SPEAKER POSITON ICON RESOURCES
    // /////////////////////////////////////////////////////////////////////////////////////////
	
	private static final int[] speakerPositionNameResIds = new int[]{
		R.string.str_setup_custom, 
		R.string.str_setup_preset_lch,
		R.string.str_setup_preset_cch,
		R.string.str_setup_preset_rch,
		R.string.str_setup_custom
	};

	/**
	 * Same five positions as speakerPositionNameResIds; the last entry, which out-of-range keys
	 * fall back to, is the center preset icon, while the name table's last entry is the custom
	 * label.
	 */
	private static final int[] speakerPositionIconResIds = new int[]{
		R.drawable.icon_pos_custom_light, 
		R.drawable.icon_pos_pre_l_light,
		R.drawable.icon_pos_pre_c_light,
		R.drawable.icon_pos_pre_r_light,
		R.drawable.icon_pos_pre_c_light
	};

	private static final int[] speakerPositionMarkResIds = new int[]{
		R.drawable.pos_mark_pos_user, 
		R.drawable.pos_icon_preset_left,
		R.drawable.pos_icon_preset_center,
		R.drawable.pos_icon_preset_right,
		R.drawable.pos_icon_preset_center
	};

	/**
	 * Keys at or past the end are clamped to the last entry, so key 7 reads index 4 and gives
	 * str_setup_custom; negative keys are not clamped and must be avoided.
	 */
	public static int getSpeakerPositionNameRes(final int key) {
    	return speakerPositionNameResIds.length <= key ? speakerPositionNameResIds[speakerPositionNameResIds.length-1] : speakerPositionNameResIds[key];
	}

	public static int getSpeakerPositionIconRes(final int key) {
    	return speakerPositionIconResIds.length <= key ? speakerPositionIconResIds[speakerPositionIconResIds.length-1] : speakerPositionIconResIds[key];
	}

	public static int getSpeakerPositionMarkRes(final int key) {
    	return speakerPositionMarkResIds.length <= key ? speakerPositionMarkResIds[speakerPositionMarkResIds.length-1] : speakerPositionMarkResIds[key];
	}
    
    
    /** 指定した刻み X 単位に丸める処理
     * タイプに応じた刻み単位で四捨五入する
     * @param type 範囲タイプ値
     * @param base 現在値
     * @return 新しい値
     */
    public static int roundToStep(int type, int base) {
    	// Step per type: 0 is 25, 1 is 50, 2 is 60, 3 is 30, and any other type is 1, which
    	// returns a non-negative base unchanged because (2·base + 1) >> 1 equals base.
    	int step = 1;
    	switch (type) {
		case 0:
			step = 25;
			break;
		case 1:
			step = 50;
			break;
		case 2:
			step = 60;
			break;
		case 3:
			step = 30;
			break;
		default:
			break;
    	}
    	// For non-negative base this rounds half up: with step 25, base 37 gives 74/25 = 2, plus 1
    	// is 3, shifted to 1, so 25; base 38 gives 3, then 4, then 2, so 50. base * 2 is evaluated
    	// in int before widening to long, so base must stay within half the int range.
    	long x = base * 2 / step + 1;
    	x >>= 1;	// (base*2/step+1)/2 で刻み単位に四捨五入

    	return (int) (step * x);
    }
    
}
