/*
 * Animation that tilts a view about a horizontal axis through a given centre, moving from a start
 * angle to an end angle as the animation progresses; FeatureView uses it to flip its content out
 * and back in.
 */
package com.doodlemobile.appcenter;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class DRotate3dAnimation extends Animation {
    /**
     * Abstraction for an Animation that rotates the view in 3D.
     */
    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private Camera mCamera;

    public DRotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ,
                              boolean reverse) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The Camera is created here, so applyTransformation relies on initialize having run
        // first, which the Animation framework does before it applies any transformation.
        mCamera = new Camera();
    }

    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = mFromDegrees;
        // The angle is interpolated linearly: going from 0 to -90, interpolatedTime 0.5 gives -45
        // degrees.
        float rotateX = fromDegrees + ((mToDegrees - fromDegrees) * interpolatedTime);

        final float centerX = mCenterX;
        final float centerY = mCenterY;
        final Camera camera = mCamera;

        final Matrix matrix = t.getMatrix();

        camera.save();
        camera.rotateX(rotateX);
        camera.getMatrix(matrix);
        camera.restore();

        // Shifting the centre to the origin before the camera rotation and back afterwards makes
        // the view rotate about (centerX, centerY) rather than its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
