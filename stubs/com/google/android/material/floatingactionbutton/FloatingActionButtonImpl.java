/*
 * Stand-in for the Material Components FAB implementation base (package-private in the served
 * AAR), with the members app/fab uses: the button, its shadow delegate, the elevation values and
 * setElevations that keeps them, the state sets, and updatePadding that hands getPadding(Rect) to
 * the delegate. It joins itself to its button, which hands it its drawable states.
 */
package com.google.android.material.floatingactionbutton;

import android.animation.TimeInterpolator;
import android.graphics.Rect;
import android.view.animation.DecelerateInterpolator;

import shadow.ShadowDelegate;

public abstract class FloatingActionButtonImpl {
    public static final TimeInterpolator ELEVATION_ANIM_INTERPOLATOR = new DecelerateInterpolator();
    public static final int[] PRESSED_ENABLED_STATE_SET = {android.R.attr.state_pressed, android.R.attr.state_enabled};
    public static final int[] HOVERED_FOCUSED_ENABLED_STATE_SET = {android.R.attr.state_hovered, android.R.attr.state_focused, android.R.attr.state_enabled};
    public static final int[] FOCUSED_ENABLED_STATE_SET = {android.R.attr.state_focused, android.R.attr.state_enabled};
    public static final int[] HOVERED_ENABLED_STATE_SET = {android.R.attr.state_hovered, android.R.attr.state_enabled};
    public static final int[] ENABLED_STATE_SET = {android.R.attr.state_enabled};
    public static final int[] EMPTY_STATE_SET = {};

    public final FloatingActionButton view;
    public final ShadowDelegate shadowViewDelegate;
    public boolean ensureMinTouchTargetSize;
    public float elevation, hoveredFocusedTranslationZ, pressedTranslationZ;
    /** The last rotation seen, and the image matrix scale of a running animation. */
    public float rotation, imageMatrixScale;

    public FloatingActionButtonImpl(FloatingActionButton view, ShadowDelegate shadowViewDelegate) {
        this.view = view;
        this.shadowViewDelegate = shadowViewDelegate;
        view.impl = this;
    }

    /** Keeps the elevation values, then hands them to onElevationsChanged. */
    public final void setElevations(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ) {
        this.elevation = elevation;
        this.hoveredFocusedTranslationZ = hoveredFocusedTranslationZ;
        this.pressedTranslationZ = pressedTranslationZ;
        onElevationsChanged(elevation, hoveredFocusedTranslationZ, pressedTranslationZ);
    }

    /** The shadow padding: room for the highest elevation on every side. */
    public void getPadding(Rect rect) {
        int padding = (int) Math.ceil(getElevation() + pressedTranslationZ);
        rect.set(padding, padding, padding, padding);
    }

    public abstract boolean shouldAddPadding();

    public abstract float getElevation();

    public abstract void onCompatShadowChanged();

    public abstract void onDrawableStateChanged(int[] state);

    public abstract void g();

    public abstract void n();

    public abstract void updateFromViewRotation();

    public abstract void onElevationsChanged(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ);

    public final void updatePadding() {
        Rect rect = new Rect();
        getPadding(rect);
        shadowViewDelegate.setShadowPadding(rect.left, rect.top, rect.right, rect.bottom);
    }
}
