/*
 * Renders each ticket as a summary row: name, adult and child unit prices, line totals with an
 * "Rp." prefix, and quantities with their labels. Binding calls hitung() on the ticket first, so
 * the totals shown are read after it runs. hide_ticket then collapses the adult or child sections
 * whose quantity is zero. The whole row is set GONE when both quantities are zero or hide equals
 * 1.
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
import java.text.NumberFormat;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Ticket}.
 */
public class TicketSummaryRecyclerViewAdapter extends RecyclerView.Adapter<TicketSummaryRecyclerViewAdapter.ViewHolder> {

    /**
     * Shared by reference with the caller; its size drives getItemCount.
     */
    private final List<Ticket> mValues;

    public TicketSummaryRecyclerViewAdapter(List<Ticket> items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_ticket_summary, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        mValues.get(position).hitung();
        holder.mItem = mValues.get(position);
        holder.mNameView.setText(mValues.get(position).name);

        NumberFormat formatter = new DecimalFormat("#,###");
        // Prices and totals get the "Rp. " prefix plus grouping, so an adultPrice of 25000 shows
        // as "Rp. 25,000" in an English locale.
        holder.mAdultPriceView.setText("Rp. "+ formatter.format(mValues.get(position).adultPrice));
        holder.mChildPriceView.setText("Rp. " + formatter.format(mValues.get(position).childPrice));
        holder.mTotalAdultView.setText("Rp. " + formatter.format(mValues.get(position).totalAdult));
        holder.mTotalChildView.setText("Rp. " + formatter.format(mValues.get(position).totalChild));
        holder.mQtyAdultView.setText(formatter.format(mValues.get(position).qtyAdult));
        holder.mQtyChildView.setText(formatter.format(mValues.get(position).qtyChild));
        holder.mAdultLabel.setText(mValues.get(position).labelAdult);
        holder.mChildLabel.setText(mValues.get(position).labelChild);
        // Runs before the whole-row check. If both quantities are zero the row goes GONE anyway,
        // so this only changes what is seen when exactly one side is zero.
        hide_ticket(holder, position);

        // The explicit VISIBLE restores a row whose reused holder was hidden earlier.
        if ((mValues.get(position).qtyAdult == 0 && mValues.get(position).qtyChild == 0)
                || (mValues.get(position).hide == 1)){
            holder.mView.setVisibility(View.GONE);
        } else {
            holder.mView.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Handles each age group separately: qtyChild 0 with qtyAdult 4 hides both child layouts and
     * shows both adult ones. Every branch sets visibility because the layouts belong to recycled
     * holders that may carry an older state.
     */
    private void hide_ticket(TicketSummaryRecyclerViewAdapter.ViewHolder holder, int position){

        int qtyChild = mValues.get(position).qtyChild;
        int qtyAdult = mValues.get(position).qtyAdult;

        if (qtyChild == 0){
            holder.layoutTiketNameChild.setVisibility(View.GONE);
            holder.layoutTiketPriceChild.setVisibility(View.GONE);
        } else {
            holder.layoutTiketNameChild.setVisibility(View.VISIBLE);
            holder.layoutTiketPriceChild.setVisibility(View.VISIBLE);
        }

        if (qtyAdult == 0){
            holder.layoutTiketNameAdult.setVisibility(View.GONE);
            holder.layoutTiketPriceAdult.setVisibility(View.GONE);
        } else {
            holder.layoutTiketNameAdult.setVisibility(View.VISIBLE);
            holder.layoutTiketPriceAdult.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up every view once in the constructor, so binding only sets text and visibility. If
     * the inflated layout lacks one of these ids, findViewById returns null and that field stays
     * null.
     */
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

        /**
         * Wrappers around the name and price blocks of each age group, toggled in pairs by
         * hide_ticket.
         */
        public final LinearLayout layoutTiketNameChild;
        public final LinearLayout layoutTiketPriceChild;
        public final LinearLayout layoutTiketNameAdult;
        public final LinearLayout layoutTiketPriceAdult;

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
            mQtyAdultView = (TextView) view.findViewById(R.id.tvQtyAdult);
            mQtyChildView = (TextView) view.findViewById(R.id.tvQtyChild);

            layoutTiketNameChild = (LinearLayout) view.findViewById(R.id.layout_nama_tiket_anak);
            layoutTiketPriceChild = (LinearLayout) view.findViewById(R.id.layout_harga_tiket_anak);
            layoutTiketNameAdult = (LinearLayout) view.findViewById(R.id.layout_nama_tiket_dewasa);
            layoutTiketPriceAdult = (LinearLayout) view.findViewById(R.id.layout_harga_tiket_dewasa);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mNameView.getText() + "'";
        }
    }
}
