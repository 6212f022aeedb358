/*
 * Holds media Players built from in-memory MIDI, AMR or MP3 data and plays one at a time, tracking
 * the active slot in currentIndex. loadPlayer returns the slot number that play, stop and
 * isStarted take; play stops the active sound before starting another, and every media exception
 * is caught rather than passed to the caller.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
    
    private Player[] players;
    private byte[] playerTypes;
    private int count;
    private int currentIndex;

    public SoundPlayer() 
    {
        currentIndex = -1;
        players = new Player[16];
        playerTypes = new byte[16];
        count = 0;
    }

    /**
     * Slots are numbered from 1, since count is incremented before the store; type 0, 1 or 2 picks
     * the MIME type. An exception while creating the player, such as an unsupported format, makes
     * the method return −1.
     */
    public final int loadPlayer(byte[] bytes, int type) 
    {
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        try 
        {
            count++;
            switch(type) 
            {
            case 0:
                players[count] = Manager.createPlayer(stream, "audio/midi");
                playerTypes[count] = 0;
                break;
            case 1:
                players[count] = Manager.createPlayer(stream, "audio/amr");
                playerTypes[count] = 1;
                break;
            case 2:
                players[count] = Manager.createPlayer(stream, "audio/mp3");
                playerTypes[count] = 2;
                break;
            default:
                break;
            }
            return count;
        } catch(Exception e) {
            return -1;
        }
    }

    /**
     * Stops the active sound first; indices above count are ignored, and a failed start leaves
     * currentIndex unchanged.
     */
    public final void play(int index)
    {
        if(index > count) return;
        stop(currentIndex);
        try 
        {
            switch(playerTypes[index]) 
            {
            case 0:
            case 1:
            case 2:
                players[index].start();
                currentIndex = index;
                break;
            default:
                break;
            }
        } catch(Exception e) {}
    }

    /**
     * Does nothing while no sound is marked active; a successful stop clears currentIndex.
     */
    public final void stop(int index)
    {
        if(index > count || currentIndex == -1) return;
        try 
        {
            switch(playerTypes[index]) 
            {
            case 0:
            case 1:
            case 2:
                players[index].stop();
                currentIndex = -1;
                break;
            default:
                break;
            }
        } catch(Exception e) {}
    }

    /**
     * Reports false for an empty slot or any exception, as well as for a player not in the STARTED
     * state.
     */
    public final boolean isStarted(int index)
    {
        try 
        {
        	if(players[index].getState() != Player.STARTED) 
                return false;
            return true;
        } catch(Exception e) {
            return false;
        }
    }
}
