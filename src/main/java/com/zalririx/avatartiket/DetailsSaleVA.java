/*
 * Fetches one sale's detail from the webservice and fills the screen with its date, cashier,
 * email, note, totals, payment type and ticket rows. onCreate reads the merchant, client and user
 * ids from the local SQLite store, shows a blocking progress dialog and calls getDetailsSale. The
 * Volley listeners then hide the dialog and either bind the response or log the failure and show a
 * toast. The details layout is made visible only after a successful bind, so failures leave it
 * hidden. Leaving the screen through Back or Up starts the VA scanner.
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
import com.zalririx.avatartiket.model.Ticket;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail of the sale behind a paid VA bill. The online sale id comes from the ID_SALE_VA
 * preference stored by ScanVerifikasiPembayaranVA; the layout is shown once the detail arrives.
 */
public class DetailsSaleVA extends AppCompatActivity {
    private static final String TAG = DetailsSaleVA.class.getSimpleName();

    private TextView tvTanggal, tvKasir, tvEmail, tvTotalTagihan, tvTotalPembayaran, tvTypePembayaran, tvNote;
    private View layoutParent;
    private ProgressDialog pDialog;
    private SQLiteHandler db;
    private String idMerchant, idClient, idUser, urlWebservice;
    /**
     * Groups the integer part of amounts with the default locale's grouping separator, e.g. 150000
     * becomes "150,000" in a comma-grouping locale; no decimals are shown.
     */
    private final NumberFormat formatter = new DecimalFormat("#,###");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_sale_va);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvTanggal = (TextView) findViewById(R.id.tvdate);
        tvKasir = (TextView) findViewById(R.id.tvCashier);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvTotalTagihan = (TextView) findViewById(R.id.tvGrandTotal);
        tvTotalPembayaran = (TextView) findViewById(R.id.tvPaymentTotal);
        tvTypePembayaran = (TextView) findViewById(R.id.tvTypePayment);
        tvNote = (TextView) findViewById(R.id.tv_note);
        layoutParent = findViewById(R.id.layout_details);

        pDialog = new ProgressDialog(this, R.style.ProgressTheme);
        // Not cancelable, so the user waits for the response or error listener to dismiss it.
        pDialog.setCancelable(false);

        db = new SQLiteHandler(this);
        // Merchant, client and user ids are read once here and reused by the request parameters
        // and every log entry.
        HashMap<String, String> merchant = db.getMerchantDetails();
        idMerchant = merchant.get("id_merchant");
        idClient = merchant.get("id_client");
        idUser = db.getUserLoginDetails().get("uid");
        urlWebservice = new WebserviceManager(getApplicationContext()).getUrlWebservice();

        SharedPreferences pref = getApplicationContext().getSharedPreferences(SharedPreferencesManager.SP_NAME, MODE_PRIVATE);
        pDialog.setMessage("Memuat ...");
        showDialog();
        // When no sale id was stored, an empty string is sent as id_sales.
        getDetailsSale(pref.getString(SharedPreferencesManager.ID_SALE_VA, ""));
    }

    private void getDetailsSale(final String idSale) {
        // Taken once when the request is built, so each log entry for this request carries the
        // request time rather than the time of the failure.
        final String datetimeNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());

        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlWebservice + AppConfig.URL_DET_HISTORY, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "details sale Response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Dismissed as soon as the body parses; a JSONException thrown before this
                    // line is covered by the second hideDialog in the catch, and the isShowing
                    // check lets a double call pass without effect.
                    hideDialog();
                    if (jObj.getBoolean("sukses")) {
                        JSONObject data = jObj.getJSONObject("data");

                        String saleDate = data.getString("sale_datetime");
                        try {
                            // Reformats the server's yyyy-MM-dd HH:mm:ss text to dd-MM-yyyy HH:mm,
                            // dropping the seconds; if parsing fails, the raw server text is
                            // shown.
                            saleDate = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(
                                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(saleDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        tvTanggal.setText(saleDate);
                        tvKasir.setText(data.getString("name"));
                        String email = data.getString("email");
                        // Emails of zero or one character are shown as "-", e.g. "" or "x".
                        tvEmail.setText(email.length() > 1 ? email : "-");
                        tvNote.setText(data.getString("note"));
                        // The amount text is parsed as a double and truncated toward zero before
                        // formatting, e.g. "150000.75" gives 150000.
                        tvTotalTagihan.setText(formatter.format((int) Double.parseDouble(data.getString("price_total"))));
                        tvTotalPembayaran.setText(formatter.format((int) Double.parseDouble(data.getString("total_pay"))));

                        List<Ticket> listSale = new ArrayList<>();
                        JSONArray detail = data.getJSONArray("detail");
                        // Each detail entry becomes one Ticket; a missing key throws
                        // JSONException, which abandons the whole bind and leaves the layout
                        // hidden.
                        for (int i = 0; i < detail.length(); i++) {
                            JSONObject e = detail.getJSONObject(i);
                            listSale.add(new Ticket(e.getInt("id_ticket"), e.getString("ticket_name"),
                                    e.getInt("price_adult_sold"), e.getInt("price_child_sold"),
                                    e.getInt("adult"), e.getInt("child"), e.getInt("price_adult_total"),
                                    e.getInt("price_child_total"), e.getInt("comm_adult"), e.getInt("comm_child"),
                                    e.getString("label_adult"), e.getString("label_child"), e.getString("ticket_type")));
                        }

                        JSONArray payment = data.getJSONArray("payment");
                        for (int i = 0; i < payment.length(); i++) {
                            // Each pass overwrites the text, so with several payments only the
                            // last one's name stays on screen; with none, the layout's own text
                            // remains.
                            tvTypePembayaran.setText(payment.getJSONObject(i).getString("payment_name"));
                        }

                        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                        recyclerView.setAdapter(new TicketSummaryRecyclerViewAdapter(listSale));

                        layoutParent.setVisibility(View.VISIBLE);
                    } else {
                        // A reply with sukses false is logged locally with the sale id and shown
                        // as a generic toast.
                        db.insertLog(datetimeNow, "Gagal mengambil data detail penjualan VA, id " + idSale + ". Error : status=false", idUser, idMerchant, idClient);
                        Toast.makeText(getApplicationContext(), "Gagal mengambil data", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    db.insertLog(datetimeNow, "Gagal mengambil data detail penjualan VA, id " + idSale + ". Error : " + e.getMessage(), idUser, idMerchant, idClient);
                    Toast.makeText(getApplicationContext(), "Terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "details sale Error: " + error.getMessage());
                hideDialog();
                // Network failures and timeouts arrive here and are logged like the other
                // failures.
                db.insertLog(datetimeNow, "Gagal mengambil data detail penjualan VA, id " + idSale + ". Error : " + error.getMessage(), idUser, idMerchant, idClient);
                Toast.makeText(getApplicationContext(), "Tidak dapat terhubung ke server", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_merchant", idMerchant);
                params.put("id_sales", idSale);
                return params;
            }
        };

        // Waits up to 90 seconds for one attempt and never resends the POST.
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "req_details_va");
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Back and Up return to the VA scanner, as DetailsScanPaymentVA's Back does.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(DetailsSaleVA.this, ScanVerifikasiPembayaranVA.class);
        // CLEAR_TOP removes any activities above an existing scanner instance, and NO_HISTORY
        // keeps the scanner from staying in the back stack after the user leaves it; finish then
        // removes this screen as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is routed through onBackPressed so both leave the same way; returning true marks the
        // navigation as handled.
        onBackPressed();
        return true;
    }
}
