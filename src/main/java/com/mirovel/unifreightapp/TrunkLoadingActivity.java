/*
 * Activity that shows the activity_truckloading layout and does nothing else.
 */
package com.mirovel.unifreightapp;

import android.app.Activity;
import android.os.Bundle;

public class TrunkLoadingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_truckloading);

	}

}
