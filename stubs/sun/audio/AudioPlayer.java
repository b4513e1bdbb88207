/*
 * Stand-in for sun.audio.AudioPlayer, a JDK class removed after Java 8 and served by no registry.
 * Written for this program (Instance.playValid): AudioPlayer.player.start plays an AudioStream without
 * blocking. A machine with no sound device plays nothing, as the old player did.
 */
package sun.audio;

import java.io.InputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

public class AudioPlayer {

	public static final AudioPlayer player = new AudioPlayer();

	public void start(InputStream in) {
		try {
			Clip clip = AudioSystem.getClip();
			clip.addLineListener(e -> {
				if (e.getType() == LineEvent.Type.STOP)
					clip.close();
			});
			clip.open(((AudioStream) in).audio);
			clip.start();
		} catch (Exception e) {
			// no sound device here
		}
	}
}
