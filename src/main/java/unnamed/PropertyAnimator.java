package unnamed;

import android.animation.ObjectAnimator;

/**
 * A property animation of a view (ObjectAnimator).
 */
public class PropertyAnimator {

    private final ObjectAnimator animator;

    private PropertyAnimator(ObjectAnimator animator) {
        this.animator = animator;
    }

    public static PropertyAnimator ofFloat(Object target, String property, float[] values) {
        return new PropertyAnimator(ObjectAnimator.ofFloat(target, property, values));
    }

    public void setStartDelay(long delay) {
        animator.setStartDelay(delay);
    }

    public void setDuration(long duration) {
        animator.setDuration(duration);
    }

    public void start() {
        animator.start();
    }
}
