// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): no ad network is reached.
// The banner is a plain grey box marked "Ad", of the size asked for, once an ad is loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private boolean loaded;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Shows the box at once without making a request; the SDK fetches an ad over the network and
     * shows it only if one arrives.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
        requestLayout();
        invalidate();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        loaded = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        if (!loaded || adSize == null)
            setMeasuredDimension(0, 0);
        else
            setMeasuredDimension((int) (adSize.width * density), (int) (adSize.height * density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() / 2f);
        canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.65f, paint);
    }
}
