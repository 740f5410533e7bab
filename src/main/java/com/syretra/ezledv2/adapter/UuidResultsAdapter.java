/*
 * Shows scan results as rows with each entry's uuid and a short text chosen from its appearance.
 * The list passed to the constructor is held, not copied, so later changes to it appear once
 * notifyDataSetChanged is called. getView reuses rows through a holder kept as the view's tag.
 */
package com.syretra.ezledv2.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syretra.ezledv2.Appearance;
import com.syretra.ezledv2.R;
import com.syretra.ezledv2.ScanInfo;
import com.syretra.ezledv2.util.Debug;

import java.util.ArrayList;

public class UuidResultsAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<ScanInfo> data;
    private LayoutInflater inflater = null;
    
    public UuidResultsAdapter(Activity a, ArrayList<ScanInfo> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;

        ViewHolder holder = null;
        if (vi == null) {
            // Inflating with a null parent drops the layout root's own layout params, so the list
            // applies its defaults.
            vi = inflater.inflate(R.layout.item_deive_scan_result, null);

            final TextView uuid = (TextView) vi.findViewById(R.id.ass_uuid);
            final TextView rssi = (TextView) vi.findViewById(R.id.ass_rssi);
            final TextView appearanceText = (TextView) vi.findViewById(R.id.apperance_text);

            holder = new ViewHolder(uuid, rssi, appearanceText);

            vi.setTag(holder);
        } else {
            holder =(ViewHolder)vi.getTag();
        }
        
        ScanInfo entity = data.get(position);

        holder.uuid.setText(entity.uuid);
        
        // An appearance whose short name contains ezSelet gets the first text, any other
        // appearance the second, and a missing appearance the third. Inside the first branch the
        // appearance is already known to be non-null.
        Appearance appearance = entity.getAppearance();
        if (appearance != null && entity.getAppearance().getShortName().contains("ezSelet")) {
        	Debug.log("JSH - ezSelet : " + entity.getAppearance().getShortName());
        	holder.appearanceText.setText(entity.getAppearance() != null ? "선택됨" : "찾음");
        } else {
        	holder.appearanceText.setText(entity.getAppearance() != null ? "찾음" : "?");
        }

        return vi;
    }
    
    /**
     * Only delegates to the base class, which tells the list to redraw from the current data.
     */
    @Override
    public void notifyDataSetChanged() {
    	super.notifyDataSetChanged();
    }
    
    /**
     * Holds the row's three text views, looked up once per inflated row.
     */
    private static class ViewHolder {
        public final TextView uuid;
        public final TextView rssi;
        public final TextView appearanceText;

        public ViewHolder(TextView uuid, TextView rssi, TextView appearanceText) {
            this.uuid = uuid;
            this.rssi = rssi;
            this.appearanceText = appearanceText;
        }
    }


}
