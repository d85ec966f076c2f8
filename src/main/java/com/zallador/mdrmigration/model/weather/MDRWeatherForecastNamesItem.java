/*
 * Seven public string fields, assigned as parsed from weather XML.
 */
package com.zallador.mdrmigration.model.weather;

public class MDRWeatherForecastNamesItem {
	
	public String Mo;
	public String Di;
	public String Mi;
	public String Do;
	public String Fr;
	public String Sa;
	public String So;
	
}
