/*
 * Starts the MIDlet in a headless emulator, then mostly drives fresh GameCanvas objects by hand.
 * The helpers set currentTime and call step and paint directly, so timing is deterministic and no
 * loop thread runs for these canvases. menu walks the start screens, play starts the first level
 * with a board that has no line, and swapIntoLine makes one move that completes a line. Only the
 * first test uses the MIDlet's own canvas, whose thread runs until the exit that test triggers.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class GameTest {

    static GameMIDlet midlet;

    @BeforeClass
    public static void startEmulator() {
        Headless.main(new String[] {"--usesystemclassloader", "unnamed.GameMIDlet"});
        midlet = (GameMIDlet)MIDletBridge.getCurrentMIDlet();
    }

    static void paint(GameCanvas canvas) {
        canvas.paint(Image.createImage(176, 208).getGraphics());
    }

    /**
     * In these tests, -6, -7, -5, -3, -4, -1 and -2 reach the game as codes 0 to 6. So -5 selects,
     * -1 and -2 move up and down, and -3 and -4 move left and right.
     */
    static void press(GameCanvas canvas, int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        // Each press is one 50 ms tick, so during play it also moves jewels one step and takes 50
        // ms off the clock.
        canvas.currentTime += 50;
        canvas.step();
        paint(canvas);
    }

    static GameCanvas menu() {
        GameCanvas canvas = new GameCanvas(midlet);
        // Time starts above 0 because state 0 treats a stateStart of 0 as not started. Three ticks
        // a second apart then pass its 2 s wait.
        canvas.currentTime = 1000;
        for(int i = 0; i < 3; i++) {
            paint(canvas);
            canvas.step();
            canvas.currentTime += 1000;
        }
        assertEquals(1, canvas.state);
        canvas.keyPressed(-5);
        canvas.step();
        paint(canvas);
        canvas.step();
        paint(canvas);
        assertEquals(3, canvas.state);
        return canvas;
    }

    static void settle(GameCanvas canvas) {
        // The pressed key only serves to tick. The loop runs for up to 200 ticks and stops once
        // the board is idle or play has ended.
        for(int i = 0; i < 200 && canvas.state == 7 && canvas.boardState != 0; i++)
            press(canvas, 0);
    }

    static GameCanvas play() {
        GameCanvas canvas = menu();
        for(int i = 0; i < 4; i++)
            press(canvas, -5);
        assertEquals(7, canvas.state);
        settle(canvas);
        // a board with no line: kinds 0 1 0 1 .. across, 2 3 2 3 .. on the next row
        for(int i = 0; i < 56; i++)
            canvas.board[i].type = (byte)(i % 2 + i / 8 % 2 * 2);
        return canvas;
    }

    // swaps the jewel under the cursor at (1, 0) down, after row 0 becomes 0 4 0 1 .. and (1, 1) kind 0
    static void swapIntoLine(GameCanvas canvas) {
        canvas.board[1].type = 4;
        canvas.board[9].type = 0;
        canvas.cursorX = 0;
        canvas.cursorY = 0;
        press(canvas, -4);
        press(canvas, -5);
        press(canvas, -2);
        // A one-slot swap takes two ticks to slide and a third to mark the line. The loop stops
        // once the marked jewels wait in state 4.
        for(int i = 0; i < 5 && canvas.boardState != 4; i++)
            press(canvas, 0);
    }

    static boolean hasLine(GameCanvas canvas) {
        for(int i = 0; i < 56; i++) {
            int type = canvas.board[i].type;
            if(i % 8 < 6 && canvas.board[i + 1].type == type && canvas.board[i + 2].type == type
                    || i < 40 && canvas.board[i + 8].type == type && canvas.board[i + 16].type == type)
                return true;
        }
        return false;
    }

    static void waitFor(GameCanvas canvas, int state) throws InterruptedException {
        for(int i = 0; i < 100 && canvas.state != state; i++)
            Thread.sleep(50);
        assertEquals(state, canvas.state);
    }

    @Test
    public void startsToTheMenuAndExits() throws Exception {
        GameCanvas canvas = midlet.canvas;
        // Key -6 arrives as code 0, which leaves the cover and later confirms exit. Up from item 0
        // wraps to Exit.
        waitFor(canvas, 1);
        canvas.keyPressed(-6);
        waitFor(canvas, 3);
        assertEquals("New game", canvas.menuItems[0]);
        assertEquals("Exit", canvas.menuItems[5]);
        assertTrue(canvas.music > 0);
        canvas.keyPressed(-1);
        canvas.keyPressed(-5);
        waitFor(canvas, 12);
        canvas.keyPressed(-6);
        for(int i = 0; i < 100 && canvas.running; i++)
            Thread.sleep(50);
        assertFalse(canvas.running);
    }

    @Test
    public void menuWrapsAtBothEnds() {
        GameCanvas canvas = menu();
        press(canvas, -1);
        assertEquals(5, canvas.selectedIndex);
        // KEY_NUM8 is remapped to down, so it wraps from 5 back to 0.
        press(canvas, Canvas.KEY_NUM8);
        assertEquals(0, canvas.selectedIndex);
    }

    @Test
    public void keyQueueMapsKeysAndKeepsFiftyInItsRing() {
        KeyQueue queue = new KeyQueue();
        int[] codes = {-6, -7, -5, -3, -4, -1, -2, Canvas.KEY_NUM7, Canvas.KEY_POUND, 99};
        for(int i = 0; i < codes.length; i++)
            queue.pressKey(codes[i]);
        queue.releaseKey(-5);
        String polled = "";
        while(queue.hasEvents)
            polled += queue.poll();
        // Code 99 adds nothing, each listed key maps to one code, and the release of -5 queues a
        // second code 2 and leaves lastState at 1.
        assertEquals("\0\1\2\3\4\5\6" + "7#\2", polled);
        assertEquals(1, queue.lastState);
        for(int i = 0; i < 50; i++)
            queue.pressKey(Canvas.KEY_NUM0 + i % 10);
        for(int i = 0; i < 50; i++)
            assertEquals((char)('0' + i % 10), queue.poll());
        assertFalse(queue.hasEvents);
    }

    @Test
    public void fontWrapsAndAnchors() {
        BitmapFont font = new BitmapFont(new ResourceLoader().loadData("fontText.ssf"));
        short[][] lines = font.wrap("ab cd\nefghijkl".toCharArray(), 24);
        // Four glyphs fit on each 24 px line: the first break is at the space, the second at the
        // newline, and the eight-letter word is cut in half.
        assertEquals(4, lines.length);
        int[] expected = {0, 2, 3, 5, 6, 10, 10, 14};
        for(int i = 0; i < 4; i++) {
            assertEquals(expected[2 * i], lines[i][0]);
            assertEquals(expected[2 * i + 1], lines[i][1]);
        }
        String about = new GameCanvas(midlet).texts[1];
        assertTrue(about.indexOf('\n') > 0 && about.indexOf('|') < 0);
        // the lit pixels of "M" drawn at (100, 50) lie left of, right of, across or above that point
        int[][] anchors = {{Graphics.RIGHT | Graphics.TOP, 94, 99}, {Graphics.LEFT | Graphics.TOP, 100, 105},
                {Graphics.HCENTER | Graphics.BOTTOM, 97, 102}};
        for(int i = 0; i < anchors.length; i++) {
            Image image = Image.createImage(176, 208);
            Graphics graphics = image.getGraphics();
            font.drawString(graphics, new char[] {'M'}, 100, 50, anchors[i][0]);
            assertEquals(176, graphics.getClipWidth());
            int[] pixels = new int[176 * 208];
            image.getRGB(pixels, 0, 176, 0, 0, 176, 208);
            for(int p = 0; p < pixels.length; p++) {
                if((pixels[p] & 0xffffff) != 0xffffff) {
                    int x = p % 176;
                    // Each range is six pixels wide, matching one glyph cell moved by RIGHT, LEFT
                    // or HCENTER.
                    assertTrue(x >= anchors[i][1] && x <= anchors[i][2]);
                    assertEquals(anchors[i][0] == (Graphics.HCENTER | Graphics.BOTTOM), p / 176 < 50);
                }
            }
        }
    }

    @Test
    public void swapWithLineRemovesItAndTheBoardSettles() {
        GameCanvas canvas = play();
        swapIntoLine(canvas);
        assertEquals(4, canvas.boardState);
        // Three jewels score 10 points each, and counter drops from 10 to 7 because stage 0 counts
        // every type.
        assertEquals(30, canvas.score);
        assertEquals(7, canvas.counter);
        assertEquals(1, canvas.board[0].state);
        settle(canvas);
        assertFalse(hasLine(canvas));
        // At stage 0, every removed jewel both adds 10 points and lowers counter until it reaches
        // 0, cascades included.
        assertEquals(Math.max(0, 10 - canvas.score / 10), canvas.counter);
        for(int i = 0; i < 56; i++)
            assertEquals(25 + i / 8 * 22, canvas.board[i].y);
    }

    @Test
    public void swapWithoutLineSlidesBack() {
        GameCanvas canvas = play();
        Jewel first = canvas.board[0];
        // Picks (0, 0) and then moves right, so the row becomes 1 0 0 1. That makes no line, so
        // the swap is reversed.
        press(canvas, -5);
        assertEquals(1, canvas.boardState);
        press(canvas, -4);
        settle(canvas);
        assertSame(first, canvas.board[0]);
        assertEquals(0, first.x);
        assertEquals(0, canvas.score);
        assertNull(canvas.selectedJewel);
    }

    @Test
    public void stageDecidesWhichJewelsCount() {
        // Each case is stage, bonus type and expected counter. The line is of type 0, so at stage
        // 2 it counts only when the bonus type is 0, while stage 4 counts every type.
        int[][] cases = {{2, 5, 10}, {2, 0, 7}, {4, 5, 7}};
        for(int i = 0; i < cases.length; i++) {
            GameCanvas canvas = play();
            canvas.stage = cases[i][0];
            canvas.bonusJewelType = cases[i][1];
            swapIntoLine(canvas);
            assertEquals(cases[i][2], canvas.counter);
        }
    }

    @Test
    public void timeOutEndsTheGame() {
        GameCanvas canvas = play();
        // A full 90 s in one tick empties the clock. The game-over screen then returns to the menu
        // on any key.
        canvas.currentTime += 90000;
        canvas.step();
        assertEquals(8, canvas.state);
        assertEquals(canvas.texts[2], canvas.bodyText);
        press(canvas, Canvas.KEY_NUM1);
        assertEquals(3, canvas.state);
    }

    @Test
    public void counterAtZeroCompletesLevelsUntilTheLast() {
        GameCanvas canvas = play();
        // With only three matches left, the single line completes the level once the board
        // settles.
        canvas.counter = 3;
        swapIntoLine(canvas);
        settle(canvas);
        assertEquals(17, canvas.state);
        press(canvas, -5);
        assertEquals(4, canvas.state);
        assertEquals("Level 2", canvas.title);
        for(int i = 0; i < 3; i++)
            press(canvas, -5);
        assertEquals(15, canvas.counter);
        settle(canvas);
        canvas.levelNumber = 4;
        canvas.counter = 3;
        for(int i = 0; i < 56; i++)
            canvas.board[i].type = (byte)(i % 2 + i / 8 % 2 * 2);
        swapIntoLine(canvas);
        settle(canvas);
        press(canvas, -5);
        assertTrue(canvas.gameEnded);
        assertEquals(8, canvas.state);
        assertEquals(canvas.texts[3], canvas.bodyText);
    }

    @Test
    public void quitDialogKeepsTheTime() {
        GameCanvas canvas = play();
        int width = canvas.progressWidth(90000);
        press(canvas, -7);
        assertEquals(15, canvas.state);
        canvas.currentTime += 20000;
        press(canvas, -7);
        assertEquals(7, canvas.state);
        // Only the 50 ms tick that opened the dialog counts. The clock is reduced before keys are
        // handled, so the 20 s spent in state 15 is skipped.
        assertEquals(width - 50, canvas.progressWidth(90000));
        canvas.hideNotify();
        press(canvas, -6);
        assertEquals(3, canvas.state);
    }

    @Test
    public void menuScreensOpenScrollAndGoBack() {
        GameCanvas canvas = menu();
        int[] states = {10, 9, 13, 11, 12};
        for(int item = 1; item <= 5; item++) {
            press(canvas, -2);
            press(canvas, -5);
            assertEquals(states[item - 1], canvas.state);
            press(canvas, -1);
            assertEquals(0, canvas.scrollOffset);
            for(int i = 0; i < 30; i++)
                press(canvas, -2);
            // Scrolling stops at maxScroll. Screens that ignore down stay at 0, so their maxScroll
            // must not be positive.
            assertEquals(Math.max(0, canvas.maxScroll), canvas.scrollOffset);
            assertTrue(canvas.maxScroll > 0 || item > 1);
            press(canvas, -7);
            assertEquals(3, canvas.state);
        }
        assertEquals(canvas.texts[1], canvas.bodyText);
    }

    @Test
    public void optionsFlipTheMusic() {
        GameCanvas canvas = menu();
        assertTrue(canvas.soundPlayer.isStarted(canvas.music));
        for(int i = 0; i < 3; i++)
            press(canvas, -2);
        // The first select opens options with sound on, and the second toggles sound off and stops
        // the music.
        press(canvas, -5);
        press(canvas, -5);
        assertEquals(14, canvas.state);
        assertFalse(canvas.soundPlayer.isStarted(canvas.music));
        press(canvas, -3);
        assertEquals(13, canvas.state);
        // The key is handled before step's music check, so the same tick restarts the music.
        assertTrue(canvas.soundPlayer.isStarted(canvas.music));
    }

    @Test
    public void highScoresKeepTheTopFiveSorted() {
        int[] scores = {9000, 5000, 7000, 8000, 6000, 10000};
        GameCanvas canvas = null;
        for(int i = 0; i < scores.length; i++) {
            canvas = play();
            canvas.score = scores[i];
            canvas.currentTime += 90000;
            canvas.step();
        }
        // Any key leaves game over. The menu cursor is at 0 because startIntro set it to level 0,
        // so two downs and a select reach the scores screen.
        press(canvas, -5);
        press(canvas, -2);
        press(canvas, -2);
        press(canvas, -5);
        assertEquals(9, canvas.state);
        assertEquals("1. 10000\n2. 9000\n3. 8000\n4. 7000\n5. 6000\n", canvas.texts[109]);
    }
}
