/*
 * Shows the online about layout with the app fonts applied, and restarts the menu music each time
 * the screen resumes.
 */
package com.lanleria.xquestbase.main;

import android.os.Bundle;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.BaseActivity;
import com.lanleria.xquestbase.common.MusicManager;

/**
 * Shows the online about screen.
 */
public class OnlineAboutActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.online_about);
            initView();
        }
        catch (Exception ex) {
            // Passes true, as the other screens do for failures while building their view.
            handleError(ex, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MusicManager.start(this, 0);
    }
    
    //============================================================================
    // Initialization
    
    private void initView()
    {
        initAllFonts();
    }

}
