/*
 * Launches the activity named by the package manager's launch intent, runs it through setup, then
 * walks its window's view tree depth first and prints every TextView's text, or its hint in
 * brackets when the text is empty. It asserts nothing; its output is the printed lines.
 */
package es.pribero.vipcall;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, the stand-in for Android, as a launcher does, and prints the
 * texts that its first screen shows: mvn -q test -Dtest=Arranque
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arranca() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent inicio = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass makes the test fail at once if the launch component is not an Activity.
		Activity pantalla = Robolectric.buildActivity(
				Class.forName(inicio.getComponent().getClassName()).asSubclass(Activity.class),
				inicio).setup().get();
		muestra(pantalla.getWindow().getDecorView());
	}

	private void muestra(View vista) {
		if (vista instanceof TextView) {
			TextView texto = (TextView) vista;
			// A TextView with neither text nor hint prints nothing; an empty EditText prints its
			// hint.
			if (texto.length() > 0 || texto.getHint() != null)
				System.out.println(texto.length() > 0 ? texto.getText() : "[" + texto.getHint() + "]");
		} else if (vista instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
				muestra(((ViewGroup) vista).getChildAt(i));
	}
}
