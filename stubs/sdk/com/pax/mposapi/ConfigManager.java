// Stand-in for the card terminal's SDK (not served by any registry): the SDK's saved settings.
package com.pax.mposapi;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigManager {
	private static ConfigManager instance;
	private final SharedPreferences prefs;
	public String commType;
	public String bluetoothMac;

	private ConfigManager(Context context) {
		prefs = context.getSharedPreferences("mposapi_config", Context.MODE_PRIVATE);
		commType = prefs.getString("commType", "bluetooth");
		bluetoothMac = prefs.getString("bluetoothMac", "");
	}

	public static synchronized ConfigManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigManager(context.getApplicationContext());
		}
		return instance;
	}

	public void save() {
		prefs.edit().putString("commType", commType).putString("bluetoothMac", bluetoothMac).commit();
	}
}
