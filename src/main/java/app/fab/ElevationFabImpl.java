/*
 * Drives a floating action button's shadow through the view's own elevation and translationZ. On
 * API 21 the values are written directly in onDrawableStateChanged from the view's enabled,
 * pressed, focused and hovered state, and onElevationsChanged only refreshes the drawable state so
 * that this runs. On other versions onElevationsChanged builds a StateListAnimator that animates
 * the same two properties per state and installs it on the view. getPadding and shouldAddPadding
 * apply the same two conditions: the compat-padding flag on the shadow delegate, and the minimum
 * touch target rule. onCompatShadowChanged and onElevationsChanged reapply padding through
 * updatePadding.
 */
package app.fab;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButtonImpl;

import java.util.ArrayList;
import java.util.List;

import shadow.ShadowDelegate;

/**
 * FAB implementation that drives its shadow through view elevation and translationZ.
 */
public final class ElevationFabImpl extends FloatingActionButtonImpl {

    public ElevationFabImpl(
            FloatingActionButton view,
            ShadowDelegate shadowViewDelegate
    ) {
        super(view, shadowViewDelegate);
    }

    @Override
    public void getPadding(Rect rect) {
        // The delegate must be a FloatingActionButton.ShadowDelegateImpl, or this cast throws
        // ClassCastException; shouldAddPadding relies on the same cast.
        if (((FloatingActionButton.ShadowDelegateImpl) shadowViewDelegate).button.compatPadding) {
            super.getPadding(rect);
        } else {
            int minHalfSize = 0;
            // Each side gets half of the amount by which the size dimension is below zero, so a
            // size of -10 gives 5 on every side; otherwise the rect is all zeros.
            if (ensureMinTouchTargetSize && view.getSizeDimension() < 0) {
                minHalfSize = (0 - view.getSizeDimension()) / 2;
            }
            rect.set(
                    minHalfSize,
                    minHalfSize,
                    minHalfSize,
                    minHalfSize);
        }
    }

    @Override
    public boolean shouldAddPadding() {
        // Mirrors the two conditions checked in getPadding(Rect), so the two methods must be changed
        // together.
        return ((FloatingActionButton.ShadowDelegateImpl) shadowViewDelegate).button.compatPadding || ensureMinTouchTargetSize && view.getSizeDimension() < 0;
    }

    @Override
    public float getElevation() {
        // View.getElevation returns only the base elevation, so a translationZ lift from a pressed
        // or hovered state is not included.
        return view.getElevation();
    }

    @Override
    public void onCompatShadowChanged() {
        updatePadding();
    }

    @Override
    public void onDrawableStateChanged(int[] state) {
        // On API 21 the elevation and translationZ are applied by hand.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            // A disabled button gets zero elevation and zero translationZ, so it casts no shadow;
            // pressed takes priority over focused or hovered.
            if (view.isEnabled()) {
                view.setElevation(elevation);
                if (view.isPressed()) {
                    view.setTranslationZ(pressedTranslationZ);
                } else if (view.isFocused() || view.isHovered()) {
                    view.setTranslationZ(hoveredFocusedTranslationZ);
                } else {
                    view.setTranslationZ(0);
                }
            } else {
                view.setElevation(0);
                view.setTranslationZ(0);
            }
        }
    }

    @Override
    public void g() {

    }

    @Override
    public void n() {

    }

    @Override
    public void updateFromViewRotation() {

    }

    /**
     * firstStateTranslationZ is applied to the pressed state, and translationZ to the hovered,
     * focused and hover-or-focus states.
     */
    @Override
    public void onElevationsChanged(float elevation, float translationZ, float firstStateTranslationZ) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 no state list animator is built, because onDrawableStateChanged applies the values by
            // hand on that version.
            view.refreshDrawableState();
        } else {
            // Each addState call creates its own animator, because an animator instance is driven
            // by a single state entry.
            StateListAnimator stateListAnimator = new StateListAnimator();
            // A StateListAnimator uses the first state that matches, so the order of addState
            // calls matters and EMPTY_STATE_SET is reached only when nothing earlier matches.
            stateListAnimator.addState(
                    PRESSED_ENABLED_STATE_SET,
                    createElevationAnimator(elevation, firstStateTranslationZ)
            );
            stateListAnimator.addState(
                    HOVERED_FOCUSED_ENABLED_STATE_SET,
                    createElevationAnimator(elevation, translationZ)
            );
            stateListAnimator.addState(
                    FOCUSED_ENABLED_STATE_SET,
                    createElevationAnimator(elevation, translationZ)
            );
            stateListAnimator.addState(
                    HOVERED_ENABLED_STATE_SET,
                    createElevationAnimator(elevation, translationZ)
            );

            // For ENABLED_STATE_SET, elevation is set at once and translationZ then settles to 0 over 100 ms, one
            // step after another.
            AnimatorSet set = new AnimatorSet();
            List<Animator> animations = new ArrayList<>();
            animations.add(ObjectAnimator.ofFloat(
                    view,
                    "elevation",
                    elevation).setDuration(0));

            // This branch runs only when the version is not API 21, so this check is true on 22 to
            // 24. On those versions an extra 100 ms step holds translationZ at the value read
            // while this animator is built, not when it runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                animations.add(ObjectAnimator.ofFloat(
                        view,
                        View.TRANSLATION_Z,
                        view.getTranslationZ()
                ).setDuration(100));
            }

            animations.add(ObjectAnimator.ofFloat(
                    view,
                    View.TRANSLATION_Z,
                    0).setDuration(100));

            // Played in sequence, the 0 ms elevation step comes first, then the optional hold
            // step, then a 100 ms fall to zero, for a total of 100 or 200 ms.
            set.playSequentially(animations.toArray(new Animator[0]));
            set.setInterpolator(ELEVATION_ANIM_INTERPOLATOR);
            stateListAnimator.addState(
                    ENABLED_STATE_SET,
                    set);

            // Reached only when no enabled state matches, so a disabled button animates both
            // values to zero.
            stateListAnimator.addState(
                    EMPTY_STATE_SET,
                    createElevationAnimator(0, 0));
            view.setStateListAnimator(stateListAnimator);
        }
        // Padding is recomputed only when one of the padding conditions holds.
        if (shouldAddPadding()) {
            updatePadding();
        }
    }

    /**
     * The elevation animator has duration 0, so elevation jumps at once, while translationZ moves
     * over 100 ms in parallel; both use ELEVATION_ANIM_INTERPOLATOR.
     */
    public Animator createElevationAnimator(float elevation, float translationZ) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(
                view,
                "elevation",
                elevation).setDuration(0)).with(ObjectAnimator.ofFloat(
                view,
                View.TRANSLATION_Z,
                translationZ).setDuration(100));
        set.setInterpolator(ELEVATION_ANIM_INTERPOLATOR);
        return set;
    }

}
