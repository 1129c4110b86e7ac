/*
 * Shows a list of Ticket objects as rows where the user sets adult and child quantities, either
 * with plus and minus buttons or by typing a number into a dialog. After each change the row's
 * ticket recomputes its totals through hitung(), and updateView redraws the row and writes the
 * grand total from TicketContent.hitungTotal() into the shared total label. Pressing a row's drag
 * handle asks StartDragListener to start a drag. onRowMoved then reorders mValues in place,
 * rebinds the rows that moved and starts a savePositionTicket task. That task deletes and rewrites
 * the stored tickets through SQLiteHandler so the stored order follows the list. Quantities live
 * on the Ticket objects themselves, which the row listeners change directly.
 */
package com.zalririx.avatartiket.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalririx.avatartiket.R;
import com.zalririx.avatartiket.helper.ItemMoveCallback;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.StartDragListener;
import com.zalririx.avatartiket.model.Ticket;
import com.zalririx.avatartiket.model.TicketContent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyTicketRecyclerViewAdapter extends RecyclerView.Adapter<MyTicketRecyclerViewAdapter.ViewHolder> implements ItemMoveCallback.ItemTouchHelperContract {

    /**
     * The caller's list itself, not a copy, so reorders in onRowMoved and quantity changes are
     * visible to whoever passed it in.
     */
    private final List<Ticket> mValues;
    private Context mContext;
    private ViewHolder mHolder;
    View rowView;

    private final StartDragListener mStartDragListener;
    /**
     * Grand-total label owned by the host screen; every row's updateView writes into it, so it
     * shows the sum across all tickets, not one row.
     */
    private final TextView mTotalView;
    /**
     * Opened once per adapter and used later from savePositionTicket on a background thread.
     */
    private SQLiteHandler db;


    public MyTicketRecyclerViewAdapter(Context context, List<Ticket> mValues, TextView totalView, StartDragListener startDragListener) {
        this.mValues = mValues;
        mTotalView = totalView;
        mContext = context;
        mStartDragListener = startDragListener;
        db = new SQLiteHandler(context);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        rowView = parent;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_ticket_sale, parent, false);
        return new ViewHolder(view);
    }




    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        mHolder =holder;
        // Recomputes the derived totals before they are shown, because updateView only reads
        // totalAdult and totalChild and never calculates them.
        mValues.get(position).hitung();
        holder.mItem = mValues.get(position);
        holder.mNameView.setText(mValues.get(position).name);


        updateView(holder,position);
        hide_ticket(holder, position);


        // Only ACTION_DOWN triggers requestDrag, so touching the handle starts a drag at once
        // without a long press. Returning false lets the event continue to other handlers.
        holder.mLayoutDrag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() ==
                        MotionEvent.ACTION_DOWN) {
                    mStartDragListener.requestDrag(holder);
                }
                return false;
            }
        });

        // Each tap changes the quantity by one, recomputes and redraws. The minus handlers do
        // nothing at zero, so a quantity never goes below zero. The captured position is the one
        // from this bind, which onRowMoved keeps current by rebinding moved rows.
        holder.mBtnPlusAdult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.mItem.qtyAdult++;
                holder.mItem.hitung();
                updateView(holder, position);
            }
        });
        holder.mBtnMinusAdult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.mItem.qtyAdult > 0) {
                    holder.mItem.qtyAdult--;
                    holder.mItem.hitung();

                    updateView(holder, position);
                }
            }
        });
        holder.mBtnPlusChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.mItem.qtyChild++;
                holder.mItem.hitung();
                updateView(holder, position);
            }
        });
        holder.mBtnMinusChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.mItem.qtyChild > 0) {
                    holder.mItem.qtyChild--;
                    holder.mItem.hitung();
                    updateView(holder, position);
                }
            }
        });
        // Tapping a quantity number opens the typed-input dialog instead of stepping by one.
        holder.mQtyAdultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formInputQtyAdult(holder, position);

            }
        });
        holder.mQtyChildView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formInputQtyChild(holder, position);

            }
        });
    }

    /**
     * A price of zero hides both the name and price sections for that ticket class. Both branches
     * set visibility explicitly because a recycled holder may still carry GONE from the ticket it
     * showed before.
     */
    private void hide_ticket(ViewHolder holder, int position) {

        int priceChild = mValues.get(position).childPrice;
        int priceAdult = mValues.get(position).adultPrice;

        if (priceChild == 0) {
            holder.layoutTiketNameChild.setVisibility(View.GONE);
            holder.layoutTiketPriceChild.setVisibility(View.GONE);
        }else {
            holder.layoutTiketNameChild.setVisibility(View.VISIBLE);
            holder.layoutTiketPriceChild.setVisibility(View.VISIBLE);
        }
        if (priceAdult == 0) {
            holder.layoutTiketNameAdult.setVisibility(View.GONE);
            holder.layoutTiketPriceAdult.setVisibility(View.GONE);
        }else {
            holder.layoutTiketNameAdult.setVisibility(View.VISIBLE);
            holder.layoutTiketPriceAdult.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Prices, totals and quantities are formatted with grouped thousands and no decimals. For
     * example, 25000 becomes "Rp. 25,000" in a locale that uses commas, and the separator follows
     * the device's default locale.
     */
    private void updateView(ViewHolder holder, int position) {

        DecimalFormat formatter = new DecimalFormat("#,###");

        holder.mAdultPriceView.setText("Rp. " + formatter.format(mValues.get(position).adultPrice));
        holder.mChildPriceView.setText("Rp. " +formatter.format(mValues.get(position).childPrice));
        holder.mTotalAdultView.setText("Rp. " +formatter.format(mValues.get(position).totalAdult));
        holder.mTotalChildView.setText("Rp. " +formatter.format(mValues.get(position).totalChild));
        holder.mQtyAdultView.setText(formatter.format(mValues.get(position).qtyAdult));
        holder.mQtyChildView.setText(formatter.format(mValues.get(position).qtyChild));
        holder.mAdultLabel.setText(mValues.get(position).labelAdult);
        holder.mChildLabel.setText(mValues.get(position).labelChild);

        // A negative grand total is taken as the over-limit signal: the toast appears and
        // mTotalView keeps its previous text, while the row's own fields above are still updated.
        if (TicketContent.hitungTotal()<0) {
            Toast.makeText(mContext, "Total transaksi melebihi batas maksimal nominal transaksi",Toast.LENGTH_LONG).show();
        }else {
            mTotalView.setText("Rp. " + formatter.format(TicketContent.hitungTotal()));
        }
    }

    /**
     * Builds a fresh dialog on each tap; the dialog closes only after a value that passes the
     * length and size check.
     */
    private void formInputQtyAdult(final ViewHolder holder, final int position) {
        View popupInputDialogView = LayoutInflater.from(mContext).inflate(R.layout.popup_input_qty, null);
        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(popupInputDialogView);
        final AlertDialog alert  = alertDialogBuilder.create();

        final EditText total = (EditText) popupInputDialogView.findViewById(R.id.input_qty);

        Button btnSave = (Button)  popupInputDialogView.findViewById(R.id.btnSave);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!total.getText().toString().isEmpty()) {
                    String qty = total.getText().toString();

                    // Up to 100000 is accepted, inclusive. A larger value, or one of more than six
                    // digits, shows a toast and leaves both the dialog and the quantity unchanged.
                    if (qty.length()<=6 && Integer.valueOf(qty)<=100000) {
                        holder.mItem.qtyAdult = Integer.valueOf(qty);
                        holder.mItem.hitung();
                        // On the over-limit path the typed quantity stays on the ticket and the
                        // dialog still closes; only the row redraw is skipped.
                        if (TicketContent.hitungTotal()<0) {
                            Toast.makeText(mContext, "Total transaksi melebihi batas maksimal nominal transaksi",Toast.LENGTH_LONG).show();
                        } else {
                            updateView(holder, position);
                        }
                        alert.dismiss();
                    }else {
                        Toast.makeText(mContext, "Maksimal Pemesanan 100.000 Tiket",Toast.LENGTH_LONG).show();
                    }

                }else {
                    // Empty input keeps the dialog open and marks the field with an error rather
                    // than setting a quantity.
                    total.setError("Masukan jumlah tiket");
                    total.requestFocus();
                }
            }
        });


        // finally, show it
        alert.show();

    }
    /**
     * Dialog for setting the child quantity directly, with the same empty-input handling and
     * limit as the adult dialog.
     */
    private void formInputQtyChild(final ViewHolder holder, final int position) {
        View popupInputDialogView = LayoutInflater.from(mContext).inflate(R.layout.popup_input_qty, null);
        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(popupInputDialogView);
        final AlertDialog alert  = alertDialogBuilder.create();

        final EditText total = (EditText) popupInputDialogView.findViewById(R.id.input_qty);

        Button btnSave = (Button)  popupInputDialogView.findViewById(R.id.btnSave);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!total.getText().toString().isEmpty()) {
                        String qty = total.getText().toString();
                    if (qty.length()<=6 && Integer.valueOf(qty)<=100000) {
                        holder.mItem.qtyChild = 0 ;
                        holder.mItem.qtyChild = Integer.valueOf(qty);
                        holder.mItem.hitung();
                        if (TicketContent.hitungTotal()<0) {
                            Toast.makeText(mContext, "Total transaksi melebihi batas maksimal nominal transaksi",Toast.LENGTH_LONG).show();

                        } else {
                            updateView(holder, position);
                        }
                        alert.dismiss();
                    }else {
                        Toast.makeText(mContext, "Maksimal Pemesanan 100.000 Tiket",Toast.LENGTH_LONG).show();
                    }
                }else {
                    total.setError("Masukan jumlah tiket");
                    total.requestFocus();
                }
            }
        });



        // finally, show it
        alert.show();

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }


    /**
     * Swapping neighbours one step at a time shifts every row in between by one place. For
     * example, moving from 1 to 3 in [A,B,C,D] gives [A,C,B,D] and then [A,C,D,B].
     */
    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mValues, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mValues, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        // Rebinding the moved rows runs onBindViewHolder again, so click listeners pick up each
        // row's new position. The payload keeps each row's view holder, so the dragged row stays
        // under the finger.
        notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(toPosition - fromPosition) + 1, "position");
        // Each move starts its own task, which persists the order as it stands when that task is
        // created.
        new savePositionTicket().execute();

    }

    /**
     * Grey marks the row while it is being dragged, and onRowClear sets it back to white.
     */
    @Override
    public void onRowSelected(ViewHolder myViewHolder) {
        myViewHolder.mView.setBackgroundColor(Color.GRAY);

    }

    @Override
    public void onRowClear(ViewHolder myViewHolder) {
        myViewHolder.mView.setBackgroundColor(Color.WHITE);

    }

    /**
     * Rewrites the stored ticket table in the current list order off the main thread; the result
     * string and onPostExecute carry nothing back to the UI.
     */
    public class savePositionTicket extends AsyncTask<Integer, Void, String> {
        // Copied on the main thread when the task is made, so later moves don't change it mid-save.
        private final List<Ticket> tickets = new ArrayList<>(mValues);

        @Override
        protected String doInBackground(Integer... params) {

            // All rows are deleted before reinserting, so the stored order matches tickets
            // exactly.
            db.deleteAllTicket();
            for (int i = 0; i<tickets.size();i++) {
                // The merchant id is read from the stored merchant details on each iteration and
                // parsed as an int for every row.
                String id_merchant = db.getMerchantDetails().get("id_merchant");
                // Each ticket is re-added with its fields unchanged, so only the insertion order
                // reflects the drag.
                db.addTicket(tickets.get(i).id,tickets.get(i).name, tickets.get(i).desc, tickets.get(i).adultPrice,
                        tickets.get(i).childPrice, tickets.get(i).adultCommission,
                        tickets.get(i).childCommision, Integer.valueOf(id_merchant), 0, tickets.get(i).hide,
                        tickets.get(i).labelAdult,tickets.get(i).labelChild, tickets.get(i).category, tickets.get(i).packet );
            }




            return "OK";
        }
        @Override
        protected void onPostExecute(String result) {

        }

    }

    /**
     * Looks up every child view once when the row is inflated, so binds only set text, visibility
     * and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mNameView;
        public final ImageView mLayoutDrag;
        public final TextView mAdultLabel;
        public final TextView mChildLabel;
        public final TextView mAdultPriceView;
        public final TextView mChildPriceView;
        public final TextView mTotalAdultView;
        public final TextView mTotalChildView;
        public final  TextView mQtyAdultView;
        public final  TextView mQtyChildView;
        public final ImageView mBtnPlusAdult;
        public final ImageView mBtnMinusAdult;
        public final ImageView mBtnPlusChild;
        public final ImageView mBtnMinusChild;
        public final LinearLayout layoutTiketNameChild;
        public final LinearLayout layoutTiketPriceChild;
        public final LinearLayout layoutTiketNameAdult;
        public final LinearLayout layoutTiketPriceAdult;

        /**
         * The ticket currently bound to this row; the quantity listeners change it directly and
         * recompute through hitung().
         */
        public Ticket mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mNameView = (TextView) view.findViewById(R.id.tvTicketName);
            mLayoutDrag = (ImageView) view.findViewById(R.id.button_drag_position);
            mAdultLabel = (TextView) view.findViewById(R.id.tv_label_adult);
            mChildLabel = (TextView) view.findViewById(R.id.tv_label_child);
            mAdultPriceView = (TextView) view.findViewById(R.id.tvPriceAdult);
            mChildPriceView = (TextView) view.findViewById(R.id.tvPriceChild);
            mTotalAdultView = (TextView) view.findViewById(R.id.tvTotalAdult);
            mTotalChildView = (TextView) view.findViewById(R.id.tvTotalChild);
            mQtyAdultView = (TextView) view.findViewById(R.id.tvQtyAdult);
            mQtyChildView = (TextView) view.findViewById(R.id.tvQtyChild);
            mBtnPlusAdult = (ImageView) view.findViewById(R.id.btnPlusAdult);
            mBtnMinusAdult = (ImageView) view.findViewById(R.id.btnMinusAdult);
            mBtnPlusChild = (ImageView) view.findViewById(R.id.btnPlusChild);
            mBtnMinusChild = (ImageView) view.findViewById(R.id.btnMinusChild);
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
