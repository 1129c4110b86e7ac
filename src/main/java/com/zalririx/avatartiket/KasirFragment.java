/*
 * Shows the merchant's users of chosen levels from the local SQLite store and lets the user add
 * one through a dialog form opened by the activity's fab. onCreateView filters the stored users
 * through isListed and binds them with createAdapter; openForm builds the dialog, prepareForm sets
 * it up and chosenLevel picks the level on save. AdminFragment overrides those four protected
 * hooks to reuse the page. addUser posts the new user and, on success, stores it locally and
 * appends it to the list the adapter shows.
 */
package com.zalririx.avatartiket;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalririx.avatartiket.adapter.ManageCashierAdapter;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.WebserviceManager;
import com.zalririx.avatartiket.model.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Level-4 page listing the users of levels 5 (cashier), 6 (ticket scanner) and 7 (commission);
 * MainActivity's fab adds one. AdminFragment does the same for the admins.
 */
public class KasirFragment extends Fragment {
    private static final String TAG = "KasirFragment";
    /**
     * Shared with the adapter, which is given this same list; additions go here, followed by
     * notifyItemInserted.
     */
    private final List<User> users = new ArrayList<User>();
    private RecyclerView.Adapter adapter;
    private ProgressDialog pDialog;
    private SQLiteHandler db;
    /**
     * datetimeNow is fixed when the view is created, so every log line this page writes carries
     * that time rather than the time of the action.
     */
    private String urlWebservice, idMerchant, idClient, idUser, datetimeNow;

    public KasirFragment() {
    }

    public static KasirFragment newInstance() {
        return new KasirFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kasir, container, false);

        db = new SQLiteHandler(getContext());
        pDialog = new ProgressDialog(getContext(), R.style.ProgressTheme);
        pDialog.setCancelable(false);
        urlWebservice = new WebserviceManager(getContext()).getUrlWebservice();

        datetimeNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        HashMap<String, String> merchant = db.getMerchantDetails();
        idMerchant = merchant.get("id_merchant");
        idClient = merchant.get("id_client");
        idUser = db.getUserLoginDetails().get("uid");

        // Cleared first because the fragment, and this list, can outlive its view; recreating the
        // view would otherwise add each user again.
        users.clear();
        for (User user : db.getUserDetails()) {
            if (isListed(user)) {
                users.add(user);
            }
        }
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = createAdapter(users);
        recyclerView.setAdapter(adapter);

        // The fab belongs to the activity; each created view sets its listener anew, replacing any
        // earlier one, so the page created last handles the press.
        FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForm();
            }
        });
        return view;
    }

    private void openForm() {
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only Cancel or a successful Save closes the form.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.form_cashier);

        final EditText txtName = (EditText) dialog.findViewById(R.id.txtName);
        final EditText txtUsername = (EditText) dialog.findViewById(R.id.txtUsername);
        final EditText txtPassword = (EditText) dialog.findViewById(R.id.txtPassword);
        final EditText txtEmail = (EditText) dialog.findViewById(R.id.txtEmail);
        final EditText txtPhone = (EditText) dialog.findViewById(R.id.txtPhone);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        TextView btnSave = (TextView) dialog.findViewById(R.id.btnSave);

        // Runs before the listeners are set and before show, so subclasses can hide or preset
        // widgets that the Save handler later reads.
        prepareForm(dialog, tvTitle);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The level is read at press time, so a radio change made just before Save is
                // used.
                int level = chosenLevel(dialog);
                String name = txtName.getText().toString().trim();
                String username = txtUsername.getText().toString().trim();
                String password = txtPassword.getText().toString().trim();
                String email = txtEmail.getText().toString().trim();
                String phone = txtPhone.getText().toString().trim();

                // Fields are checked in order, and only the first empty one gets an error and
                // focus; Save keeps the form open until all five are filled.
                if (name.isEmpty()) {
                    txtName.setError("Nama tidak boleh kosong");
                    txtName.requestFocus();
                } else if (username.isEmpty()) {
                    txtUsername.setError("Nama pengguna tidak boleh kosong");
                    txtUsername.requestFocus();
                } else if (password.isEmpty()) {
                    txtPassword.setError("Kata sandi tidak boleh kosong");
                    txtPassword.requestFocus();
                } else if (email.isEmpty()) {
                    txtEmail.setError("Email tidak boleh kosong");
                    txtEmail.requestFocus();
                } else if (phone.isEmpty()) {
                    txtPhone.setError("Nomor telepon tidak boleh kosong");
                    txtPhone.requestFocus();
                } else {
                    addUser(name, username, password, email, phone, level);
                    // The form closes as soon as the request is queued; the outcome is reported
                    // later by toast.
                    dialog.dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    protected boolean isListed(User user) {
        // Any other level, including 4, is left out of this page.
        return user.level == 5 || user.level == 6 || user.level == 7;
    }

    protected RecyclerView.Adapter createAdapter(List<User> users) {
        return new ManageCashierAdapter(users, getContext());
    }

    protected void prepareForm(Dialog dialog, TextView tvTitle) {
        dialog.findViewById(R.id.tvLevel).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.radioLevel).setVisibility(View.VISIBLE);
        ((RadioButton) dialog.findViewById(R.id.radiokasir)).setChecked(true);
        tvTitle.setText(R.string.add_cashier_title);
    }

    protected int chosenLevel(Dialog dialog) {
        // Cashier gives 5, scanner gives 6, and any other state, the third radio included, gives
        // 7; e.g. with radioscan checked the result is 6.
        return ((RadioButton) dialog.findViewById(R.id.radiokasir)).isChecked() ? 5
                : ((RadioButton) dialog.findViewById(R.id.radioscan)).isChecked() ? 6 : 7;
    }

    private void addUser(final String name, final String username, final String password, final String email,
                         final String phone, final int level) {
        pDialog.setMessage("Menyimpan ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, urlWebservice + AppConfig.URL_ADD_USER,
                new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "add user Response: " + response);
                // The progress dialog is closed first on every response, including unparsable
                // ones.
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getString("sukses").equals("true")) {
                        // The id the server assigned becomes the local id, keeping the SQLite row
                        // and the list item matched to the server record.
                        int id = jObj.getInt("id_user");
                        // Only the MD5 hash is kept locally, the same form EditProfileActivity
                        // compares old passwords against.
                        String hashedPassword = LoginActivity.MD5(password);
                        db.insertLog(datetimeNow, "Staff id " + idUser + " menambahkan user baru, id " + id, idUser, idMerchant, idClient);
                        db.addUser(id, username, hashedPassword, name, email, phone, level, 0);
                        users.add(new User(id, username, hashedPassword, name, email, phone, level));
                        // The new user is the last element, e.g. with three listed users it goes
                        // to index 3, which is the position notifyItemInserted is given.
                        adapter.notifyItemInserted(users.size() - 1);
                        Toast.makeText(getContext(), "Akun pengguna berhasil ditambahkan", Toast.LENGTH_LONG).show();
                    } else {
                        db.insertLog(datetimeNow, "Error Log. Staff id " + idUser + " gagal menambahkan data user. Error : status suskes=false", idUser, idMerchant, idClient);
                        // The server's own message is shown; if that key is missing, the
                        // JSONException path below runs instead.
                        Toast.makeText(getContext(), jObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    db.insertLog(datetimeNow, "Error Log. Staff id " + idUser + " gagal menambahkan data user. Error : " + e.getMessage(), idUser, idMerchant, idClient);
                    Toast.makeText(getContext(), "Terjadi kesalahan pada server, silahkan ulangi beberapa saat lagi", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "add user Error: " + error.getMessage());
                db.insertLog(datetimeNow, "Error Log. Staff id " + idUser + " gagal menambahkan data user. Error : " + error.getMessage(), idUser, idMerchant, idClient);
                Toast.makeText(getContext(), "Tidak dapat terhubung ke server, silahkan ulangi beberapa saat lagi", Toast.LENGTH_LONG).show();
                // On a network error, the dialog is hidden only after the log entry and the toast.
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                // The plain password goes to the server, while the local copy keeps its hash.
                params.put("password", password);
                params.put("name", name);
                params.put("email", email);
                params.put("phone", phone);
                // level is sent as text, e.g. "5" for a cashier.
                params.put("level", String.valueOf(level));
                params.put("id_merchant", idMerchant);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_add_user");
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
