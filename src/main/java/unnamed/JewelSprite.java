/*
 * Holds animations cut from one sprite sheet and draws the frame due at a given time. The
 * constructor reads an animation count, then for each animation a frame count, and for each frame
 * four unsigned bytes (sheet x, sheet y, width, height) plus a duration. It sums the durations
 * into each animation's length, and the sheet image follows in the same stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class JewelSprite {

    private byte[][][] frames;
    private short[][] durations;
    private int[] lengths;
    private Image sheet;

    public JewelSprite(DataInputStream in) {
        try {
            int count = in.readUnsignedByte();
            frames = new byte[count][][];
            durations = new short[count][];
            lengths = new int[count];
            for(int animation = 0; animation < count; animation++) {
                int frameCount = in.readUnsignedByte();
                frames[animation] = new byte[frameCount][4];
                durations[animation] = new short[frameCount];
                for(int frame = 0; frame < frameCount; frame++) {
                    in.readFully(frames[animation][frame]);
                    durations[animation][frame] = in.readShort();
                    lengths[animation] += durations[animation][frame];
                }
            }
            sheet = Image.createImage(in);
        } catch(IOException e) {
            throw new RuntimeException("jewels.lqa");
        }
    }

    public final void draw(Graphics graphics, int animation, long time, int x, int y, boolean loop) {
        drawOffset(graphics, animation, time, x, y, 0, loop);
    }

    public final void drawOffset(Graphics graphics, int animation, long time, int x, int y, int top, boolean loop) {
        // Looping wraps time into 0 to length - 1, even when time is negative. With durations 100,
        // 100, 100, a time of 350 becomes 50 and a time of -50 becomes 250; the total must be
        // nonzero.
        if(loop)
            time = (time % lengths[animation] + lengths[animation]) % lengths[animation];
        int frame = 0;
        // Without looping, any time past the end holds the last frame.
        while(frame < durations[animation].length - 1 && time >= durations[animation][frame]) {
            time -= durations[animation][frame];
            frame++;
        }
        byte[] area = frames[animation][frame];
        int clipTop = Math.max(y, top);
        graphics.setClip(x, clipTop, area[2] & 0xff, y + (area[3] & 0xff) - clipTop);
        graphics.drawImage(sheet, x - (area[0] & 0xff), y - (area[1] & 0xff), Graphics.TOP | Graphics.LEFT);
    }
}
