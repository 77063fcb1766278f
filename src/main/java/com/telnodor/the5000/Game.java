/*
 * Keeps the ordered player list for one match and applies each throw of points to it, announcing
 * outcomes by toast and, on request, by speech. givePoints does the core work: it picks who
 * receives a throw, adds the points or drops them, detects a win at exactly winScore, and zeroes
 * any other player left on the same total. Ranks are stored on each Player and rebuilt by
 * updateRanks. createScoreAdapter and buildSummary read players in rank order through indexOfRank.
 * findNextActive chooses whose turn follows, using skip counters that persist on the players
 * between calls.
 */
package com.telnodor.the5000;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.RoundResult;
import util.Speaker;

public class Game {
    /**
     * Indexes into this list are the player numbers that every method takes; rank is separate and
     * stored on each Player.
     */
    List<Player> players;
    /**
     * Exact target total, read once from resources in the constructor; a player wins only by
     * landing on it exactly.
     */
    int winScore;
    Activity activity;
    Speaker speaker;

    /**
     * Snapshots every player's current total under turn number tour, for later lookup with
     * Player.getPointsAt.
     */
    public void recordRound(int tour)
    {
        for(int i=0; i < players.size(); i++)
        {
            players.get(i).recordTurn( tour );
        }
    }
    /**
     * Adds p to player n's lost-point tally only; the player's score total is unchanged.
     */
    public void addLostPoints(int n, int p )
    {
        players.get(n).addLostPoints(p);
    }

    /**
     * The new player starts at zero and takes a rank equal to its index, which puts it last until
     * updateRanks runs.
     */
    public void addPlayer(String name, Player.PlayerKind k )
    {
        players.add(new Player(name, 0, k));
        int i = players.size() - 1;
        players.get(i).setRank(i);
    }

    /**
     * Applies a throw of point by player n. A player at zero cannot score below the threshold
     * resource. Points that keep the thrower at or under winScore go to the thrower. Otherwise the
     * scan picks the player with the lowest nonzero total to receive them. If the receiver would
     * pass winScore, the points are lost. result.receiver is set only when points are actually
     * applied.
     */
    public RoundResult givePoints(int n, int point, boolean doSpeak) {

         RoundResult result = new RoundResult();

        int minPoints = winScore;
        int receiver = -1;

        // A player still at zero must open with at least the threshold; below it nothing changes
        // and result.receiver is not set.
        if ((players.get(n).getPoints() == 0) &&
                (point < activity.getResources().getInteger(R.integer.threshold)))
        {
            String str = (activity.getResources().getInteger(R.integer.threshold)) + " " +
                    activity.getResources().getString(R.string.pointMini);

            Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
            if (doSpeak) speaker.speak(str);
            result.finished = false;
            return result;
        }

        //Cible = celui qui a le moins de points, doit être assez hors pour sortir.
        if ( (players.get(n).getPoints() + point) <= winScore) {
            // minPoints is the receiver's current total and is checked against winScore again
            // below. A minPoints of zero is later announced as the player going out.
            minPoints = players.get(n).getPoints();
            receiver = n;
        }
        else {
            // Because the test is <=, a tie for the lowest total goes to the later index, and the
            // thrower itself can be picked when its own total is nonzero and lowest. E.g. with
            // winScore 5000 and totals 3800, 1200, 600, 500, player 0 throwing 1500 overshoots
            // (5300), so player 3 at 500 receives it and reaches 2000.
            for (int i = 0; i < players.size(); i++) {
                if (((players.get(i).getPoints()) <= minPoints) && (players.get(i).getPoints() != 0)) {
                    minPoints = players.get(i).getPoints();
                    receiver = i;
                }
            }
        }

        // receiver stays -1 when no player has a nonzero total at or below winScore, e.g. a
        // zero-point thrower overshooting while everyone else is at zero; the method then returns
        // unfinished with no change.
        if (receiver != -1) {
            if ( (minPoints + point <= winScore)) {
                if (n != receiver) {
                    // Points from someone else go through receivePoints so the receiver's history
                    // records the giver's name.
                    players.get(receiver).receivePoints(activity,point, getPlayerName(n));

                    String str = getPlayerName(n) + " " + activity.getResources().getString(R.string.give) + " " + point + " points " + activity.getResources().getString(R.string.to) + " " +
                            players.get(receiver).getName();

                    Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
                    if (doSpeak) speaker.speak(str);
                } else {
                    players.get(receiver).addPoints(point);
                }

                if (doSpeak) {
                    if (minPoints == 0) {
                        speaker.speak( players.get(receiver).getName() + " " + activity.getResources().getString(R.string.goesOut) + " " + point  + "points");
                    }
                    else {
                        speaker.speak( players.get(receiver).getName() + " " + activity.getResources().getString(R.string.scores) + " " + point  + "points");
                    }
                }
                result.receiver = receiver;
            }
            else {

                String str = point + "  " + activity.getResources().getString(R.string.lostPoint);
                Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
                if (doSpeak) speaker.speak( str);
            }
            //S'il atteint le score final, il a gagné
            if (players.get(receiver).getPoints() == winScore) {
                players.get(receiver).markWinner(activity);
                result.finished = true;
                return result;
            }
            //Tout le monde ayant le même points doit être remis à zero
            int p = players.get(receiver).getPoints();
            for (int i = 0; i < players.size(); i++) {

                if (i != receiver) {
                    if ( (players.get(i).getPoints() == p)) {
                        players.get(i).clearPointsBy( activity, getPlayerName(receiver) );
                        result.shot = i;
                        String str =  getPlayerName(receiver)  + " " +
                                activity.getResources().getString(R.string.shoot) + " " + players.get(i).getName();

                        Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
                        if (doSpeak) speaker.speak( str);
                    }
                }
            }
            result.finished = false;
            return result;
        }
        result.finished = false;
        return result;
    }

    /**
     * Builds one two-line row per player in rank order, so updateRanks should run first for the
     * list to be sorted. text1 holds the name and total. text2 holds the history, prefixed by the
     * lost-points line only when withLostPoint is false. When the DEBUG flag is set, text2 also
     * gets the skip count, kind and active flag.
     */
    public ListAdapter createScoreAdapter(boolean withLostPoint) {
        List content = new ArrayList();

        for (int i = 0; i < players.size(); i++) {
            // SimpleAdapter keeps each row's map, so reusing a single map would make every row
            // show the last player.
            Map data = new HashMap(); //Ici on a besoin d'un new
            int pos = indexOfRank(i);
            data.put("text1", String.format("%s : %d", players.get(pos).getName(), players.get(pos).getPoints()));
            String str = String.format("%s%s : %s", (withLostPoint ? "" : String.format("%s : %d\n", activity.getResources().getString(R.string.lostPoint), players.get(pos).getLostPoints())), activity.getResources().getString(R.string.history), players.get(pos).getHistory());
            if (activity.getResources().getBoolean(R.bool.DEBUG)) {
                str = String.format("%s\n%s : %d - %s : %s - %s : %s", str, "Nb", players.get(pos).getSkipCount(), "T", players.get(pos).getKind().toString(), "Act", players.get(pos).getActive());
            }

            data.put("text2", str);
            content.add(data);
        }

        ListAdapter adapter = new SimpleAdapter(activity, content, android.R.layout.simple_list_item_2,
                new String[]{"text1", "text2"},
                new int[]{android.R.id.text1,
                        android.R.id.text2});
        return adapter;

    }


    //Cette fonction retourne le joueur actif suivant la position p. ATTENTION, si skip est vrai,
    //elle incremente le compteur des joueurs inactifs sautés.
    public int findNextActive(int p, boolean skip) {
        //En 1er cela cherche un joueur actif dont le compteur skip > 0
        for (int i = 0; i < players.size(); i++) {
            // This pass ignores p, so an active player with a pending skip count is returned from
            // any position, lowest index first.
            if (players.get(i).getActive() && players.get(i).getSkipCount() > 0) {
                return i;
            }
        }
        //En 2nd, cela prend le joueur actif suivant et incremente le compteur des joueurs inactifs sautés.
        if (players.size() != 0) {
            for (int i = 0; i < players.size(); i++) {
                // Starting at p+1 and wrapping, the walk checks p itself last; e.g. with four
                // players and p = 3 it checks 0, 1, 2, 3. It returns -1 only when the list is
                // empty or no player is active.
                if (players.get((p + i + 1) % players.size()).getActive()) {
                    return (p + i + 1) % players.size();
                } else {
                    if ( skip ) players.get((p + i + 1) % players.size()).incrementSkip();
                }
            }
        }

        return -1;
    }


    /**
     * Maps a rank back to a list index, returning -1 when no player holds that rank.
     */
    public int indexOfRank(int p) {
        for (int i = 0; i < players.size(); i++) {
            if (players.get(i).getRank() == p) return i;
        }
        return -1;
    }

    public String getNextActiveName(int p) {
        // skip is false, so looking up a name never changes a skip counter.
        int q = findNextActive(p, false);
        if (q != -1)  return players.get(q).getName();
        return "";
    }

    public Boolean isPlayerActive(int p) {
        return (players.get(p).getActive());
    }

    public String getPlayerName(int p) {
        return players.get(p).getName();
    }

    public int getPlayerCount() {
        return players.size();
    }

    public int getRank(int p) {
        return players.get(p).getRank();
    }

    public int getPoints(int p) {
        return players.get(p).getPoints();
    }

    public Player.PlayerKind getKind(int p) {
        return (players.get(p).getKind());
    }

    /**
     * Lists players in rank order as "name total, " and writes a zero-point player by name alone.
     * When the last rank is at zero, a single trailing 0 is appended, e.g. totals 3800 and 0 give
     * "Alice 3800,  Bruno,  0".
     */
    public String buildSummary() {
        String str = "";
        for (int i = 0; i < players.size(); i++) {
            int p = indexOfRank(i);
            if ((getPoints(p)) != 0)
                str = String.format("%s%s %d, ", str, getPlayerName(p), getPoints(p));
            else {
                str = String.format("%s %s, ", str, getPlayerName(p));
                if (i == players.size() - 1) str = String.format("%s 0", str);
            }
        }
        return str;

    }

    /**
     * Orders nonzero totals from highest to lowest. The keys sort ascending while ranks are handed
     * out from count-1 downward, so totals 3800, 1200, 600, 500 get ranks 0 to 3. Zero-point
     * players then take the following ranks in list order.
     */
    public void updateRanks() {
        //On met les joueurs aves des nombres positifs en 1er
        int count = 0;
        HashMap map = new HashMap();
        for (int i = 0; i < players.size(); i++) {
            if (players.get(i).getPoints() != 0) {
                map.put(players.get(i).getPoints(), i);
                count++;
            }
        }
        Object[] keys = map.keySet().toArray();
        Arrays.sort(keys);
        int r = count - 1;
        for (Object key : keys) {
            players.get(((Integer) map.get(key))).setRank(r);
            r--;
        }
        //On met les joueurs avec des zeros apres
        for (int i = 0; i < players.size(); i++) {
            if (players.get(i).getPoints() == 0) {
                players.get(i).setRank(count);
                count++;
            }
        }
    }

    public boolean hasPlayer( String n)  {
        for(int i=0; i < players.size(); i ++)
        {
            if (n.equals( getPlayerName(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Players keep their name, kind, active flag and skip count; with every total at zero,
     * updateRanks leaves ranks in list order.
     */
    public void reset( ) {
        for (int i = 0; i < players.size(); i++) {
            players.get(i).reset( );
        }
        updateRanks();
    }

    public Game(Activity a) {
        players = new ArrayList();
        activity = a;
        winScore = activity.getResources().getInteger(R.integer.win_score);

        // The DEBUG players are added without setRank, so their ranks stay at 0 until updateRanks
        // runs.
        if (activity.getResources().getBoolean(R.bool.DEBUG)) {
            players.add(new Player("Alice", 3800, Player.PlayerKind.QUIET));
            players.add(new Player("Bruno", 1200, Player.PlayerKind.HUMAN));
            players.add(new Player("Chloe", 600, Player.PlayerKind.QUIET));
            players.add(new Player("Daniel", 500, Player.PlayerKind.AGRESSIVE));
        }


        speaker = new Speaker(activity);
    }

    /**
     * Returns the first player whose total is exactly winScore, or -1.
     */
    public int findWinner() {
        for (int i = 0; i < players.size(); i++) {
            if (players.get(i).getPoints() == winScore) return i;
        }
        return -1;
    }
}
