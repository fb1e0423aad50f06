/*
 * Shows the keys of an ordered string-to-boolean map as a single-choice list, with a filled radio
 * image on rows whose value is true. Tapping a row first reports the row's key to the
 * BillingClickListener. It then marks that key as the only true entry and redraws every row. Row
 * order follows the map's insertion order, which getKeyByIndex relies on to turn a position into a
 * key.
 */
package com.app.griddy.ui.home.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.griddy.R;

import java.util.LinkedHashMap;

public class SimpleAdapter extends RecyclerView.Adapter<SimpleAdapter.SimpleViewHolder> {
    private final Context mContext;
    private BillingClickListener billingClickListener;
    private LinkedHashMap<String, Boolean> dataMap;

    public interface BillingClickListener {
        void onItemClick(String key);
    }

    /**
     * A null map is replaced by an empty one, giving zero rows. Otherwise the caller's map is used
     * as is and is changed directly by updateSelection.
     */
    public SimpleAdapter(Context context, LinkedHashMap<String, Boolean> keyValuesPair,BillingClickListener billingClickListener) {
        mContext = context;
        this.billingClickListener = billingClickListener;
        if (keyValuesPair != null) {
            dataMap = keyValuesPair;
        } else {
            dataMap = new LinkedHashMap<>();
        }
    }

    static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public ImageView imgRadio;

        SimpleViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.simple_text);
            imgRadio = (ImageView) view.findViewById(R.id.imgRadio);
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.simple_item, parent, false);
        final SimpleViewHolder holder = new SimpleViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is read back from the row's displayed title, which onBindViewHolder sets
                // to the map key for that position.
                String key = holder.title.getText().toString();
                billingClickListener.onItemClick(key);
                updateSelection(key);
            }
        });
        return holder;
    }

    /**
     * Clears every flag and then sets the chosen one, so exactly one key is true afterwards. A key
     * not already in the map is appended as a new last row.
     */
    public void updateSelection(String key) {
        for (String mapKey : dataMap.keySet()) {
            dataMap.put(mapKey, false);
        }
        dataMap.put(key, true);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        String key = (String) getKeyByIndex(dataMap, position);
        holder.title.setText(key);
        boolean isChecked = dataMap.get(key);
        if (isChecked) {
            holder.imgRadio.setImageResource(R.drawable.oval_selected);
        } else {
            holder.imgRadio.setImageResource(R.drawable.oval);
        }
    }

    @Override
    public int getItemCount() {
        return dataMap.size();
    }


    /**
     * Copies all keys into an array on each call, so each bind costs time in proportion to the map
     * size. An index outside 0 to size minus 1 throws.
     */
    public Object getKeyByIndex(LinkedHashMap<String, Boolean> map, int index) {
        return map.keySet().toArray()[index];
    }

}
