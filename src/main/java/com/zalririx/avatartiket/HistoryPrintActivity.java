/*
 * Loads and lists print-history records for the salesperson whose id is kept in shared
 * preferences. onCreate sets up the views, reads that id, prepares a progress dialog that cannot
 * be cancelled, and calls getHistoryPrint once; each pull-to-refresh calls it again.
 * getHistoryPrint posts the id with Volley, turns each returned JSON entry into a HistoryPrint
 * with a built transaction number and a reformatted time, reverses the list and binds a new
 * adapter. Back and up navigation return to MainActivity's history menu when this activity is
 * alone in its task.
 */
package com.zalririx.avatartiket;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalririx.avatartiket.adapter.HistoryPrintAdapter;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.MyFunction;
import com.zalririx.avatartiket.helper.SharedPreferencesManager;
import com.zalririx.avatartiket.helper.WebserviceManager;
import com.zalririx.avatartiket.model.HistoryPrint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryPrintActivity extends AppCompatActivity {

    private static final String TAG = HistoryPrintActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    private ProgressDialog pDialog;
    private HistoryPrintAdapter adapter;
    /**
     * Reused across refreshes: each response clears it, refills it, reverses it and hands it to a
     * new adapter.
     */
    private List<HistoryPrint> list_history_print;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private WebserviceManager webservice;
    private String urlWebservice;
    private MyFunction myFunction;
    private SharedPreferences pref;
    private String idSales;
    /**
     * Overwritten for every entry while parsing, so between responses it holds only the number of
     * the last entry processed.
     */
    private String nomorTransaksi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_print);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        webservice = new WebserviceManager(this);
        urlWebservice = webservice.getUrlWebservice();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);

        myFunction = new MyFunction(this);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        list_history_print = new ArrayList<>();
        pref = getApplicationContext().getSharedPreferences(SharedPreferencesManager.SP_NAME, MODE_PRIVATE);
        // If no sales id is stored, the default value is what gets posted as id_sales.
        idSales = pref.getString(SharedPreferencesManager.SALE_ID, "");

        pDialog = new ProgressDialog(this, R.style.ProgressTheme);
        // Because the user cannot dismiss it, the dialog closes only through hideDialog, which the
        // success path, the JSON error path and the network error path each call.
        pDialog.setCancelable(false);
        pDialog.setMessage("Memuat ...");

        // The first load runs before the refresh listener is attached, so opening the screen
        // always fetches once.
        getHistoryPrint();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHistoryPrint();
            }
        });
    }

    private void getHistoryPrint() {
        // The swipe spinner is stopped at once and the modal progress dialog shows the wait
        // instead, so two indicators never run together.
        mSwipeRefreshLayout.setRefreshing(false);
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, urlWebservice + AppConfig.URL_GET_HISTORY_PRINT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "GET History Print Response: " + response.toString());

                try {
                    // Clearing happens when the reply arrives, not when the request is sent, so
                    // the old rows stay visible until then; a reply with success false leaves the
                    // list empty.
                    list_history_print.clear();
                    JSONObject responseObj = new JSONObject(response);
                    Boolean success = responseObj.getBoolean("success");

                    if (success) {
                        JSONArray dataResult = responseObj.getJSONArray("data");

                        if (dataResult.length() > 0) {
                            for (int i = 0; i < dataResult.length(); i++) {
                                JSONObject responseData = dataResult.getJSONObject(i);

                                // An entry whose id_client and id_offline are both 0 is numbered
                                // as a web booking. getInt and getString throw JSONException on a
                                // missing key, which ends the whole parse in the catch below.
                                if (responseData.getInt("id_client") == 0 && responseData.getInt("id_offline") == 0) {
                                    String joinedIds = responseData.getString("id_merchant") + responseData.getString("id_sales");

                                    // nomor transaksi web booking diawali huruf W lalu diikuti trx web booking
                                    nomorTransaksi = "W";

                                    // Left-pads the joined ids to 8 characters: with id_merchant
                                    // "12" and id_sales "345", joinedIds is "12345", three zeros
                                    // are added and the number becomes "W00012345". At 8
                                    // characters or more the loop does not run and nothing is cut
                                    // off.
                                    String zeros = "";
                                    for (int j = 0; j < (8 - joinedIds.length()); j++) {
                                        zeros += "0";
                                    }

                                    nomorTransaksi = nomorTransaksi + zeros;
                                    nomorTransaksi = nomorTransaksi + joinedIds;
                                } else {
                                    // Same padding for app entries: id_merchant "5", id_client "7"
                                    // and id_offline "21" join to "5721", giving "A00005721".
                                    String joinedIds = responseData.getString("id_merchant") + responseData.getString("id_client") + responseData.getString("id_offline");

                                    // nomor transaksi aplikasi avatar diawali huruf A lalu diikuti trx aplikasi avatar
                                    nomorTransaksi = "A";

                                    String zeros = "";
                                    for (int j = 0; j < (8 - joinedIds.length()); j++) {
                                        zeros += "0";
                                    }

                                    nomorTransaksi = nomorTransaksi + zeros;
                                    nomorTransaksi = nomorTransaksi + joinedIds;
                                }

                                // Format date
                                String dateField = responseData.getString("print_datetime");
                                try {
                                    // Turns the server's full timestamp into day-month-year with
                                    // hours and minutes, dropping seconds. If parsing fails, the
                                    // raw server string is shown unchanged.
                                    SimpleDateFormat dateFormatServer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    SimpleDateFormat dateFormatClient = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                                    Date date = dateFormatServer.parse(dateField);
                                    dateField = dateFormatClient.format(date);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                HistoryPrint historyPrint = new HistoryPrint(
                                        responseData.getInt("id_history"),
                                        nomorTransaksi,
                                        responseData.getString("username"),
                                        dateField, responseData.getString("is_with_ticket"), 0, 0);

                                list_history_print.add(historyPrint);
                            }
                        } else {
                            // With an empty data array the alert is shown and the code still goes
                            // on to bind the empty list below.
                            showAlertDialog("Tidak ada data");
                        }
                    } else {
                        if (responseObj.has("message")) {
                            showAlertDialog(responseObj.getString("message"));
                        } else {
                            Toast.makeText(getApplicationContext(), "Terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                        }
                    }

                    // Reverses the server's order, so the last entry received is displayed first.
                    Collections.reverse(list_history_print);
                    // A new layout manager and adapter are installed on every response rather than
                    // updating the existing ones.
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    adapter = new HistoryPrintAdapter(list_history_print, getApplicationContext());
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    hideDialog();

                } catch (JSONException e) {
                    // A JSON error leaves the RecyclerView bound to whatever adapter was set
                    // before.
                    e.printStackTrace();
                    hideDialog();
                    Toast.makeText(getApplicationContext(), "error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "ticket Error: " + error.getMessage());
                hideDialog();
                Toast.makeText(getApplicationContext(), "Tidak dapat terhubung ke server", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to history print url
                Map<String, String> params = new HashMap<>();
                params.put("id_sales", idSales);

                return params;
            }

        };

        // 90-second timeout with zero retries, so a slow POST is not sent a second time.
        strReq.setRetryPolicy(new DefaultRetryPolicy(90 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_get_history");
    }

    private void showDialog() {
        // The isShowing checks make repeated show and hide calls harmless.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Modal message with a single OK button; setCancelable(false) means only OK closes it.
     */
    private void showAlertDialog(String alertMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setCancelable(false);
        builder.setMessage(alertMessage);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Support Action Bar
     */
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow takes the same path as the back key.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // When nothing lies below this activity in its task, back would leave the app, so
        // MainActivity is opened with menuFragment set to "history" and this activity finishes;
        // otherwise normal back handling applies.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("menuFragment", "history");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }

    }
}
