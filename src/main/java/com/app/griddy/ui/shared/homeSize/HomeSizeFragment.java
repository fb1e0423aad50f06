/*
 * Shows one home-size card. getInstance packs a position and a size key into the fragment
 * arguments. onCreateView inflates the card, reads the key back, wires the views in initUi and
 * then fills them in setData. The key picks the label, the monthly usage estimate and the picture.
 * initUi must run before setData because setData writes to the fields initUi assigns.
 */
package com.app.griddy.ui.shared.homeSize;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.griddy.R;

public class HomeSizeFragment extends Fragment implements View.OnClickListener {

    /**
     * Activity context captured in onCreateView; setData uses it for string and drawable lookups.
     */
    Context context;
    ImageView imgHomeType, imgSelection;
    LinearLayout llHomeTypeBackground;
    TextView txtHomeType, txtHomeTypeUsageEstimate;

    /**
     * Size key read from the arguments; setData recognises only small, medium and large.
     */
    private String homeType;

    public HomeSizeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_item_home_type, container, false);
        context = getActivity();
        // Arguments must have been set, as getInstance does. A fragment made with the bare
        // constructor has no bundle here. A missing key yields null, and the string switch in
        // setData throws on null.
        homeType = getArguments().getString("homeType");
        initUi(view);
        setData();
        return view;
    }

    public void initUi(View view) {
        imgHomeType = view.findViewById(R.id.imgHomeType);
        imgSelection = view.findViewById(R.id.imgSelection);
        llHomeTypeBackground = view.findViewById(R.id.llHomeTypeBackground);
        txtHomeType = view.findViewById(R.id.txtHomeType);
        txtHomeTypeUsageEstimate = view.findViewById(R.id.txtHomeTypeUsageEstimate);

        llHomeTypeBackground.setOnClickListener(this);
    }

    public void setData() {
        switch (homeType) {
            case "small":
                txtHomeType.setText(context.getString(R.string.apartment_condo));
                txtHomeTypeUsageEstimate.setText("~750 kWh/mo");
                imgHomeType.setImageDrawable(context.getDrawable(R.drawable.apartment));
                break;
            case "medium":
                txtHomeType.setText(context.getString(R.string.small_home));
                txtHomeTypeUsageEstimate.setText("~1,500 kWh/mo");
                imgHomeType.setImageDrawable(context.getDrawable(R.drawable.small_home));
                break;
            case "large":
                txtHomeType.setText(context.getString(R.string.large_home));
                txtHomeTypeUsageEstimate.setText("~2,500 kWh/mo");
                imgHomeType.setImageDrawable(context.getDrawable(R.drawable.large_home));
                break;
            // Any other key, including the empty one, leaves the views as the layout inflated
            // them.
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * The keys go into arguments rather than fields so the FragmentManager can hand them back when
     * it re-creates the fragment.
     */
    public static Fragment getInstance(int position, String homeType) {
        HomeSizeFragment homeSizeFragment = new HomeSizeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("homeType", homeType);
        homeSizeFragment.setArguments(bundle);
        return homeSizeFragment;
    }

}
