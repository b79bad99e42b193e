/*
 * Runs short self-expiring timers stored on a shared Board. reset clears every flag and counter.
 * updateTimers advances each counter whose flag is set by deltaTime times a rate. When a counter
 * passes its limit, its flag clears and the counter returns to zero.
 */
package unnamed;

public class StatusTimers {
    public Board flags;

    public StatusTimers(Board board) {
        this.flags = board;
        this.reset();
    }

    public void reset() {
        this.flags.locked = false;
        this.flags.fade = 0.0f;
        this.flags.visible = false;
        this.flags.rate = 0.0f;
        this.flags.enabled = false;
        this.flags.alpha = 0.0f;
        for (int i = 2; i >= 0; --i) {
            this.flags.flagsB[i] = false;
            this.flags.weightsB[i] = 0.0f;
        }
    }

    public void updateTimers(float deltaTime) {
        int i;
        for (i = 2; i >= 0; --i) {
            if (this.flags.flagsB[i]) {
                // At rate 10, deltaTime 0.1 gives 1.0, 2.0, 3.0, so the flag clears on the third
                // update, since 2.0 alone is not above the limit.
                this.flags.weightsB[i] += 10.0f * deltaTime;
                if (this.flags.weightsB[i] > 2.0f) {
                    this.flags.flagsB[i] = false;
                    this.flags.weightsB[i] = 0.0f;
                }
            }
        }
        if (this.flags.visible) {
            // This counter grows at half the rate of the others, so visible lasts about twice as
            // long.
            this.flags.rate += 5.0f * deltaTime;
            if (this.flags.rate > 2.0f) {
                this.flags.visible = false;
                this.flags.rate = 0.0f;
            }
        }
        if (this.flags.enabled) {
            this.flags.alpha += 10.0f * deltaTime;
            if (this.flags.alpha > 2.0f) {
                this.flags.enabled = false;
                this.flags.alpha = 0.0f;
            }
        }
        if (this.flags.locked) {
            this.flags.fade += 10.0f * deltaTime;
            // locked uses a limit of 3.0 instead of 2.0.
            if (this.flags.fade > 3.0f) {
                this.flags.locked = false;
                this.flags.fade = 0.0f;
            }
        }
    }
}
