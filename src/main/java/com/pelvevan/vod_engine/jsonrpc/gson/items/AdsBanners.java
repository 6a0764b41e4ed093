/*
 * Holds two numeric banner settings; the one-argument constructor sets admob and leaves smato at
 * 0.0.
 */
package com.pelvevan.vod_engine.jsonrpc.gson.items;

public class AdsBanners {
	
	public double admob;
	public double smato;
	
	public AdsBanners() {}
	
	public AdsBanners(double admob) {
		super();
		this.admob = admob;
	}

	@Override
	public String toString() {
		return "AdsBanners{" +
				"admob=" + admob +
				", smato=" + smato +
				'}';
	}
}
