/*
 * Buffers key presses and releases as (state, character) pairs in a 50-slot ring, so the canvas
 * key callbacks can queue events and the game loop can take them one at a time. Keypad digits,
 * star and pound become their printed characters, seven negative key codes become values 0 to 6,
 * and other keys are dropped. poll returns the character and leaves its state, 0 for press and 1
 * for release, in lastState.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyQueue {

    private byte[] states;
    private char[] chars;
    private int head;
    private int tail;
    public int lastState;
    private char lastChar;
    /**
     * Tells an empty ring from a full one, since head equal to tail holds in both cases.
     */
    public boolean hasEvents;

    private static final String KEY_CHARS = "0123456789*#";
    
    public KeyQueue() 
    {
        tail = 0;
        states = new byte[50];
        chars = new char[50];
        head = 0;
        hasEvents = false;
    }
    
    public final char poll() 
    {
        if(!hasEvents) return '\uffff';
        lastState = states[head];
        lastChar = chars[head];
        head++;
        if(head == 50) head = 0;
        hasEvents = head != tail;
        return lastChar;
    }

    /**
     * Discards all pending events by moving head up to tail.
     */
    public final void clear() 
    {
        head = tail;
        hasEvents = false;
    }
    
    private void enqueue(byte state, char ch) 
    {
        chars[tail] = ch;
        states[tail] = state;
        tail++;
        if(tail == 50)
            tail = 0;
        hasEvents = true;
    }
    
    public final synchronized void pressKey(int keyCode) 
    {
        int digit = keyToDigit(keyCode);
        if(digit != -1)
            enqueue((byte)0, KEY_CHARS.charAt(digit));
        else
        {
        	char special = gameKeyToChar(keyCode);
        	if(special == '\uffff') return;
        	enqueue((byte)0, special);
        }
    }

    public final synchronized void releaseKey(int keyCode) 
    {
    	int digit = keyToDigit(keyCode);
        if(digit != -1)
            enqueue((byte)1, KEY_CHARS.charAt(digit));
        else
        {
        	char special = gameKeyToChar(keyCode);
        	if(special == '\uffff') return;
        	enqueue((byte)1, special);
        }
    }

    private static int keyToDigit(int keyCode) 
    {
    	switch(keyCode)
    	{
    	case Canvas.KEY_NUM0:
    		return 0;
    	case Canvas.KEY_NUM1:
    		return 1;
    	case Canvas.KEY_NUM2:
    		return 2;
    	case Canvas.KEY_NUM3:
    		return 3;
    	case Canvas.KEY_NUM4:
    		return 4;
    	case Canvas.KEY_NUM5:
    		return 5;
    	case Canvas.KEY_NUM6:
    		return 6;
    	case Canvas.KEY_NUM7:
    		return 7;
    	case Canvas.KEY_NUM8:
    		return 8;
    	case Canvas.KEY_NUM9:
    		return 9;
    	case Canvas.KEY_STAR:
    		return 10;
    	case Canvas.KEY_POUND:
    		return 11;
    	default:
    		return -1;
    	}
    }
    
    /**
     * The values 0 to 6 lie below every keypad character, so callers can tell them apart from
     * digit, star and pound input.
     */
    private static char gameKeyToChar(int keyCode)
    	{
    	switch(keyCode)
    	{
    	case -5:
    		return 2;
    	case -4:
    		return 4;
    	case -3:
    		return 3;
    	case -7:
    		return 1;
    	case -2:
    		return 6;
    	case -6:
    		return 0;
    	case -1:
    		return 5;
    	default:
    		return '\uffff';
    	}
    }
}
