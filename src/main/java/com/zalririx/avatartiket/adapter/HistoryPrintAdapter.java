/*
 * Binds print-history records to rows showing the date, the user id, the sale number and the kind
 * of print, in the order the list holds them, with no filtering or sorting.
 */
package com.zalririx.avatartiket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalririx.avatartiket.R;
import com.zalririx.avatartiket.model.HistoryPrint;

import java.util.List;

public class HistoryPrintAdapter extends RecyclerView.Adapter<HistoryPrintAdapter.ViewHolder> {

    private static final String TAG = HistoryPrintAdapter.class.getSimpleName();

    /**
     * Held by reference; changes made to this list elsewhere appear only after the owner notifies
     * this adapter.
     */
    private final List<HistoryPrint> mValues;
    private final Context mContext;

    public HistoryPrintAdapter (List<HistoryPrint> items, Context context) {
        mValues = items;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_history_print, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);

        holder.mDate.setText(holder.mItem.datetime);
        holder.mCashier.setText(holder.mItem.id_user);
        // The sale id is prefixed with "No. ", so id 57 shows as "No. 57".
        holder.mId.setText("No. " + holder.mItem.id_sale);

        // Only type "0" is shown as a receipt-only print; any other value, such as "1", is shown
        // as receipt and ticket.
        if (holder.mItem.type.equals("0"))
            holder.mType.setText("Cetak Nota");
        else
            holder.mType.setText("Cetak Nota & Tiket");
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the row's views once per inflated layout, so rebinding only sets text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mId;
        public final TextView mType;
        public final TextView mDate;
        public final TextView mCashier;
        public final LinearLayout mHeaderList;

        public HistoryPrint mItem;

        public ViewHolder (View view) {
            super(view);
            mView = view;
            mId = (TextView) view.findViewById(R.id.tvId);
            mType = (TextView) view.findViewById(R.id.tvTypePrint);
            mDate = (TextView) view.findViewById(R.id.tvDatetime);
            mCashier = (TextView) view.findViewById(R.id.tvCashier);
            mHeaderList = (LinearLayout) view.findViewById(R.id.headerList);

        }

        /**
         * Appends the shown date text to the default holder description.
         */
        @Override
        public String toString() {
            return super.toString() + " '" + mDate.getText() + "'";
        }
    }
}
