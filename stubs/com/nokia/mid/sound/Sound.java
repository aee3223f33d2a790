/*
 * Stand-in for the Nokia UI API's Sound, the phone's tone player, which no registry serves and
 * this machine has no device for: it keeps the ringing-tone data it is given and prints one line
 * for each play, so that a run shows which tone sounded.
 */
package com.nokia.mid.sound;

public class Sound
{
    public static final int FORMAT_TONE = 1;

    private byte[] data;
    private int type;

    public Sound(byte[] data, int type)
    {
	this.data = data;
	this.type = type;
    }

    public void play(int loop)
    {
	// This prints a line instead of sounding the tone loop times, as Nokia's Sound does.
	int sum = 0;
	for (int i = 0; i < data.length; i++)
	    sum = sum * 31 + data[i];
	System.out.println("Sound: tone " + Integer.toHexString(sum) + " (" + data.length
			   + " bytes, format " + type + ") played " + loop + " time(s)");
    }
}
