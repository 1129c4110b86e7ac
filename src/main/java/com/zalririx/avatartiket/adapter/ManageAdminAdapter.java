/*
 * Shows a list of user accounts, each with edit and delete buttons. Edits go through a dialog form
 * and deletes through a confirmation dialog, and each then sends a POST to the webservice. On a
 * successful response the adapter updates the local SQLite copy, writes a log entry and changes
 * the list. The constructor reads the merchant, client and logged-in user ids from SQLite once,
 * and every request and log entry reuses them. One progress dialog is shown before each request
 * and hidden from that request's callbacks.
 */
package com.zalririx.avatartiket.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalririx.avatartiket.R;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.WebserviceManager;
import com.zalririx.avatartiket.model.User;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageAdminAdapter extends RecyclerView.Adapter<ManageAdminAdapter.ViewHolder> {
    /**
     * Held by reference, so removeAt and the field changes in update also change the list the
     * caller passed in.
     */
    private final List<User> mValues;
    private final Context mContext;
    private static final String TAG = ManageCashierAdapter.class.getSimpleName();
    /**
     * One non-cancelable progress dialog shared by delete and update; showDialog and hideDialog
     * check isShowing, so calling them twice does nothing extra.
     */
    private ProgressDialog pDialog;
    private String urlWebservice, idMerchant, datetimeNow, idUser, idClient;
    /**
     * Formats the timestamp stored with every log entry written by the request callbacks.
     */
    private SimpleDateFormat spf;
    private WebserviceManager webservice;
    private SQLiteHandler db;

    /**
     * db must be created before the two lookups below, which read the keys id_merchant, id_client
     * and uid from the local store; these values stay fixed for the adapter's lifetime.
     */
    public ManageAdminAdapter(List<User> items, Context context) {
        mValues = items;
        this.mContext = context;
        db = new SQLiteHandler(mContext);
        pDialog = new ProgressDialog(mContext,R.style.ProgressTheme);
        pDialog.setCancelable(false);
        spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        datetimeNow = spf.format(Calendar.getInstance().getTime());
        webservice = new WebserviceManager(mContext);
        urlWebservice = webservice.getUrlWebservice();
        HashMap<String, String> myMerchant = db.getMerchantDetails();
        idMerchant = myMerchant.get("id_merchant");
        idClient = myMerchant.get("id_client");
        HashMap<String, String> myAccount = db.getUserLoginDetails();
        idUser = myAccount.get("uid");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.manage_user_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        holder.mName.setText(mValues.get(position).name);
        holder.mUsername.setText(mValues.get(position).username);
        holder.mEmail.setText(mValues.get(position).email);
        holder.mPhone.setText(mValues.get(position).phone);

        holder.mBtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForm(holder.mItem, position);
            }
        });

        holder.mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteDialog(holder.mItem, position);
            }
        });
    }

    /**
     * The dialog is non-cancelable, so only Yes or No close it. Yes starts the asynchronous delete
     * and dismisses at once, without waiting for the server.
     */
    private void confirmDeleteDialog(final User item, final int pos){
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext, R.style.MyDialogTheme);
        alert.setCancelable(false);
        alert.setMessage("Hapus akun pengguna?");
        alert.setPositiveButton(R.string.option_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                delete(item, pos);
                dialog.dismiss();
            }
        });
        alert.setNegativeButton(R.string.option_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Posts id_user and id_merchant to the delete endpoint. A response whose sukses field is the
     * string "true" removes the row, logs the action and marks the local record. Any other value,
     * a missing sukses key or a non-JSON body is logged as a failure and shown in a toast. Network
     * and HTTP errors go to onErrorResponse.
     */
    private void delete(final User item, final int posi) {

        pDialog.setMessage("Menghapus data ...");
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlWebservice + AppConfig.URL_DELETE_USER, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "delete user Response: " + response.toString());
                // Hidden before parsing, so the progress dialog closes for every server reply,
                // including malformed ones.
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    String sukses = jObj.getString("sukses");
                    if (sukses.equals("true")) {
                        // Uses the position captured at bind time, not a fresh lookup of item in
                        // the list.
                        removeAt(posi);
                        String logMessage = "Staff id "+ idUser + " menghapus data user dengan id "+ item.id;
                        db.insertLog(spf.format(new Date()), logMessage, idUser, idMerchant, idClient);
                        // The local record is rewritten rather than removed. It keeps the
                        // username, name, email, phone and level, gets an empty password and a
                        // final flag of 1, where update passes 0.
                        db.updateUser(item.id, item.username, "", item.name, item.email, item.phone, item.level, 1);
                        Toast.makeText(mContext, "Hapus data pengguna berhasil", Toast.LENGTH_LONG).show();
                    } else {
                        String logMessage = "Error Log. Staff id "+ idUser + " gagal menghapus data user dengan id "+ item.id + ". Error : status suskes=false";
                        db.insertLog(spf.format(new Date()), logMessage, idUser, idMerchant, idClient);
                        Toast.makeText(mContext, "Gagal menghapus data, terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    String logMessage = "Error Log. Staff id "+ idUser + " gagal menghapus data user dengan id "+ item.id + ". Error : "+e.getMessage();
                    db.insertLog(spf.format(new Date()), logMessage, idUser, idMerchant, idClient);
                    Toast.makeText(mContext, "Terjadi kesalahan pada server, silahkan ulangi beberapa saat lagi", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String logMessage = "Error Log. Staff id "+ idUser + " gagal menghapus data user dengan id "+ item.id + ". Error : "+error.getMessage();
                db.insertLog(spf.format(new Date()), logMessage, idUser, idMerchant, idClient);
                Log.e(TAG, "visibility Error: " + error.getMessage());
                Toast.makeText(mContext,
                        "Tidak dapat terhubung ke server, silahkan ulangin beberapa saat lagi.", Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> myMerchant = db.getMerchantDetails();
                String idMerchant = myMerchant.get("id_merchant");
                Map<String, String> params = new HashMap<>();
                params.put("id_user", String.valueOf(item.id));
                params.put("id_merchant", idMerchant);
                return params;
            }

        };
        // 90000 ms gives a 90 second socket timeout. With 0 retries the POST is sent only once, so
        // the backoff multiplier has no effect.
        int socketTimeout = 90000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(strReq, "delete_user");
    }

    /**
     * Reuses the cashier form layout for editing an admin and hides its level selector. Username
     * and email are prefilled but disabled, and name and phone are prefilled and editable. The
     * password field starts empty.
     */
    private void openForm(final User item, final int position){
        final Dialog dialogs = new Dialog(mContext, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
        dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogs.setCancelable(false);
        dialogs.setContentView(R.layout.form_cashier);

        final EditText txtName = (EditText) dialogs.findViewById(R.id.txtName);
        final EditText txtUsername = (EditText) dialogs.findViewById(R.id.txtUsername);
        final EditText txtPassword = (EditText) dialogs.findViewById(R.id.txtPassword);
        final EditText txtEmail = (EditText) dialogs.findViewById(R.id.txtEmail);
        final EditText txtPhone = (EditText) dialogs.findViewById(R.id.txtPhone);
        TextView tvTitle = (TextView) dialogs.findViewById(R.id.tvTitle);
        TextView btnCancel = (TextView) dialogs.findViewById(R.id.btnCancel);
        TextView btnSave = (TextView) dialogs.findViewById(R.id.btnSave);
        RadioGroup radioGroup = (RadioGroup) dialogs.findViewById(R.id.radioLevel);
        radioGroup.setVisibility(View.GONE);

        txtName.setText(item.name);
        txtUsername.setText(item.username);
        txtUsername.setEnabled(false);
        txtEmail.setText(item.email);
        txtEmail.setEnabled(false);
        txtPhone.setText(item.phone);
        tvTitle.setText(R.string.edit_admin_title);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = txtName.getText().toString().trim();
                String username = txtUsername.getText().toString().trim();
                String password = txtPassword.getText().toString().trim();
                String email = txtEmail.getText().toString().trim();
                String phone = txtPhone.getText().toString().trim();
                // Checks name, username, email, phone and then password, in that order. The first
                // failing field gets an error and focus, and the dialog stays open. The password
                // check rejects only a length of exactly 1: an empty field ("") passes, "a" is
                // rejected and "ab" passes. An empty field then means no password change, because
                // update hashes and sends the password only when its length is above 1.
                if (!name.isEmpty()) {
                    if (!username.isEmpty()) {
                        if (!email.isEmpty()) {
                            if (!phone.isEmpty()) {
                                if (password.length() != 1) {
                                    update(name, username, password, email, phone, item, position);
                                    // The form closes as soon as the request is queued. The result
                                    // is reported only by update's callbacks, and the typed values
                                    // are not kept if the request fails.
                                    dialogs.dismiss();
                                } else {
                                    txtPassword.setError("Kata sandi minimal 2 karakter");
                                    txtPassword.requestFocus();
                                }
                            } else {
                                txtPhone.setError("Nomor telepon tidak boleh kosong");
                                txtPhone.requestFocus();
                            }
                        } else {
                            txtEmail.setError("Email tidak boleh kosong");
                            txtEmail.requestFocus();
                        }
                    } else {
                        txtUsername.setError("Nama pengguna tidak boleh kosong");
                        txtUsername.requestFocus();
                    }
                } else {
                    txtName.setError("Nama tidak boleh kosong");
                    txtName.requestFocus();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
            }
        });
        dialogs.show();
    }

    /**
     * Posts the edited fields to the update endpoint. A sukses value of "true" logs the change,
     * rewrites the local record and updates the shared User object so the row can be rebound.
     * Other values and JSON errors are logged and shown in a toast.
     */
    private void update(final String name, final String username, final String password,
                        final String email, final String phone,
                        final User item, final int position) {

        pDialog.setMessage("Memperbaharui data ...");
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlWebservice + AppConfig.URL_UPDATE_USER, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "profile Response: " + response.toString());
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    String sukses = jObj.getString("sukses");
                    if (sukses.equals("true")) {
                        String passwordUser = "";
                        // Example: an empty password leaves passwordUser as "" for the local
                        // update, while "secret" is stored as its MD5 hex digest.
                        if(password.length()>1)
                            passwordUser = MD5(password);

                        String logMessage = "Staff id "+ idUser + " melakukan perubahan data terhadap user dengan id "+ item.id;
                        db.insertLog(spf.format(new Date()), logMessage, idUser, idMerchant, idClient);
                        // The local record is written with the fixed level 4, the same value sent
                        // as the level parameter, and a final flag of 0.
                        db.updateUser(item.id, username, passwordUser, name, email, phone, 4, 0);
                        // Changes the User object held in mValues so that the rebind triggered by
                        // notifyItemChanged shows the new values.
                        item.name = name;
                        item.username = username;
                        item.password = password;
                        item.email = email;
                        item.phone = phone;
                        notifyItemChanged(position);
                    } else {
                        String logMessage = "Error Log. Staff id "+ idUser + " gagal edit data user dengan id "+ item.id + ". Error : status suskes=false";
                        db.insertLog(spf.format(new Date()), logMessage, idUser, idMerchant, idClient);
                        Toast.makeText(mContext, "Gagal mengubah data, terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    String logMessage = "Error Log. Staff id "+ idUser + " gagal edit data user dengan id "+ item.id + ". Error : "+e.getMessage();
                    db.insertLog(spf.format(new Date()), logMessage, idUser, idMerchant, idClient);
                    Toast.makeText(mContext, "Terjadi kesalahan pada server, silahkan ulangi beberapa saat lagi.", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(TAG, "visibility Error: " + error.getMessage());
                String logMessage = "Error Log. Staff id "+ idUser + " gagal menghapus data user dengan id "+ item.id + ". Error : "+error.getMessage();
                db.insertLog(spf.format(new Date()), logMessage, idUser, idMerchant, idClient);
                Toast.makeText(mContext,
                        "Tidak dapat terhubung ke server, silahkan ulangi beberapa saat lagi", Toast.LENGTH_LONG).show();
                hideDialog();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("id_user", String.valueOf(item.id));
                params.put("name", name);
                params.put("phone", phone);
                if(password.length()>1)
                    params.put("password", password);
                params.put("email", email);
                params.put("username", username);
                params.put("level", "4");
                params.put("id_merchant", idMerchant);

                return params;
            }

        };
        // Same policy as delete: a 90 second timeout and no retries.
        int socketTimeout = 90000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        strReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(strReq, "req_update");
    }

    /**
     * notifyItemRemoved animates the removal. notifyItemRangeChanged then rebinds the rows from
     * position onward, so their click listeners capture their new positions. Example: after row 1
     * of 3 is removed, the user formerly at 2 is rebound with position 1.
     */
    public void removeAt(int position) {
        mValues.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mValues.size());
    }

    /**
     * Both helpers test isShowing first, so a callback that hides the dialog twice, or a new
     * request while it is showing, is harmless.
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
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset. The
     * result is 32 characters for the 16-byte digest, or null if MD5 is unavailable.
     */
    public String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing with 0x100 forces three hex digits, and substring(1,3) keeps the last
                // two, so leading zeros survive. Example: byte 0x0A gives 0x10A, then "10a", then
                // "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Caches the row's views from manage_user_item once per holder. mItem is reassigned on every
     * bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mName, mUsername, mEmail, mPhone;
        public final Button mBtnEdit, mBtnDelete;
        public User mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mName = (TextView) view.findViewById(R.id.tvName);
            mUsername = (TextView) view.findViewById(R.id.tvUsername);
            mEmail = (TextView) view.findViewById(R.id.tvEmail);
            mPhone = (TextView) view.findViewById(R.id.tvPhone);
            mBtnEdit = (Button) view.findViewById(R.id.btnEdit);
            mBtnDelete = (Button) view.findViewById(R.id.btnDelete);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mName.getText() + "'";
        }
    }
}
