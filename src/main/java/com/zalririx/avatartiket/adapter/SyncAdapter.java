/*
 * Lists locally stored sales and lets the user view or upload each one. Binding builds a receipt
 * number from the merchant and client ids in SQLiteHandler plus the sale id, and wires two
 * buttons. Detail saves that number in nomerReceips, shows the progress dialog and runs
 * loadSaleDetail, which refills the shared TicketContent from the database and then opens a dialog
 * listing it. Upload flags the sale through updateProcessUploaded and posts the sale with its
 * tickets, payments, QR codes and countries through Volley. On a "true" success flag it marks the
 * sale uploaded and removes its row. Both flows share one ProgressDialog.
 */
package com.zalririx.avatartiket.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalririx.avatartiket.R;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.StringObject;
import com.zalririx.avatartiket.helper.WebserviceManager;
import com.zalririx.avatartiket.model.Country;
import com.zalririx.avatartiket.model.Payment;
import com.zalririx.avatartiket.model.Sale;
import com.zalririx.avatartiket.model.Ticket;
import com.zalririx.avatartiket.model.TicketContent;
import com.zalririx.avatartiket.model.TicketQRCode;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncAdapter extends RecyclerView.Adapter<SyncAdapter.ViewHolder> {

    private static final String TAG = SyncAdapter.class.getSimpleName();
    private final List<Sale> mValues;
    /**
     * Receipt number of the row whose detail was last requested; openForm shows it, so it must be
     * set before loadSaleDetail runs.
     */
    private String nomerReceips = "A";

    private SQLiteHandler db;
    /**
     * A single non-cancelable dialog shared by the detail and upload flows.
     */
    private ProgressDialog pDialog;
    private final Context mContext;
    private WebserviceManager webservice;
    private String urlWebservice;

    public SyncAdapter(List<Sale> items, Context context) {
        mValues = items;
        mContext = context;
        db = new SQLiteHandler(mContext);
        // Progress dialog
        pDialog = new ProgressDialog(mContext, R.style.ProgressTheme);
        pDialog.setCancelable(false);
        webservice = new WebserviceManager(mContext);
        // The base URL is read once here; the upload path from AppConfig is appended to it for
        // each request.
        urlWebservice = webservice.getUrlWebservice();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sync_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        HashMap<String, String> params = db.getMerchantDetails();
        String MerchantId = params.get("id_merchant");
        String ClientId = params.get("id_client");
        // Ids are joined as text, not added: merchant "12", client "3" and sale id 45 give temp
        // "12345".
        String temp = MerchantId + ClientId + mValues.get(position).id;
        String prefix = "A";
        String receiptNumber = "A";
        // pad the receipt number with zeros up to 8 characters
        for(int i = 0; i < (8 - temp.length()); i++){
            prefix+="0";
        }
        // The loop adds 8 - temp.length() zeros after the "A", so "12345" becomes "A00012345"; a
        // temp of eight or more characters gets no zeros and is used whole.
        receiptNumber = prefix + temp;

        holder.mItem = mValues.get(position);
        holder.mDate.setText(mValues.get(position).date);
        holder.mCashier.setText(mValues.get(position).cashier);
        holder.mId.setText(receiptNumber);
        DecimalFormat myFormatter = new DecimalFormat("#,###");

        String formatGrandTotal = myFormatter.format(mValues.get(position).grandTotal);
        holder.mGrandTotal.setText("Rp. "+ formatGrandTotal);

        String formatTotalPayment = myFormatter.format(mValues.get(position).totalPayment);
        holder.mTotalPayment.setText("Rp. "+ formatTotalPayment );
        
        // Both listeners read holder.mItem at click time, and this bind has just set it, so a
        // recycled row acts on the sale it now shows.
        holder.mBtnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from the displayed text so the dialog shows the same receipt number as the
                // row.
                nomerReceips = holder.mId.getText().toString();
                showDialog();
                new loadSaleDetail().execute(holder.mItem);
            }
        });

        holder.mBtnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertSale(holder.mItem, position);
            }
        });

    }

    /**
     * Builds the sale detail dialog from the sale's header fields and from the tickets currently
     * in TicketContent.ALL_ITEMS, so it must run after loadSaleDetail has filled that list.
     */
    private void openForm(Sale sale) {
        View dialog = LayoutInflater.from(mContext)
                .inflate(R.layout.sale_detail_popup, null);
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(mContext, R.style.MyDialogTheme);
        builder.setView(dialog);

        TextView tvId = (TextView) dialog.findViewById(R.id.tvId);
        TextView tvDate = (TextView) dialog.findViewById(R.id.tvDate);
        TextView tvCashier = (TextView) dialog.findViewById(R.id.tvCashier);
        TextView tvGrandTotal = (TextView) dialog.findViewById(R.id.tvGrandTotal);
        TextView tvTotalPayment = (TextView) dialog.findViewById(R.id.tvTotalPayment);

        tvId.setText(nomerReceips);
        tvDate.setText(sale.date);
        tvCashier.setText(sale.cashier);
        DecimalFormat myFormatter = new DecimalFormat("#,###");

        String formatGrandTotal = myFormatter.format(sale.grandTotal);
        tvGrandTotal.setText("Rp. "+ formatGrandTotal);

        String formatTotalPayment = myFormatter .format(sale.totalPayment);
        tvTotalPayment.setText("Rp. "+ formatTotalPayment );



        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The list inside the dialog is bound to the shared static list itself, not to a copy.
        recyclerView.setAdapter(new SaleDetailAdapter(TicketContent.ALL_ITEMS));

        builder.setCancelable(true)
                .setNegativeButton(R.string.option_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Loads a sale's tickets off the main thread: doInBackground clears and refills the static
     * TicketContent list, then onPostExecute, back on the main thread, closes the progress dialog
     * and opens the detail dialog.
     */
    private class loadSaleDetail extends AsyncTask<Sale, Void, Sale> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Sale doInBackground(Sale... params) {
            // disini kita akan mulai sendiri menjalankan threadnya

            // siapkan TicketContent yang mau dipakai
            TicketContent.clearItem();

            // load detail tiket penjualan
            List<Ticket> tickets = db.getSaleDetail(
                    String.valueOf(params[0].id));
            for (int i = 0; i < tickets.size(); i++) {
                TicketContent.addItem(tickets.get(i));
            }
            Log.d(TAG, "doInBackground: " + tickets.size());
            // The same Sale is passed on to onPostExecute, which needs its header fields for the
            // dialog.
            return params[0];
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // bisa kita pakai untuk mengupdate tampilan
        }

        @Override
        protected void onPostExecute(Sale result) {
            // disini kita akan buka detailnya
            hideDialog();
            openForm(result);

        }
    }

    /**
     * Flags the sale as being processed, reads its extra fields from the database and queues a
     * form POST. A "true" success flag marks the sale uploaded and removes the row at position.
     * Any other flag, unparsable JSON or a network error only shows a toast and leaves the row in
     * place.
     */
    private void insertSale(final Sale sale, final int position) {

        // This update is made before the request is sent, and nothing here reverts it when the
        // upload fails.
        db.updateProcessUploaded(sale.id, 1);
        HashMap<String, String> params = db.getDataSale(sale.id);
        // These values are read now, at click time, and captured for getParams; the ticket,
        // payment, QR and country lists are read later, when Volley builds the body.
        final String email = params.get(StringObject.EMAIL);
        final String code_receipt = params.get(StringObject.CODE_RECEIPTS);
        final String nomor_va = params.get(StringObject.NOMOR_VA);
        final String sale_status = params.get(StringObject.SALE_STATUS);
        final String pay_datetime = params.get(StringObject.PAY_DATETIME);
        final String nama_pembeli = params.get(StringObject.NAMA_PEMBELI);
        final String isUpped = params.get(StringObject.SALE_IS_UPPED);
        String tag_string_req = "req_insert_sale";
        pDialog.setMessage("Menyimpan ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlWebservice + AppConfig.URL_UPLOAD_SALE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "insert sale Response: " + response.toString());
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getString throws JSONException when "sukses" is missing, which falls into
                    // the catch below; any value other than the text "true" counts as failure.
                    String sukses = jObj.getString("sukses");
                    // Check the success flag in json
                    if (sukses.equals("true")){
                        db.updateSaleUploaded(sale.id);
                        // removeAt runs before the second hideDialog; the dialog was already
                        // dismissed at the top of onResponse, so that later call does nothing.
                        removeAt(position);
                        hideDialog();
                    } else {
                        Toast.makeText(mContext,
                                "Data gagal disimpan ke server" , Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(mContext,
                            "Gagal terhubung ke server, pastikan anda terhubung ke internet", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "insert sale Error: " + error.getMessage());
                Toast.makeText(mContext,
                        "Gagal terhubung ke server, pastikan anda terhubung ke internet", Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to upload url
                List<Ticket> saleDetail = db.getSaleDetail(
                        String.valueOf(sale.id));

                List<Payment> salePayment = db.getSalePayment(
                        String.valueOf(sale.id));

                List<TicketQRCode> ticketQRCode = db.getTicketQRCode(sale.id);

                List<Country> saleCountry = db.getSaleCountry(sale.id);

                HashMap<String, String> params = db.getMerchantDetails();
                String ClientId = params.get("id_client");
                String MerchantId = params.get("id_merchant");

                Map<String, String> iniParam = new HashMap<String, String>();

                // Numeric sale fields are sent as text via String.valueOf, and both sale_date and
                // visit_date carry sale.date.
                iniParam.put("id_user", String.valueOf(sale.idCashier));
                iniParam.put("total_pay", String.valueOf(sale.totalPayment));
                iniParam.put("price_total", String.valueOf(sale.grandTotal));
                iniParam.put("id_client", ClientId);
                iniParam.put("id_offline", String.valueOf(sale.id));
                iniParam.put("sale_date", sale.date);
                iniParam.put("visit_date", sale.date);
                iniParam.put("id_merchant", MerchantId);
                // arrival_code is always sent as a single space.
                iniParam.put("arrival_code", " ");
                // code_receipt from the sale row is sent under the key sale_address.
                iniParam.put("sale_address", code_receipt);
                iniParam.put("email", email);
                iniParam.put("no_va_bpd", nomor_va);
                iniParam.put("sale_status", sale_status );
                iniParam.put("pay_datetime", pay_datetime);
                iniParam.put("cust_name", nama_pembeli);
                iniParam.put("is_upped", isUpped);

                // Each list has its own counter, so its keys start at 0: two tickets give
                // id_ticket[0] and id_ticket[1], and countries use nested keys such as
                // dataPax[0][male].
                int no = 0;
                for (Ticket item : saleDetail) {
                    iniParam.put("id_ticket[" + no + "]", String.valueOf(item.id));
                    iniParam.put("adult[" + no + "]", String.valueOf(item.qtyAdult));
                    iniParam.put("child[" + no + "]", String.valueOf(item.qtyChild));
                    iniParam.put("price_adult[" + no + "]", String.valueOf(item.adultPrice));
                    iniParam.put("price_child[" + no + "]", String.valueOf(item.childPrice));
                    iniParam.put("comm_adult[" + no + "]", String.valueOf(item.adultCommission));
                    iniParam.put("comm_child[" + no + "]", String.valueOf(item.childCommision));
                    iniParam.put("label_adult[" + no + "]", String.valueOf(item.labelAdult));
                    iniParam.put("label_child[" + no + "]", String.valueOf(item.labelChild));
                    no++;
                }
                int mark = 0;
                for (Payment item : salePayment) {
                    iniParam.put("id_payment[" + mark + "]", item.id);
                    iniParam.put("amount[" + mark + "]", String.valueOf(item.amount));
                    mark++;
                }
                int arr = 0;
                for (TicketQRCode item : ticketQRCode) {
                    iniParam.put("id_ticket_ticket[" + arr + "]", String.valueOf(item.id_ticket));
                    iniParam.put("type[" + arr + "]", String.valueOf(item.type));
                    // The QR code's ticket_code is sent as ticket_address.
                    iniParam.put("ticket_address[" + arr + "]", String.valueOf(item.ticket_code));
                    arr++;
                }
                int aa =0;
                for (Country item : saleCountry) {
                    iniParam.put("dataPax[" + aa + "][id_country]", String.valueOf(item.id));
                    iniParam.put("dataPax[" + aa + "][male]", String.valueOf(item.totalMale));
                    iniParam.put("dataPax[" + aa + "][female]", String.valueOf(item.totalFemale));
                    aa++;
                }

                return iniParam;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    /**
     * The isShowing checks here and in hideDialog make a repeated call a no-op.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Removes the sale and announces the removal, then marks rows from position onward as changed,
     * so the rows that shifted up rebind with their new sale, receipt number and listeners.
     */
    public void removeAt(int position) {
        mValues.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mValues.size());
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Caches the row's views; mBtnDetail and mBtnUpload get new listeners on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mId;
        public final TextView mDate;
        public final TextView mCashier;
        public final TextView mGrandTotal;
        public final TextView mTotalPayment;
        public final Button mBtnDetail,  mBtnUpload;

        /**
         * Set in onBindViewHolder and read by both button listeners.
         */
        public Sale mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mId = (TextView) view.findViewById(R.id.tvId);
            mDate = (TextView) view.findViewById(R.id.tvDate);
            mCashier = (TextView) view.findViewById(R.id.tvCashier);
            mGrandTotal = (TextView) view.findViewById(R.id.tvGrandTotal);
            mTotalPayment = (TextView) view.findViewById(R.id.tvTotalPayment);
            mBtnDetail = (Button) view.findViewById(R.id.btnDetail);
            mBtnUpload = (Button) view.findViewById(R.id.btnUpload);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mDate.getText() + "'";
        }
    }
}
