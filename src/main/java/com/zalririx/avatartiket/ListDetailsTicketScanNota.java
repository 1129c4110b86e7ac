/*
 * Shows the details of one ticket sale fetched from the server and lets the operator mark its
 * receipt as used. onCreate runs init to load the store, merchant and user records from SQLite and
 * open the preferences, then posts the sale id stored under SALE_ID; the response fills the header
 * fields, builds the receipt number and lists the sold tickets. The use button is hidden for
 * receipt checks and one-day-ticket stores; otherwise it posts the same sale id to the use
 * endpoint, writes a local log on success and returns to MainActivity. Both requests go through
 * the shared Volley queue and share one progress dialog.
 */
package com.zalririx.avatartiket;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.epson.epos2.printer.Printer;

import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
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

/**
 * Only the sold-ticket list is handed to the adapter; the ticket codes and payments are parsed
 * into their own lists alongside it.
 */
public class ListDetailsTicketScanNota extends AppCompatActivity {
    private TextView tvNomorTransaksi, tvTanggal, tvKasir;
    private TextView tvTotalTagihan,tvTotalPembayaran, tvTypePembayaran, textChasierType;
    private SharedPreferences pref;
    private static final String TAG = ListDetailsTicketScanNota.class.getSimpleName();
    /**
     * idMerchant, idClient and idUser come from local SQLite records in init, while nomerReceips
     * and codeQRCodeReceipts are set from the details response; is_oneday_ticket is compared with
     * "1" to decide whether the use button appears.
     */
    private String idMerchant,idUser, nomerReceips, codeQRCodeReceipts,idClient, company, address, phone, datetimeNow, is_oneday_ticket;
    /**
     * Ids reported by the server for this sale; they choose the receipt-number prefix and supply
     * its digits, independently of the logged-in merchant ids.
     */
    private String idMerchantSale, idClientSale, idOffileSale;
    /**
     * Totals parsed from the server's number strings and truncated to int before display.
     */
    private Integer grand_total, total_pay;
    private Button finish, usesTicket;
    private SimpleDateFormat spf;
    private SQLiteHandler db;
    /**
     * Read from KEY_CEK_NOTA, defaulting to false; when true the screen only shows the receipt and
     * never offers to use it.
     */
    private Boolean isCekNota;
    private Printer mPrinter = null;
    private ProgressDialog pDialog;
    private List<Ticket> list_sale;
    private List<TicketQRCode> list_ticket;
    private List<Payment> list_payment;
    private Dialog selectInterfaceDialog;

    private TicketSummaryRecyclerViewAdapter adapter;
    private WebserviceManager webservice;
    private String urlWebservice;
    private RelativeLayout layoutParent;
    /**
     * Groups digits in thousands with no decimals, e.g. 150000 becomes "150,000", using the
     * default locale's grouping separator.
     */
    NumberFormat formatter = new DecimalFormat("#,###");
    private static BluetoothAdapter mBluetoothAdapter;
    private static BluetoothDevice btDevices;
    private static BluetoothSocket mbtSocket;
    private static OutputStream outputStream;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_details_ticket_scan_nota);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Must run first, because pref, pDialog and db are used by the request and by the checks
        // below.
        init();

        // webservice manager
        webservice = new WebserviceManager(getApplicationContext());
        urlWebservice = webservice.getUrlWebservice();
        // When SALE_ID is missing, the empty default is posted as the sale id.
        getDetailsSaleNota(pref.getString(SharedPreferencesManager.SALE_ID, ""));

        isCekNota=pref.getBoolean(SharedPreferencesManager.KEY_CEK_NOTA,false);

        finish = (Button) findViewById(R.id.Finish);

        // event finish button
        finish.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        usesTicket = (Button) findViewById(R.id.btnUsesTicket);

        // hide button use nota if ticket scan nota or one day ticket
        if(isCekNota| is_oneday_ticket.equals("1")){
            usesTicket.setVisibility(View.GONE);
        }else{
            usesTicket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sale id is read from the preferences again at click time rather than
                    // cached from onCreate.
                    updateReceiptsSale(pref.getString(SharedPreferencesManager.SALE_ID,""));
                }
            });
        }
    }

    private void init() {
        pDialog = new ProgressDialog(this,R.style.ProgressTheme);
        // Not cancelable, so the user cannot dismiss it while a request is running; only
        // hideDialog closes it.
        pDialog.setCancelable(false);
        selectInterfaceDialog = new Dialog(this);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        tvNomorTransaksi  = (TextView) findViewById(R.id.tv_nomor_transaksi);
        tvTanggal = (TextView) findViewById(R.id.tvdate);
        tvKasir = (TextView) findViewById(R.id.tvCashier);
        tvTotalTagihan = (TextView) findViewById(R.id.tvGrandTotal);
        tvTotalPembayaran = (TextView) findViewById(R.id.tvPaymentTotal);
        tvTypePembayaran = (TextView) findViewById(R.id.tvTypePayment);
        textChasierType = (TextView) findViewById(R.id.tvCashierType);
        layoutParent = (RelativeLayout) findViewById(R.id.layout_parent);

        pref = getApplicationContext().getSharedPreferences(SharedPreferencesManager.SP_NAME, MODE_PRIVATE);
        db = new SQLiteHandler(this);
        // Store, merchant and user details are each read once here and kept in fields for the
        // whole screen.
        HashMap<String, String> storedetails = db.getStoreDetails();

        is_oneday_ticket = storedetails.get("is_one_day_ticket");
        // hashMap Merchant
        HashMap<String, String> merchant = db.getMerchantDetails();
        idMerchant = merchant.get("id_merchant");
        idClient = merchant.get("id_client");

        HashMap<String, String> userdetails = db.getUserLoginDetails();
        idUser = userdetails.get("uid");

        //inisialisasi simpleDateFormat
        spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //Mendapatkan waktu sekarang
        Date currentTime = Calendar.getInstance().getTime();
        // Records when init ran, in the same yyyy-MM-dd HH:mm:ss form that spf later uses for log
        // timestamps.
        datetimeNow = spf.format(currentTime);

        // The lists start empty and are appended to only by the details response.
        list_sale = new ArrayList<>();
        list_ticket = new ArrayList<>();
        list_payment = new ArrayList<>();
    }

    // method get details sale nota
    private void getDetailsSaleNota(final String id_sale) {

        pDialog.setMessage("Memuat ...");
        showDialog();
        // Clears the shared ticket and payment content before loading, so items from an earlier
        // sale do not carry over.
        TicketContent.clearItem();
        PaymentContent.clearItem();

        // POSTs id_merchant and id_sales; the response is handled on Volley's callback, after
        // onCreate has already returned.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlWebservice + AppConfig.URL_DET_HISTORY, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "details nota: " + response.toString());
                Log.d(TAG, "nomor VA : " + id_sale);

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing or non-boolean "sukses" throws JSONException, which lands in the
                    // catch below.
                    Boolean sukses = jObj.getBoolean("sukses");

                    if (sukses) {
                        JSONObject jsonObject = jObj.getJSONObject("data");
                        Log.d(TAG, "sale_datetime VA : " + jsonObject.getString("sale_datetime"));
                        tvTanggal.setText(jsonObject.getString("sale_datetime"));
                        tvKasir.setText(jsonObject.getString("name"));
                        // Parsed as Double first so decimal strings are accepted, then truncated:
                        // "150000.75" becomes 150000.
                        grand_total = Double.valueOf(jsonObject.getString("price_total")).intValue();
                        total_pay = Double.valueOf(jsonObject.getString("total_pay")).intValue();
                        idMerchantSale = jsonObject.getString("id_merchant");
                        idClientSale = jsonObject.getString("id_client");
                        idOffileSale = jsonObject.getString("id_offline");
                        codeQRCodeReceipts = jsonObject.getString("sale_address");

                        // Both ids zero gives a "W" prefix built from merchant id plus sale id;
                        // otherwise "A" with merchant, client and offline ids, each left-padded
                        // with zeros to eight digits.
                        if (Integer.valueOf(idClientSale) == 0 && Integer.valueOf(idOffileSale) == 0) {
                            String tmpNomorNota = idMerchantSale + id_sale;
                            nomerReceips = "W";
                            // Pads to eight digits: merchant "12" and sale "345" give "12345",
                            // three zeros are added, result "W00012345"; digits already eight or
                            // longer get no padding.
                            for (int i = 0; i < (8 - tmpNomorNota.length()); i++) {
                                nomerReceips = nomerReceips + "0";
                            }
                            nomerReceips = nomerReceips + tmpNomorNota;
                        } else {
                            // Example: ids "3", "7" and "25" join to "3725", four zeros are added,
                            // result "A00003725".
                            String tmpNomorNota = idMerchantSale + idClientSale + idOffileSale;
                            nomerReceips = "A";
                            for (int i = 0; i < (8 - tmpNomorNota.length()); i++) {
                                nomerReceips = nomerReceips + "0";
                            }
                            nomerReceips = nomerReceips + tmpNomorNota;
                        }
                        // Only the totals and receipt number are formatted here; date and cashier
                        // name are shown exactly as the server sent them.
                        tvTotalTagihan.setText(formatter.format(grand_total));
                        tvTotalPembayaran.setText(formatter.format(total_pay));
                        tvNomorTransaksi.setText(nomerReceips);

                        // for ticket
                        JSONArray ticketJson = jsonObject.getJSONArray("detail");
                        // Each "detail" entry becomes one Ticket row with adult and child counts,
                        // prices, totals and commissions.
                        for (int i = 0; i < ticketJson.length(); i++) {
                            JSONObject c = ticketJson.getJSONObject(i);
                            Ticket ticket = new Ticket(c.getInt("id_ticket"), c.getString("ticket_name"), c.getInt("price_adult_sold"), c.getInt("price_child_sold"), c.getInt("adult"), c.getInt("child"), c.getInt("price_adult_total"), c.getInt("price_child_total"), c.getInt("comm_adult"), c.getInt("comm_child"), c.getString("label_adult"), c.getString("label_child"), c.getString("ticket_type"));
                            list_sale.add(ticket);
                        }

                        // for ticket QRcode
                        JSONArray kodeTicket = jsonObject.getJSONArray("ticket");
                        for (int i = 0; i < kodeTicket.length(); i++) {
                            JSONObject c = kodeTicket.getJSONObject(i);
                            // Each "ticket" entry is one issued ticket code with its address, type
                            // and status.
                            TicketQRCode ticketQRCode = new TicketQRCode(c.getInt("id_sales"), c.getInt("id_ticket"), c.getString("ticket_name"), c.getString("ticket_address"), c.getString("type"), c.getInt("status"));
                            list_ticket.add(ticketQRCode);
                        }

                        // for payment
                        JSONArray paymentJson = jsonObject.getJSONArray("payment");
                        for (int i = 0; i < paymentJson.length(); i++) {
                            JSONObject c = paymentJson.getJSONObject(i);
                            Payment payment = new Payment(c.getString("id_payment"), c.getString("payment_name"), c.getInt("total_pay"), c.getInt("price_total"));
                            list_payment.add(payment);
                            // Set on every pass, so with several payments the last one's name is
                            // what the label shows.
                            tvTypePembayaran.setText(c.getString("payment_name"));
                        }

                        RecyclerView recyclerView;
                        recyclerView = (RecyclerView) findViewById(R.id.list);
                        // get data by recyclerview
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                        // Built once per load from list_sale, which was filled just above.
                        adapter = new TicketSummaryRecyclerViewAdapter(list_sale);
                        recyclerView.setAdapter(adapter);

                        // layout when successfully get detail sale
                        layoutParent.setVisibility(View.VISIBLE);
                        hideDialog();

                    } else {
                        hideDialog();
                        // gagal mendapatkan data nota
                        Toast.makeText(getApplicationContext(), "Gagal mengambil data", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // Any parse failure, including a missing key inside the detail, ticket or
                    // payment arrays, stops filling at that point and reports the message.
                    e.printStackTrace();
                    hideDialog();

                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures arrive here; the dialog is closed so the screen does
                // not stay blocked.
                Log.e(TAG, "ticket Error: " + error.getMessage());
                hideDialog();
                Toast.makeText(
                        getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // idMerchant is the logged-in merchant read in init, not the idMerchantSale from
                // the response.
                params.put("id_merchant", idMerchant);
                params.put("id_sales", id_sale);

                return params;
            }

        };

        //request ke volley
        AppController.getInstance().addToRequestQueue(strReq, "req_details_va");

    }
    /**
     * Asks the server to mark the sale's receipt as used; on success logs the use locally and
     * leaves for MainActivity, on failure stays on this screen with a toast.
     */
    private void updateReceiptsSale(final String id_sale) {
        pDialog.setMessage("Memuat ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, urlWebservice + AppConfig.URL_USE_RECEIPTS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "profile Response: " + response.toString());
                // The dialog is closed before parsing, so it is gone whichever branch follows.
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // The flag is read as text and only the exact text "true" counts as success.
                    String status = jObj.getString("sukses");
                    if (status.equals("true")) {
                        // store log string
                        String log = "Menggunakan nota tiket id " + id_sale;
                        // The log timestamp is the time the server accepted the use.
                        db.insertLog(spf.format(new Date()), log, idUser, idMerchant, idClient);
                        Toast.makeText(getApplicationContext(), "Tiket Berhasil digunakan", Toast.LENGTH_LONG).show();
                        // Same navigation as onBackPressed: MainActivity is brought up with
                        // activities above it cleared, and this screen is finished.
                        Intent i = new Intent(ListDetailsTicketScanNota.this, MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(i);
                        finish();

                    } else {
                        // error in menggunakan tiket, periksa ulang data
                        Toast.makeText(getApplicationContext(), "Gagal menggunakan tiket, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Closes the dialog after the toast, so a failed use leaves the button ready to be
                // pressed again.
                Log.e(TAG, "visibility Error: " + error.getMessage());
                Toast.makeText(
                        getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();

                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                //HashMap Merchant
                HashMap<String, String> merchant = db.getMerchantDetails();
                // The merchant id is read from the database again when the request is built,
                // unlike the details request, which uses the value cached in init.
                String id_merchant = merchant.get("id_merchant");
                params.put("id_sales", id_sale);
                params.put("id_merchant", id_merchant);
                params.put("id_user", idUser);

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_profile");
    }
    private void showDialog() {
        // The isShowing check means repeated calls do not show the dialog twice.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        // Checked first so hiding an already closed dialog does nothing.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // panggil class menu utama
        Intent a = new Intent(ListDetailsTicketScanNota.this, MainActivity.class);
        // Back always goes to MainActivity rather than the previous screen; CLEAR_TOP removes
        // activities stacked above it.
        a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        a.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(a);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action-bar up arrow takes the same route as back; returning true marks the
        // navigation as handled.
        onBackPressed();
        return true;
    }
}
