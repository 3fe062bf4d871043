/*
 * Stand-in for the Material Components floating action button (its implementation classes are
 * package-private in the served AAR): an ImageButton with a size, compat padding (k) and the
 * shadow delegate (b_2) that app.fab.ElevationFabImpl works with, and which hands its drawable
 * state changes to that implementation.
 */
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.widget.ImageButton;

import shadow.ShadowDelegate;

public class FloatingActionButton extends ImageButton {
    /** Whether the shadow gets padding of its own (compat padding). */
    public boolean k;
    public int sizeDimension;

    public FloatingActionButton(Context context) {
        super(context);
        sizeDimension = Math.round(56 * context.getResources().getDisplayMetrics().density);
    }

    /** The implementation created for this button; it gets the button's drawable states. */
    public d impl;

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (impl != null) {
            impl.i(getDrawableState());
        }
    }

    public int getSizeDimension() {
        return sizeDimension;
    }

    /** The shadow delegate: it pads the button by the shadow padding. */
    public static final class b_2 implements ShadowDelegate {
        public final FloatingActionButton this$0;

        public b_2(FloatingActionButton button) {
            this$0 = button;
        }

        @Override
        public void setShadowPadding(int left, int top, int right, int bottom) {
            this$0.setPadding(left, top, right, bottom);
        }
    }
}
