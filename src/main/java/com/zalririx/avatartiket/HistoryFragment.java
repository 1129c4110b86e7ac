/*
 * Shows a merchant's sales history fetched from a web service, filtered by date range, sale status
 * and, for level 4 users only, by cashier. Spinner selections and the date pickers only update the
 * fields startDate, endDate, Status and idFilterKasir. A request goes out once when the view is
 * created, using today's range, and again each time the search button is pressed. getHistory posts
 * the filters with Volley, builds a display transaction number for each returned sale, optionally
 * keeps only rows matching the typed number, then rebuilds the list adapter in reversed order. One
 * progress dialog is shown before each request, and each response path shown here hides it.
 */
package com.zalririx.avatartiket;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalririx.avatartiket.adapter.HistoryAdapter;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.HidingScrollListener;
import com.zalririx.avatartiket.helper.MyFunction;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.SharedPreferencesManager;
import com.zalririx.avatartiket.helper.WebserviceManager;
import com.zalririx.avatartiket.model.History;
import com.zalririx.avatartiket.model.User;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    private static final String TAG = "HistoryFragment";
    /**
     * Rebuilt with a new HistoryAdapter and layout manager on every successful parse, instead of
     * updating an existing adapter.
     */
    private RecyclerView recyclerView;
    private TextView tvJumlahTrx;
    private HistoryAdapter adapter;
    private List<History> list_history;
    private MyFunction myFunction;
    private Spinner spinnerDate, spinnerStatus, spinnerKasir;
    /**
     * Cashier id sent as id_user: 0 means "Semua" (no cashier filter), 1 is the "Web Booking"
     * entry, and higher values are user ids read from the local database.
     */
    private int idFilterKasir = 0;
    private SQLiteHandler db;
    private SharedPreferences pref;
    private EditText mInputNoTrx, mStartDate, mEndDate;
    private ProgressDialog pDialog;
    private DatePickerDialog dpdStart, dpdEnd;
    private WebserviceManager webservice;
    private String urlWebservice;
    private View view;
    /**
     * Status holds the sale_status code posted to the server, not the spinner id; its default "1"
     * matches the first spinner entry "Lunas" (id 2), which getStatus maps to "1". nomorTransaksi
     * is overwritten for each row of a response.
     */
    private String Status = "1", searchNoTrx, nomorTransaksi;
    private LinearLayout layoutFilter;
    /**
     * Current range as "yyyy-MM-dd" strings, set by the date presets, by the pickers and by the
     * search button; they stay null only until setFilterDate fills them with today.
     */
    private String endDate = null, startDate = null, idMerchant;
    /**
     * startDateClicked tells onDateSet which field a picked date belongs to, since both pickers
     * report to this same listener.
     */
    private boolean startDateClicked, isSwipe = false;
    /**
     * Label of the chosen date preset, used only to word the "no data found" message after a
     * number search.
     */
    private String filterDateName = "Hari Ini";

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field because init and setFilterDate look up their
        // widgets through it, so it must be assigned before init runs.
        view = inflater.inflate(R.layout.fragment_history, container, false);

        init();
        // Scrolling slides the filter bar up by its own height to hide it, and back to offset 0 to
        // show it again; the bar is moved, not removed from the layout.
        recyclerView.addOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHide() {
                layoutFilter.animate().translationY(-layoutFilter.getHeight())
                        .setInterpolator(new AccelerateInterpolator(3));
            }

            @Override
            public void onShow() {
                layoutFilter.animate().translationY(0).setInterpolator(new DecelerateInterpolator(3));
            }
        });

        return view;
    }

    /**
     * Wires all widgets, reads the logged-in user and merchant from SQLite, then builds the three
     * filters; setFilterDate also sends the first history request, which is why the progress
     * dialog is shown before it.
     */
    private void init() {
        db = new SQLiteHandler(getContext());
        pref = getContext().getSharedPreferences(SharedPreferencesManager.SP_NAME, Context.MODE_PRIVATE);
        myFunction = new MyFunction(getContext());
        list_history = new ArrayList<>();
        mStartDate = (EditText) view.findViewById(R.id.startDate);
        mEndDate = (EditText) view.findViewById(R.id.endDate);
        spinnerDate = (Spinner) view.findViewById(R.id.spinnerDate);
        spinnerStatus = (Spinner) view.findViewById(R.id.spinnerStatus);
        spinnerKasir = (Spinner) view.findViewById(R.id.spinnerKasir);
        layoutFilter = (LinearLayout) view.findViewById(R.id.layout_filter);
        tvJumlahTrx = (TextView) view.findViewById(R.id.tvTotalTransaksi);
        mInputNoTrx = (EditText) view.findViewById(R.id.input_nomor_transaksi);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        webservice = new WebserviceManager(getContext());
        urlWebservice = webservice.getUrlWebservice();

        HashMap<String, String> user = db.getUserLoginDetails();
        // The stored level must parse as an integer, otherwise Integer.valueOf throws here and the
        // screen never finishes setting up.
        int levelUser = Integer.valueOf(user.get("level"));
        // Only level 4 users see the cashier spinner; for every other level getParams always sends
        // the user's own uid as id_user.
        if (levelUser != 4)
            spinnerKasir.setVisibility(View.GONE);
        // The custom range fields start hidden and only appear when the "Rentang tanggal" preset
        // (id 7) is chosen.
        mEndDate.setVisibility(View.GONE);
        mStartDate.setVisibility(View.GONE);

        // Not cancelable, so it stays up until hideDialog is called from one of the response or
        // offline branches.
        pDialog = new ProgressDialog(getContext(), R.style.ProgressTheme);
        pDialog.setCancelable(false);
        pDialog.setMessage("Memuat ...");

        HashMap<String, String> merchant = db.getMerchantDetails();
        idMerchant = merchant.get("id_merchant");

        showDialog();
        setFilterDate();
        setFilterkasir();
        setFilterStatus();
    }

    /**
     * Each entry pairs a label with a spinner id; selecting one only changes the Status code, and
     * the new status takes effect on the next search press.
     */
    private void setFilterStatus() {
        final List<Status> listStatus = new ArrayList<>();
        listStatus.add(new Status("Lunas", 2));
        listStatus.add(new Status("Belum dibayar", 1));
        listStatus.add(new Status("Proses pembatalan", 4));
        listStatus.add(new Status("Dibatalkan", 3));
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, listStatus);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerStatus.setAdapter(arrayAdapter);
        // Passing true for animate makes the spinner apply the selection right away, before the
        // listener is attached below.
        spinnerStatus.setSelection(0, true);
        spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Status status = listStatus.get(i);
                getStatus(status.id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * The two fixed entries come first, then one entry per cashier returned by db.getUserKasir, so
     * list position and id differ for every entry.
     */
    private void setFilterkasir() {
        final List<Kasir> listKasir = new ArrayList<>();
        listKasir.add(new Kasir("Semua", 0));
        listKasir.add(new Kasir("Web Booking", 1));
        List<User> userKasir = db.getUserKasir();
        for (int i = 0; i < userKasir.size(); i++) {
            listKasir.add(new Kasir(userKasir.get(i).name, userKasir.get(i).id));
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, listKasir);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerKasir.setAdapter(arrayAdapter);
        spinnerKasir.setSelection(0, true);
        spinnerKasir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Kasir kasir = listKasir.get(i);
                // Only stores the id; getHistory reads it when the next request is built and also
                // saves it to shared preferences.
                idFilterKasir = kasir.id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Spinner row for a cashier; ArrayAdapter shows each item through toString, so name is the
     * visible label and id is the value used on selection.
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

    /**
     * Spinner row for a sale status; the id is translated to a server code by getStatus rather
     * than sent as it is.
     */
    class Status {
        public String name;
        public int id;

        public Status(String name, int id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Sets up both date pickers, the date preset spinner and the search button, then loads today's
     * history right away when the device is online.
     */
    private void setFilterDate() {
        Calendar calendar = Calendar.getInstance();
        // init datepickerdialog
        if (this.dpdStart == null) {
            this.dpdStart = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            this.dpdStart.initialize(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        // init datepickerdialog
        if (this.dpdEnd == null) {
            this.dpdEnd = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            this.dpdEnd.initialize(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        dpdStart.setAccentColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
        mStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before showing the picker so that onDateSet writes the result into the start
                // field and limits the end picker.
                startDateClicked = true;
                dpdStart.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });
        dpdEnd.setAccentColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
        mEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDateClicked = false;
                dpdEnd.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });

        // Preset ids are passed to getDate, which switches on them; "Rentang tanggal" uses id 7,
        // which only reveals the two custom date fields.
        final List<DateRange> listDate = new ArrayList<>();
        listDate.add(new DateRange("Hari ini", 1));
        listDate.add(new DateRange("Kemarin", 2));
        listDate.add(new DateRange("Bulan ini", 3));
        listDate.add(new DateRange("Bulan lalu", 4));
        listDate.add(new DateRange("Rentang tanggal", 7));
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, listDate);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerDate.setAdapter(arrayAdapter);
        spinnerDate.setSelection(0, true);
        spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                DateRange date = listDate.get(i);
                getDate(date.id);
                // Saved after getDate so that the label stays in step with the range fields just
                // set.
                filterDateName = date.name;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        Button btnSearch = (Button) view.findViewById(R.id.btnGo);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no connection no request is made; the progress dialog is hidden and an
                // alert explains why.
                if (myFunction.checkConectivity()) {
                    if (mStartDate.getVisibility() == View.VISIBLE && mStartDate.getText().toString().length() > 4 && mEndDate.getVisibility() == View.VISIBLE && mEndDate.getText().toString().length() > 4) {
                        // The range shown, which a preset picked in between may have replaced.
                        startDate = mStartDate.getText().toString();
                        endDate = mEndDate.getText().toString();
                        getHistory(startDate, endDate);
                    } else if (mEndDate.getVisibility() == View.GONE) {
                        getHistory(startDate, endDate);
                    } else if (mStartDate.getText().toString().length() < 4) {
                        Toast.makeText(getActivity(), "Masukan tanggal awal", Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(getActivity(), "Masukan tanggal akhir", Toast.LENGTH_LONG).show();
                } else {
                    hideDialog();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
                    builder.setMessage("Gagal memuat data riwayat, perangkat tidak terhubung ke internet.").setPositiveButton(R.string.option_close, null).show();
                }
            }
        });

        // Both bounds are the current day, so the first load covers today only, matching the
        // default preset "Hari ini".
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        calendar = Calendar.getInstance();
        Date startDate = calendar.getTime();
        Date endDate = calendar.getTime();

        this.startDate = simpleDate.format(startDate);
        this.endDate = simpleDate.format(endDate);


        if (myFunction.checkConectivity()) {
            getHistory(this.startDate, this.endDate);
        } else {
            hideDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
            builder.setMessage("Gagal memuat data riwayat, perangkat tidak terhubung ke internet.").setPositiveButton(R.string.option_close, null).show();
        }
    }

    /**
     * Posts the current filters and rebuilds the list from the reply. The date bounds come as
     * arguments, while Status and idFilterKasir are read from fields both when saving preferences
     * and later when Volley calls getParams.
     */
    private void getHistory(final String DateStart, final String DateEnd) {
        showDialog();

        // The filters used by this request are saved with apply, which writes asynchronously,
        // before the request is sent.
        SharedPreferences.Editor spEditor = pref.edit();
        spEditor.putString(SharedPreferencesManager.HISTORY_START_DATE, DateStart);
        spEditor.putString(SharedPreferencesManager.HISTORY_END_DATE, DateEnd);
        spEditor.putString(SharedPreferencesManager.HISTORY_STATUS, Status);
        spEditor.putInt(SharedPreferencesManager.HISTORY_USER, idFilterKasir);
        spEditor.apply();

        HashMap<String, String> user = db.getUserLoginDetails();
        final String id_user = user.get("uid");
        final int levelUser = Integer.valueOf(user.get("level"));

        StringRequest strReq = new StringRequest(Request.Method.POST, urlWebservice + AppConfig.URL_GET_HISTORY, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                Log.d(TAG, "GET History Response: " + json.toString());
                // A reply can arrive after the fragment has left its activity; getContext would
                // then be null, so only the dialog is dismissed.
                if (!isAdded()) { hideDialog(); return; }
                try {
                    // Cleared before the success check, so a reply with sukses false also ends
                    // with an empty list and a count of 0.
                    list_history.clear();
                    JSONObject jObj = new JSONObject(json);
                    boolean sukses = jObj.getBoolean("sukses");
                    // check for success flag
                    if (sukses) {
                        JSONArray array = jObj.getJSONArray("data");
                        // Read at response time, not request time, and before the loop, so an
                        // empty day still has it for the check after the loop.
                        searchNoTrx = mInputNoTrx.getText().toString().trim();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject objSales = array.getJSONObject(i);
                            // Sales with both id_client and id_offline at 0 get a "W" number from
                            // id_merchant plus id_sales, and all others an "A" number from
                            // id_merchant, id_client and id_offline. Digits are left-padded with
                            // zeros to eight characters: merchant "12" and sale "345" give
                            // "12345", three zeros are added and the result is "W00012345". Longer
                            // strings are not padded or cut.
                            if (objSales.getInt("id_client") == 0 && objSales.getInt("id_offline") == 0) {
                                String Trx = objSales.getString("id_merchant") + objSales.getString("id_sales");
                                nomorTransaksi = "W";
                                for (int j = 0; j < 8 - Trx.length(); j++) {
                                    nomorTransaksi += "0";
                                }
                                nomorTransaksi += Trx;
                            } else {
                                String Trx = objSales.getString("id_merchant") + objSales.getString("id_client") + objSales.getString("id_offline");
                                nomorTransaksi = "A";
                                for (int j = 0; j < 8 - Trx.length(); j++) {
                                    nomorTransaksi += "0";
                                }
                                nomorTransaksi += Trx;
                            }
                            // The raw value must have at least 16 characters for substring; if
                            // parsing as "yyyy-MM-dd HH:mm:ss" fails, the first 16 characters are
                            // shown unchanged instead of the "dd-MM-yyyy HH:mm" form.
                            String tanggal_penjualan = objSales.getString("sale_datetime");
                            String tanggal_trx = tanggal_penjualan.substring(0, 16);
                            try {
                                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                                Date theDate = sdf.parse(tanggal_penjualan);
                                tanggal_trx = dateFormat.format(theDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            JSONArray objPayment;
                            String paymentName = "";
                            Integer paymentId = 0;
                            // A typed number is matched as a substring of the built number, so
                            // "345" matches "W00012345". Rows that don't match are skipped without
                            // reading their payment array.
                            if (searchNoTrx.length() > 0) {
                                if (nomorTransaksi.contains(searchNoTrx)) {
                                    objPayment = objSales.getJSONArray("payment");

                                    // Each pass overwrites the name and id, so only the last
                                    // payment entry is kept; an empty array leaves "" and 0.
                                    for (int k = 0; k < objPayment.length(); k++) {
                                        JSONObject objP = objPayment.getJSONObject(k);
                                        paymentName = objP.getString("payment_name");
                                        paymentId = objP.getInt("id_payment");
                                    }

                                    History history = new History(
                                            objSales.getInt("id_sales"),
                                            nomorTransaksi,
                                            tanggal_trx,
                                            objSales.getString("id_user"),
                                            objSales.getString("username"),
                                            objSales.getInt("price_total"),
                                            objSales.getInt("total_pay"),
                                            objSales.getInt("ticket_taken"),
                                            objSales.getInt("sale_status"),
                                            paymentId,
                                            paymentName,
                                            objSales.getString("note"),
                                            objSales.getString("print_status")
                                    );
                                    list_history.add(history);
                                }
                            } else {
                                // Same payment and History construction as the search branch,
                                // applied to every row when no number was typed.
                                objPayment = objSales.getJSONArray("payment");

                                for (int k = 0; k < objPayment.length(); k++) {
                                    JSONObject objP = objPayment.getJSONObject(k);
                                    paymentName = objP.getString("payment_name");
                                    paymentId = objP.getInt("id_payment");
                                }

                                History history = new History(
                                        objSales.getInt("id_sales"),
                                        nomorTransaksi,
                                        tanggal_trx,
                                        objSales.getString("id_user"),
                                        objSales.getString("username"),
                                        objSales.getInt("price_total"),
                                        objSales.getInt("total_pay"),
                                        objSales.getInt("ticket_taken"),
                                        objSales.getInt("sale_status"),
                                        paymentId,
                                        paymentName,
                                        objSales.getString("note"),
                                        objSales.getString("print_status")
                                );
                                list_history.add(history);
                            }

                        }
                        // The alert only appears for an empty result with a number typed; a plain
                        // empty day just shows a count of 0. The custom range is written into the
                        // message only for "Rentang tanggal", because preset labels already name
                        // their period.
                        if (list_history.size() < 1 && searchNoTrx.length() > 0) {
                            if (filterDateName.equals("Rentang tanggal")) {
                                showAlertDialog("Tidak ada data ditemukan dengan nomor transaksi " + searchNoTrx + " " + filterDateName + " " + DateStart + " sampai " + DateEnd + ".");
                            } else {
                                showAlertDialog("Tidak ada data ditemukan dengan nomor transaksi " + searchNoTrx + " " + filterDateName + ".");
                            }
                        }
                    } else {
                        // Error in get data. Get the error message
                        if (jObj.has("message")) {
                            String errorMsg = jObj.getString("message");
                            showAlertDialog(errorMsg);
                        } else {
                            Toast.makeText(getContext(), "Terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                        }
                    }
                    tvJumlahTrx.setText(String.valueOf(list_history.size()));

                    // Creating recycler adapter
                    Collections.reverse(list_history);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    adapter = new HistoryAdapter(list_history, getContext());
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // hide dialog
                    hideDialog();
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    hideDialog();
                    Toast.makeText(getContext(), "error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "ticket Error: " + error.getMessage());
                // Dismissed before the isAdded check so that the dialog never stays open once the
                // fragment is gone.
                hideDialog();
                if (!isAdded()) return;
                Toast.makeText(getContext(), "Tidak dapat terhubung ke server", Toast.LENGTH_LONG).show();
            }
        }) {

            // id_user is left out only for a level 4 user with "Semua" chosen. Any chosen cashier
            // id above 0 is sent as it is, and for other levels with no cashier chosen the user's
            // own uid is sent.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to history url
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_merchant", idMerchant);
                params.put("date_start", DateStart);
                params.put("date_end", DateEnd);
                params.put("sale_status", Status);
                if (levelUser != 4 || idFilterKasir > 0) {
                    if (idFilterKasir > 0) {
                        params.put("id_user", String.valueOf(idFilterKasir));
                    } else
                        params.put("id_user", id_user);
                }
                return params;
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "req_get_history");
    }

    /**
     * The dialog can't be dismissed by tapping outside it or by pressing back; only the OK button
     * closes it.
     */
    private void showAlertDialog(String Message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        builder.setCancelable(false);
        builder.setMessage(Message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The isShowing guards make both helpers idempotent, so paths that call them twice do nothing
     * the second time.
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
     * Converts a preset id into the startDate and endDate strings and hides the custom fields. The
     * range is only stored here; it is sent when the search button is pressed.
     */
    private void getDate(int pilihan) {
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        Date startDate, endDate;
        switch (pilihan) {
            case 1:
                calendar = Calendar.getInstance();
                startDate = calendar.getTime();
                endDate = calendar.getTime();
                this.startDate = simpleDate.format(startDate);
                this.endDate = simpleDate.format(endDate);
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            case 2:
                calendar = Calendar.getInstance();
                // Yesterday: a single day is used for both bounds after moving the calendar back
                // one date, crossing month and year ends as needed.
                calendar.add(Calendar.DATE, -1);
                startDate = calendar.getTime();
                endDate = calendar.getTime();
                this.startDate = simpleDate.format(startDate);
                this.endDate = simpleDate.format(endDate);
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            case 3:
                calendar = Calendar.getInstance();
                // The start is day 1 of the current month; the end is that month's actual last
                // day, for example 30 or 31, taken from getActualMaximum.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                startDate = calendar.getTime();
                calendar.set(Calendar.DAY_OF_MONTH,
                        calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                endDate = calendar.getTime();
                this.startDate = simpleDate.format(startDate);
                this.endDate = simpleDate.format(endDate);
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            case 4:
                calendar = Calendar.getInstance();
                // The day is set to 1 before going back a month, so the start is always the first
                // of the previous month; its actual maximum then gives the last day, such as 28 or
                // 29 for February.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.MONTH, -1);
                startDate = calendar.getTime();
                calendar.set(Calendar.DAY_OF_MONTH,
                        calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                endDate = calendar.getTime();
                this.startDate = simpleDate.format(startDate);
                this.endDate = simpleDate.format(endDate);
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            case 5:
                calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, Calendar.JANUARY);
                startDate = calendar.getTime();
                calendar.set(Calendar.MONTH, Calendar.DECEMBER);
                calendar.set(Calendar.DAY_OF_MONTH,
                        calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                endDate = calendar.getTime();
                this.startDate = simpleDate.format(startDate);
                this.endDate = simpleDate.format(endDate);
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            case 6:
                calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, Calendar.JANUARY);
                calendar.add(Calendar.YEAR, -1);
                startDate = calendar.getTime();
                calendar.set(Calendar.MONTH, Calendar.DECEMBER);
                calendar.set(Calendar.DAY_OF_MONTH,
                        calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                endDate = calendar.getTime();
                this.startDate = simpleDate.format(startDate);
                this.endDate = simpleDate.format(endDate);
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            case 7:
                // Only reveals the fields; startDate and endDate keep the previous preset's values
                // until the user picks dates and the search button copies the field text.
                mEndDate.setVisibility(View.VISIBLE);
                mStartDate.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Maps a status spinner id to the server sale_status code, which is always one lower: 1 gives
     * "0", 2 gives "1", 3 gives "2" and 4 gives "3". Other ids leave Status unchanged.
     */
    private void getStatus(int id) {
        switch (id) {
            case 1:
                Status = "0";
                break;
            case 2:
                Status = "1";
                break;
            case 3:
                Status = "2";
                break;
            case 4:
                Status = "3";
                break;
            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datepickerdialog, int year, int month, int day) {
        // The picker month is zero-based, so 1 is added and both parts are zero-padded; month
        // index 2, day 5 becomes "-03-05".
        if (startDateClicked) {
            startDate = year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", day);
            mStartDate.setText(startDate);
            Calendar calendar = new GregorianCalendar(year, month, day);
            // The end picker is limited to the chosen start up to 31 days later; a lenient
            // GregorianCalendar rolls a day such as 20 + 31 = 51 into the next month or later.
            Calendar calendar31 = new GregorianCalendar(year, month, day + 31);
            dpdEnd.setMinDate(calendar);
            dpdEnd.setMaxDate(calendar31);
            // Cleared so that an end date picked against an earlier start can't remain; the search
            // button then asks for a new end date.
            mEndDate.setText("");
        } else {
            endDate = year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", day);
            mEndDate.setText(endDate);
        }

    }

    /**
     * Spinner row for a date preset; toString supplies the visible label, and id selects the case
     * in getDate.
     */
    class DateRange {
        public String name;
        public int id;

        public DateRange(String name, int id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public String toString() {
            return name;
        }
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
