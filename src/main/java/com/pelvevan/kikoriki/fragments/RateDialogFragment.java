/*
 * Shows a rate prompt that neither back nor an outside tap can dismiss. The negative button resets
 * the "count_launch" preference to 0. The positive button opens the store page and sets
 * "finish_shows" to true, but only when a connection check passes; otherwise it writes nothing.
 * Either button closes the dialog, since AlertDialog buttons dismiss it after their listener runs.
 */
package com.pelvevan.kikoriki.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pelvevan.kikoriki.R;
import com.pelvevan.vod_engine.utils.SharedPreferencesSingleton;
import com.pelvevan.vod_engine.utils.Utils;

public class RateDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener {
    public static final String TAG = "RateDialogFragment";

    /**
     * The store page that the positive button opens with ACTION_VIEW.
     */
    private static final String SMESHARIKI_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=com.pelvevan.kikoriki";

    public static RateDialogFragment newInstance(){
        return new RateDialogFragment();
    }

    public RateDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment's own setting overrides the dialog's when it is shown.
        setCancelable(false);
        // The builder is also made non-cancelable, so the dialog itself ignores cancel requests
        // too.
        return new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setNegativeButton(R.string.rate_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Writes 0 to the count with apply, which stores it asynchronously;
                        // nothing else happens before the dialog closes.
                        SharedPreferences.Editor mEditor = SharedPreferencesSingleton.getInstance().edit();
                        mEditor.putInt("count_launch", 0);
                        mEditor.apply();
                    }
                })
                .setPositiveButton(R.string.rate_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Without a connection nothing is opened or stored, but the dialog still
                        // closes.
                        if (Utils.getInstance().checkInternetConnection()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SMESHARIKI_GOOGLE_PLAY));
                            startActivity(intent);
                            SharedPreferences.Editor editor = SharedPreferencesSingleton.getInstance().edit();
                            // The flag is written only after startActivity returns for the store
                            // page.
                            editor.putBoolean("finish_shows", true);
                            editor.apply();
                        }

                    }
                })
                .setOnKeyListener(this)
                .create();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // This consumes KEYCODE_BACK on both key down and key up, so back never closes the dialog.
        // Other keys pass through.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
