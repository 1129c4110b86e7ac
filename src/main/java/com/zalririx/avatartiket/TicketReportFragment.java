/*
 * Shows a ticket sales report for a chosen date range, fetched by a POST to a web service, and can
 * save its per-date rows as an .xls file on external storage. onCreateView wires the views, sets
 * today as the range, builds the range and cashier spinners, and requests the report at once.
 * Later spinner or picker choices only update the shared startDate, endDate and idFilterKasir
 * fields; the Go button sends a new request. The response fills the summary texts and two lists,
 * and the export task reads the per-date list and the same date fields.
 */
package com.zalririx.avatartiket;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalririx.avatartiket.adapter.ReportTicketAdapter;
import com.zalririx.avatartiket.adapter.ReportTicketResumeAdapater;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.MyFunction;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.WebserviceManager;
import com.zalririx.avatartiket.model.Ticket;
import com.zalririx.avatartiket.model.User;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own date picker callback, so both pickers report to onDateSet and the
 * startDateClicked flag tells it which field to fill.
 */
public class TicketReportFragment extends Fragment implements  DatePickerDialog.OnDateSetListener {
    private static final String TAG = TicketReportFragment.class.getSimpleName();
    private TextView mDate;
    private EditText mStartDate;
    private EditText mEndDate;
    private Spinner spinnerDate;
    private Spinner spinnerKasir;
    private TextView mTotalQtyAdult;
    private TextView mTotalQtyChild;
    private TextView mTotalPriceAdult;
    private TextView mTotalPriceChild;
    private TextView mTotalTicket;
    private TextView mTotalResume;
    private RecyclerView recyclerViewTicket;
    private RecyclerView recyclerViewResume;

    private com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpdStart;
    private com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpdEnd;
    /**
     * Set by the click handler of whichever date box opened a picker, so onDateSet knows whether
     * the chosen day is the start or the end.
     */
    private boolean startDateClicked;

    private int mMonthStartDate;
    /**
     * Cashier filter sent with each request: 0 means "Semua", 1 means "Web Booking", and any other
     * value is a user id taken from the local cashier table.
     */
    private int idFilterKasir = 0;

    private ProgressDialog pDialog;
    private MyFunction myFunction;
    private WebserviceManager webservice;
    private String urlWebservice;
    /**
     * Per-date sale rows from the last successful response; the xls export writes exactly these
     * rows.
     */
    private List<Ticket> tickets;
    /**
     * Per-ticket totals from the last response, shown in the resume list.
     */
    private List<Ticket> resume;
    private SQLiteHandler db;

    private NumberFormat formatter;
    /**
     * Both range bounds are "yyyy-MM-dd" strings; the request, the date label and the export file
     * name all read them as they are at that moment.
     */
    private String startDate;
    private String endDate;

    /**
     * Holds the totals row of the last export, rebuilt on each export run.
     */
    private Ticket totalTicket;

    /**
     * No arguments are passed, so all state is built in onCreateView.
     */
    public static TicketReportFragment newInstance() {
        TicketReportFragment fragment = new TicketReportFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_ticket_report, container, false);

        // The local database supplies the logged-in user here and, later, the cashier list and
        // merchant id.
        db = new SQLiteHandler(getContext());
        spinnerDate = (Spinner) rootView.findViewById(R.id.spinnerDate);
        spinnerKasir = (Spinner) rootView.findViewById(R.id.spinnerUser);
        //get user level
        HashMap<String, String> user = db.getUserLoginDetails();
        // Parses the stored level string, so a missing or non-numeric "level" throws here and the
        // view is never built.
        int levelUser = Integer.valueOf(user.get("level"));
        // Only level 4 users see the cashier filter; for others idFilterKasir stays 0 and their
        // own uid is sent.
        if(levelUser!=4){
            spinnerKasir.setVisibility(View.GONE);
        }

        pDialog = new ProgressDialog(getContext(), R.style.ProgressTheme);
        myFunction = new MyFunction(getContext());

        pDialog.setCancelable(false);
        pDialog.setMessage("Loading ...");
        webservice = new WebserviceManager(getContext());
        // Resolved once per view creation; every report request appends
        // AppConfig.URL_REPORT_TICKET to this base.
        urlWebservice = webservice.getUrlWebservice();

        // Groups thousands using the default locale's separators and drops decimals, so a value of
        // 1234567.6 is shown as the grouped digits of 1234568.
        formatter = new DecimalFormat("#,###");
        mStartDate = (EditText) rootView.findViewById(R.id.startDate);
        mEndDate = (EditText) rootView.findViewById(R.id.endDate);
        mDate = (TextView) rootView.findViewById(R.id.tvTgl);
        mTotalQtyAdult = (TextView) rootView.findViewById(R.id.tvQtyAdult);
        mTotalQtyChild = (TextView) rootView.findViewById(R.id.tvQtyChild);
        mTotalPriceAdult = (TextView) rootView.findViewById(R.id.tvTotalAdult);
        mTotalPriceChild = (TextView) rootView.findViewById(R.id.tvTotalChild);
        mTotalTicket= (TextView) rootView.findViewById(R.id.tvTotal);
        mTotalResume = (TextView) rootView.findViewById(R.id.tvTotalPayment);

        recyclerViewTicket = (RecyclerView) rootView.findViewById(R.id.listTicket);

        recyclerViewResume = (RecyclerView) rootView.findViewById(R.id.listResume);

        resume = new ArrayList<>();
        tickets = new ArrayList<>();

        // The manual date boxes appear only when "Rentang tanggal" is picked; while hidden, the
        // preset range in the fields is used.
        mEndDate.setVisibility(View.GONE);
        mStartDate.setVisibility(View.GONE);

        //date picker
        final Calendar c = Calendar.getInstance();
        // The pickers live in fields, so a fragment whose view is rebuilt reuses them and only
        // resets them to today with initialize.
        if(dpdStart==null){
            dpdStart = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
                    this,
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)
            );
        }else{
            dpdStart.initialize(
                    this,
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)
            );
        }
        dpdStart.setAccentColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
        if(dpdEnd==null){
            dpdEnd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
                    this,
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)
            );
        }else{
            dpdEnd.initialize(
                    this,
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)
            );
        }
        dpdEnd.setAccentColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));

        mStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDateClicked = true;
                // Both pickers are shown through the activity's framework FragmentManager, which
                // the picker library requires, under the same tag.
                dpdStart.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });

        mEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDateClicked = false;
                dpdEnd.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });

        //spinner
        final List<DateRange> listDate = new ArrayList<>();
        // The second value of each entry is the case number getDate switches on; only 1, 2, 3, 4
        // and 7 are offered here.
        listDate.add(new DateRange("Hari ini", 1));
        listDate.add(new DateRange("Kemarin", 2));
        listDate.add(new DateRange("Bulan ini", 3));
        listDate.add(new DateRange("Bulan lalu", 4));
        listDate.add(new DateRange("Rentang tanggal", 7));

        ArrayAdapter<DateRange> adapter = new ArrayAdapter<DateRange>(getActivity(), R.layout.spinner_item, listDate);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerDate.setAdapter(adapter);

        // The selection is set before the listener is attached, and the first report uses the
        // today range set further down rather than a getDate call.
        spinnerDate.setSelection(0, true);
        spinnerDate.setOnItemSelectedListener(  new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                DateRange range = listDate.get(position);
                // Changing the range only rewrites startDate and endDate or shows the manual
                // boxes; no request is made until Go is pressed.
                getDate(range.id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        Button btnGo = (Button) rootView.findViewById(R.id.btnGo);
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //load report
                if(myFunction.checkConectivity()){
                    showDialog();
                    // With the manual boxes visible, both texts must be longer than four
                    // characters before their values are copied into the range fields and sent.
                    if(mStartDate.getVisibility()==View.VISIBLE && mStartDate.getText().toString().length()>4 && mEndDate.getVisibility()==View.VISIBLE && mEndDate.getText().toString().length()>4){
                        // The range shown, which a preset picked in between may have replaced.
                        startDate = mStartDate.getText().toString();
                        endDate = mEndDate.getText().toString();
                        loadReportTicket();
                    }else if(mEndDate.getVisibility()==View.GONE){
                        // Boxes hidden means a preset range is active, and the fields already hold
                        // it.
                        loadReportTicket();
                    }else if(mStartDate.getText().toString().length()<4){
                        hideDialog();
                        Toast.makeText(getActivity(), "Masukan tanggal awal", Toast.LENGTH_LONG).show();
                    }else{
                        hideDialog();
                        Toast.makeText(getActivity(), "Masukan tanggal akhir", Toast.LENGTH_LONG).show();
                    }
                }else{
                    hideDialog();
                    new AlertDialog.Builder(getContext(), R.style.MyDialogTheme)
                            .setMessage("Gagal memuat data laporan, perangkat tidak terhubung ke internet.")
                            .setPositiveButton(R.string.option_close, null)
                            .show();
                }
            }
        });

        Button btnExport = (Button) rootView.findViewById(R.id.btnExportXLS);
        btnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
                // The export runs off the main thread; its onPostExecute closes the progress
                // dialog this opened.
                new exportXLS().execute("");
            }
        });

        // Today is the default range for both ends, so the first report covers a single day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        Date dateStart = cal.getTime();
        Date dateEnd = cal.getTime();
        startDate = sdf.format(dateStart);
        endDate = sdf.format(dateEnd);

        // The cashier spinner is filled before the first request so idFilterKasir starts at 0.
        setFilterkasir();
        if (myFunction.checkConectivity()) {
            showDialog();
            loadReportTicket();
        } else {
            hideDialog();
            new AlertDialog.Builder(getContext(), R.style.MyDialogTheme)
                    .setMessage("Gagal memuat data laporan, perangkat tidak terhubung ke internet.")
                    .setPositiveButton(R.string.option_close, null)
                    .show();
        }
        return rootView;
    }

    //option date
    private void getDate(int itmId){
        // Presets build both bounds from the current time and format them as "yyyy-MM-dd" to match
        // what onDateSet produces.
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar cal = null;
        Date dateStart;
        Date dateEnd;
        switch(itmId){
            case 1:
                //hari ini
                cal = Calendar.getInstance();
                dateStart = cal.getTime();
                dateEnd = cal.getTime();
                startDate = sdf2.format(dateStart);
                endDate = sdf2.format(dateEnd);
                this.mEndDate.setVisibility(View.GONE);
                this.mStartDate.setVisibility(View.GONE);
                break;
            case 2:
                //kemarin
                cal = Calendar.getInstance();
                // Going back one day also crosses month and year boundaries, since Calendar.add
                // carries into the larger fields.
                cal.add(Calendar.DATE, -1);
                dateStart = cal.getTime();
                dateEnd = cal.getTime();
                startDate = sdf2.format(dateStart);
                endDate = sdf2.format(dateEnd);
                this.mEndDate.setVisibility(View.GONE);
                this.mStartDate.setVisibility(View.GONE);
                break;
            case 3:
                //bulan ini
                cal = Calendar.getInstance();
                // Start is the first of the current month; the end is then moved to the month's
                // actual last day, such as 28, 29, 30 or 31.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                dateStart = cal.getTime();
                cal.set(Calendar.DAY_OF_MONTH,
                        cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                dateEnd = cal.getTime();

                startDate = sdf2.format(dateStart);
                endDate = sdf2.format(dateEnd);
                this.mEndDate.setVisibility(View.GONE);
                this.mStartDate.setVisibility(View.GONE);
                break;
            case 4:
                //bulan lalu
                cal = Calendar.getInstance();
                // Day 1 is set before stepping back a month so the start is the first of the
                // previous month; getActualMaximum then gives that month's own length, such as 29
                // in a leap February.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.add(Calendar.MONTH, -1);
                dateStart = cal.getTime();
                cal.set(Calendar.DAY_OF_MONTH,
                        cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                dateEnd = cal.getTime();
                startDate = sdf2.format(dateStart);
                endDate = sdf2.format(dateEnd);
                this.mEndDate.setVisibility(View.GONE);
                this.mStartDate.setVisibility(View.GONE);
                break;
            case 5:
                //tahun ini
                cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_MONTH, 1);
                // Moves to the first day of January of the current year, then to December and its
                // last day, which is always 31.
                cal.set(Calendar.MONTH, Calendar.JANUARY);
                dateStart = cal.getTime();

                cal.set(Calendar.MONTH, Calendar.DECEMBER);
                cal.set(Calendar.DAY_OF_MONTH,
                        cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                dateEnd = cal.getTime();

                startDate = sdf2.format(dateStart);
                endDate = sdf2.format(dateEnd);
                this.mEndDate.setVisibility(View.GONE);
                this.mStartDate.setVisibility(View.GONE);
                break;
            case 6:
                //tahun lalu
                cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.MONTH, Calendar.JANUARY);
                // Stepping back one year after moving to January gives the first day of the
                // previous year; the end is the last day of December of that same year.
                cal.add(Calendar.YEAR, -1);
                dateStart = cal.getTime();

                cal.set(Calendar.MONTH, Calendar.DECEMBER);
                cal.set(Calendar.DAY_OF_MONTH,
                        cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                dateEnd = cal.getTime();

                startDate = sdf2.format(dateStart);
                endDate = sdf2.format(dateEnd);
                this.mEndDate.setVisibility(View.GONE);
                this.mStartDate.setVisibility(View.GONE);
                break;
             case 7:
                //rentang tanggal
                //custom
                this.mEndDate.setVisibility(View.VISIBLE);
                this.mStartDate.setVisibility(View.VISIBLE);
                break;
        }
    }

    //date picker call back
    @Override
    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog datePickerDialog, int year, int month, int day) {
        if (startDateClicked) {
            // Picker months are zero-based, hence month + 1; both parts are zero padded, so month
            // 2 and day 5 become "03" and "05".
            startDate = year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", day);
            mStartDate.setText(startDate);
            GregorianCalendar minDate = new GregorianCalendar(year, month, day );
            // The end picker is limited to the 31 days after the start; GregorianCalendar rolls
            // the day over, so day 20 of a 31-day month plus 31 becomes day 20 of the next month.
            GregorianCalendar maxDate = new GregorianCalendar(year, month, day + 31 );
            dpdEnd.setMinDate(minDate);
            dpdEnd.setMaxDate(maxDate);
            // Clearing the end box makes Go ask for a new end date, so a stale end cannot stay
            // paired with a new start.
            mEndDate.setText("");
        } else {
            endDate= year + "-" + String.format("%02d", (month + 1))+ "-" + String.format("%02d", day);
            mEndDate.setText(endDate);
        }
    }

    //filter kasir
    private void setFilterkasir(){
        final List<Kasir> listKasir = new ArrayList<>();
        // The two fixed entries take ids 0 and 1; cashiers from the local table follow in the
        // order the database returns them.
        listKasir.add(new Kasir("Semua",0));
        listKasir.add(new Kasir("Web Booking",1));
        List<User> userKasir = db.getUserKasir();
        for(int i=0;i<userKasir.size();i++){
            listKasir.add(new Kasir(userKasir.get(i).name,userKasir.get(i).id));
        }

        ArrayAdapter<Kasir> adapter = new ArrayAdapter<Kasir>(getActivity(), R.layout.spinner_item, listKasir);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerKasir.setAdapter(adapter);

        spinnerKasir.setSelection(0, true);
        spinnerKasir.setOnItemSelectedListener(  new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                Kasir item = listKasir.get(position);
                // The choice is only stored; it is read when the next request builds its
                // parameters.
                idFilterKasir =  item.id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    //load web service
    private void loadReportTicket() {
        // Both lists are emptied before the request is sent, so the export sees no rows until a
        // new response arrives.
        resume.clear();
        tickets.clear();

        //get data
        HashMap<String, String> user = db.getUserLoginDetails();
        // Read once when the request is built and captured final for use inside getParams.
        final String id_user = user.get("uid");
        final int levelUser = Integer.valueOf(user.get("level"));
        // Tag used to cancel the request
        String tag_report = "req_report_sale";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlWebservice + AppConfig.URL_REPORT_TICKET, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Drops the response if the fragment is no longer attached, because the code below
                // needs its views and context.
                if (!isAdded()) { hideDialog(); return; }
                Log.d(TAG, "Report Sale Response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean status = jObj.getBoolean("sukses");
                    // Check for success node in json
                    if (status) {
                        // Each element overwrites the same summary texts, so the last one wins;
                        // with an empty array the date label and totals keep their old values.
                        JSONArray totalPerPenjualan = jObj.getJSONArray("totalPenjualan");
                        for (int i = 0; i < totalPerPenjualan.length(); i++) {
                            JSONObject reportObj =  totalPerPenjualan.getJSONObject(i);

                            if(startDate.equals(endDate)){
                                mDate.setText(startDate);
                            }else{
                                mDate.setText(startDate + " - " + endDate);
                            }
                            // Summary amounts are read as doubles, while the list rows below read
                            // the same kinds of fields with getInt.
                            mTotalPriceAdult.setText("Rp. " + formatter.format(reportObj.getDouble("adult_total")));
                            mTotalPriceChild.setText("Rp. " + formatter.format(reportObj.getDouble("child_total")));
                            mTotalQtyAdult.setText(formatter.format(reportObj.getInt("adult")));
                            mTotalQtyChild.setText(formatter.format(reportObj.getInt("child")));
                            mTotalTicket.setText("Rp. " + formatter.format(reportObj.getDouble("total_sales")));
                        }

                        JSONArray perTickets = jObj.getJSONArray("totalPerTicket");
                        for (int i = 0; i < perTickets.length(); i++) {
                            JSONObject ticket =  perTickets.getJSONObject(i);

                            // Ticket takes name, adult qty, child qty, adult total, child total
                            // and overall total; the last two strings are left empty here.
                            Ticket tiket = new Ticket(
                                    ticket.getString("ticket_name"),
                                    ticket.getInt("adult"),                                     //qty adult
                                    ticket.getInt("child"),                                     //qty Child
                                    ticket.getInt("adult_total"),                               //total adult
                                    ticket.getInt("child_total"),                               //total child
                                    ticket.getInt("total_sales"),                               //total ticket
                                    "",
                                    "");
                            resume.add(tiket);
                        }

                        // A new layout manager and adapter are set on each response instead of
                        // notifying the old adapter.
                        recyclerViewResume.setLayoutManager(new LinearLayoutManager(getContext()));
                        ReportTicketResumeAdapater adapter =  new ReportTicketResumeAdapater(resume);
                        recyclerViewResume.setAdapter(adapter);

                        JSONArray perSales = jObj.getJSONArray("totalPerTanggal");
                        for (int i = 0; i < perSales.length(); i++) {
                            JSONObject sales =  perSales.getJSONObject(i);

                            Ticket tiket = new Ticket(
                                    sales.getString("pay_datetime") + " - " + sales.getString("ticket_name") + " (" + sales.getString("username") + ")",
                                    sales.getInt("adult"),
                                    sales.getInt("child"),
                                    sales.getInt("adult_total"),
                                    sales.getInt("child_total"),
                                    sales.getInt("total_sales"),
                                    "",
                                    "");
                            tickets.add(tiket);
                        }

                        recyclerViewTicket.setLayoutManager(new LinearLayoutManager(getContext()));
                        ReportTicketAdapter adapter2 =  new ReportTicketAdapter(tickets);
                        recyclerViewTicket.setAdapter(adapter2);
                        hideDialog();
                    } else {
                        hideDialog();
                        Toast.makeText(getContext(),
                                "Gagal mengambil data", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    // Malformed or missing JSON fields end here, after any lists already filled,
                    // with the parser message shown to the user.
                    Toast.makeText(getContext(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "ticket Error: " + error.getMessage());
                // The dialog is dismissed before the attachment check, so it closes even when the
                // fragment has gone.
                hideDialog();
                if (!isAdded()) return;
                Toast.makeText(getContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to url
                String merchant = db.getMerchantDetails().get("id_merchant");
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_merchant", merchant);
                params.put("date_start", startDate);
                params.put("date_end", endDate);

                // Level 4 with filter 0 sends no id_user, giving all users; a positive filter
                // sends that id; a user below level 4 with filter 0 sends their own uid.
                if(levelUser == 4 && idFilterKasir<=0){
                    // level 4 without a kasir filter: report for all users
                }else if(idFilterKasir>0){
                    params.put("id_user", String.valueOf(idFilterKasir));
                } else {
                    params.put("id_user", id_user);
                }
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_report);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    private void addNotification() {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getContext(), "REPORT")
                        .setSmallIcon(R.drawable.atm_logo)
                        .setContentTitle("Ekspor Laporan")
                        .setContentText("Laporan tiket berhasil di ekspor");

        // Points the notification at the root of external storage, the same directory the export
        // writes to.
        Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath());
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.setDataAndType(uri, "resource/folder");
        PendingIntent intent = PendingIntent.getActivity(getContext(),0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);

        // Add as notification
        NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id of 0 makes each new export notification replace the earlier one.
        manager.notify(0, builder.build());
    }

    /**
     * Writes the per-date rows and a totals row into a one-sheet workbook and reports success as a
     * Boolean to onPostExecute.
     */
    private class exportXLS extends AsyncTask<String, Void, Boolean>{

        @Override
        protected Boolean doInBackground(String... strings) {
            File sd = Environment.getExternalStorageDirectory();
            // The name comes from the current range, so exporting the same range again overwrites
            // the same file.
            String csvFile = "report ticket " + startDate + " - " + endDate + ".xls";
            File directory = new File(sd.getAbsolutePath());

            if (!directory.isDirectory()) {
                directory.mkdirs();
            }

            //file path
            File file = new File(directory, csvFile);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                WorkbookSettings wbSettings = new WorkbookSettings();
                // Fixed workbook locale so jxl's output does not depend on the device locale.
                wbSettings.setLocale(new Locale("en", "EN"));
                WritableWorkbook workbook;
                workbook = Workbook.createWorkbook(out, wbSettings);

                //Excel sheet name. 0 represents first sheet
                WritableSheet sheet = workbook.createSheet("Report ticket", 0);
                WritableCellFormat border = new WritableCellFormat();

                border.setBorder(Border.ALL,BorderLineStyle.THIN);

                // Rows 0 and 1 hold the titles, row 2 stays blank and row 3 holds the bordered
                // headers, which is why data starts at row 4.
                sheet.addCell(new Label(0, 0, "Eticketing Pariwisata Bali"));
                if(startDate.equals(endDate)){
                    sheet.addCell(new Label(0, 1, "Laporan : " +  startDate));
                }else{
                    sheet.addCell(new Label(0, 1, "Laporan : " + startDate + " - " + endDate));
                }

                sheet.addCell(new Label(0, 3, "Tanggal - Nama", border));
                sheet.addCell(new Label(1, 3, "Dewasa", border));
                sheet.addCell(new Label(2, 3, "Anak-anak", border));
                sheet.addCell(new Label(3, 3, "Total Dewasa", border));
                sheet.addCell(new Label(4, 3, "Total Anak-anak", border));
                sheet.addCell(new Label(5, 3, "Total", border));


                int i = 4;
                int totalAdult = 0;
                int totalChild =0;
                int totalPriceAdult= 0;
                int totalPriceChild = 0;
                int total = 0;

                // Rows are written in list order; with three tickets they fill rows 4 to 6 and the
                // totals row lands on row 7.
                for(Ticket tiket : tickets){
                    sheet.addCell(new Label(0, i, tiket.name, border));
                    sheet.addCell(new jxl.write.Number(1, i, tiket.qtyAdult, border));
                    sheet.addCell(new jxl.write.Number(2, i, tiket.qtyChild, border));
                    sheet.addCell(new jxl.write.Number(3, i, tiket.totalAdult, border));
                    sheet.addCell(new jxl.write.Number(4, i, tiket.totalChild, border));
                    sheet.addCell(new jxl.write.Number(5, i, tiket.total, border));

                    totalAdult += tiket.qtyAdult;
                    totalChild += tiket.qtyChild;
                    totalPriceAdult += tiket.totalAdult;
                    totalPriceChild += tiket.totalChild;
                    i++;
                }
                // The overall total is the sum of the adult and child amounts rather than a sum of
                // each row's total field.
                total = totalPriceAdult + totalPriceChild;

                totalTicket = new Ticket("",totalAdult, totalChild, totalPriceAdult, totalPriceChild, total, "", "");
                // Uses the row index left by the loop, so with no tickets the totals row sits at
                // row 4 with all zeros.
                sheet.addCell(new Label(0, i, "Total",border));
                sheet.addCell(new jxl.write.Number(1, i, totalTicket.qtyAdult, border));
                sheet.addCell(new jxl.write.Number(2, i, totalTicket.qtyChild, border));
                sheet.addCell(new jxl.write.Number(3, i, totalTicket.totalAdult, border));
                sheet.addCell(new jxl.write.Number(4, i, totalTicket.totalChild, border));
                sheet.addCell(new jxl.write.Number(5, i, totalTicket.total, border));

                // Nothing reaches the file until write, and the closes then release it. Any
                // exception along the way returns false, which shows the failure toast.
                workbook.write();
                workbook.close();
                out.close();

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // Releases the file it opened and removes what was partly written there.
                if (out != null) {
                    try { out.close(); } catch (IOException ignored) { }
                    file.delete();
                }
                return false;
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            hideDialog();
            // Success posts a notification and a short toast; failure shows only a toast.
            if(aBoolean){
                addNotification();
                Toast.makeText(getContext(),
                        "Laporan berhasil di ekspor.", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getContext(),
                        "Gagal menyimpan data", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showDialog() {
        // Both helpers check isShowing, so repeated show or hide calls from overlapping requests
        // do nothing extra.
        if (!pDialog.isShowing())
            pDialog.show();
    }
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The spinner shows toString, so name is the visible label and id is the case number passed to
     * getDate.
     */
    private class DateRange{
        public String name;
        public int id;
        public DateRange(String name, int id){
            this.name = name;
            this.id = id;
        }

        public String toString() {
            return name ;
        }
    }

    /**
     * Like DateRange, the spinner shows the name while id becomes the id_user parameter.
     */
    class Kasir{
        public String name;
        public int id;
        public Kasir(String name, int id){
            this.name = name;
            this.id = id;
        }
        public String toString() {
            return name ;
        }
    }
}
