package util;

/**
 * What Game.givePoints did with one throw. receiver and shot are -1 when nobody received the
 * points or was sent back to zero.
 */
public class RoundResult {
    public boolean finished = false;
    public int receiver = -1;
    public int shot = -1;
}
