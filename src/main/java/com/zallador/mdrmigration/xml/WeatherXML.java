/*
 * Holds the weather configuration: forecast names, region items, named URLs and the condition
 * list. URL items read identifier and url from "@identifier" and "@url". Condition items pair a
 * code with its description, read from "@code" and "@description".
 */
package com.zallador.mdrmigration.xml;

import com.google.gson.annotations.SerializedName;
import com.zallador.mdrmigration.model.weather.MDRWeatherForecastNamesItem;
import com.zallador.mdrmigration.model.weather.MDRWeatherRegionItem;

import java.util.List;

public class WeatherXML {
    public Weather weather;

    public class Weather {
        public MDRWeatherForecastNamesItem forecastnames;
        public Regions regions;
        public URLs urls;
        public Condition conditions;

        public class URLs {
            public List<URLItem> item;

            public class URLItem {
                @SerializedName("@identifier")
                public String identifier;
                @SerializedName("@url")
                public String url;
            }
        }

        public class Regions {
            public List<MDRWeatherRegionItem> item;
        }

        public class Condition{
            public List<Item> item;

            public class Item {
                @SerializedName("@code")
                public String code;

                @SerializedName("@description")
                public String description;
            }
        }
    }
}
