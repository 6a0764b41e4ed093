/*
 * Holds one int per full-screen ad network, with the same eight names as the double fields of
 * AdsFullScreen. The constructor sets five of them and leaves sonic, chartbooster and ogury at 0.
 */
package com.pelvevan.vod_engine.jsonrpc.gson.items;

public class AdsFullScreenPriority {

    public int admob;
    public int vungle;
    public int unityads;
    public int adcolony;
    public int applovin;
    public int sonic;
    public int chartbooster;
    public int ogury;

    public AdsFullScreenPriority() {
        super();
    }

    /**
     * Parameter order is admob, vungle, unityads, adcolony, applovin, which differs from the
     * AdsFullScreen constructor where applovin comes before adcolony, so callers must follow this
     * order.
     */
    public AdsFullScreenPriority(int admob, int vungle, int unityads, int adcolony, int applovin) {
        super();
        this.admob = admob;
        this.vungle = vungle;
        this.unityads = unityads;
        this.adcolony = adcolony;
        this.applovin = applovin;
    }

    @Override
    public String toString() {
        return "AdsFullScreenPriority{" +
                "admob=" + admob +
                ", vungle=" + vungle +
                ", unityads=" + unityads +
                ", adcolony=" + adcolony +
                ", applovin=" + applovin +
                ", sonic=" + sonic +
                ", chartbooster=" + chartbooster +
                ", ogury=" + ogury +
                '}';
    }
}
