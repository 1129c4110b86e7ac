/*
 * Reads a QR code with the camera, or takes a typed code, and asks the web service what it belongs
 * to. check_tiket first posts the code as a ticket; when the reply's "sukses" is not "true" it
 * hands the same code to check_nota, which posts it as a receipt, so one lookup can make two
 * requests in sequence. A matching reply is logged to SQLite, a preference flag is set,
 * DetailsTicketActivity opens and this screen finishes. Failures are logged and shown to the user,
 * and scanning resumes either at once or when the message dialog is closed. The progress dialog
 * opened by check_tiket is closed by whichever handler ends the chain.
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

public class ScanCekTiketActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    /**
     * Log lines from this screen are written under ScanQRCodeTicketActivity's simple name, not
     * this class's.
     */
    private static final String TAG = ScanQRCodeTicketActivity.class.getSimpleName();

    private SessionManager session;
    private SQLiteHandler db;
    private ProgressDialog pDialog;
    private SimpleDateFormat spf;

    private SharedPreferences pref;
    private WebserviceManager webservice;
    private String urlWebservice;
    /**
     * idMerchant, idClient and idUser are read once in onCreate and attached to every insertLog
     * call here; the request bodies read the merchant id from SQLite again instead of using
     * idMerchant.
     */
    private String idMerchant, idClient, idUser, datetimeNow;
    /**
     * Created in code and added to the scanpreview container; its camera is started in onResume or
     * after the permission grant, and stopped in onPause, onStop and onDestroy.
     */
    private ZXingScannerView mScannerView;
    private Button inputCodeQR;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to pick out the
     * camera request.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;

    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_cek_tiket);
        // The up arrow is handled by onSupportNavigateUp, which routes it through onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        session = new SessionManager(ScanCekTiketActivity.this);
        db = new SQLiteHandler(ScanCekTiketActivity.this);

        inputCodeQR = (Button)findViewById(R.id.button_input_qrcode);

        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.scanpreview);
        mScannerView = new ZXingScannerView(ScanCekTiketActivity.this);
        contentFrame.addView(mScannerView);

        // Preferences file in which each path that opens the details screen sets KEY_CEK_NOTA.
        pref = getApplicationContext().getSharedPreferences(SharedPreferencesManager.SP_NAME , Context.MODE_PRIVATE);
        webservice = new WebserviceManager(getApplicationContext());
        // Base address of the web service; each request appends an AppConfig path to it.
        urlWebservice = webservice.getUrlWebservice();

        pDialog = new ProgressDialog(this,R.style.ProgressTheme);
        // Not cancelable, so the user cannot dismiss it while a lookup runs; only hideDialog
        // closes it.
        pDialog.setCancelable(false);
        // Pattern used for the timestamp of every SQLite log entry written on this screen.
        spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date newDate = Calendar.getInstance().getTime();
        datetimeNow = spf.format(newDate);
        // getMerchantDetails returns a map keyed by column name; "id_merchant" and "id_client" are
        // read from it, and "uid" from the login details below.
        HashMap<String, String> merchantDetails = db.getMerchantDetails();
        idMerchant = merchantDetails.get("id_merchant");
        idClient = merchantDetails.get("id_client");
        HashMap<String, String> user = db.getUserLoginDetails();
        idUser = user.get("uid");

        inputCodeQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupInputCodeQRCode();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // From API 23 the camera permission is checked at run time before starting; below that the
        // camera starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cameraPermmision();
        }else{
            // The result handler is set before startCamera so that decoded codes reach
            // handleResult.
            mScannerView.setResultHandler(ScanCekTiketActivity.this);
            mScannerView.startCamera();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Releases the camera whenever the screen leaves the foreground; onResume starts it again.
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

    /**
     * Manual entry for a code the camera cannot read: the typed text goes through the same
     * check_tiket lookup as a scanned one.
     */
    private void popupInputCodeQRCode(){
        LayoutInflater inflator = LayoutInflater.from(ScanCekTiketActivity.this);
        final View v= inflator.inflate(R.layout.pop_up_input_code_qrcode,null);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ScanCekTiketActivity.this);
        alertDialog.setView(v);
        final AlertDialog popUpInputCodeQrCode=alertDialog.create();
        // With cancelable false the popup closes only through its cancel button, or when this
        // activity finishes after a successful lookup.
        popUpInputCodeQrCode.setCancelable(false);

        final EditText nomorQrCode= (EditText)v.findViewById(R.id.input_nomor_qrcode);
        Button cari_tiket= (Button) v.findViewById(R.id.btn_search);
        Button batalkan= (Button) v.findViewById(R.id.btn_cancel);
        cari_tiket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input is rejected using the trimmed text, but the untrimmed text is sent.
                // For example "  ABC " passes the check and is posted with its spaces.
                if (!nomorQrCode.getText().toString().trim().isEmpty()) {
                    check_tiket(nomorQrCode.getText().toString());
                }
                else{
                    nomorQrCode.setError("Masukan kode QRCode Tiket");
                }
                // Focus returns to the field after either outcome; the popup stays open while the
                // request runs.
                nomorQrCode.requestFocus();
            }
        });
        batalkan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popUpInputCodeQrCode.dismiss();
            }
        });
        popUpInputCodeQrCode.show();
    }

    @Override
    public void handleResult(final Result result) {
        check_tiket(result.getText());
    }

    /**
     * First stage of the lookup, posting the code as a ticket address. It opens the progress
     * dialog, and check_nota relies on that dialog still being open when the ticket lookup falls
     * through to it.
     */
    private void check_tiket(final String hasil_scan){
        pDialog.setMessage("Memeriksa Tiket ...");
        showDialog();

        // The body is built from getParams. Volley runs both listeners on the main thread, so they
        // can open dialogs and activities directly.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlWebservice + AppConfig.URL_SCAN_TICKET, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "cek tiket Response: " + response.toString());
                Log.d(TAG, "ID Response: " + hasil_scan);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Android's getString turns a JSON boolean into its text, so both true and
                    // "true" match below. A missing "sukses" throws JSONException and ends in the
                    // catch block.
                    String sukses = jObj.getString("sukses");
                    // Check for success flag in json
                    if (sukses.equals("true")) {
                        // The dialog closes only on this branch; on the fallback branch it stays
                        // open for check_nota.
                        hideDialog();
                        JSONObject data = jObj.getJSONObject("data");
                        String id_sales_ticket = data.getString("id_sales_ticket");
                        String status = data.getString("status");
                        String date = data.getString("visit_datetime");
                        String id_ticket = data.getString("id_ticket");
                        String name = data.getString("ticket_name");
                        String type = data.getString("type");
                        // Keeps the first 10 characters, so visit_datetime must be at least 10
                        // characters long; a "yyyy-MM-dd HH:mm:ss" value is cut to its yyyy-MM-dd
                        // part.
                        String visit_date = date.substring(0, 10);
                        String sale_status = data.getString("sale_status");

                        String pesan = "Scan tiket "+name+" id sale "+id_sales_ticket+" status "+status;
                        // Every log entry on this screen is stamped with the time of the scan.
                        db.insertLog(spf.format(new Date()), pesan, idUser,idMerchant,idClient);

                        SharedPreferences.Editor editor = pref.edit();
                        // apply() writes the flag in the background, so startActivity does not
                        // wait for it.
                        editor.putBoolean(SharedPreferencesManager.KEY_CEK_NOTA, true);
                        editor.apply();
                        Intent intent = new Intent(ScanCekTiketActivity.this, DetailsTicketActivity.class);
                        intent.putExtra("status", status);
                        intent.putExtra("name", name);
                        intent.putExtra("type", type);
                        intent.putExtra("id_sales_ticket", id_sales_ticket);
                        intent.putExtra("visit_date", visit_date);
                        intent.putExtra("sale_status", sale_status);
                        // jenis tells the details screen that the extras describe a ticket rather
                        // than a receipt.
                        intent.putExtra("jenis", StringObject.QRCODE_TICKET);
                        // Together with finish() these flags remove the scanner screen from the
                        // back stack, and NO_HISTORY keeps the details screen out of history once
                        // the user leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                        finish();
                    } else {
                        // Not a ticket code, try it as a receipt
                        check_nota(hasil_scan);
                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    hideDialog();
                    // After a failed lookup the handler is set again and the camera restarted, so
                    // another code can be scanned.
                    mScannerView.setResultHandler(ScanCekTiketActivity.this);
                    mScannerView.startCamera();
                    String pesan = "Scan tiket "+hasil_scan+" gagal "+e.getMessage();
                    db.insertLog(spf.format(new Date()), pesan, idUser,idMerchant,idClient);
                    Toast.makeText(getApplication(), "Terjadi kesalahan pada server", Toast.LENGTH_LONG).show();

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                mScannerView.setResultHandler(ScanCekTiketActivity.this);
                mScannerView.startCamera();
                // If the error carries no message, string concatenation writes "null" into the log
                // text.
                String pesan = "Scan tiket "+hasil_scan+" gagal "+error.getMessage();
                db.insertLog(spf.format(new Date()), pesan, idUser,idMerchant,idClient);
                Toast.makeText(getApplication(), "Tidak dapat terhubung ke server", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to scan ticket url
                Map<String, String> params = new HashMap<String, String>();

                // Volley calls getParams when it builds the POST body, so the merchant id is read
                // from SQLite at that moment rather than taken from idMerchant.
                HashMap<String, String> merchantDetails = db.getMerchantDetails();
                String id_merchant = merchantDetails.get("id_merchant");

                // The code is sent as ticket_address here; check_nota sends the same code as
                // sale_address.
                params.put("ticket_address", hasil_scan);
                params.put("id_merchant", id_merchant);

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_check_ticket");
    }

    /**
     * Second stage, reached only when the ticket reply's "sukses" is not "true". It does not open
     * the progress dialog itself; every path through its handlers closes the one check_tiket
     * opened.
     */
    private void check_nota(final String hasil_scan){
        final StringRequest strReq = new StringRequest(Request.Method.POST,
                urlWebservice + AppConfig.URL_SCAN_RECEIPTS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "cek nota Response: " + response.toString());
                Log.d(TAG, "ID Response: " + hasil_scan);
                try {
                    JSONObject jObj = new JSONObject(response);
                    String sukses = jObj.getString("sukses");
                    // Check for success flag in json
                    if (sukses.equals("true")) {
                        hideDialog();
                        JSONObject data = jObj.getJSONObject("data");
                        // Receipt replies use different keys: the sale id comes from id_sales, and
                        // the status passed on is ticket_taken.
                        String id_sales_ticket = data.getString("id_sales");
                        String status = data.getString("ticket_taken");
                        String date = data.getString("visit_datetime");
                        String sale_status = data.getString("sale_status");

                        String date_visit = date.substring(0, 10);

                        String pesan = "Scan nota id sale "+id_sales_ticket+" status "+status;
                        db.insertLog(spf.format(new Date()), pesan, idUser,idMerchant,idClient);

                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean(SharedPreferencesManager.KEY_CEK_NOTA, true);
                        editor.apply();

                        Intent intent = new Intent(ScanCekTiketActivity.this, DetailsTicketActivity.class);
                        intent.putExtra("status", status);
                        // A receipt carries no single ticket name or type, so both extras are a
                        // single space.
                        intent.putExtra("name", " ");
                        intent.putExtra("type", " ");
                        intent.putExtra("id_sales_ticket", id_sales_ticket);
                        intent.putExtra("visit_date", date_visit);
                        intent.putExtra("sale_status", sale_status);
                        // Marks the extras as a receipt for the details screen.
                        intent.putExtra("jenis", StringObject.QRCODE_RECEIPTS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                        finish();

                    } else {
                        // A reply without success is handled in three ways, checked in order. A
                        // "data" object opens the details screen exactly as a success does,
                        // otherwise a "pesan" text is shown, otherwise a generic message. A reply
                        // with both keys therefore goes to the details screen.
                        hideDialog();
                        if (jObj.has("data")) {
                            JSONObject data = jObj.getJSONObject("data");
                            String id_sales_ticket = data.getString("id_sales");
                            String status = data.getString("ticket_taken");
                            String date = data.getString("visit_datetime");
                            String sale_status = data.getString("sale_status");

                            String date_visit = date.substring(0, 10);

                            String pesan = "Scan nota id sale "+id_sales_ticket+" status "+status;
                            db.insertLog(spf.format(new Date()), pesan, idUser,idMerchant,idClient);

                            SharedPreferences.Editor editor = pref.edit();
                            editor.putBoolean(SharedPreferencesManager.KEY_CEK_NOTA, true);
                            editor.apply();

                            Intent intent = new Intent(ScanCekTiketActivity.this, DetailsTicketActivity.class);
                            intent.putExtra("status", status);
                            intent.putExtra("name", " ");
                            intent.putExtra("type", " ");
                            intent.putExtra("id_sales_ticket", id_sales_ticket);
                            intent.putExtra("visit_date", date_visit);
                            intent.putExtra("sale_status", sale_status);
                            intent.putExtra("jenis", StringObject.QRCODE_RECEIPTS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(intent);
                            finish();
                        } else if (jObj.has("pesan")) {
                            // The server's own message is logged as it is and shown in a dialog
                            // whose close button resumes scanning.
                            String pesan = jObj.getString("pesan");
                            db.insertLog(spf.format(new Date()), pesan, idUser,idMerchant,idClient);
                            messageDialog(pesan);
                        }else{
                            // The log text includes the scanned code, while the dialog shows only
                            // the generic sentence.
                            String pesan = "Scan nota "+ hasil_scan + ", pesan Tidak dapat mengambil data, silahkan ulangi beberapa saat lagi.";
                            db.insertLog(spf.format(new Date()), pesan, idUser,idMerchant,idClient);
                            messageDialog("Tidak dapat mengambil data, silahkan ulangi beberapa saat lagi.");
                        }
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    // Replies that are not JSON, or that lack a key read above, end here: the
                    // dialog closes, scanning resumes and the error text is logged.
                    hideDialog();
                    mScannerView.setResultHandler(ScanCekTiketActivity.this);
                    mScannerView.startCamera();
                    String pesan = "Scan nota "+hasil_scan+" gagal "+e.getMessage();
                    db.insertLog(spf.format(new Date()), pesan, idUser,idMerchant,idClient);
                    Toast.makeText(getApplication(), "Terjadi kesalahan pada server", Toast.LENGTH_LONG).show();

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                mScannerView.setResultHandler(ScanCekTiketActivity.this);
                mScannerView.startCamera();
                // As in check_tiket, an error without a message is logged as "null".
                String pesan = "Scan nota "+hasil_scan+" gagal "+error.getMessage();
                db.insertLog(spf.format(new Date()), pesan, idUser,idMerchant,idClient);
                Toast.makeText(getApplication(), "Tidak dapat terhubung ke server", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to scan receipts url
                Map<String, String> params = new HashMap<String, String>();

                HashMap<String, String> merchantDetails = db.getMerchantDetails();
                String id_merchant = merchantDetails.get("id_merchant");

                // The server receives the receipt code under sale_address, together with the
                // merchant id.
                params.put("sale_address", hasil_scan);
                params.put("id_merchant", id_merchant);

                return params;
            }

        };
        // With zero retries the receipt lookup is posted only once. The timeout is 90,000 ms,
        // which is 90 seconds.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                0,
                1.0f));
        // The ticket request keeps Volley's default retry policy; only this receipt request gets
        // the single long attempt set above.
        AppController.getInstance().addToRequestQueue(strReq, "req_check_nota");
    }

    /**
     * Both helpers check isShowing first, so a second show or a dismiss of a closed dialog does
     * nothing.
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
     * Called from onResume on API 23 and above. When the permission is missing it only asks for
     * it, and the camera is then started from onRequestPermissionsResult.
     */
    public void cameraPermmision(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
            }else{
                mScannerView.setResultHandler(ScanCekTiketActivity.this);
                mScannerView.startCamera();
            }
        }else{
            mScannerView.setResultHandler(ScanCekTiketActivity.this);
            mScannerView.startCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request code is handled here; any other code goes to the superclass
        // alone.
        if (requestCode == MY_CAMERA_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // An interrupted request delivers no results
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mScannerView.setResultHandler(ScanCekTiketActivity.this);
                    mScannerView.startCamera();
                } else {
                    // When the permission is denied the user is sent to MainActivity and this
                    // screen finishes.
                    Toast.makeText(ScanCekTiketActivity.this, "Izin penggunaan kamera tidak diberikan", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ScanCekTiketActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }else{
                mScannerView.setResultHandler(ScanCekTiketActivity.this);
                mScannerView.startCamera();
            }
        }

    }

    @Override
    public void onBackPressed() {
        Intent i;
        i = new Intent(ScanCekTiketActivity.this,MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(i);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks the up arrow as handled after it has been sent down the same path
        // as back.
        onBackPressed();
        return true;
    }

    /**
     * Blocking dialog for server messages and the fallback message. Only its close button
     * dismisses it, and that button is what resumes scanning.
     */
    private void messageDialog(String pesan){
        AlertDialog.Builder builder = new AlertDialog.Builder(ScanCekTiketActivity.this, R.style.MyDialogTheme);
        builder.setCancelable(false);
        builder.setMessage(pesan);

        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // On API 23 and above scanning resumes in place. Below that the close button
                // starts a new instance of this activity and finishes the current one, so onCreate
                // runs again.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                    mScannerView.setResultHandler(ScanCekTiketActivity.this);
                    mScannerView.startCamera();
                }else{
                    Intent intent = new Intent(ScanCekTiketActivity.this, ScanCekTiketActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                    finish();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
