/*
 * Holds two switches enabling landscape mode for the menu bar and for web content.
 */
package com.zallador.mdrmigration.xml;

public class LandscapeConfigXML {

    public LandscapeConfig landscapeMode;

    public class LandscapeConfig {
        public boolean enableLandscapeMenubar;
        public boolean enableLandscapeForWeb;
    }
}
