/*
 * Stand-in for the Material Components library's matrix evaluator: the value arrays and the
 * result matrix that app.fab.MatrixEvaluator fills.
 */
package animation;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public abstract class MatrixTypeEvaluator implements TypeEvaluator<Matrix> {
    public final float[] startValues = new float[9];
    public final float[] endValues = new float[9];
    public final Matrix resultMatrix = new Matrix();
}
