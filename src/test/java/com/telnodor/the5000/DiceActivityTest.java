/*
 * Robolectric tests of the dice screen, started either by MainActivity's play button or by a
 * hand-built intent. Dice are forced to chosen faces by rerolling the private dice array, read
 * through reflection; scoreRoll is then called and the texts and button visibilities are checked.
 * Finished screens hand their result back to MainActivity through receiveResult, so game points
 * can be checked too. Robot choices are tested by setting the private totalScore and invoking
 * shouldAutoContinue directly.
 */
package com.telnodor.the5000;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import dice.Die;

@RunWith(RobolectricTestRunner.class)
public class DiceActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so its views exist and can be
     * read or clicked.
     */
    private static DiceActivity open(Intent intent) {
        return Robolectric.buildActivity(DiceActivity.class, intent).setup().get();
    }

    /**
     * Copying into a HashMap gives putExtra a Serializable value, which the Map interface alone is
     * not.
     */
    private static DiceActivity open(Player.PlayerKind kind, int initial, Map<Integer, String> others) {
        return open(new Intent().putExtra("player", "Ann").putExtra("initial_score", initial)
                .putExtra("player_type", kind).putExtra("orderedScoreList", new HashMap<>(others)));
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Rolls the free dice, in order, until they show the given faces. */
    private static void show(DiceActivity d, int... faces) throws Exception {
        // faces holds one value per free die, in array order; kept dice are skipped and use no
        // value, and too few faces throws ArrayIndexOutOfBoundsException.
        int i = 0;
        for (Die die : (Die[]) field(d, "dice")) {
            if (die.isKept()) continue;
            while (die.getValue() != faces[i]) die.roll();
            i++;
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Polls every 50 ms of real time, running the main looper's queued tasks each pass, until the
     * screen finishes or ms elapses; a timeout does not fail, callers assert afterwards.
     */
    private static void waitFor(Activity a, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!a.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Adds players in order; clicking a robot radio button also writes its own name into the
     * field, so the names given here only pick the radio.
     */
    private static MainActivity game(String... players) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String p : players) {
            a.newPlayerEditText.setText(p);
            if (p.startsWith("Robot calme")) a.quietRadioButton.performClick();
            if (p.startsWith("Robot agressif")) a.agressiveRadioButton.performClick();
            a.addPlayerButton.performClick();
        }
        return a;
    }

    /**
     * Feeds the dice screen's result code and data to MainActivity as the answer to the request it
     * started.
     */
    private static void hand(MainActivity a, ShadowActivity.IntentForResult started, Activity done) {
        shadowOf(a).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    @Test
    public void humanRollsBanksAndLosesFromThePlayButton() throws Exception {
        MainActivity a = game("Ann", "Bob");
        // Bob's 1200 is the rival total that Ann's advice line measures against.
        a.gameState.game.players.get(1).addPoints(1200);
        a.playButton.performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        DiceActivity d = open(started.intent);
        assertEquals("", text(d, R.id.adviceTextView)); // 1200 is not within 1000 of 0
        assertEquals(View.INVISIBLE, d.findViewById(R.id.stopButton).getVisibility());

        // Three ones score 1000 and the 2 and 3 nothing, so the turn stands at 1000, 200 short of
        // Bob's 1200, as the advice shows.
        show(d, 1, 1, 1, 2, 3);
        d.scoreRoll();
        assertEquals("Ann : 1000 (1000)", text(d, R.id.scoreText));
        assertTrue(text(d, R.id.learnTextView).contains("Brelan de 1 : 1000 pts"));
        assertEquals(" 200 : Bob", text(d, R.id.adviceTextView).split("\n")[0]);
        assertEquals(View.VISIBLE, d.findViewById(R.id.stopButton).getVisibility());
        d.findViewById(R.id.stopButton).performClick();
        hand(a, started, d);
        assertEquals(1000, a.gameState.game.getPoints(0));

        a.playButton.performClick(); // Bob
        started = shadowOf(a).getNextStartedActivityForResult();
        d = open(started.intent);
        // Bob keeps three fives, then his two free dice show 4 and 6, which score nothing, so the
        // turn is lost.
        show(d, 5, 5, 5, 2, 3);
        d.scoreRoll();
        show(d, 4, 6);
        d.scoreRoll();
        assertEquals("Aucun point : le tour est perdu !", text(d, R.id.learnTextView));
        // The lost turn does not finish the screen at once, hence the polling wait before reading
        // its result.
        waitFor(d, 5000);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(d).getResultCode());
        hand(a, started, d);
        // A lost turn leaves Bob at his 1200 and records the 500 he had scored as lost points.
        assertEquals(1200, a.gameState.game.getPoints(1));
        assertEquals(500, a.gameState.game.players.get(1).getLostPoints());
    }

    @Test
    public void rollButtonRollsTheFreeDiceAndRollingAllKeptDiceFreesThem() throws Exception {
        DiceActivity d = open(Player.PlayerKind.HUMAN, 600, new HashMap<>());
        // The roll is random, so either outcome is accepted: a scoring roll keeps dice, a dead
        // roll keeps none and closes the screen.
        d.findViewById(R.id.rollButton).performClick();
        // Waits up to 100 passes of 50 ms for the roll to be scored and explained in the learn
        // text.
        for (int wait = 0; wait < 100 && text(d, R.id.learnTextView).isEmpty(); wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int kept = 0;
        for (Die die : (Die[]) field(d, "dice")) if (die.isKept()) kept++;
        if (text(d, R.id.learnTextView).equals("Aucun point : le tour est perdu !")) {
            assertEquals(0, kept);
            waitFor(d, 5000);
            assertTrue(d.isFinishing());
        } else {
            assertTrue(kept > 0);
            assertFalse(text(d, R.id.scoreText).startsWith("Ann : 0 "));
        }

        d = open(Player.PlayerKind.HUMAN, 600, new HashMap<>());
        // A straight keeps all five dice; rollDice then frees and rerolls every one, and the roll
        // button ends up GONE.
        show(d, 2, 3, 4, 5, 6);
        d.scoreRoll();
        d.rollDice();
        for (Die die : (Die[]) field(d, "dice")) assertFalse(die.isKept());
        assertEquals(View.GONE, d.findViewById(R.id.rollButton).getVisibility());
    }

    private static DiceActivity scored(int initial, int... faces) throws Exception {
        DiceActivity d = open(Player.PlayerKind.HUMAN, initial, new HashMap<>());
        show(d, faces);
        d.scoreRoll();
        return d;
    }

    private static void assertScore(int total, boolean bankable, DiceActivity d) {
        // The space after the total keeps 100 from matching a shown 1000.
        assertTrue(text(d, R.id.scoreText), text(d, R.id.scoreText).startsWith("Ann : " + total + " "));
        assertEquals(bankable ? View.VISIBLE : View.INVISIBLE, d.findViewById(R.id.stopButton).getVisibility());
    }

    @Test
    public void scoresCombinationsStraightsOnesAndFives() throws Exception {
        // A triple scores its face times 100, ones 1000, and each extra matching die doubles it:
        // four 2s give 400, five 6s 2400. The total shown is the turn's alone, without the
        // starting 100.
        assertScore(400, true, scored(100, 4, 4, 2, 4, 3));
        assertScore(1000, true, scored(100, 1, 2, 1, 3, 1));
        assertScore(400, true, scored(100, 2, 2, 2, 2, 3));
        assertScore(2400, true, scored(100, 6, 6, 6, 6, 6));
        assertScore(1100, true, scored(100, 5, 5, 1, 5, 5));
        assertScore(1500, true, scored(100, 5, 4, 3, 2, 1));
        assertScore(1500, true, scored(100, 2, 3, 4, 5, 6));
        DiceActivity d = scored(100, 1, 3, 4, 5, 6); // not a straight: a one and a five
        // 100 for the one plus 50 for the five gives 150, not a multiple of 100, so it cannot be
        // banked.
        assertScore(150, false, d);
        assertTrue(text(d, R.id.learnTextView).startsWith("Relancez : le total doit être un multiple de 100"));
        d = scored(0, 1, 1, 2, 3, 4); // below the entry threshold
        // Two ones give 200, short of the 500 needed to enter from zero.
        assertScore(200, false, d);
        assertTrue(text(d, R.id.learnTextView).startsWith("Relancez pour atteindre 500"));
        assertScore(0, false, scored(100, 2, 3, 4, 6, 6));
        d = scored(4900, 1, 1, 2, 3, 4); // past the win score: the turn can only be banked
        // 4900 plus 200 is 5100, so stop stays available while rolling on is removed.
        assertScore(200, true, d);
        assertEquals(View.INVISIBLE, d.findViewById(R.id.rollButton).getVisibility());
    }

    @Test
    public void robotsPlayTheirTurnByThemselves() throws Exception {
        MainActivity a = game("Robot calme", "Robot agressif");
        for (int player = 0; player < 2; player++) {
            a.playButton.performClick();
            ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
            DiceActivity d = open(started.intent);
            assertEquals(View.INVISIBLE, d.findViewById(R.id.rollButton).getVisibility());
            waitFor(d, 60000);
            assertTrue(d.isFinishing());
            hand(a, started, d);
            // A banked robot turn must be at least 500 and a multiple of 100, and becomes that
            // player's total; a lost one leaves the total at zero.
            if (shadowOf(d).getResultCode() == Activity.RESULT_OK) {
                int score = shadowOf(d).getResultIntent().getIntExtra("score", 0);
                assertTrue(score >= 500 && score % 100 == 0);
                assertEquals(score, a.gameState.game.getPoints(player));
            } else {
                assertEquals(0, a.gameState.game.getPoints(player));
            }
        }
    }

    /** Asks a robot, at the given totals and with the given dice still free, whether to roll on. */
    private static boolean rollsOn(Player.PlayerKind kind, int initial, int total, int free,
                                   Map<Integer, String> others) throws Exception {
        // Keeping dice from index free onward leaves exactly free dice to roll; totalScore and
        // shouldAutoContinue are private, so both are reached by reflection.
        DiceActivity d = open(kind, initial, others);
        Die[] dice = (Die[]) field(d, "dice");
        for (int i = free; i < 5; i++) dice[i].keep();
        Field score = DiceActivity.class.getDeclaredField("totalScore");
        score.setAccessible(true);
        score.setInt(d, total);
        Method decide = DiceActivity.class.getDeclaredMethod("shouldAutoContinue");
        decide.setAccessible(true);
        return (Boolean) decide.invoke(d);
    }

    @Test
    public void robotsDecideWhetherToRollOn() throws Exception {
        Map<Integer, String> none = new HashMap<>();
        Player.PlayerKind quiet = Player.PlayerKind.QUIET, aggressive = Player.PlayerKind.AGRESSIVE;
        assertTrue(rollsOn(quiet, 0, 300, 2, none));        // below the threshold
        assertTrue(rollsOn(quiet, 1000, 250, 2, none));     // not a multiple of 100
        assertFalse(rollsOn(quiet, 1000, 300, 4, none));    // banks as soon as it can
        assertFalse(rollsOn(aggressive, 0, 600, 4, none));  // entering the game
        assertFalse(rollsOn(aggressive, 4500, 500, 4, none)); // reaches the win score
        // Bob's 1500 equals 1000 plus the 500 in hand, the meeting total that, in
        // MainActivityTest, sends the other player back to zero.
        Map<Integer, String> bob = new HashMap<>();
        bob.put(1500, "Bob");
        assertFalse(rollsOn(aggressive, 1000, 500, 4, bob)); // meets another total
        assertTrue(rollsOn(aggressive, 1000, 1000, 0, none)); // all kept, small total
        assertFalse(rollsOn(aggressive, 1000, 1100, 0, none));
        assertTrue(rollsOn(aggressive, 1000, 300, 3, none));  // three dice left
        assertFalse(rollsOn(aggressive, 1000, 300, 2, none));
    }
}
