package com.pelvevan.kikoriki.utils;

/**
 * The two sections of the main screen: cartoons ("mults") and the ABC ("alphabet").
 */
public enum Section {
    Mults,
    Alphabets;

    public static boolean isMults(Section section) {
        return section == Mults;
    }

    public static boolean isAlphabets(Section section) {
        return section == Alphabets;
    }
}
