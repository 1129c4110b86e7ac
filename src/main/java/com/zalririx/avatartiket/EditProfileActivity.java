/*
 * Lets the logged-in user change their name, their phone and, optionally, their password, then
 * writes the change to the webservice and, on success, to both local user tables. onCreate loads
 * the login row from SQLite and prefills the form; save validates the fields and calls update,
 * whose Volley listeners update the local store, log the action and close the screen. Email,
 * username and level cannot be edited and are resent from the stored login row.
 */
package com.zalririx.avatartiket;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.WebserviceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the logged-in user's own name, phone and password (the old password is checked against
 * the stored MD5 when a new one is entered).
 */
public class EditProfileActivity extends AppCompatActivity {
    private static final String TAG = EditProfileActivity.class.getSimpleName();
    private EditText txtName, txtPhone, txtOldPassword, txtPassword;
    private ProgressDialog pDialog;
    private SQLiteHandler db;
    /**
     * The login row is read once in onCreate; update reads the email, username, level and stored
     * password hash from it.
     */
    private HashMap<String, String> user;
    private String urlWebservice, idMerchant, idClient, idUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        db = new SQLiteHandler(this);
        pDialog = new ProgressDialog(this, R.style.ProgressTheme);
        pDialog.setCancelable(false);
        urlWebservice = new WebserviceManager(getApplicationContext()).getUrlWebservice();

        HashMap<String, String> merchant = db.getMerchantDetails();
        idMerchant = merchant.get("id_merchant");
        idClient = merchant.get("id_client");
        user = db.getUserLoginDetails();
        idUser = user.get("uid");

        txtName = (EditText) findViewById(R.id.txtName);
        txtPhone = (EditText) findViewById(R.id.txtPhone);
        txtOldPassword = (EditText) findViewById(R.id.txtOldPassword);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        Button btnSave = (Button) findViewById(R.id.btnSave);

        txtName.setText(user.get("name"));
        txtPhone.setText(user.get("phone"));

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Inputs are trimmed, so text made only of spaces counts as empty.
        String name = txtName.getText().toString().trim();
        String phone = txtPhone.getText().toString().trim();
        String oldPassword = txtOldPassword.getText().toString().trim();
        String password = txtPassword.getText().toString().trim(); //leave blank if unchanged

        // Checks run in order, and only the first failing field gets an error and focus.
        if (name.isEmpty()) {
            txtName.setError("Nama tidak boleh kosong");
            txtName.requestFocus();
        } else if (phone.isEmpty()) {
            txtPhone.setError("Nomor telepon tidak boleh kosong");
            txtPhone.requestFocus();
        } else if (password.length() == 1) {
            txtPassword.setError("Kata sandi minimal 2 karakter");
            txtPassword.requestFocus();
        } else if (!password.isEmpty()
                && !LoginActivity.MD5(oldPassword).equals(db.getPasswordUser(idUser).get("password"))) {
            txtOldPassword.setError("Kata sandi lama salah");
            txtOldPassword.requestFocus();
        } else {
            update(name, phone, password);
        }
    }

    private void update(final String name, final String phone, final String password) {
        pDialog.setMessage("Memperbaharui data ...");
        showDialog();
        // Captured before the request, so success and failure logs carry the time the save was
        // sent.
        final String datetimeNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());

        StringRequest strReq = new StringRequest(Request.Method.POST, urlWebservice + AppConfig.URL_UPDATE_USER,
                new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "profile Response: " + response);
                // Hidden before parsing, so the dialog closes whatever the body contains.
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getString turns a boolean true into "true", so a sukses of either true or
                    // "true" counts as success.
                    if (jObj.getString("sukses").equals("true")) {
                        // Only a new password of two or more characters is hashed; otherwise the
                        // hash stays empty to mark it unchanged.
                        String hashedPassword = password.length() > 1 ? LoginActivity.MD5(password) : "";
                        int id = Integer.valueOf(idUser);
                        int level = Integer.valueOf(user.get("level"));
                        db.insertLog(datetimeNow, "Staff id " + idUser + " melakukan perubahan data terhadap user dengan id " + idUser, idUser, idMerchant, idClient);
                        // The users-table row gets the new name and phone along with the login
                        // row's email, username and level, keeping the two tables in step.
                        db.updateUser(id, user.get("username"), hashedPassword, name, user.get("email"), phone, level, 0);
                        // user_login has no update method: its one row is written again.
                        db.deleteUserLogin();
                        // When no new password was set, the login row keeps its previous hash
                        // taken from user.
                        db.addUserLogin(user.get("email"), user.get("username"), name,
                                hashedPassword.isEmpty() ? user.get("password") : hashedPassword, phone, level, id);
                        Toast.makeText(getApplicationContext(), "Profil berhasil diubah", Toast.LENGTH_LONG).show();
                        // Because the screen closes only on success, the form stays filled in for
                        // another try after a failure.
                        finish();
                    } else {
                        db.insertLog(datetimeNow, "Error Log. Staff id " + idUser + " gagal edit data user dengan id " + idUser + ". Error : status suskes=false", idUser, idMerchant, idClient);
                        Toast.makeText(getApplicationContext(), "Gagal mengubah data, terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    db.insertLog(datetimeNow, "Error Log. Staff id " + idUser + " gagal edit data user dengan id " + idUser + ". Error : " + e.getMessage(), idUser, idMerchant, idClient);
                    Toast.makeText(getApplicationContext(), "Terjadi kesalahan pada server, silahkan ulangi beberapa saat lagi.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "profile Error: " + error.getMessage());
                db.insertLog(datetimeNow, "Error Log. Staff id " + idUser + " gagal edit data user dengan id " + idUser + ". Error : " + error.getMessage(), idUser, idMerchant, idClient);
                Toast.makeText(getApplicationContext(), "Tidak dapat terhubung ke server, silahkan ulangi beberapa saat lagi", Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_user", idUser);
                params.put("name", name);
                params.put("phone", phone);
                if (password.length() > 1) { //password is only sent when it was filled in
                    params.put("password", password);
                }
                params.put("email", user.get("email"));
                params.put("username", user.get("username"));
                // The request carries the full user record, with email, username and level taken
                // unchanged from the login row.
                params.put("level", user.get("level"));
                params.put("id_merchant", idMerchant);
                return params;
            }
        };
        // The request is queued with the tag "req_update"; nothing here retries it, so a failure
        // needs a fresh press of Save.
        AppController.getInstance().addToRequestQueue(strReq, "req_update");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back and simply closes this screen.
        onBackPressed();
        return true;
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
