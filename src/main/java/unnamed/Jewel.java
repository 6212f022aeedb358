/*
 * Mutable record for one board slot: pixel position, type, removal mark.
 */
package unnamed;

public final class Jewel {

    public int x;
    public int y;
    public byte type;
    public int state;
}
