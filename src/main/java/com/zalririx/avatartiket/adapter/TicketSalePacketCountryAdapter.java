/*
 * Lists tickets as package rows showing a country name and the combined adult-plus-child quantity.
 * Rows with no quantity or a hide flag of 1 are collapsed. Each row's details link opens a dialog
 * with three required text fields: name, institution and purpose. The Save button dismisses the
 * dialog only once all three are non-empty. Otherwise it puts an error on the first empty field
 * and moves focus there.
 */
package com.zalririx.avatartiket.adapter;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalririx.avatartiket.R;
import com.zalririx.avatartiket.model.Ticket;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class TicketSalePacketCountryAdapter extends RecyclerView.Adapter<TicketSalePacketCountryAdapter.ViewHolder> {

    private final List<Ticket> mValues;
    /**
     * Used only to inflate and build the details dialog, so it must be able to show an AppCompat
     * AlertDialog, such as an Activity.
     */
    private final Context mContext;

    public TicketSalePacketCountryAdapter(List<Ticket> mItems, Context context) {
        mValues = mItems;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_sale_paket_country, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        mValues.get(position).hitung();
        holder.mItem = mValues.get(position);
        holder.mNameView.setText(mValues.get(position).name);

        NumberFormat formatter = new DecimalFormat("#,###");

        // Shows one combined figure rather than separate counts: qtyAdult 3 and qtyChild 2 display
        // as "5", and a sum of 1200 shows as "1,200" in an English locale.
        holder.mQtyPacket.setText(formatter.format(mValues.get(position).qtyAdult + mValues.get(position).qtyChild));

        // Setting VISIBLE explicitly undoes a GONE left on a recycled holder.
        if ((mValues.get(position).qtyAdult == 0 && mValues.get(position).qtyChild == 0)
                || (mValues.get(position).hide == 1)){
            holder.mView.setVisibility(View.GONE);
        } else {
            holder.mView.setVisibility(View.VISIBLE);
        }

        // Each bind replaces the previous listener. It ignores the position, so every row opens
        // the same kind of freshly built dialog.
        holder.mAddDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogInputDataPenyewa();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mNameView;
        public final TextView mQtyPacket;
        public final TextView mAddDetails;
        public Ticket mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mNameView = (TextView) view.findViewById(R.id.tvCountryName);
            mQtyPacket = (TextView) view.findViewById(R.id.tvTotalPacket);
            mAddDetails = (TextView) view.findViewById(R.id.tvAddDetails);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mNameView.getText() + "'";
        }
    }

    /**
     * Builds a new dialog on each call. The form is inflated with a null parent, so layout_
     * attributes on its root view are ignored.
     */
    private void dialogInputDataPenyewa(){
        View viewDialog = LayoutInflater.from(mContext).inflate(R.layout.form_data_sale_packet, null);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);

        alertBuilder.setView(viewDialog);
        // Final so the Save listener can dismiss this exact dialog instance.
        final AlertDialog ad = alertBuilder.create();

        final EditText namaPenyewa = (EditText) viewDialog.findViewById(R.id.input_name);
        final EditText instansiPenyewa = (EditText) viewDialog.findViewById(R.id.input_instansi);
        final EditText tujuanPenyewa = (EditText) viewDialog.findViewById(R.id.input_keperluan);
        Button btnSave = (Button) viewDialog.findViewById(R.id.btnSave);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nama = namaPenyewa.getText().toString();
                String instansi = instansiPenyewa.getText().toString();
                String tujuan = tujuanPenyewa.getText().toString();

                // Checks run in field order, so at most one error appears per tap. For example,
                // with the name filled and the other two empty, only the institution field gets
                // the message and focus.
                if (!nama.isEmpty() && !instansi.isEmpty() && !tujuan.isEmpty()){
                    ad.dismiss();
                } else {
                    if (nama.isEmpty()){
                        namaPenyewa.setError("Masukan nama penyewa");
                        namaPenyewa.requestFocus();
                    } else if (instansi.isEmpty()) {
                        instansiPenyewa.setError("Masukan instansi penyewa");
                        instansiPenyewa.requestFocus();
                    } else if (tujuan.isEmpty()) {
                        tujuanPenyewa.setError("Masukan keperluan penyewaan");
                        tujuanPenyewa.requestFocus();
                    }
                }

            }
        });
        ad.show();
    }


}
