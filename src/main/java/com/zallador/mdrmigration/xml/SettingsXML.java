/*
 * Holds the push notification label and text settings.
 */
package com.zallador.mdrmigration.xml;

public class SettingsXML {

    public Settings settings;

    public class Settings {
        public String pushlabel;
        public String pushtext;
    }
}
