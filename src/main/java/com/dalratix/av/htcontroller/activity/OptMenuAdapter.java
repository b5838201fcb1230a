/*
 * List adapter for the option menu rows that fills each row's icon and label from a MenuItem and
 * tints both by whether the row is enabled. isEnabled decides from the app's device control
 * status, its connected flag and a stored connection address, reached through a weak reference to
 * the hosting main activity. Row 0 is the connect entry and row 1 the disconnect entry, in the
 * order OptMenuDialog builds the list.
 */
package com.dalratix.av.htcontroller.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.DeviceControl;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;
import com.dalratix.av.htcontroller.utils.ConnectionPrefs;

import java.lang.ref.WeakReference;
import java.util.List;

public final class OptMenuAdapter extends ArrayAdapter {

    private LayoutInflater inflater;
    private List items;

    private int layoutRes;
    /**
     * Weak reference so the adapter does not keep the activity alive; isEnabled assumes it is
     * still set.
     */
    private WeakReference activityRef;

    public OptMenuAdapter(Context context, List items) {
        super(context, R.layout.home_opt_menu_cell, items);

        this.activityRef = new WeakReference((MainActivity) context);
        this.layoutRes = R.layout.home_opt_menu_cell;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Public methods:

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the icon, label and tint below are reset on every call and not
        // only when a row is inflated.
        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, null);
        }

        MenuItem item = (MenuItem) items.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.cell_image);
        icon.setImageResource(item.getIcon());
        TextView label = (TextView) convertView.findViewById(R.id.cell_text);
        label.setText(item.getLabel());

        int color = 0;
        // Tint follows isEnabled, so rows the list will not accept clicks on also look disabled.
        if (isEnabled(position)) {
            color = getContext().getResources().getColor(R.color.menu_enabled);
        } else {
            color = getContext().getResources().getColor(R.color.menu_Invalid);
        }

        icon.setColorFilter(color);
        label.setTextColor(color);
        return convertView;
    }

    @Override
    public final boolean isEnabled(int position) {
        final MainActivity host = (MainActivity) activityRef.get();
        final ApplicationCommon common = (ApplicationCommon) host.appRef.get();

        // A status of 53 or a set connected flag both mean that only row 1, disconnect, is
        // enabled.
        if (common.hasDeviceControl()) {
            common.getDeviceControl();
            if (53 == DeviceControl.getStatusFlags()) {
                return (position != 0);
            }
        }
        final boolean isConnected = common.getConnectedFlag();
        if (isConnected) {
            return (position != 0);
        }

        // When disconnected, row 0 is always enabled and row 1 only when a connected address is
        // stored; for example, with no stored address the menu offers connect only.
        Context context = host.getApplicationContext();

        return position == 0
                        || ConnectionPrefs.getConnectedAddress(context) != null;
    }
}
