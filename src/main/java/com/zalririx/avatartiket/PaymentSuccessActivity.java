/*
 * Shows whether the just-finished sale reached the server and lets the cashier reprint its
 * receipt, plus one QR slip per ticket, on either a Star printer or a Bluetooth mini printer.
 * onCreate reads the sale id, its timestamp and the upload flag from shared preferences, then
 * loads sale lines, payments, ticket codes, store and merchant details from SQLite. A reprint
 * passes through OpenPopupSelectPrint, selectLanguagePrint, askConnectPrinter and printTicket,
 * which then goes either to printStar through the Communication helper or to readFromSharedPrefs
 * and printMini over an RFCOMM socket. The mini-printer helpers all write to the static
 * outputStream, which printMini must set before any of them run. Each path records a print-history
 * row: the Star path in mCallback on success, the mini path at the end of printMini.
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
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalririx.avatartiket.helper.DeviceList;
import com.zalririx.avatartiket.helper.ILocalizeReceipts;
import com.zalririx.avatartiket.helper.MyFunction;
import com.zalririx.avatartiket.helper.PrinterCommands;
import com.zalririx.avatartiket.helper.PrinterFunctions;
import com.zalririx.avatartiket.helper.PrinterMiniSetting;
import com.zalririx.avatartiket.helper.PrinterSetting;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.SharedPreferencesManager;
import com.zalririx.avatartiket.helper.StringObject;
import com.zalririx.avatartiket.helper.Utils;
import com.zalririx.avatartiket.model.Payment;
import com.zalririx.avatartiket.model.PaymentContent;
import com.zalririx.avatartiket.model.Ticket;
import com.zalririx.avatartiket.model.TicketContent;
import com.zalririx.avatartiket.model.TicketQRCode;
import com.zalririx.avatartiket.model.TicketQRCodeContent;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Implements the dialog callback so that the paper-size choice made in
 * PaperSizeSelectDialogFragment comes back through onDialogResult and starts a Star print.
 */
public class PaymentSuccessActivity extends AppCompatActivity  implements CommonAlertDialogFragment.Callback {
    /**
     * Used as the log tag when flushData fails to close the socket.
     */
    private static final String TAG = PaymentActivity.class.getSimpleName();

    /**
     * Bluetooth state is static, so it is shared by every instance of this activity; flushData
     * closes and clears the socket before each new connection and on destroy.
     */
    private static BluetoothAdapter mBluetoothAdapter=null;
    private static BluetoothDevice btDevices = null;
    private static BluetoothSocket mbtSocket = null;
    /**
     * Set in printMini from the connected socket; printCustom, printPhoto, printText, printNewLine
     * and the static resetPrint all write here, so they only work after printMini has assigned it.
     */
    private static OutputStream outputStream;

    /**
     * Filled in onCreate, init, loadStore and generateCodeReceipts; idSalePrint is the online sale
     * id when the upload succeeded and the local id otherwise.
     */
    private String address, company, phone, date, idSalePrint, idUser, codeQRCodeReceipts, idMerchant, idClient;
    private String namaKasir, typePrint, datetimePrint, nomerReceips, noteTransaction;
    private EditText etAmount, etEmail, etNama;
    private ProgressDialog pDialog;
    private Dialog selectInterfaceDialog;
    private SQLiteHandler db;
    /**
     * isEnglishReceipts is set by selectLanguagePrint just before each print and decides which
     * labels and fixed texts printMini and printStar use.
     */
    private boolean suksesUpload, isNusantara = false, isMancanegara = false, isEnglishReceipts = false;
    private SharedPreferences pref; // shared pref
    /**
     * id is the local sale id read from SALE_ID (0 if absent); status_upload_sale is 1 for an
     * uploaded sale and 0 otherwise, and is stored with each print-history row.
     */
    private Integer id, status_upload_sale;

    /**
     * Characters per printed line on the mini printer, used for wrapping long text and by
     * leftRightAlign for padding.
     */
    private int paperSize = 30;
    private String id_device;

    private ConstraintLayout finish, print;

    private MyFunction myFunction;
    List<Payment> list_payment;
    List<Ticket> list_sale;
    List<TicketQRCode> list_qrcode_ticket;

    /**
     * Groups thousands; with a locale that uses commas, 150000 becomes "150,000".
     */
    private final NumberFormat formatter = new DecimalFormat("#,###");

    /**
     * Receives the outcome of a Star print. Only on Success does it clear PaymentContent, update
     * TicketContent, record the print history and hide the progress dialog; any failure leaves the
     * cart data untouched and shows a dialog.
     */
    private final Communication.SendCallback mCallback = new Communication.SendCallback() {
        @Override
        public void onStatus(boolean result, Communication.Result communicateResult) {
            String message = "";
            switch (communicateResult) {
                case Success:
                    message = "Success!";
                    //to Clear a List value when print is Success
                    PaymentContent.clearItem();
                    TicketContent.transferItemVisibility();
                    db.insertHistoryPrint(idSalePrint, idUser, datetimePrint, typePrint, status_upload_sale);
                    hideDialog();
                    break;
                case ErrorOpenPort:
                    message = "Fail to openPort (your transaction already saved)";
                    break;
                case ErrorBeginCheckedBlock:
                    message = "Printer is offline (your transaction already saved)";
                    break;
                case ErrorEndCheckedBlock:
                    message = "Printer is offline (your transaction already saved)";
                    break;
                case ErrorReadPort:
                    message = "Read port error (your transaction already saved)";
                    break;
                case ErrorWritePort:
                    message = "Write port error (your transaction already saved)";
                    break;
                default:
                    message = "Unknown error (your transaction already saved)";
                    break;
            }

            // Every non-success result gets an explanatory dialog; the message notes that the sale
            // itself is already stored.
            if (communicateResult != Communication.Result.Success) {
                CommonAlertDialogFragment fragment = CommonAlertDialogFragment.newInstance("CommResultDialog");
                fragment.setTitle("Communication Result");
                fragment.setMessage(message);
                fragment.setPositiveButton("OK");
                fragment.show(PaymentSuccessActivity.this.getSupportFragmentManager());
                hideDialog();
            }
        }
    };

    /**
     * Posted to the UI thread from the socket thread when the connection or a write fails; it
     * reports the error and restarts Bluetooth discovery on the adapter obtained in init.
     */
    private Runnable socketErrorRunnable = new Runnable() {
        @Override
        public void run() {
            hideDialog();

            Toast toast = Toast.makeText(getApplicationContext(), "Tidak dapat terhubung ke printer", Toast.LENGTH_SHORT);
            toast.show();

            mBluetoothAdapter.startDiscovery();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: init sets id, db and the merchant and client ids, which
        // generateCodeReceipts needs to build the receipt number, and loadStore also reads through
        // db.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_success);

        init();
        generateCodeReceipts();
        loadStore();

        // Defaults to an empty string, so the length check in printMini skips the note line when
        // none was saved.
        noteTransaction = pref.getString(SharedPreferencesManager.NOTE_TRANSACTION, "");

        // The cashier's name goes on printed receipts and the uid is stored with log and history
        // rows.
        HashMap<String, String> user = db.getUserLoginDetails();
        namaKasir = user.get("name");
        idUser = user.get("uid");

        finish = findViewById(R.id.constraint_button_finish);
        // Returns to MainActivity with CLEAR_TOP and NO_HISTORY, so this screen is not reachable
        // with Back afterwards.
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(PaymentSuccessActivity.this, MainActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(homeIntent);
                finish();
            }
        });
        print = findViewById(R.id.constraint_button_reprint);
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenPopupSelectPrint();
            }
        });
    }

    /**
     * Creates the helpers, reads the sale state from preferences, fills the status texts and link,
     * and loads the sale's lists and merchant ids that later printing depends on.
     */
    private void init(){
        // Appends the sum of seven build-string lengths, each taken mod 10; lengths 7 and 12, for
        // example, contribute 7 + 2 = 9, so the sum always falls between 0 and 63.
        id_device += Build.PRODUCT.length() % 10 + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10;

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        pDialog = new ProgressDialog(this, R.style.ProgressTheme);
        pDialog.setCancelable(false);

        selectInterfaceDialog = new Dialog(this);

        db = new SQLiteHandler(this);
        myFunction = new MyFunction(this);

        pref = getApplicationContext().getSharedPreferences(SharedPreferencesManager.SP_NAME, MODE_PRIVATE);

        id = pref.getInt(SharedPreferencesManager.SALE_ID,0);
        // Keeps the first 16 characters, which for a yyyy-MM-dd HH:mm:ss value drops the seconds;
        // the preference must be present and at least 16 characters long, or this line throws.
        date = pref.getString(SharedPreferencesManager.DATETIME_TRANSACTION,null).substring(0,16);
        suksesUpload = pref.getBoolean(SharedPreferencesManager.IS_SUCCESS_UPLOAD,false);

        // Whether the cart holds domestic and foreign visitor tickets; selectLanguagePrint reads
        // these to pick the receipt language.
        isNusantara = TicketContent.isNusantara();
        isMancanegara = TicketContent.isMancanegara();

        TextView statusText = findViewById(R.id.text_status);
        TextView statusDetailText = findViewById(R.id.text_det_status);
        ImageView statusImage = findViewById(R.id.img_status);
        TextView refreshLink = findViewById(R.id.link_sync);

        refreshLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentSuccessActivity.this, MainActivity.class);
                intent.putExtra("menuFragment", "sync");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                finish();
            }
        });

        // An uploaded sale is printed under its server id with status 1; otherwise the local id
        // and status 0 are used, the failure icon is shown and the sync link becomes visible.
        if (suksesUpload) {
            statusText.setText("TRANSAKSI SUKSES");
            status_upload_sale = 1;
            idSalePrint = pref.getString(SharedPreferencesManager.SALE_ID_ONLINE, "0");

        }else {
            status_upload_sale = 0;
            idSalePrint = String.valueOf(id);
            statusText.setText("TRANSAKSI GAGAL");
            statusImage.setImageResource(R.drawable.ic_failed);
            refreshLink.setVisibility(View.VISIBLE);

            // Connectivity only picks between the two failure explanations; in both cases the sale
            // stays offline until it is synced.
            if (myFunction.checkConectivity()) {
                statusDetailText.setText("Transaksi gagal disimpan karena gagal terhubung ke server. Data transaksi disimpan secara offline pada perangkat sehingga tiket yang sudah dipesan belum bisa digunakan, silahkan periksa halaman sinkronisasi transaksi untuk status transaksi yang belum terunggah ke server");
            }else{
                statusDetailText.setText("Transaksi gagal disimpan karena perangkat tidak terhubung ke internet. Data transaksi disimpan secara offline pada perangkat sehingga tiket yang sudah dipesan belum bisa digunakan, silahkan periksa halaman sinkronisasi transaksi untuk status transaksi yang belum terunggah ke server");
            }


        }

        // All three lists are read by the local id, whichever id ends up on the printout.
        list_qrcode_ticket = db.getTicketQRCode(id);
        list_sale = db.getHistoryDetails(id);
        list_payment = db.getSalePaymentHistory(String.valueOf(id));

        // Read at the end of init so that generateCodeReceipts, which runs after init, has the
        // merchant and client ids.
        HashMap<String, String> user_merchant = db.getMerchantDetails();
        idMerchant = user_merchant.get("id_merchant");
        idClient = user_merchant.get("id_client");


    }

    /**
     * Offers receipt-only or receipt-plus-ticket printing, or a prompt to set up a printer when
     * neither printer is configured.
     */
    private void OpenPopupSelectPrint(){
        PrinterSetting printerSetting = new PrinterSetting(this);
        PrinterMiniSetting printerMiniSetting = new PrinterMiniSetting(this);

        String starPrinter = printerSetting.getModelName();
        String miniPrinter = printerMiniSetting.getTarget();
        final Date presentTime = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Captured once so that the log row and the print-history row written for this print share
        // the same timestamp.
        datetimePrint = simpleDateFormat.format(presentTime);

        // A stored model name or target of one character or less counts as not configured; if
        // either printer has a longer value, the choice dialog is shown.
        if(starPrinter.length() <= 1 && miniPrinter.length() <= 1) {
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builderSingle.setCancelable(false);
            builderSingle.setMessage("Tidak ada printer yang terhubung. Siapkan sekarang?");
            builderSingle.setPositiveButton(R.string.option_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent settingIntent = new Intent(PaymentSuccessActivity.this, PrinterSettingActivity.class);
                    startActivity(settingIntent);
                }
            });
            builderSingle.create().show();
        }else {
            selectInterfaceDialog.setContentView(R.layout.pop_up_print_ticket);
            selectInterfaceDialog.setCancelable(false);

            Button btnNota = selectInterfaceDialog.findViewById(R.id.btnNota);
            Button btnTicket = selectInterfaceDialog.findViewById(R.id.btnTicket);
            ImageView imgClose = selectInterfaceDialog.findViewById(R.id.btn_close);

            // Receipt only: typePrint "0" and PRINT_QRCODE false, so printMini skips the
            // per-ticket section.
            btnNota.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String message = "Melakukan print nota :" + nomerReceips;
                    typePrint = "0";
                    db.insertLog(datetimePrint, message, idUser, idMerchant, idClient);

                    SharedPreferences.Editor editor = getSharedPreferences(SharedPreferencesManager.SP_NAME, MODE_PRIVATE).edit();
                    editor.putBoolean(SharedPreferencesManager.PRINT_QRCODE, false);
                    editor.apply();
                    selectInterfaceDialog.dismiss();
                    selectLanguagePrint();
                }
            });

            btnTicket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tickets are refused for sales that have not been uploaded, and refused again
                    // when TicketQRCodeContent holds no codes; in either case only the receipt can
                    // be printed.
                    if(!suksesUpload) {
                        AlertDialog.Builder builderSingle = new AlertDialog.Builder(PaymentSuccessActivity.this, R.style.MyDialogTheme);
                        builderSingle.setCancelable(false);
                        builderSingle.setMessage("Tidak bisa mencetak tiket saat transaksi belum terunggah ke server, hanya dapat mencetak nota.");
                        builderSingle.setPositiveButton(R.string.option_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builderSingle.create().show();
                    }else {
                        if (TicketQRCodeContent.ITEMS.size() > 0) {
                            String message = "Melakukan print nota dan tiket :" + nomerReceips;
                            // Receipt plus tickets: typePrint "1" and PRINT_QRCODE true, which
                            // makes printMini loop over TicketQRCodeContent.ITEMS.
                            typePrint = "1";
                            db.insertLog(datetimePrint, message, idUser, idMerchant, idClient);

                            SharedPreferences.Editor editor = getSharedPreferences(SharedPreferencesManager.SP_NAME, MODE_PRIVATE).edit();
                            editor.putBoolean(SharedPreferencesManager.PRINT_QRCODE, true);
                            editor.apply();
                            selectInterfaceDialog.dismiss();
                            selectLanguagePrint();
                        } else {
                            AlertDialog.Builder builderSingle = new AlertDialog.Builder(PaymentSuccessActivity.this, R.style.MyDialogTheme);
                            builderSingle.setCancelable(false);
                            builderSingle.setMessage("Jumlah tiket melebihi batas maksimal, hanya bisa mencetak nota.");
                            builderSingle.setPositiveButton(R.string.option_close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builderSingle.create().show();
                        }
                    }
                }
            });

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectInterfaceDialog.dismiss();
                }
            });

            // The window background is made transparent so only the popup layout's own drawing
            // shows.
            selectInterfaceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            selectInterfaceDialog.show();
        }
    }

    /**
     * Any cart with foreign tickets prints in English, whether or not it also has domestic ones; a
     * cart with no foreign tickets prints in Indonesian. Each branch continues to
     * askConnectPrinter.
     */
    private void selectLanguagePrint(){
        if (isMancanegara && isNusantara) {
            isEnglishReceipts = true;
            askConnectPrinter();
        }else if(isMancanegara && !isNusantara){
            isEnglishReceipts = true;
            askConnectPrinter();
        }else {
            isEnglishReceipts = false;
            askConnectPrinter();
        }
    }

    /**
     * Builds the printed receipt number as "A", then zeros padding the merchant id, client id and
     * sale id (joined as strings) up to 8 characters. For example "12" + "3" + 45 gives "12345",
     * five characters, so three zeros are added and the result is "A00012345"; when the joined
     * code already has 8 or more characters no zeros are added.
     */
    private void generateCodeReceipts(){
        // The code encoded in the receipt QR and printed as "No. Tiket" is read from the sale
        // record.
        codeQRCodeReceipts = db.selectSaleAddress(id);
        String codeNota = idMerchant + idClient + id;
        int length_code = codeNota.length();
        nomerReceips = "A";

        for (int i = 0; i < (8 - length_code); i++) {
            nomerReceips = nomerReceips + "0";
        }
        nomerReceips = nomerReceips + codeNota;

    }

    /**
     * Collects a recipient email and name, validates the email, saves both on the sale with the
     * given id and returns to MainActivity.
     */
    private void openFormEmail(final int id){
        View mView = LayoutInflater.from(this).inflate(R.layout.form_send_receipt_email,null);
        AlertDialog.Builder mbuilder = new AlertDialog.Builder(this);
        mbuilder.setView(mView);
        final AlertDialog alertDialog = mbuilder.create();

        etEmail = (EditText) mView.findViewById(R.id.input_email);
        etNama = (EditText) mView.findViewById(R.id.input_name);

        Button btnSend = (Button) mView.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etEmail.getText().toString().isEmpty()) {
                    // An empty field and a value that fails the pattern get different error
                    // messages, and in both cases the form stays open.
                    if (etEmail.getText().toString().matches("[a-zA-Z0-9._-]+[@]+[a-z]+.[a-z]+.[a-z]+")) {

                        db.updateEmailSale(id, etEmail.getText().toString(), etNama.getText().toString());
                        alertDialog.dismiss();

                        // The toast appears only when the device is online; the email and name are
                        // saved either way.
                        if(myFunction.checkConectivity()) {

                            Toast.makeText(getApplicationContext(), "Email dikirim", Toast.LENGTH_LONG).show();
                        }

                        Intent homeIntent = new Intent(PaymentSuccessActivity.this, MainActivity.class);
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(homeIntent);
                        finish();
                    }else {
                        etEmail.setError("Format email tidak sesuai, masukan email dengan benar.");
                        etEmail.requestFocus();
                    }
                }else {
                    etEmail.setError("E-mail penerima tidak boleh kosong");
                    etEmail.requestFocus();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Asks the cashier to connect the printer first; the print starts only when OK is pressed,
     * because the dialog cannot be cancelled.
     */
    private void askConnectPrinter(){
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(PaymentSuccessActivity.this, R.style.MyDialogTheme);
        builderSingle.setCancelable(false);
        builderSingle.setMessage("Hubungkan perangkat ke printer sebelum mencetak.");
        builderSingle.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                printTicket();
            }
        });
        builderSingle.create().show();
    }

    /**
     * Shows the progress dialog and sends a Star-configured setup to the paper-size step; any
     * other setup needs Bluetooth turned on before the mini-printer connection starts. Nothing is
     * printed unless the local sale id is positive.
     */
    private void printTicket(){

        this.pDialog.setMessage("Menghubungkan ...");
        showDialog();

        if (id > 0) {
            PrinterSetting printerSetting = new PrinterSetting (getApplicationContext ());
            boolean isStar = printerSetting.getStar();

            if (isStar) {
                ShowPaperSizeDialog ();
            } else {
                if (isBluetoothEnabled()) {
                    readFromSharedPrefs ();
                } else {
                    hideDialog();
                    showAlertDialog("Hidupkan bluetooth terlebih dahulu");
                }
            }
        }
    }

    /**
     * Queries the default adapter each time instead of the static field set in init.
     */
    public boolean isBluetoothEnabled() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter.isEnabled();
    }

    /**
     * EscPos prints at width 512 and StarDotImpact at 210 with language 0 and no dialog; any other
     * emulation asks for the paper size first. The progress dialog is hidden in both cases.
     */
    private void ShowPaperSizeDialog () {
        PrinterSetting printerSetting = new PrinterSetting (this);

        StarIoExt.Emulation emulation = printerSetting.getEmulation();
        if ((emulation == StarIoExt.Emulation.EscPos) || (emulation == StarIoExt.Emulation.StarDotImpact)) {
            printStar(0, emulation == StarIoExt.Emulation.EscPos ? 512 : (emulation == StarIoExt.Emulation.StarDotImpact ? 210 : 576));
        } else {
            PaperSizeSelectDialogFragment fragment = PaperSizeSelectDialogFragment.newInstance("PrinterPaperSizeSelectDialog", 0);

            fragment.show(this.getSupportFragmentManager());
        }
        hideDialog();
    }

    @Override
    public void onDialogResult(String tag, Intent args) {
        if (args.hasExtra("bundle_label_negative")) {
            return;
        }

        // Only the paper-size dialog starts a Star print.
        switch (tag) {
            case "PrinterPaperSizeSelectDialog":
                // Missing extras fall back to language 0 and width 576.
                printStar(args.getIntExtra("bundle_key_language", 0), args.getIntExtra("bundle_key_paper_size", 576));
                break;
        }
    }

    /**
     * Builds a localized receipt from the sale lists and store data, turns it into printer bytes
     * for the configured emulation and sends them asynchronously, with the result going to
     * mCallback.
     */
    private void printStar(int language,int width) {

        PrinterSetting printerSetting = new PrinterSetting (this);
        StarIoExt.Emulation emulation = printerSetting.getEmulation();

        ILocalizeReceipts localizeReceipts = ILocalizeReceipts.createLocalizeReceipts(language, width, PaymentSuccessActivity.this, address, company, phone, date, nomerReceips, StringObject.PRINT_NOTA, codeQRCodeReceipts, " ", isEnglishReceipts, list_sale, list_payment, list_qrcode_ticket);

        boolean mTrainingModeOn = false;

        boolean isDotImpactOn = (emulation == StarIoExt.Emulation.StarDotImpact) ? true : false;

        // Raster data is false only for StarGraphic, and text data is false for StarGraphic,
        // EscPos and EscPosMobile, so only StarGraphic reaches the raster branch; every other
        // emulation gets text receipt data.
        boolean isRasterData = (emulation == StarIoExt.Emulation.StarGraphic) ? false : true;
        boolean isTextData = (emulation == StarIoExt.Emulation.StarGraphic || emulation == StarIoExt.Emulation.EscPos || emulation == StarIoExt.Emulation.EscPosMobile) ? false : true;

        // Communication timeout in milliseconds, that is 90 seconds.
        final int timeout = 90000;

        byte[] commands;
        if (!isTextData && !isRasterData) {
            commands = PrinterFunctions.createRasterReceiptData(emulation, localizeReceipts, getResources());
        }
        else {
            commands = PrinterFunctions.createTextReceiptData(emulation, localizeReceipts, mTrainingModeOn);
        }

        Communication.sendCommands(this,
                commands,
                printerSetting.getPortName(),
                printerSetting.getPortSettings(),
                timeout,
                this,
                mCallback);
    }

    /**
     * Store name, address and phone fill the receipt header on both printer paths.
     */
    private void loadStore(){

        HashMap<String, String> store = db.getStoreDetails();
        address = store.get("address");
        phone = store.get("phone");
        company = store.get("name");

    }

    /**
     * Checks whether the dialog is showing and then posts the change to the UI thread, so this and
     * hideDialog can be called from the socket thread in readFromSharedPrefs and printMini.
     */
    private void showDialog() {
        if (!this.pDialog.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pDialog.show();
                }
            });
        }
    }

    private void hideDialog() {
        if (this.pDialog.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pDialog.dismiss();
                }
            });
        }
    }

    /**
     * A plain non-cancellable message with a single OK button that only closes it.
     */
    private void showAlertDialog(String message){
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builderSingle.setCancelable(false);
        builderSingle.setMessage(message);
        builderSingle.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builderSingle.create().show();
    }

    /**
     * Static accessor for the socket opened in readFromSharedPrefs; it returns null when no
     * connection is open.
     */
    public static BluetoothSocket getSocket() {
        return mbtSocket;
    }

    /**
     * Called before each new connection and from onDestroy, so the static field holds at most one
     * open socket.
     */
    private void flushData() {
        try {
            if (mbtSocket != null) {
                mbtSocket.close();
                mbtSocket = null;
            }

            if (mBluetoothAdapter != null) {
                // Discovery is stopped here so it does not run alongside the connect attempt that
                // readFromSharedPrefs starts next.
                mBluetoothAdapter.cancelDiscovery();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Closes any earlier socket, then connects to the mini printer and prints on a background
     * thread, since connect blocks until it succeeds or fails.
     */
    public void readFromSharedPrefs() {
        flushData();
        SharedPreferences settings = getSharedPreferences("savebtdevice", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = settings.getString("btdevice", null);
        // Restores the saved device object from its JSON; the connection itself uses the address
        // returned by PrinterMiniSetting.getTarget.
        btDevices = gson.fromJson(json, BluetoothDevice.class);

        final PrinterMiniSetting printerBT = new PrinterMiniSetting(this);
        Thread t = new Thread(new Runnable() {
            public void run() {
                try
                {
                    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                    // Opens an RFCOMM socket for the fixed service UUID on the device whose
                    // address is the stored target.
                    mbtSocket = mBluetoothAdapter.getRemoteDevice(printerBT.getTarget()).createRfcommSocketToServiceRecord(uuid);
                    mbtSocket.connect();
                    // Runs on this background thread, so all the socket writes in printMini also
                    // happen off the UI thread.
                    printMini();
                } catch (IOException e ) {
                    hideDialog();
                    runOnUiThread(socketErrorRunnable);
                    try {
                        if (mbtSocket != null) mbtSocket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    mbtSocket = null;
                } finally {

                    // The finally block hides the progress dialog again after success or failure;
                    // hideDialog returns at once if it is already gone.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            hideDialog();
                        }
                    });
                }
            }
        });
        t.start();

    }

    /**
     * Lays out the whole receipt as ESC/POS text and images on the connected socket, followed by
     * one slip per ticket when PRINT_QRCODE is set, and then records the print history.
     */
    protected void printMini() {

        runOnUiThread(new Runnable() {
            public void run() {
                pDialog.setMessage("Mencetak ...");
            }
        });

        // With no open socket the device picker is started instead of printing.
        if (mbtSocket == null) {
            Intent serverIntent = new Intent(getApplicationContext(), DeviceList.class);
            startActivityForResult(serverIntent, 0);
        }else {
            OutputStream opstream = null;
            try {
                opstream = mbtSocket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = opstream;

            try {
                // Waits one second after getting the stream before the first write.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {
                outputStream = mbtSocket.getOutputStream();
                // The fixed mode header is written before any content.
                byte[] header = {0x1B, 0x21, 3};
                outputStream.write(header);
                // A local formatter with the same pattern as the field; it is the one used for
                // every amount below.
                NumberFormat formatter = new DecimalFormat("#,###");

                Boolean showQrCode = getSharedPreferences(SharedPreferencesManager.SP_NAME, MODE_PRIVATE).getBoolean(SharedPreferencesManager.PRINT_QRCODE,false);

                // The logo is merged onto the background bitmap into a 375×200 image and printed
                // centered as the receipt header.
                Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.background_qr);
                Bitmap bitmapLogo = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_bank_ntt_bw);
                Bitmap mergeBitmap = mergeBitmapsHeader(bitmapLogo, bitmap);
                printPhoto(mergeBitmap);
                printNewLine();

                // Company-name chunk length for size-2 text. The name is cut into 12-character
                // pieces, the first four printed as they are and any rest on a fifth line; a
                // 30-character name prints as lines of 12, 12 and 6.
                Integer batas = 12;

                if (company.length() > batas) {
                    String a = company.substring(0, batas);
                    String b = company.substring(batas, company.length());

                    if (b.length() > batas) {
                        String c = b.substring(0, batas);
                        String d = b.substring(batas, b.length());

                        if (d.length() > batas) {
                            String e = d.substring(0, batas);
                            String f = d.substring(batas, d.length());

                            if (f.length() > batas) {
                                String g = f.substring(0, batas);
                                String h = f.substring(batas, f.length());

                                printCustom(a, 2, 1);
                                printCustom(c, 2, 1);
                                printCustom(e, 2, 1);
                                printCustom(g, 2, 1);
                                printCustom(h, 2, 1);
                            }else{

                                printCustom(a, 2, 1);
                                printCustom(c, 2, 1);
                                printCustom(e, 2, 1);
                                printCustom(f, 2, 1);
                            }
                        }else{

                            printCustom(a, 2, 1);
                            printCustom(c, 2, 1);
                            printCustom(d, 2, 1);
                        }
                    }else{

                        printCustom(a, 2, 1);
                        printCustom(b, 2, 1);
                    }
                }else{

                    printCustom(company, 2, 1);
                }

                // The address is wrapped at paperSize in the same way, up to five lines, with the
                // fifth line taking whatever remains, even if it is longer than 30.
                if (address.length() > paperSize) {
                    String a = address.substring(0, paperSize);
                    String b = address.substring(paperSize, address.length());

                    if (b.length() > paperSize) {
                        String c = b.substring(0, paperSize);
                        String d = b.substring(paperSize, b.length());

                        if (d.length() > paperSize) {
                            String e = d.substring(0, paperSize);
                            String f = d.substring(paperSize, d.length());

                            if (f.length() > paperSize) {
                                String g = f.substring(0, paperSize);
                                String h = f.substring(paperSize, f.length());

                                printCustom(a, 0, 1);
                                printCustom(c, 0, 1);
                                printCustom(e, 0, 1);
                                printCustom(g, 0, 1);
                                printCustom(h, 0, 1);
                            }else{

                                printCustom(a, 0, 1);
                                printCustom(c, 0, 1);
                                printCustom(e, 0, 1);
                                printCustom(f, 0, 1);
                            }
                        }else{

                            printCustom(a, 0, 1);
                            printCustom(c, 0, 1);
                            printCustom(d, 0, 1);
                        }
                    }else{

                        printCustom(a, 0, 1);
                        printCustom(b, 0, 1);
                    }
                }else{

                    printCustom(address, 0, 1);
                }

                printCustom("Telp. "+ phone, 0, 1);

                // The note line is built here with the matching label but printed only further
                // down, after the change line.
                final String catat;
                if (isEnglishReceipts) {
                    printCustom(leftRightAlign("Chasier : " + namaKasir, " "), 0, 1);
                    printCustom(leftRightAlign("No.     : " + nomerReceips, " "), 0, 1);
                    printCustom(leftRightAlign("Date    : " + date, " "), 0, 1);
                    catat ="Note    : " + noteTransaction;
                }else{
                    printCustom(leftRightAlign("Kasir   : " + namaKasir, " "), 0, 1);
                    printCustom(leftRightAlign("No.     : " + nomerReceips, " "), 0, 1);
                    printCustom(leftRightAlign("Tgl     : " + date, " "), 0, 1);
                    catat ="Catatan : " + noteTransaction;
                }

                printCustom("------------------------------", 0, 1);

                // Each sale line gives an adult row and a child row, each printed only when its
                // quantity is above zero.
                for (int i = 0; i < list_sale.size(); i++) {
                    // The quantity tag has the form "(label x qty)" without spaces; label "A" with
                    // quantity 2 gives "(Ax2)".
                    String qtyAdult = "(" + list_sale.get(i).labelAdult + "x" + list_sale.get(i).qtyAdult + ")";
                    String childQty = "(" + list_sale.get(i).labelChild + "x" + list_sale.get(i).qtyChild + ")";
                    String hargaAdult = formatter.format(list_sale.get(i).adultPrice);
                    String hargaChild = formatter.format(list_sale.get(i).childPrice);
                    String totalhargaAdult = formatter.format(list_sale.get(i).totalAdult);
                    String totalhargaChild = formatter.format(list_sale.get(i).totalChild);

                    /*
                     * print body
                     */
                    if (list_sale.get(i).qtyAdult > 0) {
                        String namaPaket = list_sale.get(i).name + " " + qtyAdult;

                        // The name and tag are wrapped at paperSize into at most three lines; the
                        // last piece is padded with leftRightAlign unless it is a third line.
                        if(namaPaket.length() > paperSize) {
                            String a = namaPaket.substring(0, paperSize);
                            String b = namaPaket.substring(paperSize, namaPaket.length());

                            if (b.length() > paperSize) {
                                String c = b.substring(0, paperSize);
                                String d = b.substring(paperSize, b.length());

                                printCustom(a, 0, 1);
                                printCustom(c, 0, 1);
                                printCustom(d, 0, 1);
                            }else{

                                printCustom(a, 0, 1);
                                printCustom(leftRightAlign(b, " "), 0, 1);
                            }
                        }else{

                            printCustom(leftRightAlign(namaPaket, " "), 0, 1);
                        }

                        // The unit price sits on the left and the line total on the right;
                        // "10,000" and "20,000" are 12 characters together, so 18 spaces go
                        // between them.
                        printCustom(leftRightAlign(hargaAdult, totalhargaAdult), 0, 1);
                    }

                    if (list_sale.get(i).qtyChild > 0) {
                        String namaPaket = list_sale.get(i).name + " " + childQty;

                        if(namaPaket.length() > paperSize) {
                            String a = namaPaket.substring(0, paperSize);
                            String b = namaPaket.substring(paperSize, namaPaket.length());

                            if (b.length() > paperSize) {
                                String c = b.substring(0, paperSize);
                                String d = b.substring(paperSize, b.length());

                                printCustom(a, 0, 1);
                                printCustom(c, 0, 1);
                                printCustom(d, 0, 1);
                            }else{

                                printCustom(a, 0, 1);
                                printCustom(leftRightAlign(b, " "), 0, 1);
                            }
                        }else{

                            printCustom(leftRightAlign(namaPaket, " "), 0, 1);
                        }

                        printCustom(leftRightAlign(hargaChild, totalhargaChild), 0, 1);
                    }

                }
                // The total comes from TicketContent.hitungTotal rather than being summed from
                // list_sale.
                printText(leftRightAlign("Total", formatter.format(TicketContent.hitungTotal())));
                printNewLine();

                for (int i = 0; i < list_payment.size(); i++) {
                    String amount = formatter.format(list_payment.get(i).amount);
                    String transDetail = list_payment.get(i).name;

                    // In English only a payment named "Tunai" (any case) is renamed to "Cash";
                    // other payment names print as stored.
                    if(isEnglishReceipts) {
                        if (transDetail.equalsIgnoreCase("Tunai"))
                            transDetail = "Cash";
                        else
                            transDetail = list_payment.get(i).name;
                    }
                    printText(leftRightAlign(transDetail, amount));
                    printNewLine();
                }

                String change = isEnglishReceipts ? "Change" : "Kembalian";
                // The change amount comes from PaymentContent.hitungChange.
                printText(leftRightAlign(change, formatter.format(PaymentContent.hitungChange())));
                printNewLine();

                // The note is printed only when it is longer than one character and is wrapped
                // into up to four lines, the last of them padded.
                if (noteTransaction.length() > 1) {

                    if(catat.length() > paperSize) {
                        String a = catat.substring(0, paperSize);
                        String b = catat.substring(paperSize, catat.length());
                        if (b.length() > paperSize) {
                            String c = b.substring(0, paperSize);
                            String d = b.substring(paperSize, b.length());

                            printCustom(a, 0, 1);
                            printCustom(c, 0, 1);

                            if (d.length() > paperSize){
                                String e = d.substring(0, paperSize);
                                String f = d.substring(paperSize, d.length());

                                printCustom(e, 0, 1);
                                printCustom(leftRightAlign(f, " "), 0, 1);
                            }else{

                                printCustom(leftRightAlign(d, " "), 0, 1);
                            }
                        }else{

                            printCustom(a, 0, 1);
                            printCustom(leftRightAlign(b, " "), 0, 1);
                        }
                    }else{

                        printCustom(leftRightAlign(catat, " "), 0, 1);
                    }
                }

                // The receipt QR encodes codeQRCodeReceipts; if encoding fails, printQRCode
                // returns null and printPhoto logs and skips it.
                printPhoto(printQRCode(codeQRCodeReceipts));

                String noTiket = "No. Tiket " + codeQRCodeReceipts;
                // "No. Tiket " plus the code is split at paperSize into at most two lines, and the
                // second line holds the whole remainder.
                if (noTiket.length() > paperSize) {
                    String j = noTiket.substring(0, paperSize);
                    String k = noTiket.substring(paperSize, noTiket.length());

                    printCustom(j, 0, 1);
                    printCustom(k, 0, 1);
                }else{

                    printCustom(noTiket, 0, 1);
                }

                if (isEnglishReceipts) {
                    printCustom("Tickets already purchased \n can't be exchanged or returned", 0, 1);

                    // The validity line uses the first 10 characters of the stored timestamp, the
                    // date part of a yyyy-MM-dd value.
                    printCustom("Valid until " +  date.substring(0, 10), 0, 1);
                    printCustom("during operational time.", 0, 1);
                }else {
                    printCustom("Tiket yang sudah dibeli tidak\ndapat ditukar atau dikembalikan", 0, 1);

                    printCustom("Berlaku sampai " +  date.substring(0, 10), 0, 1);
                    printCustom("pada jam operasional.", 0, 1);
                }

                printCustom("------------------------------", 0, 1);
                printCustom("Powered by ticketvendor.example", 0, 1);
                printCustom(" ", 0, 1);
                printCustom(" ", 0, 1);

                /*
                 * print ticket
                 */
                if (showQrCode){
                    for (int i = 0; i < TicketQRCodeContent.ITEMS.size(); i++) {

                        printNewLine();

                        if (company.length() > batas) {

                            String a = company.substring(0, batas);
                            String b = company.substring(batas, company.length());

                            if (b.length() > batas) {
                                String c = b.substring(0, batas);
                                String d = b.substring(batas, b.length());

                                if (d.length() > batas) {
                                    String e = d.substring(0, batas);
                                    String f = d.substring(batas, d.length());

                                    if (f.length() > batas) {
                                        String g = f.substring(0, batas);
                                        String h = f.substring(batas, f.length());

                                        printCustom(a, 2, 1);
                                        printCustom(c, 2, 1);
                                        printCustom(e, 2, 1);
                                        printCustom(g, 2, 1);
                                        printCustom(h, 2, 1);
                                    }else{

                                        printCustom(a, 2, 1);
                                        printCustom(c, 2, 1);
                                        printCustom(e, 2, 1);
                                        printCustom(f, 2, 1);
                                    }
                                }else{

                                    printCustom(a, 2, 1);
                                    printCustom(c, 2, 1);
                                    printCustom(d, 2, 1);
                                }
                            }else{

                                printCustom(a, 2, 1);
                                printCustom(b, 2, 1);
                            }
                        }else{

                            printCustom(company, 2, 1);
                        }

                        if (address.length() > paperSize) {
                            String a = address.substring(0, paperSize);
                            String b = address.substring(paperSize, address.length());

                            if (b.length() > paperSize) {
                                String c = b.substring(0, paperSize);
                                String d = b.substring(paperSize, b.length());

                                if (d.length() > paperSize) {
                                    String e = d.substring(0, paperSize);
                                    String f = d.substring(paperSize, d.length());

                                    if (f.length() > paperSize) {
                                        String g = f.substring(0, paperSize);
                                        String h = f.substring(paperSize, f.length());

                                        printCustom(a, 0, 1);
                                        printCustom(c, 0, 1);
                                        printCustom(e, 0, 1);
                                        printCustom(g, 0, 1);
                                        printCustom(h, 0, 1);
                                    }else{

                                        printCustom(a, 0, 1);
                                        printCustom(c, 0, 1);
                                        printCustom(e, 0, 1);
                                        printCustom(f, 0, 1);
                                    }
                                }else{

                                    printCustom(a, 0, 1);
                                    printCustom(c, 0, 1);
                                    printCustom(d, 0, 1);
                                }
                            }else{

                                printCustom(a, 0, 1);
                                printCustom(b, 0, 1);
                            }
                        }else{

                            printCustom(address, 0, 1);
                        }

                        printCustom("Telp. "+ phone, 0, 1);

                        if (isEnglishReceipts) {
                            printCustom(leftRightAlign("Chasier : " + namaKasir, " "), 0, 1);
                            printCustom(leftRightAlign("No.     : " + nomerReceips, " "), 0, 1);
                            printCustom(leftRightAlign("Date    : " + date, " "), 0, 1);
                        }else{
                            // The Indonesian labels on ticket slips use narrower padding than the
                            // ones on the receipt above.
                            printCustom(leftRightAlign("Kasir : " + namaKasir, " "), 0, 1);
                            printCustom(leftRightAlign("No.   : " + nomerReceips, " "), 0, 1);
                            printCustom(leftRightAlign("Tgl   : " + date, " "), 0, 1);
                        }

                        printCustom("------------------------------", 0, 1);

                        // The ticket's name and type are wrapped at paperSize into at most three
                        // lines.
                        String tipe = TicketQRCodeContent.ITEMS.get(i).name + " " + TicketQRCodeContent.ITEMS.get(i).type;
                        if (tipe.length() > paperSize) {
                            String i1 = tipe.substring(0, paperSize);
                            String i2 = tipe.substring(paperSize, tipe.length());

                            if (i2.length() > paperSize) {
                                String j1 = i2.substring(0, paperSize);
                                String j2 = i2.substring(paperSize, i2.length());

                                printCustom(i1, 0, 1);
                                printCustom(j1, 0, 1);
                                printCustom(j2, 0, 1);
                            }else{

                                printCustom(i1, 0, 1);
                                printCustom(i2, 0, 1);
                            }
                        }else{

                            printCustom(tipe, 0, 1);
                        }

                        // Each slip's QR encodes that ticket's own code.
                        printPhoto(printQRCode(TicketQRCodeContent.ITEMS.get(i).ticket_code));

                        String noTiket2 = "No. Tiket " + TicketQRCodeContent.ITEMS.get(i).ticket_code;
                        if (noTiket2.length() > paperSize) {
                            String j = noTiket2.substring(0, paperSize);
                            String k = noTiket2.substring(paperSize, noTiket2.length());

                            printCustom(j, 0, 1);
                            printCustom(k, 0, 1);
                        }else{

                            printCustom(noTiket2, 0, 1);
                        }

                        if (isEnglishReceipts) {
                            printCustom("Tickets already purchased \n can't be exchanged or returned", 0, 1);

                            printCustom("Valid until " +  date.substring(0, 10), 0, 1);
                            printCustom("during operational time.", 0, 1);
                        }else {
                            printCustom("Tiket yang sudah dibeli tidak\ndapat ditukar atau dikembalikan", 0, 1);

                            printCustom("Berlaku sampai " +  date.substring(0, 10), 0, 1);
                            printCustom("pada jam operasional.", 0, 1);
                        }
                        printCustom("------------------------------", 0, 1);
                        printCustom("Powered by ticketvendor.example", 0, 1);
                        printCustom(" ", 0, 1);
                        printCustom(" ", 0, 1);

                    }
                }
                // The history row is written after all content has been sent and before the flush,
                // with the type and timestamp set when the cashier chose what to print.
                db.insertHistoryPrint(idSalePrint, idUser, datetimePrint, typePrint, status_upload_sale);

                hideDialog();
                outputStream.flush();


            } catch (IOException e){
                e.printStackTrace();
                runOnUiThread(socketErrorRunnable);
            }
        }
    }

    /**
     * Encodes the value as a 375×255 QR bitmap; it returns null when encoding fails.
     */
    private Bitmap printQRCode(String value){
        Bitmap bitmap = null;
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            BitMatrix bitMatrix = multiFormatWriter.encode(value, BarcodeFormat.QR_CODE,375,255);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bitmap = barcodeEncoder.createBitmap(bitMatrix);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * Draws the background at the origin of a 375×100 canvas, then the logo scaled to 100×100 at x
     * = (375 - 100) / 2 = 137 and y = (100 - 100) / 2 = 0.
     */
    public Bitmap mergeBitmapsHeaderSmall(Bitmap bitmap1, Bitmap bitmap2) {

        Bitmap combined = Bitmap.createBitmap(375, 100, bitmap2.getConfig());
        Canvas canvas = new Canvas(combined);
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        canvas.drawBitmap(bitmap2, new Matrix(), null);

        bitmap1 = Bitmap.createScaledBitmap(bitmap1, 100, 100, true);
        canvas.drawBitmap(bitmap1, (canvasWidth - bitmap1.getWidth()) / 2, (bitmap1.getHeight() - canvasHeight) / 2, null);

        return combined;
    }

    /**
     * Header version: a 375×200 canvas with the logo scaled to 300×200 and drawn at x = (375 -
     * 300) / 2 = 37 and y = (200 - 200) / 2 = 0. The canvas takes its pixel config from the
     * background bitmap.
     */
    public Bitmap mergeBitmapsHeader(Bitmap bitmap1, Bitmap bitmap2) {

        Bitmap combined = Bitmap.createBitmap(375, 200, bitmap2.getConfig());
        Canvas canvas = new Canvas(combined);
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        canvas.drawBitmap(bitmap2, new Matrix(), null);

        bitmap1 = Bitmap.createScaledBitmap(bitmap1, 300, 200, true);
        canvas.drawBitmap(bitmap1, (canvasWidth - bitmap1.getWidth()) / 2, (bitmap1.getHeight() - canvasHeight) / 2, null);

        return combined;
    }

    /*
     * print text
     */
    private void printCustom(String msg, int size, int align) {
        byte[] cc = new byte[]{0x1B, 0x21, 0x03};  // 0- normal size text
        byte[] bb = new byte[]{0x1B, 0x21, 0x08};  // 1- only bold text
        byte[] bb2 = new byte[]{0x1B, 0x21, 0x20}; // 2- bold with medium text
        byte[] bb3 = new byte[]{0x1B, 0x21, 0x10}; // 3- bold with large text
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
            // The line feed ends every printCustom call, so each call is its own printed line.
            outputStream.write(10);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the bitmap to printer bytes with Utils.decodeBitmap and prints it centered; a null
     * bitmap is only logged.
     */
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
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Prints the library's fixed Unicode text, centered.
     */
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

    /*
     * print new line
     */
    private void printNewLine() {
        try {
            outputStream.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it writes to whatever stream the last printMini call set; it restores default
     * color, font alignment, left alignment and normal weight, then feeds a line.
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

    /*
     * print text
     */
    private void printText(String msg) {
        try {
            // Print normal text
            outputStream.write(msg.getBytes());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes raw bytes as they are, such as the image bytes from printPhoto.
     */
    private void printText(byte[] msg) {
        try {
            // Print normal text
            outputStream.write(msg);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bytes centered and then feeds a line.
     */
    private void printTextImage(byte[] msg) {
        try {
            // Print centered image data followed by a new line
            outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
            outputStream.write(msg);
            printNewLine();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads the gap so both strings fill exactly paperSize characters; "Total" (5) and "150,000"
     * (7) get 30 - 12 = 18 spaces between them. When the two together already reach 30 or more,
     * they are joined with no space.
     */
    private String leftRightAlign(String str1, String str2) {
        String ans = str1 + str2;
        if (ans.length() < paperSize) {
            int n = (paperSize - (str1.length() + str2.length()));
            // A char array of length n starts as n NUL characters, which replace turns into n
            // spaces.
            ans = str1 + new String(new char[n]).replace("\0", " ") + str2;
        }
        return ans;
    }

    /**
     * Returns day/month/year and hour:minute without zero padding, so 9:05 comes out as "9:5"; the
     * month is Calendar's own field, which counts from 0.
     */
    private String[] getDateTime() {
        Calendar c = Calendar.getInstance();
        String formattedDate = c.get(Calendar.DAY_OF_MONTH)+"/"+c.get(Calendar.MONTH)+"/"+c.get(Calendar.YEAR);
        String formattedTime = c.get(Calendar.HOUR_OF_DAY)+":"+c.get(Calendar.MINUTE);
        String[] dateTime = {formattedDate, formattedTime};
        return dateTime;
    }

    /**
     * Back is ignored, so the finish button and the sync link are the only ways to leave this
     * screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Releases the Bluetooth socket when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy ();
        try {
            // Closes the shared socket so it does not stay open after the activity that opened it
            // is gone.
            flushData ();
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }

}
