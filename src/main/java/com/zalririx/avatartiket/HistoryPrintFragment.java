/*
 * Shows print history for the current merchant, filtered by one date and, for level-4 users, by a
 * cashier picked from a spinner. onCreateView inflates the layout and calls init, which reads the
 * logged-in user and merchant from SQLite, builds the cashier spinner and then the date filter;
 * setFilterDate sets the date to today and makes the first fetch when the device is online. The
 * spinner and date picker only update idFilterKasir and dateHistoryFilter, and getParams reads
 * those fields when the request body is built, so a new fetch needs the Go button. Scrolling the
 * list slides the filter bar out of view and back, and replies that arrive after the fragment is
 * detached are dropped.
 */
package com.zalririx.avatartiket;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalririx.avatartiket.adapter.HistoryPrintAdapter;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.HidingScrollListener;
import com.zalririx.avatartiket.helper.MyFunction;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.WebserviceManager;
import com.zalririx.avatartiket.model.HistoryPrint;
import com.zalririx.avatartiket.model.User;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryPrintFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    private View view;
    private static final String TAG = HistoryPrintFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private ProgressDialog pDialog;
    private HistoryPrintAdapter adapter;
    private List<HistoryPrint> list_history_print;

    private Spinner spinnerKasir;
    /**
     * 0 matches the "Semua" entry and 1 the "Web Booking" entry; other values come from the
     * cashier users' ids.
     */
    private int idFilterKasir = 0;
    private AppCompatEditText filterDate;
    private LinearLayout layoutFilter;
    private DatePickerDialog datepickerFilterDate;

    private SQLiteHandler db;
    private WebserviceManager webservice;
    private String urlWebservice;
    private MyFunction myFunction;
    private String nomorTransaksi;
    private String idMerchant;
    /**
     * Always in yyyy-MM-dd form, whether set from today's date or from the picker.
     */
    private String dateHistoryFilter;

    public HistoryPrintFragment() {
    }

    public static HistoryPrintFragment newInstance() {
        return new HistoryPrintFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_history_print, container, false);

        init();

        // onHide moves the filter bar up by its own height, out of view; onShow moves it back to
        // its resting place.
        recyclerView.addOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHide() {
                layoutFilter.animate().translationY(-layoutFilter.getHeight()).setInterpolator(new AccelerateInterpolator(3));
            }

            @Override
            public void onShow() {
                layoutFilter.animate().translationY(0).setInterpolator(new DecelerateInterpolator(3));
            }
        });

        return view;
    }

    private void init() {
        db = new SQLiteHandler(getContext());
        list_history_print = new ArrayList<>();
        layoutFilter = (LinearLayout) view.findViewById(R.id.layout_filter);
        spinnerKasir = (Spinner) view.findViewById(R.id.spinnerKasir);
        filterDate = (AppCompatEditText) view.findViewById(R.id.filterTanggal);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        webservice = new WebserviceManager(getContext());
        urlWebservice = webservice.getUrlWebservice();

        myFunction = new MyFunction(getContext());

        pDialog = new ProgressDialog(getContext(), R.style.ProgressTheme);
        pDialog.setCancelable(false);
        pDialog.setMessage("Memuat ...");

        HashMap<String, String> user = db.getUserLoginDetails();
        // Integer.valueOf throws NumberFormatException if the stored level is missing or not
        // numeric. Level 4 is the only level that keeps the cashier spinner and may send no user
        // filter.
        int levelUser = Integer.valueOf(user.get("level"));

        HashMap<String, String> merchant = db.getMerchantDetails();
        idMerchant = merchant.get("id_merchant");

        if (levelUser != 4) {
            spinnerKasir.setVisibility(View.GONE);
        }

        // The spinner is built before the date filter because setFilterDate makes the first fetch.
        // setFilterDate also sets a click listener on the same Go button, which replaces the one
        // set below.
        setFilterkasir();
        setFilterDate();

        Button btnOk = (Button) view.findViewById(R.id.btnGo);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches only when MyFunction reports a connection; otherwise the progress dialog
                // is closed and an alert explains that history cannot load offline.
                if (myFunction.checkConectivity()) {
                    getHistoryPrint();
                } else {
                    hideDialog();
                    new AlertDialog.Builder(getContext(), R.style.MyDialogTheme)
                            .setMessage("Gagal memuat data riwayat, perangkat tidak terhubung ke internet.")
                            .setPositiveButton(R.string.option_close, null)
                            .show();
                }
            }
        });
    }

    /**
     * toString returns the name so the ArrayAdapter shows cashier names in the spinner while the
     * id stays available for the filter.
     */
    class Kasir {
        public String name;
        public int id;

        public Kasir(String name, int id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private void setFilterkasir() {
        final List<Kasir> listKasir = new ArrayList<Kasir>();
        // The two fixed entries always sit at positions 0 and 1, followed by the cashier users in
        // the order the local database returns them.
        listKasir.add(new Kasir("Semua", 0));

        listKasir.add(new Kasir("Web Booking", 1));

        List<User> listUserKasir = db.getUserKasir();
        for (int i = 0; i < listUserKasir.size(); i++) {
            listKasir.add(new Kasir(listUserKasir.get(i).name, listUserKasir.get(i).id));
        }

        ArrayAdapter<Kasir> dataAdapter = new ArrayAdapter<Kasir>(getActivity(), R.layout.spinner_item, listKasir);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerKasir.setAdapter(dataAdapter);
        // The selection is set before the listener is attached, and idFilterKasir already starts
        // at 0, matching position 0.
        spinnerKasir.setSelection(0, true);
        spinnerKasir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                Kasir kasir = listKasir.get(position);
                // Only records the choice; the server is not queried until Go is pressed.
                idFilterKasir = kasir.id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    private void setFilterDate() {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Creates the picker once and on later calls resets the same instance to today's date.
        if (datepickerFilterDate == null) {
            datepickerFilterDate = DatePickerDialog.newInstance(HistoryPrintFragment.this, year, month, day);
        } else {
            datepickerFilterDate.initialize(HistoryPrintFragment.this, year, month, day);
        }
        datepickerFilterDate.setAccentColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
        filterDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is shown through the activity's framework fragment manager, not the
                // support one.
                datepickerFilterDate.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });

        Button btnOk = (Button) view.findViewById(R.id.btnGo);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myFunction.checkConectivity()) {
                    getHistoryPrint();
                } else {
                    hideDialog();
                    new AlertDialog.Builder(getContext(), R.style.MyDialogTheme)
                            .setMessage("Gagal memuat data riwayat, perangkat tidak terhubung ke internet.")
                            .setPositiveButton(R.string.option_close, null)
                            .show();
                }
            }
        });

        // Today's date becomes the default filter, both in the text field and in the value posted
        // to the server.
        dateHistoryFilter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
        filterDate.setText(dateHistoryFilter);

        // First load of the screen, guarded by the same connectivity check as the Go button.
        if (myFunction.checkConectivity()) {
            getHistoryPrint();
        } else {
            hideDialog();
            new AlertDialog.Builder(getContext(), R.style.MyDialogTheme)
                    .setMessage("Gagal memuat data riwayat, perangkat tidak terhubung ke internet.")
                    .setPositiveButton(R.string.option_close, null)
                    .show();
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, so 1 is added and month and day are zero-padded: year
        // Y, monthOfYear 2, dayOfMonth 5 gives "Y-03-05".
        dateHistoryFilter = String.valueOf(year) + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth);
        filterDate.setText(dateHistoryFilter);
    }

    private void getHistoryPrint() {
        // The login record is read again on each fetch; uid and level are final so getParams can
        // read them.
        showDialog();

        HashMap<String, String> user = db.getUserLoginDetails();
        final String id_user = user.get("uid");
        final int levelUser = Integer.valueOf(user.get("level"));

        StringRequest strReq = new StringRequest(Request.Method.POST, urlWebservice + AppConfig.URL_GET_HISTORY_PRINT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "GET History Print Response: " + response.toString());
                // The page may have been left before the reply.
                if (!isAdded()) {
                    hideDialog();
                    return;
                }

                try {
                    list_history_print.clear();
                    JSONObject responseObj = new JSONObject(response);
                    Boolean success = responseObj.getBoolean("success");

                    if (success) {
                        JSONArray dataResult = responseObj.getJSONArray("data");

                        if (dataResult.length() > 0) {
                            for (int i = 0; i < dataResult.length(); i++) {
                                JSONObject responseData = dataResult.getJSONObject(i);

                                // Same numbering rule as the activity: for example id_merchant "3"
                                // and id_sales "40" join to "340" and become "W00000340".
                                if (responseData.getInt("id_client") == 0 && responseData.getInt("id_offline") == 0) {
                                    String joinedIds = responseData.getString("id_merchant") + responseData.getString("id_sales");

                                    // nomor transaksi web booking diawali huruf W lalu diikuti trx web booking
                                    nomorTransaksi = "W";

                                    String zeros = "";
                                    for (int j = 0; j < (8 - joinedIds.length()); j++) {
                                        zeros += "0";
                                    }

                                    nomorTransaksi = nomorTransaksi + zeros;
                                    nomorTransaksi = nomorTransaksi + joinedIds;
                                } else {
                                    // With id_merchant "1", id_client "2" and id_offline "3" the
                                    // joined string "123" becomes "A00000123".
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
                                // On a ParseException the raw server timestamp is kept as the
                                // display text.
                                try {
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
                            // An empty result shows this alert, then the empty list is still bound
                            // below.
                            showAlertDialog("Tidak ada data");
                        }
                    } else {
                        if (responseObj.has("message")) {
                            showAlertDialog(responseObj.getString("message"));
                        } else {
                            Toast.makeText(getContext(), "Terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                        }
                    }

                    // The list is reversed, new layout manager and adapter installed, every time a
                    // reply is handled, including failed or empty ones.
                    Collections.reverse(list_history_print);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    adapter = new HistoryPrintAdapter(list_history_print, getContext());
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    hideDialog();

                } catch (JSONException e) {
                    // A missing or wrong-typed key in any entry stops the whole parse; the list is
                    // not rebound in this case.
                    e.printStackTrace();
                    hideDialog();
                    Toast.makeText(getContext(), "error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "ticket Error: " + error.getMessage());
                // The dialog is closed before the isAdded check, so it never stays open after a
                // failed request.
                hideDialog();
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getContext(), "Tidak dapat terhubung ke server", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to history print url
                Map<String, String> params = new HashMap<String, String>();
                // The filter date and merchant id are always sent; the user filter depends on
                // level and spinner choice.
                params.put("print_datetime", dateHistoryFilter);
                params.put("id_merchant", idMerchant);

                // level 4 without a selected cashier gets no user filter
                if (levelUser != 4 || idFilterKasir > 0) {
                    // Cases: a level-4 user on "Semua" sends no print_id_user; a level-4 user
                    // picking "Web Booking" sends "1"; any other choice above 0 sends that
                    // cashier's id; a user of another level with the filter at 0 sends their own
                    // uid.
                    if (idFilterKasir > 0) {
                        params.put("print_id_user", String.valueOf(idFilterKasir));
                    } else {
                        params.put("print_id_user", id_user);
                    }
                }

                return params;
            }

        };

        // 90-second timeout and no retries, so the POST is sent once.
        strReq.setRetryPolicy(new DefaultRetryPolicy(90 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_get_history");
    }

    private void showDialog() {
        // The isShowing checks keep repeated calls from showing or dismissing the dialog twice.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void showAlertDialog(String alertMessage) {
        // Modal alert that only the OK button can close.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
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
}
