/*
 * Built from parsed WeatherXML. It copies the condition texts, forecast names, regions and URLs,
 * and queues one Volley GET per URL on MainActivity.mRequestQueue, so that queue must exist before
 * construction. Each response reaches a WeatherURLSuccessListener tagged with its URL identifier.
 * 501, 502 and 511 fill fields of the shared forecast by regex. 503 to 505 write condition items
 * into matching region locations and may set the reference date. Responses can arrive in any
 * order, so forecast fields and location data fill in over time.
 */
package com.zallador.mdrmigration.model.weather;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.zallador.mdrmigration.MainActivity;
import com.zallador.mdrmigration.xml.WeatherXML;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MDRWeatherConfig {
	
	/**
	 * Group 1 is the first line, group 2 the next line before an optional ';', and group 3 the
	 * text up to the next ';'. Example: "X\nHead;\nBody;" gives "Head" and "Body".
	 */
	private static Pattern pattern511 = Pattern.compile("^(.+)\\n([^;]+?);?\\n([^;]+);");
	
	private static Pattern pattern501 = Pattern.compile("^(.+)\\n(.+)\\n([^;]+);\\n(.+)\\n([^;]+);");

	/**
	 * Groups 4 to 6 are each a single full line ending in "\n", so a response without a newline
	 * after the sixth part does not match.
	 */
	private static Pattern pattern502 = 
			Pattern.compile("^(.+)\\n([^;]+);?\\n([^;]+);\\n([^\\n]+)\\n([^\\n]+)\\n([^\\n]+)\\n");

	/**
	 * Compared with Integer.parseInt of each URL item's identifier in onResponse.
	 */
	private static final int MIWeatherURLIdentifier501 = 501;
	private static final int MIWeatherURLIdentifier502 = 502;
	private static final int MIWeatherURLIdentifier503 = 503;
	private static final int MIWeatherURLIdentifier504 = 504;
	private static final int MIWeatherURLIdentifier505 = 505;
	private static final int MIWeatherURLIdentifier511 = 511;
	/**
	 * Maps condition code to description; a repeated code keeps the last description.
	 */
	private HashMap<String, String> conditions = new HashMap<String, String>();
	private MDRWeatherForecastNamesItem forecastNames;
	private List<MDRWeatherRegionItem> regions;
	private HashMap<String, String> weatherUrls = new HashMap<String, String>();

	/**
	 * volatile makes a forecast swapped in by setForecast visible to other threads; it does not
	 * order the listeners' writes to that object's fields.
	 */
	private volatile MDRWeatherForecast forecast = new MDRWeatherForecast();
	
	private Date referenceDate;
	/**
	 * Requires weather, conditions.item, urls.item and regions in parseXML to be non-null.
	 */
	public MDRWeatherConfig(WeatherXML parseXML) {
		for (int i = 0; i < parseXML.weather.conditions.item.size(); i++) {
			conditions.put(parseXML.weather.conditions.item.get(i).code,
					parseXML.weather.conditions.item.get(i).description);
		}
		forecastNames = parseXML.weather.forecastnames;
		regions = parseXML.weather.regions.item;

		for (int i = 0; i < parseXML.weather.urls.item.size(); i++) {
			weatherUrls.put(parseXML.weather.urls.item.get(i).identifier,
					parseXML.weather.urls.item.get(i).url);

			// The error listener is null, so a failed request produces no callback here and leaves
			// its fields unset.
			MainActivity.mRequestQueue.add(new StringRequest(
					parseXML.weather.urls.item.get(i).url,
					new WeatherURLSuccessListener(parseXML.weather.urls.item
							.get(i).identifier), null));

		}
	}
	
	/**
	 * Non-static, so it writes into the enclosing config's forecast and referenceDate.
	 */
	public class WeatherURLSuccessListener implements Response.Listener<String> {

		private String identifier;

		public WeatherURLSuccessListener(String identifier) {

			this.identifier = identifier;

		}
		
		/**
		 * Each listener has its own formatter, using the default locale and time zone.
		 */
		private SimpleDateFormat sdf_yyyMMddHHmm = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		@Override
		public void onResponse(String response) {

			Matcher m;

			// A non-numeric identifier throws NumberFormatException here; unknown numbers fall to
			// default.
			switch (Integer.parseInt(identifier)) {

			case MIWeatherURLIdentifier501:

				m = pattern501.matcher(response);

				if (m.find()) {

					
					if (m.groupCount() == 5) {
					
						String datestr = m.group(1);
						
						if (datestr != null) {
						try {
							// A parse failure is ignored and the earlier date is kept.
							forecast.setDate(sdf_yyyMMddHHmm.parse(datestr.trim()));
						} catch (Exception ex) {
						}
						}
						forecast.setTodayHeadline(m.group(2));
						forecast.setTodayDescription(m.group(3));
						
						forecast.setTomorrowHeadline(m.group(4));
						forecast.setTomorrowDescription(m.group(5));
						
					} 
				}

				break;

			case MIWeatherURLIdentifier502:

				m = pattern502.matcher(response);

				if (m.find()) {

					if (m.groupCount() == 6) {
						
						// Group 1 of this response is not used.
						forecast.setWeekHeadline(m.group(2));
						forecast.setWeekDescription(m.group(3));
						
						 String[] names = TextUtils.split(m.group(4), ";");
						 
						 String[] maxtemperatures = TextUtils.split(m.group(5), ";");
						 String[] mintemperatures = TextUtils.split(m.group(6), ";");
						
						if ( (names != null) && (maxtemperatures != null) && (mintemperatures != null) ) {
							
							List<HashMap<String, String>> result = new ArrayList<HashMap<String,String>>();
							
							for (int i = 0; i < names.length; i++) {
								
								// temperature rows are offset by one column relative to the names
								if ( (mintemperatures.length > (i +1)) && (maxtemperatures.length > (i +1)) ) {
								
									HashMap<String, String> dayOutlook = new HashMap<String, String>();
									
									dayOutlook.put("name", names[i]);
									dayOutlook.put("min", mintemperatures[i+1]);
									dayOutlook.put("max", maxtemperatures[i+1]);
									
									result.add(dayOutlook);
									
								}
							}
							// Replaces the list as a whole, so holders of the old list keep the
							// old data.
							forecast.setOutlookHashMaps(result);
						}
						
					}
				}

				break;

			case MIWeatherURLIdentifier503:

			case MIWeatherURLIdentifier504:

			case MIWeatherURLIdentifier505:

				// 1. Punkte detektieren, 2. Zerlegen, 3. Zuordnen, 4. Auswerten
				// der Wetterinformationen

				String[] lines = TextUtils.split(response.replaceAll("\r\n", "\n"),"\n");

				for (String cl : lines) {

					String line = cl.trim();

					String[] components = TextUtils.split(line, ";");
					// Any line without exactly four ';' fields is tried as a date and then
					// skipped. TextUtils.split keeps empty strings, so a trailing ';' makes five
					// fields.
					if (components.length != 4) {

						try {
							
							// When several lines parse as dates, the last one wins.
							setReferenceDate(sdf_yyyMMddHHmm.parse(line.trim()));
							
						} catch (ParseException ex) {
							// Refernece data can not be determined.
						}
						continue;
					}

					// The same name can match locations in several regions; each one is filled.
					List<MDRWeatherLocationItem> wli = getLocationWithName(components[0]);
					
					for (MDRWeatherLocationItem item : wli) {
						
						// Because the first condition set is kept, which of 503, 504 or 505 fills
						// a location depends on which response arrives first.
						if (item.getWeatherCondition() == null) {

							// Wetterdaten zuordnen (findet den Ort, setzt die Wetterdaten,
							// wenn diese nicht schon gesetzt wurden. Also die Daten mit
							// der höheren Priorität
							MDRWeatherConditionItem wci = new MDRWeatherConditionItem();

							// Each field that does not parse becomes null instead of rejecting the
							// line.
							wci.setTemperature(components[1]);
							wci.setRainIndicator(components[2]);
							wci.setCode(components[3]);

							item.setWeatherCondition(wci);
							
						}
						
					}
					

				}

				break;

			case MIWeatherURLIdentifier511:

				m = pattern511.matcher(response);

				if (m.find()) {

					if (m.groupCount() == 3) {

						// Group 1 is not used.
						forecast.setBalticHeadline(m.group(2));
						forecast.setBalticDescription(m.group(3));
						
					}
					
				}

				break;

			default:

				break;

			}

		}

	}

	public HashMap<String, String> getConditions() {
		return conditions;
	}

	public MDRWeatherForecastNamesItem getForecastNames() {
		return forecastNames;
	}

	public List<MDRWeatherRegionItem> getRegions() {
		return regions;
	}

	public HashMap<String, String> getWeatherUrls() {
		return weatherUrls;
	}
	
	/**
	 * Returns an empty list, never null, when regions is null or empty or no region has the name.
	 */
	public List<MDRWeatherLocationItem> getLocationWithName(String locationName) {
		
		List<MDRWeatherLocationItem> list = new ArrayList<MDRWeatherLocationItem>();
		
		if (regions != null && regions.size() != 0) {
			
			for (MDRWeatherRegionItem ri : regions) {
			
				MDRWeatherLocationItem l = ri.getLocationWithName(locationName); 
				
				if (l != null ) {
					list.add(l);
				
				}
			}
		}
		
		return list;
		
	}

	/**
	 * The listeners mutate this object in place, so its fields can change after it has been
	 * returned.
	 */
	public MDRWeatherForecast getForecast() {
		return forecast;
	}

	public void setForecast(MDRWeatherForecast forecast) {
		this.forecast = forecast;
	}

	public Date getReferenceDate() {
		return referenceDate;
	}

	public void setReferenceDate(Date referenceDate) {
		this.referenceDate = referenceDate;
	}

	
}
