package iscon.dev.musicvideoeditor.splashexitdemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import iscon.dev.musicvideoeditor.R;

/**
 * Asks whether to leave: yes ends the app, no goes back home.
 */
public class ExitActivity extends NetworkAdActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_activity);

		findViewById(R.id.exit_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishAffinity();
			}
		});
		findViewById(R.id.exit_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Brings back the MainActivity below instead of stacking a new one.
				startActivity(new Intent(ExitActivity.this, MainActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
				showAd();
				finish();
			}
		});
	}
}
