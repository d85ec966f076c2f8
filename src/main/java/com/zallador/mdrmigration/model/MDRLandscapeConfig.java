/*
 * Reads the two landscape flags from parsed landscape XML and leaves both false when the XML or
 * its landscapeMode element is absent.
 */
package com.zallador.mdrmigration.model;

import com.zallador.mdrmigration.xml.LandscapeConfigXML;

public class MDRLandscapeConfig {
	
	private boolean landscapeForWeb = false;
	private boolean enableLandscapeMenubar = false;
	
	public MDRLandscapeConfig(LandscapeConfigXML landscapeConfigXML) {
		if (landscapeConfigXML != null) {
			if (landscapeConfigXML.landscapeMode != null) {
				this.landscapeForWeb = landscapeConfigXML.landscapeMode.enableLandscapeForWeb;
				this.enableLandscapeMenubar = landscapeConfigXML.landscapeMode.enableLandscapeMenubar;
			}
		}
	}

	public boolean isLandscapeForWeb() {
		return landscapeForWeb;
	}

	public boolean isEnableLandscapeMenubar() {
		return enableLandscapeMenubar;
	}
}
