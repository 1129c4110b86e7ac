package com.zalririx.avatartiket;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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

    /** Picks the drawer item and returns the view of the fragment it shows. */
    static View open(MainActivity main, int item) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
    }

    /** The list's row at position, after a layout pass. */
    static View row(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }
}
