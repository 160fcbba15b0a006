// Stand-in for a phone's renderer (see README): gives each shown TextureView its video surface.
package com.dorremex.multimediaplayer.host;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric's TextureView never gets a surface. As a phone's renderer does, this creates one
 * when the view is shown (attached to a window), tells the listener through
 * onSurfaceTextureAvailable, and destroys it when the view leaves the window. A listener set while
 * the surface exists is not told again, as on a phone. Registered in robolectric.properties.
 */
@Implements(TextureView.class)
public class TextureViewSurface extends ShadowView {
    @RealObject
    private TextureView view;
    private SurfaceTexture surface = null;
    private boolean watching = false;

    @Implementation
    protected void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        reflector(TextureViewReflector.class, view).setSurfaceTextureListener(listener);
        if (!watching) {
            watching = true;
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    showLater();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    destroy();
                }
            });
        }
        if (view.isAttachedToWindow()) {
            showLater();
        }
    }

    /** The surface comes after the view is laid out and drawn, so later on the main thread. */
    private void showLater() {
        new Handler(Looper.getMainLooper()).post(() -> {
            TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
            if (surface == null && listener != null && view.isAttachedToWindow()) {
                surface = new SurfaceTexture(0);
                listener.onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
            }
        });
    }

    private void destroy() {
        SurfaceTexture destroyed = surface;
        surface = null;
        TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
        if (destroyed != null && (listener == null || listener.onSurfaceTextureDestroyed(destroyed))) {
            destroyed.release();
        }
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener);
    }
}
