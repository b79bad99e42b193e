/*
 * Animates a clip rectangle that opens or closes around the dialog's left area. start resets
 * elapsed and picks a direction. Each update sets clip to a preset rectangle when elapsed is
 * exactly one of a few whole values. It then advances elapsed by GameConstants.speedMax times
 * deltaTime until elapsed reaches that direction's end value, after which the flag clears and
 * updates do nothing.
 */
package unnamed;

public class TransitionAnimator {
    public Bounds clip;
    public DialogRenderer game;
    public float elapsed;
    public boolean opening;
    public boolean closing;
    public int barWidth;
    public int barHeight;

    public TransitionAnimator(DialogRenderer engine) {
        this.game = engine;
        this.clip = new Bounds();
        this.start(true);
    }

    public void start(boolean opening) {
        this.elapsed = 0.0f;
        this.opening = opening;
        this.closing = !opening;
        this.clip.setBounds(0, 0, 0, 0);
    }

    public void update(AnimatedSprite sprite, float deltaTime) {
        if (this.opening) {
            if (this.elapsed >= 2.0f) {
                this.clip.setBounds(this.game.leftArea.x, this.game.leftArea.y, this.game.leftArea.width, this.game.leftArea.height);
            } else if (this.elapsed == 1.0f) {
                int delta = this.game.leftArea.height / 3;
                this.clip.setBounds(this.game.leftArea.x, this.game.leftArea.y + delta, this.game.leftArea.width, this.game.leftArea.height - delta);
            } else if (this.elapsed == 0.0f) {
                // The starting bar is barWidth wide and as tall as sprite frame 5, placed at the
                // vertical middle of the left area.
                this.clip.setBounds(0, this.game.leftArea.y + (this.game.leftArea.height >> 1), this.barWidth, sprite.frames[5].height);
            }
            if (this.elapsed < GameConstants.speedMedium) {
                this.elapsed += GameConstants.speedMax * deltaTime;
            } else {
                // This runs only on an update after elapsed has already reached speedMedium, so
                // that update can still apply the final rectangle.
                this.opening = false;
            }
        } else if (this.closing) {
            if (this.elapsed >= 4.0f) {
                this.clip.setBounds(0, this.game.leftArea.y + (this.game.leftArea.height >> 1), this.barWidth, sprite.frames[5].height);
            } else if (this.elapsed == 3.0f) {
                int delta = this.game.leftArea.height / 3;
                this.clip.setBounds(this.game.leftArea.x, this.game.leftArea.y + delta, this.game.leftArea.width, this.game.leftArea.height - delta);
            } else if (this.elapsed == 2.0f || this.elapsed == 0.0f) {
                int delta = this.game.leftArea.height / 5;
                this.clip.setBounds(this.game.leftArea.x, this.game.leftArea.y - delta, this.game.leftArea.width, this.game.leftArea.height + delta);
            } else if (this.elapsed == 1.0f) {
                this.clip.setBounds(this.game.leftArea.x, 0, this.game.leftArea.width, this.barHeight);
            }
            if (this.elapsed < GameConstants.speedFast) {
                this.elapsed += GameConstants.speedMax * deltaTime;
            } else {
                this.closing = false;
            }
        }
    }
}
