/*
 * Shows one report row per Ticket in a RecyclerView. Each row layout is inflated once, its
 * ViewHolder finds the text views once, and onBindViewHolder copies the ticket's name, money
 * totals, quantities and category labels into them. Money values get a "Rp. " prefix and grouped
 * digits, while quantities get grouped digits only.
 */
package com.zalririx.avatartiket.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalririx.avatartiket.R;
import com.zalririx.avatartiket.model.Ticket;

import java.text.DecimalFormat;
import java.util.List;

public class ReportTicketAdapter extends RecyclerView.Adapter<ReportTicketAdapter.ViewHolder> {

    /**
     * The caller's list, kept without copying; getItemCount and binding both read it directly, so
     * callers that change it must notify the adapter themselves.
     */
    private final List<Ticket> mValues;


    public ReportTicketAdapter(List<Ticket> items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.report_ticket_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        // The tvDate view is filled with the ticket's name.
        holder.mDate.setText(mValues.get(position).name);
        // With the "#,###" pattern 1500000 formats as 1,500,000, using the grouping separator of
        // the default locale, and any fraction is rounded away.
        DecimalFormat myFormatter = new DecimalFormat("#,###");


        String formatTotal = myFormatter.format(mValues.get(position).total);
        holder.mTotal.setText("Rp. "+ formatTotal);

        String formatTotalAdult = myFormatter.format(mValues.get(position).totalAdult);
        holder.mTotalAdult.setText("Rp. "+ formatTotalAdult);

        String formatTotalChild = myFormatter.format(mValues.get(position).totalChild);
        holder.mTotalChild.setText("Rp. "+ formatTotalChild);

        String formatQtyAdult = myFormatter.format(mValues.get(position).qtyAdult);
        holder.mQtyAdult.setText(formatQtyAdult);

        String formatQtyChild = myFormatter.format(mValues.get(position).qtyChild);
        holder.mQtyChild.setText(formatQtyChild);

        // The labels are the ticket's own category names, prefixed with "Total ".
        holder.mAdultLabel.setText("Total "+mValues.get(position).labelAdult);
        holder.mChildLabel.setText("Total "+mValues.get(position).labelChild);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Holds the row's views, found once at inflation, so binding does not search the view tree
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mDate;
        public final TextView mTotal;
        public final TextView mTotalAdult;
        public final TextView mTotalChild;
        public final TextView mQtyAdult;
        public final TextView mQtyChild;
        public final TextView mAdultLabel, mChildLabel;

        public Ticket mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mDate = (TextView) view.findViewById(R.id.tvDate);
            mTotal = (TextView) view.findViewById(R.id.tvTotal);
            mTotalAdult = (TextView) view.findViewById(R.id.tvTotalAdult);
            mTotalChild = (TextView) view.findViewById(R.id.tvTotalChild);
            mQtyAdult = (TextView) view.findViewById(R.id.tvQtyAdult);
            mQtyChild = (TextView) view.findViewById(R.id.tvQtyChild);
            mAdultLabel = (TextView) view.findViewById(R.id.tv_label_adult);
            mChildLabel = (TextView) view.findViewById(R.id.tv_label_child);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mDate.getText() + "'";
        }
    }
}
