package com.zalririx.avatartiket.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalririx.avatartiket.R;
import com.zalririx.avatartiket.model.Ticket;

import java.util.List;

/**
 * Rows of the ticket visibility popup. The "Tampilkan" box sets the ticket's hide flag in the
 * caller's list (checked 0, unchecked 1); MainActivity's Save posts it.
 */
public class TicketVisibilityAdapter extends RecyclerView.Adapter<TicketVisibilityAdapter.ViewHolder> {

    private final List<Ticket> mValues;

    public TicketVisibilityAdapter(List<Ticket> items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_ticket_visibility, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.mNameView.setText(holder.mItem.name);
        // The listener is removed first so that rebinding a recycled row does not change the
        // ticket it showed before.
        holder.mShowView.setOnCheckedChangeListener(null);
        holder.mShowView.setChecked(holder.mItem.hide == 0);
        holder.mShowView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                holder.mItem.hide = isChecked ? 0 : 1;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mNameView;
        public final CheckBox mShowView;
        public Ticket mItem;

        public ViewHolder(View view) {
            super(view);
            mNameView = (TextView) view.findViewById(R.id.tvTicketName);
            mShowView = (CheckBox) view.findViewById(R.id.cbShow);
        }
    }
}
