/*
 * Shows a sales summary for a chosen date range and cashier, fetched by POST from a web service,
 * and lets the user export the per-day rows to an .xls file or print a summary on one of three
 * printer kinds. The date spinner and the two pickers write startDate and endDate, which
 * loadReportSale sends and which also name the exported file. A successful response fills the
 * formatted total fields, list_sale, list_payment and list_qrcode_ticket, and every print path and
 * the export read that state, so a report must load before their output holds values. Printing
 * runs checkPrinter, then askConnectPrinter, then printRekapan, which picks the Star, Epson or
 * Bluetooth socket path.
 */
package com.zalririx.avatartiket;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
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
import com.zalririx.avatartiket.adapter.ReportSaleAdapter;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.DeviceList;
import com.zalririx.avatartiket.helper.ILocalizeReceipts;
import com.zalririx.avatartiket.helper.MyFunction;
import com.zalririx.avatartiket.helper.PrinterCommands;
import com.zalririx.avatartiket.helper.PrinterEpsonSetting;
import com.zalririx.avatartiket.helper.PrinterFunctions;
import com.zalririx.avatartiket.helper.PrinterMiniSetting;
import com.zalririx.avatartiket.helper.PrinterSetting;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.SharedPreferencesManager;
import com.zalririx.avatartiket.helper.StringObject;
import com.zalririx.avatartiket.helper.Utils;
import com.zalririx.avatartiket.helper.WebserviceManager;
import com.zalririx.avatartiket.model.Payment;
import com.zalririx.avatartiket.model.PaymentContent;
import com.zalririx.avatartiket.model.Ticket;
import com.zalririx.avatartiket.model.TicketContent;
import com.zalririx.avatartiket.model.TicketQRCode;
import com.zalririx.avatartiket.model.User;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.starmicronics.starioextension.StarIoExt;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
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
import java.util.UUID;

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
 * Acts as listener for both date pickers, for the paper-size dialog result and for Epson print-job
 * results, so all of those callbacks arrive on this one instance and share its fields.
 */
public class SalesReportFragment extends Fragment implements DatePickerDialog.OnDateSetListener, CommonAlertDialogFragment.Callback, ReceiveListener {
    private static final String TAG = SalesReportFragment.class.getSimpleName();
    private TextView  mTotalQtyAdult, mTotalQtyChild, mTotalPriceAdult, mTotalPriceChild, mTotalSales,mDate;
    private EditText mStartDate, mEndDate;
    private Spinner spinnerDate, spinnerKasir;
    private ProgressDialog pDialog;
    private String urlWebservice;
    private WebserviceManager webservice;
    private NumberFormat formatter;
    private SQLiteHandler db;
    private MyFunction myFunction;
    /**
     * Formatted summary strings set only in the success path of loadReportSale and read by the
     * receipt layouts; each stays null until a report has loaded.
     */
    private String dateFilter,totalSaleAdult, totalSaleChild, grandTotalSale, totalTransaction;
    private DatePickerDialog dpdStart, dpdEnd;
    private int mMonthStartDate;
    /**
     * Both pickers report to the same onDateSet, so this flag, set just before a picker is shown,
     * decides whether the picked day becomes the start or the end.
     */
    private boolean startDateClicked;
    /**
     * startDate and endDate hold yyyy-MM-dd text sent as date_start and date_end; address, company
     * and phone are copied by loadStore and head each receipt.
     */
    private String startDate, endDate, address, company, phone;
    private Ticket totalTicket;
    private RecyclerView recyclerViewSales;
    /**
     * Per-day rows of the current report; cleared at the start of each load and read by the list
     * adapter, the spreadsheet export and the Star receipt.
     */
    private List<Ticket> list_sale = null;
    /**
     * 0 is the first spinner entry, which sends no cashier filter for role 4; 1 is the second
     * entry; other values are local user ids from getUserKasir.
     */
    private int idFilterKasir = 0;
    /**
     * Printed on the mini receipt; for any role other than 4 it is fixed to the logged-in user's
     * name in onCreateView.
     */
    private String namakasir = "Semua";
    List<Payment> list_payment;
    List<TicketQRCode> list_qrcode_ticket;
    /**
     * Static, so the adapter, socket and stream outlive this fragment instance and are shared with
     * static members such as getSocket and resetPrint.
     */
    private static BluetoothAdapter mBluetoothAdapter;
    private static BluetoothSocket mbtSocket;

    // Mini Printer
    private static BluetoothDevice btDevices;
    private static OutputStream outputStream;

    /**
     * Non-null only between initializeObject and finalizeObject; printData, connectPrinter and
     * disconnectPrinter return at once when it is null.
     */
    private Printer mPrinter = null;
    /**
     * Character width of a mini-receipt line: leftRightAlign pads to it and printMini wraps the
     * address at it.
     */
    private int paperSize = 30;

    public SalesReportFragment() {}

    public static SalesReportFragment newInstance() {
        return new SalesReportFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sales_report, container, false);
        db = new SQLiteHandler(getContext());
        myFunction = new MyFunction(getContext());
        spinnerDate = view.findViewById(R.id.spinnerDate);
        spinnerKasir = view.findViewById(R.id.spinnerUser);
        // Kept in the static field that flushData, the socket thread and socketErrorRunnable use.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        HashMap<String,String> user = db.getUserLoginDetails();
        // The stored level must be numeric text, since Integer.valueOf throws on anything else;
        // id_role then decides whether the cashier spinner shows.
        final int id_role = Integer.valueOf(user.get("level"));
        String name = String.valueOf(user.get("name"));

        // Only role 4 keeps the cashier spinner; for other roles the mini receipt names the
        // logged-in user and loadReportSale sends their own uid unless a cashier id is set.
        if(id_role != 4){
            spinnerKasir.setVisibility(View.GONE);
            namakasir = name;
        }

        // One progress dialog serves loading, exporting and printing; it is not cancelable, so
        // each path that shows it has to reach hideDialog.
        pDialog = new ProgressDialog(getContext(), R.style.ProgressTheme);
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading ...");
        webservice = new WebserviceManager(getContext());
        urlWebservice = webservice.getUrlWebservice();
        // Groups thousands with the default locale's separator and shows no decimals, so 1500000
        // becomes 1,500,000 where that separator is a comma.
        formatter = new DecimalFormat("#,###");
        mStartDate = (EditText) view.findViewById(R.id.startDate);
        mEndDate = (EditText) view.findViewById(R.id.endDate);
        mDate = (TextView) view.findViewById(R.id.tvTgl);
        mTotalQtyAdult = (TextView) view.findViewById(R.id.tvQtyAdult);
        mTotalQtyChild = (TextView) view.findViewById(R.id.tvQtyChild);
        mTotalPriceAdult = (TextView) view.findViewById(R.id.tvTotalAdult);
        mTotalPriceChild = (TextView) view.findViewById(R.id.tvTotalChild);
        mTotalSales = (TextView) view.findViewById(R.id.tvTotal);
        recyclerViewSales = (RecyclerView) view.findViewById(R.id.listSale);

        list_sale = new ArrayList<Ticket>();

        loadStore();

        // Hidden because the spinner starts on the first preset; only range id 7 in getDate makes
        // them visible.
        mEndDate.setVisibility(View.GONE);
        mStartDate.setVisibility(View.GONE);

        Calendar calendar = Calendar.getInstance();

        // When the view is rebuilt on an instance that already holds pickers, initialize resets
        // them to today instead of creating new ones; both use this fragment as listener.
        if (dpdStart == null) {
            dpdStart = DatePickerDialog.newInstance(SalesReportFragment.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            dpdStart.initialize(SalesReportFragment.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        dpdStart.setAccentColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));

        if (dpdEnd == null) {
            dpdEnd = DatePickerDialog.newInstance(SalesReportFragment.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            dpdEnd.initialize(SalesReportFragment.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        dpdEnd.setAccentColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));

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

        //Date Filter
        final List<DateRange> listDate = new ArrayList<DateRange>();
        // Each id selects a case in getDate; the year cases 5 and 6 are not offered here, so they
        // run only if entries with those ids are added to this list.
        listDate.add(new DateRange("Hari ini",1));
        listDate.add(new DateRange("Kemarin",2));
        listDate.add(new DateRange("Bulan ini",3));
        listDate.add(new DateRange("Bulan lalu",4));
        listDate.add(new DateRange("Rentang tanggal",7));

        ArrayAdapter<DateRange> dateAdapter = new ArrayAdapter<DateRange>(getActivity(), R.layout.spinner_item, listDate);
        dateAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        spinnerDate.setAdapter(dateAdapter);
        spinnerDate.setSelection(0, true);
        spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DateRange dateRange = listDate.get(position);
                // Only updates the stored dates and field visibility; data reloads when Go is
                // pressed.
                getDate(dateRange.id);
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });
        Button btnGo = (Button) view.findViewById(R.id.btnGo);
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(myFunction.checkConectivity()){
                    showDialog();
                    // Range mode with both fields shown and each holding more than four
                    // characters; onDateSet always writes ten-character yyyy-MM-dd text.
                    if( mStartDate.getVisibility()==View.VISIBLE && mStartDate.getText().toString().length()>4 && mEndDate.getVisibility() == View.VISIBLE && mEndDate.getText().toString().length()>4 ){
                        // The range shown, which a preset picked in between may have replaced.
                        startDate = mStartDate.getText().toString();
                        endDate = mEndDate.getText().toString();
                        loadReportSale();
                    }else if( mEndDate.getVisibility() == View.GONE ){
                        loadReportSale();
                    }
                    else if( mStartDate.getText().toString().length()<4 ){
                        // Reached in range mode when the start field is short; onDateSet clears
                        // the end field after each new start, so picking only a start falls
                        // through to the end-date message below.
                        hideDialog();
                        Toast.makeText(getActivity(),"Masukan tanggal awal",Toast.LENGTH_LONG).show();
                    }
                    else{
                        hideDialog();
                        Toast.makeText(getActivity(),"Masukan tanggal akhir",Toast.LENGTH_LONG).show();
                    }

                }else{
                    hideDialog();
                    new AlertDialog.Builder(getContext(),R.style.MyDialogTheme)
                            .setMessage("Gagal memuat data laporan, perangkat tidak terhubung ke internet.")
                            .setPositiveButton(R.string.option_close,null)
                            .show();
                }
            }
        });

        Button btnPrint = (Button) view.findViewById(R.id.btnPrint);
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
                // checkPrinter either hides the dialog and offers printer setup or goes on to ask
                // for a connection, keeping the dialog up.
                checkPrinter();
            }
        });
        Button btnExportXLS = (Button) view.findViewById(R.id.btnExportXLS);
        btnExportXLS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
                // The export runs off the main thread; the string argument is not read by
                // doInBackground.
                new exportXLS().execute("");
            }
        });

        // Today for both ends, matching the first spinner entry, so the first load shows today's
        // sales.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        Date dateStart = cal.getTime();
        Date dateEnd = cal.getTime();
        startDate = sdf.format(dateStart);
        endDate = sdf.format(dateEnd);
        // Filled before the first request; idFilterKasir stays 0 until the user selects another
        // entry.
        setFilterkasir();
        if(myFunction.checkConectivity()){
            showDialog();
            loadReportSale();
        }
        else{
            hideDialog();
            new AlertDialog.Builder(getContext(),R.style.MyDialogTheme)
                    .setMessage("Gagal memuat data laporan, perangkat tidak terhubung ke internet.")
                    .setPositiveButton(R.string.option_close,null)
                    .show();
        }

        return view;
    }
    /**
     * Maps a spinner id to a date range: ids 1 to 6 store yyyy-MM-dd bounds in startDate and
     * endDate and hide the pickers, while 7 only shows the pickers and leaves the stored dates as
     * they were until a day is picked or Go reads the fields. An id outside 1 to 7 changes
     * nothing.
     */
    private void getDate(int id) {
        Date dateStart;
        Date dateEnd;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        switch (id) {

            case 1:
                //Current Day.
                Calendar now = Calendar.getInstance();
                dateStart = now.getTime();
                dateEnd = now.getTime();

                startDate = sdf.format(dateStart);
                endDate = sdf.format(dateEnd);
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;

            case 2:
                //Yesterday.
                Calendar yesterday = Calendar.getInstance();
                // Calendar.add rolls across month and year edges, so on the first of a month this
                // gives the previous month's last day.
                yesterday.add(Calendar.DATE, -1);

                dateStart = yesterday.getTime();
                dateEnd = yesterday.getTime();

                startDate = sdf.format(dateStart);
                endDate = sdf.format(dateEnd);
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;

            case 3:
                //Current Month.
                Calendar cal = Calendar.getInstance();
                // Day 1 is set first; getActualMaximum then yields that month's length, so in a
                // 30-day month the range runs from day 1 to day 30.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                dateStart = cal.getTime();

                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DATE));
                dateEnd = cal.getTime();

                startDate = sdf.format(dateStart);
                endDate = sdf.format(dateEnd);
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;

            case 4:
                //last Month.
                Calendar cal2 = Calendar.getInstance();
                // Moving to day 1 before stepping back a month means the result is always the
                // first of the previous month; the second set then takes that month's own length,
                // such as 28 or 29 for February.
                cal2.set(Calendar.DAY_OF_MONTH, 1);
                cal2.add(Calendar.MONTH, -1);
                dateStart = cal2.getTime();

                cal2.set(Calendar.DAY_OF_MONTH, cal2.getActualMaximum(Calendar.DATE));
                dateEnd = cal2.getTime();

                startDate = sdf.format(dateStart);
                endDate = sdf.format(dateEnd);
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;

            case 5:
                //Current Year.
                Calendar cal3 = Calendar.getInstance();
                // January 1 of the current year through December's last day, found with
                // getActualMaximum after the month is set to December.
                cal3.set(Calendar.DAY_OF_MONTH, 1);
                cal3.set(Calendar.MONTH, Calendar.JANUARY);
                dateStart = cal3.getTime();

                cal3.set(Calendar.MONTH, Calendar.DECEMBER);
                cal3.set(Calendar.DAY_OF_MONTH, cal3.getActualMaximum(Calendar.DATE));
                dateEnd = cal3.getTime();

                startDate = sdf.format(dateStart);
                endDate = sdf.format(dateEnd);
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;

            case 6:
                //last Year.
                Calendar cal4 = Calendar.getInstance();
                cal4.set(Calendar.DAY_OF_MONTH, 1);
                cal4.set(Calendar.MONTH, Calendar.JANUARY);
                // January 1 is set before stepping back a year, then the same December steps give
                // the last day of the previous year.
                cal4.add(Calendar.YEAR, -1);
                dateStart = cal4.getTime();

                cal4.set(Calendar.MONTH, Calendar.DECEMBER);
                cal4.set(Calendar.DAY_OF_MONTH, cal4.getActualMaximum(Calendar.DATE));
                dateEnd = cal4.getTime();

                startDate = sdf.format(dateStart);
                endDate = sdf.format(dateEnd);
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;

            // Leaves startDate and endDate untouched; onDateSet or the Go button fills them from
            // the pickers.
            case 7:
                //select range
                mEndDate.setVisibility(View.VISIBLE);
                mStartDate.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Writes the picked day as yyyy-MM-dd into the matching field and variable; the picker month
     * is zero-based, so month 0 and day 5 become -01-05 after the +1 and two-digit padding.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        if (startDateClicked) {

            startDate = year + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth);
            mStartDate.setText(startDate);

            GregorianCalendar calendarStart = new GregorianCalendar(year, monthOfYear, dayOfMonth);
            // GregorianCalendar is lenient, so an overflowing day rolls into the next month: day
            // 20 of a 30-day month plus 31 gives day 51, which becomes day 21 of the following
            // month. The end picker is limited to that window from the start day.
            GregorianCalendar calendarEnd = new GregorianCalendar(year, monthOfYear, dayOfMonth + 31);

            dpdEnd.setMinDate(calendarStart);
            dpdEnd.setMaxDate(calendarEnd);

            // An earlier end may fall outside the new window, so it is cleared and the Go check
            // then asks for an end date.
            mEndDate.setText("");

        } else {

            // Only the end variable changes; the start picker keeps no limits.
            endDate = year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth);
            mEndDate.setText(endDate);
        }
    }

    /**
     * Spinner entry pairing a label with a getDate id; ArrayAdapter shows toString, so the label
     * is what appears in the list.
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
            return this.name;
        }
    }

    /**
     * Builds the cashier spinner: two fixed entries with ids 0 and 1, then one per local user from
     * getUserKasir in the order returned. Selecting an entry only stores its id and name; the next
     * Go press sends the id.
     */
    private void setFilterkasir() {

        final List<Kasir> listKasir = new ArrayList<Kasir>();
        listKasir.add(new Kasir("Semua", 0));
        listKasir.add(new Kasir("Web Booking", 1));
        List<User> list_kasir = db.getUserKasir();
        for (int i = 0; i < list_kasir.size(); i++) {
            listKasir.add(new Kasir(list_kasir.get(i).name, list_kasir.get(i).id));
        }

        ArrayAdapter<Kasir> dateAdapter = new ArrayAdapter<Kasir>(getActivity(), R.layout.spinner_item, listKasir);
        dateAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        spinnerKasir.setAdapter(dateAdapter);
        spinnerKasir.setSelection(0, true);
        spinnerKasir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Kasir kasir = listKasir.get(position);
                idFilterKasir = kasir.id ;
                namakasir = kasir.name;
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Same shape as DateRange: ArrayAdapter displays toString, so the spinner shows the name while
     * the listener reads the id.
     */
    class Kasir{
        public String name;
        public int id;
        public Kasir(String name, int id){
            this.name = name;
            this.id = id;
        }
        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * Sends the current dates and cashier filter to the report endpoint and, on success, refreshes
     * the summary fields, the receipt payment list and list_sale. The request is asynchronous, so
     * the list is emptied at once and refilled only when a parsed response arrives.
     */
    private void loadReportSale() {
        list_sale.clear();

        final HashMap<String,String> user = db.getUserLoginDetails();
        final String id_user = user.get("uid");
        final int id_role = Integer.valueOf(user.get("level"));

        StringRequest strReq = new StringRequest(Request.Method.POST, urlWebservice + AppConfig.URL_REPORT_SALE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // A response can arrive after the fragment is detached, when getContext returns
                // null, so UI work stops here once the dialog is dismissed.
                if (!isAdded()) { hideDialog(); return; }
                Log.d(TAG, "Report Sale Response: " + response.toString());
                JSONObject jObj;
                try {
                    jObj = new JSONObject(response);
                    Boolean sukses = jObj.getBoolean("sukses");
                    // "sukses" is true on success.
                    if (sukses) {
                        // Each element overwrites the same fields, so when the array holds several
                        // objects the last one's values remain; an empty array leaves the previous
                        // report's totals and lists in place.
                        JSONArray jsonArrayTotal = jObj.getJSONArray("totalPenjualan");
                        for (int i = 0; i < jsonArrayTotal.length(); i++) {
                            JSONObject reportObj = jsonArrayTotal.getJSONObject(i);
                            // A single day reads as one date, a range as start - end; the summary
                            // label and the receipts show this text.
                            if(startDate.equals(endDate)){
                                dateFilter = startDate;
                            }else{
                                dateFilter = startDate + " - " + endDate;
                            }
                            totalSaleAdult = "Rp. " + formatter.format(reportObj.getDouble("adult_total"));
                            totalSaleChild = "Rp. " + formatter.format(reportObj.getDouble("child_total"));
                            grandTotalSale = "Rp. " + formatter.format(reportObj.getDouble("total_sales"));
                            totalTransaction = reportObj.getString("total_trans");
                            // The cast drops any fraction, so 12500.75 becomes 12500 in the
                            // payment entry passed to the Star receipt.
                            int totalSales = (int) reportObj.getDouble("total_sales");
                            // An immutable one-element list; the Star receipt builder receives it
                            // together with the empty QR list below.
                            list_payment = Collections.singletonList(new Payment("", "Total Penjualan", totalSales, totalSales));
                            list_qrcode_ticket = new ArrayList<TicketQRCode>();

                            mDate.setText(dateFilter);
                            mTotalPriceAdult.setText(totalSaleAdult);
                            mTotalPriceChild.setText(totalSaleChild);
                            mTotalQtyAdult.setText(formatter.format(reportObj.getInt("adult")));
                            mTotalQtyChild.setText(formatter.format(reportObj.getInt("child")));
                            mTotalSales.setText(grandTotalSale);
                        }
                        JSONArray jsonArray = jObj.getJSONArray("totalPerTanggal");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject reportObj = jsonArray.getJSONObject(i);
                            // Builds date (user); exportXLS splits it by position, taking
                            // characters 0 to 9 as the date and 12 up to the closing parenthesis
                            // as the user. With a ten-character date, index 10 is the space and 11
                            // the opening parenthesis.
                            String pay_date = reportObj.getString("pay_datetime") + " ("+reportObj.getString("username")+")";
                            // getInt throws JSONException when a field is missing or not numeric,
                            // which ends the loop and keeps the rows already added.
                            int qtyAdult = reportObj.getInt("adult");
                            int qytChild = reportObj.getInt("child");
                            int totalAdult = reportObj.getInt("adult_total");
                            int totalChild = reportObj.getInt("child_total");
                            int total = reportObj.getInt("total_sales");
                            Ticket ticket = new Ticket(pay_date, qtyAdult,qytChild, totalAdult, totalChild,total,"", "");
                            list_sale.add(ticket);
                        }

                        // A new layout manager and adapter each time, both over the same list_sale
                        // object that was cleared and refilled.
                        recyclerViewSales.setLayoutManager(new LinearLayoutManager(getContext()));
                        ReportSaleAdapter rvadapter = new ReportSaleAdapter(list_sale);
                        recyclerViewSales.setAdapter(rvadapter);
                        hideDialog();
                    } else {
                        hideDialog();
                        Toast.makeText(getContext(),"Gagal mengambil data",Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Any missing or malformed key lands here, and the JSON message is shown in
                    // the toast.
                    e.printStackTrace();
                    hideDialog();
                    Toast.makeText(getContext(),"Json error: " + e.getMessage(),Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "ticket Error: " + error.getMessage());
                // Dismissed before the isAdded check because the dialog field stays usable after
                // detachment, while the toast needs a context.
                hideDialog();
                if (!isAdded()) return;
                Toast.makeText(getContext(),error.getMessage(),Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Runs when Volley builds the POST body, so it reads startDate, endDate and
                // idFilterKasir as they are at that moment rather than when the request was
                // queued.
                HashMap<String,String> merchant = db.getMerchantDetails();
                String id_merchant = merchant.get("id_merchant");

                Map<String, String> params = new HashMap<>();
                params.put("id_merchant", id_merchant);
                params.put("date_start", startDate);
                params.put("date_end", endDate);

                // Non-admin users are always filtered; admins only when a cashier is selected
                if (id_role != 4 || idFilterKasir > 0) {
                    // When the outer test passes, a selected cashier's id is sent in place of the
                    // logged-in user's uid.
                    if (idFilterKasir > 0) {
                        params.put("id_user", String.valueOf(idFilterKasir));
                    }else{
                        params.put("id_user", id_user);
                    }
                }
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, "req_report_sale");
    }

    //Shows a notification after the report has been exported
    private void addNotification() {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getContext(),"REPORT")
                        .setSmallIcon(R.drawable.atm_logo)
                        .setContentTitle("Ekspor Laporan")
                        .setContentText("Laporan penjualan berhasil di ekspor");
        Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "resource/folder");

        PendingIntent pendingIntent =PendingIntent.getActivity(getContext(),0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is reused, so each export replaces the previous notification; tapping
        // it sends a VIEW intent on the external storage root with type resource/folder.
        notificationManager.notify(0,builder.build());
    }

    /**
     * Writes the current list_sale to an .xls workbook at the external storage root, one row per
     * entry plus a total row, then reports through a notification and toast on the main thread.
     * The file name holds both dates, so exporting the same range again replaces that file.
     */
    private class exportXLS extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... voids) {

            File sd = Environment.getExternalStorageDirectory();
            final String csvFile = "report sales "+startDate+" - "+endDate+".xls";
            File directory = new File(sd.getAbsolutePath());
            //create directory if not exist
            if (!directory.isDirectory()) {
                directory.mkdirs();
            }
            //file path
            File file = new File(directory, csvFile);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                WorkbookSettings wbSettings = new WorkbookSettings();
                wbSettings.setLocale(new Locale("en", "EN"));
                WritableWorkbook workbook;
                workbook = Workbook.createWorkbook(out, wbSettings);
                //Excel sheet name. 0 represents first sheet
                WritableSheet sheet = workbook.createSheet("Report sales", 0);
                // One thin-border format shared by the header row and every data and total cell.
                WritableCellFormat text = new WritableCellFormat();
                text.setBorder(Border.ALL, BorderLineStyle.THIN);
                // column and row
                sheet.addCell(new Label(0, 0, "Eticketing Pariwisata Bali"));

                if(startDate.equals(endDate)){
                    sheet.addCell(new Label(0, 1, "Laporan : "+startDate));
                }else{
                    sheet.addCell(new Label(0, 1, "Laporan : " + startDate+" - "+endDate));
                }

                // Label takes column then row: title in row 0, period in row 1, row 2 left blank,
                // headers in row 3 and data from row 4.
                sheet.addCell(new Label(0, 3, "Tanggal",text));
                sheet.addCell(new Label(1, 3, "Pengguna",text));
                sheet.addCell(new Label(2, 3, "Dewasa",text));
                sheet.addCell(new Label(3, 3, "Anak-anak",text));
                sheet.addCell(new Label(4, 3, "Total Dewasa",text));
                sheet.addCell(new Label(5, 3, "Total Anak-anak",text));
                sheet.addCell(new Label(6, 3, "Total",text));
                // Next data row; with three entries the data fills rows 4 to 6 and the total lands
                // in row 7.
                int x=4;
                // Loop over column and lines
                int qtyAdult = 0;
                int qtyChild = 0;
                int priceAdult = 0;
                int priceChild = 0;
                for (Ticket datum : list_sale) {
                    // Relies on the date (user) text built in loadReportSale; a name shorter than
                    // twelve characters throws, which the catch turns into a deleted file and a
                    // false result.
                    sheet.addCell(new Label(0, x, datum.name.substring(0,10),text));
                    sheet.addCell(new Label(1, x, datum.name.substring(12,datum.name.length()-1),text));
                    sheet.addCell(new jxl.write.Number(2, x, datum.qtyAdult,text));
                    sheet.addCell(new jxl.write.Number(3, x, datum.qtyChild,text));
                    sheet.addCell(new jxl.write.Number(4, x, datum.totalAdult,text));
                    sheet.addCell(new jxl.write.Number(5, x, datum.totalChild,text));
                    sheet.addCell(new jxl.write.Number(6, x, datum.total,text));
                    qtyAdult =  qtyAdult + datum.qtyAdult;
                    qtyChild = qtyChild + datum.qtyChild;
                    priceAdult = priceAdult + datum.totalAdult;
                    priceChild =  priceChild + datum.totalChild;
                    x++;
                }

                // The total column is the adult and child sums added here rather than a sum of
                // each row's total field; the result is also kept in totalTicket.
                totalTicket = new Ticket("", qtyAdult, qtyChild, priceAdult, priceChild,(priceAdult+priceChild),"", "");

                sheet.addCell(new Label(0, x, "Total", text));
                sheet.addCell(new Label(1, x, "", text));
                sheet.addCell(new jxl.write.Number(2, x, totalTicket.qtyAdult, text));
                sheet.addCell(new jxl.write.Number(3, x, totalTicket.qtyChild, text));
                sheet.addCell(new jxl.write.Number(4, x, totalTicket.totalAdult, text));
                sheet.addCell(new jxl.write.Number(5, x, totalTicket.totalChild, text));
                sheet.addCell(new jxl.write.Number(6, x, totalTicket.total, text));

                // write must come before close, and the workbook closes before its stream; a
                // failure in any of these steps goes to the catch.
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
            }

            return false;
        }

        @Override
        protected void onProgressUpdate(Void... aVoid) {
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the main thread after doInBackground; the toast text follows the boolean it
            // returned.
            hideDialog();
            if (success) {
                addNotification();
                Toast.makeText(getContext(), "Laporan berhasil di ekspor.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "Gagal menyimpan data", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Both guards make repeated show or hide calls harmless, which matters because several paths
     * call each more than once.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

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

    /**
     * Reads the three stored printer settings and treats a value of at most one character as
     * unset. Only when all three are unset does it hide the progress dialog and offer to open
     * PrinterSettingActivity; otherwise it asks for a connection before printing.
     */
    private void checkPrinter() {
        PrinterSetting printerBT = new PrinterSetting(getActivity());
        PrinterEpsonSetting printerEpson = new PrinterEpsonSetting(getActivity());
        PrinterMiniSetting printerMini = new PrinterMiniSetting(getActivity());

        String pca200 = printerBT.getModelName();
        String epson = printerEpson.getTarget();
        String mini = printerMini.getTarget();

        if( pca200.length() <= 1 && epson.length() <=1  && mini .length() <=1 ){
            hideDialog();
            AlertDialog.Builder dialog3 = new AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);
            dialog3.setCancelable(false);
            dialog3.setMessage("Tidak ada printer yang terhubung. Siapkan sekarang?");
            dialog3.setPositiveButton(R.string.option_yes,new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    Intent intent = new Intent(getActivity(),PrinterSettingActivity.class);
                    startActivity(intent);
                }
            });
            dialog3.create().show();
        }else{
            askConnectPrinter();
        }
    }

    /**
     * Non-cancelable prompt; only OK continues to printRekapan, so the dialog cannot be dismissed
     * any other way.
     */
    private void askConnectPrinter() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);
        dialog.setCancelable(false);
        dialog.setMessage("Hubungkan perangkat ke printer sebelum mencetak.");
        dialog.setPositiveButton("Ok",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                printRekapan();
            }
        });
        dialog.create().show();
    }

    /**
     * Chooses one path in a fixed order: a Star setting wins, then Epson, then the Bluetooth mini
     * printer. The Star path goes ahead without the Bluetooth check the other two make; those two
     * hide the dialog and show a message when the adapter is off.
     */
    private void printRekapan() {
        pDialog.setMessage("Menghubungkan ...");
        showDialog();
        final PrinterSetting printerBT = new PrinterSetting(getActivity());
        final PrinterEpsonSetting printerEpson = new PrinterEpsonSetting(getActivity());

        if(printerBT.getStar()){
            ShowPaperSizeDialog();
        }
        else if(printerEpson.getEpson()){

            if(isBluetoothEnabled()){

                printEpson();

            }else{
                hideDialog();
                showAlertDialog("Hidupkan bluetooh terlebih dahulu");
            }

        }
        else{

            if(isBluetoothEnabled()){

                readFromSharedPrefs();

            }else{
                hideDialog();
                showAlertDialog("Hidupkan bluetooh terlebih dahulu");
            }
        }
    }

    /**
     * Queries the default adapter on each call rather than the static field.
     */
    public boolean isBluetoothEnabled() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * EscPos and StarDotImpact emulations print at once with paper-size index 0 and width 512 or
     * 210; any other emulation asks the user, and the choice comes back through onDialogResult.
     * The progress dialog is hidden when this returns, whichever way it went.
     */
    private void ShowPaperSizeDialog() {
        StarIoExt.Emulation emulation = new PrinterSetting(getActivity()).getEmulation();
        if (emulation == StarIoExt.Emulation.EscPos || emulation == StarIoExt.Emulation.StarDotImpact) {
            int paperWidth = 512;
            if(emulation == StarIoExt.Emulation.StarDotImpact){
                paperWidth = 210;
            }
                printStar(0,paperWidth);
        }else {
            PaperSizeSelectDialogFragment dialog = PaperSizeSelectDialogFragment.newInstance("PrinterPaperSizeSelectDialog", 0);
            dialog.show(getChildFragmentManager());
        }
        hideDialog();
    }

    /**
     * An extra named bundle_label_negative marks a cancelled dialog and stops here; otherwise the
     * paper-size tag prints with the chosen index and width, defaulting to 0 and 576 when the
     * extras are absent.
     */
    @Override
    public void onDialogResult(String tag, Intent data) {
        if (data.hasExtra("bundle_label_negative")) {
            return;
        }
        switch (tag) {
            case "PrinterPaperSizeSelectDialog": {
                printStar(data.getIntExtra("bundle_key_language", 0), data.getIntExtra("bundle_key_paper_size", 576));
            }
            break;
            default: {
                break;
            }
        }
    }

    /**
     * Builds receipt content from store details, list_sale, list_payment and list_qrcode_ticket,
     * turns it into commands for the stored emulation and sends them to the stored port; the
     * outcome arrives in mCallback. The payment and QR lists stay null until a report loads.
     */
    private void printStar(int paperSizeIndex , int paperWidth) {
        String brand = "";
        String portName = "";
        String portSettings = "";
        String nota = StringObject.PRINT_NOTA;
        final String DESIGN = " ";

        PrinterSetting printerSetting = new PrinterSetting(getActivity());
        StarIoExt.Emulation emulation = printerSetting.getEmulation();
        ILocalizeReceipts localizeReceipts = ILocalizeReceipts.createLocalizeReceipts(paperSizeIndex, paperWidth, getActivity(), address, company, phone, brand, "", nota, "", DESIGN, false, list_sale,list_payment,list_qrcode_ticket);

        // Trace of the flags: every emulation but StarGraphic sets hasZeroWidthChars, and
        // StarGraphic also has hasBarcodeFunc false, so StarGraphic alone reaches the else branch.
        // The net result is raster data for StarGraphic and text data for every other emulation.
        boolean hasZeroWidthChars = false;
        if (emulation != StarIoExt.Emulation.StarGraphic) {
            hasZeroWidthChars = true;
        }

        boolean hasBarcodeFunc = true;
        if (emulation == StarIoExt.Emulation.StarGraphic
                || emulation == StarIoExt.Emulation.EscPos
                || emulation == StarIoExt.Emulation.EscPosMobile) {
            hasBarcodeFunc = false;
        }

        byte[] commandList = null;

        if (hasZeroWidthChars || hasBarcodeFunc) {
            commandList = PrinterFunctions.createTextReceiptData(emulation, localizeReceipts, false);
        } else {
            if (emulation == StarIoExt.Emulation.StarDotImpact) {
                commandList = PrinterFunctions.createTextReceiptData(emulation, localizeReceipts, false);
            } else {
                commandList = PrinterFunctions.createRasterReceiptData(emulation, localizeReceipts, getResources());
            }
        }

        portName = printerSetting.getPortName();
        portSettings = printerSetting.getPortSettings();

        // 90000 is the timeout handed to Communication, with this fragment as the first argument.
        Communication.sendCommands(this, commandList, portName, portSettings, 90000, getActivity(), mCallback);
    }

    /**
     * Success clears PaymentContent, updates TicketContent and hides the dialog; any other result
     * maps to a message shown in a CommonAlertDialogFragment tagged CommResultDialog before the
     * dialog is hidden. The boolean argument is not read.
     */
    final private Communication.SendCallback mCallback = new Communication.SendCallback() {
        @Override
        public void onStatus(boolean result, Communication.Result communicateResult) {
            String msg = "";

            switch (communicateResult) {
                case Success:
                    msg = "Success!";
                    PaymentContent.clearItem();
                    TicketContent.transferItemVisibility();
                    hideDialog();
                    break;
                case ErrorOpenPort:
                    msg = "Fail to openPort (your transaction already saved)";
                    break;
                case ErrorBeginCheckedBlock:
                    msg = "Printer is offline (your transaction already saved)";
                    break;
                case ErrorEndCheckedBlock:
                    msg = "Printer is offline (your transaction already saved)";
                    break;
                case ErrorReadPort:
                    msg = "Read port error (your transaction already saved)";
                    break;
                case ErrorWritePort:
                    msg = "Write port error (your transaction already saved)";
                    break;
                default:
                    msg = "Unknown error (your transaction already saved)";
                    break;
            }

            if (communicateResult != Communication.Result.Success) {
                CommonAlertDialogFragment dialogFrag = CommonAlertDialogFragment.newInstance("CommResultDialog");
                dialogFrag.setTitle("Communication Result");
                dialogFrag.setMessage(msg);
                dialogFrag.setPositiveButton("OK");
                dialogFrag.show(getActivity().getSupportFragmentManager());
                hideDialog();
            }
        }
    };

    /**
     * Copies name, address and phone from the local store record once per view creation; the
     * receipt layouts read these copies, and a null value would throw at their length checks.
     */
    private void loadStore() {

        HashMap<String,String> store = db.getStoreDetails();
        address = store.get("address");
        phone = store.get("phone");
        company = store.get("name");
    }

    /**
     * Runs the Epson steps in order: create the printer object, queue the receipt commands, then
     * connect and send. A failure after creation drops the object through finalizeObject; after a
     * successful send the object stays until onPtrReceive disconnects it.
     */
    private void printEpson(){
        if (!initializeObject()) {
            return;
        }

        if (!createReceiptData()){
            finalizeObject();
            return;
        }

        if (!printData()) {
            finalizeObject();
            return;
        }

        hideDialog();
    }

    /**
     * Creates the Printer from the stored model and language; on failure it shows a message on the
     * UI thread and returns false. Registering this fragment as receive listener is what routes
     * the job result to onPtrReceive.
     */
    private boolean initializeObject() {
        try {
            PrinterEpsonSetting printerSetting = new PrinterEpsonSetting(getActivity());
            mPrinter = new Printer(printerSetting.getModel(), printerSetting.getLang(), getActivity());
        }
        catch (final Exception e) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ShowMsg.showException(e, "No printer is connected to this device", getActivity());
                }
            });
            return false;
        }

        mPrinter.setReceiveEventListener(this);

        return true;
    }

    /**
     * Connects inside a transaction, checks status, then sends the queued buffer. True means the
     * data was handed over; the printed result comes later through onPtrReceive. On a status or
     * send failure it disconnects and returns false.
     */
    private boolean printData() {
        if (mPrinter == null) {
            return false;
        }

        if (!connectPrinter()) {
            return false;
        }

        final PrinterStatusInfo status = mPrinter.getStatus();

        // Warnings are shown even when the status then proves printable.
        dispPrinterWarnings(status);

        if (!isPrintable(status)) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ShowMsg.showMsg(makeErrorMessage(status), getActivity());
                }
            });
            try {
                mPrinter.disconnect();
            }
            catch (Exception ex) {
                // Do nothing
            }
            return false;
        }

        try {
            // 90000 is the timeout passed to sendData.
            mPrinter.sendData(90000);
        }
        catch (final Exception e) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ShowMsg.showException(e, "Cannot Print Receipts", getActivity());
                }
            });

            try {
                mPrinter.disconnect();
            }
            catch (Exception ex) {
                // Do nothing
            }

            return false;
        }

        return true;
    }

    /**
     * Clears the queued commands and removes the listener before dropping the object, so the next
     * job starts from a freshly created printer with an empty buffer.
     */
    private void finalizeObject() {
        if (mPrinter == null) {
            return;
        }

        mPrinter.clearCommandBuffer();

        mPrinter.setReceiveEventListener(null);

        mPrinter = null;
    }

    /**
     * Returns true only when both connect and beginTransaction succeed. If the transaction cannot
     * begin, the connection is closed again and false returned; a connect failure returns false
     * without a disconnect.
     */
    private boolean connectPrinter(){
        boolean isBeginTransaction = false;

        if (mPrinter == null) {
            return false;
        }

        try {
            PrinterEpsonSetting printerSetting = new PrinterEpsonSetting(getActivity());
            mPrinter.connect(printerSetting.getTarget(), Printer.PARAM_DEFAULT);
        }
        catch (final Exception e) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ShowMsg.showException(e, "Cannot Connect to Printer", getActivity());
                }
            });

            return false;
        }

        try {
            mPrinter.beginTransaction();
            isBeginTransaction = true;
        }
        catch (final Exception e) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ShowMsg.showException(e, "beginTransaction", getActivity());
                }
            });
        }

        if (!isBeginTransaction) {
            try {
                mPrinter.disconnect();
            }
            catch (Epos2Exception e) {
                // Do nothing
                return false;
            }
        }

        return isBeginTransaction;
    }

    /**
     * Ends the transaction, disconnects, then finalizes; errors from the first two only produce
     * messages, so finalizeObject runs in every case. It runs on a background thread, so messages
     * are posted to the UI thread.
     */
    private void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }

        try {
            mPrinter.endTransaction();
        }
        catch (final Exception e) {
            getActivity().runOnUiThread(new Runnable() {
                public synchronized void run() {
                    ShowMsg.showException(e, "endTransaction", getContext());
                }
            });
        }

        try {
            mPrinter.disconnect();
        }
        catch (final Exception e) {
            getActivity().runOnUiThread(new Runnable() {
                public synchronized void run() {
                    ShowMsg.showException(e, "disconnect", getContext());
                }
            });
        }

        finalizeObject();
    }

    /**
     * Fails only on a null status, a lost connection or an offline printer; other conditions such
     * as an open cover still pass and show only in makeErrorMessage text.
     */
    private boolean isPrintable(PrinterStatusInfo status) {
        if (status == null) {
            return false;
        }

        if (status.getConnection() == Printer.FALSE) {
            return false;
        }
        else if (status.getOnline() == Printer.FALSE) {
            return false;
        }

        return true;
    }

    /**
     * Appends resource strings for each condition that holds, in the fixed order below and without
     * separators; when none holds the result is empty. An auto-recoverable error adds the overheat
     * text followed by the part, or the wrong-paper text.
     */
    private String makeErrorMessage(PrinterStatusInfo status) {
        String msg = "";

        if (status.getOnline() == Printer.FALSE) {
            msg += getString(R.string.handlingmsg_err_offline);
        }
        if (status.getConnection() == Printer.FALSE) {
            msg += getString(R.string.handlingmsg_err_no_response);
        }
        if (status.getCoverOpen() == Printer.TRUE) {
            msg += getString(R.string.handlingmsg_err_cover_open);
        }
        if (status.getPaper() == Printer.PAPER_EMPTY) {
            msg += getString(R.string.handlingmsg_err_receipt_end);
        }
        if (status.getPaperFeed() == Printer.TRUE || status.getPanelSwitch() == Printer.SWITCH_ON) {
            msg += getString(R.string.handlingmsg_err_paper_feed);
        }
        if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
            msg += getString(R.string.handlingmsg_err_autocutter);
            msg += getString(R.string.handlingmsg_err_need_recover);
        }
        if (status.getErrorStatus() == Printer.UNRECOVER_ERR) {
            msg += getString(R.string.handlingmsg_err_unrecover);
        }
        if (status.getErrorStatus() == Printer.AUTORECOVER_ERR) {
            if (status.getAutoRecoverError() == Printer.HEAD_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat);
                msg += getString(R.string.handlingmsg_err_head);
            }
            if (status.getAutoRecoverError() == Printer.MOTOR_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat);
                msg += getString(R.string.handlingmsg_err_motor);
            }
            if (status.getAutoRecoverError() == Printer.BATTERY_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat);
                msg += getString(R.string.handlingmsg_err_battery);
            }
            if (status.getAutoRecoverError() == Printer.WRONG_PAPER) {
                msg += getString(R.string.handlingmsg_err_wrong_paper);
            }
        }
        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_0) {
            msg += getString(R.string.handlingmsg_err_battery_real_end);
        }

        return msg;
    }

    /**
     * warningsMsg accumulates, so with paper near end and battery level 1 two dialogs appear: the
     * first with the paper warning, the second with both texts.
     */
    private void dispPrinterWarnings(PrinterStatusInfo status) {
        String warningsMsg = "";

        if (status == null) {
            return;
        }

        if (status.getPaper() == Printer.PAPER_NEAR_END) {
            warningsMsg += getString(R.string.handlingmsg_warn_receipt_near_end);
            showAlertDialog(warningsMsg);
        }

        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_1) {
            warningsMsg += getString(R.string.handlingmsg_warn_battery_near_end);
            showAlertDialog(warningsMsg);
        }
    }

    /**
     * Non-cancelable message dialog closed only by OK; it needs getContext, so the fragment must
     * be attached.
     */
    private void showAlertDialog(String message){
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.create().show();
    }

    /**
     * Called when a print job finishes; UI work is posted to the activity's UI thread, and
     * disconnectPrinter then runs on a new thread so endTransaction and disconnect stay off the
     * main thread.
     */
    @Override
    public void onPtrReceive(Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                ShowMsg.showResult(code, makeErrorMessage(status), getContext());

                dispPrinterWarnings(status);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        disconnectPrinter();
                    }
                }).start();
            }
        });
    }

    /**
     * Queues the Epson summary receipt into mPrinter's buffer: a heading, wrapped store lines, the
     * period and four label and value pairs, then a cut. Nothing prints here; printData sends the
     * buffer. An exception from any add call shows the step held in method, hides the dialog and
     * returns false, leaving the buffer for finalizeObject to clear.
     */
    private boolean createReceiptData() {
        String method = "";
        StringBuilder textData = new StringBuilder();
        SharedPreferences prefs = getContext().getSharedPreferences(SharedPreferencesManager.SP_NAME, Context.MODE_PRIVATE);
        Boolean isPrintQRCode = prefs.getBoolean(SharedPreferencesManager.PRINT_QRCODE, false);

        if (mPrinter == null) {
            return false;
        }

        try {
            // method names the step reported on failure; it changes only at a few points, so a
            // failure elsewhere reports the most recent label.
            method = "addTextAlign";
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);

            mPrinter.addTextSize(2, 2);

            textData.append("BANK BPD BALI");
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            mPrinter.addTextSize(1, 1);

            textData.append("\n\n");
            DecimalFormat formatter = new DecimalFormat("#,###");
            String companyLine1 ="", companyLine2 = "";
            // Wraps at 42 characters into at most four lines, the last holding any remainder: a
            // 100-character name prints as 42, 42 and 16.
            if(company.length() > 42){
                companyLine1 = company.substring(0,42);
                companyLine2 = company.substring(42,company.length());
                textData.append(companyLine1+"\n");
                if(companyLine2.length() > 42){
                    String companyLine2a = companyLine2.substring(0,42);
                    String companyLine2b = companyLine2.substring(42,companyLine2.length());
                    textData.append(companyLine2a+"\n");
                    if(companyLine2b.length() > 42){
                        String companyLine2c = companyLine2b.substring(0,42);
                        String companyLine2d = companyLine2b.substring(42,companyLine2b.length());
                        textData.append(companyLine2c+"\n");
                        textData.append(companyLine2d+"\n");
                    }else{
                        textData.append(companyLine2b+"\n");
                    }
                }else{
                    textData.append(companyLine2+"\n");
                }
            }else{
                textData.append(company+"\n");
            }

            // Same scheme with up to five lines; a 130-character address gives 42, 42, 42 and 4.
            if(address.length() > 42){

                String addressLine1 = address.substring(0,42);
                String addressLine2 = address.substring(42,address.length());
                textData.append(addressLine1+"\n");

                if(addressLine2.length() > 42){
                    String addressLine2a = addressLine2.substring(0,42);
                    String addressLine2b = addressLine2.substring(42,addressLine2.length());
                    textData.append(addressLine2a+"\n");
                    if(addressLine2b.length() > 42){
                        String addressLine2c = addressLine2b.substring(0,42);
                        String addressLine2d = addressLine2b.substring(42,addressLine2b.length());
                        textData.append(addressLine2c+"\n");

                        if(addressLine2d.length() > 42){
                            String addressLine2e = addressLine2d.substring(0,42);
                            String addressLine2f = addressLine2d.substring(42,addressLine2d.length());
                            textData.append(addressLine2e+"\n");
                            textData.append(addressLine2f+"\n");
                        }else{
                            textData.append(addressLine2d+"\n");
                        }
                    }else{
                        textData.append(addressLine2b+"\n");
                    }
                }else{
                    textData.append(addressLine2+"\n");
                }
            }else{
                textData.append(address+"\n");
            }

            textData.append("Telp. " + phone);

            textData.append("\n--------------------------------------\n");
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            mPrinter.addTextSize(2, 2);

            textData.append("REKAPAN\n");
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            mPrinter.addTextSize(1, 1);

            // With no report loaded, dateFilter is null and string concatenation adds the word
            // null; the totals below behave the same way.
            textData.append(dateFilter + "\n\n");
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            mPrinter.addTextAlign(Printer.ALIGN_LEFT);
            textData.append("Penjualan Tiket Dewasa:\n");
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            // Each label is added left-aligned and its value right-aligned on the line after it.
            mPrinter.addTextAlign(Printer.ALIGN_RIGHT);
            textData.append(totalSaleAdult + "\n");
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            mPrinter.addTextAlign(Printer.ALIGN_LEFT);
            textData.append("Penjualan Tiket Anak-anak:\n");
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            mPrinter.addTextAlign(Printer.ALIGN_RIGHT);
            textData.append(totalSaleChild + "\n");
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            mPrinter.addTextAlign(Printer.ALIGN_LEFT);
            textData.append("Total Penjualan:\n");
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            mPrinter.addTextAlign(Printer.ALIGN_RIGHT);
            textData.append(grandTotalSale + "\n");
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            mPrinter.addTextAlign(Printer.ALIGN_LEFT);
            textData.append("Jumlah Transaksi:\n");
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            mPrinter.addTextAlign(Printer.ALIGN_RIGHT);
            textData.append(totalTransaction + "\n");
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            textData.append("\n--------------------------------------\n");
            textData.append("Powered by eticket.example\n");
            method ="addText";
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            textData.append("\n\n\n");

            method ="addCut";
            // The cut is the last command queued, after all text.
            mPrinter.addCut(Printer.CUT_FEED);
        }
        catch (Exception e) {
            ShowMsg.showException(e, method, getActivity());
            hideDialog();
            return false;
        }

        return true;
    }

    /**
     * Returns the shared static socket, null when no mini-printer connection is open.
     */
    public static BluetoothSocket getSocket() {
        return mbtSocket;
    }

    /**
     * Closes the shared socket and stops discovery. Exceptions are only logged, so callers such as
     * onDestroy never see them.
     */
    private void flushData()
    {
        try {
            if (mbtSocket != null) {
                mbtSocket.close();
                mbtSocket = null;
            }
            if (mBluetoothAdapter != null )
            {
                //close the discovery
                mBluetoothAdapter.cancelDiscovery();
            }
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
        }
    }
    /**
     * Closes any earlier socket, then connects to the mini printer on a new thread and prints
     * there, since connect blocks. The address comes from PrinterMiniSetting; the device restored
     * from the savebtdevice preference is only stored in btDevices.
     */
    public void readFromSharedPrefs() {

        flushData();

        SharedPreferences settings = getContext().getSharedPreferences("savebtdevice", Context.MODE_PRIVATE);
        String json = settings.getString("btdevice", null);
        btDevices = new Gson().fromJson(json, BluetoothDevice.class);

        final PrinterMiniSetting printerBT = new PrinterMiniSetting(getContext());

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fixed service UUID for the RFCOMM socket, parsed on every call.
                    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                    mbtSocket = mBluetoothAdapter.getRemoteDevice(printerBT.getTarget()).createRfcommSocketToServiceRecord(uuid);
                    mbtSocket.connect();
                    // printMini runs on this same worker thread, so its writes start only after
                    // connect returns.
                    printMini();
                } catch (IOException eConnectException) {
                    // On connect failure the toast and discovery restart run on the UI thread, and
                    // the socket is closed and cleared so the next attempt starts fresh.
                    getActivity().runOnUiThread(socketErrorRunnable);
                    hideDialog();
                    try {
                        mbtSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mbtSocket = null;
                } finally {
                    // Hides the dialog on the UI thread whatever happened, including after
                    // printMini returns.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideDialog();
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Restarts the discovery that flushData cancelled before the connection attempt.
     */
    private Runnable socketErrorRunnable = new Runnable()
    {
        public void run()
        {
            hideDialog();
            Toast.makeText(getContext(), "Tidak dapat terhubung ke printer",Toast.LENGTH_SHORT).show();
            //restart the device discovery
            mBluetoothAdapter.startDiscovery();
        }
    };

    /**
     * Writes the summary receipt to the mini printer through the socket stream on the calling
     * worker thread. With no socket it starts DeviceList for a result with request code 0 instead
     * of printing. An IOException from the direct writes or flush skips the rest, and the socket
     * stays open for flushData to close.
     */
    protected void printMini() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog.setMessage("Mencetak ...");
            }
        });
        if (mbtSocket == null) {
            Intent BTIntent = new Intent(getContext(),
                    DeviceList.class);
            this.startActivityForResult(BTIntent, 0);
        } else {
            OutputStream opstream = null;
            try {
                opstream = mbtSocket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = opstream;

            try {
                // The same mode bytes printCustom writes for size 0, sent once before any text.
                byte[] printformat = new byte[]{0x1B, 0x21, 0x03};
                try {
                    // Pauses one second after connecting before the first write.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                outputStream = mbtSocket.getOutputStream();
                outputStream.write(printformat);

                DecimalFormat formatter = new DecimalFormat("#,###");
                SharedPreferences prefs = getContext().getSharedPreferences(SharedPreferencesManager.SP_NAME, Context.MODE_PRIVATE);
                Boolean isPrintQRCode = prefs.getBoolean(SharedPreferencesManager.PRINT_QRCODE, false);

                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_bank_ntt_bw);
                Bitmap bgLogo = BitmapFactory.decodeResource(getResources(), R.drawable.background_qr);
                // A 375 by 200 header image built from the logo and a background, sent through
                // printPhoto.
                Bitmap bitmaps = mergeBitmapsHeader(logo, bgLogo);
                printPhoto(bitmaps);
                printNewLine();

                // Company text prints at size 2 in chunks of 12 characters, up to five lines; a
                // 30-character name prints as 12, 12 and 6.
                if (company.length() > 12) {

                    String companyLine1 = company.substring(0,12);
                    String companyLine2 = company.substring(12,company.length());
                    printCustom(companyLine1, 2, 1);

                    if(companyLine2.length() > 12){

                        String companyLine2a = companyLine2.substring(0,12);
                        String companyLine2b = companyLine2.substring(12,companyLine2.length());

                        printCustom(companyLine2a, 2, 1);

                        if(companyLine2b.length() > 12){
                            String companyLine2c = companyLine2b.substring(0,12);
                            String companyLine2d = companyLine2b.substring(12,companyLine2b.length());
                            printCustom(companyLine2c, 2, 1);

                            if(companyLine2d.length() > 12){
                                String companyLine2e = companyLine2d.substring(0,12);
                                String companyLine2f = companyLine2d.substring(12,companyLine2d.length());
                                printCustom(companyLine2e, 2, 1);
                                printCustom(companyLine2f, 2, 1);
                            }else{
                                printCustom(companyLine2d, 2, 1);
                            }
                        }else{
                            printCustom(companyLine2b, 2, 1);
                        }
                    }else{
                        printCustom(companyLine2, 2, 1);
                    }

                } else {
                    printCustom(company, 2, 1);
                }
                printNewLine();

                // Address chunks use paperSize, 30 characters, up to five lines; 70 characters
                // print as 30, 30 and 10.
                if (address.length() > paperSize) {

                    String addressLine1 = address.substring(0,paperSize);
                    String addressLine2 = address.substring(paperSize,address.length());
                    printCustom(addressLine1, 0, 1);

                    if(addressLine2.length() > paperSize){

                        String addressLine2a = addressLine2.substring(0,paperSize);
                        String addressLine2b = addressLine2.substring(paperSize,addressLine2.length());

                        printCustom(addressLine2a, 0, 1);

                        if(addressLine2b.length() > paperSize){
                            String addressLine2c = addressLine2b.substring(0,paperSize);
                            String addressLine2d = addressLine2b.substring(paperSize,addressLine2b.length());
                            printCustom(addressLine2c, 0, 1);

                            if(addressLine2d.length() > paperSize){
                                String addressLine2e = addressLine2d.substring(0,paperSize);
                                String addressLine2f = addressLine2d.substring(paperSize,addressLine2d.length());
                                printCustom(addressLine2e, 0, 1);
                                printCustom(addressLine2f, 0, 1);
                            }else{
                                printCustom(addressLine2d, 0, 1);
                            }
                        }else{
                            printCustom(addressLine2b, 0, 1);
                        }
                    }else{
                        printCustom(addressLine2, 0, 1);
                    }

                } else {
                    printCustom(address, 0, 1);
                }

                printCustom("Telp. " + phone, 0, 1);
                printNewLine();
                printCustom("------------------------------",0,1);
                String strUser = "Kasir : "+ namakasir;
                // leftRightAlign pads to 30 characters; Kasir : Semua is 13 characters plus the
                // one-space right part, so 16 spaces go between and the text reads left-aligned.
                printCustom(leftRightAlign(strUser," "),0,1);
                printNewLine();
                printCustom("REKAPAN", 1, 1);
                printCustom(dateFilter, 1, 1);
                printNewLine();

                printCustom(leftRightAlign("Penjualan Tiket Dewasa :"," "),0,1);
                // With a one-space left part the value is pushed right: a 13-character amount gets
                // 16 spaces after the leading space, filling 30 columns.
                printCustom(leftRightAlign(" ", totalSaleAdult), 0, 1);
                printCustom(leftRightAlign("Penjualan Tiket Anak-anak:"," "),0,1);
                printCustom(leftRightAlign(" ", totalSaleChild), 0, 1);
                printCustom(leftRightAlign("Total Penjualan :"," "), 0, 1);
                printCustom(leftRightAlign(" ", grandTotalSale), 0, 1);
                printCustom(leftRightAlign("Jumlah Transaksi : "," "), 0, 1);
                printCustom(leftRightAlign(" ", totalTransaction), 0, 1);
                printNewLine();
                printCustom("------------------------------", 0, 1);
                printCustom("Powered by eticket.example", 0, 1);
                printCustom(" ", 0, 1);
                printCustom(" ", 0, 1);
                hideDialog();
                // Sends any buffered bytes; the socket stays open afterward.
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Encodes data as a 375 by 255 QR bitmap; on a WriterException it returns null, which
     * printPhoto logs instead of printing.
     */
    private Bitmap printQRCode(String data) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        Bitmap bitmap = null;
        try {
            BitMatrix bitMatrix = multiFormatWriter.encode(data, BarcodeFormat.QR_CODE, 375, 255);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bitmap = barcodeEncoder.createBitmap(bitMatrix);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Draws bg unscaled at the origin of a 375 by 100 canvas, then a 100 by 100 copy of overlay at
     * x = (375 - 100) / 2 = 137 and y = 0. bg supplies the bitmap config, and any part of bg
     * beyond the canvas is cut off.
     */
    public Bitmap mergeBitmapsHeaderSmall(Bitmap overlay, Bitmap bg) {

        Bitmap combined = Bitmap.createBitmap(375,100, bg.getConfig());

        Canvas canvas = new Canvas(combined);

        int canvasWidth = canvas.getWidth();

        int canvasHeight = canvas.getHeight();

        canvas.drawBitmap(bg, new Matrix(), null);

        Bitmap resizedOverlay = Bitmap.createScaledBitmap(overlay, 100, 100, true);

        int centreX = (canvasWidth  - resizedOverlay.getWidth()) / 2;

        // The overlay and canvas heights are both 100, so this is 0.
        int centreY = (resizedOverlay.getHeight() - canvasHeight)  / 2;

        canvas.drawBitmap(resizedOverlay, centreX, centreY, null);

        return combined;
    }

    /**
     * Same steps on a 375 by 200 canvas with the overlay scaled to 300 by 200, so x is 75 / 2 = 37
     * after integer division and y is 0.
     */
    public Bitmap mergeBitmapsHeader(Bitmap overlay, Bitmap bg) {

        Bitmap combined = Bitmap.createBitmap(375,200, bg.getConfig());

        Canvas canvas = new Canvas(combined);

        int canvasWidth = canvas.getWidth();

        int canvasHeight = canvas.getHeight();

        canvas.drawBitmap(bg, new Matrix(), null);

        Bitmap resizedOverlay = Bitmap.createScaledBitmap(overlay, 300, 200, true);

        int centreX = (canvasWidth  - resizedOverlay.getWidth()) / 2;

        int centreY = (resizedOverlay.getHeight() - canvasHeight)  / 2;

        canvas.drawBitmap(resizedOverlay, centreX, centreY, null);

        return combined;
    }

    /**
     * Writes one line: a mode command chosen by size 0 to 3, an alignment command for align 0 to
     * 2, the text in the platform default charset and a newline byte 10. Other size or align
     * values write no command, so the printer keeps its previous setting. Needs outputStream set
     * by printMini.
     */
    private void printCustom(String msg, int size, int align) {
        //Print config "mode"
        byte[] cc = new byte[] { 0x1B, 0x21, 0x03 };
        byte[] bb = new byte[] { 0x1B, 0x21, 0x08 };
        byte[] bb2 = new byte[] { 0x1B, 0x21, 0x20 };
        byte[] bb3 = new byte[] { 0x1B, 0x21, 0x10 };
        try {
            switch (size) {
                case 0:
                    outputStream.write(cc);
                    break;
                case 1:
                    outputStream.write(bb);
                    break;
                case 2:
                    outputStream.write(bb2);
                    break;
                case 3:
                    outputStream.write(bb3);
                    break;
            }

            switch (align) {
                case 0:
                    //left align
                    outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                    break;
                case 1:
                    //center align
                    outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    break;
                case 2:
                    //right align
                    outputStream.write(PrinterCommands.ESC_ALIGN_RIGHT);
                    break;
            }
            outputStream.write(msg.getBytes());
            outputStream.write(10);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Centers, then sends the bytes Utils.decodeBitmap produces followed by a feed line; a null
     * bitmap or any exception is only logged.
     */
    public void printPhoto(Bitmap bitmap) {
        try {
            if(bitmap != null){
                byte[] command = Utils.decodeBitmap(bitmap);
                outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                printText(command);
            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * The UnsupportedEncodingException catch has to stay before IOException, its superclass, or
     * the code does not compile.
     */
    public void printUnicode(){
        try {
            outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
            printText(Utils.UNICODE_TEXT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * An IOException here is only printed, so later writes still go ahead.
     */
    private void printNewLine() {
        try {
            outputStream.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it can run without an instance; it writes to the static stream and needs a
     * mini-printer connection to have set it.
     */
    public static void resetPrint() {
        try {
            outputStream.write(PrinterCommands.ESC_FONT_COLOR_DEFAULT);
            outputStream.write(PrinterCommands.FS_FONT_ALIGN);
            outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
            outputStream.write(PrinterCommands.ESC_CANCEL_BOLD);
            outputStream.write(10);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the byte-array overload, adds no feed line after the text.
     */
    private void printText(String msg) {
        try {
            // Print normal text
            outputStream.write(msg.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void printText(byte[] msg) {
        try {
            // Print raw bytes
            outputStream.write(msg);
            printNewLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same as printText(byte[]) with a center command first.
     */
    private void printTextImage(byte[] msg) {
        try {
            // Print raw bytes centered
            outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
            outputStream.write(msg);
            printNewLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads between str1 and str2 so the result is paperSize characters: new char[n] holds n NUL
     * characters, which replace turns into spaces. When the two already reach paperSize, the plain
     * concatenation is returned, so 25 and 10 characters give 35 with no gap added.
     */
    private String leftRightAlign(String str1, String str2) {
        String ans = str1 +str2;
        if(ans.length() < paperSize){
            int n = (paperSize - (str1.length() + str2.length()));
            ans = str1 + new String(new char[n]).replace("\0", " ") + str2;
        }
        return ans;
    }

    /**
     * Returns date and time text built from Calendar fields joined without zero padding, so a
     * minute of 5 appears as 5.
     */
    private String[] getDateTime() {
        final Calendar c = Calendar.getInstance();
        String dateTime[] = new String[2];

        dateTime[0] = c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.MONTH) + "/" + c.get(Calendar.YEAR); // date
        dateTime[1] = c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE); // time
        return dateTime;
    }

    /**
     * Closes the mini-printer socket when the fragment is destroyed, not when it stops, so a print
     * still running on the connect thread keeps its socket.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            flushData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
