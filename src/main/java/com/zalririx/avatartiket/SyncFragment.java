/*
 * Shows the sales still held in the local SQLite database and uploads each one to the webservice
 * as a form-encoded POST. onCreateView reads the merchant and user ids, wires the swipe refresh
 * and the activity's sync button, then runs loadSale, which fills the shared SaleContent.ITEMS
 * list and binds it to a new SyncAdapter. When no background upload is flagged in shared
 * preferences, pressing the button sets pendingUpload to the number of listed sales and calls
 * insertSale for each. Every reply, good or bad, lowers that counter through hideUploadDialog, and
 * the progress dialog closes when it reaches zero. A sale the server accepts is marked uploaded,
 * logged, and removed from both SaleContent.ITEMS and the current adapter.
 */
package com.zalririx.avatartiket;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalririx.avatartiket.adapter.SyncAdapter;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.SharedPreferencesManager;
import com.zalririx.avatartiket.helper.StringObject;
import com.zalririx.avatartiket.helper.WebserviceManager;
import com.zalririx.avatartiket.model.Country;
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

public class SyncFragment extends Fragment {


    private static final String TAG = SyncFragment.class.getSimpleName();
    private View view;
    private SyncAdapter adapter;
    private FloatingActionButton fab;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Created in onCreateView; the id lookups, loadSale and every upload callback read and write
     * sales and logs through it.
     */
    private SQLiteHandler db;
    private ProgressDialog pDialog;
    /**
     * Read once in onCreateView from the merchant and login rows, then sent with uploads and
     * written into every log entry.
     */
    private String idClient, idMerchant, idUser;
    /**
     * Read from shared preferences on each button press; if the sale flag or the rekonsiliasi flag
     * is true, the manual upload is refused.
     */
    private Boolean isUploadSale, isUploadRekonsiliasi, isUploadLog;
    /**
     * Set by the first JSON parse failure in a rekonsiliasi reply, so later parse failures on this
     * fragment instance only log and show no toast.
     */
    private Boolean errorJson = false;
    private WebserviceManager webservice;
    private String urlWebservice;
    /**
     * Same one-time toast guard as errorJson, but for rekonsiliasi connection errors.
     */
    private Boolean errorCon = false;
    /**
     * Number of sale uploads still waiting for a reply; set to the list size when uploads start
     * and lowered by hideUploadDialog.
     */
    private int pendingUpload = 0;
    public SyncFragment() {
        // Required empty public constructor
    }
    /**
     * Takes no arguments, because the fragment reads all its data from the database when its view
     * is created.
     */
    public static SyncFragment newInstance() {
        SyncFragment fragment = new SyncFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_sync, container, false);
        // Must be set before the id lookups below and before loadSale runs, since both query it.
        db = new SQLiteHandler(getContext());
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.SwipeR);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                refreshItems();
            }
        });
        // One dialog instance is shared by loading and uploading, and its message is swapped to
        // match the current job.
        pDialog = new ProgressDialog(getContext(), R.style.ProgressTheme);
        pDialog.setCancelable(false);
        pDialog.setMessage("Memuat ...");

        webservice = new WebserviceManager(getContext());
        // Base address that insertSale puts in front of the upload path; it is read once per view.
        urlWebservice = webservice.getUrlWebservice();


        // Declared final so that the click listener can read the upload flags at press time
        // instead of now.
        final SharedPreferences pref = this.getActivity().getSharedPreferences(
                SharedPreferencesManager.SP_NAME, Context.MODE_PRIVATE);
        HashMap<String, String> merchant = db.getMerchantDetails();
        idMerchant = merchant.get("id_merchant");
        idClient = merchant.get("id_client");
        HashMap<String, String> user = db.getUserLoginDetails();
        idUser = user.get("uid");

        // The button is looked up in the hosting activity's layout, not in this fragment's view,
        // so the activity must already show a layout that contains fabSync.
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fabSync);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown before the empty check, so with an empty list it is shown
                // and then dismissed again in the else branch.
                pDialog.setMessage("Menyimpan data ...");
                showDialog();
                if (SaleContent.ITEMS.size() > 0) {
                    isUploadSale = pref.getBoolean(SharedPreferencesManager.IS_UPLOAD_SALE, false);
                    isUploadRekonsiliasi = pref.getBoolean(SharedPreferencesManager.IS_UPLOAD_REKONSILIASI, false);
                    // Uploads start only when both flags are false; otherwise the dialog is closed
                    // and an alert is shown instead.
                    if (!isUploadRekonsiliasi && !isUploadSale) {
                        // This queues one upload per pending sale. Volley runs them
                        // asynchronously, so the loop ends before any response arrives; the
                        // shared dialog closes with the last response.
                        pendingUpload = SaleContent.ITEMS.size();
                        for (int i = 0; i < SaleContent.ITEMS.size(); i++) {
                            // The detail rows of each sale are read here on the calling thread
                            // before its request is queued. Tickets and payments are looked up by
                            // the id as a string, QR codes and countries by the raw id.
                            List<Ticket> listTicket = db.getSaleDetail(String.valueOf(SaleContent.ITEMS.get(i).id));
                            List<Payment> listPayment = db.getSalePayment(String.valueOf(SaleContent.ITEMS.get(i).id));
                            List<TicketQRCode> listQRCode = db.getTicketQRCode(SaleContent.ITEMS.get(i).id);
                            List<Country> listCountry = db.getSaleCountry(SaleContent.ITEMS.get(i).id);
                            // Each call returns as soon as its request is queued, so the loop ends
                            // before any reply arrives.
                            insertSale(SaleContent.ITEMS.get(i), i, SaleContent.ITEMS.size()-1, idMerchant, idClient, listTicket, listPayment, listQRCode, listCountry);
                        }
                    } else {
                        hideDialog();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
                        builder.setCancelable(false);
                        String message = "Proses upload sedang berlangsung pada upload service, silahkan cek beberapa saat lagi.";
                        builder.setMessage(message);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // OK restarts MainActivity in a fresh task and clears the current
                                // back stack.
                                Intent intent = new Intent(getContext(), MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }else{
                    hideDialog();
                }


            }
        });

        // The loading dialog shown here is dismissed at the end of loadSale.onPostExecute.
        showDialog();
        new loadSale().execute("");
        return view;
    }
    /**
     * Swipe handler: execute returns at once, so the spinner stops right away and not when the
     * reload ends.
     */
    void refreshItems() {
        new loadSale().execute("");
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Sends one sale with its tickets, payments and passenger countries as a form POST and returns
     * once the request is queued. Volley delivers the reply to these listeners on the main thread.
     * The sale leaves the list on success only if item is itself an element of SaleContent.ITEMS.
     */
    private void insertSale(final Sale item, final int pos, final int size, final String idMerchant, final String idClient, final List<Ticket> listTicket, final List<Payment> listPayment, final List<TicketQRCode> listQRCode, final List<Country> listCountry) {
        // The sale is flagged in the database before the request is even built, so the flag is set
        // even if the upload later fails.
        db.updateProcessUploaded(item.id, 1);
        // Extra sale columns that Sale does not carry are read here once and used later by
        // getParams.
        HashMap<String, String> detail = db.getDataSale(item.id);
        final String email = detail.get(StringObject.EMAIL),
                code_receipt = detail.get(StringObject.CODE_RECEIPTS),
                nomor_va = detail.get(StringObject.NOMOR_VA),
                sale_status = detail.get(StringObject.SALE_STATUS),
                pay_datetime = detail.get(StringObject.PAY_DATETIME),
                nama_pembeli =  detail.get(StringObject.NAMA_PEMBELI),
                isUpped = detail.get(StringObject.SALE_IS_UPPED),
                noteTransaction = detail.get(StringObject.SALE_NOTE);

        Date dateNow = Calendar.getInstance().getTime();
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Time of queuing in the device's default time zone. Every log entry written for this
        // request uses it, not the time of the reply.
        final String datetimeNow = dateTimeFormat.format(dateNow);
        // The URL is the configured webservice base followed by the sale upload path.
        StringRequest strReq = new StringRequest(Request.Method.POST, urlWebservice + AppConfig.URL_UPLOAD_SALE,  new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "sync sale Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);

                    // A missing sukses key throws JSONException and goes to the catch branch. Any
                    // value other than the text true counts as a server failure.
                    String success = jObj.getString("sukses");
                    if (success.equals("true")) {
                        // Both uploaded flags are set in the database before the row is removed
                        // from the screen.
                        db.updateRekonsiliasiSaleUploaded(item.id);
                        db.updateSaleUploaded(item.id);
                        // This drops the row of this sale from the shared list and the adapter,
                        // keeping SaleContent.ITEMS and the adapter in step.
                        int index = SaleContent.ITEMS.indexOf(item);
                        // indexOf gives -1 when the item is no longer in the list, and then
                        // nothing is removed.
                        if (index >= 0) {
                            SaleContent.ITEMS.remove(index);
                            adapter.notifyItemRemoved(index);
                        }

                        String messageLog = "Sinkronisasi transaksi sukses dari Sync Fragment id_offline "+String.valueOf(item.id);
                        db.insertLog(datetimeNow, messageLog, idUser, idMerchant, idClient);
                        // Success and every failure path all lower the pending counter, so the
                        // dialog closes only after every queued sale has replied. With 3 sales the
                        // counter goes 3, 2, 1, 0, and the third reply, whatever its result,
                        // closes it.
                        hideUploadDialog();
                    } else {
                        hideUploadDialog();
                        String messageLog = "Sinkronisasi transaksi gagal status sukses=false dari Sync Fragment, id_offline "+String.valueOf(item.id);
                        db.insertLog(datetimeNow, messageLog, idUser, idMerchant, idClient);
                        // The log is written first. The toast needs a context, which is null once
                        // the fragment is detached, so in that case the toast is skipped.
                        if (!isAdded()) return;
                        Toast.makeText(getContext(),"Terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    String messageLog = "Sinkronisasi transaksi gagal dari Sync Fragment, id_offline "+String.valueOf(item.id)+". Error "+e.getMessage();
                    db.insertLog(datetimeNow, messageLog, idUser, idMerchant, idClient);
                    hideUploadDialog();
                    if (!isAdded()) return;
                    Toast.makeText(getContext(),"error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors, timeouts and HTTP error statuses end up here. The sale stays in
                // the list, so it is sent again on the next press.
                Log.e(TAG, "insert sale Error: " + error.getMessage());
                String messageLog = "Sinkronisasi transaksi gagal dari Sync Fragment, id_offline "+String.valueOf(item.id)+". Error "+error.getMessage();
                db.insertLog(datetimeNow, messageLog, idUser, idMerchant, idClient);
                hideUploadDialog();
                if (!isAdded()) return;
                Toast.makeText(getContext(),
                        "Tidak dapat terhubung ke server.", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Tells the server that the body built by getParams is form-encoded.
                headers.put("Content-Type", "application/x-www-form-urlencoded");

                return headers;
            }
            @Override
            protected Map<String, String> getParams() {

                // Keys use bracket notation so that the server can read them as nested arrays.
                // HashMap keeps no order, so only the key names carry the structure.
                Map<String, String> params = new HashMap<String, String>();
                params.put("sales[id_user]", String.valueOf(item.idCashier));
                params.put("sales[total_pay]", String.valueOf(item.totalPayment));
                params.put("sales[price_total]", String.valueOf(item.grandTotal));
                // The list item's date is sent as both sale time and visit time; only the pay time
                // comes from the database row.
                params.put("sales[sale_datetime]", item.date);
                params.put("sales[pay_datetime]", pay_datetime);
                params.put("sales[visit_datetime]", item.date);
                params.put("sales[id_client]", idClient);
                params.put("sales[id_offline]", String.valueOf(item.id));
                params.put("sales[id_merchant]", idMerchant);
                params.put("sales[sale_address]", code_receipt);
                params.put("sales[email]", email);
                params.put("sales[no_va_bpd]", nomor_va);
                params.put("sales[cust_name]", nama_pembeli);
                params.put("sales[sale_status]", sale_status);
                params.put("is_upped", isUpped);
                params.put("sales[note]", noteTransaction);
                // Each ticket adds 12 keys under its own index. For example, two tickets give
                // detail[0][id_ticket] through detail[0][ticket_name] and the same set for
                // detail[1], 24 keys in all. An empty ticket list adds none.
                int count = 0;
                for (Ticket detail : listTicket) {
                    params.put("detail["+count+"][id_ticket]", String.valueOf(detail.id));
                    params.put("detail["+count+"][adult]", String.valueOf(detail.qtyAdult));
                    params.put("detail["+count+"][child]", String.valueOf(detail.qtyChild));
                    params.put("detail["+count+"][price_adult]", String.valueOf(detail.adultPrice));
                    params.put("detail["+count+"][price_child]", String.valueOf(detail.childPrice));
                    // The commission keys are always sent as 0, and the ticket's commission values
                    // go under the insurance keys instead.
                    params.put("detail["+count+"][comm_adult]", "0");
                    params.put("detail["+count+"][comm_child]", "0");
                    params.put("detail["+count+"][insurance_adult]", String.valueOf(detail.adultCommission));
                    params.put("detail["+count+"][insurance_child]", String.valueOf(detail.childCommision));
                    params.put("detail["+count+"][label_adult]", String.valueOf(detail.labelAdult));
                    params.put("detail["+count+"][label_child]", String.valueOf(detail.labelChild));
                    params.put("detail["+count+"][ticket_name]", String.valueOf(detail.name));
                    count++;
                }
                // Each payment adds two keys, payment[n][id_payment] and payment[n][value], with n
                // counting from 0.
                int countPayment = 0;
                for (Payment payment : listPayment) {
                    params.put("payment["+countPayment+"][id_payment]", payment.id);
                    params.put("payment["+countPayment+"][value]", String.valueOf(payment.amount));
                    countPayment++;
                }

                // Each country adds three keys, dataPax[n][id_country], dataPax[n][male] and
                // dataPax[n][female].
                int countCountry = 0;
                for (Country country : listCountry) {
                    params.put("dataPax["+countCountry+"][id_country]", String.valueOf(country.id));
                    params.put("dataPax["+countCountry+"][male]", String.valueOf(country.totalMale));
                    params.put("dataPax["+countCountry+"][female]", String.valueOf(country.totalFemale));
                    countCountry++;
                }

                return params;
            }

        };
        // 90000 ms is 90 seconds, after which a stalled request times out; with 0 retries
        // Volley sends it once and never resends it.
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "req_insert_sale2");

    }

    /**
     * Posts one rekonsiliasi record and marks it uploaded in the database when the reply says the
     * server stored it or already had it. Unlike insertSale, the URL has no webservice base in
     * front of it. pos equal to size marks the last record.
     */
    private void insertRekonsiliasi(final int pos, final int size, final int id, final String name, final String type, final String no_trx, final String grandTotal, final String jumlahTiket, final String dateTime, final String keterangan) {
        Date dateNow = Calendar.getInstance().getTime();
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final String datetimeNow = dateTimeFormat.format(dateNow);

        // The store name and merchant code are read at call time and sent with the record.
        HashMap<String, String> store = db.getStoreDetails();
        final String company = store.get("name");
        final String kodeMerchant = store.get("kode_merchant");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_REKONSILIASI_CASH, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Save Rekonsiliasi BPD response : " + response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // A missing sukses_konek key throws and goes to the catch branch, which closes
                    // the dialog whatever pos is.
                    Boolean sukses = jsonObj.getBoolean("sukses_konek");

                    // Only the reply to the call where pos equals size closes the dialog. Replies
                    // to earlier calls leave it open, even if the last reply arrived first.
                    if(pos == size){
                        hideDialog();
                    }
                    String messageLog = "";

                    //check bpd connection
                    if(sukses){
                        //check if data already process before
                        if (jsonObj.has("bayar")) {
                            // The bayar object carries its own connection flag and a pesan object.
                            // The record is marked uploaded only when both that flag and
                            // pesan.status are true.
                            JSONObject objSisaHutang = jsonObj.getJSONObject("bayar");

                            Boolean suksesKonek = objSisaHutang.getBoolean("sukses_konek");
                            if(suksesKonek){
                                JSONObject pesan = objSisaHutang.getJSONObject("pesan");
                                Boolean status = pesan.getBoolean("status");
                                if(status){
                                    messageLog = "Menyimpan data rekonsiliasi sukses dari Sync Fragment. Nomor trx: "+no_trx;
                                    db.insertLog(datetimeNow, messageLog, idUser, idMerchant, idClient);

                                    db.updateRekonsiliasiUploaded(id);
                                }else{
                                    messageLog = "Gagal menyimpan data rekonsiliasi dari Sync Fragment, karena response status=false dari fungsi upload service. Nomor trx: "+no_trx+". Response : "+response;
                                    db.insertLog(datetimeNow, messageLog, idUser, idMerchant, idClient);
                                }
                            }else{
                                messageLog = "Gagal menyimpan data rekonsiliasi dari Sync Fragment, karena response status konek bayar = false dari fungsi upload service. Nomor trx: "+no_trx+". Response : "+response;
                                db.insertLog(datetimeNow, messageLog, idUser, idMerchant, idClient);
                            }
                        }else if (jsonObj.has("sudah_ada")) {
                            // When sudah_ada is present, the record is marked uploaded whether its
                            // value is true or false; only the log text differs.
                            Boolean sudah_ada = jsonObj.getBoolean("sudah_ada");
                            if(sudah_ada){
                                messageLog = "Data rekonsiliasi sudah ada. Nomor trx: "+no_trx;
                                db.insertLog(datetimeNow, messageLog, idUser, idMerchant, idClient);
                                db.updateRekonsiliasiUploaded(id);
                            }else{
                                messageLog = "Params sudah_ada false namun tidak ada object bayar. Nomor trx: "+no_trx+". response "+response;
                                db.insertLog(datetimeNow, messageLog, idUser, idMerchant, idClient);
                                db.updateRekonsiliasiUploaded(id);
                            }
                        }else{
                            // A reply with neither bayar nor sudah_ada is only logged, and the
                            // record stays not uploaded.
                            messageLog = "Terjadi kesalahan mengambil data json, Nomor trx: "+no_trx+". response "+response;
                            db.insertLog(datetimeNow, messageLog, idUser, idMerchant, idClient);
                        }
                    }else{
                        messageLog = "Gagal menyimpan data rekonsiliasi, karena response status konek server VA = false dari fungsi upload service. Nomor trx: "+no_trx+". Response : "+response;
                        db.insertLog(datetimeNow, messageLog, idUser, idMerchant, idClient);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error closes the dialog even when this is not the last record.
                    hideDialog();
                    String messageLog = "Gagal menyimpan data rekonsiliasi dari Sync Fragment, Nomor trx: "+no_trx+". Error : "+e.getMessage();
                    db.insertLog(datetimeNow, messageLog, idUser, idMerchant, idClient);
                    if (!isAdded()) return;
                    // errorJson is checked before it is set, so only the first parse failure shows
                    // a toast.
                    if(!errorJson){
                        Toast.makeText(getContext(), "Tidak kesalahan pada ke server BPD.", Toast.LENGTH_LONG).show();
                    }

                    errorJson = true;

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A connection error also closes the dialog at once, whatever pos is, and only the
                // first one shows a toast.
                hideDialog();
                Log.e(TAG, "Rekonsiliasi VA Error: " + error.getMessage());
                String messageLog = "Gagal menyimpan data rekonsiliasi dari Sync Fragment, Nomor trx: "+no_trx+". Error : "+error.getMessage();
                db.insertLog(datetimeNow, messageLog, idUser, idMerchant, idClient);
                if (!isAdded()) return;
                if(!errorCon){
                    Toast.makeText(getContext(),
                            "Tidak dapat terhubung ke server BPD.", Toast.LENGTH_LONG).show();
                }
                    errorCon = true;
            }
        }) {

            @Override
            protected Map<String, String> getParams() {


                Map<String, String> params = new HashMap<String, String>();

                // kode_tiket carries the transaction number.
                params.put("kode_tiket", no_trx);
                params.put("grand_total", grandTotal);
                params.put("nama", name);
                params.put("jumlah_tiket", jumlahTiket);
                params.put("nama_wisata", company);
                params.put("tanggal_tiket", dateTime);
                // The visit date is the first 10 characters of dateTime. With the yyyy-MM-dd
                // HH:mm:ss format used elsewhere here, that is the yyyy-MM-dd part. A dateTime
                // shorter than 10 characters makes substring throw.
                params.put("tanggal_kunjungan", dateTime.substring(0, 10));


                params.put("jenis_pembayaran", type);
                params.put("keterangan", keterangan);
                params.put("id_merchant", idMerchant);
                params.put("kode_instansi", kodeMerchant);

                // The whole parameter map is written to the log at error level before it is sent.
                Log.e(TAG, "Params Rekonsiliasi VA: " + params);
                return params;
            }

        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_rekonsiliasi_type");
    }

    /**
     * Showing only when hidden, and dismissing only when shown, lets loading and upload paths call
     * these helpers in any order.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /** Counts one upload response and closes the dialog with the last one. */
    private void hideUploadDialog() {
        // The counter is lowered first and then tested. With one sale it goes from 1 to 0 and the
        // dialog closes; the less-or-equal test also closes it if the counter is already at or
        // below zero.
        if (--pendingUpload <= 0)
            hideDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * doInBackground does nothing, so all loading happens in onPostExecute on the main thread.
     */
    private class loadSale extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {


        }


        @Override
        protected String doInBackground(String... arg0) {
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // The shared list is emptied and refilled from the database on every load, so right
            // after a load it matches db.getSale.
            SaleContent.clearItem();
            List<Sale> listSale = db.getSale();
            // With no pending sales an alert is shown, but the empty list is still bound below, so
            // the screen clears.
            if(listSale.size() == 0){
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
                builder.setCancelable(false);
                String message = "Semua data telah di unggah ke server.";
                builder.setMessage(message);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
            for (int i = 0; i < listSale.size(); i++) {
                SaleContent.addItem(listSale.get(i));
            }

            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Each load replaces the adapter field with a new one. Upload callbacks notify
            // whichever adapter is current, and it always wraps the same SaleContent.ITEMS list.
            adapter = new SyncAdapter(SaleContent.ITEMS, getContext());
            recyclerView.setAdapter(adapter);
            // Closes the dialog shown in onCreateView; if the dialog is not showing, the call does
            // nothing.
            hideDialog();

        }


        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
