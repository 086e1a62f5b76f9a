/*
 * Applies one typeface to a whole view hierarchy by depth-first recursion over ViewGroup children.
 */
package com.lanleria.common.ui;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ActivityHelper
{
    /**
     * Sets the typeface on every TextView (buttons, check boxes and edit texts included) of a view tree.
     */
    public static void initAllFonts(View parent, Typeface tf)
    {
        // Also guards the recursion: a null child is skipped just like a null root.
        if (parent == null || tf == null)
            return;

        // Button, CheckBox and EditText all extend TextView, so this one test covers them; other
        // leaf views are left alone.
        if (parent instanceof TextView)
            ((TextView) parent).setTypeface(tf);
        else if (parent instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) parent;
            for (int i = 0; i < group.getChildCount(); i++)
                initAllFonts(group.getChildAt(i), tf);
        }
    }
}
