/*
 * Lets the user build the list of allowed numbers stored under "numerospermitidos" in the shared
 * "MyPreferences" file, shows it one number a line, and starts or stops VipCallService or opens
 * Opciones. onCreate binds all four buttons to this activity's single onClick, which picks the
 * action by view id; an add writes the list and then redraws it from the stored value.
 */
package es.pribero.vipcall;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class MainActivity extends Activity implements View.OnClickListener {
	SharedPreferences prefs;
	TextView listanumeros;
	EditText nuevonumero;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);

		listanumeros = findViewById(R.id.listanumeros);
		nuevonumero = findViewById(R.id.nuevonumero);

		findViewById(R.id.btanadir).setOnClickListener(this);
		findViewById(R.id.btiniciar).setOnClickListener(this);
		findViewById(R.id.btparar).setOnClickListener(this);
		findViewById(R.id.btopciones).setOnClickListener(this);

		// Fills the list at start so numbers saved in earlier sessions are shown at once.
		muestraNumeros();
	}

	/**
	 * Shows the stored numbers, one a line.
	 */
	private void muestraNumeros() {
		// Each '#' becomes a line break, so "600111222#611333444#" shows as
		// "600111222\n611333444\n"; an empty or absent list shows nothing.
		listanumeros.setText(prefs.getString("numerospermitidos", "").replace(
				"#", "\n"));
	}

	public void onClick(View view) {

		// A click from any other view id matches no case and does nothing.
		switch (view.getId()) {
		case R.id.btanadir:
			String numero = nuevonumero.getText().toString();
			// Each number is followed by '#', as the widget and the service split them.
			if (!numero.equals("")) {
				// The number is appended without checking for duplicates, and commit writes before
				// muestraNumeros re-reads the value.
				prefs.edit()
						.putString("numerospermitidos",
								prefs.getString("numerospermitidos", "") + numero
										+ "#").commit();
				// Clears the field so the next number starts empty.
				nuevonumero.setText("");
				muestraNumeros();
			}
			break;
		case R.id.btiniciar:
			startService(new Intent(this, VipCallService.class));
			break;
		case R.id.btparar:
			stopService(new Intent(this, VipCallService.class));
			break;
		case R.id.btopciones:
			startActivity(new Intent(this, Opciones.class));
			break;
		}
	}
}
