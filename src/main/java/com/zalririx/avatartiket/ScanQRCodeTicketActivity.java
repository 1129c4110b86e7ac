/*
 * Scans a QR code with the camera, or takes a typed code, and resolves it against the web service.
 * The code is first posted as a ticket lookup; if the server's "sukses" is not "true", the same
 * code is posted again as a receipt lookup. A found ticket or receipt is written to the local
 * SQLite log, clears the KEY_CEK_NOTA preference and opens DetailsTicketActivity, finishing this
 * screen. Failed lookups re-arm the scanner so another code can be read, and on API 23+ the camera
 * starts only once the runtime camera permission is granted.
 */
package com.zalririx.avatartiket;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.SessionManager;
import com.zalririx.avatartiket.helper.SharedPreferencesManager;
import com.zalririx.avatartiket.helper.StringObject;
import com.zalririx.avatartiket.helper.WebserviceManager;
import com.google.zxing.Result;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing ZXingScannerView.ResultHandler routes each decoded code to handleResult. After a
 * failed lookup the code calls setResultHandler and startCamera again so the next code is
 * delivered.
 */
public class ScanQRCodeTicketActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    private static final String TAG = ScanQRCodeTicketActivity.class.getSimpleName();


    private ZXingScannerView mScannerView;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult. Any value
     * works as long as both places use the same constant.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    private WebserviceManager webservice;
    /**
     * urlWebservice is the base address, and each request appends an AppConfig path to it.
     * datetimeNow is fixed once in onCreate.
     */
    private String urlWebservice, datetimeNow;
    private ProgressDialog pDialog;
    private SharedPreferences pref;
    private SimpleDateFormat spf;
    private Button inputCodeQR;
    /**
     * Read once in onCreate from the local database and attached to every insertLog call. The
     * request parameters do not use idMerchant; they read the merchant id again when each request
     * is built.
     */
    private String idMerchant,idClient,idUser;
    private SQLiteHandler db;
    private SessionManager session;
    boolean doubleBackToExitPressedOnce = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qrcode_ticket);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        session = new SessionManager(this);
        db = new SQLiteHandler(this);
        inputCodeQR = (Button) findViewById(R.id.button_input_code_qr);

        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.scanpreview);

        // The scanner view is created in code and placed inside the scanpreview container. The
        // camera is not started here: onResume or the permission callback starts it.
        mScannerView = new ZXingScannerView(this);
        contentFrame.addView(mScannerView);

        pref = getApplicationContext().getSharedPreferences(SharedPreferencesManager.SP_NAME, Context.MODE_PRIVATE);
        webservice = new WebserviceManager(getApplicationContext());
        urlWebservice = webservice.getUrlWebservice();

        // Not cancelable, so the user cannot dismiss it while a lookup is in flight. It stays
        // visible across the fallback from ticket to receipt lookup, because check_nota never
        // shows it again and only hides it.
        pDialog = new ProgressDialog(this, R.style.ProgressTheme);
        pDialog.setCancelable(false);

        // datetimeNow is taken once when the screen is created; each log entry takes the time of
        // its scan from spf.
        spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date newDate = Calendar.getInstance().getTime();
        datetimeNow = spf.format(newDate);

        // The merchant and client ids come from the same row map; a missing key yields null, which
        // is then passed into log entries as is.
        HashMap<String, String> merchant = db.getMerchantDetails();
        idMerchant = merchant.get("id_merchant");
        idClient = merchant.get("id_client");

        HashMap<String, String> user = db.getUserLoginDetails();
        idUser = user.get("uid");

        // The button lets a code be typed by hand when the camera cannot read it; it ends up in
        // the same check_tiket path as a camera scan.
        inputCodeQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                popupInputCodeQRCode();

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register ourselves as a handler for scan results.


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runs on every resume, so a permission revoked while the screen was in the background
            // is requested again before the camera starts.
            cameraPermmision();
        } else {
            // Below API 23, permissions are granted at install time, so the camera can start
            // directly.
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the screen leaves the foreground; onStop and onDestroy
        // repeat the call for the later lifecycle steps.
        mScannerView.stopCamera();
    }

    @Override
    public void onStop() {
        super.onStop();
        mScannerView.stopCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // Camera scans and typed codes share one entry point: both hand the raw text to
        // check_tiket.
        check_tiket(rawResult.getText());
    }

    /**
     * Posts the code as ticket_address together with the merchant id. A "sukses" of "true" opens
     * the ticket details; any other value passes the code to check_nota. A JSON or network failure
     * logs the error, shows a toast and re-arms the scanner.
     */
    private void check_tiket(final String hasil_scan) {

        pDialog.setMessage("Memeriksa Tiket ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlWebservice + AppConfig.URL_SCAN_TICKET, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "cek tiket Response: " + response.toString());
                Log.d(TAG, "ID Response: " + hasil_scan);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing "sukses" key throws and lands in the catch block. Because
                    // getString also renders a JSON boolean as text, both "true" and true pass the
                    // comparison.
                    String sukses = jObj.getString("sukses");

                    if (sukses.equals("true")) {
                        JSONObject data = jObj.getJSONObject("data");
                        String id_sales_ticket = data.getString("id_sales_ticket");
                        String status = data.getString("status");
                        data.getString("id_ticket");
                        String ticket_name = data.getString("ticket_name");
                        String type = data.getString("type");
                        String sale_status = data.getString("sale_status");
                        String visit_datetime = data.getString("visit_datetime");
                        // Keeps the first ten characters, the date part of a value shaped like
                        // yyyy-MM-dd HH:mm:ss. The value must have at least ten characters for
                        // this cut.
                        String visit_date = visit_datetime.substring(0,10);

                        String log_ket = "Scan tiket "+ticket_name+" id sale "+id_sales_ticket+" status "+status;
                        // The log time is the moment the reply is handled, formatted with spf, not
                        // the time the screen opened.
                        db.insertLog(spf.format(new Date()),log_ket,idUser,idMerchant,idClient);

                        hideDialog();

                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean(SharedPreferencesManager.KEY_CEK_NOTA, false);
                        editor.apply();

                        // The receipt path fills the same extra keys; "jenis" is what tells
                        // DetailsTicketActivity which kind of code was scanned.
                        Intent intent = new Intent(ScanQRCodeTicketActivity.this, DetailsTicketActivity.class);
                        intent.putExtra("status", status);
                        intent.putExtra("name", ticket_name);
                        intent.putExtra("type", type);
                        intent.putExtra("id_sales_ticket", id_sales_ticket);
                        intent.putExtra("visit_date", visit_date);
                        intent.putExtra("sale_status", sale_status);
                        intent.putExtra("jenis",StringObject.QRCODE_TICKET);
                        // With finish() right after, CLEAR_TOP, NEW_TASK and NO_HISTORY leave
                        // neither this screen nor the details screen on the back stack once the
                        // user moves on.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                        finish();
                    } else {
                        // Not a ticket code, try it as a receipt code
                        check_nota(hasil_scan);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    // A failed lookup re-arms the scanner so the next code is delivered to
                    // handleResult again.
                    mScannerView.setResultHandler(ScanQRCodeTicketActivity.this);
                    mScannerView.startCamera();
                    String log_ket = "Scan tiket "+hasil_scan+" gagal "+e.getMessage();
                    db.insertLog(spf.format(new Date()),log_ket,idUser,idMerchant,idClient);
                    Toast.makeText(getApplication(),
                            "Terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                mScannerView.setResultHandler(ScanQRCodeTicketActivity.this);
                mScannerView.startCamera();
                String log_ket = "Scan tiket "+hasil_scan+" gagal "+error.getMessage();
                db.insertLog(spf.format(new Date()),log_ket,idUser,idMerchant,idClient);
                Toast.makeText(getApplication(),
                        "Tidak dapat terhubung ke server", Toast.LENGTH_LONG).show();
            }
        }) {

            // Volley calls this when it builds the request body. The merchant id is read from the
            // database at that point, not taken from idMerchant.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                HashMap<String, String> merchant = db.getMerchantDetails();
                String id_merchant = merchant.get("id_merchant");

                params.put("ticket_address", hasil_scan);
                params.put("id_merchant", id_merchant);

                return params;
            }

        };

        // No retry policy is set here, so Volley's default timeout and retry count apply, unlike
        // check_nota.
        AppController.getInstance().addToRequestQueue(strReq, "req_check_ticket");
    }

    /**
     * Reached only from check_tiket when the server does not accept the code as a ticket, so the
     * progress dialog is still showing. Posts the same text as sale_address.
     */
    private void check_nota(final String hasil_scan) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlWebservice + AppConfig.URL_SCAN_RECEIPTS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "cek nota Response: " + response.toString());
                Log.d(TAG, "ID Response: " + hasil_scan);
                try {
                    JSONObject jObj = new JSONObject(response);
                    String sukses = jObj.getString("sukses");
                    if (sukses.equals("true")) {
                        hideDialog();
                        JSONObject data = jObj.getJSONObject("data");
                        // A receipt has no ticket name or type, so those extras get a single
                        // space. The "status" extra carries ticket_taken instead.
                        String id_sales = data.getString("id_sales");
                        String ticket_taken = data.getString("ticket_taken");
                        String visit_datetime = data.getString("visit_datetime");
                        String visit_date = visit_datetime.substring(0,10);
                        String sale_status = data.getString("sale_status");

                        String log_ket = "Scan nota id sale "+id_sales+" status "+ticket_taken;
                        db.insertLog(spf.format(new Date()),log_ket,idUser,idMerchant,idClient);

                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean(SharedPreferencesManager.KEY_CEK_NOTA, false);
                        editor.apply();

                        Intent intent = new Intent(ScanQRCodeTicketActivity.this, DetailsTicketActivity.class);
                        intent.putExtra("status", ticket_taken);
                        intent.putExtra("name", " ");
                        intent.putExtra("type", " ");
                        intent.putExtra("id_sales_ticket", id_sales);
                        intent.putExtra("visit_date", visit_date);
                        intent.putExtra("sale_status", sale_status);
                        intent.putExtra("jenis",StringObject.QRCODE_RECEIPTS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                        finish();
                    } else {
                        // A reply without success has three outcomes. If it carries "data", the
                        // flow is the same as a success. If it carries "pesan", the server message
                        // is shown. Otherwise a generic retry message is logged and shown.
                        hideDialog();
                        // Even with "sukses" not true, receipt data in the reply is enough to open
                        // the details screen, with the same extras and flags as the success
                        // branch.
                        if (jObj.has("data")) {
                            JSONObject data = jObj.getJSONObject("data");
                            String id_sales = data.getString("id_sales");
                            String ticket_taken = data.getString("ticket_taken");
                            String visit_datetime = data.getString("visit_datetime");
                            String visit_date = visit_datetime.substring(0,10);
                            String sale_status = data.getString("sale_status");

                            String log_ket = "Scan nota id sale "+id_sales+" status "+ticket_taken;
                            db.insertLog(spf.format(new Date()),log_ket,idUser,idMerchant,idClient);

                            SharedPreferences.Editor editor = pref.edit();
                            editor.putBoolean(SharedPreferencesManager.KEY_CEK_NOTA, false);
                            editor.apply();

                            Intent intent = new Intent(ScanQRCodeTicketActivity.this, DetailsTicketActivity.class);
                            intent.putExtra("status", ticket_taken);
                            intent.putExtra("name", " ");
                            intent.putExtra("type", " ");
                            intent.putExtra("id_sales_ticket", id_sales);
                            intent.putExtra("visit_date", visit_date);
                            intent.putExtra("sale_status", sale_status);
                            intent.putExtra("jenis",StringObject.QRCODE_RECEIPTS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(intent);
                            finish();

                        } else if (jObj.has("pesan")) {
                            // The scanner stays stopped until the user closes this dialog; its
                            // button restarts scanning.
                            messageDialog(jObj.getString("pesan"));
                        } else {
                            // The same generic text goes into the local log and into the dialog,
                            // so the log records what the user was told.
                            String log_ket = "Scan nota "+hasil_scan+", pesan Tidak dapat mengambil data, silahkan ulangi beberapa saat lagi.";
                            db.insertLog(spf.format(new Date()),log_ket,idUser,idMerchant,idClient);

                            messageDialog("Tidak dapat mengambil data, silahkan ulangi beberapa saat lagi.");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    // As in check_tiket, a malformed reply logs the error, shows a toast and
                    // resumes scanning instead of leaving the screen.
                    mScannerView.setResultHandler(ScanQRCodeTicketActivity.this);
                    mScannerView.startCamera();
                    String log_ket = "Scan nota "+hasil_scan+" gagal "+e.getMessage();
                    db.insertLog(spf.format(new Date()),log_ket,idUser,idMerchant,idClient);
                    Toast.makeText(getApplication(),
                            "Terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                mScannerView.setResultHandler(ScanQRCodeTicketActivity.this);
                mScannerView.startCamera();
                String log_ket = "Scan nota "+hasil_scan+" gagal "+error.getMessage();
                db.insertLog(spf.format(new Date()),log_ket,idUser,idMerchant,idClient);
                Toast.makeText(getApplication(),
                        "Tidak dapat terhubung ke server", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                HashMap<String, String> merchant = db.getMerchantDetails();
                String id_merchant = merchant.get("id_merchant");

                params.put("sale_address", hasil_scan);
                params.put("id_merchant", id_merchant);

                return params;
            }
        };

        // Volley arguments are timeout in ms, retries and backoff. 90,000 ms is 90 seconds, with
        // no retry, so one slow reply is awaited instead of re-sending the lookup.
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is queued under its own tag, separate from the ticket lookup's
        // "req_check_ticket".
        AppController.getInstance().addToRequestQueue(strReq, "req_check_nota");
    }

    private void showDialog() {
        // The guard keeps a second lookup, such as the receipt fallback, from calling show on a
        // dialog that is already visible.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        // Dismissing only when visible lets every outcome path call hideDialog without tracking
        // whether the dialog was shown.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * If permission is missing, the camera is not started here; it starts later in
     * onRequestPermissionsResult once the user grants it.
     */
    public void cameraPermmision() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        MY_CAMERA_REQUEST_CODE);
            } else {
                mScannerView.setResultHandler(this);
                mScannerView.startCamera();
            }
        } else {
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only MY_CAMERA_REQUEST_CODE is handled; any other request code falls through the switch
        // with no effect.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MY_CAMERA_REQUEST_CODE: {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // An empty grantResults, which happens when the permission request is
                    // interrupted, counts as denial just like an explicit refusal.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        mScannerView.setResultHandler(this);
                        mScannerView.startCamera();
                    } else {
                        Toast.makeText(this, "Izin penggunaan kamera tidak diberikan", Toast.LENGTH_LONG).show();
                        // Without the camera the screen is closed and the user is sent to
                        // MainActivity, so it does not sit on an empty preview.
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // Reached only below API 23, where no runtime request is made, so the camera
                    // starts as in onResume.
                    mScannerView.setResultHandler(this);
                    mScannerView.startCamera();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always returns to MainActivity and finishes this screen, whatever screen came
        // before it.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action bar up arrow takes the same route as the back button; returning true marks
        // the navigation as handled.
        onBackPressed();
        return true;
    }

    /**
     * Builds a modal popup for typing a code by hand. It cannot be closed by touching outside it,
     * only with Cancel.
     */
    private void popupInputCodeQRCode() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.pop_up_input_code_qrcode, null);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(promptView);

        final AlertDialog alertD = alertDialog.create();
        alertD.setCancelable(false);

        final EditText nomorQrCode = (EditText) promptView.findViewById(R.id.input_nomor_qrcode);
        Button btnSearch = (Button) promptView.findViewById(R.id.btn_search);
        Button btnCancel = (Button) promptView.findViewById(R.id.btn_cancel);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The emptiness check uses the trimmed text, but the untrimmed text is sent. For
                // example, "   " is rejected, while " AB12 " is posted with its spaces.
                if (!nomorQrCode.getText().toString().trim().isEmpty()) {
                    check_tiket(nomorQrCode.getText().toString());
                } else {
                    nomorQrCode.setError("Masukan kode QRCode Tiket");
                }
                // Search does not dismiss the popup. It stays open until Cancel is pressed or a
                // successful lookup finishes the activity.
                nomorQrCode.requestFocus();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertD.dismiss();
            }
        });

        alertD.show();
    }

    /**
     * Shows a server or fallback message that the user must acknowledge. Closing it is what
     * resumes scanning after a receipt lookup that found nothing.
     */
    private void messageDialog(String pesan) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ScanQRCodeTicketActivity.this, R.style.MyDialogTheme);
        builder.setCancelable(false);
        builder.setMessage(pesan);
        builder.setPositiveButton(R.string.close,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // On API 23+ the scanner is re-armed in place. Older versions restart this
                        // activity through an intent and finish the current instance instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mScannerView.setResultHandler(ScanQRCodeTicketActivity.this);
                            mScannerView.startCamera();
                        } else {
                            Intent refresh = new Intent(ScanQRCodeTicketActivity.this, ScanQRCodeTicketActivity.class);
                            refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            refresh.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(refresh);
                            finish();
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
