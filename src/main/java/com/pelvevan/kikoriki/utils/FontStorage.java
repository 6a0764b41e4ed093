/*
 * Loads the app's three typefaces into a lazily created singleton. init must run before the
 * getters are used, since each getter returns null until then. Calling init again replaces all
 * three fields with new Typeface objects made from the same asset files.
 */
package com.pelvevan.kikoriki.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces, loaded once from the assets' fonts folder.
 */
public class FontStorage {

    private static FontStorage instance;
    private Typeface rotondaC;
    private Typeface rotondaCBold;
    private Typeface smesharikiBlackGleams;

    private FontStorage() {
    }

    public static FontStorage getInstance() {
        if (instance == null)
            instance = new FontStorage();
        return instance;
    }

    /**
     * Fills the fields of the shared instance in place, so code that already holds getInstance()
     * sees the fonts once this returns.
     */
    public static void init(Context context) {
        FontStorage fontStorage = getInstance();
        fontStorage.rotondaC = Typeface.createFromAsset(context.getAssets(), "fonts/RotondaC.ttf");
        fontStorage.rotondaCBold = Typeface.createFromAsset(context.getAssets(), "fonts/RotondaC-Bold.ttf");
        fontStorage.smesharikiBlackGleams = Typeface.createFromAsset(context.getAssets(), "fonts/SmesharikiBlackGleams.ttf");
    }

    public Typeface getRotondaC() {
        return rotondaC;
    }

    public Typeface getRotondaCBold() {
        return rotondaCBold;
    }

    public Typeface getSmesharikiBlackGleams() {
        return smesharikiBlackGleams;
    }
}
