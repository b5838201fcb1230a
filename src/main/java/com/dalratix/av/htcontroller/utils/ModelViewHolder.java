/*
 * Holds one model row's child views so ModelAdapter can rebind a recycled row without lookups.
 */
package com.dalratix.av.htcontroller.utils;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ModelViewHolder {

	LinearLayout modelLayout;
	TextView typeName;
	TextView modelName;
	ImageView autoIcon;
	ImageView beamIcon;
	ImageView targetIcon;
	ImageView listeningIcon;
	ImageView posIcon;

}
