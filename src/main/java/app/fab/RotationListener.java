package app.fab;

import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.d;

/**
 * A listener that watches the button's rotation and updates the implementation when it changes.
 */
public final class RotationListener implements ViewTreeObserver.OnPreDrawListener {

    public final d impl;

    public RotationListener(d impl) {
        this.impl = impl;
    }

    @Override
    public boolean onPreDraw() {
        float rotation = impl.s.getRotation();
        // Acts only when the rotation differs from the stored value, so unchanged frames do
        // nothing.
        if (impl.m != rotation) {
            impl.m = rotation;
            impl.p();
        }
        // Returning true lets the draw go ahead.
        return true;
    }

}
