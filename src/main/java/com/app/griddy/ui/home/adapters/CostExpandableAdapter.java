/*
 * Feeds an expandable list with billing line items: each group is an item with a title and a
 * dollar value, and its sub-items are the children. Rows are recycled through holder objects
 * stored as view tags. Expanded groups show a tooltip link whose text depends on the item type,
 * and tapping it opens a dialog chosen from both that text and a keyword in the title. The item
 * list is held by reference, and getGroupView renames matching sub-items in the caller's objects.
 */
package com.app.griddy.ui.home.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.data.GDBillingItem.GDBillingItem;
import com.app.griddy.data.GDBillingItem.GDBillingSubItem;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.app.griddy.utils.DialogManager;

import java.util.ArrayList;

public class CostExpandableAdapter extends BaseExpandableListAdapter {
    private final Context mContext;

    /**
     * May be null; getGroupCount and getChildrenCount treat null as an empty list.
     */
    private final ArrayList<GDBillingItem> mBillingItems;
    private LayoutInflater inflater;
    private Typeface mGilroyFont;
    private Typeface mGilroyFontBold;


    public CostExpandableAdapter(Context context, ArrayList<GDBillingItem> items) {
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBillingItems = items;
    }

    /**
     * getChildView reads children straight from mBillingItems and does not go through this method.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // getChildrenCount reports 0 for a null subItems list, so the list never asks for a child
        // position there.
        ArrayList<GDBillingSubItem> subItemsList = mBillingItems.get(groupPosition).subItems;
        final GDBillingSubItem child = subItemsList.get(childPosition);

        ChildViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the holder is taken
        // from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_cost_list_child_item, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }


        // Only the last child shows the bottom divider: with 3 sub-items, position 2 shows it and
        // positions 0 and 1 hide it. Both branches set visibility so a recycled row does not keep
        // an old state.
        if (subItemsList.size() - 1 == childPosition) {
            holder.viewBottomDivider.setVisibility(View.VISIBLE);
        } else {
            holder.viewBottomDivider.setVisibility(View.GONE);
        }


        holder.txtItemName.setText(child.itemName);

        // The value is run through the two-decimal helper and then the dollar formatting helper.
        holder.txtValue.setText(AUtils.formatFloatingPointNumbersWithCommasAndDollarSign(AUtils.formatToTwoDecimalPoint(child.value)));

        // INVISIBLE keeps the value's layout space, so hidden values still take up room in the
        // row.
        if (child.showValue) {
            holder.txtValue.setVisibility(View.VISIBLE);
        } else {
            holder.txtValue.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /*Child view-holder class*/
    public class ChildViewHolder {
        private final View itemView;

        private TextView txtItemName;
        private TextView txtValue;
        private final View viewBottomDivider;

        public ChildViewHolder(View convertView) {
            itemView = convertView;

            txtItemName = (TextView) itemView.findViewById(R.id.txtItemName);
            txtValue = (TextView) itemView.findViewById(R.id.txtValue);
            viewBottomDivider = itemView.findViewById(R.id.viewBottomDivider);

        }
    }

    /* Group View-holder class*/
    public class GroupViewHolder {
        private final View itemView;

        private TextView txtTitle;
        private TextView txtSubTitle;
        private TextView txtRightValue;
        private final View viewDivider;
        private final View relativeValueContainer;
        private ImageView imgGroupArrow;
        private final View viewTopDivider;
        private RelativeLayout rlGroupItem;

        public GroupViewHolder(View convertView) {
            itemView = convertView;

            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtSubTitle = (TextView) itemView.findViewById(R.id.txtSubTitle);
            txtRightValue = (TextView) itemView.findViewById(R.id.txtRightValue);
            viewDivider = itemView.findViewById(R.id.viewDivider);
            // Hidden once here; nothing else in this adapter shows it again.
            viewDivider.setVisibility(View.GONE);//hide the divider
            relativeValueContainer = itemView.findViewById(R.id.relativeValueContainer);
            imgGroupArrow = (ImageView) itemView.findViewById(R.id.imgGroupArrow);
            viewTopDivider = itemView.findViewById(R.id.viewTopDivider);
            rlGroupItem = (RelativeLayout) itemView.findViewById(R.id.rlGroupItemBilling);

            txtSubTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String toolTiptext = txtSubTitle.getText().toString();

                    // A tooltip needs both a matching subtitle string and a title keyword. For
                    // example, a tdsp_cost group gets the "what is this" subtitle, and its title
                    // must contain "Delivery" to open the delivery tooltip. A title with neither
                    // keyword opens nothing.
                    if (toolTiptext.equals(mContext.getString(R.string.tooltip_what_is_this)) && txtTitle.getText().toString().contains("Electricity")) {
                        DialogManager.showStatementPageToolTip(mContext.getString(R.string.wholesale_electricity), mContext.getString(R.string.tooltip_electricty_description), mContext);
                        Analytics.getInstance().trackMixPanelToolTipEvent("wholesale");
                    } else if (toolTiptext.equals(mContext.getString(R.string.tooltip_what_is_this)) && txtTitle.getText().toString().contains("Delivery")) {
                        DialogManager.showStatementPageToolTip(mContext.getString(R.string.tdu_delivery_charges), mContext.getString(R.string.tooltip_delivery_description), mContext);
                        Analytics.getInstance().trackMixPanelToolTipEvent("tduCharges");
                    } else if (toolTiptext.equals(mContext.getString(R.string.tooltip_how_is_this_calculated)) && txtTitle.getText().toString().contains("Membership")) {
                        APrefs aPrefs = new APrefs();
                        String desc = mContext.getString(R.string.tooltip_membership_description);

                        //Set membership fee description for business members
                        if (aPrefs.getCurrentMember().getMeter() != null) {
                            if (!aPrefs.getCurrentMember().getMeter().getRateClass().equals("residential")) {
                                desc = mContext.getString(R.string.tooltip_membership_business_description);
                            }
                        }

                        DialogManager.showStatementPageToolTip(mContext.getString(R.string.griddy_membership), desc, mContext);
                        Analytics.getInstance().trackMixPanelToolTipEvent("membership");
                    } else if (toolTiptext.equals(mContext.getString(R.string.tooltip_what_are_these)) && txtTitle.getText().toString().contains("Taxes")) {
                        DialogManager.showStatementPageToolTip(mContext.getString(R.string.taxes_and_fees), mContext.getString(R.string.tooltip_taxes_description), mContext);
                        Analytics.getInstance().trackMixPanelToolTipEvent("taxes&Fees");
                    }
                }
            });


        }


    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Gives 0 for a null list, a null group or null sub-items, and also when a
        // NullPointerException is thrown while reading them.
        int count;
        try {
            if (mBillingItems != null && (mBillingItems.get(groupPosition) != null) && mBillingItems.get(groupPosition).subItems != null) {
                count = mBillingItems.get(groupPosition).subItems.size();
            } else {
                count = 0;
            }
        } catch (NullPointerException e) {
            count = 0;
            e.printStackTrace();
        }

        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        int size;
        if (mBillingItems != null) {
            size = mBillingItems.size();
        } else {
            size = 0;
        }
        return size;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_cost_list_group_item_billing, parent, false);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        /*Rename the energy supply subItem to electricity supply */
        if (mBillingItems != null) {
            for (GDBillingItem item : mBillingItems) {
                ArrayList<GDBillingSubItem> subItems = item.getSubItems();
                if (subItems != null) {
                    for (GDBillingSubItem subItem : subItems) {
                        if (subItem.itemName.equalsIgnoreCase("Energy Supply")) {
                            subItem.itemName = "Electricity Supply";
                        }
                    }
                }
            }
        }

        GDBillingItem currentItem = mBillingItems.get(groupPosition);
        // Both branches set the title, value, arrow, color, divider and background, so a recycled
        // row never keeps the other state's styling.
        if (isExpanded) {
            holder.txtSubTitle.setVisibility(View.VISIBLE);
            holder.imgGroupArrow.setImageResource(R.drawable.arrow_up);
            holder.txtTitle.setText(currentItem.title);
            holder.txtRightValue.setText(AUtils.formatFloatingPointNumbersWithCommasAndDollarSign(AUtils.formatToTwoDecimalPoint(currentItem.value)));
            // Types not listed here get an empty subtitle.
            switch (currentItem.type) {
                // tdsp_cost and wholesale_energy_cost share the same subtitle text; the click
                // handler tells them apart by the title keyword.
                case "tdsp_cost":
                    holder.txtSubTitle.setText(mContext.getString(R.string.tooltip_what_is_this));
                    break;
                case "wholesale_energy_cost":
                    holder.txtSubTitle.setText(mContext.getString(R.string.tooltip_what_is_this));
                    break;
                case "taxes_fees":
                    holder.txtSubTitle.setText(mContext.getString(R.string.tooltip_what_are_these));
                    break;
                case "membership_fee":
                    holder.txtSubTitle.setText(mContext.getString(R.string.tooltip_how_is_this_calculated));
                    break;
                default:
                    holder.txtSubTitle.setText("");
                    break;
            }

            holder.txtRightValue.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.griddyBlue)));
            holder.viewTopDivider.setVisibility(View.VISIBLE);

            holder.rlGroupItem.setBackgroundColor(mContext.getResources().getColor(R.color.light_grey_background_statement));

        } else {
            // Collapsed rows hide the subtitle, so its text is left as it was.
            holder.txtSubTitle.setVisibility(View.GONE);
            holder.imgGroupArrow.setImageResource(R.drawable.arrow);
            holder.txtTitle.setText(currentItem.title);
            holder.txtRightValue.setText(AUtils.formatFloatingPointNumbersWithCommasAndDollarSign(AUtils.formatToTwoDecimalPoint(currentItem.value)));

            holder.txtRightValue.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.neutral01)));
            holder.viewTopDivider.setVisibility(View.GONE);

            holder.rlGroupItem.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
        }


        return convertView;
    }

    /**
     * Every id is 0, so the ids are declared unstable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    /**
     * Loads the typeface from the asset file on the first call and returns the cached instance
     * after that.
     */
    private Typeface getGilroyRegular() {
        if (mGilroyFont == null) {
            mGilroyFont = Typeface.createFromAsset(mContext.getAssets(), "Gilroy-Regular.otf");
        }
        return mGilroyFont;
    }

    private Typeface getGilroyBold() {
        if (mGilroyFontBold == null) {
            mGilroyFontBold = Typeface.createFromAsset(mContext.getAssets(), "Gilroy-Bold.otf");
        }
        return mGilroyFontBold;
    }
}
