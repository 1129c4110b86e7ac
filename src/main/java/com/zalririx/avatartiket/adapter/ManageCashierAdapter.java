/*
 * Shows the merchant's staff accounts in a RecyclerView list and lets the signed-in user edit or
 * delete each one through POST requests to the webservice. The constructor reads the merchant,
 * client and signed-in user ids from the local SQLite store once, and every request and
 * activity-log entry reuses them. A row's edit button opens a form dialog whose save handler
 * checks the input and calls update. The delete button asks for confirmation first and then calls
 * delete. Each request callback writes an activity log, copies a successful change into the local
 * database and then changes the list in place, with one progress dialog shared by both requests.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalririx.avatartiket.R;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.WebserviceManager;
import com.zalririx.avatartiket.model.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter keeps the list reference it was given, so removals made here change the caller's
 * list object as well.
 */
public class ManageCashierAdapter extends RecyclerView.Adapter<ManageCashierAdapter.ViewHolder> {
    private static final String TAG = ManageCashierAdapter.class.getSimpleName();
    /**
     * Backing rows; its order is the adapter position used by removeAt and notifyItemChanged.
     */
    private final List<User> mValues;
    private final Context mContext;
    private String urlWebservice;
    private String datetimeNow;
    private String idMerchant,idClient,idUser;

    /**
     * One non-cancelable progress dialog is shared by delete and update, so only the show and hide
     * guards keep it from being shown twice or dismissed when already hidden.
     */
    private ProgressDialog pDialog;
    private SQLiteHandler db;
    /**
     * Also used to timestamp every activity-log entry at the moment it is written, in the form
     * year-month-day hour:minute:second.
     */
    private SimpleDateFormat spf;
    private WebserviceManager webservice;


    public ManageCashierAdapter(List<User> items, Context context) {
        mValues = items;
        mContext = context;

        //konjkil sqlite
        db = new SQLiteHandler(mContext);

        pDialog = new ProgressDialog(mContext,R.style.ProgressTheme);
        pDialog.setCancelable(false);


        //timestamp
        spf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date newDate = Calendar.getInstance().getTime();
        datetimeNow = spf.format(newDate);

        //url webservice
        webservice = new WebserviceManager(mContext);
        // Base address; each request appends an AppConfig path constant to it.
        urlWebservice = webservice.getUrlWebservice();

        //get merchantdata
        HashMap<String, String> merchantData = db.getMerchantDetails();
        // These ids are read once at construction, so a change in the stored merchant or login
        // details is not seen until a new adapter is built.
        idMerchant = merchantData.get("id_merchant");
        idClient = merchantData.get("id_client");

        //get User logged
        HashMap<String, String> userDetails = db.getUserLoginDetails();
        // Id of the signed-in staff member, written into every activity-log description and log
        // row.
        idUser = userDetails.get("uid");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.manage_user_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The bound item is kept on the holder so the click listeners below act on the row's
        // current user object.
        holder.mItem = mValues.get(position);

        holder.mLevel.setVisibility(View.VISIBLE);
        holder.mLevelView.setVisibility(View.VISIBLE);
        holder.mName.setText(mValues.get(position).name);
        holder.mUsername.setText(mValues.get(position).username);
        holder.mEmail.setText(mValues.get(position).email);
        holder.mPhone.setText(mValues.get(position).phone);

        // Maps the numeric level to a label: 5 shows Kasir, 6 shows Pindai Tiket, and any other
        // value, such as 7, shows Komisi.
        if(mValues.get(position).level==5){ //Level 5 kasir, Level 6 Pindai Tiket, level lainnya komisi
            holder.mLevel.setText("Kasir");
        }else if(mValues.get(position).level==6){
            holder.mLevel.setText("Pindai Tiket");
        }else{
            holder.mLevel.setText("Komisi");
        }

        holder.mBtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time; removeAt's range refresh rebinds the
                // following rows so their captured positions are updated after a delete.
                openForm(holder.mItem,position);
            }
        });

        holder.mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteDialog(holder.mItem,position);
            }
        });
    }

    /**
     * Non-cancelable yes/no prompt, so the user must choose an option; only the positive option
     * starts the delete request.
     */
    private void confirmDeleteDialog(final User user, final int position){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext,R.style.MyDialogTheme);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage("Hapus akun?");

        dialogBuilder.setPositiveButton(R.string.option_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request runs asynchronously, so this dialog closes at once while the
                // progress dialog covers the network call.
                delete(user, position);
                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton(R.string.option_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Posts the user id and merchant id to the delete endpoint. The row leaves the list only after
     * the server answers with sukses equal to true; any other reply, bad JSON or a network error
     * leaves the list unchanged and records an error log entry.
     */
    private void delete(final User user, final int position){
        pDialog.setMessage("Menghapus ...");
        showDialog();

        String tag_string_req = "delete_user";
        StringRequest strReq = new StringRequest(Request.Method.POST, urlWebservice+ AppConfig.URL_DELETE_USER,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "delete user Response: " + response.toString());
                        // Hidden before parsing so the progress dialog closes on every parsed or
                        // unparsed reply.
                        hideDialog();

                        try {
                            JSONObject jObj = new JSONObject(response);
                            // getString throws JSONException when the key is absent, which lands
                            // in the catch below; a JSON boolean true also reads back as the
                            // string true.
                            boolean sukses = jObj.getString("sukses").equals("true") ? true : false;

                            if (sukses) {
                                // Removal happens only after the server confirms, so the list
                                // never drops a row that the server kept.
                                removeAt(position);

                                //input Log aktifitas
                                String description_user = "Staff id "+idUser+" menghapus data user dengan id "+user.id;
                                // The local copy is then updated with an empty password and a
                                // final flag of 1, while update passes 0 in the same slot.
                                db.insertLog(spf.format(new Date()), description_user, idUser, idMerchant, idClient);

                                //input data ke local db
                                db.updateUser(user.id,user.username,"",user.name, user.email, user.phone, user.level, 1);

                                Toast.makeText(mContext, "Akun pengguna berhasil dihapus", Toast.LENGTH_LONG).show();
                            } else {

                                //input Log aktifitas
                                String description_user = "Error Log. Staff id "+idUser+" gagal menghapus data user dengan id "+user.id+". Error : status suskes=false";
                                db.insertLog(spf.format(new Date()), description_user, idUser, idMerchant, idClient);

                                Toast.makeText(mContext, "Gagal menghapus data, terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            //input Log aktifitas
                            String description_user = "Error Log. Staff id "+idUser+" gagal menghapus data user dengan id "+user.id+". Error : "+e.getMessage();
                            db.insertLog(spf.format(new Date()), description_user, idUser, idMerchant, idClient);

                            Toast.makeText(mContext, "Terjadi kesalahan pada server, silahkan ulangi beberapa saat lagi", Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {

            // Network or timeout failure: the row stays in the list, and the progress dialog is
            // hidden last, after the log and the toast.
            @Override
            public void onErrorResponse(VolleyError error) {
                //input Log aktifitas
                String description_user = "Error Log. Staff id "+idUser+" gagal menghapus data user dengan id "+user.id+". Error : "+error.getMessage();
                db.insertLog(spf.format(new Date()), description_user, idUser, idMerchant, idClient);

                Log.e(TAG, "visibility Error: " + error.getMessage());
                Toast.makeText(mContext, "Tidak dapat terhubung ke server, silahkan ulangin beberapa saat lagi.", Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params
                Map<String, String> params = new HashMap<String, String>();
                // The user id is sent as its decimal string form.
                params.put("id_user", String.valueOf(user.id));
                params.put("id_merchant", idMerchant);

                return params;
            }

        };

        // 90000 ms timeout with zero retries, so Volley never resends this POST; the backoff
        // multiplier has no effect with no retries.
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Builds the edit form for one user, filling its fields from the item and preselecting the
     * radio button that matches its level. Only the save button sends data; cancel dismisses the
     * form without any request.
     */
    private void openForm(final User item, final int position){
        final Dialog dialog = new Dialog(mContext,android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.form_cashier);

        final EditText txtName = (EditText)dialog.findViewById(R.id.txtName);
        final EditText txtUsername = (EditText)dialog.findViewById(R.id.txtUsername);
        final EditText txtPassword = (EditText)dialog.findViewById(R.id.txtPassword);
        final EditText txtEmail = (EditText)dialog.findViewById(R.id.txtEmail);
        final EditText txtPhone = (EditText)dialog.findViewById(R.id.txtPhone);
        TextView tvTitle = (TextView)dialog.findViewById(R.id.tvTitle);
        final TextView tvLevel = (TextView)dialog.findViewById(R.id.tvLevel);
        final RadioGroup radioLevel = (RadioGroup)dialog.findViewById(R.id.radioLevel);
        final RadioButton radioKasir = (RadioButton)dialog.findViewById(R.id.radiokasir);
        final RadioButton radioScan = (RadioButton)dialog.findViewById(R.id.radioscan);
        final RadioButton radioKomisi = (RadioButton)dialog.findViewById(R.id.radiocomisi);

        TextView btnCancel = (TextView)dialog.findViewById(R.id.btnCancel);
        TextView btnSave = (TextView)dialog.findViewById(R.id.btnSave);

        //Level 5 kasir, Level 6 Pindai Tiket, level lainnya komisi
        tvLevel.setVisibility(View.VISIBLE);
        radioLevel.setVisibility(View.VISIBLE);
        // Same mapping as the row label: 5 checks Kasir, 6 checks scan, and every other level
        // checks Komisi.
        if(item.level==5){
            radioKasir.setChecked(true);
        }else if(item.level==6){
            radioScan.setChecked(true);
        }else{
            radioKomisi.setChecked(true);
        }

        //reset value
        txtName.setText(item.name);
        txtUsername.setText(item.username);
        // Username and email are shown but disabled, so the values posted on save are the ones the
        // item already had.
        txtUsername.setEnabled(false);
        txtEmail.setText(item.email);
        txtEmail.setEnabled(false);
        txtPhone.setText(item.phone);

        tvTitle.setText(R.string.edit_cashier_title);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverse of the mapping above: Kasir gives 5, scan gives 6, and otherwise 7, so a
                // user whose level was 8 is saved as 7 if left on Komisi.
                int level = radioKasir.isChecked()?5:radioScan.isChecked()?6:7; //level_user
                String name = txtName.getText().toString().trim();
                String username = txtUsername.getText().toString().trim();
                String password = txtPassword.getText().toString().trim(); //leave blank if unchanged
                String email = txtEmail.getText().toString().trim();
                String phone = txtPhone.getText().toString().trim();

                // Checks run from name to username, email, phone and then password; only the first
                // failing field gets the error and the focus.
                if (!name.isEmpty()) {
                    if (!username.isEmpty()) {
                        if(!email.isEmpty()){
                            if(!phone.isEmpty()){
                                // A blank password passes and means the password is left
                                // unchanged; exactly one character is rejected, and two or more,
                                // such as ab, are accepted.
                                if(password.length()!=1){
                                    update(name,username,password,email,phone,level,item,position);
                                    // The form closes only on valid input; on a failed check it
                                    // stays open with the error shown.
                                    dialog.dismiss();
                                }else{
                                    txtPassword.setError("Kata sandi minimal 2 karakter");
                                    txtPassword.requestFocus();
                                }
                            }else{
                                txtPhone.setError("Nomor telepon tidak boleh kosong");
                                txtPhone.requestFocus();
                            }
                        }else {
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
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Posts the edited fields to the update endpoint. On a sukses of true it writes the log,
     * updates the local row, copies the values into the shared item and refreshes that row. No
     * retry policy is set, so Volley's default timeout and retries apply here.
     */
    private void update(final String name, final String username, final String password, final String email, final String phone, final int level, final User item, final int position){
        pDialog.setMessage("Memperbaharui data ...");
        showDialog();

        String tag_string_req = "req_update";

        StringRequest strReq = new StringRequest(Request.Method.POST, urlWebservice+ AppConfig.URL_UPDATE_USER,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "profile Response: " + response.toString());
                        // Closed before parsing so the progress dialog ends on every reply the
                        // server sends back.
                        hideDialog();

                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean sukses = jObj.getString("sukses").equals("true") ? true : false;

                            if (sukses) {
                                // A password of two or more characters is stored as its MD5 hex
                                // digest; a blank one becomes an empty string, which the local
                                // update receives in place of a hash.
                                String hashedPassword = password.length()>1?MD5(password):""; //set "" biar ngerti di masukin databaser in or not

                                //input Log aktifitas
                                String description_user = "Staff id "+idUser+" melakukan perubahan data terhadap user dengan id "+item.id;
                                db.insertLog(spf.format(new Date()), description_user, idUser, idMerchant, idClient);

                                //input data ke local db
                                db.updateUser(item.id,username,hashedPassword,name, email, phone, level, 0);

                                //update data on class refecrence
                                item.name = name;
                                // The shared item object is changed in place, so the list row and
                                // any other holder of this reference see the new values.
                                item.username = username;
                                item.password = password;
                                item.email = email;
                                item.phone = phone;
                                item.phone = phone;
                                // The level is copied last, before the row refresh, so the
                                // relabelled level text appears when the row is rebound.
                                item.level = level;

                                //update layout
                                notifyItemChanged(position);

                            } else {
                                //input Log aktifitas
                                String description_user = "Error Log. Staff id "+idUser+" gagal menghapus data user dengan id "+item.id+". Error : status suskes=false";
                                db.insertLog(spf.format(new Date()), description_user, idUser, idMerchant, idClient);

                                Toast.makeText(mContext, "Gagal mengubah data, terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            //input Log aktifitas
                            String description_user = "Error Log. Staff id "+idUser+" gagal menghapus data user dengan id "+item.id+". Error : "+e.getMessage();
                            db.insertLog(spf.format(new Date()), description_user, idUser, idMerchant, idClient);

                            Toast.makeText(mContext, "Terjadi kesalahan pada server, silahkan ulangi beberapa saat lagi.", Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {

            // On a network failure the item, local database and list stay as they were; only a log
            // entry and a toast are produced.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "visibility Error: " + error.getMessage());
                //input Log aktifitas
                String description_user = "Error Log. Staff id "+idUser+" gagal menghapus data user dengan id "+item.id+". Error : "+error.getMessage();
                db.insertLog(spf.format(new Date()), description_user, idUser, idMerchant, idClient);

                Toast.makeText(mContext, "Tidak dapat terhubung ke server, silahkan ulangi beberapa saat lagi", Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_user", String.valueOf(item.id));
                params.put("name", name);
                params.put("phone", phone);
                // A blank password is left out of the request, matching the blank-means-unchanged
                // rule from the form check.
                if(password.length()>1){ //password is only sent when it was filled in
                    params.put("password", password);
                }
                params.put("email", email);
                params.put("username", username);
                params.put("level", String.valueOf(level));
                // Merchant id read in the constructor is posted with every update.
                params.put("id_merchant", idMerchant);

                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Removes the row at the given position from the list.
     * */
    public void removeAt(int position) {
        // The caller must pass a valid index; an index outside the list throws
        // IndexOutOfBoundsException.
        mValues.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows from this position on so that positions captured by their click
        // listeners shift down by one after the removal.
        notifyItemRangeChanged(position, mValues.size());
    }

    /**
     * Returns the MD5 digest of the string's bytes in the platform default charset as 32 lowercase
     * hex characters.
     */
    public String MD5(String md5) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing with 0x100 forces three hex digits so the leading zero survives: byte
                // 0x0A becomes 0x10A, written 10a, and substring(1,3) gives 0a.
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
        }
        // Reached only when the MD5 algorithm is unavailable, so callers can receive null instead
        // of a digest.
        return null;
    }

    /**
     * Guard keeps a second request from calling show on a dialog that is already visible.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Guard makes hiding harmless when both callbacks or two requests try to close the shared
     * dialog.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }


    @Override
    public int getItemCount() {
        // Reads the live list size, so it drops right after removeAt removes a row.
        return mValues.size();
    }

    /**
     * Caches the row's views once when created so binding does not repeat the findViewById lookups
     * for each row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mName;
        public final TextView mUsername;
        public final TextView mEmail;
        public final TextView mPhone;
        public final TextView mLevel;
        public final TextView mLevelView;
        public final Button mBtnEdit;
        public final Button mBtnDelete;

        /**
         * Set on every bind; the edit and delete listeners read it instead of indexing the list
         * again.
         */
        public User mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mName = (TextView) view.findViewById(R.id.tvName);
            mUsername = (TextView) view.findViewById(R.id.tvUsername);
            mEmail = (TextView) view.findViewById(R.id.tvEmail);
            mPhone = (TextView) view.findViewById(R.id.tvPhone);
            mLevel = (TextView) view.findViewById(R.id.tvLevel);
            mLevelView = (TextView) view.findViewById(R.id.levelView);
            mBtnEdit = (Button) view.findViewById(R.id.btnEdit);
            mBtnDelete = (Button) view.findViewById(R.id.btnDelete);
        }

        @Override
        public String toString() {
            // Adds the displayed name to the default description, which helps tell rows apart in
            // logs.
            return super.toString() + " '" + mName.getText() + "'";
        }
    }
}
