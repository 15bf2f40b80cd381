/*
 * Shows an error screen whose text comes from the launching intent's "ErrorMessage" extra; its one
 * button closes the screen and returns to whatever screen was below it.
 */
package ch.elrevio.sentierdubenou.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ErrorBusiness extends Activity {
	public static final String PARAMETER_ERROR_MESSAGE = "ErrorMessage";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.error_business);
		UiUtilities.overrideFonts(this, findViewById(android.R.id.content));

		Bundle extras = getIntent().getExtras();
		// Without extras the message view keeps whatever text the layout gives it.
		if (extras != null) {
			String message = extras.getString(PARAMETER_ERROR_MESSAGE);
			TextView errorMessage = (TextView) findViewById(R.id.errorMessage);
			errorMessage.setText(message);
		}

		Button returnAction = (Button) findViewById(R.id.returnAction);
		returnAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		UiUtilities.pauseWithAnimation(this);
	}
}
