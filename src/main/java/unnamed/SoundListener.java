package unnamed;

/** A player of sound clips loaded into numbered channels. */
public interface SoundListener {
	boolean isLoaded(int channel);

	void loadSound(int channel, int sound, int loop, int priority);

	void setActive(boolean enable);

	void play(int priority, int channel);

	void stop(int channel);

	void shutdown();

	void setChannelVolume(int channel, int volume);

	int getChannelVolume(int channel);
}
