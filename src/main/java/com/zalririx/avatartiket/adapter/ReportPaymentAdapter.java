/*
 * Shows a list of Payment records as report rows with the date, payment name and username, plus
 * amount, price and change, each as rupiah with grouped thousands. The adapter keeps the caller's
 * list reference and reads it on every bind. Changes to that list only appear after the caller
 * notifies the adapter, as RecyclerView requires.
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

public class ReportPaymentAdapter extends RecyclerView.Adapter<ReportPaymentAdapter.ViewHolder> {

    private final List<Payment> mValues;

    public ReportPaymentAdapter(List<Payment> items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_report_payment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.mDate.setText(mValues.get(position).date);
        holder.mPaymentName.setText(mValues.get(position).name);
        holder.mUsername.setText(mValues.get(position).username);
        // The "#,###" pattern groups thousands and shows no decimals, so an amount of 75000
        // displays as "Rp. 75,000" in a locale that uses commas. The separator comes from the
        // device's default locale.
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
     * Caches the six text views found once at creation so each bind only sets text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public final TextView mDate;
        public final TextView mPaymentName;
        public final TextView mUsername;
        public final TextView mTotalPayment;
        public final TextView mTotalPrice;
        public final TextView mTotalChange;
        public Payment mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mDate = (TextView) view.findViewById(R.id.tvDate);
            mPaymentName = (TextView) view.findViewById(R.id.tvTypePayment);
            mUsername = (TextView) view.findViewById(R.id.tvUsername);
            mTotalPayment = (TextView) view.findViewById(R.id.tvTotalPayment);
            mTotalPrice = (TextView) view.findViewById(R.id.tvTotalPrice);
            mTotalChange = (TextView) view.findViewById(R.id.tvTotalChange);
        }

        /**
         * Adds the payment name to the default description, which helps when logging holders.
         */
        @Override
        public String toString() {
            return super.toString() + " '" + mPaymentName.getText() + "'";
        }
    }
}
