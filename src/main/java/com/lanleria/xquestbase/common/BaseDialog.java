/*
 * Base Dialog with helpers matching those in the activity base class. It reports errors by logging
 * them, passing them to LogHelper and showing a toast. It also applies a font to the whole window,
 * provides view setters that tolerate missing ids, and looks up strings through the dialog's
 * context. A fatal error here cancels the dialog rather than finishing an activity.
 */
package com.lanleria.xquestbase.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleria.common.ui.ActivityHelper;
import com.lanleria.xquestbase.R;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context,themeResId);
    }

    protected Activity getActivity() {
        // The dialog's context may be a ContextThemeWrapper around the activity, so one level is
        // unwrapped. Any other non-Activity context makes the cast throw ClassCastException.
        Context base = getContext();
        if (base instanceof ContextThemeWrapper) {
            return (Activity) ((ContextThemeWrapper) base).getBaseContext();
        }
        return (Activity) base;
    }

    public void handleError(Exception ex, boolean finishActivity) {
        handleError(ex, finishActivity, R.string.std_error_message);
    }

    public void handleError(Exception ex, boolean finishActivity, int messageText) {
        try {
            Log.e("===ACTIVITY===", "An error has occurred.", ex);
            LogHelper.sendException(ex);
            Toast.makeText(getContext(), messageText, Toast.LENGTH_LONG).show();
        } catch (Exception ignored) {
        }
        if (finishActivity) {
            try {
                // Uses cancel rather than dismiss, so a cancel listener given to the constructor
                // also runs.
                cancel();
            } catch (Exception ignored) {
            }
        }
    }

    protected Typeface getDefaultFont() {
        return Typeface.createFromAsset(getContext().getAssets(), "el.ttf");
    }

    protected void initAllFonts() {
        try {
            Typeface genericTypeface = getDefaultFont();
            // The decor view is the root of the dialog's window, so the font reaches every view in
            // the dialog.
            View contentView = getWindow().getDecorView();
            initAllFonts(contentView,genericTypeface);
        } catch (Exception ignored) {
        }
    }

    protected void initAllFonts(View parentView, Typeface genericTypeface) {
        ActivityHelper.initAllFonts(parentView,genericTypeface);
    }

    protected void setTextViewValue(int controlId, int value) {
        setTextViewValue(controlId, String.valueOf(value));
    }
    protected void setTextViewValue(int controlId, String value) {
        TextView tv = (TextView) findViewById(controlId);
        if (tv!=null) tv.setText(value);
    }
    protected void setViewEnabled(int controlId, boolean enabled) {
        View view = findViewById(controlId);
        if (view!=null) view.setEnabled(enabled);
    }
    protected void setViewVisibile(int controlId, boolean visible) {
        View view = findViewById(controlId);
        if (view!=null) view.setVisibility(visible? View.VISIBLE : View.GONE);
    }
    /**
     * Resolves through the context's resources, because Dialog has no getString of its own.
     */
    protected String getString(int stringId) {
        return getContext().getResources().getString(stringId);
    }
}
