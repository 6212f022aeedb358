/*
 * Runs a match-three jewel game on one Canvas. run ticks every 50 ms, setting currentTime, calling
 * step and asking the renderer to repaint, and paint picks a renderer screen by the integer state.
 * step drains keyQueue into handleKey, advances timed states and, during play, moves the board
 * through boardState: a swap slides in, lines are marked and scored, marked jewels go to the top
 * with new types, and everything falls before moves are accepted again. The board is 8 columns by
 * 7 rows stored row-major as y * 8 + x, and each Jewel's pixel position is animated toward its
 * slot.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Holds one entry per line of texts.txt, so the file needs at least 137 newline-terminated
     * lines or substring throws in the constructor.
     */
    public String[] texts = new String[137];
    public String[] menuItems = new String[6];
    public int menuItemCount;
    public int selectedIndex;
    public int menuTick;
    public String title;
    public String bodyText;
    public short[][] textLines;
    public int scrollOffset;
    public int maxScroll;
    public String[] pictureFiles = {"pic0.png", "pic1.png", "pic2.png", "pic3.png", "pic4.png"};
    public String[] pictureCaptions = new String[5];
    public int state;
    public Jewel[] board = new Jewel[56];
    public Jewel selectedJewel;
    public Jewel swapJewel;
    public long selectTime;
    public long animationStartTime;
    public long currentTime;
    /**
     * The board states are: 0 idle, 1 a jewel picked, 2 a swap sliding, 3 a rejected swap sliding
     * back, 4 marked jewels waiting 300 ms, and 5 jewels falling after a refill or level start.
     */
    public int boardState;
    public int cursorX;
    public int cursorY;
    public int stage;
    /**
     * Counts the matching jewels still needed to finish the level. removeLines lowers it, and
     * still() ends the level when it reaches 0.
     */
    public int counter;
    public int bonusJewelType;
    public int score;
    public int levelNumber;
    public boolean gameEnded;
    public int leftSoftIcon = -1;
    public int rightSoftIcon = -1;
    public int centerIcon = -1;
    public boolean running = true;
    private boolean soundOn = true;
    public int music;
    public GameRenderer renderer;
    public KeyQueue keyQueue = new KeyQueue();
    public SoundPlayer soundPlayer = new SoundPlayer();
    private GameMIDlet midlet;
    private long stateStart;
    private long lastTime;
    /**
     * Holds the play time left in ms. It is reduced only in state 7, so time spent in other states
     * such as 15 is not counted.
     */
    private long timeLeft;
    private int swapTo;
    private Random random = new Random();

    public GameCanvas(GameMIDlet gameMidlet) {
        midlet = gameMidlet;
        setFullScreenMode(true);
        renderer = new GameRenderer(this);
        String lines;
        try {
            lines = new String(renderer.loader.loadData("texts.txt"), "UTF-8");
        } catch(UnsupportedEncodingException e) {
            throw new RuntimeException("texts.txt");
        }
        for(int i = 0, start = 0; i < texts.length; i++) {
            int end = lines.indexOf('\n', start);
            texts[i] = lines.substring(start, end).replace('|', '\n');
            start = end + 1;
        }
        System.arraycopy(texts, 116, menuItems, 0, menuItems.length);
        menuItemCount = menuItems.length;
        System.arraycopy(texts, 94, pictureCaptions, 0, pictureCaptions.length);
        renderer.loadResource(4);
    }

    public final void run() {
        while(running) {
            currentTime = System.currentTimeMillis();
            step();
            renderer.repaint();
            try {
                Thread.sleep(50);
            } catch(InterruptedException e) {
            }
        }
    }

    public final void step() {
        menuTick++;
        if(state == 7)
            timeLeft -= currentTime - lastTime;
        lastTime = currentTime;
        while(keyQueue.hasEvents) {
            char key = keyQueue.poll();
            // Digit keys 2, 4, 5, 6 and 8 become codes 5, 3, 2, 4 and 6, the codes that play
            // treats as up, left, select, right and down.
            int digit = "24568".indexOf(key);
            if(digit != -1)
                key = "\5\3\2\4\6".charAt(digit);
            // Only events polled while lastState is 0 reach handleKey. The test shows that a
            // release leaves it at 1, so releases are drained and dropped.
            if(keyQueue.lastState == 0)
                handleKey(key);
        }
        switch(state) {
        case 0:
            // A stateStart of 0 marks state 0 as not yet begun, so the first tick loads the early
            // resources and later ticks wait 2 s.
            if(stateStart == 0) {
                stateStart = currentTime;
                renderer.loadResource(2);
                renderer.loadResource(3);
                renderer.loadResource(5);
            } else if(currentTime - stateStart >= 2000)
                setState(1);
            break;
        case 1:
            renderer.showMessage = (currentTime - stateStart) / 500 % 2 == 0;
            break;
        case 2:
            // Loads all fourteen resources except 8, matching the total of 14 set in handleKey.
            // Resource 8 is loaded later, before the picture screen.
            for(int resource = 0; resource < 15; resource++)
                if(resource != 8)
                    renderer.loadResource(resource);
            music = soundPlayer.loadPlayer(renderer.loader.loadData("music.mid"), 0);
            setState(3);
            break;
        case 7:
            playStep();
            break;
        default:
            break;
        }
        // Restarts the music whenever it has stopped while sound is on, including on the tick
        // after the options toggle turns sound back on.
        if(soundOn && !soundPlayer.isStarted(music))
            soundPlayer.play(music);
    }

    private void setState(int newState) {
        state = newState;
        stateStart = currentTime;
        leftSoftIcon = newState == 8 || newState == 12 ? 3 : -1;
        rightSoftIcon = newState == 12 ? 4 : -1;
        centerIcon = newState == 8 || newState == 15 ? 9 : -1;
    }

    private void handleKey(char key) {
        switch(state) {
        case 1:
            renderer.setLoadTotal(14);
            setState(2);
            break;
        case 3:
            if(key == 5)
                selectedIndex = (selectedIndex + menuItemCount - 1) % menuItemCount;
            else if(key == 6)
                selectedIndex = (selectedIndex + 1) % menuItemCount;
            else if(key == 2 || key == 0)
                openMenuItem();
            break;
        case 4:
            if(key == 2) {
                textLines = wrapText(49 + levelNumber);
                setState(5);
            }
            break;
        case 5:
        case 9:
        case 10:
        case 11:
            if(key == 5 && scrollOffset > 0)
                scrollOffset--;
            else if(key == 6 && scrollOffset < maxScroll)
                scrollOffset++;
            else if(key == 2 && state == 5) {
                renderer.loadResource(8);
                setState(6);
            } else if(key == 1 && state != 5)
                setState(3);
            break;
        case 6:
            if(key == 2)
                startLevel();
            break;
        case 7:
            if(key == 1)
                setState(15);
            else if(boardState < 2)
                playKey(key);
            break;
        case 8:
            setState(3);
            break;
        case 12:
            if(key == 0)
                midlet.exit();
            else if(key == 1)
                setState(3);
            break;
        case 13:
        case 14:
            if(key == 2 || key == 3 || key == 4) {
                soundOn = !soundOn;
                soundPlayer.stop(music);
                setState(soundOn ? 13 : 14);
            } else if(key == 1)
                setState(3);
            break;
        case 15:
            if(key == 0 || key == 2)
                setState(3);
            else if(key == 1)
                setState(7);
            break;
        case 17:
            if(key == 2) {
                levelNumber++;
                // Five pictures mean five levels, so finishing the fifth ends the game with text 3
                // instead of another intro.
                if(levelNumber == pictureFiles.length) {
                    gameEnded = true;
                    gameOver(texts[3]);
                } else
                    startIntro();
            }
            break;
        default:
            break;
        }
    }

    private void openMenuItem() {
        scrollOffset = 0;
        switch(selectedIndex) {
        case 0:
            score = 0;
            levelNumber = 0;
            gameEnded = false;
            startIntro();
            break;
        case 1:
            textLines = wrapText(110);
            setState(10);
            break;
        case 2:
            // A score of 0 never rises above a stored score of 0 or more, so this call only
            // rebuilds the table in text 109 and creates the record if it is absent.
            recordScore(0);
            textLines = wrapText(109);
            setState(9);
            break;
        case 3:
            setState(soundOn ? 13 : 14);
            break;
        case 4:
            bodyText = texts[1];
            setState(11);
            break;
        default:
            setState(12);
            break;
        }
    }

    private short[][] wrapText(int text) {
        return renderer.textFont.wrap(texts[text].toCharArray(), 136);
    }

    private void startIntro() {
        selectedIndex = levelNumber;
        title = texts[115] + " " + (levelNumber + 1);
        setState(4);
    }

    private void startLevel() {
        stage = levelNumber;
        // Level 0 needs 10 matches and each later level needs 5 more, all within 90 s. Stages 2
        // and 3 count only bonusJewelType.
        counter = 10 + 5 * levelNumber;
        bonusJewelType = random.nextInt(6);
        timeLeft = 90000;
        renderer.showProgress = true;
        renderer.showCursor = true;
        selectedJewel = null;
        swapJewel = null;
        for(int i = 0; i < board.length; i++) {
            Jewel jewel = new Jewel();
            board[i] = jewel;
            // Rerolls while the jewel would complete a run of three with the two to its left or
            // the two above, so a new board never starts with a line.
            do
                jewel.type = (byte)random.nextInt(6);
            while(i % 8 > 1 && board[i - 1].type == jewel.type && board[i - 2].type == jewel.type
                    || i > 15 && board[i - 8].type == jewel.type && board[i - 16].type == jewel.type);
            jewel.x = i % 8 * 22;
            // Every row starts 154 px above its resting y of 25 + row * 22, so the whole board
            // drops together in 14 steps of 11 px.
            jewel.y = i / 8 * 22 - 129;
        }
        boardState = 5;
        setState(7);
        renderer.drawGameFrame();
    }

    private void playKey(char key) {
        if(key == 2) {
            if(selectedJewel == null) {
                selectedJewel = board[cursorY * 8 + cursorX];
                selectTime = currentTime;
                boardState = 1;
                renderer.drawTiles();
            } else {
                selectedJewel = null;
                still();
            }
            return;
        }
        int x = cursorX + (key == 3 ? -1 : key == 4 ? 1 : 0);
        int y = cursorY + (key == 5 ? -1 : key == 6 ? 1 : 0);
        // The board is 8 wide and 7 high. Off-board moves, and keys that leave the position
        // unchanged, are ignored.
        if(x < 0 || x > 7 || y < 0 || y > 6 || x == cursorX && y == cursorY)
            return;
        if(selectedJewel == null) {
            cursorX = x;
            cursorY = y;
        } else {
            // With a jewel picked, a direction swaps it with that neighbour in the array at once
            // while the cursor stays put. moveJewels then slides both sprites to their new slots.
            swapTo = y * 8 + x;
            swapJewel = board[swapTo];
            swapJewels();
            boardState = 2;
        }
    }

    private void swapJewels() {
        int from = cursorY * 8 + cursorX;
        Jewel jewel = board[from];
        board[from] = board[swapTo];
        board[swapTo] = jewel;
    }

    private void playStep() {
        if(timeLeft <= 0)
            gameOver(texts[2]);
        else if(boardState == 4) {
            if(currentTime - animationStartTime >= 300) {
                refill();
                boardState = 5;
            }
        } else if(boardState > 1 && !moveJewels()) {
            if(removeLines()) {
                selectedJewel = null;
                swapJewel = null;
                animationStartTime = currentTime;
                boardState = 4;
            } else if(boardState == 2) {
                swapJewels();
                boardState = 3;
            } else {
                selectedJewel = null;
                swapJewel = null;
                still();
            }
        }
    }

    private void still() {
        boardState = 0;
        renderer.drawJewelsToBuffer();
        // The level ends only once the board is idle, so cascades finish before the score screen
        // appears.
        if(counter == 0) {
            bodyText = scoreText();
            setState(17);
        }
    }

    private boolean moveJewels() {
        boolean moved = false;
        for(int i = 0; i < board.length; i++) {
            Jewel jewel = board[i];
            int dx = i % 8 * 22 - jewel.x;
            int dy = 25 + i / 8 * 22 - jewel.y;
            if(dx != 0 || dy != 0) {
                // Each axis moves at most 11 px per tick, so a one-slot slide of 22 px takes two
                // ticks.
                jewel.x += Math.max(-11, Math.min(11, dx));
                jewel.y += Math.max(-11, Math.min(11, dy));
                moved = true;
            }
        }
        return moved;
    }

    private boolean markLine(int i, int step) {
        Jewel first = board[i];
        if(first.type != board[i + step].type || first.type != board[i + 2 * step].type)
            return false;
        first.state = 1;
        board[i + step].state = 1;
        board[i + 2 * step].state = 1;
        return true;
    }

    private boolean removeLines() {
        boolean found = false;
        for(int i = 0; i < board.length; i++) {
            // The row test needs i % 8 < 6 and the column test needs i < 40, so the third cell
            // stays in the same row or on the board; && skips the call otherwise. Overlapping runs
            // mark shared jewels twice, but the count below sees each jewel once.
            found |= i % 8 < 6 && markLine(i, 1);
            found |= i < 40 && markLine(i, 8);
        }
        if(!found)
            return false;
        for(int i = 0; i < board.length; i++) {
            if(board[i].state == 1) {
                score += 10;
                // Each marked jewel scores 10 and lowers counter, never below 0, on stages below 2
                // and from 4 on; stages 2 and 3 count only bonusJewelType. A line of three at
                // stage 0 gives 30 points and takes counter from 10 to 7.
                if(counter > 0 && (stage < 2 || stage >= 4 || board[i].type == bonusJewelType))
                    counter--;
            }
        }
        renderer.drawTopBar();
        return true;
    }

    private void refill() {
        // For each column, target walks up from the bottom row. Every unmarked jewel met is
        // swapped down into target, so survivors keep their order and the marked jewels collect
        // above them.
        for(int column = 0; column < 8; column++) {
            int target = 48 + column;
            for(int i = target; i >= 0; i -= 8) {
                Jewel jewel = board[i];
                if(jewel.state == 0) {
                    board[i] = board[target];
                    board[target] = jewel;
                    target -= 8;
                }
            }
            for(int i = target; i >= 0; i -= 8) {
                board[i].state = 0;
                board[i].type = (byte)random.nextInt(6);
                // Reused jewels get new types and restart above the board in stacked order: the
                // slot at target starts at y 3, one cell above row 0, and the next slot up starts
                // at -19. x is left alone because each jewel stays in its column.
                board[i].y = 25 + (i - target - 8) / 8 * 22;
            }
        }
    }

    private void gameOver(String body) {
        bodyText = body;
        recordScore(score);
        setState(8);
    }

    private void recordScore(int newScore) {
        // Slot 5 holds the new score, which bubbles up past smaller ones; only the first five
        // slots are saved. Stored 9000, 8000, 7000, 6000, 5000 and a new 10000 give 10000, 9000,
        // 8000, 7000, 6000.
        int[] top = new int[6];
        try {
            RecordStore store = RecordStore.openRecordStore("scores", true);
            boolean stored = store.getNumRecords() > 0;
            if(stored) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for(int i = 0; i < 5; i++)
                    top[i] = in.readInt();
            }
            top[5] = newScore;
            for(int i = 5; i > 0 && top[i] > top[i - 1]; i--) {
                top[i] = top[i - 1];
                top[i - 1] = newScore;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            StringBuffer table = new StringBuffer();
            for(int i = 0; i < 5; i++) {
                out.writeInt(top[i]);
                table.append(i + 1).append(". ").append(top[i]).append('\n');
            }
            if(stored)
                store.setRecord(1, bytes.toByteArray(), 0, 20);
            else
                store.addRecord(bytes.toByteArray(), 0, 20);
            store.closeRecordStore();
            // Text 109 is replaced only after a successful save. Any record store or stream
            // failure is swallowed and leaves the text as it was.
            texts[109] = table.toString();
        } catch(Exception e) {
        }
    }

    public final int progressWidth(int width) {
        // Scales width by the share of the 90 s that is left, in long arithmetic. With a width of
        // 90000, the result equals the milliseconds left.
        return (int)(width * timeLeft / 90000);
    }

    public final String scoreText() {
        return texts[105] + " " + score;
    }

    protected final void keyPressed(int keyCode) {
        keyQueue.pressKey(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        keyQueue.releaseKey(keyCode);
    }

    protected final void hideNotify() {
        // Losing the display during play opens the state 15 dialog, which also stops the clock.
        if(state == 7)
            setState(15);
    }

    protected final void paint(Graphics graphics) {
        switch(state) {
        case 0:
            renderer.drawLogo(graphics);
            break;
        case 1:
            renderer.drawCover(graphics);
            break;
        case 2:
            renderer.drawLoadingScreen(graphics);
            break;
        case 3:
            renderer.drawMainMenu(graphics);
            break;
        case 4:
            renderer.drawInfoScreen(graphics);
            break;
        case 5:
            renderer.drawScrollScreen(graphics);
            break;
        case 6:
            renderer.drawPictureScreen(graphics);
            break;
        case 7:
            renderer.paintGame(graphics);
            break;
        case 8:
            renderer.drawGameOverScreen(graphics);
            break;
        case 9:
            renderer.drawHighScores(graphics);
            break;
        case 10:
            renderer.drawHelpScreen(graphics);
            break;
        case 12:
            renderer.drawExitScreen(graphics);
            break;
        case 13:
        case 14:
            renderer.drawOptionsScreen(graphics);
            break;
        case 15:
            renderer.drawStartScreen(graphics);
            renderer.drawDialog(graphics);
            break;
        default:
            renderer.drawTextScreen(graphics);
            break;
        }
    }
}
