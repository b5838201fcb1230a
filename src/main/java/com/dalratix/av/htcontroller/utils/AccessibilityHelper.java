/*
 * Builds spoken content descriptions for a settings group and its items from string resources. It
 * also reports whether an enabled spoken-feedback accessibility service has an id containing the
 * TalkBack package identifier; playClickSound uses that check, so the click sound plays only while
 * such a service runs.
 */
package com.dalratix.av.htcontroller.utils;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.dalratix.av.htcontroller.R;

import java.util.List;

public final class AccessibilityHelper {

	public static String buildGroupDescription(Context context, int groupNameResourceId, int selectedItemNameId, boolean selectableChanged){
		StringBuilder contentDescBuilder = new StringBuilder();
		if (groupNameResourceId != 0) {
			contentDescBuilder.append(context.getString(groupNameResourceId)).append(" ").append(context.getString(R.string.str_group));
		}
		contentDescBuilder.append(", ");
		if(selectableChanged){
			contentDescBuilder.append(", ");
			if (selectedItemNameId != 0) {
				contentDescBuilder.append(context.getString(selectedItemNameId));
			}
			contentDescBuilder.append(" ").append(context.getString(R.string.str_selected));
		}
		contentDescBuilder.append(", ").append(context.getString(R.string.str_hint_changessetting));
		return contentDescBuilder.toString();
	}

	/**
	 * The chosen item reads "<name>, <selected>"; any other reads "<name>, <hint>", and a zero id
	 * gives ", <hint>".
	 */
	public static String buildItemDescription(Context context, int nameResourceId, boolean selected){
		StringBuilder contentDescBuilder = new StringBuilder();
		if(nameResourceId != 0){
			contentDescBuilder.append(context.getString(nameResourceId));
		}
		contentDescBuilder.append(", ");
		if(selected){
			contentDescBuilder.append(context.getString(R.string.str_selected));
		}else{
			contentDescBuilder.append(context.getString(R.string.str_hint_changessetting));
		}
		return contentDescBuilder.toString();
	}

	public static void playClickSound(Context context, final View view){
		if(view == null){
			return ;
		}
		if (isTalkBackEnabled(context)) {
			view.playSoundEffect(SoundEffectConstants.CLICK);
		}
	}

	/**
	 * Only spoken-feedback services are listed, and each id is matched by substring. A missing
	 * manager gives false; a NullPointerException while scanning ends the loop and keeps whatever
	 * was found before it.
	 */
	public static boolean isTalkBackEnabled(final Context context) {
		final AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		boolean isTalkBackEnabled = false;
		if (accessibilityManager == null) {
			return false;
		}
		try {
			final List<AccessibilityServiceInfo> accessibilityServiceList = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);

			for (AccessibilityServiceInfo info : accessibilityServiceList) {
				if (info.getId().contains("com.google.android.marvin.talkback")) {
					isTalkBackEnabled = true;
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return isTalkBackEnabled;
	}
}
