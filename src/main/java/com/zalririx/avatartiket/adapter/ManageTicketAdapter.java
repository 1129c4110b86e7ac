/*
 * Shows a list of Ticket objects as RecyclerView rows and lets staff edit or delete each ticket
 * through a remote web service. Each change the server accepts is then mirrored into the local
 * SQLite store. The constructor reads the merchant, client and logged-in user ids from
 * SQLiteHandler once, and these ids tag every log row written later. Editing runs from a row
 * button through openForm, which validates the dialog and calls updateTicket; deleting runs
 * through confirmDeleteDialog into delete. Both send a Volley POST, show one shared ProgressDialog
 * while waiting, and change the list and local table only when the JSON reply's sukses reads
 * "true".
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
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalririx.avatartiket.R;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.WebserviceManager;
import com.zalririx.avatartiket.model.Ticket;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageTicketAdapter extends RecyclerView.Adapter<ManageTicketAdapter.ViewHolder> {
    private static final String TAG = ManageTicketAdapter.class.getSimpleName();
    /**
     * Keeps the same List object the caller passed in, so removeAt and the in-place edits in
     * updateTicket also change the caller's list.
     */
    private final List<Ticket> mValues;
    private final Context mContext;
    private SQLiteHandler db;
    private WebserviceManager webservice;
    private String urlWebservice;
    private String idMerchant;
    private String idClient;
    private String idUser;
    /**
     * One dialog is reused by delete and updateTicket. setCancelable(false) stops the back button
     * from closing it, so each response path ends by calling hideDialog.
     */
    private ProgressDialog pDialog;
    private String datetimeNow;
    /**
     * Shared timestamp format for every log row. It is only used on the main thread, in the
     * constructor and in Volley's response and error callbacks.
     */
    private SimpleDateFormat spf;

    /**
     * The merchant, client and user ids are read once here, so a change after construction does
     * not reach the log rows. The getParams methods re-read id_merchant from the database for each
     * request instead.
     */
    public ManageTicketAdapter(List<Ticket> items, Context cntx) {
        mValues = items;
        mContext = cntx;
        db = new SQLiteHandler(mContext);
        pDialog = new ProgressDialog(mContext,R.style.ProgressTheme);
        pDialog.setCancelable(false);
        spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        datetimeNow = spf.format(Calendar.getInstance().getTime());

        webservice = new WebserviceManager(mContext);
        // Base URL; delete and updateTicket append an AppConfig endpoint path to it by string
        // concatenation.
        urlWebservice = webservice.getUrlWebservice();
        HashMap<String, String> merchant = db.getMerchantDetails();
        idMerchant = merchant.get("id_merchant");
        idClient = merchant.get("id_client");

        //GET ID-STAFF yang sedang login
        HashMap<String, String> user = db.getUserLoginDetails();
        // uid of the logged-in staff member. It goes into every log description and is also passed
        // as the user column of db.insertLog.
        idUser = user.get("uid");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.manage_ticket_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // hitung() runs on the ticket each time the row binds, before any of its fields are read
        // for display.
        mValues.get(position).hitung();
        holder.mItem = mValues.get(position);
        holder.mNameView.setText(mValues.get(position).name);
        holder.mAdultLabel.setText(mValues.get(position).labelAdult);
        holder.mChildLabel.setText(mValues.get(position).labelChild);
        // Prices and insurance amounts are formatted separately in updateView; the name and labels
        // are set as plain text above.
        updateView(holder, position);

        // The listeners capture the position at bind time. After removeAt, notifyItemRangeChanged
        // rebinds the rows that follow, so their captured positions move down with the list.
        holder.mBtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // holder.mItem is the same object stored in mValues, so the in-place field updates
                // in updateTicket show up in the list.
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
     * The dialog cannot be cancelled, so the user must pick yes or no. Only yes reaches delete,
     * and the row is removed only after the server confirms.
     */
    private void confirmDeleteDialog(final Ticket ticket, final int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext, R.style.MyDialogTheme);
        dialog.setCancelable(false);
        dialog.setMessage("Hapus data tiket?");
        dialog.setPositiveButton(R.string.option_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // delete only queues the request and returns at once, so this dialog closes before
                // the server replies.
                delete(ticket, position);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.option_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Posts id_ticket and id_merchant. When sukses is "true" it removes the row, writes a log row,
     * then calls db.updateTicket with the ticket's own values and 1 in the eighth argument, where
     * the edit path passes 0. The local record is rewritten with that flag, not dropped.
     */
    private void delete(final Ticket ticket, final int position) {
        // Tag under which AppController queues this request.
        String tag_string_req = "req_tiket";
        pDialog.setMessage("Menghapus ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlWebservice + AppConfig.URL_DELETE_TICKET, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "delete ticket Response: " + response.toString());
                // Closed before parsing, so the progress dialog goes away on success, on a false
                // status and on a JSON error alike.
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    String sukses = jObj.getString("sukses");
                    // getString turns a JSON boolean into its text, so both a boolean true and the
                    // string "true" pass this check. Any other value takes the else branch.
                    if (sukses.equals("true")) {
                        // Runs before the log and the local update. The captured ticket stays
                        // usable after it leaves the list because the closure still holds it.
                        removeAt(position);

                        //insert LOG
                        String desc_log = "Staff id " + idUser + " menghapus data tiket dengan id " + ticket.id;
                        db.insertLog(spf.format(new Date()), desc_log, idUser, idMerchant, idClient);
                        // Same field order as the edit path: id, name, desc, adult price and
                        // commission, child price and commission, the 1 flag, hide, labels,
                        // category, packet.
                        db.updateTicket(ticket.id, ticket.name, ticket.desc, ticket.adultPrice, ticket.adultCommission,
                                ticket.childPrice, ticket.childCommision, 1, ticket.hide, ticket.labelAdult, ticket.labelChild
                        ,ticket.category, ticket.packet);


                    } else {
                        //error jika sukses = false
                        String desc_log = "Error Log. Staff id " + idUser + " gagal menghapus data user dengan id "
                                + ticket.id + ". Error : " + "status suskes=false";
                        // A reply that parses but reports failure is logged locally and shown as a
                        // toast. The list is left unchanged.
                        db.insertLog(spf.format(new Date()), desc_log, idUser, idMerchant, idClient);

                        Toast.makeText(mContext, "Gagal menghapus tiket, terjadi kesalahan pada server",
                                Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();

                    //insert LOG
                    String desc_log = "Error Log. Staff id " + idUser + " gagal menghapus data tiket dengan id "
                            + ticket.id + ". Error : " + e.getMessage();
                    // Reached when the body is not JSON or lacks the sukses key, because getString
                    // throws on a missing key.
                    db.insertLog(spf.format(new Date()), desc_log, idUser, idMerchant, idClient);

                    Toast.makeText(mContext, "Terjadi kesalahan pada server, silahkan ulangi beberapa saat lagi",
                            Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "visibility Error: " + error.getMessage());

                //insert LOG
                String desc_log = "Error Log. Staff id " + idUser + " gagal menghapus data tiket dengan id "
                        + ticket.id + ". Error : " + error.getMessage();
                // A network or HTTP failure is logged with Volley's message, which may be null and
                // is then joined in as text.
                db.insertLog(spf.format(new Date()), desc_log, idUser, idMerchant, idClient);
                Log.e(TAG, "visibility Error: " + error.getMessage());
                Toast.makeText(mContext, "Tidak dapat terhubung ke server, silahkan ulangin beberapa saat lagi.",
                        Toast.LENGTH_LONG).show();
                // Closes the progress dialog last on this path, after the log row and the toast.
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so this reads the
                // merchant id at send time rather than using the idMerchant field.
                HashMap<String, String> merchant = db.getMerchantDetails();
                String mIdMerchant = merchant.get("id_merchant");

                // Posting parameters to url
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_ticket", String.valueOf(ticket.id));
                params.put("id_merchant", mIdMerchant);

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Builds a modal, untitled form filled in from the ticket. Save validates the fields and hands
     * the trimmed strings to updateTicket.
     */
    private void openForm(final Ticket ticket, final int position) {
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.form_ticket);

        HashMap<String, String> store = db.getStoreDetails();
        // The insurance inputs are hidden only when this value is exactly "0"; any other value
        // leaves them visible.
        String isUsingInsurance = store.get("is_using_insurance_merchant");

        final EditText txtName = (EditText) dialog.findViewById(R.id.txtName);
        final EditText txtAdultPrice = (EditText) dialog.findViewById(R.id.txtAdultPrice);
        final EditText txtAdultInsurance = (EditText) dialog.findViewById(R.id.txtAdultInsurance);
        final EditText txtChildPrice = (EditText) dialog.findViewById(R.id.txtChildPrice);
        final EditText txtChildInsurance = (EditText) dialog.findViewById(R.id.txtChildInsurance);
        final EditText txtAdultLabel = (EditText) dialog.findViewById(R.id.txtAdultLabel);
        final EditText txtChildLabel = (EditText) dialog.findViewById(R.id.txtChildLabel);

        final RadioButton radioShow = (RadioButton) dialog.findViewById(R.id.radioShow);
        final RadioButton radioHide = (RadioButton) dialog.findViewById(R.id.radioHide);

        final RadioButton radioSingle = (RadioButton) dialog.findViewById(R.id.radioSingle);
        final RadioButton radioGroup = (RadioButton) dialog.findViewById(R.id.radioGroup);

        final RadioButton radioNusantara = (RadioButton) dialog.findViewById(R.id.radioNusantara);
        final RadioButton radioMancanegara = (RadioButton) dialog.findViewById(R.id.radioMancanegara);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        TextView btnSave = (TextView) dialog.findViewById(R.id.btnSave);

        TextView hintAdultInsurance = (TextView) dialog.findViewById(R.id.hintAdultInsurance);
        TextView hintChildInsurance = (TextView) dialog.findViewById(R.id.hintChildInsurance);
        
        // The hidden insurance fields are still filled below with the ticket's current values.
        // They therefore pass the non-empty checks on save and are sent back unchanged.
        if (isUsingInsurance.equals("0")) {
            txtAdultInsurance.setVisibility(View.GONE);
            hintAdultInsurance.setVisibility(View.GONE);

            txtChildInsurance.setVisibility(View.GONE);
            hintChildInsurance.setVisibility(View.GONE);
        }

        txtName.setText(ticket.name);
        txtAdultPrice.setText(String.valueOf(ticket.adultPrice));
        txtChildPrice.setText(String.valueOf(ticket.childPrice));
        txtAdultInsurance.setText(String.valueOf(ticket.adultCommission));
        txtChildInsurance.setText(String.valueOf(ticket.childCommision));
        txtAdultLabel.setText(String.valueOf(ticket.labelAdult));
        txtChildLabel.setText(String.valueOf(ticket.labelChild));

        // hide 0 checks "show"; any other value checks "hide".
        if (ticket.hide == 0){
            radioShow.setChecked(true);
        } else {
            radioHide.setChecked(true);
        }

        //isChecked set to radio button
        if (ticket.packet == 0){
            // packet 0 checks single; any other value checks group.
            radioSingle.setChecked(true);
        } else {
            radioGroup.setChecked(true);
        }

        // The match ignores case, and any category other than mancanegara checks nusantara.
        if (ticket.category.equalsIgnoreCase("mancanegara")){
            radioMancanegara.setChecked(true);
        } else {
            radioNusantara.setChecked(true);
        }


        tvTitle.setText(R.string.edit_ticket_title);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the radios back to the same codes read above: show gives "0" and hide gives
                // "1".
                String status = radioShow.isChecked() ? "0" : "1";
                String category = radioNusantara.isChecked() ? "nusantara" : "mancanegara";
                // Single gives 0 and group gives 1, matching ticket.packet.
                int isPacket = radioSingle.isChecked() ? 0 : 1;

                String name = txtName.getText().toString().trim();
                String adultPrice = txtAdultPrice.getText().toString().trim();
                String childPrice = txtChildPrice.getText().toString().trim();
                String adultInsurance = txtAdultInsurance.getText().toString().trim();
                String childInsurance = txtChildInsurance.getText().toString().trim();
                String label_adult = txtAdultLabel.getText().toString().trim();
                String label_child = txtChildLabel.getText().toString().trim();

                // The name must be 1 to 42 characters after trimming; a 43-character name falls to
                // the else branch. The other fields are checked in order, and the first empty one
                // gets the error.
                if (!name.isEmpty() && name.length() <= 42) {
                    if (!adultPrice.isEmpty()) {
                        if (!childPrice.isEmpty()) {
                            if (!adultInsurance.isEmpty()) {
                                if (!childInsurance.isEmpty()) {
                                    // The dialog closes as soon as the request is queued. If the
                                    // server rejects it, the user sees only a toast, and the typed
                                    // values are not kept.
                                    updateTicket(name, adultPrice, adultInsurance, childPrice, childInsurance, status, ticket, position, label_adult, label_child, category, isPacket);
                                    dialog.dismiss();
                                } else {
                                    txtChildInsurance.setError("Masukan jumlah asuransi (isikan 0 jika tidak ada asuransi)");
                                    txtChildInsurance.requestFocus();
                                }
                            } else {
                                txtAdultInsurance.setError("Masukan jumlah asuransi (isikan 0 jika tidak ada asuransi)");
                                txtAdultInsurance.requestFocus();
                            }
                        } else {
                            txtChildPrice.setError("Masukan harga anak-anak.");
                            txtChildPrice.requestFocus();
                        }
                    } else {
                        txtAdultPrice.setError("Masukan harga dewasa.");
                        txtAdultPrice.requestFocus();
                    }
                } else {
                    // An over-long name shows its error without requestFocus. An empty name also
                    // moves focus to the field.
                    if (name.length() > 42) {
                        txtName.setError("Nama tiket maksimal 42 karakter");
                    } else {
                        txtName.setError("Masukan nama tiket.");
                        txtName.requestFocus();
                    }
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
     * On success it writes a log row and mirrors the values into the local table. It then changes
     * the ticket object in place and calls notifyItemChanged, so onBindViewHolder reformats that
     * row.
     */
    private void updateTicket(final String name, final String adultPrice, final String adultInsurance, final String childPrice, final String childInsurance,
                              final String status, final Ticket ticket
            , final int position, final String label_adult, final String label_child, final String category, final int isPacket) {
        // Tag used to cancel the request
        String tag_string_req = "req_profile";
        pDialog.setMessage("Memperbaharui ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, urlWebservice + AppConfig.URL_UPDATE_TICKET, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "edit tiket Response: " + response.toString());
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // Same check as in delete: the value's text must be "true".
                    String sukses = jObj.getString("sukses");

                    if (sukses.equals("true")) {
                        Log.e(TAG, "id ticket: " + ticket.id);
                        //insert LOG
                        String desc_log = "Staff id " + idUser + " mengubah data tiket dengan id " + ticket.id;
                        db.insertLog(spf.format(new Date()), desc_log, idUser, idMerchant, idClient);

                        // The form strings are parsed to int here. The eighth argument is 0, where
                        // delete passes 1, and ticket.desc is kept as it was.
                        db.updateTicket(ticket.id, name, ticket.desc, Integer.valueOf(adultPrice),
                                Integer.valueOf(adultInsurance), Integer.valueOf(childPrice), Integer.valueOf(childInsurance),
                                0, Integer.valueOf(status), label_adult, label_child, category
                                , isPacket);

                        // These in-place writes mirror the values just stored locally. Without
                        // them, the rebind below would redraw the old values.
                        ticket.name = name;
                        ticket.hide = Integer.valueOf(status);
                        ticket.adultPrice = Integer.valueOf(adultPrice);
                        ticket.childPrice = Integer.valueOf(childPrice);
                        ticket.adultCommission = Integer.valueOf(adultInsurance);
                        ticket.childCommision = Integer.valueOf(childInsurance);
                        ticket.labelAdult = label_adult;
                        ticket.labelChild = label_child;
                        ticket.category = category;
                        ticket.packet = isPacket;

                        // Rebinds only this row at the position captured when it was last bound.
                        notifyItemChanged(position);
                    } else {
                        //insert LOG
                        String desc_log = "Error Log. Staff id " + idUser + " gagal mengubah data user dengan id "
                                + ticket.id + ". Error : " + "status suskes=false";
                        db.insertLog(spf.format(new Date()), desc_log, idUser, idMerchant, idClient);

                        Toast.makeText(mContext, "Gagal mengubah tiket, terjadi kesalahan pada server",
                                Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();

                    //insert LOG
                    String desc_log = "Error Log. Staff id " + idUser + " gagal mengubah data tiket dengan id "
                            + ticket.id + ". Error : " + e.getMessage();
                    // As in delete, a missing sukses key or a non-JSON body lands here, and the
                    // list and local table stay unchanged.
                    db.insertLog(spf.format(new Date()), desc_log, idUser, idMerchant, idClient);
                    Toast.makeText(mContext, "Terjadi kesalahan pada server, silahkan ulangi beberapa saat lagi",
                            Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "visibility Error: " + error.getMessage());

                //insert LOG
                String desc_log = "Error Log. Staff id " + idUser + " gagal mengubah data tiket dengan id "
                        + ticket.id + ". Error : " + error.getMessage();
                // Logs the failed edit with Volley's message, then shows a toast; the form is
                // already closed.
                db.insertLog(spf.format(new Date()), desc_log, idUser, idMerchant, idClient);
                Log.e(TAG, "visibility Error: " + error.getMessage());
                Toast.makeText(mContext, "Tidak dapat terhubung ke server, silahkan ulangin beberapa saat lagi.",
                        Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Re-reads the merchant id at send time, as in delete.
                HashMap<String, String> merchant = db.getMerchantDetails();
                String mIdMerchant = merchant.get("id_merchant");

                // Posting parameters to url
                Map<String, String> params = new HashMap<>();
                params.put("id_ticket", String.valueOf(ticket.id));
                params.put("ticket_name", name);
                params.put("hide", status);
                params.put("price_adult", adultPrice);
                params.put("price_child", childPrice);
                // The commission keys always carry "0". The form's insurance amounts go under
                // insurance_adult and insurance_child, while locally they fill the commission
                // slots of db.updateTicket and of the ticket.
                params.put("comm_adult", "0");
                params.put("comm_child", "0");
                params.put("insurance_adult", adultInsurance);
                params.put("insurance_child", childInsurance);
                params.put("id_merchant", mIdMerchant);
                params.put("label_adult", label_adult);
                params.put("label_child", label_child);
                // The nusantara or mancanegara value from the radios is sent under the key
                // ticket_type.
                params.put("ticket_type", category);
                params.put("is_packet", String.valueOf(isPacket));
                Log.e(TAG, "update ticket params: " + params);

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Formats with thousands grouping in the default locale's symbols. For example, 25000 shows as
     * 25,000 with a comma separator, or 25.000 in a locale that groups with a period.
     */
    private void updateView(final ViewHolder holder, int position) {
        DecimalFormat formatter;
        formatter = new DecimalFormat("#,###");
        holder.mAdultPriceView.setText(formatter.format(mValues.get(position).adultPrice));
        holder.mChildPriceView.setText(formatter.format(mValues.get(position).childPrice));
        // The commission fields hold the amounts the edit form labels as insurance.
        holder.mAdultCommView.setText(formatter.format(mValues.get(position).adultCommission));
        holder.mChildCommView.setText(formatter.format(mValues.get(position).childCommision));
    }

    /**
     * Removes the row from the shared list and animates its removal. It then marks the rows from
     * position onward as changed so they rebind and pick up their new positions. For example,
     * removing index 1 from five rows leaves four and calls notifyItemRangeChanged(1, 4); that
     * count reaches past the end but covers every shifted row.
     */
    public void removeAt(int position) {
        mValues.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mValues.size());
    }

    /**
     * Looks up the row's views once per inflated layout. mItem is replaced on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mNameView, mAdultLabel, mChildLabel, mAdultPriceView, mChildPriceView, mAdultCommView, mChildCommView,
                mBtnEdit, mBtnDelete;
        /**
         * Set in onBindViewHolder; the edit and delete listeners read the ticket from here.
         */
        public Ticket mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mNameView = (TextView) view.findViewById(R.id.tvTicketName);
            mAdultLabel = (TextView) view.findViewById(R.id.tv_label_adult);
            mChildLabel = (TextView) view.findViewById(R.id.tv_label_child);
            mAdultPriceView = (TextView) view.findViewById(R.id.tvPriceAdult);
            mChildPriceView = (TextView) view.findViewById(R.id.tvPriceChild);
            mAdultCommView = (TextView) view.findViewById(R.id.tvCommissionAdult);
            mChildCommView = (TextView) view.findViewById(R.id.tvCommissionChild);
            mBtnEdit = (TextView) view.findViewById(R.id.btnEdit);
            mBtnDelete = (TextView) view.findViewById(R.id.btnDelete);
        }

        @Override
        public String toString() {
            // Adds the shown ticket name to the default text, for logging.
            return super.toString() + " '" + mNameView.getText() + "'";
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shared list, so it drops by one right after removeAt.
        return mValues.size();
    }

    /**
     * The check keeps a second call from showing the dialog again while it is already up.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * The check lets the success path and the error path each call this without error.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
