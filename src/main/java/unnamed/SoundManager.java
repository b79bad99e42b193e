/*
 * Keeps a global volume from 0 to 100 and one shared SoundPlayer with eight channels, loading
 * sounds lazily and playing one at a time. initPlayer replaces any existing player and prepares
 * every channel. prepareChannel creates the player if needed and loads a sound only for channels
 * 0, 1 and 7. play stops whatever is running, makes sure the channel is loaded, applies the volume
 * and starts it.
 */
package unnamed;

public class SoundManager {
    public static int volume = 60;
    public static SoundListener player;
    public static MainCanvas engine;
    public byte[] buf = new byte[49152];

    public SoundManager() {
        engine = MainCanvas.getInstance();
    }

    public static void setVolume(int level) {
        // Values outside 0 to 100 are ignored and the old volume stays.
        if (level >= 0 && level <= 100) {
            volume = level;
        }
    }

    public static void toggleMute() {
        if (volume > 0)
            volume = 0;
        else
            volume = 100;
    }

    public synchronized void initPlayer() {
        if (player != null) {
            player.shutdown();
            player = null;
        }

        if (player == null)
            player = new SoundPlayer(engine, 8);

        prepareChannel(0);
        prepareChannel(1);
        prepareChannel(2);
        prepareChannel(3);
        prepareChannel(4);
        prepareChannel(5);
        prepareChannel(6);
        prepareChannel(7);
    }

    public synchronized void prepareChannel(int channel) {
        if (player == null)
            player = new SoundPlayer(engine, 8);

        if (player.isLoaded(channel))
            return;

        switch (channel) {
        case 0:
            player.loadSound(0, 12289, 1, 1);
            break;

        case 1:
            player.loadSound(1, 12288, 1, 1);
            break;

        case 7:
            player.loadSound(7, 12290, 1, 1);
            break;
        }

        player.setActive(true);
    }

    public void play(int channel) {
        // At zero volume play only stops any sound and starts nothing.
        if (volume <= 0) {
            stop();
            return;
        }

        if (player == null)
            initPlayer();

        if (player != null) {
            stop();

            if (!player.isLoaded(channel))
                prepareChannel(channel);

            System.out.println("volumeLevel:" + volume);
            // The volume is applied before each start, so a change made with setVolume or
            // toggleMute takes effect on the next play.
            player.setChannelVolume(0, volume);
            player.setActive(true);
            player.play(0, channel);

            System.out.println("volumeLevel :" + player.getChannelVolume(channel));
        }
    }

    public void stop() {
        if (player != null) {
            player.stop(-1);
            player.setActive(false);
        }
    }
}
