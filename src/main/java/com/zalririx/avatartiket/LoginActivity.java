/*
 * Signs a staff user in and opens MainActivity. A button press checks that both fields are filled,
 * then calls login when MyFunction reports connectivity and loginOffline otherwise; login also
 * falls back to loginOffline when its request fails. A successful server answer goes through
 * saveLogin, and both paths end in startSession, which writes a log row, marks the SessionManager
 * session as logged in and calls openMain. The database, MyFunction and the web service address
 * are set up only when no session exists, because onCreate returns early otherwise.
 */
package com.zalririx.avatartiket;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.MyFunction;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.SessionManager;
import com.zalririx.avatartiket.helper.WebserviceManager;
import com.zalririx.avatartiket.model.User;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. Logs in through the web service and stores the user, merchant, store, users,
 * tickets, payment types and countries in SQLite; offline it checks the users stored at the last
 * login. A stored session goes straight to MainActivity.
 */
public class LoginActivity extends AppCompatActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private EditText txtUsername, txtPassword;
    private TextView tvMessage;
    private ProgressDialog pDialog;
    private SessionManager session;
    /**
     * Stays null when onCreate finds a stored session, since it returns before creating it; only
     * the login paths reached from the button use it.
     */
    private SQLiteHandler db;
    private MyFunction myFunction;
    /**
     * Base address from WebserviceManager; AppConfig.URL_LOGIN is appended to it for each login
     * request.
     */
    private String urlWebservice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(this);
        // A stored session skips the form entirely; the return keeps the layout and views from
        // being built for an activity that openMain has already finished.
        if (session.isLoggedIn()) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);

        db = new SQLiteHandler(this);
        myFunction = new MyFunction(this);
        urlWebservice = new WebserviceManager(getApplicationContext()).getUrlWebservice();
        // Not cancelable, so the user cannot dismiss it while a request runs; only hideDialog in
        // login's listeners closes it.
        pDialog = new ProgressDialog(this, R.style.ProgressTheme);
        pDialog.setCancelable(false);

        txtUsername = (EditText) findViewById(R.id.txtUsername);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        Button btnLogin = (Button) findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so surrounding spaces never reach the server or the MD5
                // hash, and a field of only spaces counts as empty.
                String username = txtUsername.getText().toString().trim();
                String password = txtPassword.getText().toString().trim();
                tvMessage.setVisibility(View.GONE);
                // The checks run in order and stop at the first failure, so an empty username is
                // reported before an empty password, and neither login path starts.
                if (username.isEmpty()) {
                    txtUsername.setError("Nama pengguna tidak boleh kosong");
                    txtUsername.requestFocus();
                } else if (password.isEmpty()) {
                    txtPassword.setError("Kata sandi tidak boleh kosong");
                    txtPassword.requestFocus();
                } else if (myFunction.checkConectivity()) {
                    login(username, password);
                } else {
                    loginOffline(username, password);
                }
            }
        });
    }

    /**
     * Posts the credentials as form fields, built by getParams below, to URL_LOGIN through the
     * shared Volley queue. Volley runs the callbacks later on the main thread, so login returns at
     * once with the dialog still shown.
     */
    private void login(final String username, final String password) {
        pDialog.setMessage("Masuk ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, urlWebservice + AppConfig.URL_LOGIN,
                new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "login Response: " + response);
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Saves the login only when the "sukses" value reads "true"; any other value
                    // shows the server's "message", and a missing key throws into the catch.
                    if (jObj.getString("sukses").equals("true")) {
                        saveLogin(jObj, password);
                    } else {
                        showMessage(jObj.getString("message"));
                    }
                } catch (JSONException e) {
                    // Also catches a JSONException thrown inside saveLogin, so a malformed answer
                    // shows the server-error message instead of ending the callback with an
                    // exception.
                    e.printStackTrace();
                    showMessage("Terjadi kesalahan pada server");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "login Error: " + error.getMessage());
                hideDialog();
                // The server cannot be reached: fall back to the users stored at the last login.
                loginOffline(username, password);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Replaces the stored merchant data with the login answer. Its parts are fetched before the
     * old rows are cleared, so an answer that lacks one leaves them as they were.
     */
    private void saveLogin(JSONObject jObj, String password) throws JSONException {
        JSONObject user = jObj.getJSONObject("user");
        JSONObject merchant = jObj.getJSONObject("merchant");
        JSONObject store = jObj.getJSONObject("store");
        JSONArray users = jObj.getJSONArray("users");
        JSONArray tickets = jObj.getJSONArray("tickets");
        JSONArray paymentTypes = jObj.getJSONArray("payment_type");
        JSONArray countries = jObj.getJSONArray("country");

        // Every table that the answer refills is emptied first, so a user, ticket or payment type
        // the server no longer sends does not survive the new login.
        db.deleteUserLogin();
        db.deleteMerchant();
        db.deleteStore();
        db.deleteAllUser();
        db.deleteAllTicket();
        db.deleteAllPaymentType();
        db.deleteAllCountry();

        // The login row keeps the MD5 of the typed password rather than the plain text, in the
        // same form that loginOffline writes.
        db.addUserLogin(user.getString("email"), user.getString("username"), user.getString("name"),
                MD5(password), user.getString("phone"), user.getInt("level"), user.getInt("id_user"));
        db.addMerchant(merchant.getString("id_merchant"), merchant.getString("id_client"));
        db.addStore(store.getString("id_merchant"), store.getString("kode_merchant"), store.getString("name"),
                store.getString("address"), store.getString("phone"), store.getString("id_kabupaten"),
                store.getString("deleted"), store.getString("previx_va_merchant"),
                store.getString("is_skip_gender_merchant"), store.getString("is_using_insurance_merchant"),
                store.getString("is_one_day_ticket"), store.getString("print_qrcode_merchant"));
        // Each user of the merchant is stored, so loginOffline can check these users later without
        // the server.
        for (int i = 0; i < users.length(); i++) {
            JSONObject c = users.getJSONObject(i);
            db.addUser(c.getInt("id_user"), c.getString("username"), c.getString("password"), c.getString("name"),
                    c.getString("email"), c.getString("phone"), c.getInt("level"), c.getInt("deleted"));
        }
        // Tickets are stored with their hide and deleted flags as sent; SaleFragment later lists
        // only those whose hide is 0.
        for (int i = 0; i < tickets.length(); i++) {
            JSONObject c = tickets.getJSONObject(i);
            db.addTicket(c.getInt("id_ticket"), c.getString("ticket_name"), c.getString("ticket_desc"), c.getInt("price_adult"), c.getInt("price_child"), c.getInt("insurance_adult"), c.getInt("insurance_child"), c.getInt("id_merchant"), c.getInt("deleted"), c.getInt("hide"), c.getString("label_adult"), c.getString("label_child"), c.getString("ticket_type"), c.getInt("is_packet"));
        }
        for (int i = 0; i < paymentTypes.length(); i++) {
            JSONObject c = paymentTypes.getJSONObject(i);
            db.addPaymentType(c.getInt("id_payment"), c.getString("payment_name"), c.getInt("deleted"));
        }
        for (int i = 0; i < countries.length(); i++) {
            JSONObject c = countries.getJSONObject(i);
            db.addCountry(c.getString("id_country"), c.getString("code_country"), c.getString("name_country"));
        }
        // id_user is read as text here, while addUserLogin above took it as an int; startSession
        // only needs text for the log.
        startSession(user.getString("id_user"), merchant.getString("id_merchant"), merchant.getString("id_client"));
    }

    /**
     * Checks the users stored at the last login; the stored merchant and store stay as they are.
     */
    private void loginOffline(String username, String password) {
        // Hashes the typed password the same way saveLogin stored it, so checkLogin compares one
        // hash with another.
        String hashedPassword = MD5(password);
        User user = db.checkLogin(username, hashedPassword);
        if (user == null) {
            showMessage("Tidak dapat terhubung ke server, nama pengguna atau kata sandi tidak ditemukan");
            return;
        }
        // Replaces any existing login row with this user, so screens that read getUserLoginDetails
        // see who signed in offline.
        db.deleteUserLogin();
        db.addUserLogin(user.email, user.username, user.name, hashedPassword, user.phone, user.level, user.id);
        HashMap<String, String> merchant = db.getMerchantDetails();
        startSession(String.valueOf(user.id), merchant.get("id_merchant"), merchant.get("id_client"));
    }

    private void startSession(String idUser, String idMerchant, String idClient) {
        // Current local time on a 24-hour clock with the year first, so the log texts sort in time
        // order.
        String datetimeNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        db.insertLog(datetimeNow, "Staff id " + idUser + " login", idUser, idMerchant, idClient);
        // The flag is set before openMain, so a later launch of LoginActivity goes straight to
        // MainActivity through the check in onCreate.
        session.setLogin(true);
        openMain();
    }

    private void openMain() {
        Intent in = new Intent(this, MainActivity.class);
        startActivity(in);
        // finish removes the login screen from the back stack, so Back from MainActivity does not
        // return to the form.
        finish();
    }

    private void showMessage(String message) {
        // Shown in the label that every button press hides again before validating.
        tvMessage.setText(message);
        tvMessage.setVisibility(View.VISIBLE);
    }

    /**
     * MD5 hex of a password, the same hash ManageCashierAdapter and ManageAdminAdapter store.
     */
    public static String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform's default charset, so the digest is taken over those
            // bytes.
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps two with a
                // leading zero. Byte 0x0A gives 0x10A, then "10a", then "0a"; byte -1 masks to
                // 0xFF, then "1ff", then "ff". The 16-byte digest gives 32 characters.
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        // Reached only when the platform has no MD5 algorithm.
        return null;
    }

    private void showDialog() {
        // The guards let showDialog and hideDialog be called repeatedly without showing or
        // dismissing the dialog twice.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
