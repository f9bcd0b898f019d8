/*
 * Drives a home-screen widget that shows how many allowed numbers are stored and whether
 * VipCallService is running, and turns taps into broadcasts sent back to this same provider.
 * onUpdate reads the shared preferences, paints the count and a green or red title, and binds each
 * tappable view to a self-addressed broadcast whose action picks the outcome. onReceive then acts
 * on that action: it opens MainActivity, toggles the service and repaints, or shows a toast. The
 * purchase flag is read only while painting, so a change to it takes effect on the next update.
 */
package es.pribero.vipcall;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;
import android.widget.Toast;

public class MyWidgetProvider extends AppWidgetProvider {

	public static String IMAGEVIEWESTADO = "imagenestado";

	/**
	 * onReceive compares the incoming intent action with these strings, so each must stay
	 * distinct.
	 */
	private static final String WIDGET_BUTTON = "ACTION_CLICK";
	private static final String WIDGET_BUTTON_FULL = "ACTION_CLICK_FULL";
	private static final String OPENAPP_WIDGET_BUTTON = "OPEN_ACTION_CLICK";

	SharedPreferences prefs;
	ActivityManager manager;

	/**
	 * Scans every running service that ActivityManager reports and matches by fully qualified
	 * class name; returns false when none matches.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass, Context cont) {
		ActivityManager manager = (ActivityManager) cont
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		int contador = 0;
		prefs = context.getSharedPreferences("MyPreferences",
				Context.MODE_PRIVATE);
		String numtelefonos = prefs.getString("numerospermitidos", "");
		// Yields -1 when the flag was never stored; only the value 1 binds the toggle action
		// below.
		int full = prefs.getInt("compradoFULL", -1);
		// The limit of -1 keeps empty pieces, e.g. "#123##456#" gives five pieces, of which two
		// are non-empty, so the count is 2.
		String[] array = numtelefonos.split("\\#", -1);

		for (String tel : array) {
			if (!tel.equals(""))
				contador++;
		}

		ComponentName thisWidget = new ComponentName(context,
				MyWidgetProvider.class);

		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		for (int widgetId : allWidgetIds) {
			RemoteViews remoteViews = new RemoteViews(
					context.getPackageName(), R.layout.widget_layout);

			remoteViews.setTextViewText(R.id.update, String.valueOf(contador));

			// The colour reflects the service state at the moment of painting.
			if (isMyServiceRunning(VipCallService.class,
					context) == true)
				remoteViews.setInt(R.id.widgettitulo, "setBackgroundResource",
						R.drawable.fondoverde);
			else
				remoteViews.setInt(R.id.widgettitulo, "setBackgroundResource",
						R.drawable.fondorojo);

			if (full == 1)
				remoteViews.setOnClickPendingIntent(R.id.widgettitulo,
						getPendingSelfIntent(context, WIDGET_BUTTON_FULL));
			else
				remoteViews.setOnClickPendingIntent(R.id.widgettitulo,
						getPendingSelfIntent(context, WIDGET_BUTTON));

			// Both the label and the count open the app.
			remoteViews.setOnClickPendingIntent(R.id.textonumeros,
					getPendingSelfIntent(context, OPENAPP_WIDGET_BUTTON));

			remoteViews.setOnClickPendingIntent(R.id.update,
					getPendingSelfIntent(context, OPENAPP_WIDGET_BUTTON));

			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			manager.updateAppWidget(thisWidget, remoteViews);
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		// Each action is checked on its own after the default AppWidgetProvider handling above has
		// run.
		if (OPENAPP_WIDGET_BUTTON.equals(intent.getAction())) {
			Intent i = new Intent(context, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// NEW_TASK is required because a receiver context has no activity task to start into.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}

		if (WIDGET_BUTTON_FULL.equals(intent.getAction())) {
			if (isMyServiceRunning(
					VipCallService.class, context) == true) {
				context.stopService(new Intent(context, VipCallService.class));
			} else
				context.startService(new Intent(context, VipCallService.class));

			ComponentName thisWidget = new ComponentName(context,
					MyWidgetProvider.class);

			RemoteViews remoteViews = new RemoteViews(
					context.getPackageName(), R.layout.widget_layout);
			// Pushes a bare layout first, then calls onUpdate directly so the widget is repainted
			// with the toggled service state.
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			manager.updateAppWidget(thisWidget, remoteViews);

			int[] allWidgetIds = manager.getAppWidgetIds(thisWidget);
			onUpdate(context, manager, allWidgetIds);

		}

		if (WIDGET_BUTTON.equals(intent.getAction()))
			Toast.makeText(context, R.string.publi2, Toast.LENGTH_SHORT).show();

	}

	protected PendingIntent getPendingSelfIntent(Context context, String action) {
		Intent intent = new Intent(context, getClass());
		intent.setAction(action);
		// Request code 0 with no flags still yields a separate PendingIntent per action, because
		// the action takes part in intent matching.
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

}
