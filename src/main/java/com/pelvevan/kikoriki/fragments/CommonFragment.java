/*
 * Base for fragments that close themselves by asking their host activity, which is cast to
 * OnCloseFragmentListener on attach and throws ClassCastException if it does not implement it.
 * close is silently ignored while detached.
 */
package com.pelvevan.kikoriki.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class CommonFragment extends Fragment {
    private static final String TAG = "CommonFragment";

    private OnCloseFragmentListener onCloseFragmentListener;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        onCloseFragmentListener = (OnCloseFragmentListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        onCloseFragmentListener = null;
    }

    protected void close(final String sender) {
        if (onCloseFragmentListener != null) {
            onCloseFragmentListener.close(sender);
        }
    }

}
