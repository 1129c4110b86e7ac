/*
 * Shows a payment report for a chosen date range, optionally narrowed to one cashier, fetched from
 * the web service and listed as per-method totals and per-date rows that can be exported as a
 * spreadsheet. onCreateView wires the views, sets today as the range, fills the cashier spinner
 * and starts the first load. The date spinner calls getDate, which either sets startDate and
 * endDate directly or reveals two fields that onDateSet fills from the pickers. The Go button
 * calls loadReportPayment, whose response refills resume and detailsList. exportXLS writes
 * detailsList to a file and then posts a notification, with pDialog shown while each request or
 * export runs.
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
import com.zalririx.avatartiket.adapter.ReportPaymentAdapter;
import com.zalririx.avatartiket.adapter.ReportPaymentResumeAdapter;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.MyFunction;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.WebserviceManager;
import com.zalririx.avatartiket.model.Payment;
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

public class PaymentReportFragment extends Fragment implements DatePickerDialog.OnDateSetListener{

    private static final String TAG = PaymentReportFragment.class.getSimpleName();
    /**
     * recyclerViewTicket lists the per-date rows from detailsList, and recyclerViewResume lists
     * the per-payment-method totals from resume.
     */
    private RecyclerView recyclerViewTicket,recyclerViewResume;
    /**
     * Both lists are emptied at the start of every load and refilled from the response, so the
     * export task always sees the rows of the most recent load.
     */
    private List<Payment> resume ,detailsList;
    private NumberFormat formatter;
    private WebserviceManager webservice;
    private TextView mDate, mTotalPayment, mTotalPrice, mTotalChange, mTotalResume;
    private Spinner spinnerDate,spinnerKasir;
    /**
     * Cashier filter sent as id_user when above zero; 0 is the "Semua" entry and means no explicit
     * cashier.
     */
    private int idFilterKasir = 0;
    private EditText mStartDate, mEndDate;
    private DatePickerDialog dpdStart, dpdEnd;
    /**
     * Both pickers report to the same onDateSet, so this flag, set just before a picker is shown,
     * tells onDateSet which field the picked date belongs to.
     */
    private boolean startDateClicked;
    /**
     * startDate and endDate are yyyy-MM-dd strings, set by getDate, onDateSet or the Go button,
     * and read by the request parameters, the date label and the export file name and header.
     */
    private String urlWebservice, startDate, endDate;
    private ProgressDialog pDialog;
    private MyFunction myFunction;
    private SQLiteHandler db;
    public PaymentReportFragment() {


    }

    public static PaymentReportFragment newInstance(){
        PaymentReportFragment fragment = new PaymentReportFragment();
        return  fragment;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_payment_report, container, false);

        db = new SQLiteHandler(getContext());
        spinnerDate = (Spinner) rootView.findViewById(R.id.spinnerDate);
        spinnerKasir = (Spinner) rootView.findViewById(R.id.spinnerUser);
        // The login record stores level as text, so it is parsed here; only level 4 keeps the
        // cashier spinner visible.
        int level = Integer.valueOf(db.getUserLoginDetails().get("level"));
        if(level != 4){
            spinnerKasir.setVisibility(View.GONE);
        }


        // Not cancelable, so the user cannot dismiss it while a load or export is running;
        // hideDialog closes it when the work ends.
        pDialog = new ProgressDialog(getContext(),R.style.ProgressTheme);
        myFunction = new MyFunction(getContext());
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading ...");
        webservice = new WebserviceManager(getContext());
        urlWebservice = webservice.getUrlWebservice();
        // Groups thousands for the total labels, with no decimals, e.g. 1234567.0 is shown as
        // "1,234,567".
        formatter = new DecimalFormat("#,###");
        mStartDate = (EditText) rootView.findViewById(R.id.startDate);
        mEndDate = (EditText) rootView.findViewById(R.id.endDate);
        mDate = (TextView) rootView.findViewById(R.id.tvTgl);
        mTotalPayment = (TextView) rootView.findViewById(R.id.tvTotalPayment);
        mTotalPrice = (TextView) rootView.findViewById(R.id.tvTotalPrice);
        mTotalChange = (TextView) rootView.findViewById(R.id.tvTotalChange);
        mTotalResume = (TextView) rootView.findViewById(R.id.tvTotalPayment);
        recyclerViewTicket = (RecyclerView) rootView.findViewById(R.id.listTicket);
        recyclerViewResume = (RecyclerView) rootView.findViewById(R.id.listResume);
        resume = new ArrayList<Payment>();
        detailsList = new ArrayList<>();

        // The custom range fields start hidden because the default preset is today; getDate shows
        // them only for the "Rentang tanggal" entry.
        mEndDate.setVisibility(View.GONE);
        mStartDate.setVisibility(View.GONE);

        Calendar calendar = Calendar.getInstance();
        // When the fragment instance is reused with a new view the existing pickers are
        // re-initialized to today instead of being created again.
        if (dpdStart == null) {
            dpdStart = DatePickerDialog.newInstance(PaymentReportFragment.this,calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            dpdStart.initialize(PaymentReportFragment.this,calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        dpdStart.setAccentColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));

        if (dpdEnd == null) {
            dpdEnd = DatePickerDialog.newInstance(PaymentReportFragment.this,calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            dpdEnd.initialize(PaymentReportFragment.this,calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        dpdEnd.setAccentColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));

        // Showing a picker only after setting startDateClicked makes onDateSet write to the
        // matching field.
        mStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDateClicked = true;
                dpdStart.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });

        mEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDateClicked = false;
                dpdEnd.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });

        // Each entry's id selects a branch in getDate: 1 today, 2 yesterday, 3 this month, 4 last
        // month, 7 custom range.
        final List<DateRange> listDate = new ArrayList<DateRange>();
        listDate.add(new DateRange("Hari ini",1));
        listDate.add(new DateRange("Kemarin",2));
        listDate.add(new DateRange("Bulan ini",3));
        listDate.add(new DateRange("Bulan lalu",4));
        listDate.add(new DateRange("Rentang tanggal",7));
        final ArrayAdapter adapter1 = new ArrayAdapter<DateRange>(getActivity(), R.layout.spinner_item, listDate);
        adapter1.setDropDownViewResource(R.layout.spinner_dropdown_item);

        spinnerDate.setAdapter(adapter1);
        spinnerDate.setSelection(0, true);
        spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
                DateRange m = listDate.get(pos);

                // Picking a preset only updates startDate and endDate and the field visibility;
                // the report is not reloaded until Go is pressed.
                getDate(m.id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // nothing to do..
            }
        });

        Button mGo = (Button) rootView.findViewById(R.id.btnGo);
        mGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The progress dialog is shown before branching, so every branch that does not
                // start a request has to hide it again.
                if(myFunction.checkConectivity()) {
                    showDialog();

                    // A custom range counts as complete only when both fields are visible and each
                    // holds more than 4 characters, i.e. a picked date.
                    if(mStartDate.getVisibility() == View.VISIBLE && mStartDate.getText().toString().length() > 4 && mEndDate.getVisibility() == View.VISIBLE && mEndDate.getText().toString().length() > 4) {
                        // The range shown, which a preset picked in between may have replaced.
                        startDate = mStartDate.getText().toString();
                        endDate = mEndDate.getText().toString();
                        loadReportPayment();
                    } else if (mEndDate.getVisibility() == View.GONE) {
                        loadReportPayment();
                    } else if(mStartDate.getText().toString().length() < 4){
                        hideDialog();
                        Toast.makeText(getActivity(), "Masukan tanggal awal", Toast.LENGTH_LONG).show();
                    } else {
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

        Button mExportXls = (Button) rootView.findViewById(R.id.btnExportXLS);
        mExportXls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The export runs off the main thread; onPostExecute hides this dialog when the
                // file is written or fails.
                showDialog();
                new exportXLS().execute("");

            }
        });

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        Calendar calendar2 = Calendar.getInstance();
        Date s = calendar2.getTime();
        Date e = calendar2.getTime();
        // Both bounds are today at the same moment, matching the "Hari ini" entry the date spinner
        // starts on.
        startDate = df.format(s);
        endDate = df.format(e);

        // The cashier spinner is filled before the first load, so idFilterKasir has its value of 0
        // when the first request is built.
        setFilterkasir();

        if(myFunction.checkConectivity()) {
            showDialog();
            loadReportPayment();
        }else{
            hideDialog();
            new AlertDialog.Builder(getContext(), R.style.MyDialogTheme)
                    .setMessage("Gagal memuat data laporan, perangkat tidak terhubung ke internet.")
                    .setPositiveButton(R.string.option_close, null)
                    .show();
        }

        return rootView;
    }

    /**
     * Spinner entry pairing a label with the preset id that getDate switches on; toString supplies
     * the text the ArrayAdapter displays.
     */
    private class DateRange {
        public String name;
        public int id;

        public DateRange(String name, int id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public String toString() {
            return name;
        }}

    /**
     * Turns a preset id into startDate and endDate in yyyy-MM-dd form and hides the custom fields;
     * id 7 only shows the fields and leaves the stored dates unchanged until a date is picked.
     */
    private void getDate(int id) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        switch (id){
            case 1:
                Calendar calendar1 = Calendar.getInstance();
                Date s1 = calendar1.getTime();
                Date e1 = calendar1.getTime();
                startDate = df.format(s1);
                endDate = df.format(e1);
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            case 2:
                // Yesterday: one day is subtracted and the same day is used for both bounds.
                Calendar calendar2 = Calendar.getInstance();
                calendar2.add(Calendar.DATE, -1);
                Date s2 = calendar2.getTime();
                Date e2 = calendar2.getTime();
                startDate = df.format(s2);
                endDate = df.format(e2);
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            case 3:
                // This month: the start is day 1, and the end is the month's own last day from
                // getActualMaximum, e.g. 30 for a 30-day month or 29 for February in a leap year.
                Calendar calendar3 = Calendar.getInstance();
                calendar3.set(Calendar.DAY_OF_MONTH, 1);
                Date s3 = calendar3.getTime();
                calendar3.set(Calendar.DAY_OF_MONTH, calendar3.getActualMaximum(Calendar.DAY_OF_MONTH));
                Date e3 = calendar3.getTime();
                startDate = df.format(s3);
                endDate = df.format(e3);
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            case 4:
                // Last month: setting day 1 before stepping back one month keeps the start on the
                // first, and the end is then that earlier month's last day.
                Calendar calendar4 = Calendar.getInstance();
                calendar4.set(Calendar.DAY_OF_MONTH, 1);
                calendar4.add(Calendar.MONTH, -1);
                Date s4 = calendar4.getTime();
                calendar4.set(Calendar.DAY_OF_MONTH, calendar4.getActualMaximum(Calendar.DAY_OF_MONTH));
                Date e4 = calendar4.getTime();
                startDate = df.format(s4);
                endDate = df.format(e4);
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            case 5:
                Calendar calendar5 = Calendar.getInstance();
                calendar5.set(Calendar.DAY_OF_MONTH, 1);
                calendar5.set(Calendar.MONTH, Calendar.JANUARY);
                Date s5 = calendar5.getTime();
                calendar5.set(Calendar.MONTH, Calendar.DECEMBER);
                calendar5.set(Calendar.DAY_OF_MONTH, calendar5.getActualMaximum(Calendar.DAY_OF_MONTH));
                Date e5 = calendar5.getTime();
                startDate = df.format(s5);
                endDate = df.format(e5);
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            case 6:
                Calendar calendar6 = Calendar.getInstance();
                calendar6.set(Calendar.DAY_OF_MONTH, 1);
                calendar6.set(Calendar.MONTH, Calendar.JANUARY);
                calendar6.add(Calendar.YEAR, -1);
                Date s6 = calendar6.getTime();
                calendar6.set(Calendar.MONTH, Calendar.DECEMBER);
                calendar6.set(Calendar.DAY_OF_MONTH, calendar6.getActualMaximum(Calendar.DAY_OF_MONTH));
                Date e6 = calendar6.getTime();
                startDate = df.format(s6);
                endDate = df.format(e6);
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            case 7:
                mEndDate.setVisibility(View.VISIBLE);
                mStartDate.setVisibility(View.VISIBLE);
                break;

        }

    }

    /**
     * Called by either picker; monthOfYear is zero-based, so 1 is added before formatting, and
     * %02d pads month and day, e.g. month index 2, day 7 gives "-03-07".
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        int month = monthOfYear + 1;
        if(startDateClicked) {
            startDate = year + "-" + String.format("%02d", (month)) + "-" + String.format("%02d", dayOfMonth);
            mStartDate.setText(startDate);
            // The Calendar month is zero-based again, hence month - 1.
            Calendar cal = new GregorianCalendar(year, month - 1, dayOfMonth);
            // GregorianCalendar is lenient by default, so day 15 plus 31 becomes day 46 and
            // carries into the next month, limiting the end picker to 31 days after the start.
            Calendar cal2 = new GregorianCalendar(year, month - 1, dayOfMonth + 31);
            dpdEnd.setMinDate(cal);
            dpdEnd.setMaxDate(cal2);
            // Clearing the end field after a new start date forces the end to be picked again
            // within the new bounds, and the Go button refuses the range until it is.
            mEndDate.setText("");
        } else {
            // The end picker's minimum is the chosen start, so the end cannot precede it once a
            // start has been set.
            endDate = year + "-" + String.format("%02d", (month)) + "-" + String.format("%02d", dayOfMonth);
            mEndDate.setText(endDate);

        }
    }

    /**
     * Cashier spinner entry; the id becomes idFilterKasir when selected, and toString is the label
     * shown.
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
        }}

    /**
     * Builds the cashier choices: "Semua" with id 0 for no filter, "Web Booking" with id 1, then
     * each cashier stored in the local database with its own id.
     */
    private void setFilterkasir(){
        final List<Kasir> listKasir = new ArrayList<Kasir>();
        listKasir.add(new Kasir("Semua",0));
        listKasir.add(new Kasir("Web Booking",1));

        List<User> users = db.getUserKasir();
        for (int i = 0; i < users.size(); i++) {
            listKasir.add(new Kasir(users.get(i).name,users.get(i).id));
        }

        final ArrayAdapter adapter = new ArrayAdapter<Kasir>(getActivity(), R.layout.spinner_item, listKasir);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        spinnerKasir.setAdapter(adapter);
        spinnerKasir.setSelection(0, true);
        spinnerKasir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
                Kasir m = listKasir.get(pos);
                // Only stores the choice; it takes effect on the next load, when getParams reads
                // it.
                idFilterKasir = m.id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // nothing to do..
            }
        });
    }

    /**
     * Posts the current range, merchant and optional user to the payment report endpoint and
     * rebuilds the totals and both lists from the JSON reply; the caller must have shown the
     * progress dialog, which each path hides.
     */
    private void loadReportPayment(){

        // Lists are cleared before the request, so a failed load leaves them empty, and an export
        // after it writes only the header and a zero total row.
        resume.clear();
        detailsList.clear();

        HashMap<String, String> user = db.getUserLoginDetails();
        final String id_user = user.get("uid");
        // Captured as final so getParams, which runs later inside the request, can read the
        // logged-in user's id and level.
        final int levelUser = Integer.valueOf(user.get("level"));

        StringRequest strReq = new StringRequest(Request.Method.POST, urlWebservice + AppConfig.URL_REPORT_PAYMENT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment is detached, when getContext() would
                // no longer give a usable context, so the dialog is closed and nothing else is
                // touched.
                if (!isAdded()) { hideDialog(); return; }
                Log.d(TAG, "Report Sale Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws JSONException if "sukses" is missing, which sends control
                    // to the catch block's error toast.
                    Boolean sukses = jObj.getBoolean("sukses");

                    if(sukses){

                        JSONArray totalArray = jObj.getJSONArray("totalKeselurhan");
                        // Each entry overwrites the same three labels, so with several entries the
                        // last one is what stays on screen.
                        for (int i = 0; i < totalArray.length(); i++) {
                            JSONObject total = totalArray.getJSONObject(i);
                            if(startDate.equals(endDate)){
                                mDate.setText(startDate);
                            } else {
                                mDate.setText(startDate + " - " + endDate);
                            }
                            mTotalPayment.setText("Rp. " + formatter.format(total.getDouble("total_payment")));
                            mTotalPrice.setText("Rp. " + formatter.format(total.getDouble("total_belanja")));
                            mTotalChange.setText("Rp. " + formatter.format(total.getDouble("susuk")));

                        }

                        JSONArray paymentArray = jObj.getJSONArray("totalPerPayment");
                        for (int i = 0; i < paymentArray.length(); i++) {
                            JSONObject payment = paymentArray.getJSONObject(i);
                            // Per-method totals have no date, hence the empty first argument;
                            // getInt reads the amounts as whole numbers.
                            Payment pay = new Payment("",
                                    payment.getString("payment_name"),
                                    payment.getInt("total_payment"),
                                    payment.getInt("total_belanja"),
                                    payment.getInt("susuk"));
                            resume.add(pay);
                        }

                        // A fresh layout manager and adapter are set on every successful load
                        // instead of notifying an existing adapter.
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
                        recyclerViewResume.setLayoutManager(layoutManager);
                        ReportPaymentResumeAdapter mAdapter = new ReportPaymentResumeAdapter(resume);
                        recyclerViewResume.setAdapter(mAdapter);

                        JSONArray pendapatanArray = jObj.getJSONArray("totalPerTanggal");
                        for (int i = 0; i < pendapatanArray.length(); i++) {
                            JSONObject pay = pendapatanArray.getJSONObject(i);
                            // Per-date rows also carry the username, which the export writes to
                            // its "Pengguna" column.
                            Payment pendapatan = new Payment(pay.getString("pay_datetime"),
                                    pay.getString("payment_name"),
                                    pay.getInt("total_payment"),
                                    pay.getInt("total_belanja"),
                                    pay.getInt("susuk"),pay.getString("username"));
                            detailsList.add(pendapatan);
                        }

                        RecyclerView.LayoutManager layoutManager2 = new LinearLayoutManager(getContext());
                        recyclerViewTicket.setLayoutManager(layoutManager2);
                        ReportPaymentAdapter mAdapter2 = new ReportPaymentAdapter(detailsList);
                        recyclerViewTicket.setAdapter(mAdapter2);

                        // The dialog is hidden only after all three arrays are parsed; a missing
                        // array throws and the catch block hides it instead.
                        hideDialog();

                    }else {
                        hideDialog();
                        Toast.makeText(getContext(),"Gagal mengambil data",Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    hideDialog();
                    Toast.makeText(getContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "ticket Error: " + error.getMessage());
                hideDialog();
                // The dialog is dismissed before this check so it closes even when the fragment
                // has been detached.
                if (!isAdded()) return;
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> merchant = db.getMerchantDetails();
                String merchantId = merchant.get("id_merchant");

                Map<String, String> params = new HashMap<String, String>();
                params.put("id_merchant",merchantId);
                params.put("date_start", startDate);
                params.put("date_end", endDate);

                // level 4 without a cashier filter loads every user
                if(levelUser != 4 || idFilterKasir > 0){
                    // A chosen cashier takes precedence; otherwise the user's own uid is sent,
                    // which is the only case for levels other than 4 since their cashier spinner
                    // is hidden and idFilterKasir stays 0.
                    if(idFilterKasir > 0){
                        params.put("id_user", String.valueOf(idFilterKasir));
                    }else {
                        params.put("id_user", id_user);
                    }
                }

                return params;

            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_report_sale");

    }


    /**
     * Writes detailsList to an .xls workbook in external storage on a background thread and
     * returns whether it succeeded; onPostExecute reports the outcome on the main thread.
     */
    private class exportXLS extends AsyncTask<String,Void,Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {

            // The file goes directly into the external storage root; new_root is that same
            // directory, so mkdirs only runs if the root is missing.
            File root = Environment.getExternalStorageDirectory();
            // The name holds the current range, so exporting the same range again replaces the
            // earlier file, because FileOutputStream truncates it.
            String namaFile = "report pembayaran " + startDate + " - " + endDate + ".xls";
            File new_root = new File(root.getAbsolutePath());

            if(!new_root.isDirectory()) new_root.mkdirs();

            File file = new File(new_root, namaFile);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                WorkbookSettings ws = new WorkbookSettings();
                // Fixed workbook locale, so the spreadsheet does not depend on the device's
                // language settings.
                ws.setLocale(new Locale("en", "EN"));
                WritableWorkbook workbook = Workbook.createWorkbook(out, ws);

                WritableSheet sheet = workbook.createSheet("Report pembayaran", 0);
                WritableCellFormat border = new WritableCellFormat();
                border.setBorder(Border.ALL, BorderLineStyle.THIN);

                // Layout: row 0 title, row 1 report range, row 2 blank, row 3 column headers, then
                // one row per payment and a total row; e.g. two payments fill rows 4 and 5 and the
                // total lands on row 6.
                int row = 0;
                Label head = new Label(0, row, "Eticketing Pariwisata Bali");
                sheet.addCell(head);
                row++;
                if(startDate.equals(endDate)){
                    Label mDateExport = new Label(0, row, "Laporan : " + startDate);
                    sheet.addCell(mDateExport);
                } else {
                    Label mDateExport = new Label(0, row, "Laporan : " + startDate + " - " + endDate);
                    sheet.addCell(mDateExport);
                }

                // Two increments leave row 2 empty between the range line and the headers.
                row++;
                row++;
                Label date_ = new Label(0, row, "Tanggal", border);
                sheet.addCell(date_);
                Label name_ = new Label(1, row, "Tipe", border);
                sheet.addCell(name_);
                Label username_ = new Label(2, row, "Pengguna", border);
                sheet.addCell(username_);
                Label pj_ = new Label(3, row, "Total Pembayaran", border);
                sheet.addCell(pj_);
                Label dw_ = new Label(4, row, "Total Tagihan", border);
                sheet.addCell(dw_);


                // Running sums of the amount and price columns for the total row; with an empty
                // list the total row shows 0 for both.
                int amount = 0;
                int price = 0;
                for(Payment eachPayment : detailsList){
                    row++;
                    Label date = new Label(0, row, eachPayment.date,border);
                    sheet.addCell(date);
                    Label name = new Label(1, row, eachPayment.name,border);
                    sheet.addCell(name);
                    Label username = new Label(2, row, eachPayment.username,border);
                    sheet.addCell(username);
                    jxl.write.Number mamount = new jxl.write.Number(3, row, eachPayment.amount,border);
                    sheet.addCell(mamount);
                    jxl.write.Number mprice = new jxl.write.Number(4, row, eachPayment.price,border);
                    sheet.addCell(mprice);
                    amount += eachPayment.amount;
                    price += eachPayment.price;
                }

                // Blank bordered cells in columns 1 and 2 keep the border unbroken across the
                // total row.
                row++;
                Label total = new Label(0, row, "Total",border);
                sheet.addCell(total);
                Label total2 = new Label(1, row, "",border);
                sheet.addCell(total2);
                Label total3 = new Label(2, row, "",border);
                sheet.addCell(total3);
                jxl.write.Number amountTotal = new jxl.write.Number(3, row, amount,border);
                sheet.addCell(amountTotal);
                jxl.write.Number priceTotal = new jxl.write.Number(4, row, price,border);
                sheet.addCell(priceTotal);


                // write must come before close, since close releases the workbook's data; out is
                // closed afterwards to release the file.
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
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread after the background work, so the dialog shown by the export
            // button is always closed here.
            hideDialog();
            if(result){
                addNotification();
                Toast.makeText(getContext(), "Laporan berhasil di ekspor.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "Gagal menyimpan data", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

    }

    /**
     * Posts a notification that the export finished; tapping it asks the system to open the
     * external storage folder where the file was written.
     */
    private void addNotification() {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getContext(),"REPORT")
                        .setSmallIcon(R.drawable.atm_logo)
                        .setContentTitle("Ekspor Laporan")
                        .setContentText("Laporan tiket berhasil di ekspor");

        Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uses a folder MIME type so the tap can be handled by an app that browses folders; if
        // none is installed the tap opens nothing.
        intent.setDataAndType(uri, "resource/folder");

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its data
        // on every export.
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);

        NotificationManager nm = (NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new export replace the previous notification rather than
        // adding another.
        nm.notify(0,builder.build());
    }

    /**
     * The isShowing guard lets callers show the dialog without checking whether a previous step
     * already showed it.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Safe to call from every exit path, including ones where the dialog was never shown.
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
