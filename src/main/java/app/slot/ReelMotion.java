package app.slot;

public class ReelMotion {

    private float startSpeed;
    private float stopOffset;
    private float maxSpeed;
    private float decelDistance;
    private float bounceDistance;
    /**
     * Every getter multiplies by this scale.
     */
    private float speedScale;

    private ReelMotion(float start, float offset, float max, float decel, float bounce) {
        this.speedScale = 1.0f;
        this.startSpeed = start;
        this.stopOffset = offset;
        this.maxSpeed = max;
        this.decelDistance = decel;
        this.bounceDistance = bounce;
    }

    public static ReelMotion createDefault() {
        return new ReelMotion(1.0f, 60.0f, 200.0f, 100.0f, 20.0f);
    }

    public float getMaxSpeed() {
        return this.maxSpeed * this.speedScale;
    }

    public float getStopOffset() {
        return this.stopOffset * this.speedScale;
    }

    public float getDecelDistance() {
        return this.decelDistance * this.speedScale;
    }

    public float getBounceDistance() {
        return this.bounceDistance * this.speedScale;
    }

    public float getStartSpeed() {
        return this.startSpeed * this.speedScale;
    }

    /**
     * Scaling compounds: scale(2) twice gives 4, so max speed becomes 800.
     */
    public void scale(float factor) {
        this.speedScale *= factor;
    }
}
