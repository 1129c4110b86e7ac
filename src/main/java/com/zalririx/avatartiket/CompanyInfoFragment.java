/*
 * Shows the merchant name, address and phone held in the local SQLite store, lets the user edit
 * them and posts the changes to the web service. onCreateView creates the progress dialog and
 * reads the service URL, binds the fields and fills them through loadInfo, then wires the save
 * button. save checks that name and address are not empty; updateInfo then sends a Volley POST
 * and, only when the JSON reply has sukses equal to "true", writes the same values back to SQLite.
 * The db handle is created in loadInfo and reused later by the request code, so loadInfo must run
 * before any save.
 */
package com.zalririx.avatartiket;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalririx.avatartiket.helper.AppConfig;
import com.zalririx.avatartiket.helper.AppController;
import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.WebserviceManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CompanyInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CompanyInfoFragment extends Fragment {
    private static final String TAG = "CompanyInfoFragment";
    /**
     * Filled by loadInfo from the store row; id_merchant is the id that save passes on to
     * updateInfo.
     */
    private String id_merchant, kode_merchant;
    private EditText txtName, txtPhone, txtAddress;
    private Button btnSave;
    /**
     * Created in loadInfo; the response listener and getParams both read it, so it is null until
     * loadInfo has run.
     */
    private SQLiteHandler db;
    private WebserviceManager webservice;

    private ProgressDialog pDialog;
    /**
     * Base address from WebserviceManager; AppConfig.URL_UPDATE_MERCHANT is appended to it for
     * each update request.
     */
    private String urlWebservice;


    public CompanyInfoFragment() {
        // Required empty public constructor
    }

    public static CompanyInfoFragment newInstance() {
        CompanyInfoFragment fragment = new CompanyInfoFragment();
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
        View view =  inflater.inflate(R.layout.fragment_company_info, container, false);
        // Not cancelable, so the user cannot dismiss it while a request runs; both the success and
        // the error listener call hideDialog.
        pDialog = new ProgressDialog(getContext(),R.style.ProgressTheme);
        pDialog.setCancelable(false);
        //url
        webservice=new WebserviceManager(getContext());
        urlWebservice= webservice.getUrlWebservice();

        txtName = (EditText) view.findViewById(R.id.txtName);
        txtAddress = (EditText) view.findViewById(R.id.txtAddress);
        txtPhone = (EditText) view.findViewById(R.id.txtPhone);
        btnSave = (Button) view.findViewById(R.id.btnSave);

        //fungsi load
        loadInfo();

        // Each tap runs the checks in save and, when they pass, queues a new request.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        return view;
    }

    /**
     * Input is trimmed, so whitespace-only text counts as empty. The name is checked first, so
     * with both name and address empty only the name field shows an error. The phone is never
     * checked and may be sent empty.
     */
    private void save(){
        String merchantName=txtName.getText().toString().trim();
        String merchantPhone = txtPhone.getText().toString().trim();
        String merchantAddress=txtAddress.getText().toString().trim();

        if (!merchantName.isEmpty()) {
        if (!merchantAddress.isEmpty()) {
            updateInfo(id_merchant,merchantName,merchantAddress,merchantPhone);
        } else {
            txtAddress.setError("Masukan alamat");
            txtAddress.requestFocus();
        }
    } else {
        txtName.setError("masukan nama objek wisata");
        txtName.requestFocus();
    }
}
    /**
     * HashMap.get returns null for a missing key, and setText shows null as empty text, so an
     * absent store row leaves the fields blank.
     */
    private void loadInfo(){
        db = new SQLiteHandler(getContext());
        HashMap<String,String> store =db.getStoreDetails();
        String merchantName = store.get("name");
        String merchanAddress = store.get("address");
        String merchantPhone = store.get("phone");
        kode_merchant=store.get("kode_merchant");
        id_merchant=store.get("id_merchant");

        txtName.setText(merchantName);
        txtAddress.setText(merchanAddress);
        txtPhone.setText(merchantPhone);
    }

    /**
     * The local store is written only after a successful reply, so a failed post leaves the edited
     * text on screen while SQLite keeps the old values.
     */
    private void updateInfo(final String id, final String merchantname, final String merchantaddress, final String merchantphone) {
        // Tag used to cancel the request
        String tag_string_req = "req_profile";

        pDialog.setMessage("Memuat ...");
        showDialog();

        // POST to the base URL plus the update path; the form body comes from getParams below.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                urlWebservice + AppConfig.URL_UPDATE_MERCHANT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "profile Response: " + response.toString());
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // The reply must be a JSON object; if it is not, or if sukses is missing,
                    // JSONException is thrown and the catch shows it as an error toast.
                    String sukses = jObj.getString("sukses");

                    // Check the success flag in json
                    if (sukses.equals("true")) {
                        // Now store the merchant in sqlite
                        db.updateStore(id,merchantname,merchantaddress,merchantphone);

                        Toast.makeText(getContext(), "Data berhasil disimpan", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), "Data gagal disimpan", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "visibility Error: " + error.getMessage());
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to update merchant url
                Map<String, String> params = new HashMap<String, String>();
                // This id comes from getMerchantDetails, not from the id argument taken from
                // getStoreDetails, so the server row and the local row updated on success are
                // chosen by different lookups.
                params.put("id_merchant", db.getMerchantDetails().get("id_merchant"));
                params.put("merchant_name", merchantname);
                params.put("merchant_phone", merchantphone);
                params.put("merchant_address", merchantaddress);

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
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
     * The isShowing checks make repeated show or dismiss calls harmless.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

}
