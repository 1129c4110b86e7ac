/*
 * Shows a list of Ticket objects as sale report rows, with the grand total, the adult and child
 * totals and both quantities. Amounts get a rupiah prefix, and every number, including quantities,
 * uses grouped thousands. The caller's list is read directly on each bind, so the caller must
 * notify the adapter after changing it.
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

public class ReportSaleAdapter extends RecyclerView.Adapter<ReportSaleAdapter.ViewHolder> {

    private final List<Ticket> mValues;


    public ReportSaleAdapter(List<Ticket> items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.report_sale_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        // The view held in mDate is given the ticket's name, not a date.
        holder.mDate.setText(mValues.get(position).name);
        DecimalFormat formatter = new DecimalFormat("#,###");
        holder.mTotal.setText("Rp. "+ formatter.format(mValues.get(position).total));
        holder.mTotalAdult.setText("Rp. ".concat(formatter.format(mValues.get(position).totalAdult)));
        holder.mTotalChild.setText("Rp. ".concat(formatter.format(mValues.get(position).totalChild)));
        // Quantities also go through the grouping formatter, so 1200 tickets display as "1,200" in
        // a comma locale, without the "Rp." prefix.
        holder.mQtyAdult.setText(formatter.format(mValues.get(position).qtyAdult));
        holder.mQtyChild.setText(formatter.format(mValues.get(position).qtyChild));

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Caches the six text views looked up once when the row layout is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public final TextView mDate;
        public final TextView mTotal;
        public final TextView mTotalAdult;
        public final TextView mTotalChild;
        public final  TextView mQtyAdult;
        public final  TextView mQtyChild;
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

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mDate.getText() + "'";
        }
    }
}
