/*
 * Offers a choice after a network problem. A caller that started this screen for a result reads
 * RESULT_CANCELED as retry and RESULT_OK as carry on. Both buttons hand back the intent that
 * started the screen and then close it.
 */
package ch.elrevio.sentierdubenou.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class ErrorNetwork extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.error_network);
		UiUtilities.overrideFonts(this, findViewById(android.R.id.content));
		
		Button retryAction = (Button) findViewById(R.id.retryAction);
		retryAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = ErrorNetwork.this.getIntent();
				// The starting intent goes back as is, so the caller receives its own extras along
				// with the answer.
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
		});

		Button continueAction = (Button) findViewById(R.id.continueAction);
		continueAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = ErrorNetwork.this.getIntent();
				setResult(Activity.RESULT_OK, intent);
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
