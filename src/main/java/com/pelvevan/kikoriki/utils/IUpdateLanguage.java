package com.pelvevan.kikoriki.utils;

/**
 * Fragments implement this to refresh their texts after the language changed.
 */
public interface IUpdateLanguage {

    void updateLanguage();
}
