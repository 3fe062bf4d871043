package app.fab;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.floatingactionbutton.d;

import java.util.ArrayList;
import java.util.List;

import shadow.ShadowDelegate;

/**
 * FAB implementation that drives its shadow through view elevation and translationZ.
 */
public final class ElevationFabImpl extends d {

    public ElevationFabImpl(
            FloatingActionButton view,
            ShadowDelegate shadowViewDelegate
    ) {
        super(view, shadowViewDelegate);
    }

    @Override
    public void d(Rect rect) {
        if (((FloatingActionButton.b_2) t_3).this$0.k) {
            super.d(rect);
        } else {
            int minHalfSize = 0;
            // A negative size dimension gives equal insets of half its magnitude, e.g. -40 gives
            // 20 on each side; otherwise all four insets stay 0.
            if (b && s.getSizeDimension() < 0) {
                minHalfSize = (0 - s.getSizeDimension()) / 2;
            }
            rect.set(
                    minHalfSize,
                    minHalfSize,
                    minHalfSize,
                    minHalfSize);
        }
    }

    @Override
    public boolean o() {
        // Mirrors the two conditions checked in d(Rect), so the two methods must be changed
        // together.
        return ((FloatingActionButton.b_2) t_3).this$0.k || b && s.getSizeDimension() < 0;
    }

    @Override
    public float c() {
        return s.getElevation();
    }

    @Override
    public void h() {
        q();
    }

    @Override
    public void i(int[] state) {
        // On API 21 the elevation and translationZ are applied by hand.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            // A disabled button gets neither elevation nor translationZ.
            if (s.isEnabled()) {
                s.setElevation(d_3);
                // Pressed is checked before focused or hovered, so a button that is both pressed
                // and focused takes the pressed value.
                if (s.isPressed()) {
                    s.setTranslationZ(f);
                } else if (s.isFocused() || s.isHovered()) {
                    s.setTranslationZ(e);
                } else {
                    s.setTranslationZ(0);
                }
            } else {
                s.setElevation(0);
                s.setTranslationZ(0);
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
    public void p() {

    }

    @Override
    public void j(float elevation, float translationZ, float firstStateTranslationZ) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 no state list animator is built, because i(int[]) applies the values by
            // hand on that version.
            s.refreshDrawableState();
        } else {
            StateListAnimator stateListAnimator = new StateListAnimator();
            // A StateListAnimator uses the first state that matches, so the order of addState
            // calls matters and D is reached only when nothing earlier matches.
            stateListAnimator.addState(
                    y,
                    createElevationAnimator(elevation, firstStateTranslationZ)
            );
            stateListAnimator.addState(
                    z,
                    createElevationAnimator(elevation, translationZ)
            );
            stateListAnimator.addState(
                    A,
                    createElevationAnimator(elevation, translationZ)
            );
            stateListAnimator.addState(
                    B,
                    createElevationAnimator(elevation, translationZ)
            );

            // For C, elevation is set at once and translationZ then settles to 0 over 100 ms, one
            // step after another.
            AnimatorSet set = new AnimatorSet();
            List<Animator> animations = new ArrayList<>();
            animations.add(ObjectAnimator.ofFloat(
                    s,
                    "elevation",
                    elevation).setDuration(0));

            // Within this branch this means API 22 to 24, where translationZ is first held at its
            // current value for 100 ms before dropping to 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                animations.add(ObjectAnimator.ofFloat(
                        s,
                        View.TRANSLATION_Z,
                        s.getTranslationZ()
                ).setDuration(100));
            }

            animations.add(ObjectAnimator.ofFloat(
                    s,
                    View.TRANSLATION_Z,
                    0).setDuration(100));

            set.playSequentially(animations.toArray(new Animator[0]));
            set.setInterpolator(x);
            stateListAnimator.addState(
                    C,
                    set);

            stateListAnimator.addState(
                    D,
                    createElevationAnimator(0, 0));
            s.setStateListAnimator(stateListAnimator);
        }
        if (o()) {
            q();
        }
    }

    public Animator createElevationAnimator(float elevation, float translationZ) {
        // Elevation jumps at once (duration 0) while translationZ animates over 100 ms, and both
        // share the same interpolator.
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(
                s,
                "elevation",
                elevation).setDuration(0)).with(ObjectAnimator.ofFloat(
                s,
                View.TRANSLATION_Z,
                translationZ).setDuration(100));
        set.setInterpolator(x);
        return set;
    }

}
