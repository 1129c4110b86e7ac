/*
 * Shows a merchant's tickets from the local SQLite store in a list, refreshes that store from the
 * webservice on a swipe, and lets staff add a ticket through a dialog form. Both server calls are
 * Volley POST requests. A successful reply updates SQLite first, and only then the static
 * TicketContent lists that the list adapter reads. onCreateView must run before anything else,
 * because it sets the database handler, progress dialog, webservice URL, date format and the
 * merchant, client and user ids that every later method uses. One progress dialog is shared by all
 * the operations, which change its message and show or hide it.
 */
package com.zalririx.avatartiket;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.zalririx.avatartiket.adapter.ManageTicketAdapter;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.WebserviceManager;
import com.zalririx.avatartiket.model.PaymentContent;
import com.zalririx.avatartiket.model.Ticket;
import com.zalririx.avatartiket.model.TicketContent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketFragment extends Fragment {
    private static final String TAG = "TicketFragment";
    /**
     * Replaced each time loadTicket finishes; addTicket notifies it of new rows, so it is only set
     * once the first local load has run.
     */
    private ManageTicketAdapter adapter;
    private ProgressDialog pDialog;
    private SQLiteHandler db;
    private WebserviceManager webservice;
    /**
     * idMerchant and idClient are read once in onCreateView and used only for log entries; the
     * server requests read the merchant id from SQLite again when they are built.
     */
    private String urlWebservice, idMerchant, idClient;
    private String idUser;
    private View view;
    private FloatingActionButton fab;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Pattern "yyyy-MM-dd HH:mm:ss", so an event at 2:05:09 pm is logged with the 24-hour time
     * part "14:05:09".
     */
    private SimpleDateFormat spf;
    private String datetimeNow;

    /**
     * Public no-argument constructor that the fragment framework calls when it recreates this
     * fragment.
     */
    public TicketFragment() {
    }

    /**
     * Takes no arguments and sets no arguments bundle, since the fragment reads everything it
     * needs from SQLite.
     */
    public static TicketFragment newInstance() {
        return new TicketFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_ticket, container, false);

        //get database handler
        db = new SQLiteHandler(getContext());

        //Swipe refresh
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.SwipeR);
        // A pull-down gesture downloads the tickets again instead of only rereading SQLite.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshItems();
                    }
                }
        );

        //initialize progress dialog
        pDialog = new ProgressDialog(getContext(), R.style.ProgressTheme);
        // The dialog can't be dismissed by the user, so it stays up until a response, error or
        // finished local load hides it.
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading ...");
        //get webservice configuration
        webservice = new WebserviceManager(getContext());
        urlWebservice = webservice.getUrlWebservice();
        //fab add ticket
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        //Floating button add action
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openForm();
            }
        });

        // datetimeNow is taken once, when the view is created; the log entries written later
        // take the time of their event from spf.
        spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date newDate = Calendar.getInstance().getTime();
        datetimeNow = spf.format(newDate);
        // Merchant and client ids come from the stored merchant row and the user id from the login
        // row; they are later written into each log entry.
        HashMap <String,String> merchant = db.getMerchantDetails();
        idMerchant = merchant.get("id_merchant");
        idClient = merchant.get("id_client");
        HashMap <String,String>user = db.getUserLoginDetails();
        idUser = user.get("uid");
        //Get data from sqlite to recyclerView
        showDialog();
        // Shows what is already stored without waiting for the network; loadTicket's onPostExecute
        // hides the dialog shown on the line above.
        new loadTicket().execute("");
        return view;
    }

    /**
     * Stops the swipe spinner right after queueing the request, so download progress is shown only
     * by the progress dialog.
     */
    void refreshItems(){
        // Load items
        loadTicketOnline();

        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Posts the merchant id and expects JSON with a "sukses" string and, on "true", a "data" array
     * of tickets. That array replaces every stored ticket, and loadTicket then rebuilds the list.
     * Any other "sukses" value only hides the dialog and leaves SQLite untouched.
     */
    private void loadTicketOnline(){
        pDialog.setMessage("Downloading ticket ...");
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlWebservice + AppConfig.URL_LOAD_TICKET, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "ticket Response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    String sukses = jObj.getString("sukses");

                    if (sukses.equals("true")) {
                        JSONArray ticketArray = jObj.getJSONArray("data");
                        //delete all ticket on sqlite
                        db.deleteAllTicket();
                        for (int i =0; i < ticketArray.length(); i++) {
                            JSONObject c = ticketArray.getJSONObject(i);
                            // Every field is read by key; a missing key or a value of the wrong
                            // type throws JSONException, which the catch below reports as a toast.
                            db.addTicket(c.getInt("id_ticket"),c.getString("ticket_name"),c.getString("ticket_desc"),c.getInt("price_adult"),c.getInt("price_child"),c.getInt("insurance_adult"),c.getInt("insurance_child"),c.getInt("id_merchant"), c.getInt("deleted"), c.getInt("hide"),c.getString("label_adult"),c.getString("label_child"),c.getString("ticket_type"), c.getInt("is_packet"));
                        }
                        // The page may have been left before the reply; the tickets are stored.
                        if (!isAdded()) { hideDialog(); return; }
                        // The dialog is already showing here, so showDialog does nothing; only the
                        // message changes until loadTicket hides it.
                        pDialog.setMessage("Loading ...");
                        showDialog();
                        new loadTicket().execute("");
                    } else {
                        hideDialog();
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                    hideDialog();
                    // After the fragment is detached getContext() returns null, so the toast is
                    // skipped; the dialog is hidden first either way.
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), "Json error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "ticket Error: " + error.getMessage());
                hideDialog();
                if (!isAdded()) return;
                Toast.makeText(getContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        })

        { @Override
        protected Map<String, String> getParams() {
            // Posting parameters
            Map<String, String> params = new HashMap<String, String>();

            // Volley calls getParams when it sends the request, so this is the merchant id stored
            // in SQLite at that moment.
            HashMap<String, String> merchant = db.getMerchantDetails();
            String idMerchant = merchant.get("id_merchant");

            params.put("merchant_id", idMerchant);

            return params;
        }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_ticket");
    }

    /**
     * Rebuilds the shared TicketContent lists from SQLite and also clears PaymentContent, all in
     * onPostExecute on the UI thread; doInBackground does no work.
     */
    private class loadTicket extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... url) {
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // The shared lists are rebuilt here on the UI thread, where the adapter reads them.
            TicketContent.clearItem();
            PaymentContent.clearItem();
            // Each stored ticket goes into the full list, and those with hide equal to 0 also go
            // into the visible list; for three tickets with hide 0, 1, 0 the full list gets 3 and
            // the visible list 2.
            List<Ticket> ticket = db.getTicketDetails();
            for(int i = 0; i < ticket.size(); i++){
                if(ticket.get(i).hide == 0){
                    TicketContent.addVisibleItem(ticket.get(i));
                }
                TicketContent.addItem(ticket.get(i));
            }
            // A new layout manager and adapter are set on every run, so the whole list is redrawn
            // rather than updated in place.
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            //passing to adapter
            adapter = new ManageTicketAdapter(TicketContent.ALL_ITEMS, getContext());
            // The adapter is given ALL_ITEMS, so hidden tickets are listed too.
            recyclerView.setAdapter(adapter);
            hideDialog();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    private void openForm(){
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only the cancel button or a save that passes every check closes the
        // form.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.form_ticket);

        //get data insurance
        HashMap<String, String> storeInfo = db.getStoreDetails();
        // The store flag decides whether insurance amounts are entered at all; "0" hides both
        // insurance fields and their hints.
        final String is_insurance = storeInfo.get("is_using_insurance_merchant");

        final EditText txtName = (EditText) dialog.findViewById(R.id.txtName);
        final EditText txtAdultPrice = (EditText) dialog.findViewById(R.id.txtAdultPrice);
        final EditText txtAdultInsurance = (EditText) dialog.findViewById(R.id.txtAdultInsurance);
        final EditText txtChildPrice = (EditText) dialog.findViewById(R.id.txtChildPrice);
        final EditText txtChildInsurance = (EditText) dialog.findViewById(R.id.txtChildInsurance);
        final EditText txtAdultLabel = (EditText) dialog.findViewById(R.id.txtAdultLabel);
        final EditText txtChildLabel = (EditText) dialog.findViewById(R.id.txtChildLabel);
        // radioShow decides the hide value, radioSingle the packet flag, and radioNusantara the
        // ticket type; radioMancanegara is looked up but never read.
        final RadioButton radioStatus = (RadioButton) dialog.findViewById((R.id.radioShow));
        final RadioButton radioType = (RadioButton) dialog.findViewById(R.id.radioSingle);
        final RadioButton radioNusantara = (RadioButton) dialog.findViewById(R.id.radioNusantara);
        final RadioButton radioMancanegara = (RadioButton) dialog.findViewById(R.id.radioMancanegara);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        TextView btnSave = (TextView) dialog.findViewById((R.id.btnSave));

        TextView tvHintAdultInsurance = (TextView) dialog.findViewById(R.id.hintAdultInsurance);
        TextView tvHintChildInsurance = (TextView) dialog.findViewById(R.id.hintChildInsurance);

        if(is_insurance.equals("0")){
            //insurance hidden
            txtAdultInsurance.setVisibility(View.GONE);
            tvHintAdultInsurance.setVisibility(View.GONE);
            txtChildInsurance.setVisibility(View.GONE);
            tvHintChildInsurance.setVisibility(View.GONE);
        }

        tvTitle.setText(R.string.add_ticket_titile);


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These defaults are always overwritten by the three radio checks below.
                String status = "0";
                String category = "nusantara";
                int isPacket = 1;
                // The status is sent as "hide", so a ticket marked to be shown gets hide "0" and
                // otherwise "1".
                if(radioStatus.isChecked()){
                    status = "0";
                } else {
                    status = "1";
                }

                if(radioNusantara.isChecked()){
                    category = "nusantara";
                } else {
                    category = "mancanegara";
                }

                // A single ticket gives isPacket 0; the other choice gives 1.
                if(radioType.isChecked()){
                    isPacket = 0;
                } else {
                    isPacket = 1;
                }

                String name = txtName.getText().toString().trim();
                String adultPrice = txtAdultPrice.getText().toString().trim();
                String childPrice = txtChildPrice.getText().toString().trim();
                String labelAdult = txtAdultLabel.getText().toString().trim();
                String labelChild = txtChildLabel.getText().toString().trim();
                String adultInsurance = "0";
                String childInsurance = "0";

                // When insurance is off, both amounts are fixed at "0", so the two insurance
                // checks below always pass.
                if(is_insurance.equals("0")){
                    adultInsurance = "0";
                    childInsurance = "0";
                } else {
                    adultInsurance = txtAdultInsurance.getText().toString().trim();
                    childInsurance = txtChildInsurance.getText().toString().trim();
                }

                // Fields are checked in form order: name, adult label, adult price, adult
                // insurance, child label, child price, child insurance. Only the first failing
                // field gets an error and the focus. The name must be 1 to 42 characters after
                // trimming, so a 43-character name gets the maximum-length message and an empty
                // one gets the required-field message.
                if(!name.isEmpty() && name.length() <= 42){
                    if(!labelAdult.isEmpty()){
                        if(!adultPrice.isEmpty()){
                            if(!adultInsurance.isEmpty()){
                                if(!labelChild.isEmpty()){
                                    if(!childPrice.isEmpty()){
                                        if(!childInsurance.isEmpty()){
                                            // The merchant id is read from SQLite again at save
                                            // time rather than from the field set in onCreateView.
                                            HashMap<String, String> merchant = db.getMerchantDetails();
                                            String merchant_id = merchant.get("id_merchant");
                                            addTicket(name, adultPrice,adultInsurance, childPrice,childInsurance, merchant_id, status,labelAdult, labelChild, category, isPacket);
                                            // The form closes as soon as the request is queued;
                                            // the outcome shows up only as a new list row or a
                                            // toast.
                                            dialog.dismiss();
                                        } else {
                                            txtChildInsurance.setError("Masukan jumlah asuransi (isikan 0 jika tidak ada asuransi)");
                                            txtChildInsurance.requestFocus();
                                        }

                                    } else {
                                        txtChildPrice.setError("Masukan harga anak-anak");
                                        txtChildPrice.requestFocus();
                                    }
                                } else {
                                    txtChildLabel.setError("Masukan nama label tiket anak-anak");
                                    txtChildLabel.requestFocus();
                                }
                            } else {
                                txtAdultInsurance.setError("Masukan jumlah asuransi (isikan 0 jika tidak ada asuransi)");
                                txtAdultInsurance.requestFocus();
                            }
                        } else {
                            txtAdultPrice.setError("Masukan harga tiket dewasa");
                            txtAdultPrice.requestFocus();
                        }
                    } else {
                        txtAdultLabel.setError("Masukan nama label tiket dewasa");
                        txtAdultLabel.requestFocus();
                    }
                } else {
                    if(name.length() > 42){
                        txtName.setError("Nama tiket maksimal 42 karakter");
                        txtName.requestFocus();
                    } else {
                        txtName.setError("Masukan nama tiket");
                        txtName.requestFocus();
                    }
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends the new ticket to the webservice. On "sukses" equal to "true" it writes a log entry,
     * stores the ticket in SQLite under the id the server returned, and appends it to the shared
     * list and adapter. A server refusal, bad JSON or network error leaves SQLite's ticket table
     * untouched. The bad-JSON and network cases also write an error log entry.
     */
    private void addTicket(final String name, final String adultPrice, final String adultInsurance, final String childPrice, final String childInsurance, final String merchant_id,
                           final String status, final String label_adult, final String label_child, final String category, final int isPacket) {
        //show dialog
        pDialog.setMessage("Memuat ...");
        // The dialog is hidden at the start of the response handler, before the reply is parsed.
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlWebservice + AppConfig.URL_ADD_TICKET, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "profile Response: " + response.toString());

                //hide dialog
                hideDialog();

                try {

                    JSONObject jObj = new JSONObject(response);
                    String sukses = jObj.getString("sukses");

                    if (sukses.equals("true")) {
                        // The server-assigned id becomes the ticket's local key, so it matches the
                        // server's on the next download.
                        int idTicket = jObj.getInt("id_ticket");
                        String log = "Staff id " + idUser + " menambahkan tiket baru, id " + idTicket;
                        // The log time comes from spf when the reply arrives, not from
                        // datetimeNow.
                        db.insertLog(spf.format(new Date()), log, idUser, idMerchant, idClient);

                        // Inserting row in ticket table
                        db.addTicket(idTicket, name, "", Integer.valueOf(adultPrice), Integer.valueOf(childPrice), Integer.valueOf(adultInsurance), Integer.valueOf(childInsurance), Integer.valueOf(merchant_id), 0, Integer.valueOf(status),label_adult,label_child,category,isPacket);
                        // Only the full list gets the ticket, not the visible list; the
                        // description is stored empty because the form has no field for it.
                        TicketContent.addItem(new Ticket(idTicket, name, "", Integer.valueOf(adultPrice), Integer.valueOf(childPrice), Integer.valueOf(adultInsurance), Integer.valueOf(childInsurance), Integer.valueOf(status),label_adult,label_child,category,isPacket));
                        // The position passed is the last index of ALL_ITEMS, the list this
                        // adapter was built with.
                        adapter.notifyItemInserted(TicketContent.ALL_ITEMS.size() - 1);

                    } else {
                        // Without this check, getContext() would return null for the toast once
                        // the fragment is detached.
                        if (!isAdded()) return;
                        Toast.makeText(getContext(), "Terjadi kesalahan pada server, silahkan ulangi beberapa saat lagi",
                                Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The error text from the parser is logged along with the staff id that tried
                    // the save.
                    String log = "Error Log. Staff id " + idUser + " gagal menambahkan tiket baru. Error : " + e.getMessage();
                    db.insertLog(spf.format(new Date()), log, idUser, idMerchant, idClient);
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), "Terjadi kesalahan pada server.",
                            Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "visibility Error: " + error.getMessage());

                // Network failures are logged to SQLite before the dialog is hidden, so the entry
                // is written even if the fragment has since been detached.
                String log = "Error Log. Staff id " + idUser + " gagal menambahkan data user. Error : " + error.getMessage();
                db.insertLog(spf.format(new Date()), log, idUser, idMerchant, idClient);
                hideDialog();
                if (!isAdded()) return;
                Toast.makeText(getContext(),
                        "Tidak dapat terhubung ke server.", Toast.LENGTH_LONG).show();
            }
        })

        { @Override
        protected Map<String, String> getParams() {
            // Posting parameters
            Map<String, String> params = new HashMap<String, String>();
            // The keys follow the server's column names; the form fields are posted exactly as
            // trimmed strings, not converted to numbers.
            params.put("ticket_name", name);
            params.put("price_adult", adultPrice);
            // Both commission fields are always posted as "0" because the form does not ask for
            // them.
            params.put("comm_adult", "0");
            params.put("insurance_adult", adultInsurance);
            params.put("price_child", childPrice);
            params.put("comm_child", "0");
            params.put("insurance_child", childInsurance);
            params.put("id_merchant", merchant_id);
            // The "0" or "1" status from the show radio button is posted as the hide value.
            params.put("hide", status);
            params.put("label_adult", label_adult);
            params.put("label_child", label_child);
            params.put("ticket_type", category);
            params.put("is_packet", String.valueOf(isPacket));

            return params;
        }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_profile");
    }

    /**
     * Checking isShowing first lets callers call this again while the dialog is already up, as
     * loadTicketOnline does before starting loadTicket.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Checking isShowing first lets several finishing paths call this even after the dialog is
     * already gone.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
