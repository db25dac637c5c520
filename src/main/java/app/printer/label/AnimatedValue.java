/*
 * Animates a float from a start value toward a target value. Repeated update calls drive it, and
 * the duration comes from the two values. start records the animation clock time, the interpolator
 * and both values, then clears the finished flag. update moves the value on each call until the
 * elapsed time reaches the duration, then snaps it to the target. Level and count are stored at
 * start and read back unchanged.
 */
package app.printer.label;

import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class AnimatedValue {
    private int duration;
    private Interpolator interpolator;
    private float value;
    private float target;
    private long startTime;
    /**
     * Starts true, so update returns false until start has been called once.
     */
    private boolean finished = true;
    private int level;
    private int count;

    private boolean isFinished() {
        return finished;
    }

    public void start(float startValue, float targetValue, int level, int count, Interpolator interpolator) {
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.interpolator = interpolator;
        this.value = startValue;
        this.target = targetValue;
        this.level = level;
        this.count = count;
        // The ratio is the larger value over the smaller, capped at 4, and the duration is
        // sqrt(ratio*3600)+220 ms. A ratio of 1 gives 280 ms and a ratio of 4 or more gives 340
        // ms.
        float ratio;
        if (targetValue > startValue) {
            ratio = targetValue / startValue;
        } else {
            ratio = startValue / targetValue;
        }
        if (ratio > 4.0f) {
            ratio = 4.0f;
        }
        double duration = Math.sqrt(ratio * 3600.0f) + 220.0;
        this.duration = (int) duration;
        this.finished = false;
    }

    public boolean update() {
        if (isFinished()) {
            return false;
        }
        long elapsed = AnimationUtils.currentAnimationTimeMillis() - this.startTime;
        if (elapsed < this.duration) {
            float progress = this.interpolator.getInterpolation((float) elapsed / this.duration);
            // Each call moves the value by the interpolated fraction of the distance still
            // remaining, not of the distance from the start value.
            this.value += (this.target - this.value) * progress;
        } else {
            this.value = this.target;
            this.finished = true;
        }
        // Returns true on every call that found the animation running, including the one that
        // snaps to the target; it returns false only once finished.
        return true;
    }

    public float getValue() {
        return this.value;
    }

    public int getLevel() {
        return this.level;
    }

    public int getCount() {
        return this.count;
    }
}
