/*
 * Shows a list of saved payment cards as an expandable list: each card is one group row, and
 * expanding it reveals a single detail row. The group row shows a brand logo, a "type ending in"
 * label with its last four characters in bold, and an expiry line whose color depends on whether
 * the card has expired. The detail row shows the billing postal code and holder name, and shows or
 * hides the make-default, delete and edit buttons by default and expiry state. All three buttons
 * share the click listener given at construction and carry the card and its group position as view
 * tags for that listener to read. Both row kinds reuse recycled views through holder objects
 * stored in the view tag.
 */
package com.app.griddy.ui.accounts.settings.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.App;
import com.app.griddy.model.GDCard;
import com.app.griddy.utils.AUtils;

import java.util.ArrayList;

public class PaymentCardsExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * The caller's list is kept by reference, so the group count and every lookup follow its
     * current contents, and group positions index straight into it.
     */
    private final ArrayList<GDCard> mCardItems;

    private final Context mContext;
    private LayoutInflater inflater;
    /**
     * One listener serves every child button, so it has to tell them apart by view and read the
     * card from the tags set in getChildView.
     */
    private View.OnClickListener childButtonListeners;

    /**
     * The inflater is fetched once from the given context and reused for both row layouts.
     */
    public PaymentCardsExpandableAdapter(Context context, ArrayList<GDCard> cardItems,
                                         View.OnClickListener childButtonListeners) {
        this.mContext = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mCardItems = cardItems;
        this.childButtonListeners = childButtonListeners;
    }

    /**
     * Builds the detail row for the card at listPosition; expandedListPosition is ignored because
     * each group has exactly one child.
     */
    @Override
    public View getChildView(int listPosition, int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final GDCard  expandedCardItmes = mCardItems.get(listPosition);

        ChildViewHolder childViewHolder;

        // A new view is inflated only when none is recycled, and the holder is stored in its tag
        // so a reused view skips the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_payment_card_child_item, parent, false);
            childViewHolder = new ChildViewHolder(convertView);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        // Set padding to the top of the view
        Resources resources = mContext.getResources();
        // Padding and shadow are set on every bind rather than only at inflation, so a recycled
        // view always ends up in the same state.
        childViewHolder.itemView.setPadding(0, resources.getDimensionPixelSize(R.dimen.standard_activity_margin), 0, 0);

        childViewHolder.viewBottomShadow.setVisibility(View.VISIBLE);


        // A default card shows the delete warning instead of a delete button; INVISIBLE rather
        // than GONE keeps the hidden buttons' space in the layout.
        if (expandedCardItmes.isDefault()) {
            childViewHolder.lblDeleteWarning.setVisibility(View.VISIBLE);
            childViewHolder.btnDeleteCard.setVisibility(View.INVISIBLE);
            childViewHolder.warningLayout.setVisibility(View.VISIBLE);
            childViewHolder.btnMakeDefault.setVisibility(View.INVISIBLE);
        } else {
            childViewHolder.lblDeleteWarning.setVisibility(View.GONE);

            // A non-default card can always be deleted, but an expired one cannot be made default,
            // so only the make-default button differs between these two branches.
            if (AUtils.isCardExpiredHelper(expandedCardItmes.getExpirationYear(),
                    expandedCardItmes.getExpirationMonth()))
            {
                childViewHolder.btnDeleteCard.setVisibility(View.VISIBLE);
                childViewHolder.warningLayout.setVisibility(View.GONE);
                childViewHolder.btnMakeDefault.setVisibility(View.GONE);
            }  else {
                childViewHolder.btnDeleteCard.setVisibility(View.VISIBLE);
                childViewHolder.warningLayout.setVisibility(View.GONE);
                childViewHolder.btnMakeDefault.setVisibility(View.VISIBLE);
            }
        }

        childViewHolder.txtBillingZipcodeValue.setText(expandedCardItmes.getAddress().getPostalCode());
        childViewHolder.txtAccountHoldersName.setText(expandedCardItmes.getAccountHoldersName());

        // Listeners and tags are set again on each bind because a recycled row may have held
        // another card.
        childViewHolder.btnMakeDefault.setOnClickListener(childButtonListeners);
        childViewHolder.btnDeleteCard.setOnClickListener(childButtonListeners);
        childViewHolder.btnEditCardDefault.setOnClickListener(childButtonListeners);

        // Tags are keyed by string resource ids, which are distinct ints, so the card object and
        // its position sit on the same button under separate keys.
        childViewHolder.btnMakeDefault.setTag(R.string.adapter_key_card_obj, expandedCardItmes);
        childViewHolder.btnDeleteCard.setTag(R.string.adapter_key_card_obj, expandedCardItmes);
        childViewHolder.btnEditCardDefault.setTag(R.string.adapter_key_card_obj, expandedCardItmes);

        childViewHolder.btnMakeDefault.setTag(R.string.adapter_key_card_position, listPosition);
        childViewHolder.btnDeleteCard.setTag(R.string.adapter_key_card_position, listPosition);
        childViewHolder.btnEditCardDefault.setTag(R.string.adapter_key_card_position, listPosition);

        return convertView;
    }

    /**
     * The detail row is the only child of each card.
     */
    @Override
    public int getChildrenCount(int listPosition) {
        return 1;
    }

    /**
     * Group and child objects and ids are not exposed: getGroup and getChild return null and every
     * id is 0, which matches hasStableIds returning false.
     */
    @Override
    public Object getGroup(int i) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return mCardItems.size();
    }

    @Override
    public long getGroupId(int i) {
        return 0;
    }

    /**
     * Builds the header row for the card at listPosition, reusing the holder the same way
     * getChildView does.
     */
    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        GroupViewHolder groupViewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_payment_card_group_item, parent, false);
            groupViewHolder = new GroupViewHolder(convertView);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        // The top divider appears only above the first card.
        if (listPosition == 0) {
            groupViewHolder.viewUpivider.setVisibility(View.VISIBLE);
        } else {
            groupViewHolder.viewUpivider.setVisibility(View.GONE);
        }

        // The alternative payment methods label appears only on the second row, setting it apart
        // from the first card.
        if (listPosition == 1) {
            groupViewHolder.alternativePaymentMethodsTextView.setVisibility(View.VISIBLE);
        } else {
            groupViewHolder.alternativePaymentMethodsTextView.setVisibility(View.GONE);
        }

        GDCard headerTitle = mCardItems.get(listPosition);

        // Change the drawable for collapsed / expanded
        if (isExpanded) {
            // The arrow is the end-side compound drawable of a TextView, swapped on each bind to
            // match the expanded state.
            groupViewHolder.groupItemCollapseArrow
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat
                            .getDrawable(mContext, R.drawable.up_arrow), null);
        } else {
            groupViewHolder.groupItemCollapseArrow
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat
                            .getDrawable(mContext, R.drawable.down_arrow), null);
        }


        String cardExtendInfo = App.getAppContext().getResources().getString(R.string.ending_in);

        String cardExpiratinDateString;

        // For example, type Visa, last four 1234 and a resource text of "ending in" give "Visa
        // ending in 1234". A null card type is concatenated as the text "null".
        cardExpiratinDateString = headerTitle.getCardType()+" "+cardExtendInfo+ " "+
                headerTitle.getLastFour();


        try {
            SpannableStringBuilder sb = new SpannableStringBuilder(cardExpiratinDateString);
            final StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold

            // The bold span covers the last four characters, which are the last-four value when it
            // is four characters long; in the example above it spans indices 15 to 19.
            sb.setSpan(bss, cardExpiratinDateString.length() - 4, cardExpiratinDateString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            groupViewHolder.txtCardInfo.setText(sb);

        }catch (IndexOutOfBoundsException exp) {
            // Reached when the label is shorter than four characters, making the span start
            // negative; the label text is then not set on this bind.
            exp.printStackTrace();
        }

        // Check if the card is expired
        groupViewHolder.txtCardExpiryDateString.setText("");

        // The text was cleared just before, so append writes the only content; without that clear,
        // a recycled row would keep adding lines. Expired cards get the cherry color and the
        // expired prefix, the others get black with the expires prefix.
        if (AUtils.isCardExpiredHelper(headerTitle.getExpirationYear(),
                headerTitle.getExpirationMonth())) {
            int textColor = App.getAppContext().getResources().getColor(R.color.cherry);

            groupViewHolder.txtCardExpiryDateString.setTextColor(textColor);

            groupViewHolder.txtCardExpiryDateString.append(App.getAppContext()
                    .getResources().getString(R.string.expired) + " " + headerTitle
                    .getExpirationMonth() + "/" + headerTitle.getExpirationYear());

        }   else {
            // The color is set in this branch too, because a recycled view may still carry the
            // expired color.
            groupViewHolder.txtCardExpiryDateString.setTextColor(Color.BLACK);
            groupViewHolder.txtCardExpiryDateString.append(App.getAppContext()
                    .getResources().getString(R.string.expires) + " " + headerTitle
                    .getExpirationMonth() + "/" + headerTitle.getExpirationYear());
        }

        // Set the card logo
        if (headerTitle.getCardType() != null) {
            // The match is case-insensitive. A type with no case shows the placeholder. A
            // null type falls through to the placeholder below.
            switch (headerTitle.getCardType().toLowerCase()) {
                // Only visa, mastercard, american express and discover get their own logo; every
                // other lowercased type, including jcb and diners club, gets the placeholder.
                case "visa":
                    groupViewHolder.imgCardLogo.setImageResource(R.drawable.visa);
                    break;
                case "mastercard":
                    groupViewHolder.imgCardLogo.setImageResource(R.drawable.mastercard);
                    break;
                case "":
                    groupViewHolder.imgCardLogo.setImageResource(R.drawable.placeholder);
                    break;
                case "american express":
                    groupViewHolder.imgCardLogo.setImageResource(R.drawable.amex);
                    break;
                case "discover":
                    groupViewHolder.imgCardLogo.setImageResource(R.drawable.discover);
                    break;
                case "jcb":
                    groupViewHolder.imgCardLogo.setImageResource(R.drawable.placeholder);
                    break;
                case "diners club":
                    groupViewHolder.imgCardLogo.setImageResource(R.drawable.placeholder);
                    break;
                default:
                    groupViewHolder.imgCardLogo.setImageResource(R.drawable.placeholder);
                    break;
            }
        } else {
            groupViewHolder.imgCardLogo.setImageResource(R.drawable.placeholder);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Returning false means child rows take no list selection or child click; the buttons inside
     * handle clicks through their own listener.
     */
    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }

    /**
     * Both the expand and collapse hooks only call through to the base adapter.
     */
    @Override
    public void onGroupCollapsed(int listPosition) {
        super.onGroupCollapsed(listPosition);
    }

    @Override
    public void onGroupExpanded(int listPosition) {
        super.onGroupExpanded(listPosition);
    }

    @Override
    public Object getChild(int i, int i1) {
        return null;
    }

    @Override
    public long getChildId(int i, int i1) {
        return 0;
    }

    /**
     * Caches the header row's subviews, looked up once per inflated view; imgCardLogo is found
     * under the id imgCardType.
     */
    public class GroupViewHolder {
        private final View itemView;
        private TextView txtCardInfo;
        private TextView groupItemCollapseArrow;
        private TextView txtCardExpiryDateString;
        private ImageView imgCardLogo;
        private View viewUpivider;
        private TextView alternativePaymentMethodsTextView;

        public GroupViewHolder(View itemView) {
            this.itemView = itemView;
            txtCardInfo = (TextView) itemView.findViewById(R.id.txtCardInfo);
            groupItemCollapseArrow = (TextView) itemView.findViewById(R.id.groupItemCollapseArrow);
            txtCardExpiryDateString = (TextView) itemView.findViewById(R.id.txtCardExpiryDateString);
            imgCardLogo = (ImageView) itemView.findViewById(R.id.imgCardType);
            viewUpivider = itemView.findViewById(R.id.viewUpivider);
            alternativePaymentMethodsTextView = (TextView) itemView.findViewById(R.id.alternativePaymentMethodsTextView);

        }

    }

    /**
     * Caches the detail row's subviews; the button typefaces are set to normal here once per
     * inflation, not on every bind.
     */
    public class ChildViewHolder {
        private final View itemView;

        private TextView txtBillingZipcodeValue;
        private TextView btnMakeDefault;
        private TextView btnDeleteCard;
        private TextView btnEditCardDefault;

        private TextView lblDeleteWarning;
        private final View viewBottomShadow;
        private LinearLayout warningLayout;
        private TextView txtAccountHoldersName;

        public ChildViewHolder(View itemView) {
            this.itemView = itemView;

            txtBillingZipcodeValue = (TextView) itemView.findViewById(R.id.txtBillingZipcodeValue);

            btnMakeDefault = (TextView) itemView.findViewById(R.id.btnMakeDefault);
            btnMakeDefault.setTypeface(null, Typeface.NORMAL);

            btnDeleteCard = (TextView) itemView.findViewById(R.id.deleteCardButton);
            btnDeleteCard.setTypeface(null, Typeface.NORMAL);

            lblDeleteWarning = (TextView) itemView.findViewById(R.id.lblDeleteWrning);
            viewBottomShadow = itemView.findViewById(R.id.viewBottomShadow);
            warningLayout = (LinearLayout) itemView.findViewById(R.id.warning_layout);
            txtBillingZipcodeValue = (TextView) itemView.findViewById(R.id.txtBillingZipcodeValue);
            txtAccountHoldersName = (TextView) itemView.findViewById(R.id.txtNameOnCardValue);

            btnEditCardDefault = (TextView) itemView.findViewById(R.id.btnEditCardDefault);
            btnEditCardDefault.setTypeface(null, Typeface.NORMAL);
        }
    }
}
