/*
 * Keeps the application context and the Settings object in a lazily created singleton. init must
 * run before any instance method that reads the context: screen, network, toast and dialog
 * helpers. Screen metrics, size classes and network state are read fresh on each call, not cached.
 * getSettings returns null until setSettings has run. The static helpers need no init, except
 * getAppId, which returns null until then.
 */
package com.pelvevan.vod_engine.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Singleton holding the app's Settings and the context given to init, with screen, network,
 * price and dialog helpers.
 */
public class Utils {

    /**
     * Micros per currency unit, so a price of 1.00 is 1000000 micros.
     */
    private static final long MICRO_UNIT = 1000000L;
    private static Utils instance;
    private Context context;
    private Settings settings;

    private Utils() {
    }

    public static Utils getInstance() {
        if (instance == null)
            instance = new Utils();
        return instance;
    }

    public static void init(Context context) {
        // Only the application context is kept, so the singleton holds no activity alive.
        getInstance().context = context.getApplicationContext();
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    /**
     * SQL list of the ids, e.g. "(1,2)"; null for no ids.
     */
    public static String union(List<Integer> ids) {
        // Returns null rather than "()" for no ids, so callers must check before building a query.
        if (ids == null || ids.isEmpty())
            return null;
        StringBuilder result = new StringBuilder("(");
        for (Integer id : ids) {
            // A comma goes before every id but the first, because the builder is longer than 1
            // only after an id was appended. For [1, 2] the builder goes "(", "(1", "(1,2", then
            // "(1,2)".
            if (result.length() > 1)
                result.append(',');
            result.append(id);
        }
        return result.append(')').toString();
    }

    private DisplayMetrics getDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public int getWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public int getHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public boolean isTablet() {
        // smallestScreenWidthDp is the shorter side in dp, so the answer is the same in both
        // orientations. A 1280x800 dp screen gives 800, which counts as a tablet.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    private int getScreenSize() {
        // Keeps only the size bits of screenLayout. The size constants rise from small to xlarge,
        // so isLarge's >= also accepts xlarge, while isXLarge matches xlarge alone.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public boolean isLarge() {
        return getScreenSize() >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isXLarge() {
        return getScreenSize() == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public boolean isMdpi() {
        return context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM;
    }

    private NetworkInfo getActiveNetwork() {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public boolean checkInternetConnection() {
        NetworkInfo networkInfo = getActiveNetwork();
        // No active network gives null, which counts as offline. A network that exists but is not
        // yet connected also counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when the active network is a mobile (cellular) one.
     */
    public boolean isMobile() {
        NetworkInfo networkInfo = getActiveNetwork();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * "#AARRGGBB" for Color.parseColor, e.g. (0.5f, "3c0432") gives "#7F3C0432".
     */
    public String getColorWithAlpha(float alpha, String rgb) {
        // (int) truncates, so 0.5f * 255 = 127.5 becomes 127, which is 7F. alpha is expected to
        // lie between 0 and 1, because above 1 the value exceeds FF and prints as three hex
        // digits. rgb must be six hex digits with no '#'.
        return String.format("#%02X%s", (int) (alpha * 255), rgb.toUpperCase(Locale.US));
    }

    public void dialogShow(Context context, int titleId, int messageId, int buttonId) {
        // Uses the context passed in, not the stored one. A dialog needs a window, so this must be
        // an activity's context. The button only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(buttonId, null)
                .show();
    }

    /**
     * Safe from any thread: the toast is posted to the main thread.
     */
    public void showToast(final int stringId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Uses the application context stored by init, so init must have run before the
                // post executes.
                Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public long getMicroUnit() {
        return MICRO_UNIT;
    }

    /**
     * A price in micros, e.g. "149990000", as "149.99" and the currency's symbol.
     */
    public String getPrice(String priceMicros, String currencyCode) {
        // "149990000" / 1000000.0 = 149.99. %.2f rounds to two places in the default locale, so
        // the separator may be a comma. Long.parseLong throws NumberFormatException on null or
        // non-numeric text.
        return String.format("%.2f %s", Long.parseLong(priceMicros) / (double) MICRO_UNIT, getCurrency(currencyCode));
    }

    /**
     * The symbol of the currency; roubles when none is given.
     */
    public String getCurrency(String currencyCode) {
        // Currency.getInstance throws IllegalArgumentException for a code it does not know. The
        // symbol that getSymbol returns depends on the default locale.
        return Currency.getInstance(currencyCode == null ? CurrencyCode.RUB : currencyCode).getSymbol();
    }

    public void setSystemUiVisibility(Window window) {
        // The immersive flags exist only from KitKat on, so older devices keep their window as it
        // is. With IMMERSIVE_STICKY, bars that a swipe reveals hide again by themselves.
        if (Build.VERSION.SDK_INT >= Constants.API_LEVEL.KITKAT) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getTimeUTC() {
        // SimpleDateFormat is not thread-safe, so a new one per call lets any thread call this.
        // Locale.US keeps the digits ASCII, and the literal 'UTC' follows the time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'UTC'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    public static String getDefaultCountry() {
        // The default locale's country code, which is empty when the locale has no country.
        return Locale.getDefault().getCountry();
    }

    public static String getAppId() {
        // Returns null before init instead of throwing.
        return getInstance().context == null ? null : getInstance().context.getPackageName();
    }
}
