/*
 * Binds a list of DeviceDisplay entries to rows showing each entry's friendly name and host. Count
 * and items are read straight from the list passed in, so the caller's changes to that list change
 * what the adapter reports. getView inflates a row only when no recycled view is offered, caching
 * its two TextViews in a ViewHolder tag for later reuse.
 */
package com.garvario.utils.upnpdevice;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvario.samsung.gamepad.R;

import java.util.ArrayList;

/**
 * Custom array adapter for the device list.
 */
public class DeviceDisplayArrayAdapter extends ArrayAdapter<DeviceDisplay> {

    private final Activity context;
    /**
     * The same list is handed to the superclass; the overrides below read this reference.
     */
    private final ArrayList<DeviceDisplay> list;

    public DeviceDisplayArrayAdapter(Activity context, ArrayList<DeviceDisplay> list) {
        super(context, R.layout.listnetwork_list_item, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DeviceDisplay getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so an entry's id changes when the list shifts.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A holder is attached only on inflation; a recycled view already carries one from an
        // earlier call.
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.listnetwork_list_item, null);

            // Configure view holder
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvFriendlyName  = (TextView) view.findViewById(R.id.txtFriendlyName);
            viewHolder.tvHostIP = (TextView) view.findViewById(R.id.txtHostIP);
            view.setTag(viewHolder);
        }

        // Fill data
        ViewHolder holder = (ViewHolder) view.getTag();
        // position must be within the list's bounds, since list.get throws otherwise.
        holder.tvFriendlyName.setText(list.get(position).getFriendlyName());
        holder.tvHostIP.setText(list.get(position).getHostIP());

        return view;
    }

    static class ViewHolder {
        protected TextView tvFriendlyName;
        protected TextView tvHostIP; 
    }
}
