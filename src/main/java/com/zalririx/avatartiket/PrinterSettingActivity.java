/*
 * Loads the three saved printer settings and checks the radio of the first one that reports itself
 * active, testing Star, then Epson, then mini; when none is active it falls back to Star. Saving
 * validates the field of the chosen type and writes it. The mini option instead opens DeviceList
 * for a result, and only onActivityResult with RESULT_OK ends the screen. Every successful path
 * finishes through saved.
 */
package com.zalririx.avatartiket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalririx.avatartiket.helper.DeviceList;
import com.zalririx.avatartiket.helper.PrinterEpsonSetting;
import com.zalririx.avatartiket.helper.PrinterMiniSetting;
import com.zalririx.avatartiket.helper.PrinterSetting;
import com.starmicronics.starioextension.StarIoExt;

/**
 * Chooses the active printer. Star saves a port name and emulation (PrinterSetting), Epson a
 * target (PrinterEpsonSetting, series and language 0); the Bluetooth mini printer is picked in
 * DeviceList, which saves PrinterMiniSetting itself.
 */
public class PrinterSettingActivity extends AppCompatActivity {

    private RadioGroup rgPrinterType;
    private EditText etStarPort, etEpsonTarget;
    private Spinner spStarEmulation;
    private TextView tvMiniDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_setting);

        rgPrinterType = findViewById(R.id.rg_printer_type);
        etStarPort = findViewById(R.id.et_star_port);
        spStarEmulation = findViewById(R.id.sp_star_emulation);
        etEpsonTarget = findViewById(R.id.et_epson_target);
        tvMiniDevice = findViewById(R.id.tv_mini_device);

        PrinterSetting star = new PrinterSetting(this);
        PrinterEpsonSetting epson = new PrinterEpsonSetting(this);
        PrinterMiniSetting mini = new PrinterMiniSetting(this);

        // The spinner items are the Emulation enum values in declaration order, so ordinal() is
        // the position of the saved emulation, and getSelectedItem returns an Emulation that save
        // can cast.
        spStarEmulation.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, StarIoExt.Emulation.values()));
        spStarEmulation.setSelection(star.getEmulation().ordinal());
        // The Star port is filled whatever type is active, so switching back to Star shows the
        // last saved port.
        etStarPort.setText(star.getPortName());

        if (star.getStar()) {
            rgPrinterType.check(R.id.rb_star);
        } else if (epson.getEpson()) {
            rgPrinterType.check(R.id.rb_epson);
            // The Epson target is filled only when Epson is the active type, unlike the Star port.
            etEpsonTarget.setText(epson.getTarget());
        } else if (mini.getMini()) {
            rgPrinterType.check(R.id.rb_mini);
            tvMiniDevice.setText(mini.getTarget());
        } else {
            rgPrinterType.check(R.id.rb_star);
        }

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void save() {
        int type = rgPrinterType.getCheckedRadioButtonId();
        // Mini writes nothing here; request code 0 is never checked on return, only the result
        // code.
        if (type == R.id.rb_mini) {
            startActivityForResult(new Intent(this, DeviceList.class), 0);
            return;
        }
        if (type == R.id.rb_star) {
            String port = etStarPort.getText().toString().trim();
            // An empty Star port or Epson target stops the save with a toast and keeps the screen
            // open.
            if (port.isEmpty()) {
                Toast.makeText(this, "Isi nama port printer Star", Toast.LENGTH_SHORT).show();
                return;
            }
            StarIoExt.Emulation emulation = (StarIoExt.Emulation) spStarEmulation.getSelectedItem();
            new PrinterSetting(this).write(port, "", emulation.name(), emulation);
        } else {
            String target = etEpsonTarget.getText().toString().trim();
            if (target.isEmpty()) {
                Toast.makeText(this, "Isi target printer Epson", Toast.LENGTH_SHORT).show();
                return;
            }
            new PrinterEpsonSetting(this).write(0, target, 0);
        }
        saved();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled DeviceList leaves this screen open, and this screen saves nothing for mini.
        if (resultCode == RESULT_OK) {
            saved();
        }
    }

    private void saved() {
        Toast.makeText(this, "Pengaturan printer disimpan", Toast.LENGTH_SHORT).show();
        // Closes the screen and returns to whatever opened it.
        finish();
    }
}
