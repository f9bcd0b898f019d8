/*
 * On any broadcast it receives, starts VipCallService only when Logica reports both the full
 * purchase and start-on-boot as enabled.
 */
package es.pribero.vipcall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Startup extends BroadcastReceiver {

	Logica logica;

	@Override
	public void onReceive(Context context, Intent intent) {

		logica = new Logica(context);
		if (logica.getCompradoFULL() == true)
			if (logica.StartOnBoot() == true)
				context.startService(new Intent(context, VipCallService.class));
	}
}
