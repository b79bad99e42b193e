/*
 * Holds a screen's behaviour switches and a repeat delay with their defaults; copyFrom overwrites
 * all six fields from another instance, so any added field must be copied there too.
 */
package unnamed;

public class GameOptions {
    public long repeatDelay = 10L;
    public boolean repeat = false;
    public boolean notifySwitch = true;
    public boolean renderOnResume = true;
    public boolean destroyOnLeave = false;
    public boolean resetOnShow = true;

    public void copyFrom(GameOptions options) {
        this.repeatDelay = options.repeatDelay;
        this.repeat = options.repeat;
        this.notifySwitch = options.notifySwitch;
        this.renderOnResume = options.renderOnResume;
        this.destroyOnLeave = options.destroyOnLeave;
        this.resetOnShow = options.resetOnShow;
    }
}
