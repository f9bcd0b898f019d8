/*
 * Options screen with a single checkbox that shows and edits the start-on-boot setting kept by
 * Logica.
 */
package es.pribero.vipcall;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;

public class Opciones extends Activity {

	private Logica logica;
	CheckedTextView checkstartonBoot;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		logica = new Logica(getApplicationContext());

		boolean startonboot = logica.StartOnBoot();

		setContentView(R.layout.opciones);

		checkstartonBoot = findViewById(R.id.checkstartonboot);
		checkstartonBoot.setChecked(startonboot);

		// CheckedTextView does not toggle itself on click, so the handler flips the check state
		// and writes the new value to Logica in the same step.
		checkstartonBoot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (checkstartonBoot.isChecked()) {
					checkstartonBoot.setChecked(false);
					logica.setStartonboot(false);
				} else {
					checkstartonBoot.setChecked(true);
					logica.setStartonboot(true);
				}
			}
		});
	}
}
