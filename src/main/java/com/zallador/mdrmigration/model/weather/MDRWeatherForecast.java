/*
 * Mutable container for forecast texts that MDRWeatherConfig's listener fills: date and
 * today/tomorrow from response 501, week text and outlook from 502, Baltic text from 511. Fields
 * stay null until their response has been parsed.
 */
package com.zallador.mdrmigration.model.weather;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MDRWeatherForecast {
	
	private List<HashMap<String, String>> outlookHashMaps;
	private String todayDescription;
	private String tomorrowDescription;
	private String weekDescription;
	
	private String todayHeadline;
	private String tomorrowHeadline;
	private String weekHeadline;
	private String balticHeadline;
	private String balticDescription;
	private String snowDescription;
	private Date date;


	public MDRWeatherForecast() {
		super();
		
		// Starts empty so readers see no rows rather than null before response 502 arrives.
		outlookHashMaps = new ArrayList<HashMap<String,String>>();
	}

	/**
	 * Each map holds the keys "name", "min" and "max", in column order.
	 */
	public List<HashMap<String, String>> getOutlookHashMaps() {
		return outlookHashMaps;
	}

	/**
	 * Stores the given list itself; no copy is made.
	 */
	public void setOutlookHashMaps(List<HashMap<String, String>> result) {
		this.outlookHashMaps = result;
	}

	/**
	 * Null until response 501 yields a parseable first line.
	 */
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getTodayDescription() {
		return todayDescription;
	}

	public void setTodayDescription(String todayDescription) {
		this.todayDescription = todayDescription;
	}

	public String getTomorrowDescription() {
		return tomorrowDescription;
	}

	public void setTomorrowDescription(String tomorrowDescription) {
		this.tomorrowDescription = tomorrowDescription;
	}

	public String getWeekDescription() {
		return weekDescription;
	}

	public void setWeekDescription(String weekDescription) {
		this.weekDescription = weekDescription;
	}

	public String getTodayHeadline() {
		return todayHeadline;
	}

	public void setTodayHeadline(String todayHeadline) {
		this.todayHeadline = todayHeadline;
	}

	public String getTomorrowHeadline() {
		return tomorrowHeadline;
	}

	public void setTomorrowHeadline(String tomorrowHeadline) {
		this.tomorrowHeadline = tomorrowHeadline;
	}

	public String getWeekHeadline() {
		return weekHeadline;
	}

	public void setWeekHeadline(String weekHeadline) {
		this.weekHeadline = weekHeadline;
	}

	public String getBalticDescription() {
		return balticDescription;
	}

	public void setBalticDescription(String balticDescription) {
		this.balticDescription = balticDescription;
	}

	public String getBalticHeadline() {
		return balticHeadline;
	}

	public void setBalticHeadline(String balticHeadline) {
		this.balticHeadline = balticHeadline;
	}

	public String getSnowDescription() {
		return snowDescription;
	}

	/**
	 * Only this setter writes snowDescription.
	 */
	public void setSnowDescription(String snowDescription) {
		this.snowDescription = snowDescription;
	}

	/**
	 * The outlook list is left out of this text.
	 */
	@Override
	public String toString() {
		return "MDRWeatherForecast [balticDescription=" + balticDescription
				+ ", balticHeadline=" + balticHeadline + ", date=" + date
				+ ", snowDescription=" + snowDescription
				+ ", todayDescription=" + todayDescription + ", todayHeadline="
				+ todayHeadline + ", tomorrowDescription="
				+ tomorrowDescription + ", tomorrowHeadline=" + tomorrowHeadline
				+ ", weekDescription=" + weekDescription + ", weekHeadline="
				+ weekHeadline + "]";
	}
	
}
