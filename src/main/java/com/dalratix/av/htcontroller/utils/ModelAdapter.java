/*
 * Fills a list of device models. Each item is an Integer model id. For each row, getView looks up
 * the display name, the type text and the supported features in ParameterManager's tables, and
 * caches the child views in a ModelViewHolder tag so recycled rows skip findViewById. The row
 * whose id equals the selectedValue given at construction gets the darker background, and every
 * row replays its entry animation each time it is bound.
 */
package com.dalratix.av.htcontroller.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.ParameterManager;

import java.util.ArrayList;

public final class ModelAdapter extends ArrayAdapter {

	private LayoutInflater inflater;
	private int selectedValue;

	/**
	 * Resource id 0 is passed because getView inflates its own layout and never uses the base
	 * adapter's one.
	 */
	public ModelAdapter(Context context, ArrayList dataList, int selectedValue) {
		super(context, 0, dataList);
		this.selectedValue = selectedValue;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ModelViewHolder viewHolder;
		// A fresh row is inflated and its holder attached as the tag; a recycled row must already
		// carry that tag, or the cast yields null.
		if (convertView == null) {
				this.inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = this.inflater.inflate(R.layout.item_adapter_swithingmodel, (ViewGroup)null);
				viewHolder = new ModelViewHolder();
				viewHolder.modelLayout = (LinearLayout)convertView.findViewById(R.id.layout_model);
				viewHolder.modelName = (TextView)convertView.findViewById(R.id.textview_model);
				viewHolder.typeName = (TextView)convertView.findViewById(R.id.textview_type);
				viewHolder.listeningIcon = (ImageView)convertView.findViewById(R.id.imageview_model_listening);
				viewHolder.posIcon = (ImageView)convertView.findViewById(R.id.imageview_model_pos);
				viewHolder.autoIcon = (ImageView)convertView.findViewById(R.id.imageview_model_auto);
				viewHolder.beamIcon = (ImageView)convertView.findViewById(R.id.imageview_model_beam);
				viewHolder.targetIcon = (ImageView)convertView.findViewById(R.id.imageview_model_target);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ModelViewHolder)convertView.getTag();
			}

		// Items that are not Integers fail this cast, so the list passed in must hold only model
		// ids.
		int model = ((Integer)this.getItem(position)).intValue();
		String modelStr = ParameterManager.getModelName(model, null);
		// With an empty name, the texts and icons are not touched, so they keep what the view
		// showed before.
		if (!TextUtils.isEmpty(modelStr)) {
			viewHolder.modelName.setText(modelStr);
			String typeStr = ParameterManager.MODEL_TYPE_NAMES.get(model, "");
			viewHolder.typeName.setText(typeStr);
			if(ParameterManager.POSITION_SUPPORT.get(model, false)){
				// Hidden icons keep their space so the columns
				// stay aligned.
				viewHolder.posIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.posIcon.setVisibility(View.INVISIBLE);
			}
			// Beam support shows or hides the listening, auto, beam and target icons as one set.
			if(ParameterManager.BEAM_SUPPORT.get(model, false)){
				viewHolder.listeningIcon.setVisibility(View.VISIBLE);
				viewHolder.autoIcon.setVisibility(View.VISIBLE);
				viewHolder.beamIcon.setVisibility(View.VISIBLE);
				viewHolder.targetIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.listeningIcon.setVisibility(View.INVISIBLE);
				viewHolder.autoIcon.setVisibility(View.INVISIBLE);
				viewHolder.beamIcon.setVisibility(View.INVISIBLE);
				viewHolder.targetIcon.setVisibility(View.INVISIBLE);
			}
		}
		// Both branches set a background, so a recycled row never keeps the highlight of its last
		// model.
		if(this.selectedValue == model) {
			viewHolder.modelLayout.setBackgroundResource(R.color.col_base_80);
		} else {
			viewHolder.modelLayout.setBackgroundResource(R.color.col_base_50);
		}
		// The animation starts on every bind, including scrolling back to rows already seen.
		convertView.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.adapter_getview_swithingmodel));
		return convertView;
	}

}
