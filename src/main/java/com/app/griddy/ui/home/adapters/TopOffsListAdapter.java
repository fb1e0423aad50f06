/*
 * Fills a ListView row for each top-off billing item with a type label, a date-and-time line and a
 * dollar amount. Rows are recycled through a tag-held ViewHolder, so the three text views are
 * looked up only when a row is first inflated. The item's clock time is parsed, passed through
 * AUtils.convertTimeToCentralTime and reformatted before being joined to its date. The item's name
 * field selects a localized label.
 */
package com.app.griddy.ui.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.data.GDBillingItem.GDTopOffsItem;
import com.app.griddy.utils.AUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TopOffsListAdapter extends ArrayAdapter<GDTopOffsItem> {

    private Context mContext;
    private ArrayList<GDTopOffsItem> billingItems;

    public TopOffsListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    /**
     * Only this constructor sets billingItems and mContext, which getView and getCount both read.
     */
    public TopOffsListAdapter(Context context, int resource, ArrayList<GDTopOffsItem> items) {
        super(context, resource, items);
        this.billingItems = items;
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        ViewHolder mViewHolder;

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.custom_top_offs_list_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.txtTopOffType= (TextView) v.findViewById(R.id.txtTopOffType);
            mViewHolder.txtTopOffTime = (TextView) v.findViewById(R.id.txtTopOffTime);
            mViewHolder.txtTopOffPrice = (TextView) v.findViewById(R.id.txtTopOffPrice);
            v.setTag(mViewHolder);
        } else {
            v = convertView;
            mViewHolder = (ViewHolder) v.getTag();
        }

        // The same hh:mm a pattern is used both to parse and to reformat. A stored time such as
        // 02:30 PM therefore stays in 12-hour form, and only the conversion changes its value.
        DateFormat sdf = new SimpleDateFormat("hh:mm a");

        Calendar currentTime = null;

        try {
            Date date = sdf.parse(billingItems.get(position).getTime());
            // set currentTime with that date
            currentTime = Calendar.getInstance();
            currentTime.setTime(date);

            Calendar calendar = AUtils.convertTimeToCentralTime(currentTime);
            currentTime = calendar;
        } catch (ParseException e) {
            // When the time cannot be parsed, the raw date and time are shown joined by " at ",
            // and currentTime stays null.
            Object date = billingItems.get(position).getDate() + " at " + billingItems.get(position).getTime();
            mViewHolder.txtTopOffTime.setText(String.valueOf(date));
            e.printStackTrace();

        }
        try
        {
            // With a null currentTime, the getTime call throws before setText runs, and the catch
            // below leaves the fallback text from the parse failure in place.
            Object date = billingItems.get(position).getDate() + String.valueOf(" at " + new SimpleDateFormat("hh:mm a").format(currentTime.getTime()));
        mViewHolder.txtTopOffTime.setText(String.valueOf(date));

            mViewHolder.txtTopOffPrice.setText(AUtils.formatDollarAmount(billingItems.get(position).getAmountDollers()));
    }
        catch (NullPointerException e)
    {
        e.printStackTrace();
    }

        String offType = billingItems.get(position).getName();
        // Only the three known names set a label. Switching on a String compares with equals, so
        // matching is case-sensitive.
        switch (offType)
        {
            case "manual_deposit" :
                mViewHolder.txtTopOffType.setText(mContext.getString(R.string.add_funds));
                break;

            case "topoff" :
                mViewHolder.txtTopOffType.setText(mContext.getString(R.string.recharge));
                break;

            case "balance_refund" :
                mViewHolder.txtTopOffType.setText(mContext.getString(R.string.balance_refund));
                break;

        }
        return v;
    }

    private static class ViewHolder {
        TextView txtTopOffType;
        TextView txtTopOffTime;
        TextView txtTopOffPrice;
    }

    @Override
    public int getCount() {
        return billingItems.size();
    }
}
