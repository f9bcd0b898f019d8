/*
 * Checks the app's screens and its boot broadcast handling under Robolectric, reading results from
 * the shared "MyPreferences" file and from the activities and services the shadows record as
 * started or stopped. MainActivity must store and show numbers and handle its buttons, Opciones
 * must keep the start-on-boot choice, and PubliFin must close on either tap target. Boot must
 * start the service only with both the purchase flag and start-on-boot set.
 */
package es.pribero.vipcall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PantallasTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences("MyPreferences", 0);

	@Test
	public void mainGuardaNumerosYManejaServicioYOpciones() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EditText campo = main.findViewById(R.id.nuevonumero);
		// The empty entry checks that a blank field adds nothing, so only two numbers end up
		// stored.
		for (String numero : new String[] { "600111222", "", "611333444" }) {
			campo.setText(numero);
			main.findViewById(R.id.btanadir).performClick();
		}
		assertEquals("600111222#611333444#", prefs.getString("numerospermitidos", null));
		assertEquals("600111222\n611333444\n",
				((TextView) main.findViewById(R.id.listanumeros)).getText().toString());

		// Started and stopped services are read from the application's queues, and activity starts
		// from the activity's shadow.
		main.findViewById(R.id.btiniciar).performClick();
		assertEquals(VipCallService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		main.findViewById(R.id.btparar).performClick();
		assertEquals(VipCallService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		main.findViewById(R.id.btopciones).performClick();
		assertEquals(Opciones.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Builds a new Opciones each time, so the checkbox state comes from the stored preference.
	 */
	private CheckedTextView abreOpciones() {
		return Robolectric.buildActivity(Opciones.class).setup().get()
				.findViewById(R.id.checkstartonboot);
	}

	@Test
	public void opcionesCambiaYGuardaStartOnBoot() {
		CheckedTextView check = abreOpciones();
		assertFalse(check.isChecked());
		check.performClick();
		assertTrue(check.isChecked());
		assertTrue(new Logica(app).StartOnBoot());
		// A freshly built screen shows the saved true, proving the click persisted.
		assertTrue(abreOpciones().isChecked());
		check.performClick();
		assertFalse(check.isChecked());
		assertFalse(new Logica(app).StartOnBoot());
	}

	@Test
	public void publiFinSeCierraConUnToque() {
		PubliFin publi = Robolectric.buildActivity(PubliFin.class).setup().get();
		publi.findViewById(R.id.btaceptar).performClick();
		assertTrue(publi.isFinishing());
		// A second activity is built because the first one is already finishing.
		publi = Robolectric.buildActivity(PubliFin.class).setup().get();
		publi.findViewById(R.id.relativeLayout1).performClick();
		assertTrue(publi.isFinishing());
	}

	/**
	 * Sends the boot broadcast, idles so the receiver runs, and returns the next started service
	 * or null.
	 */
	private Intent arranca() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void startupArrancaSoloConFullYStartOnBoot() {
		new Logica(app).setStartonboot(true);
		// Start-on-boot alone starts nothing while compradoFULL is unset.
		assertNull(arranca());
		prefs.edit().putInt("compradoFULL", 1).commit();
		assertEquals(VipCallService.class.getName(), arranca().getComponent().getClassName());
		new Logica(app).setStartonboot(false);
		assertNull(arranca());
	}
}
