/*
 * Currency code constants; the only one is the rouble.
 */
package com.pelvevan.vod_engine.utils;

public interface CurrencyCode {

    String RUB = "RUB";

}
