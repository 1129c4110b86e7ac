/*
 * Shows a compact list of Payment records: the name with amount, price and change, each as rupiah
 * with grouped thousands. It uses the same fields and formatting as the detailed payment report,
 * but without date or username. The caller's list is read on each bind, so the caller must notify
 * the adapter after changing it.
 */
package com.zalririx.avatartiket.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalririx.avatartiket.R;
import com.zalririx.avatartiket.model.Payment;

import java.text.DecimalFormat;
import java.util.List;

public class ReportPaymentResumeAdapter extends RecyclerView.Adapter<ReportPaymentResumeAdapter.ViewHolder> {

    private final List<Payment> mValues;


    public ReportPaymentResumeAdapter(List<Payment> items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.report_sale_payment_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.mPaymentName.setText(mValues.get(position).name);
        // For example, a price of 150000 becomes "Rp. 150,000" where the default locale groups
        // with commas; decimals are never shown.
        DecimalFormat formatter = new DecimalFormat("#,###");
        holder.mTotalPayment.setText("Rp. "+ formatter.format(mValues.get(position).amount));
        holder.mTotalPrice.setText("Rp. ".concat(formatter.format(mValues.get(position).price)));
        holder.mTotalChange.setText("Rp. ".concat(formatter.format(mValues.get(position).change)));

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Holds the four text views found once when the row layout is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public final TextView mPaymentName;
        public final TextView mTotalPayment;
        public final TextView mTotalPrice;
        public final TextView mTotalChange;
        public Payment mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mPaymentName = (TextView) view.findViewById(R.id.tvPaymentName);
            mTotalPayment = (TextView) view.findViewById(R.id.tvTotalPayment);
            mTotalPrice = (TextView) view.findViewById(R.id.tvTotalPrice);
            mTotalChange = (TextView) view.findViewById(R.id.tvTotalChange);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mPaymentName.getText() + "'";
        }
    }
}
