/*
 * Holds one forecast location as plain string fields and converts them on read: coordinates to
 * doubles and annotation offsets to ints. The weather condition is attached separately through its
 * setter. The nested enum pairs six arrow positions with the string codes "0" to "5".
 */
package com.zallador.mdrmigration.model.weather;

/**
 * Model of a location item in the daily weather forecast
 */
public class MDRWeatherLocationItem {

    public String identifier;
    public String name;
    public String tag;
    public String coordinate_lat;
    public String coordinate_long;
    public String annotationXPos;
    public String annotationYPos;
    public String annotationArrowLocation;


    private MDRWeatherConditionItem weatherCondition;

    /**
     * Double.parseDouble throws on null or non-numeric text, so unlike the annotation getters this
     * has no fallback value.
     */
    public double getLat() {
        return Double.parseDouble(coordinate_lat);
    }

    public double getLong() {
        return Double.parseDouble(coordinate_long);
    }

    public String getAnnotationArrowLocation() {
        return annotationArrowLocation;
    }

    /**
     * Returns 0 when the field is null or not an integer string. For example, "12" gives 12, but
     * "12.5" gives 0 after printing the stack trace.
     */
    public int getAnnotationPosX() {
        int result = 0;
        if (annotationXPos != null)
            try {
                result = Integer.parseInt(annotationXPos);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        return result;
    }

    /**
     * Uses the same 0 fallback as getAnnotationPosX, applied to the Y offset.
     */
    public int getAnnotationPosY() {
        int result = 0;
        if (annotationYPos != null)
            try {
                result = Integer.parseInt(annotationYPos);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        return result;
    }

    public MDRWeatherConditionItem getWeatherCondition() {
        return weatherCondition;
    }

    public void setWeatherCondition(MDRWeatherConditionItem weatherCondition) {
        this.weatherCondition = weatherCondition;
    }

    public String getName() {
        return name;
    }

    public enum WeatherAnnotationArrowLocation {
        TOP_LEFT("0"),
        TOP_MIDDLE("1"),
        TOP_RIGHT("2"),
        BOTTOM_LEFT("3"),
        BOTTOM_MIDDLE("4"),
        BOTTOM_RIGHT("5");

        private String value;

        WeatherAnnotationArrowLocation(String value) {
            setValue(value);
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }
}
