/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves. The phone's speaker is a
 * device that the emulator does not have: the sound keeps its gain and plays silently.
 */
package com.nokia.mid.sound;

public class Sound
{
    private int gain;

    public Sound(byte[] data, int type)
    {
    }

    public void setGain(int gain)
    {
        this.gain = gain;
    }

    public int getGain()
    {
        return gain;
    }

    public void play(int loop)
    {
    }
}
