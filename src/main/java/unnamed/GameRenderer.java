/*
 * Draws the screens of a 176×208 jewel board game onto MIDP Graphics, reading all game state from
 * the GameCanvas it was built with. Images, fonts and the jewel sprite are loaded on demand by
 * numbered calls to loadResource, which also advances the count that the loading bar draws. During
 * play, drawGameFrame paints the slow-changing parts (score strip and 8×7 tile grid) into an
 * offscreen buffer, and paintGame copies that buffer to the screen each frame and overlays jewels,
 * cursor, timer bar and soft-key icons. Menu-style screens share drawMenuHeader and then lay out
 * text with the bitmap fonts, some also writing scroll limits back to the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameRenderer {

    private Image backgroundImage;
    private Image coverImage;
    private Image iconsImage;
    public boolean showCursor;
    public boolean showProgress;
    private Image logoImage;
    private Image smallIconsImage;
    private Image pictureImage;
    private Image patternImage;
    private Image tileImage;
    private Image sandImage;
    private Image menuTopImage;
    private Graphics bufferGraphics;
    /**
     * Offscreen 176×208 image created by resource 1; drawGameFrame, drawTiles, drawJewelsToBuffer
     * and drawTopBar draw into it through bufferGraphics, so that resource must be loaded before
     * any of them or paintGame runs.
     */
    private Image bufferImage;
    private JewelSprite jewelSprite;
    public BitmapFont menuFont;
    public BitmapFont scoreFont;
    public BitmapFont textFont;
    private GameCanvas canvas;
    /**
     * Counts loadResource calls since the last setLoadTotal, including calls for resources already
     * loaded, and sets the width of the loading bar.
     */
    private int loadedCount;
    private int loadTotal;
    public ResourceLoader loader;
    /**
     * One flag per resource index 0 to 14; a set flag makes loadResource skip the load, so each
     * resource is created once apart from the picture of index 8.
     */
    private boolean[] loaded;
    public boolean showMessage;
    
    public GameRenderer(GameCanvas gameCanvas) {
    	backgroundImage = null;
    	coverImage = null;
    	iconsImage = null;
    	logoImage = null;
    	smallIconsImage = null;
    	pictureImage = null;
    	patternImage = null;
    	tileImage = null;
    	sandImage = null;
    	menuTopImage = null;
    	bufferGraphics = null;
    	bufferImage = null;
    	jewelSprite = null;
    	menuFont = null;
    	scoreFont = null;
    	textFont = null;
    	loadedCount = 0;
        loadTotal = 0;
        showMessage = false;
        canvas = gameCanvas;
        loaded = new boolean[15];
        loader = new ResourceLoader();
    }
    
    /**
     * Starts a loading phase: the caller passes how many loadResource calls will follow so
     * drawLoadingScreen can scale the bar; it must be nonzero before drawLoadingScreen runs, since
     * that divides by it.
     */
    public final void setLoadTotal(int total) {
        loadTotal = total;
        loadedCount = 0;
    }

    /**
     * Loads the asset for one resource index and counts the call for the loading bar. Only a first
     * load repaints, and it does so synchronously through serviceRepaints so the loading screen
     * shows the new progress before the next call returns; repeat calls only bump the count. An
     * index outside 0 to 14 throws ArrayIndexOutOfBoundsException on the flag lookup.
     */
    public final void loadResource(int resource) {
        boolean repaint = false;
        if(!loaded[resource]) {
            repaint = true;
            loaded[resource] = true;
            switch(resource) {
            case 0:
                backgroundImage = loader.loadImage("bg0.png");
                break;
            case 1:
            	bufferImage = Image.createImage(176, 208);
                bufferGraphics = bufferImage.getGraphics();
                break;
            case 2:
                scoreFont = new BitmapFont(loader.loadData("fontScore.ssf"));
                break;
            case 3:
                menuFont = new BitmapFont(loader.loadData("fontMenu.ssf"));
                textFont = new BitmapFont(loader.loadData("fontText.ssf"));
                break;
            case 4:
                logoImage = loader.loadImage("logo.png");
                break;
            case 5:
                coverImage = loader.loadImage("cover.png");
                break;
            case 6:
            	iconsImage = loader.loadImage("icons.png");
                break;
            case 7:
                loader.loadImage("camera.png");
                break;
            case 8:
            	// the picture depends on the current selection, so it is loaded again every time
            	pictureImage = loader.loadImage(canvas.pictureFiles[canvas.selectedIndex]);
            	loaded[resource] = false;
                break;
            case 9:
            	smallIconsImage = loader.loadImage("icons2.png");
                break;
            case 10:
                patternImage = loader.loadImage("alpha.png");
                break;
            case 11:
            	jewelSprite = new JewelSprite(loader.loadSpriteData("jewels.lqa"));
                break;
            case 12:
                tileImage = loader.loadImage("tile.png");
                break;
            case 13:
                sandImage = loader.loadImage("sand.png");
                break;
            case 14:
            	menuTopImage = loader.loadImage("menuTop.png");
                break;
            default:
                break;
            }
        }
        // Counted whether or not anything was loaded, so the bar reaches full width after exactly
        // loadTotal calls.
        loadedCount++;
        if(repaint) {
        	canvas.repaint();
        	canvas.serviceRepaints();
        }
    }

    public final void repaint() {
        canvas.repaint();
        canvas.serviceRepaints();
    }
    
    /**
     * Draws the cover at the top-left corner (anchor 20 is TOP|LEFT) and, when showMessage is set,
     * text entry 0 at x 88, half the 176-pixel width.
     */
    public final void drawCover(Graphics graphics) {
    	graphics.drawImage(coverImage, 0, 0, 20);
        if(showMessage) {
        	String message = canvas.texts[0];
        	char messageChars[] = message.toCharArray();
        	menuFont.drawString(graphics, messageChars, 88, 156, 17);
        }
    }
    
    /**
     * Clears the buffer to black, then repaints the score strip and the empty tile grid into it;
     * jewels come later, either into the buffer through drawJewelsToBuffer or on top of it in
     * paintGame.
     */
    public final void drawGameFrame() {
    	bufferGraphics.setColor(0);
    	bufferGraphics.fillRect(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
        drawTopBar();
        drawTileGrid(bufferGraphics);
    }

    public final void drawTiles() {
    	drawTileGrid(bufferGraphics);
    }
    
    public final void drawJewelsToBuffer() {
    	drawJewels(bufferGraphics);
    }
    
    /**
     * Clears the 21×21 box at the top-right corner and draws the animated sprite 12 there, timed
     * by the canvas clock.
     */
    private void drawTopIcon(Graphics graphics) {
    	graphics.setClip(153, 2, 21, 21);
    	graphics.setColor(0);
    	graphics.fillRect(153, 2, 21, 21);
    	jewelSprite.drawOffset(graphics, 12, canvas.currentTime, 153, 2, 0, true);
    }
    
    /**
     * Composes a frame: the buffer is copied first so everything after it overlays the static
     * parts; the top icon appears from stage 4, jewels only while boardState is nonzero, and
     * cursor and timer bar only when their public flags are set.
     */
    public final void paintGame(Graphics graphics) {
        setFullClip(graphics);
        graphics.drawImage(bufferImage, 0, 0, 20);
        if(canvas.stage >= 4)
            drawTopIcon(graphics);
        if(canvas.boardState != 0)
            drawJewels(graphics);
        if(showCursor)
            drawCursor(graphics, canvas.cursorX, canvas.cursorY);
        if(showProgress)
            drawProgressBar(graphics);
        drawSoftIcons(graphics);
    }
    
    /**
     * Draws the timer bar at the bottom; the clip is narrowed to the width canvas.progressWidth
     * returns for a 162-pixel track, so only that part of the red fill shows.
     */
    private void drawProgressBar(Graphics graphics) 
    {
    	setFullClip(graphics);
    	graphics.setColor(0);
    	graphics.fillRect(0, 180, 176, 338);
    	graphics.drawImage(sandImage, 2, 182, 20);
    	graphics.setColor(0xddc500);
    	graphics.drawRect(12, 184, 161, 6);
    	graphics.setClip(12, 184, canvas.progressWidth(162), 7);
    	graphics.setColor(0x9d0c15);
    	graphics.fillRect(14, 186, 158, 3);
    	graphics.setColor(0xff0000);
    	graphics.drawLine(14, 187, 171, 187);
    }

    /**
     * Redraws the 25-pixel score strip in the buffer. From stage 2 the bonus jewel sprite sits at
     * x 153 and the counter, followed by " x ", ends at x 152 beside it; before that the counter
     * alone ends at the right edge, x 176.
     */
    public final void drawTopBar()
    {
    	setFullClip(bufferGraphics);
    	bufferGraphics.setColor(0);
    	bufferGraphics.fillRect(0, 0, 176, 25);
    	String scoreText = canvas.scoreText();
    	char scoreChars[] = scoreText.toCharArray();
    	scoreFont.drawWrapped(bufferGraphics, scoreChars, 0, 0, 176, 25, 6);
    	if(canvas.stage >= 2)
    	{
    		jewelSprite.drawOffset(bufferGraphics, canvas.bonusJewelType, 0L, 153, 3, 0, false);
    		String counterText = canvas.counter + " x ";
    		char counterChars[] = counterText.toCharArray();
    		scoreFont.drawString(bufferGraphics, counterChars, 152, 12, 10);
    	} else
    	{
    		String counterText = String.valueOf(canvas.counter);
    		char counterChars[] = counterText.toCharArray();
    		scoreFont.drawString(bufferGraphics, counterChars, 176, 12, 10);
    	}
    }
    
    /**
     * Cells are 22 pixels square below the 25-pixel top strip, so column 3, row 2 puts cursor
     * sprite 13 at (66, 69).
     */
    private void drawCursor(Graphics graphics, int column, int row)
    {
    	jewelSprite.draw(graphics, 13, canvas.currentTime, column * 22, 25 + row * 22, true);
    }

    /**
     * Walks the 7-row by 8-column board, stored row by row so row 2, column 3 is index 19,
     * skipping the selected and swap jewels; those two are drawn last so they appear above the
     * others.
     */
    private void drawJewels(Graphics graphics) 
    {
        Jewel jewel;
        for(int row = 0; row < 7; row++) {
            for(int column = 0; column < 8; column++) {
                jewel = canvas.board[row * 8 + column];
                if(jewel != canvas.selectedJewel && jewel != canvas.swapJewel)
                    drawJewel(graphics, jewel);
            }

        }

        if(canvas.selectedJewel != null)
            drawJewel(graphics, canvas.selectedJewel);
        if(canvas.swapJewel != null)
            drawJewel(graphics, canvas.swapJewel);
    }

    /**
     * Tiles the 8×7 grid of 22-pixel cells from y 25, then draws a dividing line just under the
     * last row at y 179 (25 + 7 × 22).
     */
    private void drawTileGrid(Graphics graphics) 
    {
        int y = 25;
        setFullClip(graphics);
        for(int row = 0; row < 7; row++) {
            int x = 0;
            for(int column = 0; column < 8; column++) {
                graphics.drawImage(tileImage, x, y, 20);
                x += 22;
            }

            y += 22;
        }

        setFullClip(graphics);
        graphics.setColor(0x2b2e68);
        graphics.drawLine(0, y, 176, y);
    }

    /**
     * Draws one jewel 2 pixels inside its stored position. State 0 uses the frame set equal to its
     * type, animated only for the selected jewel through the gap between selectTime and
     * currentTime; state 1 uses frame set 6 plus the type, timed from animationStartTime; any
     * other state draws nothing.
     */
    private void drawJewel(Graphics graphics, Jewel jewel) 
    {
        long elapsed = 0L;
        if(jewel == canvas.selectedJewel)
            elapsed = canvas.selectTime - canvas.currentTime;
        int jewelX = jewel.x + 1;
        int jewelY = jewel.y + 1;
        byte jewelType = jewel.type;
        if(jewel.state == 0)
            jewelSprite.drawOffset(graphics, jewelType, elapsed, jewelX + 1, jewelY + 1, 25, true);
        else
        if(jewel.state == 1)
            jewelSprite.drawOffset(graphics, 6 + jewelType, canvas.currentTime - canvas.animationStartTime, jewelX + 1, jewelY + 1, 25, false);
    }

    /**
     * Covers the screen with the 32-pixel pattern in 6 columns by 7 rows, 192×224 pixels, enough
     * to fill 176×208.
     */
    private void drawBackground(Graphics graphics) 
    {
        for(int row = 0; row <= 6; row++)
        {
            for(int column = 0; column <= 5; column++)
                graphics.drawImage(patternImage, column * 32, row * 32, 20);

        }
    }   
    
    /**
     * Several routines narrow the clip, so callers reset it to the full screen before drawing wide
     * areas.
     */
    private static void setFullClip(Graphics graphics) 
    {
        graphics.setClip(0, 0, 176, 208);
    }

    public final void drawLogo(Graphics graphics)
    {
    	graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, 176, 208);
        graphics.drawImage(logoImage, 0, 0, 20);
    }

    /**
     * Common frame for menu screens: background image, black 30-pixel header carrying
     * menuTopImage, black strip from y 188 down, and red lines marking both edges of the content
     * area between y 30 and 188.
     */
    private void drawMenuHeader(Graphics graphics) 
    {
    	setFullClip(graphics);
    	graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 30);
        graphics.drawImage(menuTopImage, 0, 0, 20);
        graphics.fillRect(0, 188, 176, 188);
        graphics.setColor(0xff0000);
        graphics.drawLine(0, 30, 176, 30);
        graphics.drawLine(0, 188, 176, 188);
    }

    public final void drawMainMenu(Graphics graphics)
    {
        drawMenuHeader(graphics);
        drawOptionList(graphics);
    }
    
    /**
     * Shows a heading and wrapped body text; state 17 takes its heading from text entry 113, other
     * states from the selected menu item. The body starts 6 pixels below the heading line and gets
     * the height left above a 20-pixel bottom margin; with a 14-pixel menu line that is 208 − 84 −
     * 20 = 104 pixels.
     */
    public final void drawTextScreen(Graphics graphics)
    {
        drawMenuHeader(graphics);
        String heading;
        if(canvas.state == 17) {
            heading = canvas.texts[113];
        } else {
            heading = canvas.menuItems[canvas.selectedIndex];
        }
        char headingChars[] = heading.toCharArray();
        menuFont.drawAnimated(graphics, headingChars, 88, 64, canvas.menuTick, 10, 3, 33);
        int textHeight = 208 - (64 + (menuFont.height + menuFont.spacing) + 6) - 20;
        char bodyChars[] = canvas.bodyText.toCharArray();
        textFont.drawWrapped(graphics, bodyChars, 20, 64 + (menuFont.height + menuFont.spacing) + 6, 136, textHeight, 17);
    }

    /**
     * Centres rows 26 pixels apart in the 158 pixels below the header, plus 5: with 4 items the
     * first row is at (158 − 104) / 2 + 35 = 62. Each row shows a 16×16 icon cut from iconsImage
     * by the clip at x 40 and its label at x 61, vertically centred in the row, the selected label
     * animated.
     */
    private void drawOptionList(Graphics graphics) 
    {
        int yPos = (158 - 26 * canvas.menuItemCount) / 2 + 30 + 5;
        for(int optionIndex = 0; optionIndex < canvas.menuItemCount; optionIndex++)
        {
            // Item 2 shows icon 5 (strip drawn at −40, 80 pixels left); items 0 and 1 show icons 0
            // and 1, and items after 2 show the icon one below their index, so item 3 shows icon
            // 2.
            if(optionIndex == 2) 
            {
            	graphics.setClip(40, yPos, 16, 16);
            	graphics.drawImage(iconsImage, -40, yPos, 20);
            } else
            if(optionIndex < 2) 
            {
                graphics.setClip(40, yPos, 16, 16);
                graphics.drawImage(iconsImage, 40 - 16 * optionIndex, yPos, 20);
            } else
            {
            	graphics.setClip(40, yPos, 16, 16);
            	graphics.drawImage(iconsImage, 40 - 16 * (optionIndex - 1), yPos, 20);
            }
            if(canvas.selectedIndex == optionIndex)
            {
                String selectedItem = canvas.menuItems[optionIndex];
                char selectedChars[] = selectedItem.toCharArray();
                menuFont.drawAnimated(graphics, selectedChars, 61, yPos + (16 - menuFont.height) / 2, canvas.menuTick, 10, 3, 20);
            } else
            {
                String item = canvas.menuItems[optionIndex];
                char itemChars[] = item.toCharArray();
                menuFont.drawString(graphics, itemChars, 61, yPos + (16 - menuFont.height) / 2, 20);
            }
            yPos += 26;
        }

    }

    /**
     * Shows the title centred at y 64 and the info text for the selected index, taken from text
     * entry 4 plus that index, wrapped into a 136-pixel column.
     */
    public final void drawInfoScreen(Graphics graphics)
    {
        drawMenuHeader(graphics);
        String title = canvas.title;
        char titleChars[] = title.toCharArray();
        menuFont.drawString(graphics, titleChars, 88, 64, 33);
        String info = canvas.texts[4 + canvas.selectedIndex];
        char infoChars[] = info.toCharArray();
        menuFont.drawWrapped(graphics, infoChars, 20, 79, 136, 208, 17);
    }
    
    /**
     * Draws the canvas's soft-key icons on the bottom row, skipping any set to −1. The centre
     * value picks a pair (11 gives icons 6 and 5, 10 gives 0 and 1) or the single icon 9 at x 81;
     * other centre values draw nothing.
     */
    public final void drawSoftIcons(Graphics graphics) 
    {
        if(canvas.leftSoftIcon != -1)
            drawSoftIcon(graphics, 3, 192, canvas.leftSoftIcon);
        if(canvas.rightSoftIcon != -1)
            drawSoftIcon(graphics, 159, 192, canvas.rightSoftIcon);
        if(canvas.centerIcon != -1)
            if(canvas.centerIcon == 11)
            {
                drawSoftIcon(graphics, 74, 192, 6);
                drawSoftIcon(graphics, 89, 192, 5);
            } else
            if(canvas.centerIcon == 10)
            {
                drawSoftIcon(graphics, 74, 192, 0);
                drawSoftIcon(graphics, 89, 192, 1);
            } else
            if(canvas.centerIcon == 9)
                drawSoftIcon(graphics, 81, 192, 9);
    }
    
    /**
     * smallIconsImage is a strip of 14-pixel-wide icons; a 14×15 clip at (x, y) with the strip
     * shifted left by icon × 14 shows only the requested one, so icon 3 at x 18 is drawn from x
     * −24.
     */
    private void drawSoftIcon(Graphics graphics, int x, int y, int icon)
    {
    	graphics.setClip(x, y, 14, 15);
    	graphics.drawImage(smallIconsImage, x - icon * 14, y, 20);
    }

	/**
	 * The bar clip width is loadedCount × 152 / loadTotal, so 3 of 12 loads reveal 38 pixels of
	 * the red fill; loadTotal must be nonzero or the integer division throws ArithmeticException.
	 * The message sits one menu-font line above the bar at y 184.
	 */
	public final void drawLoadingScreen(Graphics graphics) 
	{
		setFullClip(graphics);
	    graphics.setColor(0);
	    graphics.fillRect(0, 0, 176, 208);
	    graphics.setColor(0xddc500);
	    graphics.drawRect(12, 184, 151, 6);
	    graphics.setClip(12, 184, loadedCount * 152 / loadTotal, 7);
	    graphics.setColor(0x9d0c15);
	    graphics.fillRect(14, 186, 148, 3);
	    graphics.setColor(0xff0000);
	    graphics.drawLine(14, 187, 161, 187);
	    String message = "... " + canvas.texts[99] + " ...";
	    char messageChars[] = message.toCharArray();
	    int textY = 184 - menuFont.height - menuFont.spacing;
	    menuFont.drawString(graphics, messageChars, 88, textY, 33);
	}

	/**
	 * Like the info screen but with scrolling body text from text entry 49 plus the selected
	 * index. The body begins 6 pixels below however many lines the wrapped info text took; its
	 * height divided by the text-font line height gives the visible line count, and
	 * canvas.maxScroll is set to the total body lines minus that count.
	 */
	public final void drawScrollScreen(Graphics graphics)
	{
	    drawMenuHeader(graphics);
	    String title = canvas.title;
	    char titleChars[] = title.toCharArray();
	    menuFont.drawString(graphics, titleChars, 88, 50, 33);
	    String info = canvas.texts[4 + canvas.selectedIndex];
	    char infoChars[] = info.toCharArray();
	    short infoLines[][] = menuFont.drawWrapped(graphics, infoChars, 20, 55, 136, 208, 17);
	    int textHeight = 208 - (55 + (menuFont.height + menuFont.spacing) * infoLines.length + 6) - 20;
	    canvas.maxScroll = canvas.textLines.length - textHeight / (textFont.height + textFont.spacing);
	    String body = canvas.texts[49 + canvas.selectedIndex];
	    char bodyChars[] = body.toCharArray();
	    textFont.drawScrolling(graphics, bodyChars, canvas.textLines, 20, 55 + (menuFont.height + menuFont.spacing) * infoLines.length + 6, 136, 17, canvas.scrollOffset, textHeight / (textFont.height + textFont.spacing));
	    
	}

	/**
	 * Draws the selected picture centred at (88, 119), anchor 3 being HCENTER|VCENTER, with its
	 * caption wrapped across the full width from y 35; resource 8 must have loaded the matching
	 * picture first.
	 */
	public final void drawPictureScreen(Graphics graphics)
	{
	    drawMenuHeader(graphics);
	    graphics.drawImage(pictureImage, 88, 119, 3);
	    String caption = canvas.pictureCaptions[canvas.selectedIndex];
	    char captionChars[] = caption.toCharArray();
	    textFont.drawWrapped(graphics, captionChars, 0, 35, 176, 50, 17);
    }    

	public final void drawGameOverScreen(Graphics graphics)
	{
        drawBackground(graphics);
        int level = (!canvas.gameEnded) ? canvas.levelNumber + 1 : canvas.levelNumber;
        String levelText = canvas.texts[115] + " " + String.valueOf(level);
        char levelChars[] = levelText.toCharArray();
        scoreFont.drawString(graphics, levelChars, 88, 20, 17);
        String body = canvas.bodyText;
        char bodyChars[] = body.toCharArray();
        short bodyLines[][] = menuFont.drawWrapped(graphics, bodyChars, 0, 50, 176, 208, 17);
        int scoreY = 80 + bodyLines.length * (menuFont.height + menuFont.spacing);
        char scoreLineChars[] = (canvas.texts[105] + " " + String.valueOf(canvas.score)).toCharArray();
        menuFont.drawString(graphics, scoreLineChars, 88, scoreY, 17);
        drawSoftIcons(graphics);
    }

    public final void drawStartScreen(Graphics graphics) 
    {
        drawBackground(graphics);
        drawSoftIcons(graphics);
    }    

	/**
	 * Shows text entry 109 as a scrolling list in a 148-pixel area from y 35; the visible line
	 * count is 148 divided by the text-font line height, and canvas.maxScroll gets the lines left
	 * over.
	 */
	public final void drawHighScores(Graphics graphics)
	{
	    drawMenuHeader(graphics);
	    canvas.maxScroll = canvas.textLines.length - 148 / (textFont.height + textFont.spacing);
	    char textChars[] = canvas.texts[109].toCharArray();
	    textFont.drawScrolling(graphics, textChars, canvas.textLines, 20, 35, 136, 17, canvas.scrollOffset, 148 / (textFont.height + textFont.spacing));
	}

	/**
	 * Same layout as drawHighScores, with text entry 110.
	 */
	public final void drawHelpScreen(Graphics graphics)
	{
	    drawMenuHeader(graphics);
	    canvas.maxScroll = canvas.textLines.length - 148 / (textFont.height + textFont.spacing);
	    char textChars[] = canvas.texts[110].toCharArray();
	    textFont.drawScrolling(graphics, textChars, canvas.textLines, 20, 35, 136, 17, canvas.scrollOffset, 148 / (textFont.height + textFont.spacing));
	}

	/**
	 * State 13 picks text entry 111 and any other state 112, wrapped in the same 136×148 area the
	 * scrolling screens use.
	 */
	public final void drawOptionsScreen(Graphics graphics)
	{
	    drawMenuHeader(graphics);
	    String text;
	    if(canvas.state == 13)
	        text = canvas.texts[111];
	    else
	        text = canvas.texts[112];
	    char textChars[] = text.toCharArray();
	    textFont.drawWrapped(graphics, textChars, 20, 35, 136, 148, 3);
	}

	/**
	 * Black full-screen page with text entry 135 wrapped into a 146×178 box inset 15 pixels, plus
	 * the soft-key icons.
	 */
	public final void drawExitScreen(Graphics graphics)
	{
		setFullClip(graphics);
		graphics.setColor(0);
	    graphics.fillRect(0, 0, 176, 208);
	    char textChars[] = canvas.texts[135].toCharArray();
	    menuFont.drawWrapped(graphics, textChars, 15, 15, 146, 178, 3);
	    drawSoftIcons(graphics);
	}
	
    /**
     * Overlays a framed box centred horizontally (13 + 150 + 13 = 176) holding text entry 136,
     * with icons 3 and 4 at its lower-left and lower-right; no background is drawn, so the screen
     * beneath stays visible around it.
     */
    public final void drawDialog(Graphics graphics) 
    {
    	setFullClip(graphics);
    	drawFrame(graphics, 13, 67, 150, 74);
    	String question = canvas.texts[136];
    	char questionChars[] = question.toCharArray();
    	menuFont.drawWrapped(graphics, questionChars, 23, 77, 130, 54, 17);
    	drawSoftIcon(graphics, 18, 121, 3);
    	drawSoftIcon(graphics, 144, 121, 4);
    }
    
    /**
     * Draws four nested one-pixel borders and fills the inside. MIDP drawRect covers width + 1 by
     * height + 1 pixels, hence sizes reduced by 1, 3, 5 and 7 for rectangles inset 0 to 3, leaving
     * a fill 8 pixels smaller each way.
     */
    private static void drawFrame(Graphics graphics, int x, int y, int width, int height)
    {
    	graphics.setClip(x, y, width, height);
    	graphics.setColor(0xffffff);
    	graphics.drawRect(x, y, width - 1, height - 1);
    	graphics.setColor(0x416dbb);
    	graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
    	graphics.setColor(0x2955a2);
    	graphics.drawRect(x + 2, y + 2, width - 5, height - 5);
    	graphics.setColor(0x29448a);
    	graphics.drawRect(x + 3, y + 3, width - 7, height - 7);
    	graphics.setColor(0x2b2e68);
    	graphics.fillRect(x + 4, y + 4, width - 8, height - 8);
    }
    
}
