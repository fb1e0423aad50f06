/*
 * Renders each transaction row with a month-year heading, date, description, amount and divider.
 * The heading shows only on the first row of each month group. The divider shows only on the last
 * row of a month that is not the final row. Rows are recycled through a ViewHolder kept in each
 * view's tag.
 */
package com.app.griddy.ui.home.transactions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.griddy.R;

import java.util.ArrayList;

public class TransactionsListAdapter extends ArrayAdapter {

    private Context context;
    private ArrayList<Transaction> transactions;

    /**
     * The list is stored by reference and also given to ArrayAdapter, so appends by the activity
     * appear after notifyDataSetChanged.
     */
    public TransactionsListAdapter(ArrayList<Transaction> days, Context context) {
        super(context, R.layout.list_item_transaction, days);
        this.transactions = days;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates and caches child views only for new rows; recycled rows reuse the holder from
        // their tag.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_transaction, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.txtMonthYear = (TextView) convertView.findViewById(R.id.txtMonthYear);
            viewHolder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            viewHolder.txtDescription = (TextView) convertView.findViewById(R.id.txtDescription);
            viewHolder.txtAmount = (TextView) convertView.findViewById(R.id.txtAmount);
            viewHolder.divider = convertView.findViewById(R.id.divider);

            convertView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) convertView.getTag();
        // The heading hides when the previous row has the same month and year. For rows March,
        // March, February, it shows at 0, hides at 1 and shows at 2.
        viewHolder.txtMonthYear.setVisibility(((position != 0) && (transactions.get(position-1).getFormattedMonthYear().equals(transactions.get(position).getFormattedMonthYear()))) ? View.GONE : View.VISIBLE);
        viewHolder.txtMonthYear.setText(transactions.get(position).getFormattedMonthYear());
        viewHolder.txtDescription.setText(transactions.get(position).getFormattedDescription());
        viewHolder.txtDate.setText(transactions.get(position).getFormattedDate());
        viewHolder.txtAmount.setText(transactions.get(position).getFormattedAmount());

        // Checking for the final row first lets the short-circuit below skip reading position+1
        // past the end.
        boolean isLastTransactionInTheMonth = (position==(transactions.size()-1)) ? true : false;
        // The divider hides on the final row and between rows of the same month. For March, March,
        // February: hidden at 0, visible at 1, hidden at 2.
        viewHolder.divider.setVisibility(((isLastTransactionInTheMonth)
                || (transactions.get(position+1).getFormattedMonthYear().equals(transactions.get(position).getFormattedMonthYear())))?
                View.GONE : View.VISIBLE);

        return convertView;
    }

    private static class ViewHolder{
        public TextView txtMonthYear, txtDate, txtDescription, txtAmount;
        public View divider;
    }
}
