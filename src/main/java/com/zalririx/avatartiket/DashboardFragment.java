/*
 * Shows today's sales total and two pie charts, one built from TotalTicket rows and one from
 * TotalPayment rows, all read from the local SQLite store for the current date. onCreateView sets
 * the date label, shows a progress dialog and starts loadData. That task queries the store and
 * builds the PieData objects off the main thread, then in onPostExecute puts the total and both
 * datasets into the views and hides the dialog. The fields totalSales, dataTicket and dataPayment
 * carry the results between those two steps, so they hold valid data only after doInBackground has
 * finished.
 */
package com.zalririx.avatartiket;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.model.TotalPayment;
import com.zalririx.avatartiket.model.TotalTicket;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DashboardFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DashboardFragment extends Fragment  {

    private PieChart mChart;
    protected PieChart mChartPayment;
    /**
     * Written in doInBackground and read in onPostExecute; null before the first load completes.
     */
    private PieData dataTicket, dataPayment;

    private  TextView mTanggal, mTotalSales;


    /**
     * Today's total as returned by getTotalSalesDashboard, held as an int and shown with thousands
     * grouping.
     */
    private int totalSales;
    /**
     * Groups thousands, for example 1250000 becomes 1,250,000; DecimalFormat built from a pattern
     * uses the default locale's symbols, so the separator may be a dot instead.
     */
    private final NumberFormat formatter = new DecimalFormat("#,###");
    private ProgressDialog pDialog;
    private SQLiteHandler db;


    public DashboardFragment() {
        // Required empty public constructor
    }

    public static DashboardFragment newInstance() {
        DashboardFragment fragment = new DashboardFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_dashboard, container, false);
        // Created before loadData starts, because the background step reads it.
        db=new SQLiteHandler(getContext());

        Date c = Calendar.getInstance().getTime();
        // Full month name in the default locale, used only for the label; the queries use the
        // separate yyyy-MM-dd format.
        SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy");
        String formattedDate = df.format(c);

        mTanggal = (TextView) view.findViewById(R.id.tvTgl);
        mTanggal.setText(formattedDate);

        mTotalSales = (TextView) view.findViewById(R.id.tvTotalSale);

        pDialog = new ProgressDialog(getContext(),R.style.ProgressTheme);
        pDialog.setCancelable(false);
        pDialog.setMessage("Memuat ...");

        mChart =  (PieChart) view.findViewById(R.id.chartTicket);
        mChartPayment = (PieChart) view.findViewById(R.id.chartPayment);

        //fungsi load
        showDialog();
        // doInBackground ignores its arguments, so the empty string only satisfies the execute
        // signature.
        new loadData().execute("");

        return view;
    }


    /**
     * Non-static inner class, so it writes the fragment's fields and views directly.
     */
    private class loadData extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            //get tanggal sekarang
            Date c = Calendar.getInstance().getTime();
            // The same day is passed as both start and end, so every query covers only today.
            SimpleDateFormat tgl = new SimpleDateFormat("yyyy-MM-dd");
            String strDate = tgl.format(c);

            totalSales = db.getTotalSalesDashboard(strDate,strDate );

            /*
             * Menghitung total pengunjung dewasa dan anak2
             */
            List<TotalTicket> ticket=db.getTotalAdultChild(strDate, strDate);

            List<TotalPayment> payment=db.getDashboardPayment(strDate,strDate);
            /*
             * mempersiapkan data untuk ditampilkan pada chart
             */
            List<PieEntry> piValues = new ArrayList<>();

            // Each row becomes one slice labelled by its name; an empty list gives a chart with no
            // slices.
            for (TotalTicket item: ticket) {
                piValues.add(new PieEntry(item.amount, item.name));
            }

            final PieDataSet dataSet = new PieDataSet(piValues, "");
            dataSet.setSliceSpace(3f);
            dataSet.setSelectionShift(5f);
            ArrayList<Integer> colorList = new ArrayList<Integer>();
            // Copies the pastel palette; the chart library reuses its colours in order when there
            // are more slices than colours.
            for (int c1 : ColorTemplate.PASTEL_COLORS) colorList.add(c1);
            dataSet.setColors(colorList);
            dataSet.setValueLinePart1OffsetPercentage(80f);
            dataSet.setValueLinePart1Length(0.2f);
            dataSet.setValueLinePart2Length(0.8f);
            dataSet.setYValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE);
            dataTicket = new PieData(dataSet);
            // LargeValueFormatter abbreviates big values on the slices, for example 1500 is drawn
            // as 1.5k.
            dataTicket.setValueFormatter(new LargeValueFormatter());
            dataTicket.setValueTextSize(11f);
            dataTicket.setValueTextColor((Color.BLACK));

            /*
             * mempersiapkan data untuk ditampilkan pada chart
             */
            List<PieEntry> piValues2 = new ArrayList<>();

            for (TotalPayment item : payment) {
                piValues2.add(new PieEntry(item.amount, item.name));
            }

            final PieDataSet dataSet2 = new PieDataSet(piValues2, "");
            dataSet2.setSliceSpace(3f);
            dataSet2.setSelectionShift(5f);
            // Reuses the ticket chart's colour list, so both charts colour their slices in the
            // same order.
            dataSet2.setColors(colorList);
            dataSet2.setValueLinePart1OffsetPercentage(80f);
            dataSet2.setValueLinePart1Length(0.2f);
            dataSet2.setValueLinePart2Length(0.8f);
            dataSet2.setYValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE);
            dataPayment = new PieData(dataSet2);
            dataPayment.setValueFormatter(new LargeValueFormatter());
            dataPayment.setValueTextSize(11f);
            dataPayment.setValueTextColor((Color.BLACK));

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground, so totalSales and both datasets are
            // already set.
            mTotalSales.setText("Rp. "+formatter.format(totalSales));

            mChart.setData(dataTicket);
            // Clears any highlight left over from earlier data before the new data is drawn.
            mChart.highlightValues(null);
            // Slices show the raw amounts rather than percentages.
            mChart.setUsePercentValues(false);
            mChart.getDescription().setEnabled(false);
            mChart.setRotationAngle(0);
            mChart.setRotationEnabled(false);
            mChart.setHighlightPerTapEnabled(true);
            // Forces a redraw with the new data.
            mChart.invalidate();


            mChartPayment.setData(dataPayment);
            mChartPayment.highlightValues(null);
            mChartPayment.setUsePercentValues(false);
            mChartPayment.getDescription().setEnabled(false);
            mChartPayment.setRotationAngle(0);
            mChartPayment.setRotationEnabled(false);
            mChartPayment.setHighlightPerTapEnabled(true);
            mChartPayment.invalidate();

            hideDialog();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }



    @Override
    public void onDestroyView() {
        // The dialog goes with the view, so a load still running leaves no window behind.
        hideDialog();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }


}
