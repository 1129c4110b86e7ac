/*
 * Builds the sale screen. onCreateView shows the progress dialog and starts loadTicket, which
 * fills the shared TicketContent lists off the UI thread and then, back on the UI thread, builds
 * the adapter and drag helper and shows the total. A swipe refresh runs loadTicketOnline, which
 * replaces the ticket table from the server and runs loadTicket again on success. TicketContent
 * and PaymentContent are static and are cleared by every load, so a reload drops any quantities
 * already chosen.
 */
package com.zalririx.avatartiket;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalririx.avatartiket.adapter.MyTicketRecyclerViewAdapter;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.ItemMoveCallback;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.StartDragListener;
import com.zalririx.avatartiket.helper.WebserviceManager;
import com.zalririx.avatartiket.model.PaymentContent;
import com.zalririx.avatartiket.model.Ticket;
import com.zalririx.avatartiket.model.TicketContent;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sales page: the visible tickets from SQLite with quantity buttons (MyTicketRecyclerViewAdapter),
 * the running total, drag to reorder, swipe to download the tickets again, and Next to the
 * visitor countries.
 */
public class SaleFragment extends Fragment implements StartDragListener {
    private static final String TAG = "SaleFragment";
    private MyTicketRecyclerViewAdapter adapter;
    private ItemTouchHelper touchHelper;
    private ProgressDialog pDialog;
    private SQLiteHandler db;
    private String urlWebservice;
    private View view;
    private RecyclerView recyclerView;
    private TextView tvTotal;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Groups thousands with the default locale's separator; for example, 150000 prints as 150,000
     * in an English locale.
     */
    private final NumberFormat formatter = new DecimalFormat("#,###");

    public SaleFragment() {
    }

    public static SaleFragment newInstance() {
        return new SaleFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sale, container, false);

        db = new SQLiteHandler(getContext());
        urlWebservice = new WebserviceManager(getContext()).getUrlWebservice();

        pDialog = new ProgressDialog(getContext(), R.style.ProgressTheme);
        // Not cancelable, so only hideDialog closes it when a load ends.
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading ...");

        tvTotal = (TextView) view.findViewById(R.id.tvTotal);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.SwipeR);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTicketOnline();
                // Stops the swipe spinner at once, since pDialog shows progress while the request
                // runs.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        Button btnNext = (Button) view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visitor countries are asked only for a cart that holds at least one ticket.
                if (TicketContent.totalQTY() > 0) {
                    startActivity(new Intent(getActivity(), SaleInputCountryActivity.class));
                } else {
                    showAlertDialog("Pilih tiket terlebih dahulu");
                }
            }
        });

        // Shown here and hidden in loadTicket's onPostExecute.
        showDialog();
        new loadTicket().execute("");
        return view;
    }

    /**
     * Starts a drag of the row whose handle was touched (MyTicketRecyclerViewAdapter).
     */
    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        // touchHelper is assigned only in loadTicket's onPostExecute, together with the adapter
        // whose rows call this method.
        touchHelper.startDrag(viewHolder);
    }

    /**
     * Downloads the merchant's tickets into SQLite, as TicketFragment does, then shows them again.
     */
    private void loadTicketOnline() {
        pDialog.setMessage("Downloading ticket ...");
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlWebservice + AppConfig.URL_LOAD_TICKET, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "ticket Response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The old ticket table is emptied only after the answer parses and reports
                    // success, so a failed download keeps the tickets already stored.
                    if (jObj.getString("sukses").equals("true")) {
                        db.deleteAllTicket();
                        JSONArray ticketArray = jObj.getJSONArray("data");
                        for (int i = 0; i < ticketArray.length(); i++) {
                            JSONObject c = ticketArray.getJSONObject(i);
                            db.addTicket(c.getInt("id_ticket"), c.getString("ticket_name"), c.getString("ticket_desc"), c.getInt("price_adult"), c.getInt("price_child"), c.getInt("insurance_adult"), c.getInt("insurance_child"), c.getInt("id_merchant"), c.getInt("deleted"), c.getInt("hide"), c.getString("label_adult"), c.getString("label_child"), c.getString("ticket_type"), c.getInt("is_packet"));
                        }
                        // The dialog stays open across the reload; loadTicket's onPostExecute
                        // hides it.
                        pDialog.setMessage("Loading ...");
                        new loadTicket().execute("");
                    } else {
                        hideDialog();
                        // A Toast needs a context, and getContext returns null once the fragment
                        // is detached, so each failure path checks isAdded after hiding the
                        // dialog.
                        if (!isAdded()) return;
                        Toast.makeText(getContext(), "Gagal memuat data", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), "Terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "ticket Error: " + error.getMessage());
                hideDialog();
                if (!isAdded()) return;
                Toast.makeText(getContext(), "Tidak dapat terhubung ke server", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The merchant id comes from the row that LoginActivity's saveLogin stored; Volley
                // calls getParams when it sends the request.
                HashMap<String, String> merchant = db.getMerchantDetails();
                params.put("merchant_id", merchant.get("id_merchant"));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_ticket");
    }

    /**
     * Rebuilds TicketContent (visible tickets in ITEMS, every ticket in ALL_ITEMS) from SQLite
     * with zero quantities and clears PaymentContent, so each load starts a new sale.
     */
    private class loadTicket extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Both lists are cleared before they are refilled, so running the load twice does not
            // duplicate tickets.
            TicketContent.clearItem();
            PaymentContent.clearItem();
            List<Ticket> ticket = db.getTicketDetails();
            for (int i = 0; i < ticket.size(); i++) {
                // With ticket A (hide 0) and ticket B (hide 1), the visible list holds only A,
                // while addItem below puts both A and B in the full list.
                if (ticket.get(i).hide == 0) {
                    TicketContent.addVisibleItem(ticket.get(i));
                }
                TicketContent.addItem(ticket.get(i));
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Hidden before the isAdded check, so the dialog is dismissed even when the fragment
            // is gone.
            hideDialog();
            // The page may have been replaced (level 7 opens on commissions) before the load ends.
            if (!isAdded()) {
                return;
            }
            adapter = new MyTicketRecyclerViewAdapter(getContext(), TicketContent.ITEMS, tvTotal, SaleFragment.this);
            if (touchHelper != null) {
                // Detaches the previous helper before a new one is created, so two helpers never
                // both handle drags on the same list.
                touchHelper.attachToRecyclerView(null);
            }
            touchHelper = new ItemTouchHelper(new ItemMoveCallback(adapter));
            touchHelper.attachToRecyclerView(recyclerView);
            recyclerView.setAdapter(adapter);
            // The total comes from the TicketContent just rebuilt; the same tvTotal is also handed
            // to the adapter above.
            tvTotal.setText("Rp. " + formatter.format(TicketContent.hitungTotal()));
        }
    }

    private void showAlertDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        // Not cancelable, so only the OK button closes it.
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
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
