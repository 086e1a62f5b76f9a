package com.lanleria.xquestbase.controls;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.domain.game.GameContextSP;
import com.lanleria.xquestbase.domain.game.SinglePlayerContext;

/**
 * In-game menu. Resume ends by cancel, both exit choices by dismiss; any other cancel leaves
 * menuResult unchanged, null if no button was pressed.
 */
public class GameMenuDialog extends Dialog {

	// This enum holds the menu result
	public enum GameMenuResults {
		Resume,
		SaveAndExit,
		ExitWithoutSave
	}

	private GameMenuResults menuResult;
	
    public GameMenuDialog(Context context) {
    	// Call super
        super(context, R.style.OKCanceDialogStyle);
    }	

	/************************
	 *   GETTER FUNCTION    *
	 ************************/	
	public GameMenuResults getMenuResult() {
		return menuResult;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Call super
        super.onCreate(savedInstanceState);

        
        // Set the content view
        setContentView(R.layout.game_menu_dialog);
        
        // Create the font
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "el.ttf");
        
        // Set custom font
        TextView titleLabel = (TextView) findViewById(R.id.gmdLabelTitle);
        titleLabel.setTypeface(font);
        
        // Retrieve button controls from layout
        Button btnResumeGame = (Button) findViewById(R.id.gmdButtonResume);
        btnResumeGame.setTypeface(font);
        
        // Attach listener to the button
        btnResumeGame.setOnClickListener(new View.OnClickListener() {					
            @Override
            public void onClick(View v) {
                resumeGame();
            }
        });                   

        // Modes other than 1 always allow saving. The 100 is never shown, because the count goes
        // on the label only in mode 1.
        boolean canExitAndSave = true;
        int noOfSavesLeft = 100;
        
        // Compute the saves; game mode 1 allows at most 3 saves
        if (SinglePlayerContext.currentQuestStatus.gameMode == 1)
        {
            // For example, savesCount 1 leaves 2 and the label ends in " (2)"; savesCount 3 or
            // more leaves 0 or less and hides the button.
            noOfSavesLeft = 3 - GameContextSP.savesCount;
            canExitAndSave = noOfSavesLeft > 0;
        }
        
        
        // Retrieve button controls from layout
        Button btnExitSave = (Button) findViewById(R.id.gmdButtonExitSave);
        if (canExitAndSave) {
        	btnExitSave.setTypeface(font);
        	
	        // Attach listener to the button
	        btnExitSave.setOnClickListener(new View.OnClickListener() {					
	            @Override
	            public void onClick(View v) {
	            	exitAndSave();
	            }
	        });  
	        
	        // Update text if necessary
	        if (SinglePlayerContext.currentQuestStatus.gameMode == 1)
	        {
		        btnExitSave.setText(btnExitSave.getText() + " (" + noOfSavesLeft + ")");
	        }
        }
        else {
        	// GONE takes the button out of the layout, so the other buttons close the gap.
        	btnExitSave.setVisibility(View.GONE);
        }
        
        
        // Retrieve button controls from layout
        Button btnExitNoSave = (Button) findViewById(R.id.gmdButtonExitNoSave);
        btnExitNoSave.setTypeface(font);
        
        // Attach listener to the button
        btnExitNoSave.setOnClickListener(new View.OnClickListener() {					
            @Override
            public void onClick(View v) {
            	exitWithoutSaving();
            }
        });           
        
        // Set the dialog to be cancelable
        this.setCancelable(true);
    }
    
    /**
     * Cancel fires an OnCancelListener just like a back press; check menuResult to tell Resume
     * apart from other cancels.
     */
    public void resumeGame() {
    	
    	// Set the result
    	menuResult = GameMenuResults.Resume;
    	
    	// Cancel the dialog
    	this.cancel();
    }
    
    /**
     * Dismiss without cancel, so only dismiss listeners run for both exit choices.
     */
    public void exitAndSave() {
    	
    	// Set the result
    	menuResult = GameMenuResults.SaveAndExit;
    	
    	// Dismiss the dialog
    	this.dismiss();
    }
    
    public void exitWithoutSaving() {
    	
    	// Set the result
    	menuResult = GameMenuResults.ExitWithoutSave;
    	
    	// Dismiss the dialog
    	this.dismiss();
    }
}
