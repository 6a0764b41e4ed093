/*
 * Holds one double per full-screen ad network. The five-argument constructor fills only the first
 * five, so sonic, chartbooster and ogury stay at 0.0 unless assigned afterwards. toString prints
 * all eight.
 */
package com.pelvevan.vod_engine.jsonrpc.gson.items;

public class AdsFullScreen {
	
	public double admob;
	public double vungle;
	public double unityads;
	public double applovin;
	public double adcolony;
	public double sonic;
	public double chartbooster;
	public double ogury;

	public AdsFullScreen() {
		super();
	}
	
	public AdsFullScreen(double admob, double vungle, double unityads,
			double applovin, double adcolony) {
		super();
		this.admob = admob;
		this.vungle = vungle;
		this.unityads = unityads;
		this.applovin = applovin;
		this.adcolony = adcolony;
	}

	@Override
	public String toString() {
		return "AdsFullScreen{" +
				"admob=" + admob +
				", vungle=" + vungle +
				", unityads=" + unityads +
				", applovin=" + applovin +
				", adcolony=" + adcolony +
				", sonic=" + sonic +
				", chartbooster=" + chartbooster +
				", ogury=" + ogury +
				'}';
	}
}
