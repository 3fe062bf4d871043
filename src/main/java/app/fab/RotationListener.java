package app.fab;

import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.FloatingActionButtonImpl;

/**
 * A listener that watches the button's rotation and updates the implementation when it changes.
 */
public final class RotationListener implements ViewTreeObserver.OnPreDrawListener {

    public final FloatingActionButtonImpl impl;

    public RotationListener(FloatingActionButtonImpl impl) {
        this.impl = impl;
    }

    @Override
    public boolean onPreDraw() {
        float rotation = impl.view.getRotation();
        // Acts only when the rotation differs from the stored value, so unchanged frames do
        // nothing.
        if (impl.rotation != rotation) {
            impl.rotation = rotation;
            impl.updateFromViewRotation();
        }
        // Returning true lets the draw go ahead.
        return true;
    }

}
