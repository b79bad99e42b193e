/*
 * Plays audio clips loaded into numbered channels through one shared MIDP Player. loadSound reads
 * bytes and a type byte from Resources, sets a MIME type, pads 8-bit mono PCM WAV data, and stores
 * the result for its channel. play only records a pending channel after checking priorities
 * against the pending and playing clips. run then starts that clip by rewinding the existing
 * player or creating a new one. stop closes the player, and the public methods that change state
 * are synchronized on this object.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundPlayer implements Runnable, SoundListener {
	
	private int defaultCapacity = 100;
	/**
	 * -1 means no channel is pending or playing, and these are the values the constructor and stop
	 * set.
	 */
	private int pendingChannel;
	private int playingChannel;
	private byte[][] sounds;
	private int[] loopCounts;
	private int[] priorities;
	private String[] mimeTypes;
	private int channelCount;
	private Player player;
	/**
	 * Records which channel's clip the open player holds, so run can rewind and reuse it instead
	 * of creating a new one.
	 */
	private int playerChannel;
	private AppHandle owner;
	/**
	 * Once set, loadSound does nothing and isEnabled returns false.
	 */
	private volatile boolean closed;

	public synchronized void shutdown() {
		if (!closed) {
			closed = true;
			
			// Passing -1 unloads every channel.
			unload(-1);
			
		}
	}
	
	public boolean isEnabled() {
			// The owner's settings are refreshed on every call, so soundEnabled is read fresh from
			// them.
			owner.syncSettings(false);
			if (!closed && owner.soundEnabled) {
				return true;
			}
			else {
				return false;
			}
		
	}

	/**
	 * Acts only on a real change: it stops playback, stores the new setting and writes it back
	 * with syncSettings(true).
	 */
	public void setActive(boolean enable) {
		if (isEnabled() != enable) {
			stop(-1);
			owner.soundEnabled = enable;
			owner.syncSettings(true);
		}
	}
	
	/**
	 * Example: type 2 gives audio/mpeg, and any type not listed falls back to audio/midi.
	 */
	public String mimeTypeOf(byte type) {
		return (type == 1? "audio/x-wav":  
		type == 2? "audio/mpeg":  
		type == 3? "audio/amr" : 
		type == 8? "audio/x-tone-seq" : 
		type == 10? "application/x-smaf" :
		"audio/midi");
	}
	
	/**
	 * Only type 1 data is rewritten, and every other type is returned as given.
	 */
	public byte[] convertAudio(byte[] data, byte type, boolean enabledLoop) {
		if (type == 1) {
			data = convertWav(data);
		}
		return data;
	}
	
	// Prepends and, for short clips, appends padding to 8-bit mono PCM WAV data.
	private byte[] convertWav(byte[] data) {
		// Header fields are read little-endian. Any exception, such as an array too short to read,
		// returns the input unchanged through the empty catch.
		try {
			int RIFF = readInt(data, 0);
			int packaging_length = readInt(data, 4);
			int WAVE = readInt(data, 8);
			int fmt = readInt(data, 12);
			int sub_header_length = readInt(data, 16);
			short format = readShort(data, 20);
			short channels = readShort(data, 22);
			int samples_per_second = readInt(data, 24);
			short bits_per_sample = readShort(data, 34);
			short block_align = (short) (channels * bits_per_sample / 8);
			// The chunk after the format chunk starts at 20 plus its length, for example 36 for a
			// length of 16.
			int index = 20 + sub_header_length;
			int sub_header = index;
			int sub_type = readInt(data, index);
			int sub_length = readInt(data, index + 4);
			// Data is returned unchanged unless the header magic values match, the declared length
			// plus 8 equals the array length, and the format is PCM, mono and 8-bit.
			if (RIFF != 0x46464952 || 
			WAVE != 0x45564157 || 
			packaging_length + 8 != data.length || 
			fmt != 0x20746d66 ||
			format != 0x0001 || 
			channels != 0x0001 || 
			bits_per_sample != 0x0008) {
				return data;
			}
			if ((block_align & 1) != 0) {
				short padded_align = (short) (block_align + 1);
			}
			// Walks chunk by chunk, each step skipping the chunk body plus its 8-byte header, and
			// stops once another header would not fit.
			while (sub_type != 0x61746164) {
				index += sub_length + 8;
				if (index + 8 >= data.length) {
					break;
				}
				sub_type = readInt(data, index);
				sub_length = readInt(data, index + 4);
			}
			if (sub_type != 0x61746164) {
				return data;
			}
			// The leading padding is 110 samples per thousand samples per second. For example,
			// 8000 Hz gives 8 * 110 = 880 bytes.
			int offset = samples_per_second / 1000;
			byte[] padding = new byte[offset * 110];
			int unit = -1385023217;
			for (int i = 0 , n = padding.length; i < n; i++) {
				// Each byte is 0x7f or 0x80 depending on one bit of unit. Java masks the shift
				// count to five bits, so the pattern repeats every 32 bytes.
				padding[i] = (byte) ((unit & (1 << i)) != 0? 0x7f: 0x80);
			}
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Only the header up to the first chunk after the format chunk is copied, so any
			// chunks between it and the data chunk are dropped.
			out.write(data, 0, sub_header);
			out.write(data, index, 8);
			out.write(padding);
			out.write(data, index + 8, sub_length);
			
			// With one byte per sample, this is a quarter second of audio. Example at 8000 Hz: 500
			// samples plus 880 padding makes 1380, which is below 2000, so 620 trailing bytes are
			// added.
			int max_padding = samples_per_second >> 2;
			int padded_length = sub_length + padding.length;
			if (padded_length < max_padding) {
				sub_length += padding.length;
				padding = new byte[max_padding - padded_length];
				for (int i = 0 , n = padding.length; i < n; i++) {
					padding[i] = (byte) ((unit & (1 << i)) != 0? 0x7f: 0x80);
				}
				out.write(padding);
			}
			
			data = out.toByteArray();
			
			// sub_length ends up as the samples plus all padding written, and the RIFF size
			// becomes the total length minus 8.
			sub_length += padding.length;
			writeInt(data, 4, data.length - 8);
			writeInt(data, sub_header + 4, sub_length);
		}
		catch (Exception e) {}
		return data;
	}
	
	private short readShort(byte[] data, int offset) {
		return (short) (((data[offset] & 0xFF) << 0) + ((data[offset + 1] & 0xFF) << 8));
	}
	
	private int readInt(byte[] data, int offset) {
		return ((data[offset] & 0xFF) << 0) +
		((data[offset + 1] & 0xFF) << 8) +
		((data[offset + 2] & 0xFF) << 16) +
		((data[offset + 3] & 0xFF) << 24);
	}
	
	private void writeInt(byte[] data, int offset, int value) {
		data[offset] = (byte) (value >>> 0);
		data[offset + 1] = (byte) (value >>> 8);
		data[offset + 2] = (byte) (value >>> 16);
		data[offset + 3] = (byte) (value >>> 24);
	}

	/**
	 * The clip bytes are read from memory.
	 */
	private static Player createPlayer(byte[] data, String mime) throws MediaException, IOException {
		return Manager.createPlayer(new ByteArrayInputStream(data), mime);
	}

	

	public synchronized void run() {
			if (isEnabled()) {
				// The channel is copied first because stop(0) below resets pendingChannel.
				int channel = pendingChannel;
				if (channel >= 0) {
					// Stopping also closes the player, so a new one is created below.
					if (playingChannel >= 0) {
						stop(0);
					}
					else {
						// Close the player if it holds a different clip.
						if (playerChannel != channel && player != null) {
							player.close();
							player = null;
							playerChannel = -1;
						}
					}
					pendingChannel = -1; // Clear any pending play of sound(s).
					if (player != null && player.getState() != Player.CLOSED) {
						try {
							player.setMediaTime(0L);
						}
						catch (Throwable e) {
						}
					}
					else {
						try {
							player = null;
							player = createPlayer(sounds[channel], mimeTypes[channel]);
							playerChannel = channel;
						}
						catch (Throwable e) {
							// If the player cannot be created, the pending request is already
							// cleared and nothing plays.
							return; // Give up.
						}
					}
					try {
						player.setLoopCount(loopCounts[channel]);
					}
					catch (Throwable e) {
					}
					try {
						player.start();
						playingChannel = channel;
					}
					catch (Throwable e) {
					}
				}
			}
		}
	

	/**
	 * Loading into an occupied channel unloads it first. loop is later passed to setLoopCount.
	 */
	public synchronized void loadSound(int channel, int sound, int loop, int priority) {
			if (!closed) {
				if (isLoaded(channel)) {
					unload(channel);
				}
				byte[] data = Resources.readBytes(sound);
				byte type = Resources.readByte(sound);
				mimeTypes[channel] = mimeTypeOf(type);
				data = convertAudio(data, type, loop != 1);
				sounds[channel] = data;
				loopCounts[channel] = loop;
				priorities[channel] = priority;
			}
	
	}

	public synchronized void unload(int channel) {
			if (channel == -1) {
				for (int c0 = 0; c0 < channelCount; c0++) {
					unload(c0);
				}
			}
			else {
				// The shared player is stopped and closed only if this channel is playing or
				// pending.
				if (playingChannel == channel || pendingChannel == channel) {
					stop(0); // Stops playing any instance(s).
					if (player != null) { // Reset player.
						player.close(); // Force-closes to retrieve memory.
						player = null;
						playerChannel = -1;
					}
				}
				sounds[channel] = null;
			}
		}


	/**
	 * A pending clip of strictly higher priority, or a started clip of higher priority, blocks the
	 * request. Equal priority replaces it. Example: with priority 3 pending, a request with
	 * priority 2 is dropped and one with priority 3 takes over.
	 */
	public synchronized void play(int priority, int channel) {
			if (isEnabled()) {
				if (isLoaded(channel)) {
					if (pendingChannel >= 0 && priorities[pendingChannel] > priorities[channel]) {
						return; // There's already a higher priority sound pending.
					}
					else {
						Player p = player;
						if (playingChannel >= 0 && p != null && p.getState() == Player.STARTED) {
							if (priorities[channel] < priorities[playingChannel]) {
								return; // There's already a higher priority sound playing.
							}
						}
					}
					pendingChannel = channel; // Informs RUNNABLE thread of what to play.
				}
			}
	}


	/**
	 * Whatever channel is passed, this halts and closes the shared player and clears both the
	 * pending and playing markers.
	 */
	public synchronized void stop(int channel) {
			if (playingChannel >= 0) {
				try {
					if (player.getState() == Player.STARTED) {  
						player.stop();
					}
				}
				catch (Throwable e) {
				}
			}
			if (player != null) {
				player.close(); // Force-close for memory utilization.
				player = null;
				playerChannel = -1;
			}
			pendingChannel = -1;
			playingChannel = -1;
			
	}

	public synchronized void setChannelVolume(int channel, int volume) {
	}

	public synchronized int getChannelVolume(int channel) {
		return -1;
	}

	/**
	 * channel must lie between 0 and channelCount - 1, or the array access throws.
	 */
	public boolean isLoaded(int channel) {
			if (sounds[channel] != null) {
				return true;
		}
		return false;
	}
	
	public SoundPlayer(AppHandle midlet, int channelCount) {
		owner = midlet;
		pendingChannel = -1;
		playingChannel = -1;
		this.channelCount = channelCount;
		sounds = new byte[channelCount][];
		mimeTypes = new String[channelCount];
		loopCounts = new int[channelCount];
		priorities = new int[channelCount];
		playerChannel = -1;
			// The new player registers itself on the owner's soundPlayer field.
			midlet.soundPlayer = this;
	}

}
