/*
 * Lets a fragment handle the back key when its host forwards it.
 */
package com.pelvevan.kikoriki.fragments;

public interface OnBackButtonListener {

    void onBackPressed();
}
