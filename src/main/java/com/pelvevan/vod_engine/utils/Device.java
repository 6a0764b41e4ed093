/*
 * Lists the device kinds and gives the lowercase suffix for each.
 */
package com.pelvevan.vod_engine.utils;

public enum Device {
    IPHONE, IPHONE_RETINA, IPAD, IPAD_RETINA;

    public static String getSuffix(Device device) {
        String result = null;
        // Each constant maps to its own lowercase name; a null device throws NullPointerException
        // at the switch.
        switch (device) {
            case IPHONE:
                result = "iphone";
                break;
            case IPHONE_RETINA:
                result = "iphone_retina";
                break;
            case IPAD:
                result = "ipad";
                break;
            case IPAD_RETINA:
                result = "ipad_retina";
                break;
            default:
                result = "iphone";
                break;
        }

        return result;
    }

}
