import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

/* plays a sound file once on its own thread, so the caller doesn't wait for it */

public class SoundClip implements Runnable
{
	private String path;

	public SoundClip(String path)
	{
		this.path = path;
		new Thread(this).start();
	}

	public void run()
	{
		try
		{
			AudioInputStream stream = AudioSystem.getAudioInputStream(new File(path));
			final Clip clip = AudioSystem.getClip();
			clip.addLineListener(new LineListener()
				{
					public void update(LineEvent e)
					{
						if (e.getType() == LineEvent.Type.STOP)
							clip.close();
					}
				});
			clip.open(stream);
			clip.start();
		}
		catch (Exception e)
		{
			/* no audio device or an unreadable file: the chat goes on without the sound */
			System.err.println("Can't play " + path + ": " + e);
		}
	}
}
