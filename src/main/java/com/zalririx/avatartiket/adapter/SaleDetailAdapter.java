/*
 * Shows the tickets of one sale, one row per Ticket, with labels, unit prices, line totals and
 * quantities for the adult and child categories. Each bind first calls the ticket's hitung() and
 * then reads its fields, so the values shown are those left after that call. A row with no
 * quantity in either category, or with hide == 1, collapses to GONE. The child label and price
 * blocks are hidden when the child price is not positive. SyncAdapter builds this adapter over
 * TicketContent.ALL_ITEMS inside its sale detail dialog.
 */
package com.zalririx.avatartiket.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalririx.avatartiket.R;
import com.zalririx.avatartiket.model.Ticket;

import java.text.DecimalFormat;
import java.util.List;

public class SaleDetailAdapter extends RecyclerView.Adapter<SaleDetailAdapter.ViewHolder> {

    private final List<Ticket> mValues;

    public SaleDetailAdapter(List<Ticket> items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sale_detail_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // hitung() runs on every bind, including rebinds of the same row, before any field below
        // is read.
        mValues.get(position).hitung();
        holder.mItem = mValues.get(position);
        holder.mNameView.setText(mValues.get(position).name);
        // For example 25000 becomes 25,000 in a locale that groups with commas; the separator
        // follows the default locale.
        DecimalFormat myFormatter = new DecimalFormat("#,###");
        holder.mAdultLabel.setText(mValues.get(position).labelAdult);
        holder.mChildLabel.setText(mValues.get(position).labelChild);


        String formatAdultPrice = myFormatter.format(mValues.get(position).adultPrice);
        holder.mAdultPriceView.setText("Rp. "+ formatAdultPrice );

        String formatChildPrice = myFormatter.format(mValues.get(position).childPrice);
        holder.mChildPriceView.setText("Rp. "+ formatChildPrice );

        String formatTotalAdult = myFormatter.format(mValues.get(position).totalAdult);
        holder.mTotalAdultView.setText("Rp. "+ formatTotalAdult );

        String formatTotalChild = myFormatter.format(mValues.get(position).totalChild);
        holder.mTotalChildView.setText("Rp. "+ formatTotalChild);

        String formatQtyAdult = myFormatter.format(mValues.get(position).qtyAdult);
        holder.mQtyAdultView.setText(formatQtyAdult  );

        String formatQtyChild = myFormatter.format(mValues.get(position).qtyChild);
        holder.mQtyChildView.setText(formatQtyChild );

        // && binds tighter than ||, so this reads as (both quantities zero) or hide == 1: qtyAdult
        // 0, qtyChild 2, hide 0 keeps the row visible, while qtyAdult 3 with hide 1 hides it.
        if (mValues.get(position).qtyAdult == 0 && mValues.get(position).qtyChild ==0 || mValues.get(position).hide == 1){
            holder.mView.setVisibility(LinearLayout.GONE);
        }else {
            holder.mView.setVisibility(LinearLayout.VISIBLE);
        }
        // A child price of 0 or below hides both child layouts; only these two layouts change
        // here.
        if (mValues.get(position).childPrice <= 0){
            holder.mLayoutLabelChild.setVisibility(LinearLayout.GONE);
            holder.mLayoutPriceChild.setVisibility(LinearLayout.GONE);
        }else{
            holder.mLayoutLabelChild.setVisibility(LinearLayout.VISIBLE);
            holder.mLayoutPriceChild.setVisibility(LinearLayout.VISIBLE);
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
        public final TextView mAdultPriceView;
        public final TextView mChildPriceView;
        public final TextView mTotalAdultView;
        public final TextView mTotalChildView;
        public final TextView mQtyAdultView;
        public final TextView mQtyChildView;
        public final LinearLayout mLayoutLabelChild;
        public final LinearLayout mLayoutPriceChild;

        public Ticket mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mNameView = (TextView) view.findViewById(R.id.tvTicketName);
            mAdultLabel = (TextView) view.findViewById(R.id.tv_label_adult);
            mChildLabel = (TextView) view.findViewById(R.id.tv_label_child);
            mAdultPriceView = (TextView) view.findViewById(R.id.tvPriceAdult);
            mChildPriceView = (TextView) view.findViewById(R.id.tvPriceChild);
            mTotalAdultView = (TextView) view.findViewById(R.id.tvTotalAdult);
            mTotalChildView = (TextView) view.findViewById(R.id.tvTotalChild);
            mQtyAdultView= (TextView) view.findViewById(R.id.tvQtyAdult);
            mQtyChildView = (TextView) view.findViewById(R.id.tvQtyChild);
            mLayoutLabelChild = (LinearLayout) view.findViewById(R.id.layout_label_child);
            mLayoutPriceChild = (LinearLayout) view.findViewById(R.id.layout_price_child);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mNameView.getText() + "'";
        }
    }
}
