/*
 * Lists three paper widths and reports the user's pick to the target through callbackToTarget from
 * CommonAlertDialogFragment. Create it with newInstance, because onClick reads the language back
 * from the arguments that newInstance sets.
 */
package com.zalririx.avatartiket;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

/**
 * Asks the paper width for a Star print. The result carries the chosen width in dots under
 * "bundle_key_paper_size" and the language given here under "bundle_key_language"; Batal sends
 * "bundle_label_negative".
 */
public class PaperSizeSelectDialogFragment extends CommonAlertDialogFragment {
    private static final String LANGUAGE = "bundle_key_language";
    private static final String PAPER_SIZE = "bundle_key_paper_size";
    /**
     * LABELS and SIZES are parallel arrays. The tapped position "which" picks the width at the
     * same index, so tapping the second label sends 576. Both arrays must keep the same length and
     * order.
     */
    private static final String[] LABELS = {"2 inci (384 dot)", "3 inci (576 dot)", "4 inci (832 dot)"};
    private static final int[] SIZES = {384, 576, 832};

    public static PaperSizeSelectDialogFragment newInstance(String tag, int language) {
        PaperSizeSelectDialogFragment fragment = new PaperSizeSelectDialogFragment();
        Bundle args = new Bundle();
        args.putString(DIALOG_TAG, tag);
        args.putInt(LANGUAGE, language);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Pilih Ukuran Kertas")
                .setItems(LABELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The language comes back unchanged alongside the width, so the receiver
                        // gets both in one Intent.
                        callbackToTarget(new Intent()
                                .putExtra(LANGUAGE, getArguments().getInt(LANGUAGE))
                                .putExtra(PAPER_SIZE, SIZES[which]));
                    }
                })
                .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling sends no paper size at all, only the negative label, so the
                        // receiver can tell a cancel from a pick.
                        callbackToTarget(new Intent().putExtra(LABEL_NEGATIVE, "Batal"));
                    }
                })
                .create();
    }
}
