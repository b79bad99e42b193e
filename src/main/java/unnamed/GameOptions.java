package unnamed;

public class GameOptions {
    public long repeatDelay = 10L;
    public boolean inverted = false;
    public boolean sound = true;
    public boolean vibrate = true;
    public boolean cheats = false;
    public boolean music = true;

    public void copyFrom(GameOptions options) {
        this.repeatDelay = options.repeatDelay;
        this.inverted = options.inverted;
        this.sound = options.sound;
        this.vibrate = options.vibrate;
        this.cheats = options.cheats;
        this.music = options.music;
    }
}
