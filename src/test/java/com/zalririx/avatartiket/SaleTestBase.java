package com.zalririx.avatartiket;

import com.zalririx.avatartiket.helper.SQLiteHandler;
import com.zalririx.avatartiket.helper.UploadSaleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Steps shared by the history, void, scan and sync tests. */
public abstract class SaleTestBase extends AppTestBase {

    /** Stores a paid cash sale of one adult "Tiket Masuk" by the logged-in user in SQLite, as PaymentActivity does. */
    static int storeSale() {
        SQLiteHandler db = new SQLiteHandler(RuntimeEnvironment.getApplication());
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        int id = (int) db.addSale(Integer.parseInt(db.getUserLoginDetails().get("uid")), 25000, 25000, now, " ", "", "1", now, "", "");
        db.updateCodeSale(id, "11" + id + new SimpleDateFormat("yyMMddHHmmss").format(new Date()));
        db.addSalePayment(id, 1, 25000);
        db.addSaleDetail(id, 1, 1, 0, 25000, 15000, 0, 0, "Dewasa", "Anak");
        return id;
    }

    /** Stores a sale and uploads it with UploadSaleService, as MainActivity starts it when online. */
    void sellOnline() {
        storeSale();
        Robolectric.buildService(UploadSaleService.class).create().startCommand(0, 1);
        waitFor(() -> server.sales().size() == 1);
    }
}
