/*
 * Builds two endlessly repeating view animations: a linear fade from fully opaque to transparent
 * that reverses on each 1.5 s cycle, and a 2 s full turn about the view's centre.
 */
package animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AnimationFactory {
    private static RotateAnimation spinAnimation;

    public static Animation createFadeAnimation() {
        Animation fadeAnimation = new AlphaAnimation(1, 0);
        fadeAnimation.setDuration(1500);
        fadeAnimation.setInterpolator(new LinearInterpolator());
        fadeAnimation.setRepeatCount(Animation.INFINITE);
        fadeAnimation.setRepeatMode(Animation.REVERSE);
        return fadeAnimation;
    }

    public static RotateAnimation createSpinAnimation() {
        // Each call builds a new instance and stores it in spinAnimation, replacing the one kept
        // before; pivots of 0.5f relative to self put the rotation on the view's centre.
        spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(2000);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        return spinAnimation;
    }
}
