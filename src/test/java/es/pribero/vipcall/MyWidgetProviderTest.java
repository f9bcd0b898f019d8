/*
 * Drives MyWidgetProvider through Robolectric's AppWidgetManager shadow: each test writes the
 * numbers and purchase flag to "MyPreferences", fakes whether VipCallService is among the running
 * services, then builds a widget view and checks its counter, its title colour and what its clicks
 * start. That state must be set before widget() builds the view, because each build renders a new
 * widget. ShadowWidgets, installed through @Config, routes updates by ComponentName so that the
 * views from getViewFor show them.
 */
package es.pribero.vipcall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyWidgetProviderTest.ShadowWidgets.class)
public class MyWidgetProviderTest {

	/** Hands the widget's update by ComponentName on to the ids that Robolectric's shadow shows. */
	@Implements(AppWidgetManager.class)
	public static class ShadowWidgets extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// getAppWidgetIds returns the ids created for this provider, so an update sent to the
			// whole component reaches each widget that createWidget made.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	Application app = RuntimeEnvironment.getApplication();
	AppWidgetManager manager = AppWidgetManager.getInstance(app);

	/**
	 * The flag is stored as an int; the tests use 0 for not bought and 1 for bought.
	 */
	private void guarda(String numeros, int full) {
		app.getSharedPreferences("MyPreferences", 0).edit()
				.putString("numerospermitidos", numeros).putInt("compradoFULL", full).commit();
	}

	/**
	 * An empty list makes the service look stopped; a list holding only its ComponentName makes it
	 * look running.
	 */
	private void servicioCorriendo(boolean corriendo) {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, VipCallService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(corriendo ? Arrays.asList(info) : Arrays.asList());
	}

	/**
	 * Each call creates a new widget id, so the view is rendered from the current preferences and
	 * service state.
	 */
	private View widget() {
		return shadowOf(manager).getViewFor(
				shadowOf(manager).createWidget(MyWidgetProvider.class, R.layout.widget_layout));
	}

	/**
	 * Reads the fill colour of the title background, so the test expects that background to be a
	 * GradientDrawable.
	 */
	private int colorTitulo(View widget) {
		return ((GradientDrawable) widget.findViewById(R.id.widgettitulo).getBackground())
				.getColor().getDefaultColor();
	}

	/**
	 * Idling the main looper lets posted work such as toasts and service starts run before the
	 * assertions.
	 */
	private void toca(View widget, int id) {
		widget.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void cuentaNumerosYColorSegunServicio() {
		// Two '#'-ended numbers give a count of "2", and a running service gives green 0xff2E7D32.
		guarda("600111222#611333444#", 0);
		servicioCorriendo(true);
		View widget = widget();
		assertEquals("2", ((TextView) widget.findViewById(R.id.update)).getText().toString());
		assertEquals(0xff2E7D32, colorTitulo(widget));

		// An empty list gives "0", and a stopped service gives red 0xffC62828.
		guarda("", 0);
		servicioCorriendo(false);
		widget = widget();
		assertEquals("0", ((TextView) widget.findViewById(R.id.update)).getText().toString());
		assertEquals(0xffC62828, colorTitulo(widget));
	}

	@Test
	public void tituloSinFullAvisaYConFullArrancaYPara() {
		guarda("", 0);
		servicioCorriendo(false);
		// Without the full version a title tap is expected to show the publi2 toast and start
		// nothing.
		toca(widget(), R.id.widgettitulo);
		assertEquals(app.getString(R.string.publi2), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());

		// With the flag at 1, a tap while stopped starts the service; once it is marked running, a
		// second tap stops it.
		guarda("", 1);
		View widget = widget();
		toca(widget, R.id.widgettitulo);
		assertEquals(VipCallService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		servicioCorriendo(true);
		toca(widget, R.id.widgettitulo);
		assertEquals(VipCallService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// After that tap the title is expected to be green.
		assertEquals(0xff2E7D32, colorTitulo(widget));
	}

	@Test
	public void numerosYContadorAbrenMain() {
		// No preferences are set, so both the number text and the counter open MainActivity
		// whatever the stored state.
		View widget = widget();
		for (int id : new int[] { R.id.textonumeros, R.id.update }) {
			toca(widget, id);
			assertEquals(MainActivity.class.getName(),
					shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
