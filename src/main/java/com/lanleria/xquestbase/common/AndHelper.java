/*
 * Static helpers that open store pages and decide when to ask the user for a review. The two Open
 * methods fire an ACTION_VIEW intent for a market URI and show a toast when it fails. Review state
 * lives in a private SharedPreferences file. shouldPromptReview counts its calls while no answer
 * is stored and says yes on every fifth, and setReviewAnswer stores an answer that ends the
 * counting.
 */
package com.lanleria.xquestbase.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.lanleria.xquestbase.R;

public class AndHelper {
    private final static String PREF_REVIEW_NAME = "xqreviewpref";
    /**
     * Stored answer: 0 when absent, 1 when accepted, 2 when declined.
     */
    private final static String PREF_REVIEW_ANSWER= "revans";
    private final static String PREF_REVIEW_COUNTER= "revcount";

    public static void OpenUltimate(Activity context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.lanleria.xquestultimate"));
            // Throws when no installed app handles the market scheme; the catch turns that into a
            // toast instead of a crash.
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.std_gplay_error, Toast.LENGTH_LONG).show();
        }
    }

    public static void OpenArcaneQuest2(Activity context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.lanleria.xquest2"));
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.std_gplay_error, Toast.LENGTH_LONG).show();
        }
    }

    public static boolean shouldPromptReview(Context context) {
        try {
            SharedPreferences settings = context.getSharedPreferences(PREF_REVIEW_NAME, Context.MODE_PRIVATE);
            int answer=settings.getInt(PREF_REVIEW_ANSWER,0);
            if (answer==0)
            {
                int counter=settings.getInt(PREF_REVIEW_COUNTER,0);
                // The count is committed synchronously, so it survives restarts. Calls 1 to 4
                // return false, call 5 returns true (5 % 5 == 0), and call 10 returns true again.
                counter++;
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt(PREF_REVIEW_COUNTER, counter);
                editor.commit();

                if (counter%5==0) return true;
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static void setReviewAnswer(Context context, boolean accepted) {
        try {
            SharedPreferences settings = context.getSharedPreferences(PREF_REVIEW_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Both outcomes store a nonzero value, so after either one shouldPromptReview stops
            // counting and always returns false.
            editor.putInt(PREF_REVIEW_ANSWER, accepted?1:2);
            editor.commit();
        } catch (Exception ignored) {
        }
    }
}
