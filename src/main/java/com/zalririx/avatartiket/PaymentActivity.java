/*
 * Runs the payment step of a ticket sale. It shows the total of the tickets in TicketContent and
 * lets the operator choose cash, EDC, QRIS or virtual account (VA). The choice is stored as the
 * only item of PaymentContent, and the sale is then saved to SQLite and uploaded with Volley.
 * Cash, EDC and QRIS go through onFinish, which starts insertSaleSQLite and then insertSale. The
 * VA path chains generateVirtualAccount, insertPaymentVA, insertSalePaymentPending and insertSale
 * through network callbacks. The AsyncTasks pass the stored sale to insertSale through the idSale
 * field and the list_sale, list_payment and list_country fields.
 */
package com.zalririx.avatartiket;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.MyFunction;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.SharedPreferencesManager;
import com.zalririx.avatartiket.helper.StringObject;
import com.zalririx.avatartiket.helper.WebserviceManager;
import com.zalririx.avatartiket.model.Country;
import com.zalririx.avatartiket.model.CountryContent;
import com.zalririx.avatartiket.model.Payment;
import com.zalririx.avatartiket.model.PaymentContent;
import com.zalririx.avatartiket.model.Ticket;
import com.zalririx.avatartiket.model.TicketContent;
import com.zalririx.avatartiket.model.TicketQRCode;
import com.zalririx.avatartiket.model.TicketQRCodeContent;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in fields shared by the dialogs, Volley callbacks and AsyncTasks. Volley
 * listeners and onPostExecute run on the main thread; only the two doInBackground bodies run on a
 * worker thread.
 */
public class PaymentActivity extends AppCompatActivity {
    private static final String TAG = PaymentActivity.class.getSimpleName();
    private SQLiteHandler db;
    private WebserviceManager webservice;
    /**
     * One progress dialog serves every step of a chain; showDialog and hideDialog check isShowing,
     * so repeated show or hide calls along a chain do nothing extra.
     */
    private ProgressDialog pDialog;
    private SharedPreferences pref;

    private MyFunction myFunction;

    /**
     * etAmount is reassigned each time the cash form opens, so the text watcher and the preset
     * buttons always act on the field of the newest form.
     */
    private EditText etAmount, etEmail, etNama;
    private TextView mGrandTotal;
    private TextView paymentMethod, paymentTotal;

    /**
     * The two AsyncTasks fill these lists in doInBackground, and insertSale reads them after
     * onPostExecute, so they hold only the sale that was just stored.
     */
    private List<Ticket> list_sale;
    private List<TicketQRCode> list_qrcode_ticket;
    private List<Payment> list_payment;
    private List<Country> list_country;

    /**
     * Read from the merchant and login rows in SQLite during init; they go into every log row, the
     * sale code and the upload parameters.
     */
    private String idMerchant, idClient, idUser;
    /**
     * nomor_virtual_account starts as the last stored NOMOR_VA, which may be null, and is replaced
     * when generateVirtualAccount succeeds.
     */
    private String nomor_virtual_account, urlWebservice, address, phone, company, kodeMerchant;

    private CardView cash, edc, va_bpd, qris;

    /**
     * Both stay empty unless the email form sends; insertSaleSQLite writes them into the sale row,
     * and insertSale uploads them from that row.
     */
    String mEmail = "", mNama = "";
    /**
     * Row id returned by db.addSale in either AsyncTask. insertSale reads the row back and marks
     * it uploaded through this id, so it must be set before insertSale runs.
     */
    private long idSale;
    /**
     * init appends an int sum of seven terms, each a Build string length mod 10, so the value is 0
     * to 63 and has one or two digits; generateVirtualAccount pads it to three, e.g. 7 becomes
     * "007".
     */
    private String id_device = "";
    /**
     * Captured once in init, so every sale, log row and VA request from this screen carries the
     * time the screen was opened, not the time of the click.
     */
    private String datetimeNow, dateTicketExpired;
    /**
     * noteVA is the ticket summary built by generateNoteVA. noteTrx starts from the stored
     * NOTE_TRANSACTION and the EDC/QRIS form can extend it.
     */
    private String noteVA = "", noteTrx;
    /**
     * isVA selects the failure handling in the uploads and the total_pay value; isButtonClick
     * makes onFinish ignore repeat calls once a save has started.
     */
    private Boolean isVA = false, isButtonClick = false;
    /**
     * For cash, EDC and QRIS, nameVA and jenisPembayaran are also set, because insertSaleSQLite
     * writes them into the rekonsiliasi row.
     */
    private String nameVA, emailVA, kodeDatetime;
    private String jenisPembayaran;
    private String notePaymnet = "";
    //format pemisah ribuan
    private final NumberFormat formatter = new DecimalFormat("#,###");

    /**
     * init must run first, since it binds the views and opens the database that LoadTicket and
     * loadStore use. The base URL is read afterwards but before any click can start a request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
        LoadTicket();
        loadStore();
        generateNoteVA();
        //start class to access webservice functions
        webservice = new WebserviceManager(getApplicationContext());
        //get main url
        urlWebservice = webservice.getUrlWebservice();

        // The ids passed here become Payment ids; onFinish treats "1" as cash and uploads it at
        // once, and every other id gets the email question.
        cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForm("1", "Tunai");
            }
        });
        edc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EDC and QRIS share one form and differ only in the id and name stored with the
                // payment.
                openFormEDC("2", "EDC");
            }
        });
        qris.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFormEDC("5", "QRIS");
            }
        });
        va_bpd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFormVABPD("3", "Virtual Account BPD Bali");
            }
        });
    }

    /**
     * Binds views, opens SQLite, prepares the lists and loads the stored session values that the
     * rest of the screen reads.
     */
    private void init() {
        mGrandTotal = (TextView) findViewById(R.id.tvGrandTotal);
        paymentMethod = (TextView) findViewById(R.id.payment_method);
        paymentTotal = (TextView) findViewById(R.id.payment_total);
        cash = (CardView) findViewById(R.id.cash);
        edc = (CardView) findViewById(R.id.edc);
        va_bpd = (CardView) findViewById(R.id.va_bpd_bali);
        qris = (CardView) findViewById(R.id.qris);

        db = new SQLiteHandler(this);
        pDialog = new ProgressDialog(this, R.style.ProgressTheme);
        pDialog.setCancelable(false);

        myFunction = new MyFunction(this);

        // Initializing Temporary List
        list_sale = new ArrayList<Ticket>();
        list_qrcode_ticket = new ArrayList<TicketQRCode>();
        list_payment = new ArrayList<Payment>();
        list_country = new ArrayList<Country>();

        // nameVA and nomor_virtual_account may be null here if no VA was stored before; the VA
        // path overwrites both before use.
        pref = getApplicationContext().getSharedPreferences(SharedPreferencesManager.SP_NAME, MODE_PRIVATE);
        nameVA = pref.getString(SharedPreferencesManager.NAME_VA, null);
        nomor_virtual_account = pref.getString(SharedPreferencesManager.NOMOR_VA, null);
        Date date = Calendar.getInstance().getTime();
        // This yyyy-MM-dd HH:mm:ss form matters later: the VA and rekonsiliasi requests take
        // substring(0, 10) of it as the visit date.
        datetimeNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);

        //default datetime
        String pattern = "dd-MM-yyyy HH:mm";
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        String dateTimeTransaction = dateFormat.format(date);

        //default ticket expired
        Calendar calendarExpired = Calendar.getInstance();
        // Expiry is today plus six days, kept as a date without time; a sale made on the 3rd of a
        // month expires on the 9th.
        calendarExpired.add(Calendar.DAY_OF_YEAR, 6);  // number of days to add
        dateTicketExpired = new SimpleDateFormat("dd-MM-yyyy").format(calendarExpired.getTime());

        //save to  local storage
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(SharedPreferencesManager.DATETIME_TRANSACTION, dateTimeTransaction);
        editor.putString(SharedPreferencesManager.DATE_TICKET_EXPIRED, dateTicketExpired);
        editor.apply();

        // The merchant and user ids are read once here; insertRekonsiliasi reads them again into
        // local copies.
        HashMap<String, String> merchant = db.getMerchantDetails();
        idMerchant = merchant.get("id_merchant");
        idClient = merchant.get("id_client");

        HashMap<String, String> user = db.getUserLoginDetails();
        idUser = user.get("uid");

        // Defaults to "" so the EDC/QRIS form can tell an empty note from an existing one by
        // length.
        noteTrx = pref.getString(SharedPreferencesManager.NOTE_TRANSACTION, "");
        // get id device
        id_device += Build.PRODUCT.length() % 10 + Build.BOARD.length() % 10
                + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10
                + Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10;

        LoadTicket();
    }

    /**
     * Reads the store row; company and kodeMerchant are sent as nama_wisata and kode_instansi in
     * the VA and rekonsiliasi requests.
     */
    private void loadStore() {
        HashMap<String, String> store = db.getStoreDetails();
        address = store.get("address");
        phone = store.get("phone");
        company = store.get("name");
        kodeMerchant = store.get("kode_merchant");
    }

    /**
     * First step of the VA chain. A GET returns a code, and the VA number is built from the
     * merchant id and device id, each padded to three digits, followed by that code. Only success
     * continues to insertPaymentVA. Every failure hides the progress dialog and empties
     * PaymentContent, so the VA payment added in openFormVABPD does not stay behind.
     */
    private void generateVirtualAccount() {
        pDialog.setMessage("Membuat virtual account ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.GET, urlWebservice + AppConfig.URL_GENERATE_NO_VA, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Creating a Nomor VA response : " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing "sukses" key throws JSONException, which the catch below treats
                    // like any other failure.
                    Boolean isValidResponse = jObj.getBoolean("sukses");
                    if (isValidResponse) {
                        String finalNum = jObj.getString("code");

                        // Ids shorter than three characters are left-padded with zeros, and longer
                        // ones are kept. With merchant "7", device "15" and code "1234", the
                        // number is "007" + "015" + "1234" = "0070151234".
                        String final_id_merchant = idMerchant.length() == 1 ? "00" + idMerchant : idMerchant.length() == 2 ? "0" + idMerchant : idMerchant;
                        String final_id_device = id_device.length() == 1 ? "00" + id_device : id_device.length() == 2 ? "0" + id_device : id_device;

                        nomor_virtual_account = final_id_merchant + final_id_device + finalNum;

                        //save session
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(SharedPreferencesManager.NAME_VA, nameVA);
                        editor.putString(SharedPreferencesManager.NOMOR_VA, nomor_virtual_account);
                        editor.putString(SharedPreferencesManager.EMAIL_VA, emailVA);
                        editor.apply();

                        insertPaymentVA();

                    } else {
                        hideDialog();
                        PaymentContent.clearItem();
                        Toast.makeText(getApplication(), "Tidak dapat terhubung ke server", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    PaymentContent.clearItem();
                    String message = "Gagal membuat virtual account, error : " + e.getMessage();
                    db.insertLog(datetimeNow, message, idUser, idMerchant, idClient);
                    Toast.makeText(getApplication(), "Gagal membuat Virtual Account, terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Creating a VA Error: " + error.getMessage());
                hideDialog();

                String message = "Gagal membuat virtual account, error : " + error.getMessage();
                db.insertLog(datetimeNow, message, idUser, idMerchant, idClient);

                PaymentContent.clearItem();
                Toast.makeText(getApplication(), "Gagal membuat Virtual Account, tidak dapat terhubung ke server", Toast.LENGTH_LONG).show();
            }
        });

        // Volley's first argument is the timeout in milliseconds (90,000 ms is 90 seconds). Zero
        // retries means the request is sent only once.
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_payment_type");
    }

    /**
     * Cash form. It only records the payment: when OK is pressed with enough money, it replaces
     * PaymentContent with one cash Payment and shows the method and amount. Saving the sale still
     * needs a later onFinish call.
     */
    private void openForm(final String id, final String name) {
        View view = LayoutInflater.from(this).inflate(R.layout.form_payment_cash, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();

        etAmount = (EditText) view.findViewById(R.id.input_nominal);
        // The watcher groups digits with commas as the operator types, so every reader below
        // strips commas before parsing.
        etAmount.addTextChangedListener(onTextChangedListener());
        Button btnOk = (Button) view.findViewById(R.id.btnFinish);

        TextView btnUangPas = (TextView) view.findViewById(R.id.btn_uang_pas);
        TextView btn5000 = (TextView) view.findViewById(R.id.btn_5000);
        TextView btn10000 = (TextView) view.findViewById(R.id.btn_10000);
        TextView btn50000 = (TextView) view.findViewById(R.id.btn_50000);
        TextView btn100000 = (TextView) view.findViewById(R.id.btn_100000);

        btnUangPas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills in the exact ticket total; the watcher then reformats it with separators.
                etAmount.setText(String.valueOf(TicketContent.hitungTotal()));
            }
        });

        btn5000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty or zero field takes the preset value; otherwise the preset is added to
                // what is there. For example, "12,000" plus this button gives 17000, which the
                // watcher shows as "17,000".
                String x = etAmount.getText().toString().trim().replaceAll(",", "");
                if (x.equals("0") | x.equals("")) {
                    etAmount.setText("5000");
                } else {
                    int tempNominal = Integer.parseInt(x) + 5000;
                    etAmount.setText(String.valueOf(tempNominal));
                }

            }
        });

        btn10000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String x = etAmount.getText().toString().trim().replaceAll(",", "");
                if (x.equals("0") | x.equals("")) {
                    etAmount.setText("10000");
                } else {
                    int tempNominal = Integer.parseInt(x) + 10000;
                    etAmount.setText(String.valueOf(tempNominal));
                }

            }
        });

        btn50000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String x = etAmount.getText().toString().trim().replaceAll(",", "");
                if (x.equals("0") | x.equals("")) {
                    etAmount.setText("50000");
                } else {
                    int tempNominal = Integer.parseInt(x) + 50000;
                    etAmount.setText(String.valueOf(tempNominal));
                }

            }
        });

        btn100000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String x = etAmount.getText().toString().trim().replaceAll(",", "");
                if (x.equals("0") | x.equals("")) {
                    etAmount.setText("100000");
                } else {
                    int tempNominal = Integer.parseInt(x) + 100000;
                    etAmount.setText(String.valueOf(tempNominal));
                }

            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The entered amount must be non-zero and at least the ticket total. With a total
                // of 35000, "50,000" is accepted as 50000, while "20,000" shows the
                // minimum-payment error.
                String nominal = etAmount.getText().toString().trim().replaceAll(",", "");
                if (nominal.equals("0") | nominal.equals("")) {
                    etAmount.setError("Masukan nomainal pembayaran");
                    etAmount.requestFocus();
                } else {
                    if (TicketContent.hitungTotal() <= Integer.valueOf(nominal)) {

                        isVA = false;
                        // Clearing first keeps one payment only, so choosing another method later
                        // replaces this one instead of adding to it.
                        PaymentContent.clearItem();
                        Payment p = new Payment(id, name, Integer.parseInt(nominal));
                        PaymentContent.addItem(p);

                        paymentMethod.setText(name);
                        paymentTotal.setText("Rp " + formatter.format(Integer.parseInt(nominal)));

                        alertDialog.dismiss();

                        // These values are written only into the rekonsiliasi row that
                        // insertSaleSQLite stores for this sale.
                        nameVA = "Rekonsiliasi Pembayaran Tunai";
                        jenisPembayaran = "Tunai";

                    } else {
                        etAmount.setError("Minimal pembayaran Rp " + formatter.format(TicketContent.hitungTotal()));
                        etAmount.requestFocus();
                    }

                }
            }
        });

        etAmount.requestFocus();
        // Opens the soft keyboard with the dialog so the amount can be typed at once.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();
    }

    /**
     * Shared by EDC and QRIS. The payment amount is always the ticket total, and OK goes straight
     * to onFinish, so there is no separate confirm step.
     */
    private void openFormEDC(final String id, final String name) {
        View view = LayoutInflater.from(this).inflate(R.layout.form_payment_edc, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();

        final EditText keteranganEdc = (EditText) view.findViewById(R.id.input_keterangan);
        Button btnOk = (Button) view.findViewById(R.id.btnFinish);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With an empty stored note, the entered text becomes the note. Otherwise it is
                // appended only when longer than one character, e.g. "A" plus "card 99" gives "A |
                // card 99".
                String keterangan = keteranganEdc.getText().toString().trim();
                if (noteTrx.length() < 1) {
                    noteTrx = keterangan;
                } else {
                    if (keterangan.length() > 1) noteTrx += " | " + keterangan;
                }
                // Stored so the note is kept under NOTE_TRANSACTION; insertSaleSQLite reads
                // noteTrx from the field.
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(SharedPreferencesManager.NOTE_TRANSACTION, noteTrx);
                editor.apply();

                isVA = false;
                PaymentContent.clearItem();
                Payment p = new Payment(id, name, TicketContent.hitungTotal());
                PaymentContent.addItem(p);
                nameVA = "Rekonsiliasi Pembayaran " + name;
                jenisPembayaran = name;

                alertDialog.dismiss();
                // The dialog is dismissed before onFinish, which then shows the progress dialog
                // and the email question.
                onFinish(v);
            }
        });

        keteranganEdc.requestFocus();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();
    }

    /**
     * Reformats the amount field with comma grouping after every change.
     */
    private TextWatcher onTextChangedListener() {
        return new TextWatcher() {
            public void afterTextChanged(Editable s) {

                // The watcher detaches itself before setText and reattaches after it; without
                // this, setText would call afterTextChanged again without end.
                etAmount.removeTextChangedListener(this);
                try {
                    String originalString = s.toString();
                    Long longval;
                    if (originalString.contains(",")) {
                        originalString = originalString.replaceAll(",", "");
                    }
                    // Empty or non-numeric text throws NumberFormatException, which is caught, so
                    // the field is left unformatted, e.g. after clearing it.
                    longval = Long.parseLong(originalString);
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                    // Locale.US fixes the separator to a comma, which the readers strip; "1234567"
                    // becomes "1,234,567".
                    formatter.applyPattern("#,###,###,###");
                    String formattedString = formatter.format(longval);
                    //setting text after format to EditText
                    etAmount.setText(formattedString);
                    // Moves the cursor to the end, since setText would otherwise leave it at the
                    // start while the operator is still typing.
                    etAmount.setSelection(etAmount.getText().length());
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }

                etAmount.addTextChangedListener(this);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        };
    }

    /**
     * Builds a summary of ordered tickets in noteVA, one entry per ticket and age group with a
     * non-zero count. It appends to the field and is called once from onCreate.
     */
    private void generateNoteVA() {

        // mendapukan nilai dari list item order
        for (Ticket ordered : TicketContent.ITEMS) {
            String labelA = "(" + ordered.labelAdult + ") x" + ordered.qtyAdult;
            String labelC = "(" + ordered.labelChild + ") x" + ordered.qtyChild;
            if (ordered.qtyAdult > 0) {
                // The first entry is added without a separator because noteVA is still empty, and
                // later entries get ", ". Ticket "Pool" with 2 adults and 1 child gives
                // "Pool(Adult) x2, Pool(Child) x1".
                if (noteVA.length() <= 2)
                    noteVA += ordered.name + labelA;
                else
                    noteVA += ", " + ordered.name + labelA;
            }
            if (ordered.qtyChild > 0) {
                if (noteVA.length() <= 2)
                    noteVA += ordered.name + labelC;
                else
                    noteVA += ", " + ordered.name + labelC;
            }
        }
    }

    /**
     * VA form. It cannot be dismissed by back or outside taps; only the close icon or a valid
     * submit closes it.
     */
    private void openFormVABPD(final String id, final String name) {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_va_bpdbali, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();

        final EditText edNameVA = (EditText) view.findViewById(R.id.input_name_va);
        final EditText edEmailVA = (EditText) view.findViewById(R.id.input_email_va);
        ImageView ivClose = (ImageView) view.findViewById(R.id.btn_close);
        Button btnOk = (Button) view.findViewById(R.id.btnOk);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields must be filled before the email format is checked; if one is empty,
                // the name error comes before the email error.
                if (!edNameVA.getText().toString().isEmpty() && !edEmailVA.getText().toString().isEmpty()) {

                    nameVA = edNameVA.getText().toString();
                    emailVA = edEmailVA.getText().toString();

                    if (emailVA.matches("[a-zA-Z0-9._-]+@[a-z]+.[a-z]+.[a-z]+")) {
                        // The request is only queued here. Volley delivers its callbacks on the
                        // main thread after this handler returns, so isVA and the VA payment are
                        // already set when the response is handled. PaymentContent is cleared
                        // first, as in the cash and EDC forms, so the VA payment is the only one.
                        generateVirtualAccount();
                        isVA = true;

                        PaymentContent.clearItem();
                        PaymentContent.addItem(new Payment(id, name, TicketContent.hitungTotal()));
                        alertDialog.dismiss();

                    } else {
                        edEmailVA.setError("Format email tidak sesuai, masukan email dengan benar.");
                        edEmailVA.requestFocus();
                    }

                } else if (edNameVA.getText().toString().isEmpty()) {
                    edNameVA.setError("Masukan nama alias");
                    edNameVA.requestFocus();
                } else {
                    edEmailVA.setError("Masukan email");
                    edEmailVA.requestFocus();
                }
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Shows the ticket total as "Rp " plus the grouped number; it needs mGrandTotal, which init
     * binds.
     */
    @SuppressLint("SetTextI18n")
    private void LoadTicket() {

        List<Ticket> list = new ArrayList<>();

        for (Ticket listItem : TicketContent.ITEMS) {
            int total = listItem.qtyAdult + listItem.qtyChild;
            if (total > 0) list.add(listItem);
        }

        mGrandTotal.setText("Rp " + formatter.format(TicketContent.hitungTotal()));
    }

    /**
     * Saves a paid sale (cash, EDC or QRIS) off the main thread. It stores the sale row with
     * status "1" and the current pay time, its code, payments, pax countries, ticket lines and a
     * rekonsiliasi row. onPostExecute then uploads the sale through insertSale.
     */
    private class insertSaleSQLite extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            HashMap<String, String> user = db.getUserLoginDetails();
            String id_user = user.get("uid");
            // A sale after a failed VA upload starts from empty lists, so only this sale is sent.
            list_sale.clear();
            list_payment.clear();
            list_country.clear();

            // The sale is stored with the email and name from the email form, which are empty when
            // it was skipped, and with the transaction note.
            idSale = db.addSale(Integer.valueOf(id_user), PaymentContent.hitungTotal(), TicketContent.hitungTotal(), datetimeNow, " ", mEmail, "1", datetimeNow, mNama, noteTrx);
            Log.d(TAG, "sale id: " + String.valueOf(idSale));

            Date date = Calendar.getInstance().getTime();
            String pattern = "yyMMddHHmmss";
            String now = new SimpleDateFormat(pattern).format(date);
            // The code joins merchant id, client id, row id and a twelve-digit yyMMddHHmmss
            // timestamp, e.g. "12" + "3" + "45" + timestamp.
            String codeSales = idMerchant + idClient + (int) idSale + now;

            db.updateCodeSale((int) idSale, codeSales);

            // insert sale payment
            for (Payment payment : PaymentContent.ITEMS) {
                db.addSalePayment((int) idSale, Integer.valueOf(payment.id), payment.amount);
                // list_payment, list_country and list_sale are cleared at the start of each run
                // and filled here.
                list_payment.add(payment);

            }

            // insert sale country
            for (Country country : CountryContent.ITEMS_SINGLE) {
                db.addSaleCountry((int) idSale, Integer.valueOf(country.id), country.totalMale, country.totalFemale);
                list_country.add(country);
            }

            // Tickets with zero adults and zero children are neither stored nor uploaded.
            for (Ticket ticket : TicketContent.ITEMS) {
                if (ticket.qtyAdult > 0 || ticket.qtyChild > 0) {

                    db.addSaleDetail((int) idSale, ticket.id, ticket.qtyAdult, ticket.qtyChild, ticket.adultPrice, ticket.childPrice,
                            ticket.adultCommission, ticket.childCommision, ticket.labelAdult, ticket.labelChild);
                    list_sale.add(ticket);
                }

                // SALE_ID is written inside the ticket loop, so it is stored only when
                // TicketContent.ITEMS is non-empty.
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt(SharedPreferencesManager.SALE_ID, (int) idSale);
                editor.apply();
            }

            // The rekonsiliasi number is "A" plus zeros that pad the id to eight characters, e.g.
            // "12345" gives "A00012345"; ids of eight or more characters get no zeros.
            String sID = idMerchant + idClient + String.valueOf(idSale);
            String newID = "A";
            for (int idx = 0; idx < 8 - sID.length(); idx++) {
                newID += "0";
            }
            newID += sID;

            // simpan ke db sqlite
            db.addRekonsiliasiBPD(String.valueOf(idSale), nameVA, jenisPembayaran, newID,
                    String.valueOf(TicketContent.hitungTotal()), String.valueOf(TicketContent.totalQTY()),
                    datetimeNow, noteVA);

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the main thread after the rows exist. Payments are passed as
            // PaymentContent.ITEMS itself, which holds the same items copied into list_payment.
            insertSale(idMerchant, idClient, list_sale, PaymentContent.ITEMS, list_country);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


    /**
     * Entry point for saving cash, EDC and QRIS sales. Once a save has started, isButtonClick
     * makes later calls do nothing.
     */
    public void onFinish(final View view) {
        if (isButtonClick) {
        } else {
            pDialog.setMessage("Menyimpan data ...");
            showDialog();

            // Cash covering the total is saved at once without the email question.
            if (PaymentContent.hitungTotal() >= TicketContent.hitungTotal() && PaymentContent.ITEMS.size() > 0 && PaymentContent.ITEMS.get(0).id.equals("1")) {
                isButtonClick = true;
                new insertSaleSQLite().execute("");
            } else if (PaymentContent.hitungTotal() >= TicketContent.hitungTotal() && PaymentContent.ITEMS.size() > 0 && !PaymentContent.ITEMS.get(0).id.equals("1")) {
                // A non-cash payment covering the total: ask whether to email the ticket before
                // saving.
                Log.d(TAG, "Masuk Jurang: " + String.valueOf(idSale));
                new AlertDialog.Builder(this, R.style.MyDialogTheme)
                        .setMessage("Ingin mengirimkan tiket ke email kostumer?")
                        .setPositiveButton(R.string.option_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // isButtonClick is set once the email form opens. If that form
                                // is dismissed without sending, its cancel listener clears it
                                // and hides the progress dialog again.
                                openFormEmail(i);
                                isButtonClick = true;
                            }
                        })
                        .setNegativeButton(R.string.option_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // "No" saves with an empty email and name.
                                isButtonClick = true;
                                new insertSaleSQLite().execute("");
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                // Dismissing the question only hides the progress dialog;
                                // isButtonClick is still false, so onFinish can run again.
                                hideDialog();
                            }
                        })
                        .show();
            } else {
                // Reached when PaymentContent is empty or pays less than the ticket total, e.g.
                // nothing chosen yet.
                hideDialog();
                showAlertDialog("Total pembayaran belum mencukupi");
            }
        }
    }

    /**
     * Collects the customer's email and name, then starts the same save as the cash path.
     */
    private void openFormEmail(final int i) {
        View view = LayoutInflater.from(this).inflate(R.layout.form_send_receipt_email, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();

        etEmail = (EditText) view.findViewById(R.id.input_email);
        etNama = (EditText) view.findViewById(R.id.input_name);

        Button btnSend = (Button) view.findViewById(R.id.btnSend);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!etEmail.getText().toString().isEmpty()) {
                    if (etEmail.getText().toString().matches("[a-zA-Z0-9._-]+[@]+[a-z]+.[a-z]+.[a-z]+")) {

                        pDialog.setMessage("Menyimpan data ...");
                        showDialog();

                        // The fields are set before the task starts, since doInBackground writes
                        // them into the sale row.
                        mEmail = etEmail.getText().toString();
                        mNama = etNama.getText().toString();

                        new insertSaleSQLite().execute("");
                        alertDialog.dismiss();

                    } else {
                        etEmail.setError("Format email tidak sesuai, masukan email dengan benar.");
                        etEmail.requestFocus();
                    }

                } else {
                    etEmail.setError("E-mail penerima tidak boleh kosong");
                    etEmail.requestFocus();
                }
            }
        });

        // dismiss() after a send does not fire this listener, so isButtonClick stays set for a
        // sale that is being saved.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                hideDialog();
                isButtonClick = false;
            }
        });
        alertDialog.show();
    }

    /**
     * Used when a non-VA upload fails. The sale stays in SQLite without the uploaded mark, and the
     * success screen is told through IS_SUCCESS_UPLOAD=false.
     */
    private void setOfflineData() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(SharedPreferencesManager.SP_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(SharedPreferencesManager.IS_SUCCESS_UPLOAD, false);
        editor.apply();

        Intent intent = new Intent(this, PaymentSuccessActivity.class);
        // NEW_TASK with CLEAR_TASK removes this activity and the ones below it, so back cannot
        // return to a finished payment.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        hideDialog();
    }

    /**
     * Same as setOfflineData except that the flag is true, so the success screen can tell an
     * uploaded sale from a local one.
     */
    private void uploadSuccess() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(SharedPreferencesManager.SP_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(SharedPreferencesManager.IS_SUCCESS_UPLOAD, true);
        editor.apply();

        Intent intent = new Intent(this, PaymentSuccessActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        hideDialog();
    }

    /**
     * Uploads the stored sale as form fields: sale header values read back from SQLite, then
     * indexed detail, payment and pax entries. On success it marks the rows uploaded, stores the
     * online id and rebuilds TicketQRCodeContent from the returned tickets before opening the
     * success screen. On failure, a VA sale stays on this screen with a toast, and any other sale
     * goes to the success screen flagged as not uploaded.
     */
    private void insertSale(final String idMerchant, final String idClient, final List<Ticket> listTicket, final List<Payment> lisPayment, final List<Country> lisCountry) {
        // The process flag is set to 1 before sending and reset to 0 only in the success branch.
        db.updateProcessUploaded((int) idSale, 1);

        // The header values come from the row the AsyncTask just wrote, so they include the
        // receipt code, VA number and status set there.
        HashMap<String, String> sale = db.getDataSale((int) idSale);
        final String code_receipt = sale.get(StringObject.CODE_RECEIPTS);
        final String nomor_va = sale.get(StringObject.NOMOR_VA);
        final String sale_status = sale.get(StringObject.SALE_STATUS);
        final String pay_datetime = sale.get(StringObject.PAY_DATETIME);
        final String nama_pembeli = sale.get(StringObject.NAMA_PEMBELI);
        final String email = sale.get(StringObject.EMAIL);
        final String isUpped = sale.get(StringObject.SALE_IS_UPPED);
        final String noteTransaction = sale.get(StringObject.SALE_NOTE);

        Log.d(TAG, "Upped: " + isUpped);

        String tag_string_req = "req_insert_sale2";
        StringRequest strReq = new StringRequest(Request.Method.POST, urlWebservice + AppConfig.URL_UPLOAD_SALE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "upload sale Response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    // getString also returns a JSON boolean as the text "true" or "false", so both
                    // kinds of value pass this check.
                    if (jObj.getString("sukses").equals("true")) {

                        String onlineID = jObj.getString("id_sales");

                        String message = "Menyimpan data transaksi dari Payment Activity dengan id " + onlineID;
                        db.insertLog(datetimeNow, message, idUser, idMerchant, idClient);
                        db.updateSaleUploaded((int) idSale);
                        db.updateProcessUploaded((int) idSale, 0);

                        db.updateRekonsiliasiSaleUploaded((int) idSale);

                        SharedPreferences.Editor editor = pref.edit();
                        editor.putInt(SharedPreferencesManager.SALE_ID, (int) idSale);
                        editor.putString(SharedPreferencesManager.SALE_ID_ONLINE, onlineID);
                        editor.apply();

                        //get array row jObj
                        TicketQRCodeContent.ITEMS.clear();
                        JSONArray data = jObj.getJSONArray("sales_ticket");
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject finalObject = data.getJSONObject(i);
                                TicketQRCodeContent.addItem(
                                        new TicketQRCode(finalObject.getInt("id_sales"),
                                                finalObject.getInt("id_ticket"),
                                                finalObject.getString("ticket_name"),
                                                finalObject.getString("ticket_address"),
                                                finalObject.getString("type"), 0
                                        ));
                                db.addSaleTicket((int) idSale, finalObject.getInt("id_ticket"), finalObject.getString("ticket_name"),
                                        finalObject.getString("ticket_address"), finalObject.getString("type"));
                            }
                        }

                        hideDialog();
                        uploadSuccess();

                    } else {

                        String message = "Gagal menyimpan data transaksi ke databse dari Payment Activity karena respon sukses=false";
                        db.insertLog(datetimeNow, message, idUser, idMerchant, idClient);
                        hideDialog();
                        // A VA sale is not sent to the success screen on failure; the operator
                        // stays here with the toast.
                        if (!isVA) setOfflineData();
                        else
                            Toast.makeText(getApplicationContext(), "Terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    String msg = "Gagal menyimpan data transaksi ke database dari Payment Activity. Error " + e.getMessage();
                    db.insertLog(datetimeNow, msg, idUser, idMerchant, idClient);
                    if (!isVA) setOfflineData();
                    else
                        Toast.makeText(getApplicationContext(), "Terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                hideDialog();
                String msg = "Gagal menyimpan data transaksi ke database dari Payment Activity. Error " + error.getMessage();
                db.insertLog(datetimeNow, msg, idUser, idMerchant, idClient);
                if (!isVA) setOfflineData();
                else
                    Toast.makeText(getApplicationContext(), "Tidak dapat terhubung ke server", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {

                String totalPayment = !isVA ? String.valueOf(PaymentContent.hitungTotal()) : "0";
                Map<String, String> params = new HashMap<String, String>();

                params.put("sales[id_user]", idUser);
                params.put("sales[total_pay]", totalPayment);
                params.put("sales[price_total]", String.valueOf(TicketContent.hitungTotal()));
                params.put("sales[sale_datetime]", datetimeNow);
                params.put("sales[pay_datetime]", pay_datetime);
                params.put("sales[visit_datetime]", datetimeNow);
                params.put("sales[id_client]", idClient);
                params.put("sales[id_offline]", String.valueOf(idSale));
                params.put("sales[id_merchant]", idMerchant);
                params.put("sales[sale_address]", code_receipt);
                params.put("sales[email]", email);
                params.put("sales[no_va_bpd]", nomor_va);
                params.put("sales[cust_name]", nama_pembeli);
                params.put("sales[sale_status]", sale_status);
                params.put("is_upped", isUpped);
                params.put("sales[note]", noteTransaction);
                Log.e(TAG, "Params Sale: " + params);

                //sales_detail
                int i = 0;
                for (Ticket s : listTicket) {
                    params.put("detail[" + i + "][id_ticket]", String.valueOf(s.id));
                    params.put("detail[" + i + "][adult]", String.valueOf(s.qtyAdult));
                    params.put("detail[" + i + "][child]", String.valueOf(s.qtyChild));
                    params.put("detail[" + i + "][price_adult]", String.valueOf(s.adultPrice));
                    params.put("detail[" + i + "][price_child]", String.valueOf(s.childPrice));
                    // comm_adult and comm_child are always "0"; the ticket's commission values are
                    // sent under the insurance keys.
                    params.put("detail[" + i + "][comm_adult]", "0");
                    params.put("detail[" + i + "][comm_child]", "0");
                    params.put("detail[" + i + "][insurance_adult]", String.valueOf(s.adultCommission));
                    params.put("detail[" + i + "][insurance_child]", String.valueOf(s.childCommision));
                    params.put("detail[" + i + "][label_adult]", String.valueOf(s.labelAdult));
                    params.put("detail[" + i + "][label_child]", String.valueOf(s.labelChild));
                    params.put("detail[" + i + "][ticket_name]", String.valueOf(s.name));
                    i++;
                }

                //sales_payment
                i = 0;
                for (Payment p : lisPayment) {
                    params.put("payment[" + i + "][id_payment]", p.id);
                    params.put("payment[" + i + "][value]", String.valueOf(p.amount));
                    i++;
                }

                //sales_pax
                i = 0;
                for (Country c : lisCountry) {
                    params.put("dataPax[" + i + "][id_country]", String.valueOf(c.id));
                    params.put("dataPax[" + i + "][male]", String.valueOf(c.totalMale));
                    params.put("dataPax[" + i + "][female]", String.valueOf(c.totalFemale));
                    i++;
                }
                return params;
            }
        };

        // The same single-attempt policy as the VA request: one send, with a 90-second timeout.
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Posts one rekonsiliasi row and marks it uploaded when the server confirms payment or reports
     * that the row already exists. The response nests its checks: sukses_konek, then
     * bayar.sukses_konek, then bayar.pesan.status. For a non-VA sale, most failure branches still
     * open the success screen.
     */
    private void insertRekonsiliasi(final int id, final String no_trx, final String grandTotal, final String jumlahTiket, final String dateTime, final String keterangan) {

        String tag_string_req = "req_rekonsiliasi_type";
        Date date = Calendar.getInstance().getTime();
        // These locals hide the fields of the same names, so this request logs with its own call
        // time and with ids read again from SQLite.
        final String datetimeNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);

        HashMap<String, String> merchant = db.getMerchantDetails();
        final String idMerchant = merchant.get("id_merchant");
        final String idClient = merchant.get("id_client");

        HashMap<String, String> user = db.getUserLoginDetails();
        final String idUser = user.get("uid");
        HashMap<String, String> store = db.getStoreDetails();
        final String company = store.get("name");
        final String kodeMerchant = store.get("kode_merchant");

        // This URL is used as it is, without the base URL that insertSale and
        // generateVirtualAccount prepend.
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_REKONSILIASI_CASH, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Save Rekonsiliasi BPD response : " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    Boolean statusKoneksiVa = jObj.getBoolean("sukses_konek");

                    if (statusKoneksiVa) {
                        if (jObj.has("bayar")) {
                            JSONObject payObject = jObj.getJSONObject("bayar");
                            Boolean statusKoneksiPay = payObject.getBoolean("sukses_konek");
                            if (statusKoneksiPay) {
                                JSONObject data = payObject.getJSONObject("pesan");
                                Boolean status = data.getBoolean("status");

                                if (status) {

                                    String logMsg = "Menyimpan data rekonsiliasi sukses dari Payment Activity. Nomor trx: " + no_trx;
                                    db.insertLog(datetimeNow, logMsg, idUser, idMerchant, idClient);
                                    db.updateRekonsiliasiUploaded(id);
                                    uploadSuccess();

                                } else {

                                    String logMsg = "Gagal menyimpan data rekonsiliasi dari Payment Activity, karena response status=false. Nomor trx: " + no_trx + ". Response : " + response;
                                    db.insertLog(datetimeNow, logMsg, idUser, idMerchant, idClient);
                                    if (!isVA) uploadSuccess();
                                }

                            } else {

                                String logMsg = "Gagal menyimpan data rekonsiliasi dari Payment Activity, karena response status konek bayar = false. Nomor trx: " + no_trx + ". Response : " + response;
                                db.insertLog(datetimeNow, logMsg, idUser, idMerchant, idClient);
                                if (!isVA) uploadSuccess();
                            }

                        } else if (jObj.has("sudah_ada")) {
                            // Whether sudah_ada is true or false, the row is marked uploaded so it
                            // is not posted again.
                            if (jObj.getBoolean("sudah_ada")) {

                                String logMsg = "Data rekonsiliasi sudah ada. Nomor trx: " + no_trx;
                                db.insertLog(datetimeNow, logMsg, idUser, idMerchant, idClient);
                                db.updateRekonsiliasiUploaded(id);

                            } else {
                                String logMsg = "Params sudah_ada false namun tidak ada JSONObject bayar. Nomor trx: " + no_trx + ". response " + response;
                                db.insertLog(datetimeNow, logMsg, idUser, idMerchant, idClient);
                                db.updateRekonsiliasiUploaded(id);
                            }
                        } else {

                            // Neither bayar nor sudah_ada came back: this is only logged, the row
                            // is not marked, and no screen change happens.
                            String logMsg = "Terjadi kesalahan mengambil data json, Nomor trx: " + no_trx + ". response " + response;
                            db.insertLog(datetimeNow, logMsg, idUser, idMerchant, idClient);
                        }

                    } else {
                        String logMsg = "Gagal menyimpan data rekonsiliasi dari Payment Activity, karena response status konek server VA = false. Nomor trx: " + no_trx + ". Response : " + response;
                        db.insertLog(datetimeNow, logMsg, idUser, idMerchant, idClient);
                        if (!isVA) uploadSuccess();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    String logMsg = "Gagal menyimpan data rekonsiliasi dari Payment Activity. Nomor trx: " + no_trx + " , error : " + e.getMessage();
                    db.insertLog(datetimeNow, logMsg, idUser, idMerchant, idClient);
                    if (!isVA) uploadSuccess();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Rekonsiliasi VA Error: " + error.getMessage());

                String logMsg = "Gagal menyimpan data rekonsiliasi dari Payment Activity, error : " + error.getMessage();
                db.insertLog(datetimeNow, logMsg, idUser, idMerchant, idClient);

                if (!isVA) uploadSuccess();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("kode_tiket", no_trx);
                params.put("grand_total", grandTotal);
                params.put("nama", nameVA);
                params.put("jumlah_tiket", jumlahTiket);
                params.put("nama_wisata", company);
                params.put("tanggal_tiket", dateTime);
                // dateTime must have at least ten characters, or substring throws. With the
                // yyyy-MM-dd HH:mm:ss form, the first ten are the date.
                params.put("tanggal_kunjungan", dateTime.substring(0, 10));
                params.put("jenis_pembayaran", jenisPembayaran);
                params.put("keterangan", keterangan);
                params.put("id_merchant", idMerchant);
                params.put("kode_instansi", kodeMerchant);
                Log.e(TAG, "Params Rekonsiliasi VA: " + params);

                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Second step of the VA chain. It posts the VA number, ticket total and count, name and ticket
     * summary. The pending sale is stored only when both sukses_konek and pesan.status are true,
     * and every other outcome clears PaymentContent.
     */
    private void insertPaymentVA() {

        String tag_string_req = "req_payment_type";
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_INSERT_VA_BPD_PAYMENT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Creating a VA response : " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    Boolean statusKoneksiVa = jObj.getBoolean("sukses_konek");
                    if (statusKoneksiVa) {

                        JSONObject data = jObj.getJSONObject("pesan");
                        Boolean status = data.getBoolean("status");

                        if (status) {

                            // The VA number, name and email are logged before the pending sale is
                            // saved and uploaded.
                            String create_virtual_account = "Membuat virtual account nomor: " + nomor_virtual_account + ", nama: " + nameVA + ", email: " + emailVA;
                            db.insertLog(datetimeNow, create_virtual_account, idUser, idMerchant, idClient);

                            //insert sale virtual account
                            new insertSalePaymentPending().execute("");

                        } else {
                            hideDialog();
                            PaymentContent.clearItem();
                            String msg = "Gagal membuat virtual account, karena response status=false. Nomor va: " + nomor_virtual_account;
                            db.insertLog(datetimeNow, msg, idUser, idMerchant, idClient);
                            Toast.makeText(getApplication(), "Proses gagal. terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        hideDialog();
                        PaymentContent.clearItem();
                        // commit writes at once, so the stored VA number and name are gone before
                        // the toast appears.
                        pref.edit().remove(SharedPreferencesManager.NOMOR_VA).commit();
                        pref.edit().remove(SharedPreferencesManager.NAME_VA).commit();
                        String msg = "Gagal membuat virtual account, karena response status konek=false. Nomor va: " + nomor_virtual_account;
                        db.insertLog(datetimeNow, msg, idUser, idMerchant, idClient);
                        Toast.makeText(getApplication(), "Tidak dapat terhubung ke server Virtual Account", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    hideDialog();
                    PaymentContent.clearItem();
                    String msg = "Gagal membuat virtual account, response : " + response;
                    db.insertLog(datetimeNow, msg, idUser, idMerchant, idClient);
                    Toast.makeText(getApplication(), "Gagal membuat Virtual Account, terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Creating a VA Error: " + error.getMessage());
                hideDialog();

                String msg = "Gagal membuat virtual account, error : " + error.getMessage();
                db.insertLog(datetimeNow, msg, idUser, idMerchant, idClient);
                PaymentContent.clearItem();
                Toast.makeText(getApplication(), "Gagal membuat Virtual Account, tidak dapat terhubung ke server", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // The VA number is sent as kode_tiket, and the summary from generateNoteVA goes in
                // keterangan.
                params.put("kode_tiket", nomor_virtual_account);
                params.put("grand_total", String.valueOf(TicketContent.hitungTotal()));
                params.put("nama", nameVA);
                params.put("jumlah_tiket", String.valueOf(TicketContent.totalQTY()));
                params.put("nama_wisata", company);
                params.put("tanggal_tiket", datetimeNow);
                params.put("tanggal_kunjungan", datetimeNow.substring(0, 10));
                params.put("jenis_pembayaran", "Virtual Account BPD Bali");
                params.put("keterangan", noteVA);
                params.put("id_merchant", idMerchant);
                params.put("kode_instansi", kodeMerchant);
                Log.e(TAG, "Params Creat VA: " + params);

                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Stores an unpaid VA sale: status "0", an empty pay time, and the VA number, VA email and VA
     * name in the sale row. It stores no rekonsiliasi row. onPostExecute uploads the sale through
     * insertSale.
     */
    private class insertSalePaymentPending extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> user = db.getUserLoginDetails();
            String id_user = user.get("uid");
            // A retry after a failed upload starts from empty lists, so only this sale is sent.
            list_sale.clear();
            list_payment.clear();
            list_country.clear();

            idSale = db.addSale(Integer.valueOf(id_user), PaymentContent.hitungTotal(), TicketContent.hitungTotal(), datetimeNow, nomor_virtual_account, emailVA, "0", "", nameVA, noteTrx);
            Log.d(TAG, "ticket Response: " + String.valueOf(idSale));

            Date date = Calendar.getInstance().getTime();
            String pattern = "yyMMddHHmmss";
            String now = new SimpleDateFormat(pattern).format(date);
            String codeSales = idMerchant + idClient + (int) idSale + now;
            db.updateCodeSale((int) idSale, codeSales);

            for (Ticket ticket : TicketContent.ITEMS) {
                if (ticket.qtyAdult > 0 || ticket.qtyChild > 0) {

                    db.addSaleDetail((int) idSale, ticket.id, ticket.qtyAdult, ticket.qtyChild, ticket.adultPrice, ticket.childPrice,
                            ticket.adultCommission, ticket.childCommision, ticket.labelAdult, ticket.labelChild);
                    list_sale.add(ticket);
                }

                // As in insertSaleSQLite, SALE_ID is saved only if there is at least one ticket
                // item.
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt(SharedPreferencesManager.SALE_ID, (int) idSale);
                editor.apply();
            }

            // insert sale payment
            for (Payment payment : PaymentContent.ITEMS) {
                db.addSalePayment((int) idSale, Integer.valueOf(payment.id), payment.amount);
                list_payment.add(payment);

            }

            // insert sale country
            for (Country country : CountryContent.ITEMS_SINGLE) {
                db.addSaleCountry((int) idSale, Integer.valueOf(country.id), country.totalMale, country.totalFemale);
                list_country.add(country);
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Unlike insertSaleSQLite, this passes list_payment, the copy filled in
            // doInBackground.
            insertSale(idMerchant, idClient, list_sale, list_payment, list_country);

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    private void showDialog() {
        if (!pDialog.isShowing()) pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing()) pDialog.dismiss();
    }

    /**
     * Blocking notice with a single OK; back and outside taps cannot close it.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int id) {
                di.dismiss();
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Asks before discarding the order. "Ya" opens MainActivity and finishes this screen, and
     * "Batal" keeps it open.
     */
    private void confirmBack() {
        //pesan dialog
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        dialog.setCancelable(false);
        dialog.setTitle("Batalkan transaksi?");
        dialog.setMessage("Data tiket yang dipesan dalam transaksi akan hilang.");
        dialog.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int id) {
                Intent intent = new Intent(PaymentActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                finish();
                di.dismiss();
            }
        });
        dialog.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int id) {
                di.dismiss();
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Back returns to SummaryActivity and finishes this screen, without the confirmBack question.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, SummaryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }

    /**
     * The toolbar up arrow behaves like back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
