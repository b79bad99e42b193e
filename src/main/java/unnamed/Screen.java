package unnamed;

public abstract class Screen {
    public GameOptions settings;
    public static SlotManager navigator;
    public static Object currentState;
    public int tick;
    public int selected;
    public boolean visible;
    public int mode;

    public Screen() {
        this.tick = 0;
        this.selected = -1;
        this.visible = true;
        this.mode = 0;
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

    public void onFocus(boolean hasFocus) {
    }

    public void onPause(boolean isPaused) {
    }

    public void render() {
    }

    public void onEnter() {
    }

    public Object getState() {
        return currentState;
    }

    public void goTo(int nextSlot, boolean saveState) {
        if (navigator != null) {
            Screen.navigator.setPendingTimed(nextSlot, saveState);
        }
    }
}
