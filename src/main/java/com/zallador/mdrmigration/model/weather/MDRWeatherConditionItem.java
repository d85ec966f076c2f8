/*
 * Holds one location's weather values. The setters take strings, parse them to Integer, and store
 * null when parsing fails. The descriptions are worked out when first read and then cached: the
 * weather text comes from the config's conditions map by code, and the temperature text comes from
 * the number. "?" stands in when the source value is missing.
 */
package com.zallador.mdrmigration.model.weather;

import com.zallador.mdrmigration.model.MDRJumpConfig;

public class MDRWeatherConditionItem {

	private Integer temperature;
	private Integer code;
	private Integer rainIndicator;
	private String weatherDescription;
	private String weatherExtentedDescription;
	private String temperatureDescription;
	
	public Integer getTemperature() {
		return temperature;
	}
	/**
	 * Integer.parseInt rejects null, blanks and surrounding spaces, so "-3" stores -3 but " 5" or
	 * "abc" store null.
	 */
	public void setTemperature(String temperatureString) {
		try {
			temperature = Integer.parseInt(temperatureString);
			
		} catch (Exception ex) {
			
			temperature = null;
		}
	}
	public Integer getCode() {
		return code;
		
	}
	public void setCode(String codeString) {
		
		try {
			code = Integer.parseInt(codeString);
		} catch (Exception ex) {
			
		code = null;
		}
	}
	public Integer getRainIndicator() {
		return rainIndicator;
	}
	public void setRainIndicator(String rainIndicatorString) {
		
		try {
			rainIndicator = Integer.parseInt(rainIndicatorString);
		} catch (Exception ex) {
		
		rainIndicator = null;
		}
	}
	/**
	 * A null code returns "?" without caching. Otherwise the text is looked up once by the code as
	 * a string and cached, so a later setCode does not change it; a code missing from the map
	 * gives null and is looked up again on the next call.
	 */
	public String getWeatherDescription() {
		
		if (code == null) {
			
			return "?";
			
		} else {
		
			if (weatherDescription == null) {
				weatherDescription = MDRJumpConfig.getInstance().getWeatherConfig().getConditions().get(String.valueOf(code));
			}
		
		}
		
		return weatherDescription;
	}
	public void setWeatherDescription(String weatherDescription) {
		this.weatherDescription = weatherDescription;
	}
	public String getWeatherExtentedDescription() {
		return weatherExtentedDescription;
	}
	public void setWeatherExtentedDescription(String weatherExtentedDescription) {
		this.weatherExtentedDescription = weatherExtentedDescription;
	}
	
	/**
	 * Once cached, a later setTemperature no longer changes this text; with no cache and no
	 * temperature it returns "?".
	 */
	public String getTemperatureDescription() {
		if (temperatureDescription == null) {
		
			if (temperature == null) {
			
				return "?";
			
			} else {
			
				temperatureDescription = String.valueOf(temperature);
			}
		}
		
		return temperatureDescription;
	}
	public void setTemperatureDescription(String temperatureDescription) {
		this.temperatureDescription = temperatureDescription;
	}
	
	/**
	 * Calls the description getters, so printing can trigger the lookup and fill the caches.
	 */
	@Override
	public String toString() {
		return "MDRWeatherConditionItem [code=" + code + ", rainIndicator="
				+ rainIndicator + ", temperature=" + temperature
				+ ", temperatureDescription=" + getTemperatureDescription() + ", weatherDescription="
				+ getWeatherDescription() + ", weatherExtentedDescription="
				+ weatherExtentedDescription + "]";
	}
	
	
	
	
}
