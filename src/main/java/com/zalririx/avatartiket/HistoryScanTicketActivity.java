/*
 * Shows a history of scanned tickets loaded from a web service, filtered by date range, ticket
 * kind, an optional transaction number and, for level-4 users, a chosen scanner user. onCreate
 * reads the merchant and the logged-in user from the local SQLite store and builds the three
 * spinners. setFilterDate then sets today's range and sends the first request; after that,
 * requests go out only when the Go button is pressed. The spinners, date pickers and text field
 * only write shared fields (typeTicket, idFilterScanner, startDate, endDate), which each request's
 * getParams reads when Volley builds the body. getHistoryScan picks one of three POST requests,
 * and each one parses a JSON array into model objects, reverses it and binds a fresh adapter.
 */
package com.zalririx.avatartiket;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalririx.avatartiket.adapter.HistoryScanTicketAdapter;
import com.zalririx.avatartiket.adapter.HistoryScanTicketGroupAdapter;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.HidingScrollListener;
import com.zalririx.avatartiket.helper.MyFunction;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.WebserviceManager;
import com.zalririx.avatartiket.model.HistoryScanTicket;
import com.zalririx.avatartiket.model.HistoryScanTicketGroup;
import com.zalririx.avatartiket.model.User;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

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

/**
 * Implements OnDateSetListener so that both the start and the end date dialogs report back through
 * the single onDateSet below, which uses startDateClicked to tell them apart.
 */
public class HistoryScanTicketActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    private static final String TAG = HistoryPrintActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private ProgressDialog pDialog;
    /**
     * Local store that supplies the merchant row, the logged-in user and the list of scanner
     * users.
     */
    private SQLiteHandler db;
    private EditText mStartDate, mEndDate, inputNumberTrx;
    private LinearLayout layoutFilter;
    private MyFunction myFunction;
    private DatePickerDialog dpdStart, dpdEnd;
    /**
     * Set by the date field click handlers just before a dialog is shown, so onDateSet knows
     * whether the picked date is the start or the end of the range.
     */
    private boolean startDateClicked;
    /**
     * Created once in initView and cleared, not replaced, on every group fetch, so the adapter
     * always holds this same list instance.
     */
    private List<HistoryScanTicketGroup> list_history_scan_ticket_group;
    /**
     * Shared by the single-ticket and the gelang fetches, so switching between those two kinds
     * replaces the rows rather than mixing them.
     */
    private List<HistoryScanTicket> list_history_scan_ticket;
    private HistoryScanTicketGroupAdapter adapterTicketGroup;
    private HistoryScanTicketAdapter adapterTicket;
    private WebserviceManager webservice;
    private String urlWebservice;
    /**
     * spinnerScanner is hidden in onCreate unless the user level is 4.
     */
    private Spinner spinnerType, spinnerDate, spinnerScanner;
    private Integer levelUser;
    private String idMerchant, idUser, idSales;
    /**
     * Id of the scanner picked in spinnerScanner; 0 is the "Semua" entry and means no scanner
     * filter was chosen.
     */
    private int idFilterScanner = 0;
    /**
     * Range bounds posted as start_date and end_date, in yyyy-MM-dd form; written by
     * setFilterDate, getDate and onDateSet.
     */
    private String endDate = null;
    private String startDate = null;
    private ImageView clearInputNumberTrx;
    /**
     * Selects the endpoint in getHistoryScan: 1 is the group (nota) history, 2 is single tickets,
     * and any other value the gelang history.
     */
    private Integer typeTicket = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_scan_ticket);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        initView();

        db = new SQLiteHandler(this);
        myFunction = new MyFunction(this);
        webservice = new WebserviceManager(this);
        urlWebservice = webservice.getUrlWebservice();
        // The progress dialog cannot be dismissed by the user, so only hideDialog closes it, which
        // each request callback calls.
        pDialog = new ProgressDialog(this, R.style.ProgressTheme);
        pDialog.setCancelable(false);
        pDialog.setMessage("Memuat ...");
        HashMap<String, String> merchant = db.getMerchantDetails();
        idMerchant = merchant.get("id_merchant");
        HashMap<String, String> user = db.getUserLoginDetails();
        // Integer.valueOf throws NumberFormatException if the stored level is missing or not
        // numeric, which would stop onCreate here.
        levelUser = Integer.valueOf(user.get("level"));
        idUser = user.get("uid");

        // Only level 4 can choose a scanner. For any other level the spinner stays hidden,
        // idFilterScanner stays 0, and getParams sends the user's own uid.
        if (levelUser != 4) {
            spinnerScanner.setVisibility(View.GONE);
        }

        // Shown before the filters are built because setFilterDate ends by sending the first
        // request; getHistoryScan hides it and the chosen fetch method shows it again.
        showDialog();
        // setFilterDate runs last since it sends the first request, which reads typeTicket and
        // idFilterScanner; those still hold their defaults of 1 and 0 at that point.
        setFilterScanner();
        setFilterType();
        setFilterDate();
    }

    private void initView() {
        mStartDate = findViewById(R.id.startDate);
        mEndDate = findViewById(R.id.endDate);
        spinnerDate = findViewById(R.id.spinnerDate);
        spinnerType = findViewById(R.id.spinnerType);
        spinnerScanner = findViewById(R.id.spinnerUser);
        clearInputNumberTrx = findViewById(R.id.button_clear);
        inputNumberTrx = findViewById(R.id.searchByNumber);
        layoutFilter = findViewById(R.id.layout_filter);
        recyclerView = findViewById(R.id.list_history_scan_ticket);
        list_history_scan_ticket_group = new ArrayList<>();
        list_history_scan_ticket = new ArrayList<>();

        // When scrolling hides the filter panel, it slides up by its own height with an
        // accelerating curve; when scrolling shows it, it slides back to 0 with a decelerating
        // one.
        recyclerView.addOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHide() {
                layoutFilter.animate()
                        .translationY(-layoutFilter.getHeight())
                        .setInterpolator(new AccelerateInterpolator(3));
            }

            @Override
            public void onShow() {
                layoutFilter.animate()
                        .translationY(0)
                        .setInterpolator(new DecelerateInterpolator(3));
            }
        });

        // Clearing the text fires afterTextChanged below, which then hides this clear button
        // again.
        clearInputNumberTrx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputNumberTrx.getText().clear();
            }
        });

        inputNumberTrx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the number field has text.
                if (inputNumberTrx.getText().toString().isEmpty()) {
                    clearInputNumberTrx.setVisibility(View.GONE);
                } else {
                    clearInputNumberTrx.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    private void getHistoryScan() {
        // Any typeTicket value other than 1 or 2 falls through to the gelang request, so the type
        // list needs no entry for that branch to be reached.
        hideDialog();
        if (typeTicket == 1) {
            getHistoryScanTicketGroup();
        } else if (typeTicket == 2) {
            getHistoryScanTicket();
        } else {
            getHistoryScanTicketGelang();
        }
    }

    /**
     * Posts the filters to the group history endpoint, the only one of the three requests that
     * also sends id_merchant, and shows one row per nota.
     */
    private void getHistoryScanTicketGroup() {
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlWebservice + AppConfig.URL_HISTORY_SCAN_TICKET_GROUP, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "GET History Scan Nota Response: " + response.toString());
                try {

                    // The list is emptied before parsing so results from an earlier fetch do not
                    // pile up under the new ones.
                    list_history_scan_ticket_group.clear();
                    JSONArray jsonArray = new JSONArray(response);
                    // An empty array shows the "no data" alert but still falls through to bind an
                    // empty adapter, so the rows from the previous fetch disappear.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // getString throws JSONException when a key is missing; the catch
                            // below then hides the dialog and toasts the exception message.
                            HistoryScanTicketGroup h = new HistoryScanTicketGroup(
                                    obj.getString("id_sales"),
                                    obj.getString("no_nota"),
                                    obj.getString("name"),
                                    obj.getString("used_at"));

                            list_history_scan_ticket_group.add(h);
                        }
                    } else {
                        showAlertDialog("Tidak ada data");
                    }

                    // Reverses the order in which the server sent the rows, so [a, b, c] is shown
                    // as c, b, a.
                    Collections.reverse(list_history_scan_ticket_group);

                    // A new layout manager and adapter are set on every successful response, each
                    // wrapping the same list object.
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    adapterTicketGroup = new HistoryScanTicketGroupAdapter(list_history_scan_ticket_group, getApplicationContext());
                    recyclerView.setAdapter(adapterTicketGroup);
                    adapterTicketGroup.notifyDataSetChanged();

                    hideDialog();

                } catch (JSONException e) {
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
                // Posting params to url
                Map<String, String> params = new HashMap<>();
                // These values are read when Volley builds the request body, so they reflect the
                // fields as they are at send time, not when getHistoryScan was called.
                params.put("start_date", startDate);
                params.put("end_date", endDate);
                params.put("id_merchant", idMerchant);

                // no_nota is sent only when the search field has text; when it is empty, the
                // filter is left out entirely.
                if (!inputNumberTrx.getText().toString().isEmpty()) {
                    params.put("no_nota", inputNumberTrx.getText().toString());
                }
                // Worked cases: a level-4 user with "Semua" selected sends no id_user; a level-4
                // user who picked the scanner with id 12 sends "12"; a user of any other level
                // sends their own uid, because their hidden spinner keeps the value 0.
                if (levelUser != 4 || idFilterScanner > 0) {
                    if (idFilterScanner > 0) {
                        params.put("id_user", String.valueOf(idFilterScanner));
                    } else {
                        params.put("id_user", idUser);
                    }
                }
                return params;
            }

        };
        // Timeout is 90,000 ms, 90 seconds, with 0 retries, so a failed request reaches
        // the error listener once and is never resent.
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // All three history requests are queued under the same tag.
        AppController.getInstance().addToRequestQueue(strReq, "req_get_history");
    }

    /**
     * Posts the same filters as the group request except id_merchant, and lists one row per single
     * ticket.
     */
    private void getHistoryScanTicket() {
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlWebservice + AppConfig.URL_HISTORY_SCAN_TICKET, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "GET History Scan Ticket Satuan Response: " + response.toString());
                try {

                    list_history_scan_ticket.clear();
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // The last model field joins ticket_name and type with a space, so
                            // ticket_name X and type Y become "X Y".
                            HistoryScanTicket h = new HistoryScanTicket(
                                    obj.getString("id_sales"),
                                    obj.getString("no_nota"),
                                    obj.getString("name"),
                                    obj.getString("used_at"),
                                    obj.getString("ticket_name") + " " + obj.getString("type"));

                            list_history_scan_ticket.add(h);
                        }
                    } else {
                        // As in the group request, an empty result shows the alert and then binds
                        // an empty list.
                        showAlertDialog("Tidak ada data");
                    }

                    Collections.reverse(list_history_scan_ticket);

                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    adapterTicket = new HistoryScanTicketAdapter(list_history_scan_ticket, getApplicationContext());
                    recyclerView.setAdapter(adapterTicket);
                    adapterTicket.notifyDataSetChanged();

                    hideDialog();

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    // Here a JSON failure shows a fixed server-error message instead of the
                    // exception text.
                    Toast.makeText(getApplicationContext(), "Terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "GET History Scan : " + error.getMessage());
                hideDialog();
                Toast.makeText(getApplicationContext(), "Tidak dapat terhubung ke server", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to url
                Map<String, String> params = new HashMap<>();
                params.put("start_date", startDate);
                params.put("end_date", endDate);

                if (!inputNumberTrx.getText().toString().isEmpty()) {
                    params.put("no_nota", inputNumberTrx.getText().toString());
                }
                if (levelUser != 4 || idFilterScanner > 0) {
                    if (idFilterScanner > 0) {
                        params.put("id_user", String.valueOf(idFilterScanner));
                    } else {
                        params.put("id_user", idUser);
                    }
                }
                return params;
            }

        };
        // Uses the same 90-second, no-retry policy as the group request.
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(strReq, "req_get_history");
    }

    /**
     * Posts to the gelang endpoint with the same parameters and the same parsing as
     * getHistoryScanTicket, and fills the same list and adapter.
     */
    private void getHistoryScanTicketGelang() {
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlWebservice + AppConfig.URL_HISTORY_SCAN_TICKET_NUSPEN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "GET History Scan Response: " + response.toString());
                try {

                    list_history_scan_ticket.clear();
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            HistoryScanTicket h = new HistoryScanTicket(
                                    obj.getString("id_sales"),
                                    obj.getString("no_nota"),
                                    obj.getString("name"),
                                    obj.getString("used_at"),
                                    obj.getString("ticket_name") + " " + obj.getString("type"));

                            list_history_scan_ticket.add(h);
                        }
                    } else {
                        // An empty result alerts and then still binds an empty list, clearing the
                        // old rows.
                        showAlertDialog("Tidak ada data");
                    }

                    Collections.reverse(list_history_scan_ticket);

                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    adapterTicket = new HistoryScanTicketAdapter(list_history_scan_ticket, getApplicationContext());
                    recyclerView.setAdapter(adapterTicket);
                    adapterTicket.notifyDataSetChanged();

                    hideDialog();

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    Toast.makeText(getApplicationContext(), "Terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "GET History Scan : " + error.getMessage());
                hideDialog();
                Toast.makeText(getApplicationContext(), "Tidak dapat terhubung ke server", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to url
                Map<String, String> params = new HashMap<>();
                params.put("start_date", startDate);
                params.put("end_date", endDate);

                if (!inputNumberTrx.getText().toString().isEmpty()) {
                    params.put("no_nota", inputNumberTrx.getText().toString());
                }
                if (levelUser != 4 || idFilterScanner > 0) {
                    if (idFilterScanner > 0) {
                        params.put("id_user", String.valueOf(idFilterScanner));
                    } else {
                        params.put("id_user", idUser);
                    }
                }
                return params;
            }

        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(strReq, "req_get_history");
    }

    /**
     * The alert is not cancelable, so it closes only through its OK button.
     */
    private void showAlertDialog(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setCancelable(false);
        builder.setMessage(text).
                setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The isShowing checks let showDialog and hideDialog be called repeatedly without showing or
     * dismissing twice.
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
     * Spinner item whose toString returns the name, which is the label ArrayAdapter displays; id
     * is the user id copied into idFilterScanner.
     */
    class Scanner {
        public int id;
        public String name;

        public Scanner(String item, int id) {
            this.name = item;
            this.id = id;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Builds the scanner spinner with "Semua" (id 0) first, followed by each scanner user from the
     * local store, in the order they are returned.
     */
    private void setFilterScanner() {
        final List<Scanner> listScanner = new ArrayList<>();
        listScanner.add(new Scanner("Semua", 0));
        List<User> dataScanner = db.getUserScanner();
        for (int i = 0; i < dataScanner.size(); i++) {
            // The spinner is backed by listScanner itself, so a spinner position indexes straight
            // into this list in onItemSelected.
            listScanner.add(new Scanner(dataScanner.get(i).name, dataScanner.get(i).id));
        }
        ArrayAdapter<Scanner> dataAdapterScanner = new ArrayAdapter<>(this, R.layout.spinner_item, listScanner);
        dataAdapterScanner.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerScanner.setAdapter(dataAdapterScanner);
        spinnerScanner.setSelection(0, true);
        spinnerScanner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Scanner scanner = listScanner.get(position);
                // This only records the choice; the list is reloaded when Go is pressed.
                idFilterScanner = scanner.id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Spinner item for ticket kinds; id becomes typeTicket.
     */
    class Type {
        public String name;
        public int id;

        public Type(String name, int id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private void setFilterType() {
        final List<Type> listType = new ArrayList<>();
        listType.add(new Type("Tiket Nota", 1));
        listType.add(new Type("Tiket Satuan", 2));

        // The third kind is offered only when the stored merchant id equals the string "49"; other
        // merchants see two entries.
        if (idMerchant.equals("49")) {
            listType.add(new Type("Tiket Gelang", 3));
        }

        ArrayAdapter<Type> dataAdapterType = new ArrayAdapter<Type>(
                this, R.layout.spinner_item, listType);
        dataAdapterType.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerType.setAdapter(dataAdapterType);
        spinnerType.setSelection(0, true);
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Type type = listType.get(position);
                // Stored for the next getHistoryScan call; changing the kind alone does not reload
                // the list.
                typeTicket = type.id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Spinner item for date presets; id is the action code passed to getDate.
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

    private void setFilterDate() {
        Calendar calendar = Calendar.getInstance();

        // The date dialogs are reused if they already exist, and either way start out on today's
        // date.
        if (dpdStart == null) {
            dpdStart = DatePickerDialog.newInstance(
                    this,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
        } else {
            dpdStart.initialize(
                    this,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
        }

        if (dpdEnd == null) {
            dpdEnd = DatePickerDialog.newInstance(
                    this,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
        } else {
            dpdEnd.initialize(
                    this,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
        }

        dpdStart.setAccentColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
        mStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before showing the dialog so that onDateSet writes the start bound.
                startDateClicked = true;
                dpdStart.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        dpdEnd.setAccentColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
        mEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so that onDateSet writes the end bound instead.
                startDateClicked = false;
                dpdEnd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        // The ids match getDate's cases 1 to 4 and 7; the list offers no preset for cases 5 and 6.
        final List<DateRange> listDate = new ArrayList<>();
        listDate.add(new DateRange("Hari ini", 1));
        listDate.add(new DateRange("Kemarin", 2));
        listDate.add(new DateRange("Bulan ini", 3));
        listDate.add(new DateRange("Bulan lalu", 4));
        listDate.add(new DateRange("Rentang tanggal", 7));//custom

        ArrayAdapter<DateRange> dataAdapter = new ArrayAdapter<>(
                this, R.layout.spinner_item, listDate);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerDate.setAdapter(dataAdapter);
        spinnerDate.setSelection(0, true);
        spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DateRange date = listDate.get(position);
                // getDate updates the range fields and the visibility of the date fields before
                // the padding below is chosen.
                getDate(date.id);
                final float scale = getResources().getDisplayMetrics().density;

                // Each value is dp converted to pixels, rounded to nearest: at density 2.0, 25 dp
                // is 25 * 2 + 0.5 = 50.5, which truncates to 50 px.
                int padding_25dp = (int) (25 * scale + 0.5f);
                int padding_360dp = (int) (360 * scale + 0.5f);
                int padding_260dp = (int) (260 * scale + 0.5f);

                // The custom range, the only case in which getDate shows the two date fields, gets
                // the taller 360 dp top padding; every other preset gets 260 dp.
                if (date.id == 7) {
                    recyclerView.setPadding(0, padding_360dp, 0, padding_25dp);
                } else {
                    recyclerView.setPadding(0, padding_260dp, 0, padding_25dp);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button btnGo = findViewById(R.id.btnGo);
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myFunction.checkConectivity()) {//check internet
                    // With a custom range, both visible fields must hold more than four characters
                    // before a request is sent; a full yyyy-MM-dd value has ten.
                    if (mStartDate.getVisibility() == View.VISIBLE && mStartDate.getText().toString().length() > 4 && mEndDate.getVisibility() == View.VISIBLE && mEndDate.getText().toString().length() > 4) {
                        getHistoryScan();
                    } else if (mEndDate.getVisibility() == View.GONE) {
                        getHistoryScan();
                    } else if (mStartDate.getText().toString().length() < 4) {
                        hideDialog();
                        Toast.makeText(getApplicationContext(), "Masukan tanggal awal", Toast.LENGTH_LONG).show();
                    } else {
                        hideDialog();
                        Toast.makeText(getApplicationContext(), "Masukan tanggal akhir", Toast.LENGTH_LONG).show();
                    }
                } else {
                    hideDialog();
                    new AlertDialog.Builder(HistoryScanTicketActivity.this, R.style.MyDialogTheme).setMessage("Gagal memuat data riwayat, perangkat tidak terhubung ke internet.").setPositiveButton(R.string.option_close, null).show();
                }
            }
        });

        // The default range is today to today, which matches "Hari ini", the preset selected at
        // index 0.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.getDefault());

        calendar = Calendar.getInstance();
        Date startDateToday = calendar.getTime();
        Date endDateToday = calendar.getTime();
        startDate = dateFormat.format(startDateToday);
        endDate = dateFormat.format(endDateToday);

        // The first load happens here, without pressing Go, if the device is online.
        if (myFunction.checkConectivity()) {//check internet
            getHistoryScan();
        } else {
            hideDialog();
            new AlertDialog.Builder(this, R.style.MyDialogTheme).setMessage("Gagal memuat data riwayat, perangkat tidak terhubung ke internet.").setPositiveButton(R.string.option_close, null).show();
        }
    }

    /**
     * Turns a preset code into yyyy-MM-dd strings for the local time zone and shows or hides the
     * date fields. The local Date variables shadow the fields, hence the this. prefix. A code
     * outside 1 to 7 changes nothing.
     */
    private void getDate(int action) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.getDefault());

        Calendar calendar;
        Date startDate, endDate;
        switch (action) {
            case 1:
                //hari ini
                calendar = Calendar.getInstance();
                startDate = calendar.getTime();
                endDate = calendar.getTime();
                this.startDate = dateFormat.format(startDate);
                this.endDate = dateFormat.format(endDate);
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            case 2:
                //kemarin
                calendar = Calendar.getInstance();
                // Calendar.add carries across month and year boundaries, so on the first of a
                // month this gives the last day of the previous month.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                startDate = calendar.getTime();
                endDate = calendar.getTime();
                this.startDate = dateFormat.format(startDate);
                this.endDate = dateFormat.format(endDate);
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            case 3:
                //bulan ini
                calendar = Calendar.getInstance();
                // Day 1 gives the start; getActualMaximum then gives the end, so a 30-day month
                // covers days 1 to 30 and a leap-year February covers days 1 to 29.
                calendar.set(Calendar.DAY_OF_MONTH, 1);

                startDate = calendar.getTime();
                calendar.set(Calendar.DAY_OF_MONTH, calendar
                        .getActualMaximum(Calendar.DAY_OF_MONTH));
                endDate = calendar.getTime();
                this.startDate = dateFormat.format(startDate);
                this.endDate = dateFormat.format(endDate);
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            case 4:
                //bulan lalu
                calendar = Calendar.getInstance();
                // Setting day 1 before stepping back a month means the start is always the first
                // of the previous month, and getActualMaximum then gives that month's last day.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.MONTH, -1);

                startDate = calendar.getTime();
                calendar.set(Calendar.DAY_OF_MONTH, calendar
                        .getActualMaximum(Calendar.DAY_OF_MONTH));
                endDate = calendar.getTime();
                this.startDate = dateFormat.format(startDate);
                this.endDate = dateFormat.format(endDate);
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            case 5:
                //tahun ini, januari sampai desember
                calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // The start is the first day of January of the current year; the end is set to
                // December's last day, which is the 31st.
                calendar.set(Calendar.MONTH, Calendar.JANUARY);

                startDate = calendar.getTime();
                calendar.set(Calendar.MONTH, Calendar.DECEMBER);
                calendar.set(Calendar.DAY_OF_MONTH, calendar
                        .getActualMaximum(Calendar.DAY_OF_MONTH));
                endDate = calendar.getTime();
                this.startDate = dateFormat.format(startDate);
                this.endDate = dateFormat.format(endDate);
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            case 6:
                //tahun lalu
                calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, Calendar.JANUARY);
                // The year is stepped back after moving to the first day of January, so the range
                // runs from the first day of January to the last day of December of the previous
                // year.
                calendar.add(Calendar.YEAR, -1);

                startDate = calendar.getTime();
                calendar.set(Calendar.MONTH, Calendar.DECEMBER);
                calendar.set(Calendar.DAY_OF_MONTH, calendar
                        .getActualMaximum(Calendar.DAY_OF_MONTH));
                endDate = calendar.getTime();
                this.startDate = dateFormat.format(startDate);
                this.endDate = dateFormat.format(endDate);
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            case 7:
                //custom, the fields' dates again, as a preset may have replaced them
                this.startDate = mStartDate.getText().toString();
                this.endDate = mEndDate.getText().toString();
                mEndDate.setVisibility(View.VISIBLE);
                mStartDate.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // Both dialogs report here, and startDateClicked holds whichever date field was tapped
        // last.
        if (startDateClicked) {
            // monthOfYear is 0-based, so 1 is added, and both parts are zero-padded: monthOfYear 2
            // with day 5 gives "-03-05".
            startDate = year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth);
            mStartDate.setText(startDate);

            GregorianCalendar loDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
            // GregorianCalendar is lenient, so a day past the month's end rolls into the next
            // month: day 20 plus 31 is day 51, which in a 30-day month becomes day 21 of the
            // following month.
            GregorianCalendar enDate = new GregorianCalendar(year, monthOfYear, dayOfMonth + 31);//max range
            // The end picker is limited to dates from the chosen start up to 31 days after it.
            dpdEnd.setMinDate(loDate);
            dpdEnd.setMaxDate(enDate);

            // Clearing the end text makes the Go check fail until a new end date is picked, even
            // though the endDate field still holds its earlier value.
            mEndDate.setText("");
        } else {
            endDate = year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth);
            mEndDate.setText(endDate);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow takes the same route as the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP removes any activities above an existing MainActivity in the task, and
        // NO_HISTORY keeps MainActivity out of the back stack once the user leaves it; finish then
        // closes this screen.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }
}
