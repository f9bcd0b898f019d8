package es.pribero.vipcall;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and keeps the settings in the "MyPreferences" file that the widget and the service
 * also read.
 */
public class Logica {

	private SharedPreferences prefs;

	public Logica(Context context) {
		prefs = context.getSharedPreferences("MyPreferences",
				Context.MODE_PRIVATE);
	}

	// Only an explicit 1 means the full version was bought, as the widget and the service test it.
	public boolean getCompradoFULL() {
		return prefs.getInt("compradoFULL", -1) == 1;
	}

	public boolean StartOnBoot() {
		return prefs.getBoolean("startonboot", false);
	}

	public void setStartonboot(boolean startonboot) {
		prefs.edit().putBoolean("startonboot", startonboot).commit();
	}
}
