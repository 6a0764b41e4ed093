/*
 * Closes the fragment identified by the given key string.
 */
package com.pelvevan.kikoriki.fragments;

public interface OnCloseFragmentListener {

    void close(String fragmentKey);
}
