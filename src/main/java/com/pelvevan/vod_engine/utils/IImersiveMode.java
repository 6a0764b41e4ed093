/*
 * Empty interface with no members; it adds no behaviour itself.
 */
package com.pelvevan.vod_engine.utils;

public interface IImersiveMode {
}
