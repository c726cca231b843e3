/*
 * Builds one matrix per frame: the angle is interpolated linearly between the two degree values, a
 * Camera turns it into a 3D Y-axis rotation, and two translations move the pivot to the centre
 * point. The Camera is created in initialize, so initialize must run before applyTransformation is
 * called.
 */
package nz.co.meldavia.android.animation.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Rotates a view around the Y axis through the point (centerX, centerY),
 * from fromDegrees to toDegrees, to give a flip effect.
 */
public class JSAFlip3d extends Animation
{
    protected float fromDegrees;

    protected float toDegrees;

    protected float centerX;

    protected float centerY;

    protected Camera camera;

    public JSAFlip3d(float fromDegrees, float toDegrees, float centerX, float centerY)
    {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        // A new Camera is made on each initialize call and reused for every frame after it.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        // Linear blend of the two angles, for example from 0 to 180 at interpolatedTime 0.5 gives
        // 0 + 180 * 0.5 = 90 degrees.
        final float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        // save and restore keep each frame's rotation from adding to the camera's state, so every
        // frame starts from no rotation.
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Shifting the centre to the origin before the rotation and back after it makes the view
        // turn about (centerX, centerY) rather than its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
