/*
 * Shows a commission report for a chosen date range and can export it as an Excel sheet. The
 * spinner or the two date pickers set startDate and endDate as yyyy-MM-dd strings. The Go button,
 * and the first view creation, start loadReport, which queries the SQLiteHandler in the background
 * and stores the figures in shared int fields that its onPostExecute formats into the TextViews.
 * The export button runs exportXLS, which reads the same range, writes one bordered row per sale
 * plus a total row to an .xls file in external storage, and posts a notification on success. The
 * progress dialog is shown before each task starts and is dismissed in that task's onPostExecute.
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

import com.zalririx.avatartiket.helper.MyFunction;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.model.Commission;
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
import java.util.List;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Implements OnDateSetListener so that both picker dialogs report back to onDateSet, and the
 * startDateClicked flag tells which of the two was opened.
 */
public class CommissionReportFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Hold the custom range as text in yyyy-MM-dd form; onDateSet is where the code fills them,
     * and they stay hidden unless the spinner's range entry is picked.
     */
    private EditText mStartDate;
    private EditText mEndDate;
    /**
     * Shows the reported range, or a single date when both ends are equal.
     */
    private TextView mDate;
    private TextView mCommAdult;
    private TextView mCommChild;
    private TextView mTotalComm;
    private Spinner spinnerDate;
    /**
     * These hold figures copied from the last Commission row of a report query. Both background
     * tasks overwrite them, and loadReport's onPostExecute reads them, so they keep the previous
     * run's values when a query returns no rows.
     */
    private int totalComm = 0;
    private int commAdult =  0;
    private int commChild = 0;
    private TextView totCommission;


    private SQLiteHandler db;

    private ProgressDialog pDialog;
    private DatePickerDialog dpdStart;
    private DatePickerDialog dpdEnd;
    /**
     * Set by each date field's click handler before its dialog opens; onDateSet reads it to decide
     * whether the picked day becomes the start or the end of the range.
     */
    private boolean startDateClicked;

    /**
     * Range bounds in yyyy-MM-dd form, set by view creation, getDate and onDateSet; both tasks
     * read them, and the export also uses them in the file name.
     */
    private String startDate;
    private String endDate;
    private MyFunction myFunction;
    private int total_transaksi = 0;
    /**
     * Filled from getTotalCommision, which takes no range arguments, and shown with an Rp prefix.
     */
    private int TotalCommission = 0;

    public CommissionReportFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment without an arguments bundle, because all of its state is built in
     * onCreateView.
     */
    public static CommissionReportFragment newInstance() {
        CommissionReportFragment fragment = new CommissionReportFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_commission_report, container, false);

        db = new SQLiteHandler(getContext());
        myFunction = new MyFunction(getContext());
        spinnerDate = (Spinner) view.findViewById(R.id.spinnerDate);

        // Not cancelable, so back or an outside tap cannot dismiss it; only hideDialog closes it,
        // and each task calls that in onPostExecute.
        pDialog = new ProgressDialog(getContext(),R.style.ProgressTheme);
        pDialog.setCancelable(false);
        pDialog.setMessage("Memuat ...");

        mStartDate = (EditText) view.findViewById(R.id.startDate);
        mEndDate = (EditText) view.findViewById(R.id.endDate);
        mDate = (TextView) view.findViewById(R.id.tvTanggal);
        mCommAdult = (TextView) view.findViewById(R.id.tvCommissionAdult);
        mCommChild = (TextView) view.findViewById(R.id.tvCommissionChild);
        mTotalComm = (TextView)view.findViewById(R.id.tvTotCommission);
        totCommission = (TextView) view.findViewById(R.id.tot_commision);

        // Both date fields start hidden because the spinner starts on today's entry; getDate shows
        // them only for the range entry.
        mEndDate.setVisibility(View.GONE);
        mStartDate.setVisibility(View.GONE);

        // The dialogs live in fields that outlive the view, so when onCreateView runs again for
        // the same instance, the existing dialogs are re-initialized to today instead of being
        // created anew; both use this fragment as listener.
        Calendar now = Calendar.getInstance();
        if(dpdStart == null) {
            dpdStart = DatePickerDialog.newInstance(
                    this,
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH)
            );
        } else {
            dpdStart.initialize(
                    this,
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH)
            );
        }

        if(dpdEnd == null) {
            dpdEnd = DatePickerDialog.newInstance(
                    this,
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH)
            );
        } else {
            dpdEnd.initialize(
                    this,
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH)
            );
        }

        dpdStart.setAccentColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));

        mStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before show, because onDateSet relies on it once a day is picked.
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

        // spinner untuk mengatur tanggal berdasarkan pilihan
        final List<DateRange> listDate = new ArrayList<DateRange>();
        // Each id here is a case label that getDate switches on, so entries can be reordered as
        // long as each keeps its id.
        listDate.add(new DateRange("Hari ini", 1));
        listDate.add(new DateRange("Kemarin", 2));
        listDate.add(new DateRange("Bulan ini", 3));
        listDate.add(new DateRange("Bulan lalu", 4));
        listDate.add(new DateRange("Tahun ini", 5));
        listDate.add(new DateRange("Tahun lalu", 6));
        listDate.add(new DateRange("Rentang tanggal", 7));

        // ArrayAdapter shows each DateRange through its toString, which returns the name.
        ArrayAdapter<DateRange> adapter = new ArrayAdapter<DateRange>(getActivity(), R.layout.spinner_item, listDate);

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        spinnerDate.setAdapter(adapter);
        spinnerDate.setSelection(0, true);

        spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Looks the entry up by position in the same list the adapter shows, then
                // recomputes startDate and endDate; the report is not reloaded until Go is
                // pressed.
                DateRange dateRange = listDate.get(position);
                getDate(dateRange.id);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });
        // tombol untuk menampilkan laporan
        Button but = (Button)view.findViewById(R.id.btnGo);

        //button go klik
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check koneksi internet
                if (myFunction.checkConectivity()) {
                    // The dialog shown here stays up until loadReport's onPostExecute hides it.
                    showDialog();
                    //load report task
                    new loadReport().execute("");

                }else {
                    // hideDialog does nothing when the dialog is not showing.
                    hideDialog();
                    //dialog
                    new AlertDialog.Builder(getContext(),R.style.MyDialogTheme)
                            .setMessage("Gagal memuat data laporan, perangkat tidak terhubung ke internet.")
                            .setPositiveButton(R.string.option_close,null)
                            .show();
                }
            }
        });

        //tombol export excel
        Button butExport = (Button)view.findViewById(R.id.btnExport);

        //button export klik
        butExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike Go, the export starts without a connectivity check.
                showDialog();
                //execute exportXLS
                new exportXLS().execute("");
            }
        });

        // The initial range runs from today to today, which matches the spinner's first entry, and
        // the report loads at once when the connectivity check passes.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        Date start = calendar.getTime();
        Date end = calendar.getTime();
        startDate = format.format(start);
        endDate   = format.format(end);

        if (myFunction.checkConectivity()) {
            showDialog();
            //load report task
            new loadReport().execute("");

        }else {
            hideDialog();

            //dialog
            new AlertDialog.Builder(getContext(),R.style.MyDialogTheme)
                    .setMessage("Gagal memuat data laporan, perangkat tidak terhubung ke internet.")
                    .setPositiveButton(R.string.option_close,null)
                    .show();
        }


        return view;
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
     * Turns a DateRange id into startDate and endDate and toggles the custom range fields; an id
     * outside 1 to 7 changes nothing.
     */
    private void getDate(int idDate){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        switch(idDate) {
            case 1:
                // hari ini
                Calendar now = Calendar.getInstance();
                Date start = now.getTime();
                Date end = now.getTime();

                startDate = format.format(start);
                endDate   = format.format(end);

                // disable tanggal
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);

                break;
            case 2:
                // kemarin
                Calendar yesterday = Calendar.getInstance();
                // Calendar.add rolls the month and year as needed, so on the first of a month
                // yesterday becomes the last day of the previous month.
                yesterday.add(Calendar.DATE, -1);
                Date start_day = yesterday.getTime();
                Date end_day   = yesterday.getTime();
                startDate = format.format(start_day);
                endDate   = format.format(end_day);

                // disable tanggal
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);

                break;
            case 3:
                // bulan ini
                Calendar this_month = Calendar.getInstance();
                int actualMaximum;
                // The day is set to 1 before getActualMaximum is read; for a 30-day month the end
                // becomes day 30, and for a leap February it becomes day 29.
                this_month.set(Calendar.DAY_OF_MONTH, 1);
                Date start_month = this_month.getTime();
                actualMaximum = this_month.getActualMaximum(Calendar.DAY_OF_MONTH);
                this_month.set(Calendar.DAY_OF_MONTH, actualMaximum);
                Date end_month = this_month.getTime();
                startDate = format.format(start_month);
                endDate   = format.format(end_month);
                // disable tanggal
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            case 4:
                // bulan lalu
                Calendar last_month = Calendar.getInstance();
                int last_month_max;
                // Moving to day 1 before stepping back a month keeps the start on the first.
                // Without it, add would keep the current day, clamped to the earlier month's
                // length: day 31 moved into a 30-day month gives 30.
                last_month.set(Calendar.DAY_OF_MONTH, 1);
                last_month.add(Calendar.MONTH, -1);
                Date start_last_month = last_month.getTime();
                Date end_last_month;
                last_month_max = last_month.getActualMaximum(Calendar.DAY_OF_MONTH);
                last_month.set(Calendar.DAY_OF_MONTH, last_month_max);
                end_last_month = last_month.getTime();

                startDate = format.format(start_last_month);
                endDate   = format.format(end_last_month);
                // disable tanggal
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            case 5:
                //Tahun ini
                Calendar this_year = Calendar.getInstance();
                // The start is the first of January; the end is the actual maximum of December,
                // which is 31.
                this_year.set(Calendar.DAY_OF_MONTH, 1);
                this_year.set(Calendar.MONTH, Calendar.JANUARY);
                Date start_year = this_year.getTime();
                Date end_year;
                this_year.set(Calendar.MONTH, Calendar.DECEMBER);
                int actualMaximumYear = this_year.getActualMaximum(Calendar.DAY_OF_MONTH);
                this_year.set(Calendar.DAY_OF_MONTH, actualMaximumYear);
                end_year = this_year.getTime();

                startDate = format.format(start_year);
                endDate   = format.format(end_year);
                // disable tanggal
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            case 6:
                // tahun lalu
                Calendar last_year_lalu = Calendar.getInstance();

                // The first of January is set before the year steps back, so the start is the
                // first day of the previous year, and the December end falls in that same year.
                last_year_lalu.set(Calendar.DAY_OF_MONTH, 1);
                last_year_lalu.set(Calendar.MONTH, Calendar.JANUARY);
                last_year_lalu.add(Calendar.YEAR, -1);

                Date start_last_year = last_year_lalu.getTime();
                Date end_last_year;
                last_year_lalu.set(Calendar.MONTH, Calendar.DECEMBER);
                int last_year_max = last_year_lalu.getActualMaximum(Calendar.DAY_OF_MONTH);
                last_year_lalu.set(Calendar.DAY_OF_MONTH, last_year_max);
                end_last_year = last_year_lalu.getTime();

                startDate = format.format(start_last_year);
                endDate   = format.format(end_last_year);
                // disable tanggal
                mEndDate.setVisibility(View.GONE);
                mStartDate.setVisibility(View.GONE);
                break;
            // No dates are computed here. startDate and endDate take back the range the fields
            // still show; with no range picked yet they keep the previous choice's values.
            case 7:
                // rentang tanggal
                if (mStartDate.length() > 0 && mEndDate.length() > 0) {
                    startDate = mStartDate.getText().toString();
                    endDate = mEndDate.getText().toString();
                }
                // enable tanggal
                mEndDate.setVisibility(View.VISIBLE);
                mStartDate.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * monthOfYear is zero-based, hence the plus one, and both parts are zero-padded to match the
     * format getDate produces; monthOfYear 0 with dayOfMonth 7 gives -01-07.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        if (startDateClicked) {
            startDate = year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth);
            mStartDate.setText(startDate);

            GregorianCalendar gc = new GregorianCalendar(year, monthOfYear, dayOfMonth);

            // Limiting the end dialog to the picked start keeps the end from being chosen before
            // it; an end chosen earlier is not cleared.
            dpdEnd.setMinDate(gc);

        } else {
            endDate = year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth);
            mEndDate.setText(endDate);
        }
    }

    /**
     * The isShowing check keeps repeated taps from showing the dialog twice; hideDialog guards
     * dismiss in the same way.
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
     * Pairs a spinner label with the id that getDate switches on.
     */
    private class DateRange {
        public String name;
        public int id;

        public DateRange(String strName, int iId) {
            name = strName;
            id = iId;
        }

        public String toString() {
            return name;
        }
    }

    // load data ke view
    private class loadReport extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {

            // Runs on the background thread and reads startDate and endDate as they are at this
            // moment.
            List<Commission> commissions = db.getCommissionReport(startDate, endDate);
            TotalCommission = db.getTotalCommision();
            // After the loop only the last element's figures remain, and with an empty list the
            // fields keep whatever the previous run left.
            for (Commission value : commissions) {
                commAdult = value.total_commAdult;
                commChild = value.total_commChild;
                totalComm = value.totalCommission;
                total_transaksi = value.total_transaksi;
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Groups thousands with the default locale's separator; with a comma separator,
            // 1234567 becomes 1,234,567.
            NumberFormat formatter  = new DecimalFormat("#,###");


            // A single-day choice such as today yields equal strings, so only one date is shown.
            if (startDate.equals(endDate)) {
                mDate.setText(startDate);
            } else {
                mDate.setText(startDate + " - " + endDate);
            }

            // mCommAdult receives total_transaksi and mCommChild receives totalComm.
            mCommAdult.setText(formatter.format(total_transaksi));
            mCommChild.setText(formatter.format(totalComm));
            totCommission.setText("Rp " + formatter.format(TotalCommission));

            // Dismissed last, after every TextView has been filled.
            hideDialog();
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Writes the sheet on a background thread and passes success or failure as a Boolean to
     * onPostExecute.
     */
    private class exportXLS extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // The external storage root itself is the target directory, and the file name holds
            // both range bounds, so a second export of the same range overwrites the earlier file.
            File sdCard = Environment.getExternalStorageDirectory();
            // file path
            String fileName = "laporan commission "+ startDate + " - " + endDate +".xls";

            File directory = new File(sdCard.getAbsolutePath());

            if (!directory.isDirectory())
            {
                //create directory if not exist
                directory.mkdirs();
            }
            //file path
            File file = new File(directory, fileName);
            FileOutputStream out = null;
            try {
                // The stream is opened before the workbook, so the catch block can close it and
                // delete the file if any later step throws.
                out = new FileOutputStream(file);
                WorkbookSettings wbSettings = new WorkbookSettings();
                wbSettings.setLocale(new Locale("en", "EN"));

                WritableWorkbook workbook;
                workbook = Workbook.createWorkbook(out, wbSettings);

                //Excel sheet name. 0 represents first sheet
                WritableSheet sheet = workbook.createSheet("Report commission", 0);

                //set border to cell
                WritableCellFormat cv = new WritableCellFormat();
                // One bordered format object is shared by every header, data and total cell; the
                // title and date lines in rows 0 and 1 are left without borders.
                cv.setBorder(Border.ALL, BorderLineStyle.THIN);

                //column and row
                Label colLabel = new Label(0, 0, "Laporan Komisi E-Ticketing");
                sheet.addCell(colLabel);

                String tanggal = "Tanggal : " + startDate + " - " + endDate;
                Label tanggalLabel = new Label(0, 1, tanggal);
                sheet.addCell(tanggalLabel);

                //set header
                Label colum = new Label(0, 3, "Nomor Transaksi", cv);
                sheet.addCell(colum);

                colum = new Label(1, 3, "Tanggal Transaksi", cv);
                sheet.addCell(colum);

                colum = new Label(2, 3, "Total Transaksi", cv);
                sheet.addCell(colum);

                colum = new Label(3, 3, "Total Komisi", cv);
                sheet.addCell(colum);

                // jxl takes the column first and then the row, both zero-based; the header sits in
                // row 3, data starts at row 4, and lastRow tracks the last filled row.
                int lastRow = 3;
                List<Commission> exportData = db.exportCommissionReport(startDate, endDate);

                for (Commission s : exportData ) {
                    Number no_urut = new Number(0, lastRow+1, s.id_sale, cv);
                    sheet.addCell(no_urut);

                    colum = new Label(1, lastRow+1, s.sale_date, cv);
                    sheet.addCell(colum);

                    Number total_transaksi = new Number(2, lastRow+1, s.total_transaksi, cv);
                    sheet.addCell(total_transaksi);

                    Number total_comm      = new Number(3, lastRow+1, s.total_commission, cv);
                    sheet.addCell(total_comm);

                    lastRow++;
                }
                //find total
                List<Commission> commissions = db.getCommissionReport(startDate, endDate);
                // Totals come from the same query loadReport uses, again keeping only the last
                // row's values, and they overwrite the shared fields the report screen reads.
                TotalCommission = db.getTotalCommision();
                for (Commission value : commissions) {
                    commAdult = value.total_commAdult;
                    commChild = value.total_commChild;
                    totalComm = value.totalCommission;
                    total_transaksi = value.total_transaksi;
                }

                //write total in excel
                Label col = new Label(0, lastRow+1, "Total", cv);
                sheet.addCell(col);
                // A blank bordered cell keeps the border continuous across the total row.
                Label empty = new Label(1, lastRow+1, " ", cv);
                sheet.addCell(empty);

                Number totalTransaksi = new Number(2,lastRow+1, total_transaksi, cv);
                sheet.addCell(totalTransaksi);

                Number totalKomisi    = new Number(3, lastRow+1, totalComm, cv);
                sheet.addCell(totalKomisi);

                // write must come before close for the content to reach the stream, and the
                // workbook is closed before the stream beneath it.
                workbook.write();
                workbook.close();
                out.close();
                return true;

            }catch (Exception e) {
                e.printStackTrace();
                // Releases the file it opened and removes what was partly written there.
                if (out != null) {
                    try { out.close(); } catch (IOException ignored) { }
                    file.delete();
                }
            }

            // Reached only after an exception, so the caller shows the failure toast.
            return false;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The dialog is hidden for both outcomes before the result is reported.
            hideDialog();

            if (success) {
                //return true
                Toast.makeText(getContext(), "Data disimpan ke file Xls", Toast.LENGTH_SHORT).show();

                addNotification();
            }else {
                Toast.makeText(getContext(), "Gagal menyimpan data", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts a notification whose tap sends an ACTION_VIEW intent for the storage root with a
     * folder type; which app opens depends on what handles that type.
     */
    private void addNotification () {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext())
                .setSmallIcon(R.drawable.atm_logo)
                .setContentTitle("Ekspor Laporan")
                .setContentText("Laporan komisi berhasil di Ekspor");

        //get path
        Uri rootUri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(rootUri,"resource/folder");

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across exports and
        // updates its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Using id 0 every time replaces the earlier export notification instead of adding another
        // one.
        notificationManager.notify(0,builder.build());
    }

}
