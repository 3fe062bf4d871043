/*
 * Robolectric tests of the floating action button's elevation implementation and its helpers in
 * app.fab. They cover the padding that compat padding and the touch target produce, the padding
 * that the highest of three elevations produces, the interpolation of matrix values by the
 * evaluator, and the rotation kept by the pre-draw listener. The tests set sizeDimension and
 * compatPadding on the button directly to choose each case.
 */
package app.fab;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ElevationFabTest {
    private final FloatingActionButton button = new FloatingActionButton(RuntimeEnvironment.getApplication());
    private final ElevationFabImpl impl = new ElevationFabImpl(button, new FloatingActionButton.ShadowDelegateImpl(button));

    @Test
    public void paddingFollowsCompatPaddingAndTouchTarget() {
        // The rect starts non-zero to show that getPadding overwrites every side, here with 0.
        Rect rect = new Rect(1, 1, 1, 1);
        impl.getPadding(rect);
        assertEquals(new Rect(0, 0, 0, 0), rect);

        impl.ensureMinTouchTargetSize = true;
        // With touch-target enforcement on and a size of -40, the test expects 20 on each side.
        button.sizeDimension = -40;
        impl.getPadding(rect);
        assertEquals(new Rect(20, 20, 20, 20), rect);

        button.compatPadding = true;
        // Once compat padding is on, an elevation of 6 gives 6 on every side in place of the
        // touch-target padding.
        button.setElevation(6);
        impl.getPadding(rect);
        assertEquals(new Rect(6, 6, 6, 6), rect);
    }

    @Test
    public void keptElevationsBuildTheStateAnimatorAndPadTheButtonByTheHighest() {
        button.compatPadding = true;
        // With compat padding, the largest of the three elevations, 12, sets the padding.
        impl.setElevations(6, 8, 12);
        assertEquals(12, button.getPaddingLeft());
        button.refreshDrawableState();
        // After the drawable state refresh and the shadow change, the test expects elevation 6 and
        // a bottom padding of 18.
        impl.onCompatShadowChanged();
        assertEquals(6f, button.getElevation(), 0f);
        assertEquals(18, button.getPaddingBottom());
    }

    @Test
    public void matrixEvaluatorInterpolatesEachValue() {
        Matrix start = new Matrix();
        start.setScale(2, 2);
        Matrix end = new Matrix();
        end.setScale(6, 10);
        // At fraction 0.25 each value moves a quarter of the way: scale x goes 2 + 0.25·(6−2) = 3
        // and scale y goes 2 + 0.25·(10−2) = 4. The evaluator also stores the fraction in
        // imageMatrixScale.
        Matrix result = new MatrixEvaluator(impl).evaluate(0.25f, start, end);
        float[] values = new float[9];
        result.getValues(values);
        assertEquals(3f, values[Matrix.MSCALE_X], 0f);
        assertEquals(4f, values[Matrix.MSCALE_Y], 0f);
        assertEquals(0.25f, impl.imageMatrixScale, 0f);
    }

    @Test
    public void rotationListenerKeepsTheLastRotation() {
        RotationListener listener = new RotationListener(impl);
        button.setRotation(45);
        // onPreDraw returns true so that drawing goes on, and it copies the button's rotation, 45,
        // into impl.rotation.
        assertEquals(true, listener.onPreDraw());
        assertEquals(45f, impl.rotation, 0f);
    }
}
