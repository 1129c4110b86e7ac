/*
 * Reads the merchant, client and user ids from SQLite once, then puts a camera scanner into the
 * layout and starts it on each resume, asking for the camera permission first on Android 6 and
 * later. A decoded scan and the Cek button both feed cekTagihan, which posts the number with
 * Volley and shows a blocking progress dialog until a reply or an error arrives. Every outcome
 * writes one log row tagged with the three ids. A found bill leaves its status in
 * SharedPreferences for DetailsScanPaymentVA. Every failure path calls startScanner again so that
 * scanning goes on.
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
import com.google.zxing.Result;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.SharedPreferencesManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes a virtual account bill number by camera scan or typed in, asks the bank whether the bill
 * is paid, stores the answer (STATUS_PAYMENT_VA, ID_SALE_VA) and opens DetailsScanPaymentVA.
 */
public class ScanVerifikasiPembayaranVA extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    /**
     * Tag for the debug log of the bank's raw reply.
     */
    private static final String TAG = ScanVerifikasiPembayaranVA.class.getSimpleName();
    /**
     * Matched in onRequestPermissionsResult so that only this camera request is handled there.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;

    /**
     * Source of the merchant and user ids and the sink of every log row written by cekTagihan.
     */
    private SQLiteHandler db;
    private ProgressDialog pDialog;
    /**
     * The application-wide preferences file that DetailsScanPaymentVA reads the bill status from.
     */
    private SharedPreferences pref;
    private ZXingScannerView mScannerView;
    private EditText inputNomorVA;
    /**
     * Read once in onCreate and attached to every log row; HashMap.get gives null for a missing
     * key, and that null is logged as is.
     */
    private String idMerchant, idClient, idUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_verifikasi_pembayaran_va);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        db = new SQLiteHandler(this);
        pref = getApplicationContext().getSharedPreferences(SharedPreferencesManager.SP_NAME, Context.MODE_PRIVATE);
        // Not cancelable, so the user cannot dismiss it while a check is running; only hideDialog
        // in the reply and error paths closes it.
        pDialog = new ProgressDialog(this, R.style.ProgressTheme);
        pDialog.setCancelable(false);

        HashMap<String, String> merchant = db.getMerchantDetails();
        idMerchant = merchant.get("id_merchant");
        idClient = merchant.get("id_client");
        idUser = db.getUserLoginDetails().get("uid");

        // The scanner view is added in code to the scanpreview frame, and its camera is not
        // started until onResume or the permission result.
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.scanpreview);
        mScannerView = new ZXingScannerView(this);
        contentFrame.addView(mScannerView);

        inputNomorVA = (EditText) findViewById(R.id.input_nomor_va);
        Button btnCek = (Button) findViewById(R.id.btnCek);
        btnCek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes an input of only spaces count as empty, so it gets the field
                // error and sends no request.
                String nomorVA = inputNomorVA.getText().toString().trim();
                if (nomorVA.isEmpty()) {
                    inputNomorVA.setError("Masukan nomor Virtual Account");
                    inputNomorVA.requestFocus();
                } else {
                    cekTagihan(nomorVA);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Below Android 6 the permission is granted at install, so the scanner starts at once;
        // from Android 6 on, a missing grant is requested and the answer arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
        } else {
            startScanner();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while the screen is not in front; onResume starts it again.
        mScannerView.stopCamera();
    }

    private void startScanner() {
        // The handler is set before the camera starts so that the first decoded code already
        // reaches handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void handleResult(Result result) {
        // The scanned text is sent as decoded, without the trim that typed input gets.
        cekTagihan(result.getText());
    }

    /**
     * Asks the bank for the bill's status. A found bill, paid or not, opens DetailsScanPaymentVA;
     * an unknown one shows the bank's message and scanning goes on.
     */
    private void cekTagihan(final String nomorVA) {
        pDialog.setMessage("Memeriksa Tagihan ...");
        // showDialog only shows the dialog if it is not already up, so a second check started
        // quickly does not stack a second dialog.
        showDialog();
        // Taken when the request starts, local time to the second, so every log row of this check
        // carries the start time and not the reply time.
        final String datetimeNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_CEK_TAGIHAN_VA, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "cek tagihan Response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Hidden before the branches; if parsing throws on the line above first, the
                    // catch block hides it instead.
                    hideDialog();
                    // A reply without a "sukses", "sudah_bayar" or "id_sales" value makes
                    // getBoolean or getString throw, which lands in the JSONException path below.
                    if (jObj.getBoolean("sukses")) {
                        boolean sudahBayar = jObj.getBoolean("sudah_bayar");
                        String idSales = jObj.getString("id_sales");

                        String pesan = "Cek tagihan VA " + nomorVA + " id sale " + idSales + " sudah bayar " + sudahBayar;
                        db.insertLog(datetimeNow, pesan, idUser, idMerchant, idClient);

                        // apply updates the in-memory preferences at once and writes to disk
                        // later, so DetailsScanPaymentVA sees the values as soon as it reads them.
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean(SharedPreferencesManager.STATUS_PAYMENT_VA, sudahBayar);
                        editor.putString(SharedPreferencesManager.ID_SALE_VA, idSales);
                        editor.apply();

                        Intent intent = new Intent(ScanVerifikasiPembayaranVA.this, DetailsScanPaymentVA.class);
                        // These flags and finish keep the scanner out of the back stack; its
                        // camera is released through onPause.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                        finish();
                    } else {
                        // An unknown bill keeps the screen open; the bank's message is logged with
                        // the number and then shown in a dialog.
                        String pesan = jObj.getString("message");
                        db.insertLog(datetimeNow, "Cek tagihan VA " + nomorVA + " : " + pesan, idUser, idMerchant, idClient);
                        messageDialog(pesan);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    // A reply that is not the expected JSON resumes scanning right away and shows
                    // a toast; the parser's message goes into the log.
                    startScanner();
                    db.insertLog(datetimeNow, "Cek tagihan VA " + nomorVA + " gagal " + e.getMessage(), idUser, idMerchant, idClient);
                    Toast.makeText(getApplicationContext(), "Terjadi kesalahan pada server Virtual Account", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on connection failures, on HTTP error codes and after the 90 second
                // timeout, and it recovers the same way as a bad reply.
                hideDialog();
                startScanner();
                db.insertLog(datetimeNow, "Cek tagihan VA " + nomorVA + " gagal " + error.getMessage(), idUser, idMerchant, idClient);
                Toast.makeText(getApplicationContext(), "Tidak dapat terhubung ke server Virtual Account", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The VA number is the only form field sent in the POST body.
                params.put("nomor_va", nomorVA);
                return params;
            }
        };

        // Allows 90000 ms, that is 90 s, and 0 retries, so the request is sent exactly once; with
        // no retries the backoff multiplier has no effect.
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Runs on the app-wide request queue under a fixed tag.
        AppController.getInstance().addToRequestQueue(strReq, "req_cek_tagihan_va");
    }

    /**
     * Shows the bank's message; closing it resumes scanning.
     */
    private void messageDialog(String pesan) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        // Not cancelable, so the Close button is the only way out, and that is what restarts the
        // scanner.
        builder.setCancelable(false);
        builder.setMessage(pesan);
        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                startScanner();
            }
        });
        builder.create().show();
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_CAMERA_REQUEST_CODE) {
            // Without the camera the screen is left, as ScanCekTiketActivity does; onResume would
            // otherwise ask again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScanner();
            } else {
                // An empty grant array, which Android returns when the request is interrupted,
                // also ends here and counts as a refusal.
                Toast.makeText(this, "Izin penggunaan kamera tidak diberikan", Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes to MainActivity with the task above it cleared, not to whichever screen
        // opened this one.
        Intent i = new Intent(ScanVerifikasiPembayaranVA.this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(i);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action bar's up arrow behaves exactly like Back.
        onBackPressed();
        return true;
    }
}
