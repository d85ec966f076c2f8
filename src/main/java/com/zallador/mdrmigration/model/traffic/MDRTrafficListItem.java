/*
 * Holds one traffic message as the raw feed strings and derives display data from them.
 * getTrafficListHeaderMessage, getTrafficListBodyMessage and getMapOverlayDescription combine MES0
 * to MES3 into text. getTypString turns the TYP code, and for TST also the MES2/MES3 wording, into
 * one of the STATUS_ labels, which getMapPopupIconId then maps to a pin drawable.
 * distanceMeter(lng, lat) only computes a distance from the first coordinate, so a caller must
 * pass its result to setDistanceToCurrentLocation or setDistanceMeter before sorting for distance
 * to affect compareTo.
 */
package com.zallador.mdrmigration.model.traffic;

import android.location.Location;

import com.google.gson.annotations.SerializedName;
import com.zallador.mdrmigration.R;

import java.util.Arrays;
import java.util.List;

/**
 * A traffic message parsed by Gson from the feed. Items are sorted by distance (those with one
 * first), then by MES0 text (those with one first). Equality depends only on the first
 * coordinate's meter value, or on identity.
 */
public class MDRTrafficListItem implements Comparable<MDRTrafficListItem>{
	
	/**
	 * These exact strings are what getTypString returns and what getStringForType and
	 * getMapPopupIconId compare against, so renaming one changes all three.
	 */
	public static final String STATUS_BAUSTELLE = "Baustelle";
	public static final String STATUS_BLITZER_FEST = "Fester Blitzer";
	public static final String STATUS_BLITZER_MOBIL = "Mobiler Blitzer";
	public static final String STATUS_STAU = "Stau";
	public static final String STATUS_STOERUNG = "Störung";
	
	/**
	 * Arrays.asList gives a fixed-size list, so add or remove on it throws
	 * UnsupportedOperationException.
	 */
	public static final List<String> STATUS = Arrays.asList(
			STATUS_BAUSTELLE, 
			STATUS_BLITZER_FEST,
		    STATUS_BLITZER_MOBIL,
		    STATUS_STAU,
		    STATUS_STOERUNG
		);
	
	
	/**
	 * Each annotation names the feed key Gson reads into the field; width and height carry none,
	 * so their keys are the field names themselves.
	 */
	@SerializedName("Timestamp")
	String timestamp;
	@SerializedName("BBOX")
	String bbox;
	String width;
	String height;
	
	@SerializedName("Layers")
	String layers;
	@SerializedName("@NUM")
	String num;
	@SerializedName("@TYP")
	String typ;
	@SerializedName("@Sort")
	String sort;
	@SerializedName("@STA")
	String sta;
	
	@SerializedName("@PRI")
	String pri;
	
	@SerializedName("@LDR")
	String ldr;
	@SerializedName("@EBF")
	String ebf;
	@SerializedName("MES0")
	String mes0;
	@SerializedName("MES1")
	String mes1;
	@SerializedName("MES2")
	String mes2;
	@SerializedName("MES3")
	String mes3;
	@SerializedName("UPT")
	String upt;
	/**
	 * Coordinate list from the "wgs84" key; only its first entry is used, by equals and by
	 * distanceMeter.
	 */
	@SerializedName("wgs84")
	List<MDRTrafficLngLatItem> lnglatItems;
	
	
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	
	public String getBbox() {
		return bbox;
	}

	public void setBbox(String bbox) {
		this.bbox = bbox;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}
	
	public String getLayers() {
		return layers;
	}


	public void setLayers(String layers) {
		this.layers = layers;
	}


	public String getNum() {
		return num;
	}


	public void setNum(String num) {
		this.num = num;
	}


	public String getTyp() {
		return typ;
	}


	public void setTyp(String typ) {
		this.typ = typ;
	}


	public String getSort() {
		return sort;
	}


	public void setSort(String sort) {
		this.sort = sort;
	}


	public String getSta() {
		return sta;
	}


	public void setSta(String sta) {
		this.sta = sta;
	}


	public String getPri() {
		return pri;
	}


	public void setPri(String pri) {
		this.pri = pri;
	}


	public String getLdr() {
		return ldr;
	}


	public void setLdr(String ldr) {
		this.ldr = ldr;
	}


	public String getEbf() {
		return ebf;
	}


	public void setEbf(String ebf) {
		this.ebf = ebf;
	}


	public String getMes0() {
		return mes0;
	}


	public void setMes0(String mes0) {
		this.mes0 = mes0;
	}


	public String getMes1() {
		return mes1;
	}


	public void setMes1(String mes1) {
		this.mes1 = mes1;
	}


	public String getMes2() {
		return mes2;
	}


	public void setMes2(String mes2) {
		this.mes2 = mes2;
	}


	public String getMes3() {
		return mes3;
	}


	public void setMes3(String mes3) {
		this.mes3 = mes3;
	}


	public String getUpt() {
		return upt;
	}


	public void setUpt(String upt) {
		this.upt = upt;
	}
	
	
	public List<MDRTrafficLngLatItem> getLnglatItems() {
		return lnglatItems;
	}
	public void setLnglatItems(List<MDRTrafficLngLatItem> lnglatItems) {
		this.lnglatItems = lnglatItems;
	}
	
	/**
	 * Assigns every feed field; distanceMeter is not a parameter, so a new item starts without a
	 * distance and sorts after items that have one.
	 */
	public MDRTrafficListItem(String timestamp, String bbox, String width,
			String height, String layers, String num, String typ, String sort,
			String sta, String pri, String ldr, String ebf, String mes0,
			String mes1, String mes2, String mes3, String upt,
			List<MDRTrafficLngLatItem> lnglatItems) {
		super();
		this.timestamp = timestamp;
		this.bbox = bbox;
		this.width = width;
		this.height = height;
		this.layers = layers;
		this.num = num;
		this.typ = typ;
		this.sort = sort;
		this.sta = sta;
		this.pri = pri;
		this.ldr = ldr;
		this.ebf = ebf;
		this.mes0 = mes0;
		this.mes1 = mes1;
		this.mes2 = mes2;
		this.mes3 = mes3;
		this.upt = upt;
		this.lnglatItems = lnglatItems;
	}


	/**
	 * Joins MES0 and MES1 with ", " when both are set, else returns whichever is set; with neither
	 * it falls back to getTypString, which can be "". Example: MES0 "A9", MES1 null gives "A9".
	 */
	public String getTrafficListHeaderMessage() {
		
		if ( getMes0() != null && getMes1() != null) {
			return getMes0() + ", " + getMes1();
			
		} else if ( getMes0() != null && getMes1() == null) {
			return getMes0();

		} else if ( getMes0() == null && getMes1() != null) {
			return getMes1();

		} else {
			return getTypString();
		}
		
	}

	/**
	 * Same joining rule on MES2 and MES3, but returns "" when neither is set.
	 */
	public String getTrafficListBodyMessage() {
		
		if ( getMes2() != null && getMes3() != null) {
			return getMes2() + ", " + getMes3();
			
		} else if ( getMes2() != null && getMes3() == null) {
			return getMes2();

		} else if ( getMes2() == null && getMes3() != null) {
			return getMes3();
		} else {
			return "";
		}
		
	}

	/**
	 * Joins the set MES fields with "\n" in order 0 to 3 and skips null ones. When MES0 is null
	 * the result starts with "\n", e.g. MES1 "x" alone gives "\nx".
	 */
	public String getMapOverlayDescription() {
		String description = "";
		
		if (getMes0() != null) {
			
			description = getMes0();
		}
		
		if (getMes1() != null) {
			
		
			description = description + "\n" + getMes1();
		}
		
		if (getMes2() != null) {
			
			description = description + "\n" + getMes2();
		}
		
		if (getMes3() != null) {
			
			description = description + "\n" + getMes3();
		}
		
		return description;
		
	}
	
	/**
	 * Matches TYP case-insensitively; a null or unmatched TYP gives "". For TST the result is
	 * STATUS_STAU when MES2 or MES3 contains "Stau" or "stockend" (case-sensitive contains), else
	 * STATUS_STOERUNG.
	 */
	public String getTypString() {
		if (getTyp() != null) {
			if (getTyp().equalsIgnoreCase("TST")) { 
				
				
				if ( (getMes2() != null && (getMes2().contains("Stau") || getMes2().contains("stockend")))
						|| (getMes3() != null && (getMes3().contains("Stau") || getMes3().contains("stockend")) )
						) {
					return STATUS_STAU;
				} else {
					return STATUS_STOERUNG;
				}
				
				
				
			} 

			if (getTyp().equalsIgnoreCase("TBL")) {
				
				return STATUS_BLITZER_MOBIL;
				
			}
			
			if (getTyp().equalsIgnoreCase("TFB")) {
				
				return STATUS_BLITZER_FEST;
				
			}

			if (getTyp().equalsIgnoreCase("TBS")) {
				
				return STATUS_BAUSTELLE;
				
			}

			
		} 
		return "";
	}
	
	/**
	 * Inverse of getTypString, ignoring case; strType must be non-null. STATUS_STAU and
	 * STATUS_STOERUNG both map to "TST", so that distinction is lost going back. Unmatched labels
	 * give "".
	 */
	public static String getStringForType(String strType) {

		if (strType.equalsIgnoreCase(STATUS_STAU) || strType.equalsIgnoreCase(STATUS_STOERUNG)) { 
			
			return "TST";
			
		} else if (strType.equalsIgnoreCase(STATUS_BLITZER_MOBIL)) {
			
			return "TBL";
			
		} else if (strType.equalsIgnoreCase(STATUS_BLITZER_FEST)) {
			
			return "TFB";
			
		} else if (strType.equalsIgnoreCase(STATUS_BAUSTELLE)) {
			
			return "TBS";
			
		} else {
			
			return "";
		
		}

	}

	/**
	 * Null MES fields appear as the text "null" here.
	 */
	@Override
	public String toString() {
		return mes0 + " " + mes1 + " " + mes2 + " " + mes3;
	}
	
	
	/**
	 * An item equals itself, and another item only if both have a non-empty coordinate list whose
	 * first entries carry equal, non-null meter values.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof MDRTrafficListItem)) 
			return false;
		
		// Stays false unless both lists and both first meter values are present, so such items
		// equal only themselves.
		boolean returnValue = false;
		MDRTrafficListItem anotherItem = ((MDRTrafficListItem) o);
		
		if (lnglatItems != null && anotherItem.lnglatItems != null) {
		
			if (lnglatItems.size() != 0 && anotherItem.lnglatItems.size() !=0 ){
			
				if (lnglatItems.get(0).getMeter() != null && anotherItem.lnglatItems.get(0).getMeter() != null ) {
					
					returnValue = lnglatItems.get(0).getMeter().equals(anotherItem.lnglatItems.get(0).getMeter());
					
				}
			
			}
			
		}
		
		return returnValue;
	}
	
	
	@Override
	public int compareTo(MDRTrafficListItem another) {

		// Equal items compare as 0. Distance is used before MES0; an item with a distance (else with
		// a MES0) comes before one without, and two items without either compare as 0.
		if (equals(another)) {
			
			return 0;
			
		} else {
		
			if (distanceMeter != null && another.distanceMeter !=null ) {
			
				// Float.compareTo sorts ascending, so the nearer item comes first.
				return distanceMeter.compareTo(another.distanceMeter);
			}
			
			if (distanceMeter != null || another.distanceMeter != null) {
				return distanceMeter != null ? -1 : 1;
			}
			
			if (mes0 != null && another.mes0 !=null ) {
				
				// String.compareTo is case-sensitive, so "Z..." sorts before "a...".
				return mes0.compareTo(another.mes0);
			}
			
		}
		
		return mes0 != null ? -1 : another.mes0 != null ? 1 : 0;
	}
	
	/**
	 * Each branch overwrites the initial pin_red. A type that getTypString does not recognise
	 * yields "", which falls to the last branch and returns 0.
	 */
	public int getMapPopupIconId() {
		int iconId = R.drawable.pin_red;
		
		if ( getTypString().equals(STATUS_BAUSTELLE)) {
			iconId = R.drawable.pin_orange;
		} else if ( getTypString().equals(STATUS_STAU)) {
			iconId = R.drawable.pin_blue;
		} else if ( getTypString().equals(STATUS_BLITZER_FEST) || getTypString().equals(STATUS_BLITZER_MOBIL)) {
			iconId = R.drawable.pin_red;
		} else if ( getTypString().equals(STATUS_STOERUNG)) {
			iconId = R.drawable.pin_gray;
		} else {
			// unknown type: no icon
			iconId = 0;
		}
		
		return iconId;
	}
	
	/**
	 * Arguments are longitude first, then latitude. Needs a non-null, non-empty coordinate list
	 * whose first entry has numeric strings. Location.distanceTo returns meters; the result is not
	 * stored on the item.
	 */
	public Float distanceMeter(double actualPositionLng, double actualPositionLat) {
		
		Location actualPosition = new Location("actualPosition");
		actualPosition.setLongitude(actualPositionLng);
		actualPosition.setLatitude(actualPositionLat);
		
		Location MessageItemPosition = new Location("MessageItemPosition");
		MessageItemPosition.setLongitude(getLnglatItems().get(0).getLng());
		MessageItemPosition.setLatitude(getLnglatItems().get(0).getLat());
		
		
		
		return actualPosition.distanceTo(MessageItemPosition);
	}
	
	/**
	 * Same effect as setDistanceMeter.
	 */
	public void setDistanceToCurrentLocation(Float distance) {
		
		this.distanceMeter = distance;
		
	}
	
	/**
	 * Null until a distance is set. compareTo orders by it when both items have one, else puts the
	 * item with one first.
	 */
	private Float distanceMeter;

	public Float getDistanceMeter() {
		return distanceMeter;
	}

	public void setDistanceMeter(Float distanceMeter) {
		this.distanceMeter = distanceMeter;
	}
	
	
}
