/*
 * Binds ticket-scan history records to read-only rows, in list order. Each row shows the scan
 * time, the scanner's name, the receipt number and the ticket name under a fixed "Pindai Tiket"
 * label.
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
import com.zalririx.avatartiket.model.HistoryScanTicket;

import java.util.List;

public class HistoryScanTicketAdapter extends RecyclerView.Adapter<HistoryScanTicketAdapter.ViewHolder> {

    private static final String TAG = HistoryScanTicketAdapter.class.getSimpleName();

    /**
     * Held by reference; rows reflect changes to this list only after the owner notifies this
     * adapter.
     */
    private final List<HistoryScanTicket> mValues;
    private final Context mContext;

    public HistoryScanTicketAdapter (List<HistoryScanTicket> items, Context context) {
        mValues = items;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_history_scan_ticket, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);

        holder.mDate.setText(holder.mItem.datetime);
        holder.mScanner.setText(holder.mItem.name_user);
        // The receipt number gets the same "No. " prefix as the print history rows, so receipt 31
        // shows as "No. 31".
        holder.mId.setText("No. " + holder.mItem.no_nota);
        // A constant label, because every row here is a ticket scan, whereas the group list labels
        // its rows as receipt scans.
        holder.mType.setText("Pindai Tiket");
        holder.mTicketName.setText(holder.mItem.ticketName);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the row's views once per inflated layout; mItem is reassigned on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mId;
        public final TextView mType;
        public final TextView mDate;
        public final TextView mScanner;
        public final TextView mTicketName;
        public final LinearLayout mHeaderList;

        public HistoryScanTicket mItem;

        public ViewHolder (View view) {
            super(view);
            mView = view;
            mId = (TextView) view.findViewById(R.id.tvId);
            mType = (TextView) view.findViewById(R.id.tvTypeScan);
            mDate = (TextView) view.findViewById(R.id.tvDatetime);
            mScanner = (TextView) view.findViewById(R.id.tvScanner);
            mTicketName = (TextView) view.findViewById(R.id.tvTicketName);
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
