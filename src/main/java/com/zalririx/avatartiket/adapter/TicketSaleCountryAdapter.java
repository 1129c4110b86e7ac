/*
 * Binds a list of Ticket objects into rows showing the ticket name and the adult and child
 * quantities with their labels. Each bind calls hitung() on the ticket before reading any of its
 * fields, then formats the counts with digit grouping. A row collapses when both quantities are
 * zero or the ticket's hide flag equals 1, so the list can hold entries that never appear on
 * screen.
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
import java.text.NumberFormat;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Ticket}.
 */
public class TicketSaleCountryAdapter extends RecyclerView.Adapter<TicketSaleCountryAdapter.ViewHolder> {

    /**
     * Holds the caller's list by reference, so getItemCount follows whatever size that list has
     * when the RecyclerView asks.
     */
    private final List<Ticket> mValues;

    public TicketSaleCountryAdapter(List<Ticket> items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_ticket_visitor, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // hitung() runs on every bind, including rebinds while scrolling, and always before the
        // quantities and labels below are read.
        mValues.get(position).hitung();
        holder.mItem = mValues.get(position);
        holder.mNameView.setText(mValues.get(position).name);

        // With the grouping pattern, a quantity of 1234 shows as "1,234", using the default
        // locale's separator.
        NumberFormat formatter = new DecimalFormat("#,###");

        holder.mQtyAdultView.setText(formatter.format(mValues.get(position).qtyAdult));
        holder.mQtyChildView.setText(formatter.format(mValues.get(position).qtyChild));
        holder.mAdultLabel.setText(mValues.get(position).labelAdult);
        holder.mChildLabel.setText(mValues.get(position).labelChild);

        // The else branch is needed because holders are recycled: a view set GONE for one ticket
        // would stay hidden when reused for a visible one.
        if ((mValues.get(position).qtyAdult == 0 && mValues.get(position).qtyChild == 0)
                || (mValues.get(position).hide == 1)){
            holder.mView.setVisibility(View.GONE);
        } else {
            holder.mView.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mNameView;
        public final TextView mAdultLabel;
        public final TextView mChildLabel;
        public final TextView mQtyAdultView;
        public final TextView mQtyChildView;
        public Ticket mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mNameView = (TextView) view.findViewById(R.id.tvTicketName);
            mAdultLabel = (TextView) view.findViewById(R.id.tv_label_adult);
            mChildLabel = (TextView) view.findViewById(R.id.tv_label_child);
            mQtyAdultView = (TextView) view.findViewById(R.id.tvQtyAdult);
            mQtyChildView = (TextView) view.findViewById(R.id.tvQtyChild);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mNameView.getText() + "'";
        }
    }
}
