/*
 * Stand-in for the Material Components floating action button (its implementation classes are
 * package-private in the served AAR): an ImageButton with a size, compat padding and the shadow
 * delegate that app.fab.ElevationFabImpl works with, and which hands its drawable
 * state changes to that implementation.
 */
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.widget.ImageButton;

import shadow.ShadowDelegate;

public class FloatingActionButton extends ImageButton {
    /** Whether the shadow gets padding of its own (compat padding). */
    public boolean compatPadding;
    public int sizeDimension;

    public FloatingActionButton(Context context) {
        super(context);
        sizeDimension = Math.round(56 * context.getResources().getDisplayMetrics().density);
    }

    /** The implementation created for this button; it gets the button's drawable states. */
    public FloatingActionButtonImpl impl;

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (impl != null) {
            impl.onDrawableStateChanged(getDrawableState());
        }
    }

    public int getSizeDimension() {
        return sizeDimension;
    }

    /** The shadow delegate: it pads the button by the shadow padding. */
    public static final class ShadowDelegateImpl implements ShadowDelegate {
        public final FloatingActionButton button;

        public ShadowDelegateImpl(FloatingActionButton button) {
            this.button = button;
        }

        @Override
        public void setShadowPadding(int left, int top, int right, int bottom) {
            button.setPadding(left, top, right, bottom);
        }
    }
}
