/*
 * Serves one Java Sound mixer, built as a dynamic proxy, whose getLine hands out further proxies
 * that act as clips. Every proxy runs its own copy of the same handler: opening a clip with an
 * AudioInputStream drains the stream and records its format and frame count, and start, loop, stop
 * and close switch shared flags. Tests read these static fields to see what the most recently used
 * clip holds and whether it plays. Methods the handler does not name return false, zero, an empty
 * array or null, chosen by return type.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for the phone's loudspeaker in tests, where the machine has no audio device: a Java Sound
 * mixer whose clips keep the audio they are opened with and whether they play.
 */
public class SpeakerStandIn extends MixerProvider {
	/**
	 * The subclass is anonymous because the Mixer.Info constructor is protected.
	 */
	static final Mixer.Info INFO = new Mixer.Info("Speaker stand-in", "tests", "", "1") {
	};
	/**
	 * Static state is shared by every clip proxy, so it describes whichever clip was opened,
	 * started or closed last.
	 */
	static volatile Clip last;
	static volatile int framesOpened;
	static volatile boolean running;
	static volatile boolean open;

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		return (Mixer) proxy(Mixer.class);
	}

	static Object proxy(Class type) {
		return Proxy.newProxyInstance(SpeakerStandIn.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			// Unlike the static flags, each handler keeps its own format, so every clip reports
			// the format it was opened with.
			AudioFormat format;

			public Object invoke(Object self, Method method, Object[] args) throws Exception {
				String name = method.getName();
				if (name.equals("getMixerInfo")) {
					return INFO;
				} else if (name.equals("isLineSupported")) {
					// Support is reported only for line requests whose class is exactly Clip.
					return Boolean.valueOf(((Line.Info) args[0]).getLineClass() == Clip.class);
				} else if (name.equals("getLine")) {
					last = (Clip) proxy(Clip.class);
					return last;
				} else if (name.equals("open") && args != null && args[0] instanceof AudioInputStream) {
					AudioInputStream in = (AudioInputStream) args[0];
					format = in.getFormat();
					ByteArrayOutputStream audio = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					// The loop stops on the first read that returns no bytes, whether that is 0 or
					// end of stream.
					for (int n; (n = in.read(buffer)) > 0;) {
						audio.write(buffer, 0, n);
					}
					// Bytes divided by bytes per frame; for example, 8820 bytes of 16-bit mono
					// audio (2 bytes per frame) give 4410 frames.
					framesOpened = audio.size() / format.getFrameSize();
					open = true;
					return null;
				} else if (name.equals("start") || name.equals("loop")) {
					running = true;
				} else if (name.equals("stop")) {
					running = false;
				} else if (name.equals("close")) {
					running = false;
					open = false;
				} else if (name.equals("getFormat")) {
					return format;
				} else if (name.equals("isOpen")) {
					return Boolean.valueOf(open);
				} else if (name.equals("isRunning") || name.equals("isActive")) {
					return Boolean.valueOf(running);
				}
				// A proxy must not return null for a primitive return type, or the call throws
				// NullPointerException, so boxed zero or false values are given here.
				Class result = method.getReturnType();
				if (result == boolean.class) {
					return Boolean.FALSE;
				} else if (result == int.class) {
					return Integer.valueOf(0);
				} else if (result == long.class) {
					return Long.valueOf(0);
				} else if (result == float.class) {
					return Float.valueOf(0);
				} else if (result.isArray()) {
					return Array.newInstance(result.getComponentType(), 0);
				}
				return null;
			}
		});
	}
}
