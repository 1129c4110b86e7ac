/*
 * Shows the details of one past sale and reprints its receipt, its tickets or its virtual-account
 * bill. onCreate reads the sale id from shared preferences and posts it to the web service. The
 * response fills the views and three lists (sale lines, per-ticket QR entries, payments), and
 * every print path reads those lists later. The print button leads through a type popup and a
 * language choice to printFunction, which sends the job to a Star printer through Communication,
 * with mCallback reporting back, or over a Bluetooth RFCOMM socket on a worker thread that writes
 * raw bytes through the shared static outputStream. Printing relies on fields set by the fetch, so
 * it only has data after a successful response, and a successful print is written to the local
 * SQLite print history.
 */
package com.zalririx.avatartiket;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zalririx.avatartiket.helper.DeviceList;
import com.zalririx.avatartiket.helper.ILocalizeReceipts;
import com.zalririx.avatartiket.helper.PrinterCommands;
import com.zalririx.avatartiket.helper.PrinterFunctions;
import com.zalririx.avatartiket.helper.PrinterMiniSetting;
import com.zalririx.avatartiket.helper.PrinterSetting;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.SharedPreferencesManager;
import com.zalririx.avatartiket.helper.StringObject;
import com.zalririx.avatartiket.helper.Utils;
import com.zalririx.avatartiket.helper.WebserviceManager;
import com.zalririx.avatartiket.model.Payment;
import com.zalririx.avatartiket.model.PaymentContent;
import com.zalririx.avatartiket.model.Ticket;
import com.zalririx.avatartiket.model.TicketContent;
import com.zalririx.avatartiket.model.TicketQRCode;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.starmicronics.starioextension.StarIoExt;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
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
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CommonAlertDialogFragment.Callback so that the paper-size dialog opened in
 * ShowPaperSizeDialog can hand its choice back through onDialogResult.
 */
public class HistoryDetailsActivity extends AppCompatActivity implements CommonAlertDialogFragment.Callback {

    /**
     * The log tag is taken from DetailsSaleVA's simple name, so log lines from this screen appear
     * under that class's name rather than this one.
     */
    private static final String TAG = DetailsSaleVA.class.getSimpleName();
    /**
     * Built after each successful fetch from list_sale and attached to the R.id.list RecyclerView;
     * it is not created until the response arrives.
     */
    private TicketSummaryRecyclerViewAdapter adapter;
    private TextView tvTanggal, tvKasir, tvTotalTagihan, tvTotalPembayaran, textChasierType,
            tvTypePembayaran, tvEmail, tvNomorTransaksi, tvNote;
    private LinearLayout layoutNote;
    private RelativeLayout layoutParent;

    /**
     * Sale lines parsed from the response's detail array. The on-screen adapter, both mini-printer
     * layouts and the Star receipt builder all read this list.
     */
    private List<Ticket> list_sale;
    /**
     * One entry per individual ticket, from the ticket array. When it is empty the ticket button
     * refuses to print, and printMini prints one ticket section per entry when PRINT_QRCODE is
     * set.
     */
    private List<TicketQRCode> list_ticket;
    /**
     * Payments from the payment array; printMini prints one amount line per entry, and the list is
     * also passed to the Star receipt builder.
     */
    private List<Payment> list_payment;

    private SQLiteHandler db;
    private WebserviceManager webservice;
    private SharedPreferences pref;

    /**
     * idMerchant and idClient come from the merchant row in init and go into every log entry.
     * idSale is the key read in onCreate and is used both for the request and for the print
     * history row.
     */
    private String idMerchant, idClient, idUser, idSale, namaKasir;
    /**
     * The "#,###" pattern groups digits in threes and drops fraction digits; the grouping
     * character follows the default locale.
     */
    NumberFormat formatter = new DecimalFormat("#,###");
    /**
     * Whole-number totals. The server sends strings that are parsed as doubles and truncated, and
     * the change line prints total_pay minus grand_total.
     */
    private Integer grand_total, total_pay;
    private ProgressDialog pDialog;
    private Dialog selectInterfaceDialog;
    private Button print, finish;
    /**
     * All filled by getDetailsSale or the print popup and reused by each print layout. typePrint
     * is "0" for a receipt alone and "1" for a receipt plus tickets, and it is stored with the
     * print history.
     */
    private String namaVa, nomorVa, noteTransaction, codeQRCodeReceipts,
            typePrint, nomerReceips, dateTransaction, urlWebservice;
    /**
     * Status from the response. 0 selects the virtual-account bill layout and hides the ticket
     * button, 2 and 3 block printing, and any other value prints the normal receipt.
     */
    private int saleStatus;
    /**
     * Store name, address and phone come from loadStore. The three sale ids build nomerReceips,
     * and datetimePrint is stamped when the print popup opens.
     */
    private String address, phone, company, idMerchantSale, idClientSale, idOffileSale, datetimePrint;

    /**
     * Character columns for the Bluetooth mini printer. Address, item, note and ticket-number
     * wrapping use it, and so does leftRightAlign; the company name wraps at 12 instead.
     * ShowPaperSizeDialog and printStar use separate dot widths with the same name.
     */
    private int paperSize = 30;
    /**
     * Set to true when any sale line has ticket type nusantara or mancanegara. selectLanguagePrint
     * reads isMancanegara to decide on English text.
     */
    private boolean isNusantara = false;
    private boolean isMancanegara = false;
    /**
     * Chosen in selectLanguagePrint. It switches every label, term and title in the mini layouts
     * and is passed to the Star receipt builder.
     */
    private boolean isEnglishReceipts = false;
    // Set when a write to the mini printer fails, so the print is not recorded as done.
    private boolean writeFailed;

    /**
     * Static, so one socket and one stream are shared by all instances and by the static getSocket
     * and resetPrint. flushData and onDestroy close the socket.
     */
    private static OutputStream outputStream;
    private static BluetoothAdapter mBluetoothAdapter = null;
    private static BluetoothDevice btDevices = null;
    private static BluetoothSocket mbtSocket = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // init must run first because it creates pDialog, pref and db, which loadStore, showDialog
        // and getDetailsSale all use.
        init();
        loadStore();
        // The loading message stays up until a response or an error arrives, and each listener in
        // getDetailsSale hides it.
        pDialog.setMessage("Memuat ...");
        showDialog();

        // The base URL must be read before getDetailsSale runs, because the request address is
        // built from it.
        webservice = new WebserviceManager(getApplicationContext());
        urlWebservice = webservice.getUrlWebservice();

        // The sale id comes from shared preferences, not from the intent. A missing key yields an
        // empty id, which is still posted to the server.
        idSale = pref.getString(SharedPreferencesManager.SALE_ID, "");
        getDetailsSale(idSale);

        finish = (Button) findViewById(R.id.Finish);
        // The Finish button takes the same path as back, including the return to MainActivity when
        // this screen is the task root.
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                onBackPressed();
            }
        });
        print = (Button) findViewById(R.id.rePrint);
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // Status 0 opens the popup with flag 0, which hides the ticket button. Statuses 2
                // and 3 only show an alert, and any other status offers both receipt and tickets.
                if (saleStatus == 0) {
                    OpenPopupSelectPrint(0);
                } else if (saleStatus == 2) {
                    showAlertDialog("Tidak dapat mecetak tiket, transaksi sudah dibatalkan.");
                } else if (saleStatus == 3) {
                    showAlertDialog("Tidak dapat mecetak tiket, transaksi dalam proses pembatalan.");
                } else {
                    OpenPopupSelectPrint(1);
                }
            }
        });
    }

    /**
     * Asks the user to connect the printer first. The dialog can't be cancelled, so OK is the only
     * way on, and OK starts printFunction.
     */
    private void askConnectPrinter() {
        //Bluetooth
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(HistoryDetailsActivity.this, R.style.MyDialogTheme);
        builder.setCancelable(false);
        builder.setMessage("Hubungkan perangkat ke printer sebelum mencetak.");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                printFunction();
            }
        });
        builder.create().show();

    }

    /**
     * Routes the job by printer kind. When PrinterSetting doesn't mark a Star printer, Bluetooth
     * must be on and readFromSharedPrefs connects and prints. Otherwise ShowPaperSizeDialog picks
     * a width for the Star path. The "connecting" progress shown here is hidden by whichever path
     * ends the job.
     */
    private void printFunction() {
        pDialog.setMessage("Menghubungkan ...");
        showDialog();

        if (new PrinterSetting(getApplicationContext()).getStar() != true) {
            if (isBluetoothEnabled()) {
                readFromSharedPrefs();
            } else {
                // Bluetooth is off, so the progress dialog is dropped before the alert, leaving
                // the screen usable.
                hideDialog();
                showAlertDialog("Hidupkan bluetooth untuk melanjutkan");
            }
        } else {
            ShowPaperSizeDialog();
        }
    }

    /**
     * Picks the receipt language from the ticket types seen in the response. Any mancanegara line
     * gives English whether or not nusantara lines exist; otherwise the receipt is Indonesian.
     * Every branch then asks to connect the printer.
     */
    private void selectLanguagePrint() {
        if (isMancanegara && isNusantara == true) {
            isEnglishReceipts = true;
            askConnectPrinter();
        } else if (isMancanegara && isNusantara == false) {
            isEnglishReceipts = true;
            askConnectPrinter();
        } else {
            isEnglishReceipts = false;
            askConnectPrinter();
        }
    }

    /**
     * Creates the dialogs, binds the views, opens preferences and the database, and starts the
     * three lists empty. It must run before anything that touches these fields.
     */
    private void init() {
        pDialog = new ProgressDialog(this, R.style.ProgressTheme);
        pDialog.setCancelable(false);
        selectInterfaceDialog = new Dialog(this);

        // Stored in the static field that readFromSharedPrefs, flushData and socketErrorRunnable
        // use.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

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
        db = new SQLiteHandler(this);
        // The merchant and user ids are read once here and reused for log rows, the request
        // parameters and print history entries.
        HashMap<String, String> merchant = db.getMerchantDetails();
        idMerchant = merchant.get("id_merchant");
        idClient = merchant.get("id_client");

        idUser = db.getUserLoginDetails().get("uid");

        list_sale = new ArrayList<Ticket>();
        list_ticket = new ArrayList<TicketQRCode>();
        list_payment = new ArrayList<Payment>();

    }

    /**
     * Looks up the default adapter afresh instead of using the stored mBluetoothAdapter.
     */
    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter.isEnabled();
    }

    /**
     * Shows the receipt/ticket popup when a printer is configured; either a Star model name or a
     * Bluetooth target longer than one character counts. Otherwise it offers to open
     * PrinterSettingActivity. Flag 0 hides the ticket button, so only the receipt can be chosen.
     */
    private void OpenPopupSelectPrint(Integer flag) {
        PrinterSetting printerSetting = new PrinterSetting(this);
        PrinterMiniSetting printerMiniSetting = new PrinterMiniSetting(this);
        String minimodelName = printerSetting.getModelName();
        String btTarget = printerMiniSetting.getTarget();
        if (minimodelName.length() > 1 || btTarget.length() > 1) {
            selectInterfaceDialog.setContentView(R.layout.pop_up_print_ticket);
            selectInterfaceDialog.setCancelable(false);
            Button btNota = (Button) selectInterfaceDialog.findViewById(R.id.btnNota);
            Button btnTicket = (Button) selectInterfaceDialog.findViewById(R.id.btnTicket);
            ImageView imageClose = (ImageView) selectInterfaceDialog.findViewById(R.id.btn_close);

            // datetimePrint is stamped when the popup opens. Log and history rows for either
            // button carry this time, not the time printing finishes.
            Date datetime = Calendar.getInstance().getTime();
            SimpleDateFormat dateFormatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            datetimePrint = dateFormatTime.format(datetime);

            if (flag == 0) {
                btnTicket.setVisibility(View.GONE);
            }

            // Receipt only: logs the action, sets typePrint to "0" and sets PRINT_QRCODE to false,
            // so printMini skips the per-ticket sections.
            btNota.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    String description = "Melakukan print nota :" + nomerReceips;
                    db.insertLog(datetimePrint, description, idUser, idMerchant, idClient);
                    typePrint = "0";

                    SharedPreferences.Editor editor = getSharedPreferences(SharedPreferencesManager.SP_NAME, MODE_PRIVATE).edit();
                    editor.putBoolean(SharedPreferencesManager.PRINT_QRCODE, false);
                    editor.apply();

                    // The popup is dismissed before the language step so that the connect dialog
                    // appears on its own.
                    selectInterfaceDialog.dismiss();

                    selectLanguagePrint();
                }
            });

            // Receipt plus tickets: allowed only when the response contained ticket entries. It
            // sets typePrint to "1" and PRINT_QRCODE to true, which printMini reads later from
            // preferences.
            btnTicket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    if (list_ticket.size() > 0) {
                        Date datetime = Calendar.getInstance().getTime();
                        SimpleDateFormat dateFormatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        dateFormatTime.format(datetime);
                        String description = "Melakukan print nota dan tiket :" + nomerReceips;
                        typePrint = "1";
                        db.insertLog(datetimePrint, description, idUser, idMerchant, idClient);

                        SharedPreferences.Editor editor = getSharedPreferences(SharedPreferencesManager.SP_NAME, MODE_PRIVATE).edit();
                        editor.putBoolean(SharedPreferencesManager.PRINT_QRCODE, true);
                        editor.apply();

                        selectInterfaceDialog.dismiss();

                        selectLanguagePrint();
                    } else {
                        // With no ticket entries, only the receipt can be printed, and this alert
                        // says so.
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(HistoryDetailsActivity.this, R.style.MyDialogTheme);
                        builder.setCancelable(false);
                        builder.setMessage("Tidak dapat mencetak tiket satuan, hanya bisa mencetak nota.");
                        builder.setPositiveButton(R.string.option_close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
            });

            imageClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectInterfaceDialog.dismiss();
                }
            });
            // A transparent window background lets the popup layout's own shape show.
            selectInterfaceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            selectInterfaceDialog.show();
        } else {
            // No printer is configured; a yes answer opens PrinterSettingActivity, and this screen
            // stays on the back stack.
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setCancelable(false);
            builder.setMessage("Tidak ada printer yang terhubung. Siapkan sekarang?");
            builder.setPositiveButton(R.string.option_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    Intent intent = new Intent(HistoryDetailsActivity.this, PrinterSettingActivity.class);
                    HistoryDetailsActivity.this.startActivity(intent);
                }
            });
            builder.create().show();

        }
    }

    /**
     * Posts id_merchant and id_sales to the details endpoint. On a response with sukses true it
     * fills the views, the derived fields and the three lists. Every failure path hides the
     * progress dialog, shows a toast and writes a log row to SQLite. The content panel stays
     * hidden unless the parse completes.
     */
    private void getDetailsSale(final String id_sale) {
        // Tag used to cancel the request
        String tag_string_req = "req_details_va";

        // Empties the shared TicketContent and PaymentContent stores before the fetch. The lists
        // in this class are only appended to, and they start empty from init.
        TicketContent.clearItem();
        PaymentContent.clearItem();

        Date datetime = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The time and user are captured when the request is built, so failure logs carry the
        // request time.
        final String datetimeNow = dateFormatTime.format(datetime);
        final String idUser = db.getUserLoginDetails().get("uid");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlWebservice + AppConfig.URL_DET_HISTORY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "details sale Response: " + response.toString());
                Log.d(TAG, "nomor Sale : " + id_sale);
                try {
                    // getBoolean and the other typed getters throw if a key is missing or has the
                    // wrong type, and that lands in the JSONException branch below.
                    JSONObject jObj = new JSONObject(response);

                    boolean sukses = jObj.getBoolean("sukses");
                    if (sukses) {
                        JSONObject sale = jObj.getJSONObject("data");
                        Log.d(TAG, "sale_datetime VA : " + sale.getString("sale_datetime"));

                        String sale_datetime = sale.getString("sale_datetime");
                        // Fallback display text: the first 16 characters, up to the minutes, used
                        // if the reformat below fails.
                        String date = sale_datetime.substring(0, 16);
                        String notes = sale.getString("note");
                        String email = sale.getString("email");

                        namaKasir = sale.getString("name");
                        namaVa = sale.getString("cust_name");
                        nomorVa = sale.getString("no_va_bpd");
                        noteTransaction = sale.getString("note");

                        // Reformats the server time from yyyy-MM-dd HH:mm:ss to dd-MM-yyyy HH:mm.
                        // dateTransaction keeps this value, and the print layouts take its first
                        // 10 characters as the valid-until date.
                        try {
                            SimpleDateFormat dateFormatService = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date2 = dateFormatService.parse(sale_datetime); // your string of date

                            SimpleDateFormat fmtOut = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                            date = fmtOut.format(date2); // 2nd format
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        tvTanggal.setText(date);
                        dateTransaction = date;
                        tvKasir.setText(namaKasir);

                        // An email of zero or one character is shown as a dash.
                        if (email.length() > 1) {
                            tvEmail.setText(email);
                        } else {
                            tvEmail.setText("-");
                        }

                        // The totals arrive as strings and are truncated, so "15000.75" becomes
                        // 15000.
                        grand_total = Double.valueOf(sale.getString("price_total")).intValue();
                        total_pay = Double.valueOf(sale.getString("total_pay")).intValue();
                        saleStatus = sale.getInt("sale_status");

                        // The note panel is shown only for status 2, which the print button treats
                        // as cancelled; for other statuses it is hidden.
                        if (saleStatus == 2) {
                            tvNote.setText(notes);
                        } else {
                            layoutNote.setVisibility(View.GONE);
                        }

                        idMerchantSale = sale.getString("id_merchant");
                        idClientSale = sale.getString("id_client");
                        idOffileSale = sale.getString("id_offline");
                        // sale_address becomes the receipt's QR payload and the ticket number
                        // printed under it.
                        codeQRCodeReceipts = sale.getString("sale_address");

                        // Receipt number. When the client and offline ids are both 0, it is the
                        // merchant id followed by the sale id; otherwise it is the merchant,
                        // client and offline ids joined. It is then left-padded with zeros to 8
                        // characters. For example, merchant "12" and sale "345" give "12345",
                        // three zeros and "00012345"; a joined value of 8 or more characters is
                        // kept as it is. Integer.valueOf requires both ids to be integer strings.
                        if (Integer.valueOf(idClientSale) == 0 && Integer.valueOf(idOffileSale) == 0) {
                            String idTransaksi = idMerchantSale + id_sale;
                            nomerReceips = "";
                            for (int a = 0; a < (8 - idTransaksi.length()); a++) {
                                nomerReceips += "0";
                            }
                            nomerReceips += idTransaksi;
                            // Only this branch sets the cashier-type label.
                            textChasierType.setText("Pembelian");
                        } else {
                            String idTransaksi = idMerchantSale + idClientSale + idOffileSale;
                            nomerReceips = "";
                            for (int a = 0; a < (8 - idTransaksi.length()); a++) {
                                nomerReceips += "0";
                            }
                            nomerReceips += idTransaksi;
                        }

                        tvTotalTagihan.setText(formatter.format(grand_total));
                        tvTotalPembayaran.setText(formatter.format(total_pay));
                        tvNomorTransaksi.setText(nomerReceips);

                        // Each detail row becomes a Ticket and, through its type compared
                        // case-insensitively, may raise isNusantara or isMancanegara. These flags
                        // are only ever set to true here.
                        JSONArray detailArray = sale.getJSONArray("detail");
                        for (int i = 0; i < detailArray.length(); i++) {
                            JSONObject e = detailArray.getJSONObject(i);
                            String ticket_type = e.getString("ticket_type");
                            if (ticket_type.equalsIgnoreCase("nusantara"))
                                isNusantara = true;
                            else if (ticket_type.equalsIgnoreCase("mancanegara"))
                                isMancanegara = true;
                            Ticket item = new Ticket(e.getInt("id_ticket"), e.getString("ticket_name"),
                                    e.getInt("price_adult_sold"), e.getInt("price_child_sold"),
                                    e.getInt("adult"), e.getInt("child"), e.getInt("price_adult_total"),
                                    e.getInt("price_child_total"), e.getInt("comm_adult"), e.getInt("comm_child"),
                                    e.getString("label_adult"), e.getString("label_child"), e.getString("ticket_type"));
                            list_sale.add(item);
                        }

                        // Each ticket row keeps the sale id, ticket id, name, ticket_address (the
                        // per-ticket QR payload), type and status.
                        JSONArray ticketArray = sale.getJSONArray("ticket");
                        for (int j = 0; j < ticketArray.length(); j++) {
                            JSONObject ticket = ticketArray.getJSONObject(j);
                            TicketQRCode itemTicket = new TicketQRCode(ticket.getInt("id_sales"), ticket.getInt("id_ticket"),
                                    ticket.getString("ticket_name"), ticket.getString("ticket_address"),
                                    ticket.getString("type"), ticket.getInt("status"));
                            list_ticket.add(itemTicket);
                        }

                        // Every payment is kept for printing, while the payment-type view ends up
                        // showing the last payment's name.
                        JSONArray paymentArray = sale.getJSONArray("payment");
                        for (int k = 0; k < paymentArray.length(); k++) {
                            JSONObject payment = paymentArray.getJSONObject(k);
                            Payment itemPayment = new Payment(payment.getString("id_payment"), payment.getString("payment_name"),
                                    payment.getInt("total_pay"), payment.getInt("price_total"));
                            list_payment.add(itemPayment);
                            tvTypePembayaran.setText(payment.getString("payment_name"));
                        }

                        // The adapter is created here, after list_sale is complete, so the list
                        // shows all lines at once.
                        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                        adapter = new TicketSummaryRecyclerViewAdapter(list_sale);
                        recyclerView.setAdapter(adapter);

                        // The panel becomes visible only after every array has parsed. A
                        // JSONException partway through leaves it hidden with the lists partly
                        // filled.
                        hideDialog();
                        layoutParent.setVisibility(View.VISIBLE);

                    } else {
                        // The server answered with sukses false; two toasts are shown and a log
                        // row records the sale id.
                        hideDialog();
                        Toast.makeText(getApplicationContext(),
                                "Terjadi kesalahan pada server", Toast.LENGTH_LONG).show();

                        String desc = "Gagal mengambil data detail riwayat, id " + id_sale + ". Error : status=false";
                        db.insertLog(datetimeNow, desc, idUser, idMerchant, idClient);

                        Toast.makeText(getApplicationContext(), "Gagal mengambil data", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();

                    // A malformed or incomplete response; the exception message is stored in the
                    // local log along with the sale id.
                    hideDialog();
                    Toast.makeText(getApplicationContext(),
                            "Terjadi kesalahan pada server", Toast.LENGTH_LONG).show();

                    String desc = "Gagal mengambil data detail riwayat, id " + id_sale + ". Error : " + e.getMessage();
                    db.insertLog(datetimeNow, desc, idUser, idMerchant, idClient);


                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure; Volley's error message goes to both logcat and the
                // local log.
                Log.e(TAG, "ticket Error: " + error.getMessage());

                hideDialog();
                Toast.makeText(getApplicationContext(),
                        "Terjadi kesalahan pada server", Toast.LENGTH_LONG).show();

                String desc = "Gagal mengambil data detail riwayat, id " + id_sale + ". Error : " + error.getMessage();
                db.insertLog(datetimeNow, desc, idUser, idMerchant, idClient);

                Toast.makeText(getApplicationContext(), "Tidak dapat terhubung ke server", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to  url
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_merchant", idMerchant);
                params.put("id_sales", id_sale);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    /**
     * Chooses the Star print width in dots. EscPos and StarDotImpact emulations skip the popup and
     * print at once with 512 or 210. Every other emulation opens PaperSizeSelectDialogFragment,
     * whose answer reaches onDialogResult. The local paperSize hides the column-count field of the
     * same name, which stays 30.
     */
    private void ShowPaperSizeDialog() {
        boolean isPopupSupported;
        PrinterSetting setting = new PrinterSetting(HistoryDetailsActivity.this);
        StarIoExt.Emulation emulation = setting.getEmulation();

        int paperSize = 576;

        if (emulation == StarIoExt.Emulation.EscPos || emulation == StarIoExt.Emulation.StarDotImpact) {
            isPopupSupported = false;

        } else {
            isPopupSupported = true;
        }

        if (isPopupSupported == true) {
            // The tag given here is the one onDialogResult switches on, so the two must match.
            PaperSizeSelectDialogFragment dialog = PaperSizeSelectDialogFragment.newInstance("PrinterPaperSizeSelectDialog", 0);

            dialog.show(getSupportFragmentManager());
        } else {
            if (emulation == StarIoExt.Emulation.EscPos) {
                paperSize = 512;

            } else if (emulation == StarIoExt.Emulation.StarDotImpact) {
                paperSize = 210;
            }
            // The direct path always uses language 0. hideDialog follows the sendCommands call
            // here, and mCallback also hides the dialog when it reports.
            printStar(0, paperSize);
            hideDialog();
        }
    }

    /**
     * A result carrying the negative-button extra cancels the job: the progress dialog is hidden
     * and nothing prints. For the paper-size tag, missing extras default to language 0 and width
     * 576. Other tags are ignored.
     */
    @Override
    public void onDialogResult(String tag, Intent data) {
        if (data.hasExtra("bundle_label_negative")) {
            hideDialog();
            return;
        }

        switch (tag) {
            case "PrinterPaperSizeSelectDialog": {
                int language = data.getIntExtra("bundle_key_language", 0);
                int paperSize = data.getIntExtra("bundle_key_paper_size", 576);
                printStar(language, paperSize);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Builds localized receipt data from the fetched fields and lists and sends it to the
     * configured Star port with a 10000 ms timeout; mCallback reports the outcome. Only
     * StarGraphic has header-body space unsupported and reduced top margin both true, so it alone
     * gets raster data, and every other emulation gets text data.
     */
    private void printStar(int language, int paperSize) {
        PrinterSetting setting = new PrinterSetting(HistoryDetailsActivity.this);
        StarIoExt.Emulation emulation = setting.getEmulation();

        // The receipt is built from dateTransaction, nomerReceips and codeQRCodeReceipts, so it
        // holds data only after a successful fetch.
        ILocalizeReceipts localizeReceipts = ILocalizeReceipts.createLocalizeReceipts(
                language, paperSize, this, address, company, phone, dateTransaction,
                nomerReceips, StringObject.PRINT_NOTA, codeQRCodeReceipts, " ", isEnglishReceipts,
                list_sale, list_payment, list_ticket);

        boolean isHeaderBodySpaceSupported =
                emulation != StarIoExt.Emulation.StarGraphic;

        boolean isReduceTopMarginForReceiptHeader =
                emulation == StarIoExt.Emulation.StarGraphic ||
                        emulation == StarIoExt.Emulation.EscPos ||
                        emulation == StarIoExt.Emulation.EscPosMobile;

        if ((isHeaderBodySpaceSupported == false &&
                isReduceTopMarginForReceiptHeader == true)) {
            byte[] commands = PrinterFunctions.createRasterReceiptData(emulation, localizeReceipts, getResources());
            Communication.sendCommands(this, commands, setting.getPortName(), setting.getPortSettings(), 10000, this, mCallback);
        } else {
            byte[] finalCommands = PrinterFunctions.createTextReceiptData(emulation, localizeReceipts, false);

            Communication.sendCommands(this, finalCommands, setting.getPortName(), setting.getPortSettings(), 10000, this, mCallback);
        }
    }

    /**
     * Reads the store name, address and phone from SQLite. The mini layouts call length() on
     * company and address, so both must be present before printing.
     */
    private void loadStore() {

        // Fetching store details from sqlite
        HashMap<String, String> store = db.getStoreDetails();

        address = store.get("address");
        phone = store.get("phone");
        company = store.get("name");

    }

    /**
     * A non-cancellable alert with one OK button that only dismisses it.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                paramDialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Result handler for the Star path. On Success it clears PaymentContent, moves TicketContent
     * visibility, records the print in history with typePrint and datetimePrint, and hides the
     * progress dialog. Any other result shows its message in a CommonAlertDialogFragment, noting
     * that the transaction is saved, and writes no history row.
     */
    private final Communication.SendCallback mCallback = new Communication.SendCallback() {
        @Override
        public void onStatus(boolean blocking, Communication.Result result) {
            String message = "";

            switch (result) {
                case Success:
                    message = "Success!";
                    PaymentContent.clearItem();
                    TicketContent.transferItemVisibility();
                    db.insertHistoryPrint(idSale, idUser, datetimePrint, typePrint, 1);
                    hideDialog();
                    break;
                case ErrorOpenPort:
                    message = "Fail to openPort";
                    break;
                case ErrorBeginCheckedBlock:
                    // Both checked-block errors map to the same offline message.
                    message = "Printer is offline";
                    break;
                case ErrorEndCheckedBlock:
                    message = "Printer is offline";
                    break;
                case ErrorReadPort:
                    message = "Read port error";
                    break;
                case ErrorWritePort:
                    message = "Write port error";
                    break;
                default:
                    message = "Unknown error";
            }

            // Success was handled in the switch, so only failures show the result dialog.
            if (result != Communication.Result.Success) {
                CommonAlertDialogFragment dialog = CommonAlertDialogFragment.newInstance("CommResultDialog");

                dialog.setTitle("Communication Result");

                dialog.setMessage(message + " (your transaction already saved)");
                dialog.setPositiveButton("OK");
                dialog.show(getSupportFragmentManager());

                hideDialog();
            }
        }
    };

    // Shown when the printer socket can't be connected
    private Runnable socketErrorRunnable = new Runnable() {

        @Override
        public void run() {

            hideDialog();
            Toast.makeText(getApplicationContext(), "Tidak dapat terhubung ke printer", Toast.LENGTH_SHORT).show();
            mBluetoothAdapter.startDiscovery();
        }
    };

    /**
     * Lets other classes reach the shared static socket; it is null when no connection is open.
     */
    public static BluetoothSocket getSocket() {
        return mbtSocket;
    }

    /**
     * Closes the shared socket and cancels discovery before a new connection, and any exception is
     * only logged. Setting mbtSocket to null after closing makes later checks see that no
     * connection is open.
     */
    private void flushData() {
        try {
            // Close socket
            if (mbtSocket != null) {
                mbtSocket.close();
                mbtSocket = null;
            }

            // Stop discovery
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.cancelDiscovery();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    // Connect
    public void readFromSharedPrefs() {
        // Clear data
        flushData();
        final String SAVED_BT_DEVICE = "savebtdevice";
        SharedPreferences prefs = getSharedPreferences(SAVED_BT_DEVICE, MODE_PRIVATE);

        Gson gson = new Gson();
        String json = prefs.getString("btdevice", null);
        btDevices = gson.fromJson(json, BluetoothDevice.class);

        final PrinterMiniSetting printerBT = new PrinterMiniSetting(this);
        new Thread(new Runnable() {
            public void run() {

                try {
                    // A fixed RFCOMM service UUID that is passed to
                    // createRfcommSocketToServiceRecord.
                    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

                    // getRemoteDevice takes the stored target string as a Bluetooth hardware
                    // address, so the target must be in that form.
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(printerBT.getTarget());
                    mbtSocket = device.createRfcommSocketToServiceRecord(uuid);
                    mbtSocket.connect();
                    // Status 0 prints the virtual-account bill; any other status prints the
                    // receipt layout.
                    if (saleStatus == 0) {
                        printTagihanVirtualAccount();
                    } else {
                        printMini();
                    }


                } catch (IOException ex) {
                    // A failed connect posts the error runnable, closes the half-open socket and
                    // clears it, so later calls see no connection.
                    runOnUiThread(socketErrorRunnable);

                    hideDialog();
                    // Close the socket
                    try {
                        if (mbtSocket != null)
                            mbtSocket.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mbtSocket = null;
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //Stuff that updates the UI
                            hideDialog();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Writes the receipt layout to the open socket: logo header, company name, address, phone,
     * cashier, number and date, sale lines, total, payments, change, an optional note, the receipt
     * QR and terms. When PRINT_QRCODE is set it then prints one section per ticket, each with its
     * own QR code. It runs on the connect thread, so UI changes go through runOnUiThread. The
     * write helpers don't throw; they set writeFailed, which decides at the end whether the error
     * runnable runs or the print is recorded.
     */
    protected void printMini() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Stuff that updates the UI
                pDialog.setMessage("Mencetak ...");
            }
        });

        // With no socket, DeviceList is started to pick a device instead of printing.
        if (mbtSocket == null) {
            Intent BTIntent = new Intent(getApplicationContext(), DeviceList.class);
            this.startActivityForResult(BTIntent, 0);
        } else {
            OutputStream opstream = null;
            try {
                opstream = mbtSocket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = opstream;
            // Reset here so that only failures during this job count.
            writeFailed = false;

            //print command
            try {

                try {
                    // Waits one second after connecting before the first write.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                outputStream = mbtSocket.getOutputStream();

                // The initial three-byte mode sequence, the same one printCustom sends for size 0.
                byte[] printformat = new byte[]{0x1B, 0x21, 0x03};
                outputStream.write(printformat);

                NumberFormat formatter = new DecimalFormat("#,###");

                SharedPreferences pref = getSharedPreferences(SharedPreferencesManager.SP_NAME, MODE_PRIVATE);
                // Set by the popup buttons; it is true only after the ticket button was pressed.
                Boolean printQrCode = pref.getBoolean(SharedPreferencesManager.PRINT_QRCODE, false);

                Bitmap backgroundBM = BitmapFactory.decodeResource(getResources(), R.drawable.background_qr);

                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.logo_bank_ntt_bw);

                // The logo drawable is scaled over the QR background to make a 375x200 header
                // image, sent centred.
                Bitmap newBitmap = mergeBitmapsHeader(bm, backgroundBM);
                printPhoto(newBitmap);

                printNewLine();

                // The company name is printed at size 2 and wrapped at 12 characters per line, up
                // to five lines, with everything past 48 characters going on the fifth line. For
                // example, a 30-character name prints as lines of 12, 12 and 6.
                Integer sizeString = 12;

                if (company.length() > sizeString) {
                    String firstLine = company.substring(0, sizeString);
                    String otherLine = company.substring(sizeString, company.length());
                    printCustom(firstLine, 2, 1);
                    if (otherLine.length() > sizeString) {
                        String secondLine = otherLine.substring(0, sizeString);
                        String otherLine2 = otherLine.substring(sizeString, otherLine.length());
                        printCustom(secondLine, 2, 1);
                        if (otherLine2.length() > sizeString) {
                            String thirdLine = otherLine2.substring(0, sizeString);
                            String otherLine3 = otherLine2.substring(sizeString, otherLine2.length());
                            printCustom(thirdLine, 2, 1);
                            if (otherLine3.length() > sizeString) {
                                String fourtLine = otherLine3.substring(0, sizeString);
                                String fifthLine = otherLine3.substring(sizeString, otherLine3.length());
                                printCustom(fourtLine, 2, 1);
                                printCustom(fifthLine, 2, 1);
                            } else {
                                printCustom(otherLine3, 2, 1);
                            }
                        } else {
                            printCustom(otherLine2, 2, 1);
                        }
                    } else {
                        printCustom(otherLine, 2, 1);
                    }
                } else {
                    printCustom(company, 2, 1);
                }
                // The address wraps at paperSize (30) in the same way: up to five lines, with the
                // fifth holding everything past 120 characters.
                if (address.length() > paperSize) {
                    String firstLine = address.substring(0, paperSize);
                    String otherLine = address.substring(paperSize, address.length());
                    printCustom(firstLine, 0, 1);
                    if (otherLine.length() > paperSize) {
                        String secondLine = otherLine.substring(0, paperSize);
                        String otherLine2 = otherLine.substring(paperSize, otherLine.length());
                        printCustom(secondLine, 0, 1);
                        if (otherLine2.length() > paperSize) {
                            String thirdLine = otherLine2.substring(0, paperSize);
                            String otherLine3 = otherLine2.substring(paperSize, otherLine2.length());
                            printCustom(thirdLine, 0, 1);
                            if (otherLine3.length() > paperSize) {
                                String fourtLine = otherLine3.substring(0, paperSize);
                                String fifthLine = otherLine3.substring(paperSize, otherLine3.length());
                                printCustom(fourtLine, 0, 1);
                                printCustom(fifthLine, 0, 1);
                            } else {
                                printCustom(otherLine3, 0, 1);
                            }
                        } else {
                            printCustom(otherLine2, 0, 1);
                        }
                    } else {
                        printCustom(otherLine, 0, 1);
                    }
                } else {
                    printCustom(address, 0, 1);
                }
                printCustom("Telp. " + phone, 0, 1);
                // noteLine gets its language prefix now and is printed after the payments.
                String noteLine = "";

                // leftRightAlign with a single space pads each header line with trailing spaces to
                // paperSize columns before it is sent centred.
                if (isEnglishReceipts) {
                    printCustom(leftRightAlign("Chasier : " + namaKasir, " "), 0, 1);
                    printCustom(leftRightAlign("No.     : " + nomerReceips, " "), 0, 1);
                    printCustom(leftRightAlign("Date    : " + dateTransaction, " "), 0, 1);
                    noteLine = "Note    : " + noteTransaction;
                } else {
                    printCustom(leftRightAlign("Kasir : " + namaKasir, " "), 0, 1);
                    printCustom(leftRightAlign("No.   : " + nomerReceips, " "), 0, 1);
                    printCustom(leftRightAlign("Tgl   : " + dateTransaction, " "), 0, 1);
                    noteLine = "Catatan : " + noteTransaction;
                }

                printCustom("------------------------------", 0, 1);

                // Each sale line prints up to two entries, adult then child, each only when its
                // quantity is above 0. The entry is the name followed by "(label x qty)", wrapped
                // at paperSize over at most three lines, then the unit price on the left and the
                // line total on the right. For example, name "Entry", label "A" and quantity 2
                // give "Entry (Ax2)".
                for (int i = 0; i < list_sale.size(); i++) {
                    String adult_label = "(" + list_sale.get(i).labelAdult + "x" + list_sale.get(i).qtyAdult + ")";
                    String child_label = "(" + list_sale.get(i).labelChild + "x" + list_sale.get(i).qtyChild + ")";
                    String adult_price = formatter.format(list_sale.get(i).adultPrice);
                    String child_price = formatter.format(list_sale.get(i).childPrice);
                    String adult_total = formatter.format(list_sale.get(i).totalAdult);
                    String child_total = formatter.format(list_sale.get(i).totalChild);
                    if (list_sale.get(i).qtyAdult > 0) {
                        String adult_temp = list_sale.get(i).name + " " + adult_label;
                        if (adult_temp.length() > paperSize) {
                            String firstLine = adult_temp.substring(0, paperSize);
                            String otherLine = adult_temp.substring(paperSize, adult_temp.length());
                            printCustom(firstLine, 0, 1);
                            if (otherLine.length() > paperSize) {
                                String secondLine = otherLine.substring(0, paperSize);
                                String otherLine2 = otherLine.substring(paperSize, otherLine.length());
                                printCustom(secondLine, 0, 1);
                                printCustom(otherLine2, 0, 1);
                            } else {
                                printCustom(leftRightAlign(otherLine, " "), 0, 1);
                            }
                        } else {
                            printCustom(leftRightAlign(adult_temp, " "), 0, 1);
                        }
                        printCustom(leftRightAlign(adult_price, adult_total), 0, 1);
                    }
                    if (list_sale.get(i).qtyChild > 0) {
                        String child_temp = list_sale.get(i).name + " " + child_label;
                        if (child_temp.length() > paperSize) {
                            String firstLine = child_temp.substring(0, paperSize);
                            String otherLine = child_temp.substring(paperSize, child_temp.length());
                            printCustom(firstLine, 0, 1);
                            if (otherLine.length() > paperSize) {
                                String secondLine = otherLine.substring(0, paperSize);
                                String otherLine2 = otherLine.substring(paperSize, otherLine.length());
                                printCustom(secondLine, 0, 1);
                                printCustom(otherLine2, 0, 1);
                            } else {
                                printCustom(leftRightAlign(otherLine, " "), 0, 1);
                            }
                        } else {
                            printCustom(leftRightAlign(child_temp, " "), 0, 1);
                        }
                        printCustom(leftRightAlign(child_price, child_total), 0, 1);
                    }
                }

                // printText adds no line feed, so printNewLine follows each total and payment
                // line.
                printText(leftRightAlign("Total", formatter.format(grand_total)));
                printNewLine();

                for (int j = 0; j < list_payment.size(); j++) {
                    String paymentName = list_payment.get(j).name;

                    // Payment lines whose name contains "Virtual Account" keep their amount but
                    // print with an empty label.
                    if (paymentName.contains("Virtual Account")) {
                        paymentName = "";
                    }

                    if (isEnglishReceipts) {
                        // In English receipts, the payment name Tunai, in any letter case, prints
                        // as Cash.
                        if (paymentName.equalsIgnoreCase("Tunai")) {
                            paymentName = "Cash";
                        }
                    }
                    printText(leftRightAlign(paymentName, formatter.format(list_payment.get(j).amount)));
                    printNewLine();
                }
                // The change is total_pay minus grand_total; paying 200000 on 150000 prints
                // 50,000, with the locale's grouping character.
                printText(leftRightAlign(isEnglishReceipts ? "Change" : "Kembalian", formatter.format(total_pay - grand_total)));
                printNewLine();
                // The note prints only when noteTransaction is longer than 4 characters. noteLine
                // wraps at paperSize over up to four lines, and the last line holds any remainder
                // and is padded.
                if (noteTransaction.length() > 4) {
                    if (noteLine.length() > paperSize) {
                        String firstLine = noteLine.substring(0, paperSize);
                        String otherLine = noteLine.substring(paperSize, noteLine.length());
                        printCustom(firstLine, 0, 1);
                        if (otherLine.length() > paperSize) {
                            String secondLine = otherLine.substring(0, paperSize);
                            String otherLine2 = otherLine.substring(paperSize, otherLine.length());
                            printCustom(secondLine, 0, 1);
                            if (otherLine2.length() > paperSize) {
                                String thirdLine = otherLine2.substring(0, paperSize);
                                String fourtLine = otherLine2.substring(paperSize, otherLine2.length());
                                printCustom(thirdLine, 0, 1);
                                printCustom(leftRightAlign(fourtLine, " "), 0, 1);
                            } else {
                                printCustom(leftRightAlign(otherLine2, " "), 0, 1);
                            }
                        } else {
                            printCustom(leftRightAlign(otherLine, " "), 0, 1);
                        }
                    } else {
                        printCustom(leftRightAlign(noteLine, " "), 0, 1);
                    }
                }

                // The receipt QR encodes sale_address. If encoding fails the bitmap is null, and
                // printPhoto skips it with a log line.
                Bitmap qrBM = printQRCode(codeQRCodeReceipts);

                printPhoto(qrBM);

                // The ticket-number line splits once at paperSize, so anything longer than two
                // lines stays on the second line.
                String textNumbers = "No. Tiket " + codeQRCodeReceipts;
                if (textNumbers.length() > paperSize) {
                    String fistLine = textNumbers.substring(0, paperSize);
                    String otherLine1 = textNumbers.substring(paperSize, textNumbers.length());
                    printCustom(fistLine, 0, 1);
                    printCustom(otherLine1, 0, 1);
                } else {
                    printCustom(textNumbers, 0, 1);
                }
                if (isEnglishReceipts) {
                    printCustom("Tickets already purchased \n can't be exchanged or returned", 0, 1);
                    // The valid-until text uses the first 10 characters of dateTransaction, which
                    // is the date part in dd-MM-yyyy form after a successful reformat.
                    printCustom("Valid until " + dateTransaction.substring(0, 10), 0, 1);
                    printCustom("during operational time.", 0, 1);
                } else {
                    printCustom("Tiket yang sudah dibeli tidak\ndapat ditukar atau dikembalikan", 0, 1);
                    printCustom("Berlaku sampai " + dateTransaction.substring(0, 10), 0, 1);
                    printCustom("pada jam operasional.", 0, 1);
                }
                printCustom("------------------------------", 0, 1);
                printCustom("Powered by boxoffice.example", 0, 1);
                // Two blank lines end the receipt before any ticket sections.
                printCustom(" ", 0, 1);
                printCustom(" ", 0, 1);

                // Each ticket section repeats the text header without the logo, then the ticket
                // name and type, a QR of its ticket_code, the number line and the same terms.
                if (printQrCode) {

                    for (int i = 0; i < list_ticket.size(); i++) {

                        if (company.length() > sizeString) {
                            printCustom(company.substring(0, sizeString), 2, 1);
                            String otherLine = company.substring(sizeString, company.length());
                            if (otherLine.length() > sizeString) {
                                String secondLine = otherLine.substring(0, sizeString);
                                String otherLine2 = otherLine.substring(sizeString, otherLine.length());
                                printCustom(secondLine, 2, 1);
                                if (otherLine2.length() > sizeString) {
                                    String thirdLine = otherLine2.substring(0, sizeString);
                                    String otherLine3 = otherLine2.substring(sizeString, otherLine2.length());
                                    printCustom(thirdLine, 2, 1);
                                    if (otherLine3.length() > sizeString) {
                                        String fourtLine = otherLine3.substring(0, sizeString);
                                        String fifthLine = otherLine3.substring(sizeString, otherLine3.length());
                                        printCustom(fourtLine, 2, 1);
                                        printCustom(fifthLine, 2, 1);
                                    } else {
                                        printCustom(otherLine3, 2, 1);
                                    }
                                } else {
                                    printCustom(otherLine2, 2, 1);
                                }
                            } else {
                                printCustom(otherLine, 2, 1);
                            }
                        } else {
                            printCustom(company, 2, 1);
                        }
                        if (address.length() > paperSize) {
                            printCustom(address.substring(0, paperSize), 0, 1);
                            String otherLine = address.substring(paperSize, address.length());
                            if (otherLine.length() > paperSize) {
                                String secondLine = otherLine.substring(0, paperSize);
                                String otherLine2 = otherLine.substring(paperSize, otherLine.length());
                                printCustom(secondLine, 0, 1);
                                if (otherLine2.length() > paperSize) {
                                    String thirdLine = otherLine2.substring(0, paperSize);
                                    String otherLine3 = otherLine2.substring(paperSize, otherLine2.length());
                                    printCustom(thirdLine, 0, 1);
                                    if (otherLine3.length() > paperSize) {
                                        String fourtLine = otherLine3.substring(0, paperSize);
                                        String fifthLine = otherLine3.substring(paperSize, otherLine3.length());
                                        printCustom(fourtLine, 0, 1);
                                        printCustom(fifthLine, 0, 1);
                                    } else {
                                        printCustom(otherLine3, 0, 1);
                                    }
                                } else {
                                    printCustom(otherLine2, 0, 1);
                                }
                            } else {
                                printCustom(otherLine, 0, 1);
                            }
                        } else {
                            printCustom(address, 0, 1);
                        }
                        printCustom("Telp. " + phone, 0, 1);
                        if (isEnglishReceipts) {
                            printCustom(leftRightAlign("Chasier : " + namaKasir, " "), 0, 1);
                            printCustom(leftRightAlign("No.     : " + nomerReceips, " "), 0, 1);
                            printCustom(leftRightAlign("Date    : " + dateTransaction, " "), 0, 1);
                        } else {
                            printCustom(leftRightAlign("Kasir : " + namaKasir, " "), 0, 1);
                            printCustom(leftRightAlign("No.   : " + nomerReceips, " "), 0, 1);
                            printCustom(leftRightAlign("Tgl   : " + dateTransaction, " "), 0, 1);
                        }
                        printCustom("------------------------------", 0, 1);
                        String temp = list_ticket.get(i).name + " " + list_ticket.get(i).type;
                        // The name and type wrap at paperSize over up to three lines.
                        if (temp.length() > paperSize) {
                            printCustom(temp.substring(0, paperSize), 0, 1);
                            temp = temp.substring(paperSize, temp.length());
                            if (temp.length() > paperSize) {
                                printCustom(temp.substring(0, paperSize), 0, 1);
                                printCustom(temp.substring(paperSize, temp.length()), 0, 1);
                            } else {
                                printCustom(temp, 0, 1);
                            }
                        } else {
                            printCustom(temp, 0, 1);
                        }

                        // Each ticket's QR encodes its own ticket_code, not the receipt's
                        // sale_address.
                        Bitmap qrBitmap = printQRCode(list_ticket.get(i).ticket_code);

                        printPhoto(qrBitmap);
                        String textNumber = "No. Tiket " + list_ticket.get(i).ticket_code;
                        if (textNumber.length() > paperSize) {
                            String fistLine = textNumber.substring(0, paperSize);
                            String otherLine1 = textNumber.substring(paperSize, textNumber.length());
                            printCustom(fistLine, 0, 1);
                            printCustom(otherLine1, 0, 1);
                        } else {
                            printCustom(textNumber, 0, 1);
                        }
                        if (isEnglishReceipts) {
                            printCustom("Tickets already purchased \n can't be exchanged or returned", 0, 1);
                            printCustom("Valid until " + dateTransaction.substring(0, 10), 0, 1);
                            printCustom("during operational time.", 0, 1);
                        } else {
                            printCustom("Tiket yang sudah dibeli tidak\ndapat ditukar atau dikembalikan", 0, 1);
                            printCustom("Berlaku sampai " + dateTransaction.substring(0, 10), 0, 1);
                            printCustom("pada jam operasional.", 0, 1);
                        }
                        printCustom("------------------------------", 0, 1);
                        printCustom("Powered by boxoffice.example", 0, 1);
                        printCustom(" ", 0, 1);
                        printCustom(" ", 0, 1);

                    }
                }

                // If any write failed, the error runnable runs on the UI thread and no history row
                // is written; otherwise the print is recorded with typePrint and datetimePrint.
                hideDialog();
                if (writeFailed) {
                    runOnUiThread(socketErrorRunnable);
                } else {
                    db.insertHistoryPrint(idSale, idUser, datetimePrint, typePrint, 1);
                }

                // The final flush pushes out buffered bytes. An IOException from it, or from any
                // direct write above, is only printed.
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a 375x200 image in the second bitmap's config. The second bitmap is drawn unscaled at
     * the origin, then the first is scaled to 300x200 and drawn at x=(375-300)/2=37,
     * y=(200-200)/2=0.
     */
    public Bitmap mergeBitmapsHeader(Bitmap overlay, Bitmap bitmap) {

        int paperWidth = 375;
        int paperHeight = 200;

        Bitmap combined = Bitmap.createBitmap(paperWidth, paperHeight, bitmap.getConfig());
        Canvas canvas = new Canvas(combined);
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        canvas.drawBitmap(bitmap, new Matrix(), null);

        // Scale the overlay and draw it centred horizontally
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(overlay, 300, 200, true);
        canvas.drawBitmap(scaledBitmap, (canvasWidth - scaledBitmap.getWidth()) / 2, (scaledBitmap.getHeight() - canvasHeight) / 2, null);

        return combined;
    }

    /**
     * Works like mergeBitmapsHeader on a 375x100 canvas with the overlay scaled to 100x100, placed
     * at x=(375-100)/2=137, y=0.
     */
    public Bitmap mergeBitmapsHeaderSmall(Bitmap overlay, Bitmap bitmap) {

        int paperWidth = 375;
        int paperHeight = 100;

        Bitmap combined = Bitmap.createBitmap(paperWidth, paperHeight, bitmap.getConfig());
        Canvas canvas = new Canvas(combined);
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        canvas.drawBitmap(bitmap, new Matrix(), null);

        // Scale the overlay and draw it centred horizontally
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(overlay, 100, 100, true);
        canvas.drawBitmap(scaledBitmap, (canvasWidth - scaledBitmap.getWidth()) / 2, (scaledBitmap.getHeight() - canvasHeight) / 2, null);

        return combined;
    }

    /**
     * A 375x255 canvas: the second bitmap is drawn at the origin, then the first is scaled to
     * 50x50 and placed at x=(375-50)/2=162. The VA bill passes the QR background as the first
     * argument and the QR code as the second.
     */
    public Bitmap mergeBitmaps(Bitmap overlay, Bitmap bitmap) {

        int paperWidth = 375;
        int paperHeight = 255;

        Bitmap combined = Bitmap.createBitmap(paperWidth, paperHeight, bitmap.getConfig());
        Canvas canvas = new Canvas(combined);
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        canvas.drawBitmap(bitmap, new Matrix(), null);

        // Scale the overlay and draw it centred horizontally
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(overlay, 50, 50, true);
        canvas.drawBitmap(scaledBitmap, (canvasWidth - scaledBitmap.getWidth()) / 2, (scaledBitmap.getHeight() - canvasHeight) / 2, null);

        return combined;
    }

    /**
     * Here the first parameter is the base and the second is the 50x50 overlay, centred on both
     * axes at x=162, y=(255-50)/2=102.
     */
    public Bitmap QRCodeLogo(Bitmap bitmap, Bitmap overlay) {

        int paperWidth = 375;
        int paperHeight = 255;

        Bitmap combined = Bitmap.createBitmap(paperWidth, paperHeight, bitmap.getConfig());
        Canvas canvas = new Canvas(combined);
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        canvas.drawBitmap(bitmap, new Matrix(), null);

        // Scale the overlay and draw it in the centre
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(overlay, 50, 50, true);
        canvas.drawBitmap(scaledBitmap, (canvasWidth - scaledBitmap.getWidth()) / 2, (canvasHeight - scaledBitmap.getHeight()) / 2, null);

        return combined;
    }

    /**
     * Encodes the text as a 375x255 QR BitMatrix and renders it with ZXing's BarcodeEncoder. It
     * returns null on WriterException, which printPhoto then skips.
     */
    private Bitmap printQRCode(String text) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {

            BitMatrix bitMatrix = multiFormatWriter.encode(text,
                    BarcodeFormat.QR_CODE, 375, 255);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            return barcodeEncoder.createBitmap(bitMatrix);

        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes one line. A mode sequence is chosen by size (0 to 3; any other value sends none),
     * then an alignment command by align (0 left, 1 centre, 2 right; any other value sends none).
     * The text's bytes follow in the platform default charset, then line feed byte 10. An
     * IOException sets writeFailed instead of stopping the job.
     */
    private void printCustom(String msg, int size, int align) {
        //Print config "mode"
        byte[] cc = new byte[]{0x1B, 0x21, 0x03};
        byte[] bb = new byte[]{0x1B, 0x21, 0x08};
        byte[] bb2 = new byte[]{0x1B, 0x21, 0x20};
        byte[] bb3 = new byte[]{0x1B, 0x21, 0x10};
        try {
            switch (size) {
                case 0:
                    outputStream.write(cc);
                    break;
                case 1:
                    outputStream.write(bb);
                    break;
                case 2:
                    outputStream.write(bb2);
                    break;
                case 3:
                    outputStream.write(bb3);
                    break;
            }

            switch (align) {
                case 0:
                    //left align
                    outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                    break;
                case 1:
                    //center align
                    outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    break;
                case 2:
                    //right align
                    outputStream.write(PrinterCommands.ESC_ALIGN_RIGHT);
                    break;
            }
            outputStream.write(msg.getBytes());
            outputStream.write(10);
        } catch (IOException e) {
            writeFailed = true;
            e.printStackTrace();
        }
    }

    // print photo
    public void printPhoto(Bitmap bmp) {
        try {
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                printText(command);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            writeFailed = true;
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    // print unicode
    public void printUnicode() {
        try {
            outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
            printText(Utils.UNICODE_TEXT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // New Line
    private void printNewLine() {
        try {
            outputStream.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            writeFailed = true;
            e.printStackTrace();
        }
    }

    /**
     * Static, and works on the shared outputStream. It restores the default font colour and font
     * alignment, sets left alignment, cancels bold and feeds a line, so it needs a stream set by
     * an earlier print.
     */
    public static void resetPrint() {
        try {
            outputStream.write(PrinterCommands.ESC_FONT_COLOR_DEFAULT);
            outputStream.write(PrinterCommands.FS_FONT_ALIGN);
            outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
            outputStream.write(PrinterCommands.ESC_CANCEL_BOLD);
            outputStream.write(10);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //print text
    private void printText(String msg) {
        try {
            // Print normal text
            outputStream.write(msg.getBytes());
        } catch (IOException e) {
            writeFailed = true;
            e.printStackTrace();
        }
    }

    //print byte[]
    private void printText(byte[] msg) {
        try {
            // Print normal text
            outputStream.write(msg);
        } catch (IOException e) {
            writeFailed = true;
            e.printStackTrace();
        }
    }

    /**
     * Pads between two strings so that together they span paperSize columns. "Total" and "150,000"
     * are 12 characters, so they get 18 spaces to reach 30. At 30 characters or more the plain
     * concatenation is returned, and long pairs run past the width rather than being cut.
     */
    private String leftRightAlign(String str1, String str2) {
        String ans = str1 + str2;
        if (ans.length() < paperSize) {
            int n = (paperSize - (str1.length() + str2.length()));
            // new char[n] holds n NUL characters, and replacing them gives n spaces.
            ans = str1 + new String(new char[n]).replace("\0", " ") + str2;
        }
        return ans;
    }

    /**
     * Returns day/month/year and hour:minute built from Calendar fields without zero padding, so
     * 9:05 becomes "9:5".
     */
    private String[] getDateTime() {
        final Calendar c = Calendar.getInstance();
        String dateTime[] = new String[2];
        dateTime[0] = c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.MONTH) + "/" + c.get(Calendar.YEAR);
        dateTime[1] = c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
        return dateTime;
    }

    // VA
    protected void printTagihanVirtualAccount() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Stuff that updates the UI
                pDialog.setMessage("Mencetak ...");
            }
        });

        if (mbtSocket == null) {
            Intent BTIntent = new Intent(getApplicationContext(), DeviceList.class);
            this.startActivityForResult(BTIntent, 0);
        } else {
            OutputStream opstream = null;
            try {
                opstream = mbtSocket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = opstream;

            //print command
            try {

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                outputStream = mbtSocket.getOutputStream();

                byte[] printformat = new byte[]{0x1B, 0x21, 0x03};
                outputStream.write(printformat);

                NumberFormat formatter = new DecimalFormat("#,###");

                Bitmap backgroundBM = BitmapFactory.decodeResource(getResources(), R.drawable.background_qr);
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.logo_bpd_bw);
                // The logo drawable is scaled to 100x100 on a 375x100 header, half the height used
                // by the receipt layout.
                Bitmap newBitmap = mergeBitmapsHeaderSmall(bm, backgroundBM);
                printPhoto(newBitmap);

                Integer sizeString = 12;

                if (company.length() > sizeString) {
                    String firstLine = company.substring(0, sizeString);
                    String otherLine = company.substring(sizeString, company.length());
                    printCustom(firstLine, 2, 1);
                    if (otherLine.length() > sizeString) {
                        String secondLine = otherLine.substring(0, sizeString);
                        String otherLine2 = otherLine.substring(sizeString, otherLine.length());
                        printCustom(secondLine, 2, 1);
                        if (otherLine2.length() > sizeString) {
                            String thirdLine = otherLine2.substring(0, sizeString);
                            String otherLine3 = otherLine2.substring(sizeString, otherLine2.length());
                            printCustom(thirdLine, 2, 1);
                            if (otherLine3.length() > sizeString) {
                                String fourtLine = otherLine3.substring(0, sizeString);
                                String fifthLine = otherLine3.substring(sizeString, otherLine3.length());
                                printCustom(fourtLine, 2, 1);
                                printCustom(fifthLine, 2, 1);
                            } else {
                                printCustom(otherLine3, 2, 1);
                            }
                        } else {
                            printCustom(otherLine2, 2, 1);
                        }
                    } else {
                        printCustom(otherLine, 2, 1);
                    }
                } else {
                    printCustom(company, 2, 1);
                }
                if (address.length() > paperSize) {
                    String firstLine = address.substring(0, paperSize);
                    String otherLine = address.substring(paperSize, address.length());
                    printCustom(firstLine, 0, 1);
                    if (otherLine.length() > paperSize) {
                        String secondLine = otherLine.substring(0, paperSize);
                        String otherLine2 = otherLine.substring(paperSize, otherLine.length());
                        printCustom(secondLine, 0, 1);
                        if (otherLine2.length() > paperSize) {
                            String thirdLine = otherLine2.substring(0, paperSize);
                            String otherLine3 = otherLine2.substring(paperSize, otherLine2.length());
                            printCustom(thirdLine, 0, 1);
                            if (otherLine3.length() > paperSize) {
                                String fourtLine = otherLine3.substring(0, paperSize);
                                String fifthLine = otherLine3.substring(paperSize, otherLine3.length());
                                printCustom(fourtLine, 0, 1);
                                printCustom(fifthLine, 0, 1);
                            } else {
                                printCustom(otherLine3, 0, 1);
                            }
                        } else {
                            printCustom(otherLine2, 0, 1);
                        }
                    } else {
                        printCustom(otherLine, 0, 1);
                    }
                } else {
                    printCustom(address, 0, 1);
                }
                printCustom("Telp. " + phone, 0, 1);
                // The title order depends on the language: Virtual Account then Billing in
                // English, Tagihan then Virtual Account in Indonesian.
                if (isEnglishReceipts) {
                    printCustom("Virtual Account", 1, 1);
                    printCustom("Billing", 1, 1);
                } else {
                    printCustom("Tagihan", 1, 1);
                    printCustom("Virtual Account", 1, 1);
                }

                // The cashier, number and date lines match printMini; noteLine gets its language
                // prefix here and prints after the total.
                String noteLine = "";
                if (isEnglishReceipts) {
                    printCustom(leftRightAlign("Chasier : " + namaKasir, " "), 0, 1);
                    printCustom(leftRightAlign("No.     : " + nomerReceips, " "), 0, 1);
                    printCustom(leftRightAlign("Date    : " + dateTransaction, " "), 0, 1);
                    noteLine = "Note    : " + noteTransaction;
                } else {
                    printCustom(leftRightAlign("Kasir : " + namaKasir, " "), 0, 1);
                    printCustom(leftRightAlign("No.   : " + nomerReceips, " "), 0, 1);
                    printCustom(leftRightAlign("Tgl   : " + dateTransaction, " "), 0, 1);
                    noteLine = "Catatan : " + noteTransaction;
                }

                printCustom("------------------------------", 0, 1);

                for (int i = 0; i < list_sale.size(); i++) {

                    String adult_label = "(" + list_sale.get(i).labelAdult + "x" + list_sale.get(i).qtyAdult + ")";
                    String child_label = "(" + list_sale.get(i).labelChild + "x" + list_sale.get(i).qtyChild + ")";
                    String adult_price = formatter.format(list_sale.get(i).adultPrice);
                    String child_price = formatter.format(list_sale.get(i).childPrice);
                    String adult_total = formatter.format(list_sale.get(i).totalAdult);
                    String child_total = formatter.format(list_sale.get(i).totalChild);
                    if (list_sale.get(i).qtyAdult > 0) {
                        String adult_temp = list_sale.get(i).name + " " + adult_label;
                        if (adult_temp.length() > paperSize) {
                            String firstLine = adult_temp.substring(0, paperSize);
                            String otherLine = adult_temp.substring(paperSize, adult_temp.length());
                            printCustom(firstLine, 0, 1);
                            if (otherLine.length() > paperSize) {
                                String secondLine = otherLine.substring(0, paperSize);
                                String otherLine2 = otherLine.substring(paperSize, otherLine.length());
                                printCustom(secondLine, 0, 1);
                                printCustom(otherLine2, 0, 1);
                            } else {
                                printCustom(leftRightAlign(otherLine, " "), 0, 1);
                            }
                        } else {
                            // Short item lines here use align 0 (left), while wrapped lines and
                            // printMini's item lines are centred.
                            printCustom(leftRightAlign(adult_temp, " "), 0, 0);
                        }
                        printCustom(leftRightAlign(adult_price, adult_total), 0, 1);
                    }
                    if (list_sale.get(i).qtyChild > 0) {

                        String child_temp = list_sale.get(i).name + " " + child_label;
                        if (child_temp.length() > paperSize) {
                            String firstLine = child_temp.substring(0, paperSize);
                            String otherLine = child_temp.substring(paperSize, child_temp.length());
                            printCustom(firstLine, 0, 1);
                            if (otherLine.length() > paperSize) {
                                String secondLine = otherLine.substring(0, paperSize);
                                String otherLine2 = otherLine.substring(paperSize, otherLine.length());
                                printCustom(secondLine, 0, 1);
                                printCustom(otherLine2, 0, 1);
                            } else {
                                printCustom(leftRightAlign(otherLine, " "), 0, 1);
                            }
                        } else {
                            printCustom(leftRightAlign(child_temp, " "), 0, 0);
                        }
                        printCustom(leftRightAlign(child_price, child_total), 0, 1);
                    }
                }

                printText(leftRightAlign("Total", formatter.format(grand_total)));
                printNewLine();
                if (noteTransaction.length() > 4) {
                    if (noteLine.length() > paperSize) {
                        String firstLine = noteLine.substring(0, paperSize);
                        String otherLine = noteLine.substring(paperSize, noteLine.length());
                        printCustom(firstLine, 0, 1);
                        if (otherLine.length() > paperSize) {
                            String secondLine = otherLine.substring(0, paperSize);
                            String otherLine2 = otherLine.substring(paperSize, otherLine.length());
                            printCustom(secondLine, 0, 1);
                            if (otherLine2.length() > paperSize) {
                                String thirdLine = otherLine2.substring(0, paperSize);
                                String fourtLine = otherLine2.substring(paperSize, otherLine2.length());
                                printCustom(thirdLine, 0, 1);
                                printCustom(leftRightAlign(fourtLine, " "), 0, 1);
                            } else {
                                printCustom(leftRightAlign(otherLine2, " "), 0, 1);
                            }
                        } else {
                            printCustom(leftRightAlign(otherLine, " "), 0, 1);
                        }
                    } else {
                        printCustom(leftRightAlign(noteLine, " "), 0, 1);
                    }
                }
                printCustom("------------------------------", 0, 1);
                if (isEnglishReceipts) {
                    printCustom("Virtual Account Number", 1, 1);
                } else {
                    printCustom("Nomor Virtual Account", 1, 1);
                }
                printNewLine();
                // The instruction lines come from string resources, and each number after them is
                // printed at size 1.
                printCustom(getResources().getString(R.string.text_print_nomor_va_bpd), 0, 1);
                printNewLine();
                printCustom(nomorVa, 1, 1);
                printNewLine();

                printCustom(getResources().getString(R.string.text_print_nomor_va_atm_bersama), 0, 1);
                printNewLine();
                printCustom(StringObject.KODE_VA + nomorVa, 1, 1);
                printNewLine();
                printCustom("a.n " + namaVa, 1, 1);
                // mergeBitmaps draws the QR at the origin and draws the background over it, scaled
                // to 50x50.
                Bitmap qrBM = printQRCode(nomorVa);

                Bitmap topBM = BitmapFactory.decodeResource(getResources(), R.drawable.background_qr);

                topBM = mergeBitmaps(topBM, qrBM);
                printPhoto(topBM);
                printNewLine();
                if (isEnglishReceipts) {
                    printCustom("Tickets already purchased are\nnot can be exchanged or returned", 0, 1);
                    printCustom("Valid until " + dateTransaction.substring(0, 10), 0, 1);
                    printCustom("during operational time.", 0, 1);
                } else {
                    printCustom("Tiket yang sudah dibeli tidak\ndapat ditukar atau dikembalikan", 0, 1);
                    printCustom("Berlaku sampai " + dateTransaction.substring(0, 10), 0, 1);
                    printCustom("pada jam operasional.", 0, 1);
                }
                printCustom("------------------------------", 0, 1);
                printCustom("Powered by boxoffice.example", 0, 1);
                printCustom(" ", 0, 1);
                printCustom(" ", 0, 1);

                hideDialog();

                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The isShowing guards keep repeated show and hide calls harmless; several paths call both.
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
     * When this is the last activity in its task, back starts MainActivity on the history menu
     * with CLEAR_TOP, NEW_TASK and NO_HISTORY, then finishes this screen; otherwise back behaves
     * normally.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            Intent intent = new Intent(HistoryDetailsActivity.this, MainActivity.class);
            intent.putExtra("menuFragment", "history");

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
        // The up arrow takes the same path as back.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Closes the static socket and cancels discovery when the screen goes. Because the
            // socket is shared, this also ends a connection opened by another instance.
            flushData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
