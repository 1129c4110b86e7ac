/*
 * An admin edits the company name, address and phone and saves them. The test checks that the stub
 * server's store record and the local SQLite store details both hold the new values.
 */
package com.zalririx.avatartiket;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.zalririx.avatartiket.helper.SQLiteHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

public class CompanyInfoTest extends AppTestBase {

    @Test
    public void adminSavesCompanyInfo() {
        MainActivity main = login("admin", "admin123");
        View page = open(main, R.id.nav_company, CompanyInfoFragment.class);
        // The form opens with the seeded company name, which shows that it was loaded before any
        // edit.
        assertEquals("Taman Wisata Tirta Bali", ((EditText) page.findViewById(R.id.txtName)).getText().toString());

        ((EditText) page.findViewById(R.id.txtName)).setText("Taman Tirta Gangga");
        ((EditText) page.findViewById(R.id.txtAddress)).setText("Jl. Gangga 2, Karangasem");
        ((EditText) page.findViewById(R.id.txtPhone)).setText("0363 555");
        page.findViewById(R.id.btnSave).performClick();

        // The toast appears only after the save request succeeds, so both stores can be read right
        // after it.
        waitFor(() -> "Data berhasil disimpan".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Taman Tirta Gangga", server.store().name);
        assertEquals("Jl. Gangga 2, Karangasem", server.store().address);
        assertEquals("0363 555", server.store().phone);
        HashMap<String, String> store = new SQLiteHandler(RuntimeEnvironment.getApplication()).getStoreDetails();
        assertEquals("Taman Tirta Gangga", store.get("name"));
        assertEquals("Jl. Gangga 2, Karangasem", store.get("address"));
        assertEquals("0363 555", store.get("phone"));
    }
}
