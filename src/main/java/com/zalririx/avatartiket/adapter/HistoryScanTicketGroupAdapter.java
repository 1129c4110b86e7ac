/*
 * Lists grouped receipt-scan records and opens a details screen for any one of them. Pressing a
 * row's detail button stores that row's sale id in the app's shared preferences under SALE_ID and
 * then starts HistoryScanTicketDetailsActivity. The intent carries no extras, so the id reaches
 * the next screen only through those preferences.
 */
package com.zalririx.avatartiket.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalririx.avatartiket.HistoryScanTicketDetailsActivity;
import com.zalririx.avatartiket.R;
import com.zalririx.avatartiket.helper.SharedPreferencesManager;
import com.zalririx.avatartiket.model.HistoryScanTicketGroup;

import java.util.List;

public class HistoryScanTicketGroupAdapter extends RecyclerView.Adapter<HistoryScanTicketGroupAdapter.ViewHolder> {

    private final List<HistoryScanTicketGroup> mValues;
    private final Context mContext;
    /**
     * Opened once in the constructor from the private preferences file named by
     * SharedPreferencesManager.SP_NAME, the same file the detail button writes to.
     */
    private SharedPreferences pref;

    public HistoryScanTicketGroupAdapter (List<HistoryScanTicketGroup> items, Context context) {
        mValues = items;
        mContext = context;
        pref = mContext.getSharedPreferences(SharedPreferencesManager.SP_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_history_scan_ticket_group, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);

        holder.mDate.setText(holder.mItem.datetime);
        holder.mScanner.setText(holder.mItem.name_user);
        holder.mId.setText("No. " + holder.mItem.no_nota);
        // A constant label, because every row in this list is a receipt scan.
        holder.mType.setText("Pindai Nota");

        // Reads holder.mItem at click time, so after a rebind the button uses the item the holder
        // now shows.
        holder.mDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, HistoryScanTicketDetailsActivity.class);
                // Needed because mContext may not be an Activity, and starting an activity from a
                // non-Activity context requires this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(SharedPreferencesManager.SALE_ID, String.valueOf(holder.mItem.id_sale));
                // apply updates the in-memory preferences at once and writes to disk later, so the
                // id is already readable when the started activity queries the same preferences.
                editor.apply();
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Holds one row's views, including the detail button, and the group record bound to it in
     * mItem.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mId;
        public final TextView mType;
        public final TextView mDate;
        public final TextView mScanner;
        public final Button mDetails;
        public final LinearLayout mHeaderList;

        public HistoryScanTicketGroup mItem;

        public ViewHolder (View view) {
            super(view);
            mView = view;
            mId = (TextView) view.findViewById(R.id.tvId);
            mType = (TextView) view.findViewById(R.id.tvTypeScan);
            mDate = (TextView) view.findViewById(R.id.tvDatetime);
            mScanner = (TextView) view.findViewById(R.id.tvScanner);
            mDetails = (Button) view.findViewById(R.id.btnDetail);
            mHeaderList = (LinearLayout) view.findViewById(R.id.headerList);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mDate.getText() + "'";
        }
    }
}
