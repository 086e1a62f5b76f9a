/*
 * Shows the splash layout, waits SHOW_TIME on a background thread, then opens MainActivity and
 * finishes itself so it drops off the back stack. A "navfrom" extra on the incoming intent is
 * copied onto the outgoing one. Back presses are ignored during the wait.
 */
package com.lanleria.xquestbase.main;

import android.content.Intent;
import android.os.Bundle;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.BaseActivity;

public class SplashActivity extends BaseActivity implements Runnable {
	/**
	 * Milliseconds, since run() passes it straight to Thread.sleep: 1500 is a 1.5 second splash.
	 */
	private static final int SHOW_TIME = 1500;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.splash);
			
			Thread thread = new Thread(this);		
			thread.start();
		}
		catch(Exception ex) {
			handleError(ex, true);			
		}		
	}
	
	@Override
	public void run() {
		try {
			Thread.sleep(SHOW_TIME);
		} 
		catch (InterruptedException e) {			
		}
		
		Intent intent = new Intent(this, MainActivity.class);
		// Both checks are needed because getExtras() is null when the launching intent carried no
		// extras.
		if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("navfrom"))
			intent.putExtra("navfrom", getIntent().getExtras().getString("navfrom"));
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
	}
}
