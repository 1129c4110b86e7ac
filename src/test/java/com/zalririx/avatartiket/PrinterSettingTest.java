/*
 * Drives the printer set-up screen three times through the navigation drawer, once for Star, once
 * for Epson and once for the mini printer. After each save it reads the outcome back through three
 * setting helpers built once at the start on the application context. The Bluetooth adapter is
 * shadowed with one bonded, enabled device so the mini printer's device list has a row to pick.
 * The rounds run in this order so that each later save can be checked for turning off the flag an
 * earlier one set.
 */
package com.zalririx.avatartiket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zalririx.avatartiket.helper.DeviceList;
import com.zalririx.avatartiket.helper.PrinterEpsonSetting;
import com.zalririx.avatartiket.helper.PrinterMiniSetting;
import com.zalririx.avatartiket.helper.PrinterSetting;
import com.starmicronics.starioextension.StarIoExt;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

/** J5: each printer type chosen on the set-up screen is what the print code then reads. */
public class PrinterSettingTest extends AppTestBase {

    @Test
    public void eachPrinterTypeIsSavedForThePrintCode() {
        // This address is the value the mini printer target must hold at the end.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Mini Printer");
        // A bonded set of exactly one device makes it the only candidate the device list can show
        // at row 0.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity main = login("kasir", "kasir123");
        Context app = RuntimeEnvironment.getApplication();
        // These instances are created before any save, yet the later asserts expect new values
        // from them, so their getters must read the stored settings each time.
        PrinterSetting star = new PrinterSetting(app);
        PrinterEpsonSetting epson = new PrinterEpsonSetting(app);
        PrinterMiniSetting mini = new PrinterMiniSetting(app);

        PrinterSettingActivity setting = open(main);
        ((EditText) setting.findViewById(R.id.et_star_port)).setText("BT:Star Micronics");
        ((Spinner) setting.findViewById(R.id.sp_star_emulation)).setSelection(StarIoExt.Emulation.EscPosMobile.ordinal());
        // For Star, saving closes the screen directly, which the isFinishing check confirms.
        setting.findViewById(R.id.btn_save).performClick();
        assertTrue(setting.isFinishing());
        assertTrue(star.getStar());
        assertEquals("BT:Star Micronics", star.getPortName());
        assertEquals(StarIoExt.Emulation.EscPosMobile, star.getEmulation());

        // A fresh screen is opened each round because the previous one finished on save.
        setting = open(main);
        setting.findViewById(R.id.rb_epson).performClick();
        ((EditText) setting.findViewById(R.id.et_epson_target)).setText("BT:00:01:90:AA:BB:CC");
        setting.findViewById(R.id.btn_save).performClick();
        // Choosing Epson must switch the Star flag off, not merely add the Epson one.
        assertFalse(star.getStar());
        assertTrue(epson.getEpson());
        assertEquals("BT:00:01:90:AA:BB:CC", epson.getTarget());

        setting = open(main);
        setting.findViewById(R.id.rb_mini).performClick();
        // For the mini printer, saving leads to DeviceList instead, and picking a row there is
        // what stores the target.
        setting.findViewById(R.id.btn_save).performClick();
        ListView devices = next(setting, DeviceList.class).findViewById(R.id.list_devices);
        shadowOf(devices).performItemClick(0);
        assertFalse(star.getStar());
        assertFalse(epson.getEpson());
        assertTrue(mini.getMini());
        // Unlike the other two kinds, the stored target is the bare Bluetooth address with no
        // "BT:" prefix.
        assertEquals("00:11:22:33:44:55", mini.getTarget());
    }

    /** The drawer's printer item opens the set-up screen. */
    private static PrinterSettingActivity open(MainActivity main) {
        // Calls the activity's selection handler directly with the drawer's menu item rather than
        // tapping the drawer, then returns the activity that was started.
        NavigationView navigation = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_printer_setting));
        return next(main, PrinterSettingActivity.class);
    }
}
