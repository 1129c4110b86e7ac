/*
 * Runs a background sync pass that, when the device is online, posts locally stored sales,
 * activity logs and ticket print history to a remote web service as form-encoded Volley requests,
 * then marks each local row as uploaded once the server confirms it. onStartCommand assigns the
 * database handler and base URL that every insert method and its callbacks read later, so those
 * methods only work after a start command has run online. Two SharedPreferences flags,
 * IS_UPLOAD_SALE and IS_UPLOAD_REKONSILIASI, act as in-progress guards: the sale flag is set
 * before sale requests are queued and cleared by their listeners and by onDestroy and
 * onTaskRemoved. Responses arrive asynchronously, and a successful sale upload triggers a second
 * round of print-history uploads that carry the server's sale id.
 */
package com.zalririx.avatartiket.helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalririx.avatartiket.MainActivity;
import com.zalririx.avatartiket.R;
import com.zalririx.avatartiket.model.Country;
import com.zalririx.avatartiket.model.HistoryPrint;
import com.zalririx.avatartiket.model.Payment;
import com.zalririx.avatartiket.model.Sale;
import com.zalririx.avatartiket.model.SaleContent;
import com.zalririx.avatartiket.model.Ticket;
import com.zalririx.avatartiket.model.TicketQRCode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadSaleService extends Service {

    /**
     * Logcat tag taken from the class's simple name, so every message from this service is grouped
     * under it.
     */
    private static final String TAG = UploadSaleService.class.getSimpleName();
    /**
     * Loaded from preferences on each start; true means an earlier sale upload is still flagged as
     * running, and the sale batch is skipped for this pass.
     */
    private Boolean isUploadSale;
    /**
     * Loaded from preferences together with isUploadSale and reset to false by
     * doneUploadRekonsiliasi.
     */
    private Boolean isUploadRekonsiliasi;
    private Boolean isUploadLog;

    /**
     * Assigned only inside the online branch of onStartCommand; the insert methods and their
     * response listeners all read and write local rows through it.
     */
    private SQLiteHandler db;
    private WebserviceManager webservice;
    private MyFunction myFunction;
    /**
     * Base address from WebserviceManager; the sale, log and history methods append an AppConfig
     * path to it, while the rekonsiliasi request uses AppConfig.URL_REKONSILIASI_CASH on its own.
     */
    private String urlWebservice;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported: a bind reaching this method throws, so the service can only be
        // driven through start commands.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A new MyFunction is built on every start so the connectivity check reflects the current
        // network; when it fails, the service only logs and no field is reassigned.
        myFunction = new MyFunction(this);

        if (myFunction.checkConectivity()) {

            Log.d(TAG, "Open sync Service ");

            //Creating an object our database handler class to fetch the data from sqlite
            db = new SQLiteHandler(this);
            // Reads the in-progress flags before anything is sent, so a pass that overlaps an
            // unfinished sale upload skips the sale batch.
            SharedPreferences pref = getApplicationContext().getSharedPreferences(SharedPreferencesManager.SP_NAME, Context.MODE_PRIVATE);
            isUploadSale = pref.getBoolean(SharedPreferencesManager.IS_UPLOAD_SALE, false);
            isUploadRekonsiliasi = pref.getBoolean(SharedPreferencesManager.IS_UPLOAD_REKONSILIASI, false);


            // The base URL is refreshed on every online start, so a changed server address takes
            // effect on the next pass.
            webservice = new WebserviceManager(getApplicationContext());
            urlWebservice = webservice.getUrlWebservice();
            // The whole sale batch is skipped while the sale flag is still true; logs and print
            // history are processed below either way.
            if (!isUploadSale) {
                // SaleContent.ITEMS is shared static state, so it is cleared and refilled from
                // db.getSale(); without the clear, rows from an earlier pass would be added again
                // and sent twice.
                SaleContent.clearItem();
                List<Sale> sales = db.getSale();
                for (int a = 0; a < sales.size(); a++) {
                    SaleContent.addItem(sales.get(a));
                }

                // Merchant and client ids are read once for the batch, and only when there is at
                // least one sale to send.
                if (SaleContent.ITEMS.size() > 0) {
                    //get merchant
                    HashMap<String, String> merchant = db.getMerchantDetails();
                    String idMerchant = merchant.get("id_merchant");
                    String idClient = merchant.get("id_client");

                    // The flag is written before any request is queued so that a start command
                    // arriving meanwhile sees an upload in progress.
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean(SharedPreferencesManager.IS_UPLOAD_SALE, true);
                    editor.apply();

                    // For each sale, its ticket lines, payments, QR codes and pax countries are
                    // read by the local sale id and handed to insertSale together with its index
                    // and the batch size.
                    for (int i = 0; i < SaleContent.ITEMS.size(); i++) {
                        //get data details
                        List<Ticket> listTicket = db.getSaleDetail(String.valueOf(SaleContent.ITEMS.get(i).id));
                        //get data payments
                        List<Payment> lisPayment = db.getSalePayment(String.valueOf(SaleContent.ITEMS.get(i).id));
                        //get data qr CODE
                        List<TicketQRCode> listTicketQRCode = db.getTicketQRCode(SaleContent.ITEMS.get(i).id);
                        //get data Country
                        List<Country> listCountry = db.getSaleCountry(SaleContent.ITEMS.get(i).id);

                        //save to online server via webservice
                        insertSale(SaleContent.ITEMS.get(i), i, SaleContent.ITEMS.size(), idMerchant, idClient, listTicket, lisPayment, listTicketQRCode, listCountry);
                    }
                }
            }

            //upload log
            List<com.zalririx.avatartiket.model.Log> list_log = db.getLogActivity();
            // IS_UPLOAD_LOG is set to true before any log entry is sent.
            if (list_log.size() > 0) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(SharedPreferencesManager.IS_UPLOAD_LOG, true);
                editor.apply();

                for (int i = 0; i < list_log.size(); i++) {
                    // A log entry is sent only while db.getSale() returns no rows; the query runs
                    // again for every entry, so if any sale is listed locally, no log is posted in
                    // this pass.
                    if (db.getSale().size() < 1) {
                        insertLogActivity(list_log.get(i).id, list_log.get(i).datetime, list_log.get(i).activity, list_log.get(i).user, list_log.get(i).merchant, list_log.get(i).client);
                    }
                }
            }

            //rekonsiliasi data is not uploaded here
            if (!isUploadRekonsiliasi) {
            }

            //upload data history print
            List<HistoryPrint> list_history_print = db.getListHistoryPrint();
            // Each stored print record is posted with the sale id held in its own row, one request
            // per record.
            if(list_history_print.size() > 0){
                for (int i = 0; i < list_history_print.size(); i++) {
                    insertHistoryPrint(
                        list_history_print.get(i).id,
                        list_history_print.get(i).id_sale,
                        list_history_print.get(i).id_user,
                        list_history_print.get(i).datetime,
                        list_history_print.get(i).type);
                }
            }

        } else {
            Log.d(TAG, "sync Service offline");
        }

        // START_NOT_STICKY means the system does not restart the service after killing it; the
        // next sync happens only on the next explicit start.
        return Service.START_NOT_STICKY;
    }


    /**
     * Only delegates to the superclass; all sync work is done in onStartCommand.
     */
    @Override
    public void onStart(Intent intent, int startId) {


        super.onStart(intent, startId);
    }



    /**
     * Clearing both flags on destroy keeps a stale true value from making the next start skip its
     * sale batch.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        doneUploadSale();
        doneUploadRekonsiliasi();

    }

    /**
     * Same flag reset when the user removes the app's task, since onDestroy may not follow in that
     * case.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        doneUploadSale();
        doneUploadRekonsiliasi();

    }

    /**
     * Save the sale data into remote MySQL database
     */

    private void insertSale(final Sale sale, final int indek, final int jSale, final String idMerchant, final String idClient, final List<Ticket> listTicket, final List<Payment> lisPayment, final List<TicketQRCode> listTicketQRCode, final List<Country> listCountry) {
        // The sale is given process status 1 locally before its request is built, so the row is
        // marked as in process even if the request later fails.
        db.updateProcessUploaded(sale.id, 1);
        //datetime system
        Date date = Calendar.getInstance().getTime();
        // The pattern gives local 24-hour time with seconds; this timestamp is used only for the
        // log rows written by the listeners.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final String datetimeNow = sdf.format(date);
        //get id_user
        HashMap<String, String> userLogin = db.getUserLoginDetails();
        // The logged-in user's uid goes only into the local log entries; the uploaded sale carries
        // sale.idCashier as its user.
        final String id_user = userLogin.get("uid");

        //get data sale
        HashMap<String, String> sales = db.getDataSale(sale.id);
        // The remaining sale fields are read from the local row by their StringObject keys and
        // sent as they are, including null for an absent key.
        final String email = sales.get(StringObject.EMAIL);
        final String code_receipt = sales.get(StringObject.CODE_RECEIPTS);
        final String nomor_va = sales.get(StringObject.NOMOR_VA);
        final String sale_status = sales.get(StringObject.SALE_STATUS);
        final String pay_datetime = sales.get(StringObject.PAY_DATETIME);
        final String nama_pembeli = sales.get(StringObject.NAMA_PEMBELI);
        // processStatus and isUpped are both read from SALE_IS_UPPED; the first only appears in
        // the success log text, the second is sent as the is_upped parameter.
        final String processStatus = sales.get(StringObject.SALE_IS_UPPED);
        final String isUpped = sales.get(StringObject.SALE_IS_UPPED);
        final String noteTransaction = sales.get(StringObject.SALE_NOTE);

        // The endpoint is the base URL from onStartCommand plus the AppConfig sale path.
        String url_upload_sale = urlWebservice + AppConfig.URL_UPLOAD_SALE;

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url_upload_sale, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "sync sale Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Success is decided by comparing the string form of "sukses" with "true", so
                    // both a JSON true and the string "true" pass; a missing key throws
                    // JSONException and is handled like a failure in the catch block.
                    boolean sukses = jObj.getString("sukses").equals("true");

                    if (sukses) {
                        //id of the sale on the online server
                        String id_sales_online = jObj.getString("id_sales");

                        String pesan = "Sinkronisasi transaksi sukses dari fungsi upload service. Id Sale Online: " + id_sales_online + " id_offline " + sale.id + ", status process " + processStatus;
                        // The log row pairs the online id with the local id so the two records can
                        // be matched later.
                        db.insertLog(datetimeNow,pesan,id_user,idMerchant,idClient);

                        //updating the status in sqlite
                        db.updateSaleUploaded(sale.id);
                        //update data rekonsiliasi
                        db.updateRekonsiliasiSaleUploaded(sale.id);
                        //get all list sale
                        List<Sale> list_sale = db.getSale();

                        //get data history print
                        List<HistoryPrint> list_history_print = db.getHistoryPrintBySaleId(String.valueOf(sale.id));
                        // Print records for this sale are posted again with id_sales_online
                        // instead of the local id, so the server links them to its own sale
                        // record.
                        if(list_history_print.size() > 0){
                            for (int is = 0; is < list_history_print.size(); is++) {
                                insertHistoryPrint(
                                        list_history_print.get(is).id,
                                        id_sales_online,
                                        list_history_print.get(is).id_user,
                                        list_history_print.get(is).datetime,
                                        list_history_print.get(is).type);
                            }
                        }

                        // The notification hook is called with zero only when no local sales
                        // remain after this one.
                        if (list_sale.size() == 0) {
                            //Displaying a notification
                            serttingNotification(0);
                        }

                        // The flag is cleared on every completed response, failures included, so
                        // the next start is not blocked by this pass.
                        doneUploadSale();
                    } else {
                        // A reply with sukses other than "true" is logged with the local id, the
                        // flag is cleared and the hook receives the number of sales still stored.
                        String pesan = "Sinkronisasi transaksi gagal status sukses=false dari fungsi upload service, id_offline " + String.valueOf(sale.id);
                        db.insertLog(datetimeNow,pesan,id_user,idMerchant,idClient);
                        doneUploadSale();
                        //get all list sale
                        List<Sale> list_sale = db.getSale();
                        serttingNotification(list_sale.size());
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON, or lacks the expected keys, follows the
                    // same path as a rejected upload.
                    e.printStackTrace();
                    String pesan = "Sinkronisasi transaksi gagal dari fungsi upload service, id_offline " + String.valueOf(sale.id) + ". Error "+e.getMessage();
                    db.insertLog(datetimeNow,pesan,id_user,idMerchant,idClient);
                    doneUploadSale();
                    //get all list sale
                    List<Sale> list_sale = db.getSale();
                    serttingNotification(list_sale.size());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and network or HTTP errors are logged with Volley's message; the sale
                // stays local for a later pass.
                String pesan = "Sinkronisasi transaksi gagal dari fungsi upload service, id_offline " + String.valueOf(sale.id) + ". Error "+error.getMessage();
                db.insertLog(datetimeNow,pesan,id_user,idMerchant,idClient);
                //get all list sale
                List<Sale> list_sale = db.getSale();
                doneUploadSale();
                //Displaying a notification
                serttingNotification(list_sale.size());
            }
        }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The content type matches the way Volley encodes the getParams map as form
                // fields.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {

                // Builds indexed form keys for nested arrays; with two tickets, the first gives
                // detail[0][id_ticket] and so on and the second detail[1][...]. Tickets, payments
                // and pax rows each keep their own counter starting at zero.
                Map<String, String> params = new HashMap<>();
                //title_tickets
                int iTicket = 0;
                for (Ticket row : listTicket) {
                    String keyIdTicket = "detail[" + iTicket + "][id_ticket]";
                    String keyQtyAdult = "detail[" + iTicket + "][adult]";
                    String keyQtyChild = "detail[" + iTicket + "][child]";
                    String keyPriceAdult = "detail[" + iTicket + "][price_adult]";
                    String keyPriceChild = "detail[" + iTicket + "][price_child]";
                    String keyCommAdult = "detail[" + iTicket + "][comm_adult]";
                    String keyCommChild = "detail[" + iTicket + "][comm_child]";
                    String keyInsuranceAdult = "detail[" + iTicket + "][insurance_adult]";
                    String keyInsuranceChild = "detail[" + iTicket + "][insurance_child]";
                    String keyLabelAdult = "detail[" + iTicket + "][label_adult]";
                    String keyLabelChild = "detail[" + iTicket + "][label_child]";
                    String keyTicketName = "detail[" + iTicket + "][ticket_name]";
                    params.put(keyIdTicket, String.valueOf(row.id));
                    params.put(keyQtyAdult, String.valueOf(row.qtyAdult));
                    params.put(keyQtyChild, String.valueOf(row.qtyChild));
                    params.put(keyPriceAdult, String.valueOf(row.adultPrice));
                    params.put(keyPriceChild, String.valueOf(row.childPrice));
                    // Commission fields are always sent as "0", while the insurance fields carry
                    // the ticket's adultCommission and childCommision values.
                    params.put(keyCommAdult, "0");
                    params.put(keyCommChild, "0");
                    params.put(keyInsuranceAdult, String.valueOf(row.adultCommission));
                    params.put(keyInsuranceChild, String.valueOf(row.childCommision));
                    params.put(keyLabelAdult, String.valueOf(row.labelAdult));
                    params.put(keyLabelChild, String.valueOf(row.labelChild));
                    params.put(keyTicketName, String.valueOf(row.name));

                    iTicket++;
                }

                //payment

                int iPayment = 0;
                for (Payment row : lisPayment) {
                    String keyIDPayment = "payment[" + iPayment + "][id_payment]";
                    String keyPaymentValue = "payment[" + iPayment + "][value]";

                    // The payment id is placed as it comes from the row; only the amount is
                    // converted with String.valueOf.
                    params.put(keyIDPayment, row.id);
                    params.put(keyPaymentValue, String.valueOf(row.amount));
                    iPayment++;
                }

                //Pax

                int iCountry = 0;
                for (Country row : listCountry) {
                    String keyIDCountry = "dataPax[" + iCountry + "][id_country]";
                    String keyCountryMale = "dataPax[" + iCountry + "][male]";
                    String keyCountryFemale = "dataPax[" + iCountry + "][female]";

                    // One entry per country, giving the number of male and female visitors for
                    // this sale.
                    params.put(keyIDCountry, String.valueOf(row.id));
                    params.put(keyCountryMale, String.valueOf(row.totalMale));
                    params.put(keyCountryFemale, String.valueOf(row.totalFemale));
                    iCountry++;
                }

                //sales data
                params.put("sales[id_user]", String.valueOf(sale.idCashier));
                params.put("sales[total_pay]", String.valueOf(sale.totalPayment));
                params.put("sales[price_total]", String.valueOf(sale.grandTotal));
                // sale_datetime and visit_datetime both take sale.date, so the visit is recorded
                // on the day of sale.
                params.put("sales[sale_datetime]", sale.date);
                params.put("sales[pay_datetime]", pay_datetime);
                params.put("sales[visit_datetime]", sale.date);
                params.put("sales[id_client]", idClient);
                params.put("sales[id_offline]", String.valueOf(sale.id));
                params.put("sales[id_merchant]", idMerchant);
                params.put("sales[sale_address]", code_receipt);
                params.put("sales[email]", email);
                params.put("sales[no_va_bpd]", nomor_va);
                params.put("sales[cust_name]", nama_pembeli);
                params.put("sales[sale_status]", sale_status);
                // is_upped is sent as a top-level field rather than inside the sales array.
                params.put("is_upped", isUpped);
                params.put("sales[note]", noteTransaction);
                return params;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy above allows 0 retries, so the first timeout or error goes straight to
        // the error listener. The timeout is 90,000 ms, which is 90 s.
        AppController.getInstance().addToRequestQueue(strReq, "req_insert_sale2");
    }

    /**
     * Written with apply, so the in-memory preference changes at once and the disk write happens
     * in the background.
     */
    private void doneUploadSale() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(SharedPreferencesManager.SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(SharedPreferencesManager.IS_UPLOAD_SALE, false);
        editor.apply();

    }

    /**
     * Clears the rekonsiliasi flag in the same way; it is called from onDestroy, onTaskRemoved and
     * the rekonsiliasi listeners.
     */
    private void doneUploadRekonsiliasi() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(SharedPreferencesManager.SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(SharedPreferencesManager.IS_UPLOAD_REKONSILIASI, false);
        editor.apply();
    }

    /**
     * Method to send a log activity entry to the server
     */

    private void insertLogActivity(final int id_log, final String datetime, final String activity, final String id_user , final String id_merchant, final String id_client) {
        // The log endpoint is the base URL plus the AppConfig log path.
        String url_upload_log = urlWebservice + AppConfig.URL_UPLOAD_LOG;

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url_upload_log, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "sync log Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The reply uses the same "sukses" key and string comparison as the sale
                    // upload.
                    boolean sukses = jObj.getString("sukses").equals("true");

                    // Only a confirmed reply marks the local log row uploaded; any other reply, or
                    // a parse error, leaves the row unchanged.
                    if (sukses) {

                        //log activity
                        db.updateLogUploaded(id_log);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            // Network errors are ignored here: nothing is logged and the local row keeps its
            // state.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                // Each request carries exactly one entry at index 0, so a pass sends as many
                // requests as there are log rows.
                params.put("log[0][log_datetime]", datetime);
                params.put("log[0][activity]", activity);
                params.put("log[0][id_user]", id_user);
                params.put("log[0][id_merchant]", id_merchant);
                params.put("log[0][id_client]", id_client);

                return params;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is queued under the same tag string as the sale and print-history uploads.
        AppController.getInstance().addToRequestQueue(strReq, "req_insert_sale2");
    }

//send data history print tiket
    private void insertHistoryPrint(final int id_history_print, final String id_sale, final String id_user , final String datetime, final String type_print) {
        // The print-history endpoint is the base URL plus the AppConfig history path.
        String url_upload_history_print = urlWebservice + AppConfig.URL_UPLOAD_HISTORY_PRINT;

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url_upload_history_print, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "sync history print Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // This endpoint's reply is checked under the key "success", not "sukses"; a
                    // reply without it throws JSONException and the row is left as it is.
                    boolean sukses = jObj.getString("success").equals("true");

                    // The local row is marked uploaded by its own id, whichever sale id was sent
                    // with it.
                    if (sukses) {

                        //history print
                        db.updateDataHistoryUploaded(id_history_print);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                // id_sales is either the id stored in the print row or, when called after a sale
                // upload, the server's id for that sale.
                params.put("id_sales", id_sale);
                params.put("print_id_user", id_user);
                params.put("print_datetime", datetime);
                // The print type value is sent as is_with_ticket.
                params.put("is_with_ticket", type_print);

                return params;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "req_insert_sale2");
    }

    /**
     * Method to send rekonsiliasi data to the server
     */
    private void insertRekonsiliasi(final int id, final String name, final String type, final String no_trx, final String grandTotal, final String jumlahTiket, final String dateTime, final String keterangan) {

        //datetime system
        Date date = Calendar.getInstance().getTime();
        // Timestamp for the local log rows written by the listeners, in the same pattern as
        // insertSale uses.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final String datetimeNow = sdf.format(date);
        // Merchant, user and store details are read before the request is built, because getParams
        // and the listeners read them later as final locals.
        HashMap<String, String> merchant = db.getMerchantDetails();
        final String idMerchant = merchant.get("id_merchant");
        final String idClient = merchant.get("id_client");
        HashMap<String, String> user = db.getUserLoginDetails();
        final String idUser = user.get("uid");
        HashMap<String, String> store = db.getStoreDetails();
        final String company = store.get("name");
        final String kodeMerchant = store.get("kode_merchant");

        // Tag used to cancel the request
        String tag_string_req = "req_rekonsiliasi_type";

        // The URL comes straight from AppConfig.URL_REKONSILIASI_CASH, without the urlWebservice
        // prefix used by the other uploads.
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_REKONSILIASI_CASH, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Save Rekonsiliasi BPD response : " + response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws JSONException when "sukses_konek" is missing or not a
                    // boolean, which sends the flow to the catch block.
                    Boolean statusKoneksi = jObj.getBoolean("sukses_konek");

                    if (statusKoneksi) {

                        // With a "bayar" object present, the row is marked uploaded only when its
                        // sukses_konek and its pesan.status are both true; every other combination
                        // is only logged.
                        if (jObj.has("bayar")) {
                            //get object bayar
                            JSONObject types = jObj.getJSONObject("bayar");
                            Boolean statusKoneksiBayar = types.getBoolean("sukses_konek");
                            if (statusKoneksiBayar) {
                                //get object"pesan"
                                JSONObject objPesan = types.getJSONObject("pesan");
                                Boolean status = objPesan.getBoolean("status");

                                if (status) {
                                    //insert to log
                                    String pesan = "Menyimpan data rekonsiliasi sukses dari fungsi upload service. Nomor trx: " + no_trx;
                                    db.insertLog(datetimeNow, pesan, idUser, idMerchant, idClient);

                                    //update data
                                    db.updateRekonsiliasiUploaded(id);

                                } else {
                                    //insert to log
                                    String pesan = "Gagal menyimpan data rekonsiliasi, karena response status=false dari fungsi upload service. Nomor trx: " + no_trx + ". Response : " + response;
                                    db.insertLog(datetimeNow, pesan, idUser, idMerchant, idClient);
                                }
                            } else {
                                //insert to log
                                String pesan = "Gagal menyimpan data rekonsiliasi, karena response status konek bayar = false dari fungsi upload service. Nomor trx: " + no_trx + ". Response : " + response;
                                db.insertLog(datetimeNow, pesan, idUser, idMerchant, idClient);
                            }


                        } else if (jObj.has("sudah_ada")) {
                            if (jObj.getBoolean("sudah_ada")) {
                                String pesan = "Data rekonsiliasi sudah ada. Nomor trx: " + no_trx;
                                db.insertLog(datetimeNow, pesan, idUser, idMerchant, idClient);

                                //update data
                                db.updateRekonsiliasiUploaded(id);

                            } else {
                                String pesan = "Params sudah_ada false namun tidak ada object bayar. Nomor trx: " + no_trx + ". response " + response;
                                db.insertLog(datetimeNow, pesan, idUser, idMerchant, idClient);

                                //update data
                                db.updateRekonsiliasiUploaded(id);
                            }
                        } else {
                            // When neither key is present, only a log row is written and the
                            // rekonsiliasi row keeps its state.
                            String pesan = "Terjadi kesalahan mengambil data json, Nomor trx: " + no_trx + ". response " + response;
                            db.insertLog(datetimeNow, pesan, idUser, idMerchant, idClient);
                        }


                    } else {
                        //insert to log
                        String pesan = "Gagal menyimpan data rekonsiliasi, karena response status konek server VA = false dari fungsi upload service. Nomor trx: " + no_trx + ". Response : " + response;
                        db.insertLog(datetimeNow, pesan, idUser, idMerchant, idClient);
                    }
                    // The flag is cleared after any parsed response, whether or not the row was
                    // marked uploaded.
                    doneUploadRekonsiliasi();

                } catch (JSONException e) {
                    e.printStackTrace();
                    String pesan = "Gagal menyimpan data rekonsiliasi dari fungsi upload service, Nomor trx: " + no_trx + ". Error : " + e.getMessage() +". Response "+response;
                    db.insertLog(datetimeNow, pesan, idUser, idMerchant, idClient);
                    doneUploadRekonsiliasi();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors are written to Logcat and to the local log, and the flag is
                // cleared so later passes are not blocked.
                Log.e(TAG,"Rekonsiliasi VA Error: "+error.getMessage());
                String pesan = "Gagal menyimpan data rekonsiliasi dari fungsi upload service, Nomor trx: " + no_trx + ". error : " + error.getMessage();
                db.insertLog(datetimeNow, pesan, idUser, idMerchant, idClient);
                doneUploadRekonsiliasi();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to rekonsiliasi url
                Map<String, String> params = new HashMap<>();

                params.put("kode_tiket", no_trx);
                params.put("grand_total", grandTotal);
                params.put("nama", name);
                params.put("jumlah_tiket", jumlahTiket);
                params.put("nama_wisata", company);
                params.put("tanggal_tiket", dateTime);
                // The visit date is the first ten characters of dateTime; a value in the form
                // yyyy-MM-dd HH:mm:ss gives yyyy-MM-dd, and a string shorter than ten characters
                // throws StringIndexOutOfBoundsException.
                params.put("tanggal_kunjungan", dateTime.substring(0, 10));
                params.put("jenis_pembayaran", type);
                params.put("keterangan", keterangan);
                params.put("id_merchant", idMerchant);
                params.put("kode_instansi", kodeMerchant);

                // The full parameter map is written to Logcat at error level on every request.
                Log.e(TAG, "Params Rekonsiliasi VA: " + params);

                return params;
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under its own tag, separate from the tag shared by the other uploads.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }


    /**
     * Generating a local notification that opens the sync menu
     */

    private void addNotification(String title, String text) {
        // Built on the "SERVICE_UPLOAD" channel id with the app's logo as the small icon.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "SERVICE_UPLOAD")
                        .setSmallIcon(R.drawable.atm_logo)
                        .setContentTitle(title)
                        .setContentText(text);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // The menuFragment extra set to "sync" is passed to MainActivity when the notification is
        // tapped.
        notificationIntent.putExtra("menuFragment", "sync");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // on each call.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        // Add as notification
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is fixed, so each call replaces the previous notification instead of
        // adding another.
        manager.notify(0, builder.build());
    }

    /**
     * Notification hook for the number of sales not yet uploaded; currently does nothing
     */
    private void serttingNotification(int jSale) {
    }

}
