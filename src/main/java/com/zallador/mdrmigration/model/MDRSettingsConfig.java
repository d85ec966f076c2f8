/*
 * Provides the push setting's label and description, preferring non-empty values from parsed
 * settings XML over the string resource defaults.
 */
package com.zallador.mdrmigration.model;

import android.content.Context;
import android.text.TextUtils;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.xml.SettingsXML;

public class MDRSettingsConfig {
	
	private Context context;
	private String pushLabel;
	private String pushText;
	
	public MDRSettingsConfig(SettingsXML settingsXML, Context context) {
		this.context = context;
		
		// The defaults are set first, so a missing XML, a missing settings element or an empty
		// field keeps the resource text.
		pushLabel = context.getResources().getString(R.string.settings_push_title);
		pushText = context.getResources().getString(R.string.settings_push_description);
		
		if (settingsXML != null) {
			if (settingsXML.settings != null) {
				if (!TextUtils.isEmpty( settingsXML.settings.pushlabel))
					pushLabel = settingsXML.settings.pushlabel;
				
				if (!TextUtils.isEmpty(settingsXML.settings.pushtext))
					pushText = settingsXML.settings.pushtext;
			}
		}		
	}

	public String getPushLabel() {
		return pushLabel;
	}

	public String getPushText() {
		return pushText;
	}
}
