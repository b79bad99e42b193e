package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest {
	@Test
	public void soundOnPlaysTheMenuClipAndSoundOffStopsIt() {
		DialogRenderer world = Phone.startToMenu().world;
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return SpeakerStandIn.running;
			}
		});
		// 12289, the menu music, is 300 ms at 8 kHz; SoundPlayer pads a WAV clip with 110 ms in front.
		assertEquals(3280, SpeakerStandIn.framesOpened);

		// Muted, play neither starts nor opens a clip.
		SoundManager.toggleMute();
		world.sound.play(0);
		assertFalse(SpeakerStandIn.running);
		assertFalse(SpeakerStandIn.open);

		SoundManager.toggleMute();
		world.sound.play(1);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return SpeakerStandIn.running;
			}
		});
		// 4080 less the 880 frames of padding leaves 3200 frames for clip 1.
		assertEquals(4080, SpeakerStandIn.framesOpened);
		assertTrue(SpeakerStandIn.open);

		// Making the player again shuts the old one down and plays through the new one.
		world.sound.initPlayer();
		// Making the player again closes the old clip; playing clip 0 again gives its 3280 frames.
		assertFalse(SpeakerStandIn.open);
		world.sound.play(0);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return SpeakerStandIn.running;
			}
		});
		assertEquals(3280, SpeakerStandIn.framesOpened);
	}
}
