// Host-side stand-in for the surface that a device gives a SurfaceView (Robolectric has none that can
// be drawn on). The holder's canvas draws into a bitmap of the surface's size. Like a device,
// the host creates the surface once the view is on screen: call create(view, width, height).
package com.lanleria.stubs.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {

    private final Holder holder = new Holder();

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** Gives the view a surface of the given size and tells its callbacks, as a device does. */
    public static void create(SurfaceView view, int width, int height) {
        Holder holder = ((HostSurfaceView) Shadow.extract(view)).holder;
        holder.screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.callbacks)) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, width, height);
        }
    }

    static class Holder implements SurfaceHolder {
        private final List<Callback> callbacks = new ArrayList<>();
        private Bitmap screen;

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            // Always false, even inside surfaceCreated, unlike Android, which reports true while
            // those callbacks run.
            return false;
        }

        @Override
        public void setType(int type) {
        }

        /**
         * Ignored in this stub, unlike Android, which resizes the surface; only create sets the
         * size.
         */
        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return screen == null ? null : new Canvas(screen);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public Rect getSurfaceFrame() {
            return screen == null ? new Rect() : new Rect(0, 0, screen.getWidth(), screen.getHeight());
        }

        @Override
        public Surface getSurface() {
            // Gives null in this stub, unlike Android, whose SurfaceView holder returns its
            // Surface.
            return null;
        }
    }
}
