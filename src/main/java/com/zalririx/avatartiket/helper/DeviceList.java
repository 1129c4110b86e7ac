package com.zalririx.avatartiket.helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalririx.avatartiket.R;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices. The one picked becomes the mini printer: its address is the
 * PrinterMiniSetting target the print code connects to, and the device itself is kept as Gson JSON
 * in prefs file "savebtdevice", key "btdevice". Only the device's String fields (its address) go
 * into the JSON: Gson cannot serialize the rest of a BluetoothDevice.
 */
public class DeviceList extends AppCompatActivity {

    private static final ExclusionStrategy STRINGS_ONLY = new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaredClass() != String.class;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        final List<BluetoothDevice> devices = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                devices.add(device);
                labels.add(device.getName() + "\n" + device.getAddress());
            }
        }

        ListView list = findViewById(R.id.list_devices);
        list.setEmptyView(findViewById(R.id.tv_empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = devices.get(position);
                SharedPreferences.Editor editor = getSharedPreferences("savebtdevice", MODE_PRIVATE).edit();
                editor.putString("btdevice", new GsonBuilder().setExclusionStrategies(STRINGS_ONLY).create().toJson(device));
                editor.apply();
                new PrinterMiniSetting(DeviceList.this).write(device.getName(), device.getAddress(), 0);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
