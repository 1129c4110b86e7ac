/*
 * Shows one scanned QR ticket or receipt (nota), decides from the intent extras and today's date
 * whether it may be used, and on use posts the sale id to the webservice. onCreate reads the
 * store, merchant and user rows from SQLiteHandler and the cek-nota flag from shared preferences,
 * then sets the labels, the image and the button listeners. The use button posts to the webservice
 * only when status is not "1", sale_status is "1" and selisihTanggal is 0: QR tickets go through
 * updateTicketSale and other kinds through updateReceiptsSale. Both requests show the shared
 * progress dialog and, on a "sukses" of "true", write a local log row and open MainActivity.
 * onBackPressed returns to one of two scan screens, chosen by the flag read in onCreate.
 */
package com.zalririx.avatartiket;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.SharedPreferencesManager;
import com.zalririx.avatartiket.helper.StringObject;
import com.zalririx.avatartiket.helper.WebserviceManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the screen state in fields so that the anonymous click listeners and Volley callbacks
 * created in onCreate can still read it after onCreate returns.
 */
public class DetailsTicketActivity extends AppCompatActivity {
    private static final String TAG = DetailsTicketActivity.class.getSimpleName();

    private String datetimeNow;
    /**
     * Today's date as "yyyy-MM-dd", derived from datetimeNow; its only use is as the end point of
     * the day count.
     */
    private String masaAktif;
    private String id_sales_ticket;
    private String status;
    private String dateVisit;
    private String is_oneday_ticket;

    /**
     * Number of whole days from the visit date forward to today, as counted by daysBeetween; it is
     * 0 when the visit date is today or not before today.
     */
    long selisihTanggal;
    private String type;
    private String sale_status,idMerchant,idClient,idUser;

    /**
     * Snapshot of KEY_CEK_NOTA taken in onCreate. Later writes to that key from this screen do not
     * update it, so onBackPressed uses the value from when the screen opened.
     */
    private Boolean isCekNota;

    private String urlWebservice;
    private WebserviceManager webservice;

    private SharedPreferences pref;

    // Progress dialog
    private ProgressDialog pDialog;
    // SQLite database handler
    private SQLiteHandler db;
    /**
     * Full timestamp format, shared by datetimeNow and by the log rows written in both response
     * callbacks.
     */
    private SimpleDateFormat spf;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_ticket);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView ticketStatus = (TextView) findViewById(R.id.ticket_status);
        TextView ticketName = (TextView) findViewById(R.id.ticket_name);
        TextView validDate = (TextView) findViewById(R.id.tgl_berlaku);
        ImageView ticketImage = (ImageView) findViewById(R.id.img_ticket);
        Button useButton = (Button) findViewById(R.id.buttonUseTicket);
        Button detailsButton = (Button) findViewById(R.id.buttonDetails);

        // Change webservice url API
        webservice = new WebserviceManager(getApplicationContext());
        // Base URL; each of the two requests appends its own AppConfig path to it.
        urlWebservice = webservice.getUrlWebservice();

        // One dialog is shared by both requests and is toggled only through showDialog and
        // hideDialog.
        pDialog = new ProgressDialog(this, R.style.ProgressTheme);
        // Dialog progress cannot be cancelled
        pDialog.setCancelable(false);

        db = new SQLiteHandler(getApplicationContext());

        HashMap<String, String> jenisTiket = db.getStoreDetails();
        // Compared with "1" below to decide whether this store works with one-day tickets.
        is_oneday_ticket = jenisTiket.get("is_one_day_ticket");

        pref = getApplicationContext().getSharedPreferences(SharedPreferencesManager.SP_NAME, Context.MODE_PRIVATE);
        isCekNota = pref.getBoolean(SharedPreferencesManager.KEY_CEK_NOTA, false);

        // The single | evaluates both sides. Cek-nota mode or a one-day-ticket store hides the use
        // button for every ticket, and no later branch makes it visible again; the branches only
        // change its text or listener.
        if(isCekNota | is_oneday_ticket.equals("1")){
            useButton.setVisibility(View.GONE);
        }

        // datetimeNow is captured once, when the screen opens; each log entry takes the time of
        // its event from spf.
        spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date newDate = Calendar.getInstance().getTime();
        datetimeNow = spf.format(newDate);

        // Merchant, client and user ids are kept in fields for the log row written after a
        // successful use.
        HashMap<String, String> merchant = db.getMerchantDetails();
        idMerchant = merchant.get("id_merchant");
        idClient = merchant.get("id_client");
        
        HashMap<String, String> user = db.getUserLoginDetails();
        idUser = user.get("uid");

        // Expected extras are status, name, type, id_sales_ticket, sale_status, jenis and
        // visit_date. Without any extras the screen goes straight back through backButtonUI.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            status = extras.getString("status");
            String name = extras.getString("name");
            type = extras.getString("type");
            id_sales_ticket = extras.getString("id_sales_ticket");
            sale_status = extras.getString("sale_status");
            String jenis = extras.getString("jenis");
            String visit_date = extras.getString("visit_date");

            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat dfDateVisit = new SimpleDateFormat("dd MMMM yyyy");
            Calendar c = Calendar.getInstance();
            Calendar dateNow = Calendar.getInstance();

            // Set date for date visit show to user
            try {
                // Parsing datetimeNow with the date-only pattern reads just its leading
                // "yyyy-MM-dd" and leaves the time part unread, so dateNow holds today at 00:00.
                // This keeps the later day count free of the current hour.
                c.setTime(sdf.parse(visit_date));
                dateNow.setTime(sdf.parse(datetimeNow));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Human-readable visit date in "dd MMMM yyyy" form, shown in the validity message.
            dateVisit = dfDateVisit.format(c.getTime());
            masaAktif = sdf.format(dateNow.getTime());
            try {
                Date date1 = sdf.parse(visit_date);
                Date date2 = sdf.parse(masaAktif);

                Calendar calendar1 = Calendar.getInstance();
                Calendar calendar2 = Calendar.getInstance();

                calendar1.setTime(date1);
                calendar2.setTime(date2);

                // The visit date is the start and today is the end. For example, a visit date
                // three days before today gives 3, and a visit date of today gives 0.
                selisihTanggal = daysBeetween(calendar1, calendar2);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The first match wins. A used ticket (status "1") shows the used message even if its
            // sale is cancelled ("2") or still being cancelled ("3"); only the remaining cases
            // show the visit date.
            if(status.equals("1")){
                validDate.setText("Tiket sudah pernah digunakan");
            }else if(sale_status.equals("2")){
                validDate.setText("Tiket sudah dibatalkan");

                // Cancelled and cancelling sales store SALE_ID and set KEY_CEK_NOTA to true as
                // soon as the screen opens, without waiting for a click. The isCekNota field keeps
                // its earlier value.
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(SharedPreferencesManager.SALE_ID, id_sales_ticket);
                editor.putBoolean(SharedPreferencesManager.KEY_CEK_NOTA, true);
                editor.apply();

                useButton.setVisibility(View.GONE);
            }else if(sale_status.equals("3")){
                validDate.setText("Tiket masih dalam proses pembatalan, silahkan hubungi admin anda.");

                SharedPreferences.Editor editor = pref.edit();
                editor.putString(SharedPreferencesManager.SALE_ID, id_sales_ticket);
                editor.putBoolean(SharedPreferencesManager.KEY_CEK_NOTA, true);
                editor.apply();

                useButton.setVisibility(View.GONE);
            }else{
                validDate.setText("Tiket hanya berlaku sampai tanggal "+dateVisit);
            }

            // QR tickets hide the details button and use updateTicketSale. Every other kind goes
            // to the receipt branch, which uses updateReceiptsSale and a details button leading to
            // ListDetailsTicketScanNota.
            if(jenis.equals(StringObject.QRCODE_TICKET)){
                ticketName.setText(name+"\n"+type);
                detailsButton.setVisibility(View.GONE);

                // For a used QR ticket the use button is relabelled and only goes back to the scan
                // screen.
                if (status.equals("1")) {

                    ticketStatus.setText(getString(R.string.ticket_invalid));
                    useButton.setText(getString(R.string.back));
                    ticketImage.setImageResource(R.drawable.ic_ticket_invalid);

                    useButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            backButtonUI();
                        }
                    });

                } else {
                    // The use is logged by updateTicketSale once the server accepts it.
                    if(selisihTanggal==0 && sale_status.equals("1")){
                        ticketStatus.setText(getString(R.string.ticket_valid));
                        useButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                updateTicketSale(id_sales_ticket);
                            }
                        });
                    }else{
                        // QR tickets whose visit date has passed, or whose sale is not paid (such
                        // as a cancelled one), get the same back-only button as used ones.
                        ticketStatus.setText(getString(R.string.ticket_invalid));
                        useButton.setText(getString(R.string.back));
                        ticketImage.setImageResource(R.drawable.ic_ticket_invalid);

                        useButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                backButtonUI();
                            }
                        });
                    }

                }

            }else{

                // For a used receipt only the details button stays. It stores the sale id and
                // switches on cek-nota mode before opening the receipt list, so leaving that flow
                // later returns to ScanCekTiketActivity.
                if(status.equals("1")){
                    ticketStatus.setText(getString(R.string.ticket_invalid));
                    useButton.setVisibility(View.GONE);
                    ticketImage.setImageResource(R.drawable.ic_ticket_invalid);
                    detailsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(SharedPreferencesManager.SALE_ID, id_sales_ticket);
                            editor.putBoolean(SharedPreferencesManager.KEY_CEK_NOTA, true);
                            editor.apply();

                            Intent intent = new Intent(DetailsTicketActivity.this, ListDetailsTicketScanNota.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            DetailsTicketActivity.this.startActivity(intent);
                            finish();
                        }
                    });

                }else if(selisihTanggal==0 && sale_status.equals("1")){
                    ticketStatus.setText(getString(R.string.ticket_valid));
                    useButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            updateReceiptsSale(id_sales_ticket);
                        }
                    });

                    // In this branch the details button stores only SALE_ID and leaves
                    // KEY_CEK_NOTA as it was, unlike the used-receipt branch above.
                    detailsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(SharedPreferencesManager.SALE_ID, id_sales_ticket);
                            editor.apply();

                            Intent intent = new Intent(DetailsTicketActivity.this, ListDetailsTicketScanNota.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            DetailsTicketActivity.this.startActivity(intent);
                            finish();
                        }
                    });

                }else{
                    // Receipts that fail the validity rule lose the use button but can still open
                    // their details.
                    ticketStatus.setText(getString(R.string.ticket_invalid));
                    useButton.setVisibility(View.GONE);
                    ticketImage.setImageResource(R.drawable.ic_ticket_invalid);

                    useButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(SharedPreferencesManager.SALE_ID, id_sales_ticket);
                            editor.putBoolean(SharedPreferencesManager.KEY_CEK_NOTA, true);
                            editor.apply();

                            Intent intent = new Intent(DetailsTicketActivity.this, ListDetailsTicketScanNota.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            DetailsTicketActivity.this.startActivity(intent);
                            finish();
                        }
                    });

                    // As in the valid branch, only SALE_ID is written before the receipt list
                    // opens.
                    detailsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(SharedPreferencesManager.SALE_ID, id_sales_ticket);
                            editor.apply();

                            Intent intent = new Intent(DetailsTicketActivity.this, ListDetailsTicketScanNota.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            DetailsTicketActivity.this.startActivity(intent);
                            finish();
                        }
                    });
                }

            }

        }else{
            // Back Button on android
            backButtonUI();
        }

    }

    /**
     * Marks a receipt sale as used by posting id_sales, id_merchant and id_user to
     * URL_USE_RECEIPTS. The request is queued through AppController and the method returns at
     * once; the outcome arrives in the listeners below.
     */
    private void updateReceiptsSale(final String id_sale) {
        pDialog.setMessage("Memuat ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlWebservice + AppConfig.URL_USE_RECEIPTS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "profile Response: " + response.toString());
                // The dialog is hidden before parsing, so it closes on success, on a refusal and
                // on a JSON error alike.
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // getString throws JSONException when "sukses" is absent, which lands in the
                    // catch below and shows the error text.
                    String sukses = jObj.getString("sukses");

                    // Check for success node in json
                    if (sukses.equals("true")) {
                        // The message uses the id_sales_ticket field, which holds the same value
                        // that onCreate passed in as id_sale.
                        String msg = "Menggunakan nota tiket id "+id_sales_ticket;
                        db.insertLog(spf.format(new Date()), msg, idUser, idMerchant, idClient);


                        Toast.makeText(getApplicationContext(), "Tiket Berhasil digunakan", Toast.LENGTH_LONG).show();
                        // The three flags together with finish() leave MainActivity on top, so
                        // pressing back does not return to this used ticket.
                        Intent intent = new Intent(DetailsTicketActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        DetailsTicketActivity.this.startActivity(intent);
                        finish();
                            
                    } else {
                        // A refusal from the server leaves this screen and its listeners in place,
                        // so the user can tap use again.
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
                // A network or HTTP failure shows Volley's message and closes the dialog; nothing
                // is logged and the screen stays open.
                Log.e(TAG, "visibility Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to url
                Map<String, String> params = new HashMap<String, String>();

                // The merchant id is read again from SQLite when Volley builds the body, rather
                // than taken from the idMerchant field.
                HashMap<String, String> merchant = db.getMerchantDetails();
                String id_merchant = merchant.get("id_merchant");

                params.put("id_sales", id_sale);
                params.put("id_merchant", id_merchant);
                params.put("id_user", idUser);
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, "req_profile");
    }

    /**
     * Counts the days from startDate up to endDate by stepping one calendar day at a time on a
     * clone, so the caller's Calendar is left unchanged. For example, a start two days before the
     * end needs two steps and gives 2. When startDate is not before endDate the loop never runs
     * and the result is 0. The number of loop passes equals the gap in days.
     */
    private static long daysBeetween(Calendar startDate, Calendar endDate) {
        Calendar date = (Calendar) startDate.clone();
        long daysBetween = 0;

        while (date.before(endDate)) {
            date.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }

        return daysBetween;
    }

    /**
     * Routes the back button on used or invalid QR tickets, and the missing-extras case, through
     * the same navigation as the system back key.
     */
    private void backButtonUI(){
        onBackPressed();
    }

    /**
     * Works like updateReceiptsSale but posts to URL_USE_TICKET with the key id_sales_ticket, and
     * its log message names the staff id.
     */
    private void updateTicketSale(final String id_sale_ticket) {
        pDialog.setMessage("Memuat ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlWebservice + AppConfig.URL_USE_TICKET, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "profile Response: " + response.toString());
                // Closing the dialog first means it is dismissed whatever the response contains.
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    String sukses = jObj.getString("sukses");

                    // Check for success node in json
                    if (sukses.equals("true")) {
                        // The log row is written only after the server confirms the use, with the
                        // time of the response rather than datetimeNow.
                        String msg = "Staff id "+idUser+" menggunakan tiket dengan id_sale_ticket "+id_sale_ticket ;
                        db.insertLog(spf.format(new Date()), msg, idUser, idMerchant, idClient);

                        Toast.makeText(getApplicationContext(), "Tiket Berhasil digunakan", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(DetailsTicketActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        DetailsTicketActivity.this.startActivity(intent);
                        finish();

                    } else {
                        // The request can be repeated from the same screen after a refusal.
                        Toast.makeText(getApplicationContext(), "Gagal menggunakan tiket, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "visibility Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to url
                Map<String, String> params = new HashMap<String, String>();

                // Same fresh lookup of the merchant id as in updateReceiptsSale.
                HashMap<String, String> merchant = db.getMerchantDetails();
                String id_merchant = merchant.get("id_merchant");

                params.put("id_sales_ticket", id_sale_ticket);
                params.put("id_merchant", id_merchant);
                params.put("id_user", idUser);
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, "req_profile");
    }

    /**
     * The check avoids showing the dialog a second time if it is already open.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * The check skips dismissing a dialog that is not showing, as happens when the error listener
     * runs.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Replaces the default back behaviour. The screen to return to is chosen from the isCekNota
     * snapshot, and finish() keeps this activity off the back stack.
     */
    @Override
    public void onBackPressed() {
        if(isCekNota){
            // Cek-nota mode goes back to the receipt-check scanner.
            Intent intent = new Intent(DetailsTicketActivity.this, ScanCekTiketActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            DetailsTicketActivity.this.startActivity(intent);
            finish();
        }else{
            // Otherwise the user returns to the QR ticket scanner.
            Intent intent = new Intent(DetailsTicketActivity.this, ScanQRCodeTicketActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            DetailsTicketActivity.this.startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Up navigation reuses the back routing; returning true marks the event as handled.
        onBackPressed();
        return true;
    }
}
