/*
 * Wraps one tone per instance for the Nokia Sound player, built once from the tone bytes. Every
 * play checks one static switch shared by all instances, so turning sound off silences them all at
 * once.
 */
import com.nokia.mid.sound.Sound;

/**
 * One of the game's tones: ringing-tone data handed as it is to the phone's Sound API, played
 * only while sound is on. Sound is on by default; Options and the SETTINGS store switch it.
 */
public class SoundEffect
{
    private static boolean enabled = true;

    private Sound sound;

    public SoundEffect(byte[] tone)
    {
	sound = new Sound(tone, Sound.FORMAT_TONE);
    }

    public void play()
    {
	if (enabled)
	    sound.play(1);
    }

    public static boolean isEnabled()
    {
	return enabled;
    }

    public static void setEnabled(boolean on)
    {
	enabled = on;
    }
}
