/*
 * Before each test it stores one allowed number, silences the ringer with the ring volume at 1,
 * then creates and starts VipCallService. Tests then fake call-state changes through the
 * TelephonyManager shadow and check the ringer mode, the ring volume and whether PubliFin opens.
 * The stored "600111222" is expected to match incoming "0034600111222", "+34600111222" and
 * "600111222".
 */
package es.pribero.vipcall;

import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class VipCallServiceTest {
	Application app = RuntimeEnvironment.getApplication();
	AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	ShadowTelephonyManager telefono = shadowOf(
			(TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
	ServiceController<VipCallService> servicio;

	@Before
	public void silenciaYArranca() {
		app.getSharedPreferences("MyPreferences", 0).edit()
				.putString("numerospermitidos", "600111222#").commit();
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
		// startCommand passes flags 0 and start id 1.
		servicio = Robolectric.buildService(VipCallService.class).create().startCommand(0, 1);
	}

	private void assertSilencio() {
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
	}

	@Test
	public void vipSinContestarSuenaYAbrePubliFin() {
		// A ringing call from the allowed number should switch to normal mode at the maximum ring
		// volume.
		telefono.setCallState(CALL_STATE_RINGING, "0034600111222");
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING),
				audio.getStreamVolume(AudioManager.STREAM_RING));
		// Back to idle, the ringer goes silent again and, for an unanswered call without the full
		// version, PubliFin opens.
		telefono.setCallState(CALL_STATE_IDLE, null);
		assertSilencio();
		assertEquals(PubliFin.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void contestadaOCompradoNoAbrePubliFin() {
		telefono.setCallState(CALL_STATE_RINGING, "+34600111222");
		// Going off hook marks the call as answered, so no PubliFin is expected.
		telefono.setCallState(CALL_STATE_OFFHOOK, null);
		telefono.setCallState(CALL_STATE_IDLE, null);
		assertSilencio();
		// With the full version bought, an unanswered call also opens nothing.
		app.getSharedPreferences("MyPreferences", 0).edit().putInt("compradoFULL", 1).commit();
		telefono.setCallState(CALL_STATE_RINGING, "600111222");
		telefono.setCallState(CALL_STATE_IDLE, null);
		assertSilencio();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void numeroNoGuardadoNoCambiaNada() {
		// A number not in the list leaves the ringer silent.
		telefono.setCallState(CALL_STATE_RINGING, "+34611999888");
		assertSilencio();
	}

	@Test
	public void paradoNoReacciona() {
		// A second start command followed by destroy should leave the service no longer reacting
		// to calls.
		servicio.startCommand(0, 2).destroy();
		telefono.setCallState(CALL_STATE_RINGING, "0034600111222");
		assertSilencio();
	}
}
