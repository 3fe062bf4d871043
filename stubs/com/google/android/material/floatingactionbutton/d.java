/*
 * Stand-in for the Material Components FAB implementation base (package-private in the served
 * AAR), with the members app/fab uses: the button (s), its shadow delegate (t_3), the elevation
 * values and setElevations that keeps them, the state sets, and the padding update (q) that hands
 * d(Rect) to the delegate. It joins itself to its button, which hands it its drawable states (i).
 */
package com.google.android.material.floatingactionbutton;

import android.animation.TimeInterpolator;
import android.graphics.Rect;
import android.view.animation.DecelerateInterpolator;

import shadow.ShadowDelegate;

public abstract class d {
    public static final TimeInterpolator x = new DecelerateInterpolator();
    public static final int[] y = {android.R.attr.state_pressed, android.R.attr.state_enabled};
    public static final int[] z = {android.R.attr.state_hovered, android.R.attr.state_focused, android.R.attr.state_enabled};
    public static final int[] A = {android.R.attr.state_focused, android.R.attr.state_enabled};
    public static final int[] B = {android.R.attr.state_hovered, android.R.attr.state_enabled};
    public static final int[] C = {android.R.attr.state_enabled};
    public static final int[] D = {};

    public final FloatingActionButton s;
    public final ShadowDelegate t_3;
    /** Whether the button keeps a minimum touch target. */
    public boolean b;
    /** Elevation, translationZ when hovered or focused, and when pressed. */
    public float d_3, e, f;
    /** The last rotation seen, and the image matrix scale of a running animation. */
    public float m, n;

    public d(FloatingActionButton view, ShadowDelegate shadowViewDelegate) {
        s = view;
        t_3 = shadowViewDelegate;
        view.impl = this;
    }

    /** Keeps the elevation values, then hands them to the implementation's elevation callback j. */
    public final void setElevations(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ) {
        d_3 = elevation;
        e = hoveredFocusedTranslationZ;
        f = pressedTranslationZ;
        j(elevation, hoveredFocusedTranslationZ, pressedTranslationZ);
    }

    /** The shadow padding: room for the highest elevation on every side. */
    public void d(Rect rect) {
        int padding = (int) Math.ceil(c() + f);
        rect.set(padding, padding, padding, padding);
    }

    public abstract boolean o();

    public abstract float c();

    public abstract void h();

    public abstract void i(int[] state);

    public abstract void g();

    public abstract void n();

    public abstract void p();

    public abstract void j(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ);

    public final void q() {
        Rect rect = new Rect();
        d(rect);
        t_3.setShadowPadding(rect.left, rect.top, rect.right, rect.bottom);
    }
}
