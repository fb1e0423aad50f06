/*
 * Lists meters from a meter lookup as three-line rows: street address, then city, state and postal
 * code, then the ESI. The row count is capped at four, and getItem returns null instead of
 * throwing, which getView uses to skip filling a row.
 */
package com.app.griddy.ui.accounts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.data.GDMeterLookup.Meter;
import com.app.griddy.utils.AUtils;

import java.util.List;

public class MeterFromMeterLookupAdapter extends ArrayAdapter {

    private int layoutResource;
    /**
     * The same list is passed to the ArrayAdapter constructor, which keeps it, so additions or
     * removals made through the adapter also change this field.
     */
    private List<Meter> _meters;
    private Context _context;

    private LayoutInflater mInflater;

    public MeterFromMeterLookupAdapter(Context context, int layoutResource, List<Meter> mMeters) {
        super(context, layoutResource, mMeters);
        this.layoutResource = layoutResource;
        _meters = mMeters;
        _context = context;
        mInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Shows at most the first four meters. For example, seven meters give 4 rows and two meters
     * give 2.
     */
    @Override
    public int getCount() {
        if (_meters.size() < 4) {
            return _meters.size();
        }
        return 4;
    }

    /**
     * An empty list or an out-of-range position is caught and gives null instead of an exception.
     */
    @Override
    public Meter getItem(int position) {
        try {
            if (_meters.size() > 0) {
                return _meters.get(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(_context).inflate(layoutResource, null);
        }

        Meter currentMeter = getItem(position);

        // When the meter or its address is null, the row's text views are not set and keep
        // whatever the inflated or recycled view already held.
        if (currentMeter != null) {
            TextView txtTop = (TextView) convertView.findViewById(R.id.txtTop);
            TextView txtCenter = (TextView) convertView.findViewById(R.id.txtCenter);
            TextView txtBottom = (TextView) convertView.findViewById(R.id.txtBottom);

            if (currentMeter.getAddress() != null) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(currentMeter.getAddress().getLineOne());

                // Line two is added only when it is non-empty. For example, "100 Elm St" and "Apt
                // 4" give "100 Elm St, Apt 4 ".
                if (currentMeter.getAddress().getLineTwo() != null && !currentMeter.getAddress().getLineTwo().isEmpty()) {
                    stringBuilder.append(", ");
                    stringBuilder.append(currentMeter.getAddress().getLineTwo());
                    stringBuilder.append(" ");
                }

                txtTop.setText(AUtils.capitalizeFirstWord(stringBuilder.toString()));

                txtCenter.setText(AUtils.capitalizeFirstWord(currentMeter.getAddress().getCity()) + ", " + currentMeter.getAddress().getState() + " " + currentMeter.getAddress().getPostalCode());
                txtBottom.setText("ESI: " + currentMeter.getEsi());
            }
        }

        return convertView;
    }

}
