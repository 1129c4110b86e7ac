package com.zalririx.avatartiket;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Shows the Epson printer's errors and job results in a plain dialog.
 */
public class ShowMsg {

    public static void showException(Exception e, String method, Context context) {
        showMsg(method + "\n" + e.getMessage(), context);
    }

    /**
     * Code 0 is a printed job; any other code is shown with the printer's error text.
     */
    public static void showResult(int code, String errMsg, Context context) {
        String msg = code == 0 ? "Berhasil dicetak" : "Gagal mencetak (kode " + code + ")";
        if (!errMsg.isEmpty()) {
            msg += "\n" + errMsg;
        }
        showMsg(msg, context);
    }

    public static void showMsg(String msg, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("OK", null)
                .create()
                .show();
    }
}
