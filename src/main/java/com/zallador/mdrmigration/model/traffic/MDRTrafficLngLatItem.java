/*
 * Holds one coordinate as raw feed strings, parsed on each read, plus a meter value that
 * MDRTrafficListItem.equals compares.
 */
package com.zallador.mdrmigration.model.traffic;

import com.google.gson.annotations.SerializedName;

public class MDRTrafficLngLatItem {
	
	
	@SerializedName("@lng")
	String lng;
	@SerializedName("@lat")
	String lat;
	
	private Float meter;
	
	
	/**
	 * Double.valueOf throws on a null or non-numeric string.
	 */
	public Double getLng() {
		return Double.valueOf(lng);
	}

	public Double getLat() {
		return Double.valueOf(lat);
	}

	public Float getMeter() {
		return meter;
	}

	public void setMeter(Float meter) {
		this.meter = meter;
	}

	public MDRTrafficLngLatItem(String lng, String lat, Float meter) {
		super();
		this.lng = lng;
		this.lat = lat;
		this.meter = meter;
	}

}
