/*
 * Lists countries with their male and female counts and lets the user delete one through a
 * confirmation dialog. Binding fills the three text views and gives the row's delete icon a
 * listener that opens popupDelete for that row's Country. In the dialog, the confirm button
 * removes the country through CountryContent and redraws the whole list, while the back button
 * only closes the dialog. The context passed in is used to inflate and show that dialog.
 */
package com.zalririx.avatartiket.adapter;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalririx.avatartiket.R;
import com.zalririx.avatartiket.model.Country;
import com.zalririx.avatartiket.model.CountryContent;

import java.util.List;

public class SaleCountryAdapter extends RecyclerView.Adapter<SaleCountryAdapter.ViewHolder> {

    private final List<Country> mValues;
    /**
     * Used only for the delete dialog, so it must be a context that can show an AlertDialog, such
     * as an activity.
     */
    private final Context mContext;


    public SaleCountryAdapter(List<Country> items, Context context) {
        mValues = items;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_sale_country, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        holder.mNameCountry.setText(mValues.get(position).name);
        holder.mTotalMale.setText(String.valueOf(mValues.get(position).totalMale));
        holder.mTotalFemale.setText(String.valueOf(mValues.get(position).totalFemale));
        // Rebinding replaces this listener, so a recycled row never keeps the previous country's
        // delete action.
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDelete(mValues.get(position));
            }
        });

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    private void popupDelete(final Country country) {
        // Inflated with a null parent because the dialog, not a view group, will host this layout.
        View dialog = LayoutInflater.from(mContext)
                .inflate(R.layout.popup_delete_country, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialog);
        final AlertDialog alertDialog = builder.create();

        Button btnVoid = (Button) dialog.findViewById(R.id.btnVoid);
        Button btnBack = (Button) dialog.findViewById(R.id.btnBack);

        btnVoid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row goes away only after confirmation; notifyDataSetChanged rebinds every
                // row from mValues because no removed index is computed here.
                CountryContent.removeItem(country);
                notifyDataSetChanged();
                alertDialog.dismiss();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Caches the row's views; mDelete is an ImageView used as the delete button.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView  mNameCountry;
        public final TextView mTotalMale;
        public final TextView mTotalFemale;
        public final ImageView mDelete;

        public Country mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mNameCountry = (TextView) view.findViewById(R.id.tvCountryName);
            mTotalMale = (TextView) view.findViewById(R.id.tvTotalMale);
            mTotalFemale = (TextView) view.findViewById(R.id.tvTotalFemale);
            mDelete = (ImageView) view.findViewById(R.id.btn_delete);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mNameCountry.getText() + "'";
        }
    }
}
