/*
 * Binds a list of stored cards to rows of list_item_payment_method, recycling rows through a
 * ViewHolder kept in each view's tag. Each row shows the card type and last four, plus a network
 * logo. Expired cards show red expiry text and an expired panel; valid cards show neutral text and
 * a selection circle. The circle is filled when the card id matches
 * AddFundsActivity.selectedCardId. Section headers and dividers depend on the row position and on
 * the expiry of neighbouring cards, so the list is expected to hold the primary card first.
 */
package com.app.griddy.ui.accounts.settings.addFundsSettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.model.GDCard;
import com.app.griddy.utils.AUtils;

import java.util.ArrayList;

public class PaymentMethodListAdapter extends ArrayAdapter{

    private Context context;
    /**
     * The same list given to the superclass. getView reads cards from it by position.
     */
    private ArrayList<GDCard> cards;

    public PaymentMethodListAdapter(Context context, ArrayList<GDCard> list) {
        super(context, R.layout.list_item_payment_method, list);
        this.context = context;
        this.cards = list;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        try {

            // A new row inflates the layout once and caches its views in the tag; a recycled row
            // reuses that tag.
            if (view == null) {

                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.list_item_payment_method, parent, false);

                ViewHolder viewHolder = new ViewHolder();

                viewHolder.txtCard =(TextView) view.findViewById(R.id.txtCard);
                viewHolder.txtExpiry = (TextView) view.findViewById(R.id.txtExpiry);
                viewHolder.imageViewCard = (ImageView)view.findViewById(R.id.imgCard);
                viewHolder.imageSelection = (ImageView)view.findViewById(R.id.imgSelection);
                viewHolder.llExpiredCard = (LinearLayout)view.findViewById(R.id.llExpiredCard);
                viewHolder.txtPaymentMethodLbl = (TextView)view.findViewById(R.id.txtPaymentMethodLbl);
                viewHolder.dividerEndCardItem = view.findViewById(R.id.dividerEndCardItem);

                view.setTag(viewHolder);

            }

            ViewHolder holder = (ViewHolder)view.getTag();

            // Row 0 is headed as the primary method and row 1 opens the alternates. Later rows
            // hide the label, which also clears it on recycled rows.
            if (position == 0) {
                holder.txtPaymentMethodLbl.setVisibility(View.VISIBLE);
                holder.txtPaymentMethodLbl.setText(context.getString(R.string.primary_payment_method));
            }
            else if (position == 1) {
                holder.txtPaymentMethodLbl.setVisibility(View.VISIBLE);
                holder.txtPaymentMethodLbl.setText(context.getString(R.string.alternate_payment_methods));
            }
            else {
                holder.txtPaymentMethodLbl.setVisibility(View.GONE);
            }

            GDCard item = cards.get(position);
            holder.txtCard.setText(item.getCardType() + context.getString(R.string.ending_in_with_space) + item.getLastFour());

            setCardImage(holder.imageViewCard, item);

            boolean isCardExpired = AUtils.isCardExpiredHelper(item.getExpirationYear(), item.getExpirationMonth());

            //Card is expired.
            if (isCardExpired) {

                holder.txtExpiry.setText(context.getString(R.string.expired) + " "+ AUtils.getMonthInMMFormat(item.getExpirationMonth()) + "/" + item.getExpirationYear());
                // Expired cards hide the selection circle, so they never appear chosen.
                holder.imageSelection.setVisibility(View.GONE);
                holder.llExpiredCard.setVisibility(View.VISIBLE);
                holder.txtExpiry.setTextColor(context.getResources().getColor(R.color.cherry));

            } else {

                holder.txtExpiry.setText(context.getString(R.string.expires) + " "+ AUtils.getMonthInMMFormat(item.getExpirationMonth()) + "/" + item.getExpirationYear());
                holder.imageSelection.setVisibility(View.VISIBLE);
                holder.txtExpiry.setTextColor(context.getResources().getColor(R.color.neutral01));
                holder.llExpiredCard.setVisibility(View.GONE);

            }


            // Compares against the static id that the add-funds screen sets when its card list
            // loads.
            if (AddFundsActivity.selectedCardId.equals(item.getCardID())) {
                holder.imageSelection.setImageResource(R.drawable.oval_selected);
            }
            else {
                holder.imageSelection.setImageResource(R.drawable.oval);

            }

            // Show divider after the first card, expired cards, the last valid card and the last card in the list.
            if (position == 0
                    || AUtils.isCardExpiredHelper(item.getExpirationYear(), item.getExpirationMonth())
                    || (position + 1 < cards.size() && AUtils.isCardExpiredHelper(cards.get(position+1).getExpirationYear(), cards.get(position+1).getExpirationMonth()))
                    || position == cards.size() - 1) {
                // For example, with cards [A valid, B valid, C expired], A shows a divider as row
                // 0, B because the next card is expired, and C because it is expired and last.
                holder.dividerEndCardItem.setVisibility(View.VISIBLE);
            } else {
                holder.dividerEndCardItem.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            // Any binding error is printed and the view is returned as it stands.
            ex.printStackTrace();
        }

        return view;
    }

    /**
     * Same type-to-logo mapping as AddFundsActivity.setCardData, except a null type also gets the
     * placeholder.
     */
    private void setCardImage(ImageView imageView, GDCard card) {
        //Setting card images.
        if (card.getCardType() != null) {

            switch (card.getCardType().toLowerCase()) {

                case "":
                    imageView.setImageResource(R.drawable.placeholder);
                    break;

                case "visa":
                    imageView.setImageResource(R.drawable.visa);
                    break;

                case "mastercard":
                    imageView.setImageResource(R.drawable.mastercard);
                    break;

                case "american express":
                    imageView.setImageResource(R.drawable.amex);
                    break;

                case "discover":
                    imageView.setImageResource(R.drawable.discover);
                    break;

                case "jcb":
                    imageView.setImageResource(R.drawable.placeholder);
                    break;

                case "diners club":
                    imageView.setImageResource(R.drawable.placeholder);
                    break;

                default:
                    imageView.setImageResource(R.drawable.placeholder);
                    break;

            }

        } else {
            imageView.setImageResource(R.drawable.placeholder);
        }
    }


    /**
     * Holds a row's views in its tag so recycled rows skip findViewById.
     */
    private static class ViewHolder{

        public TextView txtCard;
        public TextView txtExpiry;
        public ImageView imageSelection;
        public ImageView imageViewCard;
        public LinearLayout llExpiredCard;
        public TextView txtPaymentMethodLbl;
        public View dividerEndCardItem;

    }

}
