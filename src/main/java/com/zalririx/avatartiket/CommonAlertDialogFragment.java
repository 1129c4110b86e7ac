/*
 * Builds a one-button alert whose title, message and button label are kept in the fragment's
 * arguments bundle, so they are still there when the framework recreates the dialog. Callers make
 * it with newInstance, then call the setters, then show; the setters need the bundle that
 * newInstance created, and onCreateDialog reads it. A press of the button sends an Intent to
 * callbackToTarget, which routes it under the dialog's tag.
 */
package com.zalririx.avatartiket;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

/**
 * An alert whose button press goes back, with the dialog's tag, to the parent fragment when it is
 * a Callback, else to the host activity when it is one.
 */
public class CommonAlertDialogFragment extends DialogFragment {

    public interface Callback {
        void onDialogResult(String tag, Intent data);
    }

    static final String LABEL_POSITIVE = "bundle_label_positive";
    static final String LABEL_NEGATIVE = "bundle_label_negative";
    static final String DIALOG_TAG = "bundle_dialog_tag";
    private static final String TITLE = "bundle_title";
    private static final String MESSAGE = "bundle_message";

    public static CommonAlertDialogFragment newInstance(String tag) {
        CommonAlertDialogFragment fragment = new CommonAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(DIALOG_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    public void setTitle(String title) {
        getArguments().putString(TITLE, title);
    }

    public void setMessage(String message) {
        getArguments().putString(MESSAGE, message);
    }

    public void setPositiveButton(String label) {
        getArguments().putString(LABEL_POSITIVE, label);
    }

    public void show(FragmentManager manager) {
        // The tag given to newInstance is also the fragment tag, so a receiver can tell several
        // dialogs apart by it.
        show(manager, getArguments().getString(DIALOG_TAG));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(TITLE))
                .setMessage(args.getString(MESSAGE))
                .setPositiveButton(args.getString(LABEL_POSITIVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The Intent holds the button's label under LABEL_POSITIVE, which
                        // receivers can read back.
                        callbackToTarget(new Intent().putExtra(LABEL_POSITIVE, args.getString(LABEL_POSITIVE)));
                    }
                })
                .create();
    }

    void callbackToTarget(Intent data) {
        String tag = getArguments().getString(DIALOG_TAG);
        // The parent fragment wins over the activity; when neither implements Callback the press
        // is dropped without error.
        if (getParentFragment() instanceof Callback) {
            ((Callback) getParentFragment()).onDialogResult(tag, data);
        } else if (getActivity() instanceof Callback) {
            ((Callback) getActivity()).onDialogResult(tag, data);
        }
    }
}
