/*
 * Background service that listens for call state changes; while a number from the stored allowed
 * list rings, it forces the ringer on at full volume, and when the call ends it silences the phone
 * again if it was not audible before. onStart registers one PhoneStateListener. A RINGING event
 * goes to entrallamada, which normalises numbers and sets eraVIP and teniasonido. An IDLE event
 * after a ring or off-hook goes to finllamada, which reads those fields plus llamastu, so
 * entrallamada must run before finllamada for each call. Without the full purchase, a VIP call
 * that was never answered and had been silent also opens PubliFin.
 */
package es.pribero.vipcall;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class VipCallService extends Service {
	/** Constant value for the ACTION name for an intent */
	public static final String ACTION_ENTRALLAMADA = "es.pribero.vipcall.ENTRALLAMADA";
	public static final String ACTION_FINLLAMADA = "es.pribero.vipcall.FINLLAMADA";
	private PhoneStateListener mVipCallListener;
	/**
	 * Set by entrallamada for the current ringing call and read by finllamada once the line goes
	 * idle.
	 */
	private boolean eraVIP;
	/**
	 * Assigned only when eraVIP is true; records whether the ringer was in normal mode when the
	 * call rang.
	 */
	private boolean teniasonido;
	/**
	 * False after a ring and true once the line goes off-hook, so at idle it tells whether the
	 * call was answered.
	 */
	private boolean llamastu;
	private Intent origen;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Only RINGER_MODE_NORMAL counts as audible; vibrate counts as silent.
	 */
	private boolean tienesonido() {

		AudioManager am = (AudioManager) getBaseContext().getSystemService(
				Context.AUDIO_SERVICE);

		return (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);

	}

	private void ponsonido() {

		AudioManager am = (AudioManager) getBaseContext().getSystemService(
				Context.AUDIO_SERVICE);

		am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// Flag 0 sets the ring volume without showing any UI or playing a sound.
		am.setStreamVolume(AudioManager.STREAM_RING, am
				.getStreamMaxVolume(AudioManager.STREAM_RING), 0);

	}

	private void quitasonido() {

		AudioManager am = (AudioManager) getBaseContext().getSystemService(
				Context.AUDIO_SERVICE);

		am.setRingerMode(AudioManager.RINGER_MODE_SILENT);

	}

	/**
	 * Sets silent mode at once and again after a one-second sleep on a new thread; an interrupt
	 * only cuts the wait short.
	 */
	private void silencePhone() {
		quitasonido();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				quitasonido();
			}
		});
		thread.start();
	}

	/**
	 * Same two-step pattern as silencePhone, restoring normal mode and maximum ring volume.
	 */
	private void NosilencePhone() {
		ponsonido();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				ponsonido();
			}
		});
		thread.start();
	}

	/**
	 * Rewrites a leading 00 as + and parses with an empty default region, so only international +
	 * forms parse. On success it returns the national digits, e.g. "0034612345678" becomes
	 * "+34612345678" and then "612345678". On a parse error it returns the input with any 00
	 * already rewritten.
	 */
	public String numeroSinPrefijo(String numero) {

		if ((numero.length() > 3) && (numero.substring(0, 2).equals("00")))
			numero = "+" + numero.substring(2, numero.length());

		String salida = numero;

		PhoneNumberUtil pnu = PhoneNumberUtil.getInstance();

		try {
			Phonenumber.PhoneNumber numberProto = pnu.parse(numero, "");
			numberProto.getCountryCode();
			salida = Long.toString(numberProto.getNationalNumber());
		} catch (NumberParseException e) {
			System.err.println("NumberParseException was thrown: "
					+ e.toString());
		}

		return salida;

	}

	protected void entrallamada(String numero) {

		numero = numeroSinPrefijo(numero);

		eraVIP = false;
		SharedPreferences prefs = getApplicationContext()
				.getSharedPreferences("MyPreferences", MODE_PRIVATE);
		String numtelefonos = prefs.getString("numerospermitidos", "");
		String[] array = numtelefonos.split("\\#", -1);

		for (String tel : array)
			if (!tel.equals("")) {
				// Uses containment rather than equality, so an incoming number matches when it
				// includes a stored number after both are normalised.
				if (numero.contains(numeroSinPrefijo(tel)))
					eraVIP = true;
			}

		// When the caller is not VIP, teniasonido keeps its previous value.
		if (eraVIP == true)

			if (tienesonido() == false) {
				teniasonido = false;
				NosilencePhone();
			} else
				teniasonido = true;

	}

	protected void finllamada() {

		SharedPreferences prefs = getApplicationContext()
				.getSharedPreferences("MyPreferences", MODE_PRIVATE);
		int full = prefs.getInt("compradoFULL", -1);

		// Silences again only when this call was VIP and entrallamada had forced the ringer on.
		if (eraVIP == true)
			if (teniasonido == false) {
				silencePhone();

				// An absent purchase flag (-1) also counts as not purchased.
				if ((full != 1) && (llamastu == false)) {
					Intent intent2 = new Intent(this, PubliFin.class);
					intent2.setAction(Intent.ACTION_VIEW);
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent2);
				}

			}

	}

	/**
	 * Unregisters the listener from onStart by passing LISTEN_NONE.
	 */
	@Override
	public void onDestroy() {
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(
				mVipCallListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);

		origen = intent;
		// A second start keeps the listener already registered, so onDestroy removes the only one.
		if (mVipCallListener != null)
			return;

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mVipCallListener = new PhoneStateListener() {

			// Keeps an idle report with no ring or off-hook before it from calling finllamada.
			private boolean isPhoneCalling = false;

			private String LOG_TAG = "VipCall";

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {

				if (TelephonyManager.CALL_STATE_RINGING == state) {
					Log.i(LOG_TAG, "RINGING, number: " + incomingNumber);
					isPhoneCalling = true;
					// transformo string a numero y compruebo si en mis favoritas
					// esta

					entrallamada(incomingNumber);
					// Reset after each ring; a later OFFHOOK sets it to true if the call is
					// answered.
					llamastu = false;
				}

				if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
					Log.i(LOG_TAG, "OFFHOOK");
					isPhoneCalling = true;
					llamastu = true;
				}

				if (state == TelephonyManager.CALL_STATE_IDLE) {
					Log.i(LOG_TAG, "IDLE number");

					if (isPhoneCalling) {

						isPhoneCalling = false;

						// si era de mis VIP y no tenia sonido, vuelve a
						// silenciar
						finllamada();

					}

				}

			}

		};

		telephonyManager.listen(mVipCallListener,
				PhoneStateListener.LISTEN_CALL_STATE);

	}
}
