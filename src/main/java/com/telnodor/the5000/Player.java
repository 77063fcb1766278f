/*
 * Holds one player's running total, a text history of scores, lost points, rank and turn-skipping
 * state. addPoints, receivePoints and clearPointsBy each change the total and append a matching
 * history step, while setPoints changes the total without touching history. recordTurn stores
 * per-turn snapshots in entries, which getPointsAt reads back.
 */
package com.telnodor.the5000;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Player {

    /**
     * Snapshot of the total at one turn, as stored by recordTurn.
     */
    public  class ScoreEntry
    {
        int turn;
        int points;
        public ScoreEntry( int t, int p)
        {
            turn = t;
            points = p;
        }
    }

    public enum PlayerKind {HUMAN, QUIET, AGRESSIVE};


    private String name;
    private int points;

    private String history;
    private int lostPoints;

    private  PlayerKind kind;

    private int rank;  //0 pour le plus gros nombre de points, les joueurs à zéro en dernier.

    /**
     * Counts the times this player was passed over while inactive; Game.findNextActive gives
     * priority to active players with a positive count.
     */
    int skipCount = 0;
    private Boolean active;

    /**
     * Holds ScoreEntry objects in recording order.
     */
    List entries;

    public Player(String n, int s, PlayerKind k  ) {
        name = n;
        points = s;
        kind = k;
        // The history starts with the opening total as text, e.g. "3800" for a DEBUG player.
        history = "" + s ;
        lostPoints = 0;
        skipCount = 0;
        active = true;
        entries = new ArrayList();
    }

    /**
     * Copies score, history, rank, kind and name, but starts with a zero skip count, active set,
     * and no turn entries.
     */
    public Player(Player p)
    {
        points = p.points;
        history = p.history;
        lostPoints = p.lostPoints;
        rank = p.rank;
        kind = p.kind;
        name = p.name;
        skipCount = 0;
        active = true;
        entries = new ArrayList();
    }

    /**
     * Returns the total of the first entry recorded for that turn, or -1 when the turn was never
     * recorded.
     */
    public int getPointsAt(int tour)
    {
        for(int i=0; i < entries.size(); i++)
        {
            if (((ScoreEntry)entries.get(i)).turn == tour)
                return ((ScoreEntry)entries.get(i)).points;
        }
        return -1;
    }
    public void recordTurn(int turn)
    {
        entries.add(new ScoreEntry(turn,  points));
    }


    public void addLostPoints(int p) {
        lostPoints = lostPoints + p;
    }

    public void incrementSkip() {
        skipCount++;
    }

    public void addPoints(int p) {
        points = points + p;
        history = history + " " + points;
    }

    public void markWinner(Context c) {
        history = history + " (" + c.getResources().getString(R.string.winner) + " !!!)";
    }


    /**
     * Works like addPoints but also notes the giver: the new total is followed by the from string
     * and n in parentheses.
     */
    public void receivePoints(Context c, int p, String n) {
        points = points + p;
        history = history + " " + points + " (" + c.getResources().getString(R.string.from) + " " + n + ")";

    }

    public Boolean getActive() {
        return active;
    }

    /**
     * The count never goes below zero.
     */
    public void decrementSkip() {
        if (skipCount > 0) skipCount--;
    }
    public void setActive(Boolean ac) {
        active = ac;
    }

    /**
     * Only score data is cleared; name, kind, rank, active flag and skip count are kept.
     */
    public void reset() {
        points = 0;
        history = "0";
        lostPoints = 0;
        entries = new ArrayList();
    }

    public int getLostPoints() {
        return lostPoints;
    }

    public String getName() {
        return name;
    }

    public int getSkipCount() {
        return skipCount;
    }
    public PlayerKind getKind() { return kind; }

    public int getRank() {
        return rank;
    }
    public int getPoints() {
        return points;
    }

    public String getHistory() {
        return history;
    }

    public void setSkipCount(int c) {
        skipCount = c;
    }

    public void setKind(PlayerKind k) {
        kind = k;
    }

    public void setRank(int r) {
        rank = r;
    }

    public void setPoints(int p) {
        points = p;
    }

    public void setHistory(String h ) {
        history = h;
    }

    /**
     * Records the drop to zero together with the name p of the player who caused it.
     */
    public void clearPointsBy(Context c, String p) {
        points = 0;
        history = history + " 0 (" + c.getResources().getString(R.string.by) + " " + p + ")";
    }

}
