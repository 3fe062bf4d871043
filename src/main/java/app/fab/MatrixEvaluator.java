package app.fab;

import android.graphics.Matrix;

import animation.MatrixTypeEvaluator;

import com.google.android.material.floatingactionbutton.FloatingActionButtonImpl;

/**
 * This evaluator interpolates each matrix value from the start matrix to the end matrix
 * and records the current fraction on the FAB implementation.
 */
public final class MatrixEvaluator extends MatrixTypeEvaluator {

    public final FloatingActionButtonImpl fabImpl;

    public MatrixEvaluator(FloatingActionButtonImpl fabImpl) {
        this.fabImpl = fabImpl;
    }

    @Override
    public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {
        fabImpl.imageMatrixScale = fraction;
        // Extract the start and end values.
        startValue.getValues(startValues);
        endValue.getValues(endValues);
        // Interpolate each value and set the result on resultMatrix.
        for (int i = 0; i < 9; i++) {
            // Interpolated values overwrite endValues in place, which works because both arrays
            // are refilled from the matrices on every call. For example, start 2, end 6, fraction
            // 0.25 gives 3.
            endValues[i] = startValues[i] + (endValues[i] - startValues[i]) * fraction;
        }
        resultMatrix.setValues(endValues);
        return resultMatrix;
    }

}
