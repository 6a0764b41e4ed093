/*
 * One subscription status entry. CheckSubscriptionLoader treats it as bought only when active is
 * true and time_end_mc is later than System.currentTimeMillis.
 */
package com.pelvevan.vod_engine.jsonrpc.gson.items;

public class CheckSubscriptionItem {

    public boolean active;
    public long time_start_mc;
    public long time_end_mc;

    @Override
    public String toString() {
        return "CheckSubscriptionItem{"
                + "active="
                + active
                + ", time_start_mc="
                + time_start_mc
                + ", time_end_mc="
                + time_end_mc
                + '}';
    }
}
