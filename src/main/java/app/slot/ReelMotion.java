/*
 * Holds reel spin tuning: start speed, maximum speed, slowdown distance, overshoot distance and
 * bounce speed. Every getter multiplies its stored value by one shared scale that starts at 1, so
 * one call rescales all five together.
 */
package app.slot;

public class ReelMotion {

    private float startSpeed;
    private float maxSpeed;
    private float slowdownDistance;
    private float overshootDistance;
    private float bounceSpeed;
    private float speedScale;

    /**
     * Arguments follow the getter order: start, max, slowdown, overshoot, bounce.
     */
    private ReelMotion(float start, float max, float slowdown, float overshoot, float bounce) {
        this.speedScale = 1.0f;
        this.startSpeed = start;
        this.maxSpeed = max;
        this.slowdownDistance = slowdown;
        this.overshootDistance = overshoot;
        this.bounceSpeed = bounce;
    }

    public static ReelMotion createDefault() {
        // The defaults are start 1, max 60, slowdown 200, overshoot 100 and bounce 20, all before
        // scaling.
        return new ReelMotion(1.0f, 60.0f, 200.0f, 100.0f, 20.0f);
    }

    public float getSlowdownDistance() {
        return this.slowdownDistance * this.speedScale;
    }

    public float getMaxSpeed() {
        return this.maxSpeed * this.speedScale;
    }

    public float getOvershootDistance() {
        return this.overshootDistance * this.speedScale;
    }

    public float getBounceSpeed() {
        return this.bounceSpeed * this.speedScale;
    }

    public float getStartSpeed() {
        return this.startSpeed * this.speedScale;
    }

    /**
     * Scaling compounds: scale(2) twice gives 4, so the slowdown distance becomes 800.
     */
    public void scale(float factor) {
        this.speedScale *= factor;
    }
}
