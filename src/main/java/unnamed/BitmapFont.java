/*
 * Draws text from one image strip of equal-width glyphs and splits text into lines. wrap turns a
 * char array into [start, end) index pairs, and drawWrapped and drawScrolling place those ranges
 * one line apart. Every drawing path ends in drawChars, which clips to one glyph cell at a time
 * and restores the caller's clip afterwards.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    public int height;
    public int spacing;
    private int firstChar;
    private int glyphCount;
    private int glyphWidth;
    private Image glyphs;

    /**
     * The data starts with five unsigned header bytes: first character code, glyph count, glyph
     * width, line height and spacing. The rest of the bytes are the strip image.
     */
    public BitmapFont(byte[] data) {
        firstChar = data[0] & 0xff;
        glyphCount = data[1] & 0xff;
        glyphWidth = data[2] & 0xff;
        height = data[3] & 0xff;
        spacing = data[4] & 0xff;
        glyphs = Image.createImage(data, 5, data.length - 5);
    }

    public final short[][] wrap(char[] chars, int width) {
        Vector lines = new Vector();
        int perLine = Math.max(1, width / glyphWidth);
        int start = 0;
        while(start < chars.length) {
            int end = start;
            int space = -1;
            while(end < chars.length && chars[end] != '\n' && end - start < perLine) {
                if(chars[end] == ' ')
                    space = end;
                end++;
            }
            // Back up to the last space only when the line stopped mid-word and that space lies
            // after start; a longer word is cut at the limit. With four glyphs per line, "ab
            // cd\nefghijkl" gives 0-2, 3-5, 6-10 and 10-14.
            if(end < chars.length && chars[end] != '\n' && chars[end] != ' ' && space > start)
                end = space;
            lines.addElement(new short[] {(short)start, (short)end});
            start = end;
            // Skip the newline or space that ended the line. A newline right at start yields an
            // empty range, so blank lines keep their place.
            if(start < chars.length && (chars[start] == '\n' || chars[start] == ' '))
                start++;
        }
        short[][] result = new short[lines.size()][];
        lines.copyInto(result);
        return result;
    }

    public final void drawString(Graphics graphics, char[] chars, int x, int y, int anchor) {
        drawChars(graphics, chars, 0, chars.length, x, y, anchor, 0, 1, 0);
    }

    public final void drawAnimated(Graphics graphics, char[] chars, int x, int y, int tick, int period, int amplitude, int anchor) {
        drawChars(graphics, chars, 0, chars.length, x, y, anchor, tick, period, amplitude);
    }

    public final short[][] drawWrapped(Graphics graphics, char[] chars, int x, int y, int width, int height, int anchor) {
        short[][] lines = wrap(chars, width);
        int textHeight = lines.length * (this.height + spacing);
        if((anchor & Graphics.VCENTER) != 0)
            y += (height - textHeight) / 2;
        else if((anchor & Graphics.BOTTOM) != 0)
            y += height - textHeight;
        drawScrolling(graphics, chars, lines, x, y, width, anchor, 0, lines.length);
        return lines;
    }

    public final void drawScrolling(Graphics graphics, char[] chars, short[][] lines, int x, int y, int width, int anchor, int firstLine, int lineCount) {
        if((anchor & Graphics.HCENTER) != 0)
            x += width / 2;
        else if((anchor & Graphics.RIGHT) != 0)
            x += width;
        for(int line = firstLine; line < firstLine + lineCount && line < lines.length; line++) {
            // Mask 13 keeps HCENTER, LEFT and RIGHT and forces TOP, because y already steps line
            // by line.
            drawChars(graphics, chars, lines[line][0], lines[line][1], x, y, anchor & 13 | Graphics.TOP, 0, 1, 0);
            y += height + spacing;
        }
    }

    private void drawChars(Graphics graphics, char[] chars, int start, int end, int x, int y, int anchor, int tick, int period, int amplitude) {
        if((anchor & Graphics.HCENTER) != 0)
            x -= (end - start) * glyphWidth / 2;
        else if((anchor & Graphics.RIGHT) != 0)
            x -= (end - start) * glyphWidth;
        if((anchor & Graphics.VCENTER) != 0)
            y -= height / 2;
        else if((anchor & Graphics.BOTTOM) != 0)
            y -= height;
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        for(int i = start; i < end; i++) {
            int glyph = chars[i] - firstChar;
            // The absolute sine makes each glyph bounce between 0 and amplitude pixels, with its
            // phase shifted by its index. Amplitude 0 means no lift.
            int lift = (int)(amplitude * Math.abs(Math.sin(Math.PI * (tick + i) / period)));
            if(glyph >= 0 && glyph < glyphCount) {
                // Shifting the strip left by index times width inside a one-cell clip shows just
                // that glyph. Codes out of range draw nothing but still take up a cell.
                graphics.setClip(x, y - lift, glyphWidth, height);
                graphics.drawImage(glyphs, x - glyph * glyphWidth, y - lift, Graphics.TOP | Graphics.LEFT);
            }
            x += glyphWidth;
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
