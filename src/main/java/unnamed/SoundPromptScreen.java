/*
 * Shows a prompt text and soft keys on the shared DialogRenderer state; on a key choice it sets
 * the sound volume, resets the text measurer and moves to screen slot 5.
 */
package unnamed;

public class SoundPromptScreen extends Screen {
    public void keyPressed(int key) {
        DialogRenderer rendererState = (DialogRenderer)getState();
        switch (key) {
            case 4: 
            case 29: {
                SoundManager.setVolume(0);
                rendererState.textMeasurer.reset();
                this.goTo(5, true);
                break;
            }
            // Unlike the keys above, this one sets the volume to 100 and plays sound 0 after
            // requesting the switch.
            case 27: {
                rendererState.textMeasurer.reset();
                this.goTo(5, true);
                SoundManager.setVolume(100);
                rendererState.sound.play(0);
                break;
            }
        }
    }

    public void render() {
        DialogRenderer rendererState = (DialogRenderer)getState();
        rendererState.canvas.fillScreen(0);
        rendererState.textMeasurer.drawText(rendererState.strings[51], 0, 0, 1, 12, rendererState.textMeasurer.layout, rendererState.canvas);
        rendererState.drawSoftKeys(11, 12, false, rendererState.canvas);
    }
}
