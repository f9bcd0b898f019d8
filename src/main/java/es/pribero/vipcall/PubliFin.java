/*
 * Shows the publifin layout and closes it when either the background layout or the accept button
 * is tapped.
 */
package es.pribero.vipcall;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class PubliFin extends Activity implements View.OnClickListener {
	RelativeLayout relativeLayout1;
	Button btaceptar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publifin);

		relativeLayout1 = findViewById(R.id.relativeLayout1);
		relativeLayout1.setOnClickListener(this);

		btaceptar = findViewById(R.id.btaceptar);
		btaceptar.setOnClickListener(this);

	}

	public void onClick(View view) {

		// Both click targets share this handler, which closes the screen the same way the back key
		// would.
		super.onBackPressed();

	}
}
