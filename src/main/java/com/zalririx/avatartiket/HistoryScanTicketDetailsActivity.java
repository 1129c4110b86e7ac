/*
 * Shows the details of one past sale fetched from the server. onCreate calls init, which binds the
 * views and reads the merchant and user ids from the local SQLite store. It then reads the sale id
 * from shared preferences and posts it to the history-details URL. The Volley response callback
 * parses the JSON, fills the header views, builds a receipt number, collects ticket lines, QR
 * tickets and payments into three lists, and shows the ticket lines in a RecyclerView. Each of the
 * three handled failure paths hides the progress dialog, shows a toast and writes a row to the
 * local log table.
 */
package com.zalririx.avatartiket;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalririx.avatartiket.adapter.TicketSummaryRecyclerViewAdapter;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.SharedPreferencesManager;
import com.zalririx.avatartiket.helper.WebserviceManager;
import com.zalririx.avatartiket.model.Payment;
import com.zalririx.avatartiket.model.PaymentContent;
import com.zalririx.avatartiket.model.Ticket;
import com.zalririx.avatartiket.model.TicketContent;
import com.zalririx.avatartiket.model.TicketQRCode;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryScanTicketDetailsActivity extends AppCompatActivity {

    private TextView tvTanggal,tvKasir,tvTotalTagihan,tvTotalPembayaran,tvTypePembayaran,tvNomorTransaksi,tvEmail,textChasierType;
    private RelativeLayout layoutParent;
    private static final String TAG = HistoryScanTicketDetailsActivity.class.getSimpleName();
    /**
     * idMerchant and idClient come from the local merchant record and are sent with the request
     * and written into log rows; idSale is the id of the sale being shown.
     */
    private String idMerchant,idClient,idUser,idSale,urlWebservice,namaKasir;
    private ProgressDialog pDialog;
    private Integer grand_total,total_pay;
    private String dateTransaction,noteTransaction,nomerReceips;
    private SQLiteHandler db;
    private String phone,typePrint,datetimePrint,codeQRCodeReceipts;
    private TextView tvNote;

    private TicketSummaryRecyclerViewAdapter adapter;
    private WebserviceManager webservice;

    /**
     * Ids of the sale as the server reports them; which of them are zero decides the receipt
     * prefix and which ids make up its digits.
     */
    private String idOffileSale,idMerchantSale,idClientSale;
    private List<Ticket> list_sale;
    private List<TicketQRCode> list_ticket;
    private List<Payment> list_payment;

    private SharedPreferences pref;

    /**
     * Groups thousands and drops decimals, so 1500000 prints as 1,500,000, using the default
     * locale's grouping separator.
     */
    NumberFormat formatter = new DecimalFormat("#,###");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_scan_ticket_details);

        // init has to run before the lines below, because the dialog, webservice manager, database
        // handle and merchant ids it sets are all used by them and by the request.
        init();

        pDialog.setMessage("Memuat ...");
        showDialog();

        urlWebservice = webservice.getUrlWebservice();
        // If no sale id is stored, the empty default is posted as id_sales.
        idSale = pref.getString(SharedPreferencesManager.SALE_ID,"");

        getDetailsSale(idSale);

    }

    /**
     * Binds every view, opens the preferences file and the SQLite handler, and caches the merchant
     * and user ids that getDetailsSale and its callbacks read later.
     */
    private void init() {
        pDialog = new ProgressDialog(this, R.style.ProgressTheme);
        pDialog.setCancelable(false);

        tvTanggal = (TextView) findViewById(R.id.tvdate);
        tvKasir = (TextView) findViewById(R.id.tvCashier);
        tvTotalTagihan = (TextView) findViewById(R.id.tvGrandTotal);
        tvTotalPembayaran = (TextView) findViewById(R.id.tvPaymentTotal);
        tvTypePembayaran = (TextView) findViewById(R.id.tvTypePayment);
        tvNomorTransaksi = (TextView) findViewById(R.id.tv_nomor_transaksi);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        textChasierType = (TextView) findViewById(R.id.tvCashierType);

        layoutParent = (RelativeLayout) findViewById(R.id.layout_details);

        layoutNote = (LinearLayout) findViewById(R.id.layout_note);
        tvNote = (TextView) findViewById(R.id.tv_note);

        pref = getApplicationContext().getSharedPreferences(SharedPreferencesManager.SP_NAME, MODE_PRIVATE);

        webservice = new WebserviceManager(getApplicationContext());

        db = new SQLiteHandler(this);

        // The merchant record is a map read by key, so a missing key leaves idMerchant or idClient
        // null.
        HashMap<String, String> merchant = db.getMerchantDetails();

        idMerchant = merchant.get("id_merchant");
        idClient = merchant.get("id_client");

        idUser = db.getUserLoginDetails().get("uid");

        // The lists start empty for each activity instance, and the response handler only appends
        // to them.
        list_sale        = new ArrayList<>();
        list_ticket = new ArrayList<>();
        list_payment = new ArrayList<>();
    }

    private LinearLayout layoutNote;


    /**
     * Sends one POST for the given sale and handles the reply asynchronously on the Volley
     * callbacks; nothing in this method waits for the result.
     */
    private void getDetailsSale(final String id_sale){
        TicketContent.clearItem();
        PaymentContent.clearItem();

        // The timestamp is taken when the request is built, so log rows written on failure carry
        // the request's start time rather than the failure time.
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final String datetimeNow = dateFormat.format(currentTime);

        // This local uid is the one that failure log rows record.
        final String idUser = db.getUserLoginDetails().get("uid");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlWebservice + AppConfig.URL_DET_HISTORY, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d(TAG, "details sale Response: " + response.toString());
                Log.d(TAG, "nomor Sale : " + id_sale);

                try {

                    JSONObject jObj = new JSONObject(response);

                    // A missing "sukses" key throws JSONException and lands in the catch block
                    // below rather than the else branch.
                    Boolean status = jObj.getBoolean("sukses");

                    if (status) {

                        JSONObject jsonObject = jObj.getJSONObject("data");

                         final String saleDate = jsonObject.getString("sale_datetime");
                        Log.d(TAG, "sale_datetime VA : " + jsonObject.getString("sale_datetime"));
                        String displayDate = jsonObject.getString("sale_datetime");
                        // Fallback display value: the first 16 characters of a yyyy-MM-dd HH:mm:ss
                        // string drop only the seconds.
                        displayDate = displayDate.substring(0, 16);
                        String note = jsonObject.getString("note");
                        String email = jsonObject.getString("email");
                        namaKasir = jsonObject.getString("name");

                        noteTransaction = jsonObject.getString("note");


                        // Reformats to day-first order; on a ParseException the 16-character
                        // fallback above is kept.
                        try {
                            SimpleDateFormat dateFormatServer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = dateFormatServer.parse(saleDate);
                            SimpleDateFormat dateFormatClient = new SimpleDateFormat("dd-MM-yyyy HH:mm");

                            displayDate = dateFormatClient.format(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        tvTanggal.setText(displayDate);

                        dateTransaction = displayDate;

                        tvKasir.setText(namaKasir);

                        // An empty or one-character email shows as "-".
                        if (email.length() > 1) {
                            tvEmail.setText(email);
                        } else {
                            tvEmail.setText("-");
                        }


                        // Totals are parsed as doubles and truncated toward zero, so "15000.75"
                        // becomes 15000.
                        grand_total = (int) Double.parseDouble(jsonObject.getString("price_total"));
                        total_pay = (int) Double.parseDouble(jsonObject.getString("total_pay"));

                        tvNote.setText(note);

                        idMerchantSale= jsonObject.getString("id_merchant");
                        idClientSale = jsonObject.getString("id_client");
                        idOffileSale = jsonObject.getString("id_offline");
                        codeQRCodeReceipts = jsonObject.getString("sale_address");

                        // Receipt number: prefix letter, zero padding up to 8 digits, then the ids
                        if( Integer.valueOf(idClientSale) == 0 ) {

                            // Only when both the client id and the offline id are zero does the
                            // receipt use the "W" prefix and the merchant id plus sale id,
                            // labelled Pembelian; all other cases use "A" and the three server
                            // ids.
                            if( Integer.valueOf(idOffileSale) == 0 ) {

                                String noTrs = idMerchantSale + id_sale;
                                nomerReceips = "W";

                                // The pad count is 8 minus the digit length: merchant "12" and
                                // sale "345" give "12345", three zeros are added, and the result
                                // is W00012345. Eight or more digits get no padding.
                                for (int i = 0; i < 8 - noTrs.length(); i++) {
                                    nomerReceips += "" + 0;
                                }

                                nomerReceips += noTrs;
                                textChasierType.setText("Pembelian");


                            }else{
                                // The ids are concatenated without separators, so merchant "12",
                                // client "3" and offline "45" give "12345" and then A00012345.
                                String noTrs = idMerchantSale + idClientSale + idOffileSale;
                                nomerReceips = "A";

                                for (int i = 0; i < 8 - noTrs.length(); i++) {
                                    nomerReceips += "" + 0;
                                }

                                nomerReceips += noTrs;
                            }

                        }else{
                            String noTrs = idMerchantSale + idClientSale + idOffileSale;
                            nomerReceips = "A";

                            for (int i = 0; i < 8 - noTrs.length(); i++) {
                                nomerReceips += "" + 0;
                            }

                            nomerReceips += noTrs;
                        }



                        tvTotalTagihan.setText(formatter.format(grand_total));
                        tvTotalPembayaran.setText(formatter.format(total_pay));
                        tvNomorTransaksi.setText(nomerReceips);

                        // Each "detail" element is one ticket line with adult and child counts,
                        // prices and commissions. A missing field throws JSONException, and views
                        // already set above keep their values.
                        JSONArray jsonArray = jsonObject.getJSONArray("detail");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject object = jsonArray.getJSONObject(i);

                            Ticket t = new Ticket(
                                    object.getInt("id_ticket"),
                                    object.getString("ticket_name"),
                                    object.getInt("price_adult_sold"),
                                    object.getInt("price_child_sold"),
                                    object.getInt("adult"),
                                    object.getInt("child"),
                                    object.getInt("price_adult_total"),
                                    object.getInt("price_child_total"),
                                    object.getInt("comm_adult"),
                                    object.getInt("comm_child"),
                                    object.getString("label_adult"),
                                    object.getString("label_child"),
                                    object.getString("ticket_type")
                            );

                            list_sale.add(t);
                        }

                        // The "ticket" array holds the individual QR tickets of the sale, each
                        // with its own address and status.
                        JSONArray ticketArray = jsonObject.getJSONArray("ticket");

                        for (int i = 0; i < ticketArray.length(); i++) {

                            JSONObject object = ticketArray.getJSONObject(i);

                            TicketQRCode t = new TicketQRCode(
                                    object.getInt("id_sales"),
                                    object.getInt("id_ticket"),
                                    object.getString("ticket_name"),
                                    object.getString("ticket_address"),
                                    object.getString("type"),
                                    object.getInt("status")
                            );

                            list_ticket.add(t);
                        }

                        JSONArray paymentArray = jsonObject.getJSONArray("payment");

                        for (int i = 0; i < paymentArray.length(); i++) {

                            JSONObject object = paymentArray.getJSONObject(i);

                            Payment p = new Payment(
                                    object.getString("id_payment"),
                                    object.getString("payment_name"),
                                    object.getInt("total_pay"),
                                    object.getInt("price_total")
                                    );

                            list_payment.add(p);
                            // The label is overwritten on every pass, so it ends up showing the
                            // last payment's name; an empty array leaves it unchanged.
                            tvTypePembayaran.setText(object.getString("payment_name"));

                        }

                        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

                        // Only the ticket lines are displayed; the QR ticket and payment lists
                        // stay in their fields.
                        adapter = new TicketSummaryRecyclerViewAdapter(list_sale);
                        recyclerView.setAdapter(adapter);


                        // The dialog is hidden and the details layout made visible only after all
                        // three arrays have been parsed.
                        hideDialog();
                        layoutParent.setVisibility(View.VISIBLE);

                    } else {

                        // The server answered but reported failure.
                        hideDialog();

                        Toast.makeText(getApplicationContext(),
                                "Terjadi kesalahan pada server", Toast.LENGTH_LONG).show();

                        String aksi = "Gagal mengambil data detail riwayat, id " + id_sale + ". Error : status=false";
                        db.insertLog(datetimeNow, aksi, idUser, idMerchant, idClient);

                        Toast.makeText(getApplicationContext(), "Gagal mengambil data", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Malformed or incomplete JSON ends here; the layout is not made visible.
                    e.printStackTrace();
                    hideDialog();

                    Toast.makeText(getApplicationContext(),
                            "Terjadi kesalahan pada server", Toast.LENGTH_LONG).show();

                    String aksi = "Gagal mengambil data detail riwayat, id " + id_sale+". Error : " + e.getMessage();
                    db.insertLog(datetimeNow, aksi, idUser, idMerchant, idClient);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and the 90-second timeout both reach this listener.
                Log.e(TAG, "ticket Error: " + error.getMessage());

                hideDialog();

                Toast.makeText(getApplicationContext(),
                        "Terjadi kesalahan pada server", Toast.LENGTH_LONG).show();

                String aksi = "Gagal mengambil data detail riwayat, id " + id_sale + ". Error : " + error.getMessage();
                db.insertLog(datetimeNow, aksi, idUser, idMerchant, idClient);


                Toast.makeText(getApplicationContext(),
                        "Tidak dapat terhubung ke server", Toast.LENGTH_LONG).show();


            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to the sale details url
                Map<String, String> params = new HashMap<String, String>();
                // The merchant id comes from the local record rather than from the sale.
                params.put("id_merchant", idMerchant);
                params.put("id_sales", id_sale);

                return params;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy above sends the request once with no retries. Its timeout of 90,000
        // ms is 90 seconds, after which a stalled request reaches the error listener.
        AppController.getInstance().addToRequestQueue(strReq, "req_details_va");
    }

    /**
     * The isShowing check keeps repeated calls from showing the dialog twice.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Safe to call from any callback, since a dialog that is not showing is left alone.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // When this activity is the only one in its task, back opens the history list instead of
        // leaving the app; NO_HISTORY keeps that list out of the back stack once the user moves on
        // from it.
        if (isTaskRoot()) {


            Intent intent = new Intent(HistoryScanTicketDetailsActivity.this, HistoryScanTicketActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow goes through the same back logic, and returning true marks the
        // event as handled.
        onBackPressed();
        return true;
    }

}
