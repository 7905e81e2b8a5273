/*
 * Menu screen. Each handler starts one screen on top of this one, so back returns here; the View
 * argument is never read.
 */
package com.mirovel.unifreightapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Menu shown after sign-in: shipment inquiry and truck loading.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);
	}

	public void inq_click(View v) {

		startActivity(new Intent(this, ShipmentInquiryActivity.class));
	}

	public void truck_click(View v) {

		startActivity(new Intent(this, TrunkLoadingActivity.class));
	}
}
