/*
 * Binds a list of sale History records to RecyclerView rows, showing date, cashier, totals,
 * payment name, print status and a color-coded sale status, and runs each row's cancellation flow.
 * The void button asks for a reason and POSTs a token request to the app server. A later token
 * button asks for that token and POSTs it; if accepted, a reversal request goes to a separate
 * endpoint, and its failure branches call cancelVoid to roll the void back. All requests share one
 * ProgressDialog and the merchant, client and user ids cached by the constructor, and most failure
 * paths pass a note to insertLog. The detail and print buttons hand over the sale id through
 * SALE_ID in shared preferences, not through the Intent.
 */
package com.zalririx.avatartiket.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalririx.avatartiket.HistoryDetailsActivity;
import com.zalririx.avatartiket.HistoryPrintActivity;
import com.zalririx.avatartiket.R;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.SharedPreferencesManager;
import com.zalririx.avatartiket.helper.WebserviceManager;
import com.zalririx.avatartiket.model.History;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    /**
     * The caller's list is kept as is, not copied, so removeAt shrinks that same list and
     * getItemCount reflects it at once.
     */
    private final List<History> mValues;
    private final Context mContext;

    private SharedPreferences pref;
    private ProgressDialog pDialog;
    private WebserviceManager webservice;
    private SQLiteHandler db;

    /**
     * spfDate gives the dd-MM-yyyy form compared with the first ten characters of History.date;
     * spfDatetime gives the yyyy-MM-dd HH:mm:ss timestamps passed with log notes.
     */
    SimpleDateFormat spfDate,spfDatetime;

    private static final String TAG = HistoryAdapter.class.getSimpleName();
    /**
     * All filled once in the constructor; dateNow and datetimeNow describe the moment the adapter
     * was built, not the moment a button is pressed, and the same-day checks compare against
     * dateNow.
     */
    private String idMerchant,idUser,namaUser, idClient, urlWebservice,dateNow,datetimeNow;

    /**
     * Does all setup synchronously: database handle, preferences, the shared progress dialog, the
     * date strings, the webservice base URL and the cached ids used by every request and log note
     * later.
     */
    public HistoryAdapter(List<History> items, Context context) {
        mValues = items;
        mContext = context;

        db = new SQLiteHandler(mContext);
        pref = mContext.getSharedPreferences(SharedPreferencesManager.SP_NAME, Context.MODE_PRIVATE);

        // One dialog is reused by every request; setCancelable(false) means the back key cannot
        // close it, so only hideDialog removes it.
        pDialog = new ProgressDialog(mContext,R.style.ProgressTheme);
        pDialog.setCancelable(false);

        // A single Date feeds both formats so dateNow and datetimeNow describe the same instant.
        Date date=Calendar.getInstance().getTime();
        spfDate = new SimpleDateFormat("dd-MM-yyyy");
        spfDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateNow=spfDate.format(date);
        datetimeNow=spfDatetime.format(date);

        webservice = new WebserviceManager(mContext);
        urlWebservice = webservice.getUrlWebservice();

        // Values are read from the maps by the keys id_merchant, id_client, uid and name; if a key
        // is absent the cached field is null and is sent or logged as such.
        HashMap<String, String> merchant = db.getMerchantDetails();
        idMerchant = merchant.get("id_merchant");
        idClient = merchant.get("id_client");

        HashMap<String, String> user = db.getUserLoginDetails();
        idUser = user.get("uid");
        namaUser = user.get("name");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The click listeners below capture this position, so after a removal the shifted rows
        // must be rebound for their listeners to point at the right item; removeAt triggers that
        // rebinding.
        holder.mItem = mValues.get(position);

        holder.mDate.setText(holder.mItem.date);
        holder.mCashier.setText(holder.mItem.name);
        holder.mId.setText("No. "+holder.mItem.nomorTransaksi);

        // #,### shows no decimal places and groups thousands with the default locale's separator,
        // so 1500000 is shown as Rp. 1,500,000 in an English locale.
        DecimalFormat myFormatter = new DecimalFormat("#,###");
        holder.mGrandTotal.setText("Rp. "+myFormatter.format(holder.mItem.grandTotal));
        holder.mTotalPayment.setText("Rp. "+myFormatter.format(holder.mItem.totalPayment));
        holder.mTypePayment.setText(holder.mItem.namePayment);

        // statusPrint is compared as text: 0 gives not printed, 1 gives printed once, and any
        // other value such as 2 gives printed more than once; a null statusPrint throws here.
        if(holder.mItem.statusPrint.equals("0")){
            holder.mStatusPrint.setText("Belum dicetak");
        }else if(holder.mItem.statusPrint.equals("1")){
            holder.mStatusPrint.setText("Sudah dicetak");
        }else{
            holder.mStatusPrint.setText("Tercetak lebih dari sekali");
        }

        //id_payment 1 dan 2: tombol void jika sudah bayar, tombol token jika sedang proses pembatalan
        //status saleheader 0 tagihan masih valid , 1 sudah bayar, 2 cancelled, 3 sedang prosess pembatalan
        if((holder.mItem.idPayment == 1 || holder.mItem.idPayment == 2) && holder.mItem.saleStatus == 1){
            // Only payment ids 1 and 2 can show a cancellation button: a paid sale (status 1) gets
            // the void button to request a token, a pending cancellation (status 3) gets the token
            // button, and every other combination hides both.
            holder.mBtnVoid.setVisibility(View.VISIBLE);
            holder.mBtnToken.setVisibility(View.GONE);
        }else if((holder.mItem.idPayment == 1 || holder.mItem.idPayment == 2) && holder.mItem.saleStatus == 3) {
            holder.mBtnVoid.setVisibility(View.GONE);
            holder.mBtnToken.setVisibility(View.VISIBLE);
        }else {
            holder.mBtnVoid.setVisibility(View.GONE);
            holder.mBtnToken.setVisibility(View.GONE);
        }

        //status saleheader 0 tagihan masih valid , 1 sudah bayar, 2 cancelled, 3 sedang prosess pembatalan
        if(holder.mItem.saleStatus == 2){
            // The header color and label follow saleStatus; any value other than 0, 2 or 3,
            // normally 1, is shown as paid.
            holder.mHeaderList.setBackgroundResource(R.color.colorRed);
            holder.mStatus.setText("Dibatalkan");
        } else if(holder.mItem.saleStatus == 0){
            holder.mHeaderList.setBackgroundResource(R.color.colorYellow);
            holder.mStatus.setText("Belum dibayar");
        } else if(holder.mItem.saleStatus == 3){
            holder.mHeaderList.setBackgroundResource(R.color.colorDarkGray);
            holder.mStatus.setText("Proses pembatalan");
        } else {
            holder.mHeaderList.setBackgroundResource(R.color.colorPrimary);
            holder.mStatus.setText("Lunas");
        }

        // Both buttons are reset on every bind by assigning new listeners, so a recycled row never
        // keeps the previous item's handler.
        holder.mBtnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,HistoryDetailsActivity.class);
                SharedPreferences.Editor editor = pref.edit();
                // The Intent carries no extra; the id is handed over only through SALE_ID, and
                // apply() updates the in-memory preferences before startActivity runs even though
                // the disk write is asynchronous.
                editor.putString(SharedPreferencesManager.SALE_ID, String.valueOf(mValues.get(position).id));
                editor.apply();
                mContext.startActivity(intent);
            }
        });

        // Checks run in a fixed order: a taken ticket is refused first, then a sale from another
        // day; only with tiketTaken 0 and a matching date does the reason dialog open.
        // substring(0,10) assumes History.date begins with a dd-MM-yyyy part and throws on a
        // string shorter than ten characters.
        holder.mBtnVoid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //jika tiket belum diambil, dilakukan pembatalan tranksaksi
                if(mValues.get(position).tiketTaken == 0){
                    //jika tanggal transaksi sama dengan hari ini
                    if(mValues.get(position).date.substring(0,10).equals(dateNow)) {
                        //lanjutkan proses pembatalan transaksi
                        popupVoidSale(idMerchant,String.valueOf(mValues.get(position).id),position);
                    }else{
                        // Each refusal logs the numeric sale id with a fresh timestamp and shows a
                        // blocking message rather than a Toast, so the cashier must acknowledge
                        // it.
                        String notes="Gagal membatalkan tranksaksi id "+mValues.get(position).id+", pembatalan bisa dilakukan pada hari yang sama saat pembelian tiket";
                        db.insertLog(spfDatetime.format(new Date()),notes,idUser,idMerchant,idClient);
                        popupMessage("Transaksi tidak dapat dibatalkan, pembatalan bisa dilakukan pada hari yang sama saat pembelian tiket");
                    }
                } else { //jika tiket sudah diambil, maka pembatalan ditolak
                    String notes="Gagal membatalkan tranksaksi id "+mValues.get(position).id+", karena tiket sudah digunakan";
                    db.insertLog(spfDatetime.format(new Date()),notes,idUser,idMerchant,idClient);
                    popupMessage("Transaksi tidak dapat dibatalkan, tiket sudah digunakan");
                }
            }
        });

        // Same checks as the void button, but tiketTaken is read from holder.mItem; this matches
        // mValues at the captured position while positions are current. The transaction number is
        // passed on because the reversal step needs it.
        holder.mBtnToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //jika tiket belum diambil, dilakukan input token pembatalan tranksaksi
                if(holder.mItem.tiketTaken == 0){
                    //jika tanggal transaksi sama dengan hari ini
                    if(mValues.get(position).date.substring(0,10).equals(dateNow)) {
                        //lanjutkan prosses input token pembatalan transaksi
                        popupInputTokenVoid(idMerchant,mValues.get(position).nomorTransaksi,String.valueOf(mValues.get(position).id),position);
                    }else{
                        String notes="Gagal membatalkan tranksaksi id "+mValues.get(position).id+", pembatalan bisa dilakukan pada hari yang sama saat pembelian tiket";
                        db.insertLog(spfDatetime.format(new Date()),notes,idUser,idMerchant,idClient);
                        popupMessage("Transaksi tidak dapat dibatalkan, pembatalan bisa dilakukan pada hari yang sama saat pembelian tiket");
                    }
                } else { //jika tiket sudah diambil, maka pembatalan tidak bisa dilakukan
                    String notes="Gagal membatalkan tranksaksi id "+mValues.get(position).id+", karena tiket sudah digunakan";
                    db.insertLog(spfDatetime.format(new Date()),notes,idUser,idMerchant,idClient);
                    popupMessage("Transaksi tidak dapat dibatalkan, tiket sudah digunakan");
                }

            }
        });

        // Same hand-over as the detail button: the sale id goes only through SALE_ID before
        // HistoryPrintActivity starts.
        holder.mBtnHistoryPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,HistoryPrintActivity.class);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(SharedPreferencesManager.SALE_ID, String.valueOf(mValues.get(position).id));
                editor.apply();
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Non-cancelable, so only the close button dismisses it; used for refusals and final outcomes,
     * while transient server errors use Toasts.
     */
    private void popupMessage(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.MyDialogTheme);
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.option_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The dialog stays open while the reason is empty and shows an inline error; any non-empty
     * text, even spaces only, starts voidSale and closes the dialog without waiting for the reply.
     */
    private void popupVoidSale(final String id_merchant,final String id_sale, final int position){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View dialoglayout = inflater.inflate(R.layout.popup_void_order, null);

        AlertDialog.Builder build = new AlertDialog.Builder(mContext);
        build.setView(dialoglayout);
        final AlertDialog alert = build.create();

        final EditText etNote = (EditText)dialoglayout.findViewById(R.id.input_note_void);
        Button btnVoid = (Button) dialoglayout.findViewById(R.id.btnVoid);
        Button btnBack= (Button) dialoglayout.findViewById(R.id.btnBack);

        btnVoid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String note = etNote.getText().toString();
                if (!note.isEmpty()) {
                    voidSale(id_merchant,id_sale,note,position);
                    alert.dismiss();
                } else {
                    etNote.setError("Masukan alasan pembatalan transaksi");
                    etNote.requestFocus();
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        alert.show();
    }

    /**
     * First cancellation step: posts the reason to URL_REQUEST_VOID, which per its success message
     * sends a cancellation token to an admin rather than cancelling outright. datetime is fixed
     * before the request, so every log note of this attempt carries the start time.
     */
    private void voidSale(final String id_merchant,final String id_sale, final String note, final int position){
        Date date = Calendar.getInstance().getTime();
        final String datetime = spfDatetime.format(date);

        pDialog.setMessage("Harap tunggu ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlWebservice + AppConfig.URL_REQUEST_VOID, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Prepare Void Sale history: " + response);
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);

                    //response api berhasil
                    if (jObj.getString("sukses").equals("true")) {
                        // Only the text true counts as success; getString also turns a JSON
                        // boolean true into the text true. On success the row is removed at once
                        // using the position captured when the button was bound.
                        String notes = namaUser + "sukses melakukan request token untuk pembatalan sale dengan id " + id_sale;
                        db.insertLog(datetime,notes,idUser,idMerchant,idClient);

                        //hapus data id yang bersangkutan dari recycleview
                        removeAt(position);

                        popupMessage("Token pembatalan berhasil dikirim ke admin, silahkan hubungi segera admin anda untuk mendapatkan token pembatalan.");
                    }
                    else{ //respon dari api false
                        String notes = namaUser + "gagal melakukan request token untuk pembatalan sale dengan id "+ id_sale+ ". Respon API sukses=false saat membatalkan transaksi";
                        db.insertLog(datetime,notes,idUser,idMerchant,idClient);
                        Toast.makeText(mContext,"Terjadi kesalahan, silahkan ulangi beberapa saat lagi.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A missing sukses key or a non-JSON body lands here; the dialog was already
                    // hidden before parsing.
                    e.printStackTrace();
                    String notes = namaUser + "gagal melakukan request token untuk pembatalan sale dengan id "+ id_sale + ". Error "+e.getMessage();
                    db.insertLog(datetime,notes,idUser,idMerchant,idClient);
                    Toast.makeText(mContext,"Terjadi kesalahan pada server.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and the 90 second timeout arrive here; nothing is retried, and
                // the dialog is hidden after logging and the Toast.
                Log.e(TAG, "Void Error: " + error.getMessage());
                String notes = namaUser + "gagal melakukan request token untuk membatalkan tranksaksi id "+ id_sale + ". Error "+error.getMessage();
                db.insertLog(datetime,notes,idUser,idMerchant,idClient);
                Toast.makeText(mContext, "Tidak dapat terhubung ke server", Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as a form-encoded POST body; id_user is the cached login uid,
                // not taken from the row.
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_merchant", id_merchant);
                params.put("id_sales",id_sale);
                params.put("note",note);
                params.put("id_user",idUser);

                return params;
            }
        };

        // menambahkan request ke request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Zero retries, so the POST is sent once and is never repeated by Volley. The timeout is
        // 90000 ms, which is 90 seconds.
        AppController.getInstance().addToRequestQueue(strReq, "req_profile");
    }

    /**
     * Same pattern as popupVoidSale: an empty token keeps the dialog open with an error, otherwise
     * inputToken runs and the dialog closes at once.
     */
    private void popupInputTokenVoid(final String id_merchant,final String nomorTransaksi,final String id_sale, final int position){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View dialoglayout = inflater.inflate(R.layout.popup_input_token, null);

        AlertDialog.Builder build = new AlertDialog.Builder(mContext);
        build.setView(dialoglayout);
        final AlertDialog alert = build.create();

        final EditText etToken = (EditText)dialoglayout.findViewById(R.id.input_token_void);
        Button btnVoid = (Button) dialoglayout.findViewById(R.id.btnVoid);
        Button btnBack= (Button) dialoglayout.findViewById(R.id.btnBack);

        btnVoid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String token = etToken.getText().toString();
                if (!token.isEmpty()) {
                    inputToken(id_merchant,nomorTransaksi,id_sale,token,position);
                    alert.dismiss();
                } else {
                    etToken.setError("Masukan token membatalkan transaksi");
                    etToken.requestFocus();
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        alert.show();
    }

    /**
     * Second cancellation step: the app server checks the token, and only on sukses true does the
     * flow go on to the reversal request. The progress dialog is hidden before that, so the
     * reversal runs without a spinner until cancelVoid shows it again.
     */
    private void inputToken(final String id_merchant,final String nomorTransaksi,final String id_sale, final String token, final int position){
        Date date = Calendar.getInstance().getTime();
        final String datetime = spfDatetime.format(date);

        pDialog.setMessage("Harap tunggu ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlWebservice + AppConfig.URL_INPUT_TOKEN_VOID, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Void Sale history: " + response);
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);

                    //response api berhasil
                    if (jObj.getString("sukses").equals("true")) {
                        ReversalBpdBali(id_sale,nomorTransaksi,token,position);
                    }
                    else{
                        String notes = namaUser + "gagal melakukan pembatalan, token tidak valid sale dengan id "+ id_sale+ ". Respon API sukses=false saat membatalkan transaksi";
                        db.insertLog(datetime,notes,idUser,idMerchant,idClient);

                        // The server's own pesan text is preferred when present; otherwise a
                        // generic retry message is shown. Either way the row stays in the list.
                        if(jObj.has("pesan")){
                            Toast.makeText(mContext,jObj.getString("pesan"), Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(mContext,"Terjadi kesalahan, silahkan ulangi beberapa saat lagi.", Toast.LENGTH_LONG).show();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    String notes = namaUser + "gagal melakukan pembatalan, token tidak valid sale dengan" +
                            "id "+ id_sale + ". Error "+e.getMessage();
                    db.insertLog(datetime,notes,idUser,idMerchant,idClient);
                    Toast.makeText(mContext,"Terjadi kesalahan pada server.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Void Error: " + error.getMessage());
                String notes = namaUser + "gagal melakukan pembatalan, token tidak valid sale dengan" +
                        " id "+ id_sale + ". Error "+error.getMessage();
                db.insertLog(datetime,notes,idUser,idMerchant,idClient);
                Toast.makeText(mContext, "Tidak dapat terhubung ke server", Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_merchant", id_merchant);
                params.put("id_sales",id_sale);
                params.put("token",token);

                return params;
            }
        };

        // menambahkan request ke request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Same 90 second, zero-retry policy as voidSale, so Volley never submits a token twice.
        AppController.getInstance().addToRequestQueue(strReq, "req_profile");
    }

    //reversal di bpd bali
    private void ReversalBpdBali(final String id_sale,final String nomorTransaksi, final String token, final int position) {

        // kode_merchant is read from the store details at call time, unlike the merchant and user
        // ids cached in the constructor.
        HashMap<String, String> store = db.getStoreDetails();
        final String codeMerchant = store.get("kode_merchant");

        // Unlike the app-server calls, the URL is AppConfig.URL_VOID_TAGIHAN on its own without
        // the urlWebservice prefix, so this request does not follow the configured webservice
        // address.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_VOID_TAGIHAN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Reversal response : " + response);
                try {
                    // The reply is read in layers: sukses_konek false means the remote was
                    // unreachable; with it true, a missing sudah_bayar means the remote answered
                    // with its own pesan; sudah_bayar false means the bill was never paid;
                    // otherwise reversal.sukses_konek and then pesan.status decide. Only
                    // pesan.status true removes the row; every other branch, including the catch
                    // and the error listener, calls cancelVoid to undo the app-server void.
                    JSONObject obj = new JSONObject(response);

                    //jika integrasi dengan bpd bali berhasil
                    Boolean sukses = obj.getBoolean("sukses_konek");
                    if(sukses == true){

                        //jika punya object sudah bayar
                        if(obj.has("sudah_bayar")){
                            Boolean sudah_bayar =obj.getBoolean("sudah_bayar");
                            if (sudah_bayar == true){

                                JSONObject reversal_obj = obj.getJSONObject("reversal");
                                boolean sukses_reversal = reversal_obj.getBoolean("sukses_konek");
                                if(sukses_reversal == true){
                                    //pesan hasil reversal
                                    JSONObject output = reversal_obj.getJSONObject("pesan");
                                    Boolean statusSuccess = output.getBoolean("status");
                                    // For example, a remote message X and transaction number 123
                                    // give X dengan id 123; this text is shown through cancelVoid
                                    // on failure and is passed to insertLog after either outcome.
                                    String message = output.getString("message")+" dengan id "+ nomorTransaksi;

                                    //jika reversal gagal
                                    if(statusSuccess == false){
                                        //response reversal gagal kita teruskan ke void
                                        cancelVoid(idMerchant,id_sale,token,message);
                                    }else{ //jika reversal berhasil
                                        //hapus data id yang bersangkutan dari recycleview seketika
                                        removeAt(position);
                                        // This success path does not touch pDialog; it was already
                                        // hidden in inputToken and is not shown again here.
                                        popupMessage("Transaksi berhasil dibatalkan");
                                    }
                                    //write log
                                    db.insertLog(spfDatetime.format(new Date()),message,idUser,idMerchant,idClient);
                                } else{
                                    //gagal saat eksekusi reversal
                                    hideDialog();
                                    // The raw response goes into the note so the failed reversal
                                    // can be traced, and cancelVoid then shows the spinner again
                                    // for the rollback.
                                    String notes="Gagal melakukan reversal id "+nomorTransaksi+", response "+response;
                                    db.insertLog(spfDatetime.format(new Date()),notes,idUser,idMerchant,idClient);
                                    cancelVoid(idMerchant,id_sale,token,"Gagal melakukan reversal, tidak dapat terhubung ke server BPD");
                                }
                            }else{ //tagihan belum dibayar
                                hideDialog();
                                String notes="Gagal melakukan reversal id "+nomorTransaksi+", response "+response;
                                db.insertLog(spfDatetime.format(new Date()),notes,idUser,idMerchant,idClient);
                                cancelVoid(idMerchant,id_sale,token,"Gagal melakukan reversal, status tagihan belum dibayar");
                            }
                        }else{ //gagal saat eksekusi response
                            // Here the remote's pesan.message is forwarded to the user; if pesan
                            // is missing, getJSONObject throws before cancelVoid runs, and the
                            // catch below performs the rollback instead.
                            JSONObject output = obj.getJSONObject("pesan");
                            String message = output.getString("message");
                            cancelVoid(idMerchant,id_sale,token,"Gagal melakukan reversal pada data BPD Bali, "+message);
                        }
                    }else{//jika server BPD tidak bisa di akses
                        hideDialog();
                        String notes="Gagal melakukan reversal id "+nomorTransaksi+", response "+response;
                        db.insertLog(spfDatetime.format(new Date()),notes,idUser,idMerchant,idClient);
                        cancelVoid(idMerchant,id_sale,token,"Gagal melakukan reversal, tidak dapat terhubung ke server BPD");
                    }
                } catch (JSONException e) {
                    // Any missing key or malformed body ends here and still triggers the rollback,
                    // with a generic server-error message.
                    e.printStackTrace();
                    hideDialog();
                    String notes="Gagal melakukan reversal id "+nomorTransaksi+", response "+response;
                    db.insertLog(spfDatetime.format(new Date()),notes,idUser,idMerchant,idClient);
                    cancelVoid(idMerchant,id_sale,token,"Gagal melakukan reversal, terjadi kesalahan pada server");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or 90 second timeout is treated like a negative answer: the
                // void is rolled back.
                hideDialog();
                String notes="Gagal melaukan reversal id "+nomorTransaksi+", response "+error;
                db.insertLog(spfDatetime.format(new Date()),notes,idUser,idMerchant,idClient);
                cancelVoid(idMerchant,id_sale,token,"Gagal melakukan reversal, tidak dapat terhubung ke server");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // kode_tiket carries the transaction number, not the numeric sale id that the
                // app-server calls send.
                Map<String, String> params = new HashMap<String, String>();
                params.put("kode_tiket", nomorTransaksi);
                params.put("kode_instansi", codeMerchant);

                Log.e(TAG, "Params Reversal: " + params);
                return params;
            }

        };

        // The same single-attempt, 90 second policy as the app-server requests.
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq,"req_payment_type");

    }

    /**
     * Rolls back the void on the app server using the same token. messageFailed is shown whatever
     * the rollback answers; a false response, bad JSON or a network error is also logged.
     */
    private void cancelVoid(final String id_merchant,final String id_sale,final String token,final String messageFailed){
        Date date = Calendar.getInstance().getTime();
        final String datetime = spfDatetime.format(date);

        pDialog.setMessage("Harap tunggu ...");
        showDialog();

        // Posts id_merchant, id_sales and the token already accepted by inputToken to
        // URL_CANCEL_VOID; every call site shown passes the cached idMerchant as id_merchant.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlWebservice + AppConfig.URL_CANCEL_VOID, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Cancel Void Sale response: " + response);
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);

                    //response api berhasil
                    if (jObj.getString("sukses").equals("true")) {
                        // The row is not removed after a rollback because the sale was not
                        // cancelled; success and failure differ only in the note.
                        String notes = namaUser + "sukses melakukan rollback void dengan id "+ id_sale;
                        db.insertLog(datetime,notes,idUser,idMerchant,idClient);

                        popupMessage(messageFailed);
                    }
                    else{ //respon dari api false
                        String notes = namaUser + "gagal melakukan rollback void " + id_sale + ", response " + response;
                        db.insertLog(datetime,notes,idUser,idMerchant,idClient);
                        popupMessage(messageFailed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    String notes = namaUser + "gagal melakukan rollback void " + id_sale + ", response " + response;
                    db.insertLog(datetime,notes,idUser,idMerchant,idClient);
                    popupMessage(messageFailed);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Void Error: " + error.getMessage());
                String notes = namaUser + "gagal melakukan pembatalan, token tidak valid sale dengan" +
                        " id "+ id_sale + ". Error "+error.getMessage();
                db.insertLog(datetime,notes,idUser,idMerchant,idClient);
                // The dialog is hidden before the popup, as in onResponse, so the message is not
                // covered by the spinner.
                hideDialog();
                popupMessage(messageFailed);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_merchant", id_merchant);
                params.put("id_sales",id_sale);
                params.put("token",token);

                return params;
            }
        };

        // menambahkan request ke request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "req_profile");
    }

    /**
     * The isShowing check lets chained requests call show and hide freely: a second show does not
     * stack, and hiding an unshown dialog does nothing.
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
     * Removing index 2 of 5 leaves 4 items, animates that row out, and notifyItemRangeChanged(2,
     * 4) rebinds the rows from index 2 on so their listeners capture the new positions.
     */
    public void removeAt(int position) {
        mValues.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mValues.size());
    }

    @Override
    public int getItemCount() {
        // Counts the live list, so it drops by one right after each removeAt.
        return mValues.size();
    }

    /**
     * Looks up every row view once at creation so binding only sets text, visibility, colors and
     * listeners; mItem is reassigned on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mId,mStatus,mDate,mCashier,mGrandTotal,mTotalPayment,mTypePayment,mStatusPrint;
        public final Button mBtnDetail,mBtnVoid,mBtnToken,mBtnHistoryPrint;
        public final LinearLayout mHeaderList;
        public History mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mId = (TextView) view.findViewById(R.id.tvId);
            mStatus = (TextView) view.findViewById(R.id.tvStatus);
            mDate = (TextView) view.findViewById(R.id.tvDate);
            mCashier = (TextView) view.findViewById(R.id.tvCashier);
            mGrandTotal = (TextView) view.findViewById(R.id.tvGrandTotal);
            mTotalPayment = (TextView) view.findViewById(R.id.tvTotalPayment);
            mTypePayment = (TextView) view.findViewById(R.id.tvTypePayment);
            mStatusPrint = (TextView) view.findViewById(R.id.tvStatusPrint);
            mBtnDetail = (Button) view.findViewById(R.id.btnDetail);
            mBtnVoid = (Button) view.findViewById(R.id.btnVoid);
            mBtnToken = (Button) view.findViewById(R.id.btnToken);
            mHeaderList = (LinearLayout) view.findViewById(R.id.headerList);
            mBtnHistoryPrint = (Button) view.findViewById(R.id.btnHitoryPrint);
        }
        @Override
        public String toString() {
            // Appends the shown date text in quotes to the default holder description.
            return super.toString() + " '" + mDate.getText() + "'";
        }
    }
}
