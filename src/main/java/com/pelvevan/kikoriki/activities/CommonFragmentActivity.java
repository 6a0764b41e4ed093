/*
 * Base activity that reapplies the system UI visibility through Utils whenever its window gains
 * focus, but only when the concrete subclass implements IImersiveMode, so subclasses opt in by
 * implementing it.
 */
package com.pelvevan.kikoriki.activities;

import android.support.v4.app.FragmentActivity;

import com.pelvevan.vod_engine.utils.IImersiveMode;
import com.pelvevan.vod_engine.utils.Utils;

public class CommonFragmentActivity extends FragmentActivity {

    private static final String TAG = "CommonFragmentActivity";

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (this instanceof IImersiveMode && hasFocus) {
            Utils.getInstance().setSystemUiVisibility(getWindow());
        }
    }

}
