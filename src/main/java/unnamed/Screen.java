/*
 * Base for each game screen: subclasses override the empty key and lifecycle hooks. navigator and
 * currentState are static, so every screen shares one navigator and one state object, which
 * getState returns.
 */
package unnamed;

public abstract class Screen {
    public GameOptions settings;
    public static SlotManager navigator;
    public static Object currentState;
    public int slotIndex;
    public int previousSlot;
    public boolean visible;
    public int keyMask;

    public Screen() {
        this.slotIndex = 0;
        this.previousSlot = -1;
        this.visible = true;
        this.keyMask = 0;
        this.settings = new GameOptions();
    }

    public void destroy() {
    }

    public void keyPressed(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    public void onStart() {
    }

    public void onHide(boolean paused) {
    }

    public void onShow(boolean resumed) {
    }

    public void render() {
    }

    public void onEnter() {
    }

    public Object getState() {
        return currentState;
    }

    /**
     * Only asks the navigator to schedule the switch; when no navigator is set the call does
     * nothing.
     */
    public void goTo(int nextSlot, boolean saveState) {
        if (navigator != null) {
            Screen.navigator.setPendingTimed(nextSlot, saveState);
        }
    }
}
