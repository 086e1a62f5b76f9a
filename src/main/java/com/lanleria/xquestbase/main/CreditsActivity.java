/*
 * Shows the credits screen with fonts applied and restarts music on resume. Three public View
 * handlers open social and web pages through launch helpers inherited from BaseActivity. Each one
 * wraps its call so that a failure is passed to handleError with false instead of escaping the
 * click.
 */
package com.lanleria.xquestbase.main;

import android.os.Bundle;
import android.view.View;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.BaseActivity;
import com.lanleria.xquestbase.common.MusicManager;

public class CreditsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.credits);
			initView();
		} catch (Exception e) {
			handleError(e, true);
		}
	}

	protected void onResume()
	{
		super.onResume();
		MusicManager.start(this, 0);
	}
	
	private void initView()
	{
		initAllFonts();
	}
	
	public void creditsFacebook(View v)
	{
		try
		{
			launchFacebook();
		}
		catch (Exception e)
		{
			handleError(e, false);
		}
	}
	
	public void creditsTwitter(View v)
	{
		try
		{
			launchTwitter();
		}
		catch (Exception e)
		{
			handleError(e, false);
		}
	}
	
	public void creditsWebSite(View v)
	{
		try
		{
			launchWebSite();
		}
		catch (Exception e)
		{
			handleError(e, false);
		}
	}
}
