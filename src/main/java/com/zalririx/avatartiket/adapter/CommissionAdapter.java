/*
 * Shows unclaimed commission rows in a RecyclerView and lets the user claim one, with each claim
 * sent to the server as a Volley POST. The constructor loads merchant and user ids from the local
 * SQLite handler. onBindViewHolder fills a row and wires its take button to a confirm dialog,
 * which calls takeCommission. On a success reply the commission is copied into the local database,
 * dropped from both lists and its row removed, and every outcome is written to the local log table
 * and reported by toast. The Filter narrows the visible list by sale id.
 */
package com.zalririx.avatartiket.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalririx.avatartiket.R;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.model.Commission;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommissionAdapter extends RecyclerView.Adapter<CommissionAdapter.ViewHolder> implements Filterable {

    private static final String TAG = CommissionAdapter.class.getSimpleName();

    /**
     * mValues is the full set the filter searches and mFilter is what gets displayed; both start
     * as the same list object until a filter run replaces mFilter with a new list.
     */
    private List<Commission> mValues, mFilter;
    private final Context mContext;
    /**
     * Replaced by a fresh list on each filter run, so a list already published to mFilter is not
     * altered by the next run.
     */
    List<Commission> filteredList = new ArrayList<>();

    private SQLiteHandler db;
    private ProgressDialog pDialog;

    /**
     * Read once at construction and used only as the user, merchant and client fields of log
     * entries.
     */
    private String idMerchant, idClient, idUser;
    /**
     * Fixed when the adapter is built, so they do not advance; the log calls below format a fresh
     * Date at the moment each reply arrives.
     */
    private String dateNow, datetimeNow;
    SimpleDateFormat spfDate, spfDatetime;

    public CommissionAdapter (List<Commission> items, Context context) {
        mValues = items;
        mContext = context;

        // SQLite database handler
        db = new SQLiteHandler(mContext);

        // Progress dialog
        pDialog = new ProgressDialog(context, R.style.ProgressTheme);
        // Not cancellable, so while a claim is in flight the dialog stays up until a response or
        // error listener hides it.
        pDialog.setCancelable(false);

        mFilter = items;

        // init for date & time
        Date date = Calendar.getInstance().getTime();
        spfDate = new SimpleDateFormat("dd-MM-yyyy");
        spfDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateNow = spfDate.format(date);
        datetimeNow = spfDatetime.format(date);

        // init for merchant details
        HashMap<String, String> merchant = db.getMerchantDetails();
        idMerchant = merchant.get("id_merchant");
        idClient = merchant.get("id_client");

        // init for user details
        HashMap<String, String> user = db.getUserLoginDetails();
        idUser = user.get("uid");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_commission, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Stored on the holder so the confirm dialog later claims the item this row was bound to.
        holder.mItem = mFilter.get(position);

        holder.mSaleID.setText(String.valueOf(mFilter.get(position).id_sale));

        //Format Date
        String strCurrentDate = mFilter.get(position).sale_date;
        // Parsing reads a year-month-day prefix, and trailing text is ignored. The result is
        // rendered in the device locale's medium date style, and text that fails to parse leaves
        // the date cell empty.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String date;

        try {
            Date newDate = format.parse(strCurrentDate);
            date = DateFormat.getDateInstance().format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
            date = "";
        }

        holder.mSaleDate.setText(date);

        updateView(holder, position);

        // position is captured at bind time and passed on to takeCommission as the row to remove.
        holder.mBtnTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(holder.itemView.getContext(), R.style.MyDialogTheme);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder
                        .setMessage("Ambil komisi ?");
                alertDialogBuilder
                        .setPositiveButton(R.string.option_yes,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // The claim is asynchronous, so the confirm dialog closes at once
                                // while the progress dialog covers the request.
                                takeCommission(holder.mItem, position);
                                dialog.dismiss();
                            }
                        });

                alertDialogBuilder
                        .setNegativeButton(R.string.option_no,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();
            }
        });
    }

    private void updateView(ViewHolder holder, int position) {
        // Groups digits in threes with the default locale's separator and rounds off any fraction,
        // so 1500000 becomes 1,500,000 under an English locale.
        NumberFormat formatter = new DecimalFormat("#,###");

        holder.mCommissionAdult.setText(formatter.format(mFilter.get(position).total_transaksi));
        holder.mCommissionChild.setText(formatter.format(mFilter.get(position).total_commission));
    }

    @Override
    public int getItemCount() {
        return mFilter.size();
    }

    /**
     * Claims one commission: data supplies the ids posted and the values saved locally, and
     * position is the adapter position removed on success.
     */
    private void takeCommission(final Commission data, final int position) {
        // Tag used to cancel the request
        String tag_string_req = "req_profile";

        pDialog.setMessage("Harap tunggu ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_TAKE_COMMISSION, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Ambil Komisi: " + response.toString());

                // Hidden before parsing, so the dialog closes on every reply, including a
                // malformed one.
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    String statusMsg = jObj.getString("sukses");

                    // Check for success node in json
                    if (statusMsg.equals("true")) {
                        /*
                        Insert commission to local database
                         */
                        db.addCommission(data.id_sale,
                                data.id_merchant,
                                data.sale_date,
                                data.total_comm_adult,
                                data.total_comm_child,
                                data.total_commission,
                                data.total_transaksi);

                        /*
                         Remove transaction from list
                         */
                        mValues.remove(data);
                        mFilter.remove(data);
                        // notifyItemRemoved animates the row away, and notifyItemRangeChanged
                        // rebinds the rows from position onward so the positions their click
                        // listeners captured are refreshed.
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, getItemCount());

                        db.insertLog(spfDatetime.format(new Date()), "Sukses mengambil komisi" , idUser, idMerchant, idClient);

                        Toast.makeText(mContext, "Komisi berhasil diambil", Toast.LENGTH_LONG).show();

                    } else {
                        // Failed to take commission
                        db.insertLog(spfDatetime.format(new Date()), "Gagal mengambil komisi, responses sukses=false" , idUser, idMerchant, idClient);
                        Toast.makeText(mContext, "Terjadi kesalahan, silahkan ulangi beberapa saat lagi.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    // The parser's message goes into the log entry so the bad reply can be traced.
                    String msg = "Gagal mengambil komisi, responses " + e.getMessage();
                    db.insertLog(spfDatetime.format(new Date()), msg, idUser, idMerchant, idClient);
                    Toast.makeText(mContext, "Terjadi kesalahan pada server", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley routes connection failures, timeouts and HTTP error statuses here; the
                // dialog is hidden after logging and the toast.
                Log.e(TAG, "visibility Error: " + error.getMessage());
                String msg = "Gagal mengambil komisi, responses " + error.getMessage();
                db.insertLog(spfDatetime.format(new Date()), msg, idUser, idMerchant, idClient);
                Toast.makeText(mContext, "Tidak dapat terhubung ke server", Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to take commission url
                Map<String, String> params = new HashMap<>();

                // Sent as form fields; the sale id goes under the key id_sales.
                params.put("id_merchant", String.valueOf(data.id_merchant));
                params.put("id_sales", String.valueOf(data.id_sale));

                return params;
            }

        };
        // A 90-second timeout with zero retries, so a claim is posted once and the error listener
        // fires after about 90 seconds without a reply.
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    private void showDialog() {
        // The isShowing guards make show and hide idempotent, so repeated calls neither stack nor
        // fail.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Removes by index from mValues and notifies the adapter at that position.
     */
    public void removeAt(int position) {
        mValues.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mValues.size());
    }

    @Override
    public Filter getFilter() {
        return commissionFilter;
    }

    private Filter commissionFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            filteredList = new ArrayList<>();

            // An empty constraint copies every item. A whitespace-only one also keeps every item,
            // because the trimmed pattern is empty and every id contains it.
            if (constraint.toString() == null
                    || constraint.toString().length() == 0
                    || constraint.toString().equals("") || constraint.toString().isEmpty()) {
                filteredList.addAll(mValues);
            } else {
                // Matching is a substring test on the decimal sale id, so pattern 12 keeps ids 12,
                // 112 and 1203.
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (Commission item : mValues) {
                    String id = String.valueOf(item.id_sale);

                    if (id.toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }


            FilterResults result = new FilterResults();
            result.values = filteredList;

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread and swaps mFilter wholesale, so a full data-set change is
            // signalled instead of per-item notices.
            mFilter = (List<Commission>)results.values;
            notifyDataSetChanged();
        }
    };

    /**
     * Holds one row's views, the bound commission in mItem, and the take button, which is a
     * TextView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mSaleID;
        public final TextView mSaleDate;
        public final TextView mCommissionAdult;
        public final TextView mCommissionChild;
        public final TextView mTotCommission;
        public final TextView mBtnTake;

        public Commission mItem;
        public Commission mTemp;

        public ViewHolder (View view) {
            super(view);
            mView = view;
            mSaleID = (TextView) view.findViewById(R.id.tvSaleID);
            mSaleDate = (TextView) view.findViewById(R.id.tvSaleDate);
            mCommissionAdult = (TextView) view.findViewById(R.id.tvCommissionAdult);
            mCommissionChild = (TextView) view.findViewById(R.id.tvCommissionChild);
            mTotCommission = (TextView) view.findViewById(R.id.tvTotCommission);
            mBtnTake = (TextView) mView.findViewById(R.id.take);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mSaleID.getText() + "'";
        }
    }
}
