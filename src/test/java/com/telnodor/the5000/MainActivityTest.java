/*
 * Robolectric tests of the main screen: adding and naming players, turn order, the scoring rules,
 * undo and erase, the score-board mode, player settings, speech, the statistics chart, the rules
 * screen and back handling. Dice turns are not played; each is faked by handing MainActivity a
 * result code and data for the request its play button started. A fresh activity is built from the
 * launch intent before every test, and settle or drawerOpen advance real and looper time so timed
 * work and the drawer slide finish before anything is asserted.
 */
package com.telnodor.the5000;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity a;

    /**
     * The package manager's launch intent starts the activity as the launcher would.
     */
    @Before
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.telnodor.the5000");
        a = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /**
     * performIdentifierAction runs the menu item's action as a tap would, without the drawer
     * having to be open.
     */
    private void menu(int id) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    /**
     * A radio of 0 clicks nothing, keeping whatever kind the form has selected.
     */
    private void add(String name, int radio) {
        a.newPlayerEditText.setText(name);
        if (radio != 0) a.findViewById(radio).performClick();
        a.addPlayerButton.performClick();
    }

    /** Lets the reorder timer post its work, then runs the animations to their end. */
    private void settle() throws InterruptedException {
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Plays one turn of the next player: the dice screen opens and returns code and data. */
    private ShadowActivity.IntentForResult turn(int code, Intent data) throws InterruptedException {
        // The result is delivered at once, so the dice screen itself is never built.
        a.playButton.performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(started.intent, code, data);
        settle();
        return started;
    }

    private ShadowActivity.IntentForResult bank(int score) throws InterruptedException {
        return turn(Activity.RESULT_OK, new Intent().putExtra("score", score));
    }

    private String row(int position) {
        // Adapter items are maps: text1 holds the "Name : points" title and text2 the details
        // line.
        ListAdapter adapter = a.playerList.getAdapter();
        return (String) ((Map) adapter.getItem(position)).get("text1");
    }

    private String details(int position) {
        return (String) ((Map) a.playerList.getAdapter().getItem(position)).get("text2");
    }

    private DrawerLayout drawer() {
        return a.findViewById(R.id.drawer_layout);
    }

    /** Runs the drawer's slide to its end; the test host draws no frames, so each frame's scroll step is run here. */
    private boolean drawerOpen() {
        // 100 frames of 16 ms give the slide about 1.6 s of looper time.
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer().computeScroll();
        }
        return drawer().isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void startsWithListPlayRowDrawerAndTwoTabs() {
        assertNotNull(a.getSupportActionBar());
        assertEquals(View.VISIBLE, a.playerList.getVisibility());
        assertEquals("Jouer", a.playButton.getText().toString());
        assertNotNull(a.findViewById(R.id.ttsButton));
        assertTrue(((NavigationView) a.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_score_board).getActionView() instanceof CheckBox);
        TabHost tabs = a.findViewById(R.id.tabhost);
        // tag1 is the player list tab; the second tab holds the statistics chart, which the chart
        // test finds under tab2.
        assertEquals("tag1", tabs.getCurrentTabTag());
        tabs.setCurrentTab(1);
        assertEquals("tag2", tabs.getCurrentTabTag());
    }

    @Test
    public void addsPlayersFromTheDrawerPanel() {
        menu(R.id.nav_add_player);
        assertEquals(View.VISIBLE, a.addNewUserLayout.getVisibility());

        // Trailing spaces are trimmed from the name, and a blank name adds nobody, so the count
        // stays 1.
        add("Ann  ", 0);
        assertEquals("Ann ajouté", ShadowToast.getTextOfLatestToast());
        add("   ", 0);
        assertEquals(1, a.gameState.game.getPlayerCount());

        a.addPlayerPlayButton.performClick();
        assertEquals("Ajoutez au moins deux joueurs", ShadowToast.getTextOfLatestToast());

        // Taken names get a suffix: the second Ann becomes Ann_1, and the third, clashing with
        // Ann_1 too, becomes Ann_1_2.
        add("Ann", 0);
        add("Ann", 0);
        assertEquals("Ann_1", a.gameState.game.getPlayerName(1));
        assertEquals("Ann_1_2", a.gameState.game.getPlayerName(2));

        // Each robot radio writes its default name into the field; the last one clicked decides
        // both name and kind.
        a.quietRadioButton.performClick();
        assertEquals("Robot calme", a.newPlayerEditText.getText().toString());
        a.agressiveRadioButton.performClick();
        assertEquals("Robot agressif", a.newPlayerEditText.getText().toString());
        a.addPlayerButton.performClick();
        assertEquals(Player.PlayerKind.AGRESSIVE, a.gameState.game.getKind(3));
        assertEquals(4, a.playerList.getAdapter().getCount());
        // Four players at 0 points each; Ann, added first, heads the list.
        assertEquals("Ann : 0", row(0));

        // With at least two players the same button hides the panel; its GONE state is checked
        // after two seconds of looper time.
        a.addPlayerPlayButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, a.addNewUserLayout.getVisibility());
    }

    @Test
    public void playOpensTheDrawerUntilTwoPlayersThenTheDiceForTheNextPlayer() throws Exception {
        add("Ann", 0);
        // With one player, play opens the drawer to add more and starts no dice screen.
        a.playButton.performClick();
        assertTrue(drawerOpen());
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        add("Bob", R.id.quietRadioButton);
        // Turns go in order of addition, so Ann plays first and Bob after her bank.
        assertEquals("Ann", a.nextPlayerText.getText().toString());
        bank(700);
        assertEquals("Bob", a.nextPlayerText.getText().toString());
        a.playButton.performClick();
        Intent dice = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(DiceActivity.class.getName(), dice.getComponent().getClassName());
        assertEquals("Bob", dice.getStringExtra("player"));
        // Bob has not scored, so initial_score is 0; the other totals map each score to its
        // player, here 700 to Ann.
        assertEquals(0, dice.getIntExtra("initial_score", -1));
        assertEquals(Player.PlayerKind.QUIET, dice.getSerializableExtra("player_type"));
        assertEquals("Ann", ((Map) dice.getSerializableExtra("orderedScoreList")).get(700));
    }

    @Test
    public void givesPointsByTheRules() throws Exception {
        add("Ann", 0);
        add("Bob", 0);
        add("Cid", 0);

        bank(300); // below the entry threshold
        assertEquals("500 points au minimum pour entrer en jeu", ShadowToast.getTextOfLatestToast());
        // The refused bank still ends Ann's turn: the next bank goes to Bob.
        assertEquals(0, a.gameState.game.getPoints(0));

        bank(1200);
        // Bob at 1200 now heads the list, which is ordered by score.
        assertEquals("Bob : 1200", row(0));
        turn(Activity.RESULT_CANCELED, new Intent().putExtra("lostpoints", 350));
        // getRank turns a player index into a list position, where Cid's details report the 350 he
        // lost.
        assertTrue(details(a.gameState.game.getRank(2)).startsWith("points perdus : 350"));

        bank(1200); // Ann meets Bob's total: Bob goes back to zero
        assertEquals(0, a.gameState.game.getPoints(1));
        assertEquals("Ann renvoie à zéro Bob", ShadowToast.getTextOfLatestToast());
        // Ann now leads with 1200, and Bob's history ends with the zero and who caused it.
        assertEquals("Ann : 1200", row(0));
        assertTrue(a.gameState.game.players.get(1).getHistory().endsWith("0 (par Ann)"));

        bank(4800); // Bob
        bank(700);  // Cid
        bank(3800); // Ann reaches 5000 exactly
        // Ann's 1200 plus 3800 lands exactly on 5000 and wins; the next-player text empties and
        // play becomes a new-game button.
        assertEquals(5000, a.gameState.game.getPoints(0));
        assertEquals("Ann gagne !!!", ShadowToast.getTextOfLatestToast());
        assertEquals("Nouvelle partie", a.playButton.getText().toString());
        assertEquals("", a.nextPlayerText.getText().toString());

        a.playButton.performClick(); // new game
        // The new game puts Ann and Bob back to 0 and starts no dice screen.
        assertEquals(0, a.gameState.game.getPoints(0));
        assertEquals(0, a.gameState.game.getPoints(1));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void pointsPastTheWinScoreGoToTheLowestPlayerOrAreLost() throws Exception {
        add("Ann", 0);
        add("Bob", 0);
        bank(4800);
        bank(1000);
        bank(300); // Ann would pass 5000: Bob receives
        assertEquals(4800, a.gameState.game.getPoints(0));
        // 4800 plus 300 would be 5100, so the 300 go to Bob, the lowest, taking him from 1000 to
        // 1300, and his history names the giver.
        assertEquals(1300, a.gameState.game.getPoints(1));
        assertEquals("Ann donne 300 points à Bob", ShadowToast.getTextOfLatestToast());
        assertTrue(a.gameState.game.players.get(1).getHistory().endsWith("1300 (de Ann)"));

        bank(3800); // Bob would pass 5000, and so would the lowest player
        // Bob's 1300 plus 3800 is 5100 and Ann's 4800 plus 3800 is 8600, both past 5000, so nobody
        // gets the points.
        assertEquals(1300, a.gameState.game.getPoints(1));
        assertEquals(4800, a.gameState.game.getPoints(0));
        assertEquals("3800  points perdus", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void undoStepsBackOneScoringMoveAtATime() throws Exception {
        add("Ann", 0);
        add("Bob", 0);
        // Ann gets 600; Bob's 600 then meets it and sends Ann to 0.
        bank(600);
        bank(600); // Ann shot
        add("Cid", 0); // joins after the scoring moves
        bank(300); // no entry: nothing to undo
        // Cid's refused 300 left no move, so the first undo takes back Bob's 600 and the reset it
        // caused.
        menu(R.id.nav_score_undo);
        settle();
        assertEquals(600, a.gameState.game.getPoints(0));
        assertEquals(0, a.gameState.game.getPoints(1));
        // The second undo removes Ann's entry, leaving only the starting 0 in her history, and the
        // drawer is closed at the end.
        menu(R.id.nav_score_undo);
        settle();
        assertEquals(0, a.gameState.game.getPoints(0));
        assertEquals("0", a.gameState.game.players.get(0).getHistory());
        assertFalse(drawerOpen());
    }

    @Test
    public void erasesScoresAndPlayers() throws Exception {
        add("Ann", 0);
        add("Bob", 0);
        bank(600);
        // Erasing scores keeps the players, resets totals and gives the turn back to the first
        // player.
        menu(R.id.nav_erase_score);
        assertEquals("Ann : 0", row(0));
        assertEquals("Ann", a.nextPlayerText.getText().toString());
        bank(700);
        bank(800);
        // Erasing players empties the list and the next-player text.
        menu(R.id.nav_erase_player);
        assertEquals(0, a.playerList.getAdapter().getCount());
        assertEquals("", a.nextPlayerText.getText().toString());
        add("Cid", 0);
        add("Dan", 0);
        menu(R.id.nav_score_undo); // the erased players' moves are not undone on the new ones
        settle();
        assertEquals(0, a.gameState.game.getPoints(0));
    }

    @Test
    public void scoreBoardModeAddsPointsToTheTappedPlayer() throws Exception {
        add("Ann", 0);
        add("Bob", 0);
        // The menu action ticks the checkbox shown beside the item and hides the play button.
        menu(R.id.nav_score_board);
        assertTrue(((CheckBox) ((NavigationView) a.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_score_board).getActionView()).isChecked());
        assertEquals(View.INVISIBLE, a.playButton.getVisibility());

        // In this mode a tap on a row opens the point editor for that player; with both at 0, row
        // 1 is Bob.
        a.playerList.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        AddPointActivity add = Robolectric.buildActivity(AddPointActivity.class, started.intent).setup().get();
        assertEquals("Bob", ((TextView) add.findViewById(R.id.addPointName)).getText().toString());
        // These eight presses sum to -600, yet the editor must show 1000.
        for (int id : new int[]{R.id.button100minus, R.id.button500minus, R.id.button1000minus,
                R.id.button1000plus, R.id.button500plus, R.id.button500minus, R.id.button100plus,
                R.id.button100minus})
            add.findViewById(id).performClick();
        assertEquals("1000", ((TextView) add.findViewById(R.id.addPoint)).getText().toString());
        add.findViewById(R.id.addPointButton).performClick();
        shadowOf(a).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        settle();
        assertEquals(1000, a.gameState.game.getPoints(1));
        // Bob's 1000 moves him to the top of the list.
        assertEquals("Bob : 1000", row(0));

        // Row 1 is now Ann; back discards the +500, so her total stays 0.
        a.playerList.performItemClick(null, 1, 1);
        started = shadowOf(a).getNextStartedActivityForResult();
        add = Robolectric.buildActivity(AddPointActivity.class, started.intent).setup().get();
        add.findViewById(R.id.button500plus).performClick();
        add.onBackPressed();
        shadowOf(a).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals(0, a.gameState.game.getPoints(0));
    }

    private UserParamActivity settings(int position) {
        // The long-click listener is called directly, with the position doubling as the row id.
        a.playerList.getOnItemLongClickListener().onItemLongClick(a.playerList, null, position, position);
        return Robolectric.buildActivity(UserParamActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
    }

    private void back(Activity done) {
        shadowOf(a).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    @Test
    public void longPressEditsThePlayerSettings() throws Exception {
        add("Ann", 0);
        add("Bob", 0);
        add("Cid", 0);
        // Row 1 is Bob while all three are at 0; spinner entry 2 makes him aggressive and the
        // toggle off makes him inactive.
        UserParamActivity param = settings(1);
        assertEquals("Bob", ((TextView) param.findViewById(R.id.userParamName)).getText().toString());
        ((Spinner) param.findViewById(R.id.userParamSpinner)).setSelection(2);
        ((ToggleButton) param.findViewById(R.id.userParamToggle)).setChecked(false);
        param.findViewById(R.id.userParamButton).performClick();
        back(param);
        assertEquals(Player.PlayerKind.AGRESSIVE, a.gameState.game.getKind(1));
        assertFalse(a.gameState.game.isPlayerActive(1));

        bank(600);
        // Ann banks 600 and the turn skips the inactive Bob, going to Cid.
        assertEquals("Cid", a.nextPlayerText.getText().toString());
        bank(700); // Bob is skipped and gets a life for it
        assertEquals(1, a.gameState.game.players.get(1).getSkipCount());

        // Cid's 700 and Ann's 600 now lead, so row 2 is Bob; his settings show his skip count as
        // "1 lancer".
        param = settings(2);
        assertEquals("1 lancer", ((TextView) param.findViewById(R.id.userParamtextView)).getText().toString());
        ((ToggleButton) param.findViewById(R.id.userParamToggle)).setChecked(true);
        param.findViewById(R.id.userParamButton).performClick();
        back(param);
        // Reactivating Bob makes him the next player at once.
        assertTrue(a.gameState.game.isPlayerActive(1));
        assertEquals("Bob", a.nextPlayerText.getText().toString());

        param = settings(2);
        ((Spinner) param.findViewById(R.id.userParamSpinner)).setSelection(1);
        // Back leaves without saving, so the spinner change to entry 1 is dropped and Bob stays
        // aggressive.
        param.onBackPressed();
        back(param);
        assertEquals(Player.PlayerKind.AGRESSIVE, a.gameState.game.getKind(1));
    }

    @Test
    public void speaksTheSummaryAndEventsWhenEnabled() throws Exception {
        add("Ann", 0);
        add("Bob", 0);
        // The most recent engine created is the main screen's, whose spoken texts are inspected.
        TextToSpeech mainSpeech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        bank(600);
        // Each bank reads the standings aloud in list order.
        assertEquals("Ann 600,  Bob,  0", shadowOf(mainSpeech).getLastSpokenText());
        shadowOf(mainSpeech).clearLastSpokenText();
        // The speech button repeats the same summary on demand.
        a.findViewById(R.id.ttsButton).performClick();
        assertEquals("Ann 600,  Bob,  0", shadowOf(mainSpeech).getLastSpokenText());

        ((CheckBox) ((NavigationView) a.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_tts_auto_score).getActionView()).performClick();
        // The auto-score switch is flipped through its checkbox and the auto-event one through its
        // menu action; with both off, a bank says nothing.
        menu(R.id.nav_tts_auto_event);
        assertFalse(a.gameState.autoScoreSpeech);
        assertFalse(a.gameState.autoEventSpeech);
        shadowOf(mainSpeech).clearLastSpokenText();
        bank(700);
        assertNull(shadowOf(mainSpeech).getLastSpokenText());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void statisticsTabDrawsOneLinePerPlayer() throws Exception {
        add("Ann", 0);
        add("Bob", 0);
        bank(600);
        bank(1500);
        bank(800);
        ((TabHost) a.findViewById(R.id.tabhost)).setCurrentTab(1);
        // The chart view is the first child of the tab's content.
        View chart = ((ViewGroup) a.findViewById(R.id.tab2)).getChildAt(0);
        assertNotNull(chart);
        // Measured and laid out by hand at 800 by 600 so the draw has a size.
        chart.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 800, 600);
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        // The two players' lines are expected in cyan and magenta; over 100 pixels of each shows
        // both lines were drawn, and the far corner stays white.
        int cyan = 0, magenta = 0;
        for (int x = 0; x < 800; x++)
            for (int y = 0; y < 600; y++) {
                if (bitmap.getPixel(x, y) == Color.CYAN) cyan++;
                if (bitmap.getPixel(x, y) == Color.MAGENTA) magenta++;
            }
        assertTrue(cyan > 100);
        assertTrue(magenta > 100);
        assertEquals(Color.WHITE, bitmap.getPixel(799, 599));
    }

    @Test
    public void rulesOpenFromTheDrawerAndBackReturns() {
        menu(R.id.nav_rule);
        // The rules are started for a result, so the next started-for-result intent is theirs.
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        RuleActivity rules = Robolectric.buildActivity(RuleActivity.class, started).setup().get();
        // The content view's first child is a scroll container whose first child holds the rules
        // text.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) rules.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) scroll.getChildAt(0)).getText().toString().contains("exactement 5000"));
        rules.onBackPressed();
        assertTrue(rules.isFinishing());
    }

    @Test
    public void backClosesTheDrawerElseAsksToQuit() {
        // openDrawer only starts the slide; drawerOpen runs it to the end before checking.
        drawer().openDrawer(GravityCompat.START);
        assertTrue(drawerOpen());
        // With the drawer open, back closes it and keeps the activity.
        a.onBackPressed();
        assertFalse(drawerOpen());
        assertFalse(a.isFinishing());

        // With the drawer closed, back asks through a dialog; No dismisses it and the game goes
        // on.
        a.onBackPressed();
        AlertDialog quit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Voulez-vous quitter la partie ?", shadowOf(quit).getMessage().toString());
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(quit.isShowing());
        assertFalse(a.isFinishing());
        // Yes hands the back press to Android, which on API 31+ moves a root task to the back.
        a.onBackPressed();
        quit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Oui", quit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(quit.isShowing());
    }
}
