/*
 * Binds a list of GDPriceRange entries to list_item_plans_insight rows in a RecyclerView, one row
 * per entry in list order. Each row shows a time, a formatted price coloured by value score, a
 * temperature and a weather drawable, and header entries also show a date-and-time label. The
 * adapter holds the caller's list itself, so changes to it appear once the caller notifies the
 * adapter. Row taps are passed, with the tapped entry, to the supplied listener.
 */
package com.app.griddy.ui.home.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.model.GDPriceRange;
import com.app.griddy.ui.shared.OnItemViewClickListener;
import com.app.griddy.utils.AUtils;
import com.app.griddy.utils.Validation;

import java.util.ArrayList;

public class PlansInsightAdapter extends RecyclerView.Adapter<PlansInsightAdapter.MyViewHolder> {

    /**
     * Receives every row tap together with the model at that row, so it must be non-null by the
     * time a row is clicked.
     */
    private final OnItemViewClickListener<GDPriceRange> mListInterface;
    private ArrayList<GDPriceRange> mPlans;
    /**
     * Used for resource lookups, drawables and colours while binding; the inflater instead takes
     * the parent's context.
     */
    private final Context context;

    public PlansInsightAdapter(Context context, ArrayList<GDPriceRange> plans, OnItemViewClickListener<GDPriceRange> listInterface) {
        this.context = context;
        mPlans = plans;
        this.mListInterface = listInterface;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_plans_insight, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(v);
        return myViewHolder;
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final GDPriceRange model = mPlans.get(position);
        // Rows are recycled, so both branches set the visibility. INVISIBLE rather than GONE keeps
        // the label's space in the layout.
        if (model.isHeader()) {
            holder.mTxtHeaderDateAndTime.setVisibility(View.VISIBLE);
            holder.mTxtHeaderDateAndTime.setText(model.getDataAndTime());
        } else {
            holder.mTxtHeaderDateAndTime.setVisibility(View.INVISIBLE);
        }
        holder.mTxtInsideTime.setText(model.getTime());
        holder.mTxtInsideCost.setText(AUtils.formatEnergyPrice(model.getAmount()));
        if (Validation.isValid(model.getWeatherTemp())) {
            holder.txtWeatherTemp.setText(model.getWeatherTemp());
        } else {
            // Placeholder of two dashes and a degree sign, shown when no usable temperature is
            // present.
            holder.txtWeatherTemp.setText("--\u00B0");
        }
        if (Validation.isValid(model.getWeatherIcon())) {
            String replaceHyphenByUnderscore = AUtils.replaceHyphenByUnderscore(model.getWeatherIcon());
            // Android resource names may not contain hyphens, so the icon name is converted before
            // the lookup. getIdentifier returns 0 when no drawable of that name exists, and that
            // case falls back to weather_default.
            int id = context.getResources().getIdentifier(replaceHyphenByUnderscore, "drawable", context.getPackageName());
            holder.imgWeather.setImageDrawable(context.getDrawable(id != 0 ? id : R.drawable.weather_default));
        } else {
            holder.imgWeather.setImageDrawable(context.getDrawable(R.drawable.weather_default));
        }
        // Colour bands by value score: 33 or less is apple, 34 to 66 is banana, and anything above
        // 66 is cherry. For example, a score of 50 fails the first test and passes the second,
        // giving banana.
        if (Integer.valueOf(model.getValue_score()) <= 33) {
            holder.mTxtInsideCost.setTextColor(ContextCompat.getColor(context, R.color.apple));
        } else if (Integer.valueOf(model.getValue_score()) > 33 && Integer.valueOf(model.getValue_score()) <= 66) {
            holder.mTxtInsideCost.setTextColor(ContextCompat.getColor(context, R.color.banana));
        } else {
            holder.mTxtInsideCost.setTextColor(ContextCompat.getColor(context, R.color.cherry));
        }
    }


    @Override
    public int getItemCount() {
        return mPlans.size();
    }

    // Provide a reference to the views for each data item
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTxtHeaderDateAndTime;
        public TextView mTxtInsideTime;
        public TextView mTxtInsideCost;
        public ImageView mImgBgCircle;
        public TextView txtWeatherTemp;
        public ImageView imgWeather;

        public MyViewHolder(View view) {
            super(view);
            mTxtHeaderDateAndTime = (TextView) view.findViewById(R.id.txtHeaderDateAndTime);
            mTxtInsideTime = (TextView) view.findViewById(R.id.txtInsideTime);
            mTxtInsideCost = (TextView) view.findViewById(R.id.txtInsideCost);
            mImgBgCircle = (ImageView) view.findViewById(R.id.imgBgCircle);
            txtWeatherTemp = (TextView) view.findViewById(R.id.txtWeatherTemp);
            imgWeather = (ImageView) view.findViewById(R.id.imgWeather);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Looks the model up at tap time by the holder's layout position instead of capturing
            // it at bind time, so a recycled holder reports the entry it currently shows.
            mListInterface.onItemViewClick(view, mPlans.get(getLayoutPosition()));
        }
    }
}
