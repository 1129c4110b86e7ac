/*
 * Shows the merchant's sales commissions for a date range chosen by the user and loaded from a
 * server. The spinner calls getDate, which writes the range as yyyy-MM-dd text into startDate and
 * endDate and shows the custom-range fields only for option 7. Both date pickers report to the one
 * onDateSet callback, and startDateClicked tells it which field to fill. Nothing loads on
 * selection alone. View creation, the Go button and swipe-to-refresh call loadCommissionOnline,
 * which POSTs the merchant id and the range through Volley and refills commissionsList, the list
 * the adapter displays.
 */
package com.zalririx.avatartiket;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalririx.avatartiket.adapter.CommissionAdapter;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.model.Commission;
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

public class CommisionFragment extends Fragment implements DatePickerDialog.OnDateSetListener {
    private static final String TAG = "CommisionFragment";
    /**
     * Not cancelable, so it stays on screen until hideDialog runs in one of the response paths.
     * showDialog and hideDialog check isShowing first, so back-to-back loads neither stack dialogs
     * nor dismiss one that is not shown.
     */
    private ProgressDialog pDialog;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CommissionAdapter mAdapter;
    /**
     * The same list object is handed to CommissionAdapter, so it is changed in place with clear
     * and add and the adapter is then notified. Assigning a new list here would leave the adapter
     * showing the old one.
     */
    private List<Commission> commissionsList = new ArrayList<>();
    private SearchView searchView;
    private View view;
    private EditText mStartDate;
    private EditText mEndDate;
    private TextView mDate;
    /**
     * The pickers are fields, so they outlive a recreated view. onCreateView re-initializes
     * existing ones to today instead of building new ones.
     */
    private DatePickerDialog dpdStart;
    private DatePickerDialog dpdEnd;
    private Spinner spinnerDate;
    private SQLiteHandler db;
    /**
     * Hold the active range as yyyy-MM-dd text. getDate, onDateSet and onCreateView write them,
     * and the Go button and refresh read them.
     */
    private String startDate;
    private String endDate;
    /**
     * Both pickers report to the same onDateSet, so each field's click listener sets this before
     * showing its picker, and onDateSet reads it to know which field to fill.
     */
    private boolean startDateClicked;

    private Integer tahun, hari, bulan;

    public static CommisionFragment newInstance() {
        CommisionFragment fragment = new CommisionFragment();
        return fragment;
    }

    public CommisionFragment() {
        // Required empty public constructor
    }

    /**
     * Date range option shown in the spinner
     */
    class DateRange {
        public String name;        // label shown in the spinner
        public int id;        // range option passed to getDate()

        public DateRange(String name, int id) {
            this.name = name;
            this.id = id;
        }

        public String toString()    // this is how the range is displayed in the UI
        {
            return this.name;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_commision, container, false);
        mStartDate = (EditText) view.findViewById(R.id.startDate);
        mEndDate = (EditText) view.findViewById(R.id.endDate);
        mDate = (TextView) view.findViewById(R.id.tvTanggal);
        spinnerDate = (Spinner) view.findViewById(R.id.spinnerDate);
        // Used later in getParams to read the merchant id stored on the device.
        db = new SQLiteHandler(getContext());

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.SwipeR);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
            }
        });
        // Progress dialog
        pDialog = new ProgressDialog(getContext(), R.style.ProgressTheme);
        pDialog.setCancelable(false);

        mEndDate.setVisibility(View.GONE);
        mStartDate.setVisibility(View.GONE);

        Calendar now = Calendar.getInstance();
        // On the first view the pickers are created. On later views the existing instances are
        // reset to today's date and to this fragment as listener.
        if (dpdStart == null) {
            dpdStart = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        } else {
            dpdStart.initialize(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        }

        if (dpdEnd == null) {
            dpdEnd = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        } else {
            dpdEnd.initialize(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        }

        dpdStart.setAccentColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));

        mStartDate.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               startDateClicked = true;
               dpdStart.show(getActivity().getFragmentManager(), "Datepickerdialog");
           }
       });

        dpdEnd.setAccentColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));

        mEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDateClicked = false;
                dpdEnd.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });

        // The ids 1 to 7 match the cases in getDate. The listener passes the id, not the position,
        // so reordering the list keeps each label's range as long as its id stays.
        final List<DateRange> listDate = new ArrayList<DateRange>();
        listDate.add(new DateRange("Hari ini", 1));
        listDate.add(new DateRange("Kemarin", 2));
        listDate.add(new DateRange("Bulan ini", 3));
        listDate.add(new DateRange("Bulan lalu", 4));
        listDate.add(new DateRange("Tahun ini", 5));
        listDate.add(new DateRange("Tahun kemarin", 6));
        listDate.add(new DateRange("Rentang tanggal", 7));

        ArrayAdapter<DateRange> dateAdapter = new ArrayAdapter<DateRange>(getActivity(), R.layout.spinner_item, listDate);
        dateAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        spinnerDate.setAdapter(dateAdapter);
        spinnerDate.setSelection(0, true);
        // A selection only updates startDate, endDate and the visibility of the custom fields. The
        // list reloads only when Go is pressed.
        spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DateRange dateRange = listDate.get(position);
                getDate(dateRange.id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button btn = (Button) view.findViewById(R.id.btnGo);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts whatever range startDate and endDate hold at the moment of the click,
                // whether it came from the spinner or from the pickers.
                loadCommissionOnline(startDate,endDate);
            }
        });

        Collections.reverse(commissionsList);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        mAdapter = new CommissionAdapter(commissionsList,getContext());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // The first load uses today for both ends, which matches the "Hari ini" option selected at
        // position 0 above.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();

        Date startD = calendar.getTime();
        Date endD = calendar.getTime();

        startDate = sdf.format(startD);
        endDate = sdf.format(endD);

        loadCommissionOnline(startDate,endDate);
        return view;
    }

    /**
     * Clearing and notifying first removes stale rows before the reload. Volley runs the request
     * asynchronously, so setRefreshing(false) takes effect as soon as the request is queued,
     * before any response arrives.
     */
    void refreshItems() {
        // Load items
        commissionsList.clear();
        mAdapter.notifyDataSetChanged();
        loadCommissionOnline(startDate,endDate);

        // Load complete
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * start and end are final copies taken at call time, so getParams posts this range even if the
     * fields change before the request is sent. The log lines below print both the posted range
     * and the current fields.
     */
    private void loadCommissionOnline(final String start, final String end){

        // Tag used to cancel the request
        String tag_string_req = "req_commision";

        pDialog.setMessage("Memuat ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_COMMISSION, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The Volley callback can arrive after the fragment is detached, when getContext
                // would give no context for dialogs or toasts. So the code only hides the dialog
                // and stops.
                if (!isAdded()) { hideDialog(); return; }
                Log.d(TAG, "Commision Response: " + response.toString());
                Log.d(TAG, "Range : " + start + " s.d " + end);
                Log.d(TAG, "Range Input : " + startDate + " s.d " + endDate);

                try {
                    JSONObject jObj = new JSONObject(response);
                    // The list is cleared only after the top-level JSON parses. If a later getInt
                    // or getString in the loop throws, the items added before the failure stay in
                    // the list.
                    commissionsList.clear();
                    mAdapter.notifyDataSetChanged();
                    String sukses = jObj.getString("sukses");
                    // The flag is read as text, and only the exact value "true" reads the data
                    // array. Any other value shows the "Tidak ada data" alert and leaves the list
                    // empty.
                    if(sukses.equals("true")){

                        JSONArray data = jObj.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++)
                        {
                            JSONObject c = data.getJSONObject(i);
                            int id_sales = c.getInt("id_sales");
                            int id_merchant = c.getInt("id_merchant");
                            int price_total = c.getInt("price_total");
                            String sale_datetime = c.getString("sale_datetime");
                            JSONArray datadetail = c.getJSONArray("detail");
                            int comm_adult_total = 0;
                            int comm_child_total = 0;
                            int comm_total = 0;
                            // The first detail row sets the totals. A later row adds to them only
                            // if its id_sales equals the sale's id, and a row with a different id
                            // overwrites them with its own values. Example: rows (7: 10, 5, 15)
                            // and (7: 4, 2, 6) give 14, 7, 21. A third row (8: 1, 1, 2) would turn
                            // them into 1, 1, 2.
                            for (int j = 0; j < datadetail.length(); j++){
                                JSONObject k = datadetail.getJSONObject(j);
                                int id_sales_detail = k.getInt("id_sales");
                                int detail_adult = k.getInt("comm_adult_total");
                                int detail_child = k.getInt("comm_child_total");
                                int detail_total = k.getInt("comm_total");
                                if(j>0 && id_sales==id_sales_detail){
                                    // Sum the commissions of all detail rows of this sale
                                    comm_adult_total += detail_adult;
                                    comm_child_total += detail_child;
                                    comm_total += detail_total;
                                }else{
                                    comm_adult_total = detail_adult;
                                    comm_child_total = detail_child;
                                    comm_total = detail_total;
                                }
                            }

                            // price_total comes from the sale itself and the commissions from the
                            // detail loop. A sale with an empty detail array gets zero for all
                            // three commissions.
                            Commission commission = new Commission(id_sales, id_merchant,
                                    sale_datetime, comm_adult_total, comm_child_total, comm_total, price_total);
                            commissionsList.add(commission);
                            mAdapter.notifyDataSetChanged();
                        }

                        hideDialog();
                    }else{
                        hideDialog();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
                        builder.setCancelable(false);
                        builder.setMessage("Tidak ada data");
                        mAdapter.notifyDataSetChanged();
                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    Toast.makeText(getContext(), "Terjadi kesalahan pada server.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "ticket Error: " + volleyError.getMessage());
                if (!isAdded()) { hideDialog(); return; }
                Toast.makeText(getContext(), "Tidak dapat terhubung ke server.", Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The merchant id is read from SQLite each time Volley builds the body. If no row
                // holds it, the value put below comes from whatever the map returns for that key.
                HashMap<String, String> merchant = db.getMerchantDetails();
                String id_merchant = merchant.get("id_merchant");

                // Posting params
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_merchant", id_merchant);
                params.put("date_start", start);
                params.put("date_end", end);
                return params;
            }

        };
        // 90,000 ms is 90 seconds, after which a stalled request times out. With 0 retries
        // the POST is sent once, and the backoff multiplier never applies.
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Each case builds its range from Calendar.getInstance() in the device's default time zone and
     * formats it as yyyy-MM-dd. Cases 1 to 6 hide the custom fields and case 7 shows them. Other
     * values change nothing.
     */
    private void getDate(int pilihan){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar;
        switch (pilihan){
            case 1:
                calendar = Calendar.getInstance();
                Date startD = calendar.getTime();
                Date endD = calendar.getTime();

                startDate = sdf.format(startD);
                endDate = sdf.format(endD);

                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            case 2:
                calendar = Calendar.getInstance();
                // Subtracting a day rolls across month and year boundaries, so on the first day of
                // a month both ends become the last day of the previous month.
                calendar.add(Calendar.DATE, -1);
                Date startK = calendar.getTime();
                Date endK = calendar.getTime();

                startDate = sdf.format(startK);
                endDate = sdf.format(endK);

                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            case 3:
                calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH,1);
                Date startBI = calendar.getTime();
                // getActualMaximum gives the real length of the current month, so in a 30-day
                // month the range runs from day 1 to day 30.
                calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                Date endBI = calendar.getTime();

                startDate = sdf.format(startBI);
                endDate = sdf.format(endBI);

                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            case 4:
                calendar = Calendar.getInstance();
                // Moving to day 1 before subtracting a month keeps the date from overflowing. On
                // the 31st of a month, day 1 then minus one month is the 1st of the previous
                // month. The end is then that month's actual last day, for example 28 or 29 for
                // February.
                calendar.set(Calendar.DAY_OF_MONTH,1);
                calendar.add(Calendar.MONTH,-1);
                Date startKB = calendar.getTime();
                calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                Date endKB = calendar.getTime();

                startDate = sdf.format(startKB);
                endDate = sdf.format(endKB);

                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            case 5:
                calendar = Calendar.getInstance();
                // Day 1 in January gives the first of January. December with the actual maximum
                // gives the 31st of December.
                calendar.set(Calendar.DAY_OF_MONTH,1);
                calendar.set(Calendar.MONTH,Calendar.JANUARY);
                Date startTI = calendar.getTime();
                calendar.set(Calendar.MONTH,Calendar.DECEMBER);
                calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                Date endTI = calendar.getTime();

                startDate = sdf.format(startTI);
                endDate = sdf.format(endTI);

                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            case 6:
                calendar = Calendar.getInstance();
                // Day 1 and January give the 1st of January this year, and minus one year gives
                // the 1st of January last year. December with its actual maximum then gives the
                // 31st of December of that same year.
                calendar.set(Calendar.DAY_OF_MONTH,1);
                calendar.set(Calendar.MONTH,Calendar.JANUARY);
                calendar.add(Calendar.YEAR,-1);
                Date startTK = calendar.getTime();
                calendar.set(Calendar.MONTH,Calendar.DECEMBER);
                calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                Date endTK = calendar.getTime();

                startDate = sdf.format(startTK);
                endDate = sdf.format(endTK);

                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            // Takes back the range the fields still show. With no range picked yet, startDate and
            // endDate keep their values, so pressing Go right away reuses the last range.
            case 7:
                // The fields' text is taken only when both are non-empty, so one filled field
                // alone does not change the range.
                if (mStartDate.length() > 0 && mEndDate.length() > 0) {
                    startDate = mStartDate.getText().toString();
                    endDate = mEndDate.getText().toString();
                }
                mEndDate.setVisibility(View.VISIBLE);
                mStartDate.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's monthOfYear is zero-based, so it is shifted by one and zero-padded to match
        // getDate's yyyy-MM-dd text. For example, monthOfYear 2 and day 5 give year-03-05.
        if (startDateClicked) {
            startDate = year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth);
            mStartDate.setText(startDate);
            // Setting this as the end picker's minimum keeps the end date from falling before the
            // start.
            Calendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
            dpdEnd.setMinDate(calendar);
        } else {
            // Only the end value is stored. The start picker gets no maximum from it, so the end
            // picker's minimum is the only constraint between the two.
            endDate = year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth);
            mEndDate.setText(endDate);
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
