/*
 * Runs the main screen of a dice scoring game: a ranked player list, an add-player panel, a
 * navigation drawer and a chart tab. All game data sits in the inner GameState: the Game with its
 * players, undo snapshots, round count, and the speech and score-board flags. Rounds come back
 * from DiceActivity, manual points from AddPointActivity and player settings from
 * UserParamActivity, all through onActivityResult, which updates the Game, may push an undo
 * snapshot and rebuilds the list adapter. After a score change or an undo, a 300 ms timer task
 * posts animatePlayerReorder to the UI thread, which slides rows and only then recomputes ranks.
 */
package com.telnodor.the5000;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.achartengine.ChartFactory;

import util.RoundResult;
import util.Speaker;

/**
 * Acts as its own listener for drawer selections, view clicks and tab changes, so those callbacks
 * are all methods of this class.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, TabHost.OnTabChangeListener
{ ListView playerList;
    TextView nextPlayerText;
    Button playButton;
    Adapter adapter;
    DrawerLayout drawerLayout;
    Speaker speaker;
    /**
     * Holds all game data; it is created in onCreate before the layout is set, and every handler
     * reads it or replaces parts of it.
     */
    GameState gameState;

    Button addPlayerButton;
    Button addPlayerPlayButton;
    EditText newPlayerEditText;
    RadioButton humanRadioButton;
    RadioButton quietRadioButton;
    RadioButton agressiveRadioButton;
    LinearLayout addNewUserLayout;
    LinearLayout playLayout;

    TabHost tabHost;

    private final String INDEX_KEY = "INDEX";
    private final String SCORE_KEY = "SCORE";

    /**
     * Tag each started activity so onActivityResult can tell which screen answered; the rules
     * screen's result goes straight to super.
     */
    private final int GAME_REQUEST_CODE = 1000, RULE_REQUEST_CODE = 2000, ADD_POINT_REQUEST_CODE = 2500, USER_PARAM_REQUEST_CODE = 3000;

    /**
     * Result of the latest givePoints call. It starts as a default RoundResult and is replaced
     * only when a round or a manual score ends with RESULT_OK, so updateNextPlayerLabel keeps
     * reading the last finished flag until then.
     */
    RoundResult lastResult = new RoundResult();
    /**
     * Player index, not rank, of the row last tapped or long-pressed. It is set through
     * indexOfRank before AddPointActivity or UserParamActivity starts and is read when their
     * result arrives; it stays -1 until a row is chosen.
     */
    int selectedPlayerIndex = -1;
    // One timer thread runs every reorder task; it is cancelled when the activity is destroyed.
    final Timer animateTimer = new Timer();

    /**
     * Per-row working data for one animatePlayerReorder pass, kept in an array indexed by the rank
     * the row shows on screen. offset accumulates the vertical pixel shift the row will animate
     * to, built from neighbour heights plus a 2 px gap.
     */
    class PlayerLayout
    {   public int points;
        public int playerIndex;
        public int rankIndex;
        public int offset;
        public int viewHeight;
        public View view;
        public ObjectAnimator animator;
    }

    /**
     * Shows the next active player's name after currentPlayer and resets the play button text, but
     * only outside score-board mode and while the last result did not finish the game; otherwise
     * the label is cleared.
     */
    private void updateNextPlayerLabel()
    {
        if ( !gameState.scoreBoardMode && lastResult.finished == false )
        {   nextPlayerText.setText( gameState.game.getNextActiveName( gameState.currentPlayer ) );
            playButton.setText( this.getApplicationContext().getResources().getString( R.string.play ) );
        }
        else
        {   nextPlayerText.setText( "" );
        }
    }

    /**
     * needAnimate receives the score-board flag. True hides the play button and collapses both it
     * and the next-player label to zero height; false restores WRAP_CONTENT heights, refreshes the
     * label and leaves both views visible.
     */
    private void setScoreBoardMode( boolean needAnimate )
    {
        if ( needAnimate == false)
        {   playButton.setVisibility( View.VISIBLE );
            playButton.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            nextPlayerText.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            updateNextPlayerLabel();
            playButton.setVisibility( View.GONE );
            nextPlayerText.setVisibility( View.GONE );

            playButton.setVisibility( View.VISIBLE );
            nextPlayerText.setVisibility( View.VISIBLE );
        }
        else
        { playButton.setVisibility( View.INVISIBLE );
          updateNextPlayerLabel();
          playButton.getLayoutParams().height = 0;
          nextPlayerText.getLayoutParams().height = 0;
        }
    }

    /**
     * Timer tasks run on the timer's background thread, so run only posts the reorder to the UI
     * thread, where views may be touched. added picks the branch of animatePlayerReorder: true
     * after points were given, false after an undo.
     */
    class ScoreRefreshTask extends TimerTask
    {   boolean added;

        public ScoreRefreshTask( boolean added)
        {   this.added = added;
        }

        public void run()
        {   runOnUiThread( new Runnable()
            {   @Override
                public void run()
                {   animatePlayerReorder( added );
                }
            }
            );
        }
    }


    /**
     * Fixed colour for slots 0 to 7 and red for any other index; showScoreChart passes the player
     * index modulo 8, so the ninth player reuses the first player's colour.
     */
    public int getPlayerColor( int index )
    {
        switch ( index )
        {   case 0:return Color.CYAN;
            case 1:return Color.MAGENTA;
            case 2:return Color.GREEN;
            case 3:return Color.RED;
            case 4:return Color.YELLOW;
            case 5:return Color.BLACK;
            case 6: return Color.rgb( 255, 9, 255);
            case 7: return Color.rgb( 249, 0, 255);
        }
        return Color.RED;
    }

    /**
     * Builds a chart from each player's score history and inserts its view into the statistics
     * tab. Rounds run from 1 to roundCount - 1 because roundCount is the number of the round not
     * yet played; with roundCount 4, rounds 1, 2 and 3 are read.
     */
    public void showScoreChart()
    {
        int maxScore = 0;
        a2.d_2 renderer = new a2.d_2();
        renderer.a1( 25f );
        renderer.P( 30f );
        renderer.S( 25f );
        renderer.T( 30f );
        renderer.g1( 8f );
        renderer.U( new int[]{30, 40, 20, 20} );
        renderer.d1( Color.WHITE );
        renderer.m1( 5 );
        renderer.s1( 10 );
        renderer.O( "Suivi des scores" );
        renderer.n1( "Manches" );
        renderer.t1( "Score" );
        renderer.k1( 0.8 );
        renderer.i1( (double) gameState.roundCount - 0.8 );
        renderer.q1( 0.0 );
        renderer.N( Color.GRAY );
        renderer.R( Color.BLACK );
        renderer.M( true );
        renderer.b1( Color.LTGRAY );
        renderer.V( true );
        renderer.a0( true );
        renderer.Q( true );
        renderer.Y( true );
        renderer.e1( false, false );
        renderer.v1( true, true );

        z1.c_2 dataset = new z1.c_2();
        // One series per player in player index order, so the series order matches the colour
        // order from getPlayerColor.
        for ( int i = 0; i < gameState.game.getPlayerCount(); i++ )
        {   a2.e_2 serie = new a2.e_2();
            serie.f( getPlayerColor( i % 8 ) );
            serie.x( y1.d_2.DIAMOND );
            serie.v( true );
            serie.w( 3f );
            serie.u( 15f );
            serie.g( true );
            renderer.a( serie );

            z1.d_2 lastSeries = new z1.d_2( gameState.game.getPlayerName( i ) );
            for ( int round = 1; round < gameState.roundCount; round++ )
            {   int pts = gameState.game.players.get( i ).getPointsAt( round );
                // A value of -1 marks a round with no stored points, so such rounds add no pair
                // and do not affect maxScore.
                if ( pts != -1 )
                {   maxScore = pts > maxScore ? pts : maxScore;
                    lastSeries.a( (double) round, (double) pts );
                }
            }
            dataset.a( lastSeries );
        }

        // maxScore is the highest plotted score over all players and rounds, or 0 if none; both
        // values passed here are derived from it and from the round count.
        renderer.o1( maxScore + 100 );
        renderer.f1( new double[]{0.8, (double) gameState.roundCount + 1.0, 1.0, (double) maxScore + 1.0} );

        View chartView = ChartFactory.b( getApplicationContext(), dataset, renderer );
        ViewGroup tab2 = (LinearLayout)findViewById( R.id.tab2 );
        chartView.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT ) );
        // Inserted at index 0, so the chart comes before any view already in the tab.
        tab2.addView( chartView, 0 );
    }

    /**
     * Dispatches drawer menu choices. Most branches close the drawer at the end and return false;
     * the undo and speech branches close it and return early. Both erase branches put the game
     * back at round 1 with no current player and no undo snapshots, so the next play starts
     * afresh.
     */
    @Override
    public boolean onNavigationItemSelected( MenuItem item )
    {
        int id = item.getItemId();

        if ( id == R.id.nav_add_player )
        {
            // The panel opens only while it is hidden; choosing the item again while it shows does
            // nothing.
            if ( addNewUserLayout.getVisibility() == View.GONE )
            {
                addNewUserLayout.setVisibility( View.VISIBLE );

                // Three 1000 ms slides run together on the panel, the play bar and the list, each
                // offset by the panel's current height; fillAfter keeps every view at its end
                // position once its slide stops.
                TranslateAnimation addAnim = new TranslateAnimation( 0, 0, -addNewUserLayout.getHeight(), 0 );
                addAnim.setDuration( 1000 );
                addAnim.setFillAfter( true );

                TranslateAnimation playAnim = new TranslateAnimation(0, playLayout.getWidth(), -addNewUserLayout.getHeight(), 0 );
                playAnim.setDuration( 1000 );
                playAnim.setFillAfter( true );
                playAnim.setAnimationListener( new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                      }
                    @Override
                    public void onAnimationRepeat(Animation animation) {                    }
                });

                TranslateAnimation listAnim = new TranslateAnimation( 0, 0, -addNewUserLayout.getHeight(), -playLayout.getHeight() );
                listAnim.setDuration( 1000 );
                listAnim.setFillAfter( true );

                addNewUserLayout.startAnimation( addAnim );
                playLayout.startAnimation( playAnim );
                playerList.startAnimation( listAnim );
            }
        }
        else if ( id == R.id.nav_rule )
        {
            startActivityForResult( new Intent( getApplicationContext(), RuleActivity.class ), RULE_REQUEST_CODE );
        }
        else if ( id == R.id.nav_erase_player )
        {
            // Replacing the Game drops every player, so the undo snapshots and rounds of the old
            // players are dropped too.
            gameState.game = new Game( this );
            gameState.game.updateRanks();
            gameState.undoHistory.clear();
            gameState.roundCount = 1;

            playerList.setAdapter( gameState.game.createScoreAdapter( gameState.scoreBoardMode ) );
            gameState.currentPlayer = -1;
            updateNextPlayerLabel();
        }
        else if ( id == R.id.nav_erase_score )
        {
            // Unlike the branch above, reset keeps the players and clears only their scores, yet
            // undo snapshots and rounds are dropped the same way.
            gameState.game.reset();
            gameState.undoHistory.clear();
            gameState.roundCount = 1;
            playerList.setAdapter( gameState.game.createScoreAdapter( gameState.scoreBoardMode ) );
            gameState.currentPlayer = -1;
            updateNextPlayerLabel();
        }
        else if ( id == R.id.nav_score_undo )
        {
            // On an empty undo history, nothing changes except that the drawer closes.
            if ( gameState.undoHistory.size() != 0 )
            {   List<Player> lastSavedPlayer = gameState.undoHistory.get( gameState.undoHistory.size() - 1 );

                // Walks players by current rank and restores each changed player's points and
                // history from the last snapshot. Snapshot entries are read by player index, as
                // players are only appended; one added after the snapshot has no entry and is left
                // as it is.
                for ( int i = 0; i < gameState.game.players.size(); i++ ) // ici la liste des players doit être dans l'état précédent
                {   int index = gameState.game.indexOfRank( i ); // recherche l'index du joueur correspondant au rank i
                    if ( index < lastSavedPlayer.size() && gameState.game.players.get( index ).getPoints() != lastSavedPlayer.get( index ).getPoints() )
                    {   gameState.game.players.get( index ).setPoints( lastSavedPlayer.get( index ).getPoints() );
                        gameState.game.players.get( index ).setHistory( lastSavedPlayer.get( index ).getHistory() );
                    }
                }
                // The newest snapshot is removed only after it is applied, so each undo steps back
                // exactly one saved scoring round.
                gameState.undoHistory.remove( gameState.undoHistory.size() - 1 );

                // calcule les nouveaux rangs
                // Rebuilding the adapter applies the restored points. The 300 ms delayed task then
                // animates rows from the rank order still on screen, so players the undo moved up or
                // down slide into place.
                playerList.setAdapter( gameState.game.createScoreAdapter( gameState.scoreBoardMode ) );
                animateTimer.schedule( new ScoreRefreshTask( false ), 300 );
            }

            DrawerLayout drawer = (DrawerLayout) findViewById( R.id.drawer_layout );
            drawer.closeDrawer( GravityCompat.START );
            // Returning here skips the shared drawer close at the end, which has already been done
            // above.
            return false;
        }
        else if ( id == R.id.nav_tts_auto_score )
        {   ( (CheckBox) item.getActionView() ).setChecked( !gameState.autoScoreSpeech );
            gameState.autoScoreSpeech = !gameState.autoScoreSpeech;

            DrawerLayout drawer = (DrawerLayout) findViewById( R.id.drawer_layout );
            drawer.closeDrawer( GravityCompat.START );
            return false;
        }
        else if ( id == R.id.nav_tts_auto_event )
        {   ( (CheckBox)item.getActionView() ).setChecked( !gameState.autoEventSpeech );
            gameState.autoEventSpeech = !gameState.autoEventSpeech;

            DrawerLayout drawer = (DrawerLayout) findViewById( R.id.drawer_layout );
            drawer.closeDrawer( GravityCompat.START );
            return false;
        }
        else if ( id == R.id.nav_score_board )
        {   ((CheckBox)item.getActionView()).setChecked( !gameState.scoreBoardMode );
            // The flag flips first, so setScoreBoardMode and the rebuilt adapter both see the new
            // mode.
            gameState.scoreBoardMode = !gameState.scoreBoardMode;
            setScoreBoardMode( gameState.scoreBoardMode );

            playerList.setAdapter( gameState.game.createScoreAdapter( gameState.scoreBoardMode) );
        }


        DrawerLayout drawer = (DrawerLayout) findViewById( R.id.drawer_layout );
        drawer.closeDrawer( GravityCompat.START );
        return false;
    }

    /**
     * Computes how far each visible row must slide to reach the order given by current points,
     * then animates all rows together. It expects getRank and the on-screen row order still to
     * show the ranking from before the change while getPoints already holds the new points;
     * updateRanks runs only when the animation ends. At most one rising and one falling player are
     * handled per call.
     */
    public void animatePlayerReorder( boolean added )
    {
        int minRank, maxRank;
        int nbPlayer = gameState.game.getPlayerCount();
        // Indexed by rank, so the loop below relies on getRank giving each player a distinct rank
        // from 0 to count - 1, which fills every slot.
        PlayerLayout[] pls = new PlayerLayout[ nbPlayer ];

        for ( int i = 0; i < gameState.game.getPlayerCount(); i++ )
        {   int rank = gameState.game.getRank( i ); // rang du joueur d'index i

            pls[ rank ] = new PlayerLayout();
            pls[ rank ].playerIndex = i;
            pls[ rank ].rankIndex = rank;
            pls[ rank ].points = gameState.game.getPoints( i );
            pls[ rank ].offset = 0;
            // Row views are fetched by rank, matching a list laid out in rank order; a rank with
            // no child view gets height 0 and is not animated.
            pls[ rank ].view = playerList.getChildAt( rank );
            if ( pls[ rank ].view != null )
            {   pls[ rank ].viewHeight = pls[ rank ].view.getMeasuredHeight();
            }
            else
            {   pls[ rank ].viewHeight = 0; // Le player n'est pas encore dans la liste
            }
        }

        // Logs each rank slot before any offsets are computed, one line per player.
        for ( int j = 0; j < nbPlayer; j++ )
        {   String line = String.format( " Rk : %s, Ix: %s, Pt : %4d, %7s", j, pls[ j ].playerIndex, pls[ j ].points, gameState.game.getPlayerName( pls[ j ].playerIndex ) );
            Log.d( "ffff", line );
        }

        // shooted and addeded hold player indexes, -1 when none, and minRank and maxRank become
        // their ranks; each branch below assigns them its own way.
        int shooted = -1;
        int addeded = -1;
        // Undo branch: points went back, so some row now has fewer points than the row below it.
        // The first loop takes the highest such row as the player to move down; the second,
        // scanning from the bottom, takes the lowest row whose points exceed the row above as the
        // player to move up, skipping a pair whose upper row is the falling player.
        if ( added == false )
        {   for ( int i = 0, j = 1; j < nbPlayer; i = j, j++)
            { if ( pls[ i ].points < pls[ j ].points )
                { if ( addeded == -1 ) addeded = pls[ i ].playerIndex;
                }
            }

            for ( int i = nbPlayer - 1, j = nbPlayer - 2; j >= 0; i = j, j -= 1 )
            { if ( pls[ j ].points < pls[ i ].points )
                { if ( shooted == -1 )
                    { if ( pls[ j ].playerIndex != addeded )
                        { shooted = pls[ i ].playerIndex;
                        }
                    }
                }
            }
            // Example: ranks A 300, B 200, C 100, and undo sets A back to 150. The first loop
            // marks A; the second finds only the pair A over B, skipped because A is falling, so
            // no riser is chosen. Below, B has more points than A, so B moves up by A's height
            // plus 2 and A moves down by B's height plus 2, while C stays.
            if ( addeded != -1 ) minRank = gameState.game.getRank( addeded ); else minRank = -1;
            if ( shooted != -1 ) maxRank = gameState.game.getRank( shooted ); else maxRank = -1;

            // The rising row moves up past each row above it with fewer points, and each of those
            // rows moves down by the rising row's height plus the 2 px gap.
            if ( maxRank != -1 )
            {   for ( int i = maxRank - 1; i >= 0; i -=1 )
                { if ( pls[ i ].points < pls[ maxRank ].points )
                  {
                      pls[ i ].offset += pls[ maxRank ].viewHeight + 2;  // Inversion des offset
                      pls[ maxRank ].offset -= pls[ i ].viewHeight + 2;
                  }
                }
            }

            // fais un swap des getOffset du player addeded avec les players en dessous
            if ( minRank != -1 )
            {   for ( int i = minRank + 1; i < gameState.game.getPlayerCount(); i++ )
                { if ( i != maxRank)
                  {
                      // A row below also moves up past the falling player on equal points when its
                      // index is lower. This matches ties ordered by player index.
                      if ( (pls[i].points > pls[minRank].points) || (pls[i].points == pls[minRank].points && pls[i].playerIndex < pls[minRank].playerIndex) )
                      {   pls[ i ].offset -= pls[ minRank ].viewHeight + 2;  // Inversion des offset
                          pls[ minRank ].offset += pls[ i ].viewHeight + 2;
                      }
                  }
                }
            }
        }
        else
        {   for ( int i = 0, j = 1; j < nbPlayer; i = j, j++)
            { if ( pls[ i ].points < pls[ j ].points )
              {   if ( pls[ i ].points == 0 ) shooted = pls[ i ].playerIndex; // The player is shot
                  if ( pls[ j ].points > 0 ) addeded = pls[ j ].playerIndex; // The player has won points
              }
            }

            // Scoring branch: in the loop above, each pair whose upper row has fewer points than
            // the lower one is checked, and an upper row at 0 becomes the shot player while a
            // lower row with points becomes the scorer; a later pair overwrites an earlier one.
            // Example: A 300, B 200, C 100, and C scores 150 to reach 250; only B over C
            // qualifies, so C is the scorer and B, having points, is not shot.
            if ( addeded != -1 ) minRank = gameState.game.getRank( addeded ); else minRank = -1;
            if ( shooted != -1 ) maxRank = gameState.game.getRank( shooted ); else maxRank = -1;

            // The scorer moves up past each row above with fewer points. In the example, B at 200
            // is below 250, so B moves down by C's height plus 2 and C moves up by B's height plus
            // 2; A at 300 stays.
            if ( minRank != -1 )
            {   for ( int i = minRank - 1; i >= 0; i -=1 )
                { if ( pls[ i ].points < pls[ minRank ].points )
                  {   pls[ i ].offset += pls[ minRank ].viewHeight + 2;  // Inversion des offset
                      pls[ minRank ].offset -= pls[ i ].viewHeight + 2;
                  }
                }
            }
            // The shot player moves down past each row below it, other than the scorer, that has
            // more points or a lower player index, and each of those rows moves up by the shot
            // player's height plus the gap.
            if ( maxRank != -1 )
            {   for ( int i = maxRank + 1; i < gameState.game.getPlayerCount(); i++ )
                { if ( i != minRank)
                  { if ( (pls[i].points > pls[maxRank].points) || (pls[i].playerIndex < pls[maxRank].playerIndex) )
                    {   pls[ i ].offset -= pls[ maxRank ].viewHeight + 2; // Inversion des offset
                        pls[ maxRank ].offset += pls[ i ].viewHeight + 2;
                    }
                  }
                }
            }
        }
        // Debug log of the chosen players; a name is looked up only when its index is set.
        Log.d( "fffff", String.format( "added   : %3d Name : %s", addeded, addeded == -1 ? "" : gameState.game.getPlayerName( addeded ) ) );
        Log.d( "fffff", String.format( "shooted : %3d Name : %s", shooted, shooted != -1 ? gameState.game.getPlayerName( shooted ) : "" ) );
        Log.d( "fffff", "-----------" );

        // Déclenche les animations
        // Only the first animator that starts gets the end listener, so ranks and the adapter are
        // rebuilt once, when that animation ends. All animators share the same 600 ms duration and
        // 150 ms delay, so they finish together.
        boolean started = true;
        // Only rows with a view and a non-zero offset animate; each ObjectAnimator moves
        // translationY from its current value to the offset.
        for ( int j = 0; j < gameState.game.getPlayerCount(); j++ )
        {   if ( pls[ j ].view != null )
            {   if ( pls[ j ].offset != 0 )
                {   pls[ j ].animator = ObjectAnimator.ofFloat( pls[ j ].view, View.TRANSLATION_Y, pls[ j ].offset );
                    pls[ j ].animator.setDuration( 600 );
                    pls[ j ].animator.setStartDelay( 150 );

                    if ( started )
                    {   pls[ j ].animator.addListener( new Animator.AnimatorListener()
                                                        { @Override
                                                          public void onAnimationStart( Animator animator ) {  }
                                                          // Runs once, when the first started animator ends.
                                                          // Recomputing ranks and rebuilding the adapter puts
                                                          // the list into its new order, and the spoken
                                                          // summary then gives the new standings.
                                                          @Override public void onAnimationEnd( Animator animator )
                                                          {   gameState.game.updateRanks();
                                                              playerList.setAdapter( gameState.game.createScoreAdapter( gameState.scoreBoardMode ) );

                                                              if ( gameState.autoScoreSpeech )
                                                                  speaker.speak( gameState.game.buildSummary() );
                                                          }
                                                          @Override public void onAnimationCancel( Animator animator ) {  }
                                                          @Override public void onAnimationRepeat( Animator animator ) {  }
                                                        }
                                                     );
                        started = false;
                    }
                    pls[ j ].animator.start();
                }
            }
        }
        // When no row moved, no listener will fire, so the summary is spoken here instead, keeping
        // one announcement per call when auto score speech is on; ranks and the adapter are left
        // as they are on this path.
        if ( started )
        {   if ( gameState.autoScoreSpeech )
                speaker.speak( gameState.game.buildSummary() );
        }
    }

    /**
     * Both overrides only defer to super, so GameState is not written into the saved state; each
     * onCreate builds a new one.
     */
    @Override
    protected void onSaveInstanceState( Bundle savedInstanceState )
    {
        super.onSaveInstanceState( savedInstanceState );
    }

    @Override
    public void onSaveInstanceState( Bundle savedInstanceState, PersistableBundle outPersistentState )
    {
        super.onSaveInstanceState( savedInstanceState, outPersistentState );
    }

  /**
   * Applies results from the dice, add-point and player-settings screens. For the first two,
   * RESULT_OK gives points to the current player through givePoints, while any other result from
   * the dice screen records lostpoints instead. A cancelled add-point result leaves the game, the
   * list and the label untouched.
   */
  @Override
  protected void onActivityResult( int requestCode, int resultCode, Intent data )
  {
      if ( requestCode == GAME_REQUEST_CODE || requestCode == ADD_POINT_REQUEST_CODE )
      { int score = 0;
        if ( requestCode == ADD_POINT_REQUEST_CODE && resultCode == RESULT_CANCELED )
        {
        }
        else
        {   if ( resultCode == RESULT_OK )
            {   score = data.getIntExtra( "score", 0 );

                // A manual entry credits the tapped row's player by making it the current player,
                // so the next play continues from that player.
                if ( requestCode == ADD_POINT_REQUEST_CODE )
                    gameState.currentPlayer = selectedPlayerIndex;

                // decrementSkip runs before the snapshot is taken, and undo restores only points
                // and history, so an undo never brings this change back.
                gameState.game.players.get( gameState.currentPlayer ).decrementSkip();

                // sauvegarde l'état précédent
                List<Player> lastPlayers = new ArrayList<Player>();
                // The snapshot holds a new Player built from each current player, in player index
                // order, which is the order undo reads it back.
                for ( int i = 0; i < gameState.game.players.size(); i++ )
                {
                    lastPlayers.add( new Player( gameState.game.players.get( i ) ) );
                }

                lastResult = gameState.game.givePoints( gameState.currentPlayer, score, gameState.autoEventSpeech );

                // A snapshot is kept only when givePoints reports a receiver or a shot player, so
                // a round that changed no score adds no undo step.
                if ( lastResult.receiver >= 0 || lastResult.shot >= 0 )
                    gameState.undoHistory.add( lastPlayers ); // sauvegarde l'état précédent

                // On a finished game the play button becomes the new-game button, and its next
                // press takes the gameOver branch of onClick.
                if ( lastResult.finished )
                {
                    String resStr = gameState.game.getPlayerName( gameState.game.findWinner() ) + " " + getResources().getString( R.string.wins ) + " !!!";
                    if ( gameState.autoEventSpeech )
                        this.speaker.speak( resStr );

                    Toast.makeText( getApplicationContext(), resStr, Toast.LENGTH_LONG ).show();
                    playButton.setText( this.getApplicationContext().getResources().getString( R.string.newGame ) );
                    gameState.gameOver = true;
                }
                // Records the round under its current number, then advances roundCount, so
                // roundCount always names the next round to play.
                gameState.game.recordRound( gameState.roundCount );
                gameState.roundCount++;
            }
            else
            {   int lostPoint = data.getIntExtra( "lostpoints", 0 );
                // The lost points go to currentPlayer, the player the dice screen was started for;
                // score stays 0, so no reorder is scheduled below.
                gameState.game.addLostPoints( gameState.currentPlayer, lostPoint );
            }
            playerList.setAdapter( gameState.game.createScoreAdapter( gameState.scoreBoardMode ) );

            // Reorder runs only when the round gave positive points to a receiver.
            // animatePlayerReorder reads row heights from the list's child views, which the
            // rebuilt adapter must have laid out by the time the task runs 300 ms later.
            if ( lastResult.receiver != -1 && score > 0 )
            { animateTimer.schedule( new ScoreRefreshTask( true ),  300 );
            }

            updateNextPlayerLabel();
        }
      }
      else if ( requestCode == USER_PARAM_REQUEST_CODE )
      {
          // valueOf throws if playerType does not name a PlayerKind constant. The new skip count
          // is stored only when the player stays active, while the active flag is set either way;
          // both extras default to active when absent.
          if ( resultCode == RESULT_OK )
          {
              gameState.game.players.get( selectedPlayerIndex).setKind( Player.PlayerKind.valueOf( data.getStringExtra( "playerType" ) ) );
              if ( data.getBooleanExtra( "playerActive", true ) )
              gameState.game.players.get( selectedPlayerIndex).setSkipCount( data.getIntExtra( "playerNewNbLife", 0 ) );

              gameState.game.players.get( selectedPlayerIndex).setActive( data.getBooleanExtra( "playerActive", true ) );
              playerList.setAdapter( gameState.game.createScoreAdapter( gameState.scoreBoardMode ) );
              updateNextPlayerLabel();
          }
      }

      // super is called for every request code, including the rules screen, whose result is not
      // otherwise handled.
      super.onActivityResult( requestCode, resultCode, data );
  }

  /**
   * An open drawer is closed first. Otherwise a non-cancellable dialog asks before leaving, and
   * only its yes button runs the default back behaviour, reached through MainActivity.super from
   * the inner listener.
   */
  @Override
  public void onBackPressed()
  {
    DrawerLayout drawer = (DrawerLayout) findViewById( R.id.drawer_layout );
    if ( drawer.isDrawerOpen( GravityCompat.START ) )
    {
      drawer.closeDrawer( GravityCompat.START );
    }
    else
    {
      new AlertDialog.Builder( this )
            .setMessage( this.getApplicationContext().getResources().getString( R.string.wantToQuit ) )
            .setCancelable( false )
            .setPositiveButton( this.getApplicationContext().getResources().getString( R.string.yes ), new DialogInterface.OnClickListener()
            {
              public void onClick( DialogInterface dialog, int id )
              {
                MainActivity.super.onBackPressed();
              }
            } )
            .setNegativeButton( this.getApplicationContext().getResources().getString( R.string.no ), null )
            .create()
            .show();
      return;
    }
  }

  @Override
  public void onClick( View view )
  {
    switch ( view.getId() )
    {
      case R.id.playButton:
        {
          // After a finished game, a press resets scores, undo history, round count and current
          // player and restores the button text, instead of starting a round.
          if ( gameState.gameOver == true )
          {
            gameState.currentPlayer = -1;
            gameState.game.reset();
            gameState.undoHistory.clear();
            gameState.roundCount = 1;
            playerList.setAdapter( gameState.game.createScoreAdapter( gameState.scoreBoardMode ) );

            playButton.setText( "Play" );
            gameState.gameOver = false;
          }
          else
          {
            // With fewer than two players the drawer opens, so a player can be added from it.
            if ( gameState.game.getPlayerCount() < 2 )
            {
              drawerLayout.openDrawer( GravityCompat.START );

            }
            else
            {
              // The turn advances on each press before the dice screen starts, so the result that
              // comes back applies to this player.
              gameState.currentPlayer = gameState.game.findNextActive( gameState.currentPlayer, true );

              // Maps score to name for every other player with points. The map is keyed by score,
              // so when two players share a score only the later index is kept: B and C both at
              // 350 leave one entry, 350 to C.
              Map<Integer, String> orderedScoreList = new HashMap<Integer, String>();


              for ( int i = 0; i < gameState.game.getPlayerCount(); i++ )
              {
                if ( i != gameState.currentPlayer && gameState.game.getPoints( i ) != 0)
                  orderedScoreList.put( gameState.game.getPoints( i ), gameState.game.getPlayerName( i ) );
              }

              Intent diceIntent = new Intent( getApplicationContext(), DiceActivity.class );
              diceIntent.putExtra( "player", gameState.game.getPlayerName( gameState.currentPlayer ) );
              diceIntent.putExtra( "initial_score", gameState.game.getPoints( gameState.currentPlayer ) );
              diceIntent.putExtra( "player_type", gameState.game.getKind( gameState.currentPlayer ) );
              // HashMap is Serializable, so the cast lets the map travel as an intent extra.
              diceIntent.putExtra( "orderedScoreList", (Serializable) orderedScoreList );
              startActivityForResult( diceIntent, GAME_REQUEST_CODE );
            }
          }
        }
        break;

      // Leaves the add-player panel only when at least two players exist. The panel slides up and
      // is hidden when its slide ends, the play bar slides in from the right, the list moves with
      // them, and then the soft keyboard is dismissed.
      case R.id.addPlayerPlayButton:
        {
          if ( gameState.game.getPlayerCount() < 2 )
          {
            Toast.makeText( this.getApplicationContext(), this.getApplicationContext().getResources().getString( R.string.addPlayer ), Toast.LENGTH_SHORT ).show();
          }
          else
          {
            TranslateAnimation addAnim = new TranslateAnimation(0, 0, 0, -addNewUserLayout.getHeight() );
            addAnim.setDuration( 1000 );
            addAnim.setFillAfter( true );
            addAnim.setAnimationListener( new Animation.AnimationListener()
            {   @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationEnd(Animation animation) { addNewUserLayout.setVisibility( View.GONE ); }
                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
            addNewUserLayout.startAnimation( addAnim );

            TranslateAnimation playAnim = new TranslateAnimation( playLayout.getWidth(), 0, 0, -addNewUserLayout.getHeight() );
            playAnim.setDuration( 1000 );

            TranslateAnimation listAnim = new TranslateAnimation( 0, 0, -playLayout.getHeight(), -addNewUserLayout.getHeight() );
            listAnim.setDuration( 1000 );

            playLayout.setVisibility( View.VISIBLE );
            addNewUserLayout.startAnimation( addAnim );
            playLayout.startAnimation( playAnim );
            playerList.startAnimation( listAnim );

            InputMethodManager imm = (InputMethodManager)getSystemService( INPUT_METHOD_SERVICE );
            imm.hideSoftInputFromWindow( playerList.getWindowToken(), 0 );
          }
        }
        break;

      // Names that are only whitespace add nothing, but ranks, the list and the label are
      // refreshed either way.
      case R.id.addPlayerButton:
        { if ( newPlayerEditText.getText().toString().trim().matches( "" ) == false )
          {
              String playerName = newPlayerEditText.getText().toString();
              // Strips trailing spaces one at a time, while leading spaces stay. The trimmed text
              // was not empty, so a character other than a space remains and the loop stops before
              // the name is empty.
              do
              {   int length = playerName.length();
                  if ( playerName.substring( length - 1, length ).matches( " " ) )
                  {   playerName = playerName.substring( 0, playerName.length()-1 );
                  }
                  else
                  {   break;
                  }
              }
              while ( true );

              // Defaults to HUMAN; the checks run in order, so the last checked button wins.
              Player.PlayerKind playerKind = Player.PlayerKind.HUMAN;
              if ( humanRadioButton.isChecked() == true )
                  playerKind = Player.PlayerKind.HUMAN;
              if ( quietRadioButton.isChecked() == true )
                  playerKind = Player.PlayerKind.QUIET;
              if ( agressiveRadioButton.isChecked() == true )
                  playerKind = Player.PlayerKind.AGRESSIVE;

              // The toast and the cleared field come before the uniqueness check, so the toast
              // shows the name as typed, without any suffix added below.
              Toast.makeText( this, playerName + " " + getResources().getString( R.string.added ), Toast.LENGTH_SHORT ).show();
              newPlayerEditText.setText( "" );

              int idx = 0; // verfis que le nom n'existe pas
              // Appends a suffix until the name is unused, and suffixes stack: with Bob and Bob_1
              // taken, Bob becomes Bob_1, still taken, and then Bob_1_2.
              while ( gameState.game.hasPlayer( playerName ) )
              {   idx += 1;
                  playerName += "_" + String.valueOf( idx );
              }
              gameState.game.addPlayer( playerName, playerKind );
           }
           gameState.game.updateRanks();
           playerList.setAdapter( gameState.game.createScoreAdapter( gameState.scoreBoardMode ) );
           updateNextPlayerLabel();
        }
        break;

      case R.id.humanRadioButton:
        break;

      // Picking a robot kind fills in that robot's default name only when the field is empty or
      // still holds the other robot's default name, so a typed name is kept.
      case R.id.quietRadioButton:
        if ( newPlayerEditText.getText().toString().matches( "" ) || newPlayerEditText.getText().toString().matches( this.getResources().getString( R.string.agressiveRobot ) ) )
        {
            newPlayerEditText.setText( this.getResources().getString( R.string.quietRobot ) );
        }
        break;

      case R.id.agressiveRadioButton:
        if ( newPlayerEditText.getText().toString().matches( "" ) || newPlayerEditText.getText().toString().matches( this.getResources().getString( R.string.quietRobot ) ) )
        {
            newPlayerEditText.setText( this.getResources().getString( R.string.agressiveRobot ) );
        }
        break;
    }
  }

  /**
   * Builds GameState before the layout, then wires the drawer and its three checkbox toggles, the
   * list, the add-player panel and the two tabs. The adapter field keeps this first adapter only;
   * later changes set new adapters straight on the list.
   */
  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );

    gameState = new GameState( this.getApplicationContext(), this );

    setContentView( R.layout.activity_main );

    Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
    setSupportActionBar( toolbar );

    drawerLayout = (DrawerLayout)findViewById( R.id.drawer_layout );

    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle( this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close );

    // The toggle's listener is added only when the drawer is found in the layout, but syncState is
    // called either way.
    if ( drawerLayout != null )
         drawerLayout.addDrawerListener( toggle );
    toggle.syncState();

/////  Déclaration construction du menu de navigation  /////////////////////////////////////////////////////////////////
    final NavigationView navigationView = findViewById( R.id.nav_view );
    navigationView.setNavigationItemSelectedListener( this );

    // Each checkbox starts from its GameState flag, and its click listener flips the same flag as
    // the matching menu item in onNavigationItemSelected, so both paths stay in step.
    CheckBox checkBox = (CheckBox)navigationView.getMenu().findItem( R.id.nav_tts_auto_score ).getActionView();
    checkBox.setChecked( gameState.autoScoreSpeech );
    checkBox.setOnClickListener( new View.OnClickListener()
    {   @Override
        public void onClick( View v )
        { ((CheckBox) navigationView.getMenu().findItem( R.id.nav_tts_auto_score ).getActionView()).setChecked( !gameState.autoScoreSpeech );
          gameState.autoScoreSpeech = !gameState.autoScoreSpeech;

          playerList.setAdapter( gameState.game.createScoreAdapter( gameState.scoreBoardMode ) );

          DrawerLayout drawer = (DrawerLayout) findViewById( R.id.drawer_layout );
          drawer.closeDrawer( GravityCompat.START );
        }
    } );

    CheckBox ttsCheckBox = (CheckBox) navigationView.getMenu().findItem( R.id.nav_tts_auto_event ).getActionView();
    ttsCheckBox.setChecked( gameState.autoEventSpeech );
    ttsCheckBox.setOnClickListener( new View.OnClickListener()
    {     @Override
          public void onClick( View v )
          { ( (CheckBox )navigationView.getMenu().findItem( R.id.nav_tts_auto_event ).getActionView() ).setChecked( !gameState.autoEventSpeech );
            gameState.autoEventSpeech  = !gameState.autoEventSpeech;

            playerList.setAdapter( gameState.game.createScoreAdapter( gameState.scoreBoardMode ) );

            DrawerLayout drawer = (DrawerLayout) findViewById( R.id.drawer_layout );
            drawer.closeDrawer( GravityCompat.START );
          }
    } );

    CheckBox scoreCheckBox = (CheckBox)navigationView.getMenu().findItem( R.id.nav_score_board ).getActionView();
    scoreCheckBox.setOnClickListener( this );
    // A View holds one click listener, so this one replaces the activity listener set on the line
    // above and performs the score-board toggle.
    scoreCheckBox.setOnClickListener( new View.OnClickListener()
    {   @Override
        public void onClick( View v )
        {   ((CheckBox)navigationView.getMenu().findItem( R.id.nav_score_board ).getActionView()).setChecked( !gameState.scoreBoardMode );
            gameState.scoreBoardMode = !gameState.scoreBoardMode;
            setScoreBoardMode( gameState.scoreBoardMode );
            playerList.setAdapter( gameState.game.createScoreAdapter( gameState.scoreBoardMode ) );
            DrawerLayout drawer = (DrawerLayout) findViewById( R.id.drawer_layout );
            drawer.closeDrawer( GravityCompat.START );
        }
    } );

    playerList = (ListView) findViewById( R.id.listView );
    playButton = (Button) findViewById( R.id.playButton );
    nextPlayerText = (TextView) findViewById( R.id.nextPlayerTextView );

    ///...... Construction de la liste des joueurs à l'affichage
    adapter = gameState.game.createScoreAdapter( gameState.scoreBoardMode );
    playerList.setAdapter( (ListAdapter)adapter );

    updateNextPlayerLabel();

    playButton.setOnClickListener( this );

    // Also used by animatePlayerReorder and onActivityResult for spoken summaries and win
    // messages; the button speaks the current summary on demand.
    speaker = new Speaker( getApplicationContext() );
    FloatingActionButton fab = (FloatingActionButton) findViewById( R.id.ttsButton );
    fab.setOnClickListener( new View.OnClickListener()
    {   @Override
        public void onClick( View view )
        {
            speaker.speak( gameState.game.buildSummary() );
        }
    } );


    // Taps open manual entry only in score-board mode; the tapped position is a rank and is turned
    // into a player index with indexOfRank.
    playerList.setOnItemClickListener( new AdapterView.OnItemClickListener()
    {
      public void onItemClick( AdapterView<?> parent, final View view, int position, long id )
      {   if ( gameState.scoreBoardMode )
          {   Intent addIntent = new Intent( getApplicationContext(), AddPointActivity.class );
              selectedPlayerIndex = gameState.game.indexOfRank( position );
              addIntent.putExtra( "player", gameState.game.getPlayerName( selectedPlayerIndex ) );
              startActivityForResult( addIntent, ADD_POINT_REQUEST_CODE );
          }
      }
    } );

    // A long press works in both modes and sends the player's current kind name, active flag and
    // skip count; returning true consumes the press, so no tap is delivered after it.
    playerList.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener()
    {   @Override
        public boolean onItemLongClick( AdapterView<?> parent, final View view, int position, long id )
        {   Intent userParamIntent = new Intent( getApplicationContext(), UserParamActivity.class );
            selectedPlayerIndex = gameState.game.indexOfRank( position );
            userParamIntent.putExtra( "player", gameState.game.getPlayerName( selectedPlayerIndex ) );
            userParamIntent.putExtra( "playerType", gameState.game.getKind( selectedPlayerIndex ).name() );
            userParamIntent.putExtra( "playerActive", gameState.game.isPlayerActive( selectedPlayerIndex ) );
            userParamIntent.putExtra( "playerNbLife", gameState.game.players.get( selectedPlayerIndex ).getSkipCount() );
            startActivityForResult( userParamIntent, USER_PARAM_REQUEST_CODE );
            return true;
        }
    } );

////////////////////////////////////////////////////////////////////////////////////////////////////////////
    newPlayerEditText = (EditText) findViewById( R.id.newPlayerEditText );
    addPlayerButton = (Button) findViewById( R.id.addPlayerButton );
    addPlayerPlayButton = (Button) findViewById( R.id.addPlayerPlayButton );

    humanRadioButton = (RadioButton) findViewById( R.id.humanRadioButton );
    quietRadioButton = (RadioButton) findViewById( R.id.quietRadioButton );
    agressiveRadioButton = (RadioButton) findViewById( R.id.agressiveRadioButton );

    addNewUserLayout = (LinearLayout)findViewById( R.id.addNewUserLinearLayout );
    playLayout = (LinearLayout) findViewById( R.id.playLinearLayout);

    addPlayerButton.setOnClickListener( this );
    addPlayerPlayButton.setOnClickListener( this );
    quietRadioButton.setOnClickListener( this );
    agressiveRadioButton.setOnClickListener( this );

    // setup must run before tabs are added, because the TabHost is found by id rather than hosted
    // by a TabActivity.
    tabHost=(TabHost)findViewById(R.id.tabhost);
    tabHost.setup();

    TabHost.TabSpec spec=tabHost.newTabSpec("tag1");
    spec.setContent( R.id.tab1);
    spec.setIndicator( getResources().getString(R.string.game) );
    tabHost.addTab(spec);

    spec=tabHost.newTabSpec("tag2");
    spec.setContent( R.id.tab2);
    spec.setIndicator( getResources().getString( R.string.statistic ) );
    tabHost.addTab(spec);

    // Tab changes call showScoreChart when the statistics tab, index 1, is selected.
    tabHost.setOnTabChangedListener( this );
  }

  /**
   * The settings action is consumed with no effect.
   */
  @Override
  public boolean onOptionsItemSelected( MenuItem item )
  {
    int id = item.getItemId();

    if ( id == R.id.action_settings )
    { return true;
    }
    return super.onOptionsItemSelected( item );
  }

  @Override
  protected void onStop()
  { super.onStop();
  }

  /**
   * Cancelling the timer drops pending reorder tasks, so none posts to the UI thread after the
   * activity is gone.
   */
  @Override
  protected void onDestroy()
  { animateTimer.cancel();
    super.onDestroy();
  }

  @Override
  public void onTabChanged(String tabId)
  {
      if ( tabHost.getCurrentTab() == 1 )
      {   showScoreChart();
      }
  }


  /**
   * Plain holder shared by every handler. It is created anew in each onCreate, so its contents do
   * not survive a recreation of the activity.
   */
  public class GameState
  {   int currentPlayer = -1;
      boolean gameOver = false;
      /**
       * Stack of score snapshots, newest last, one per scoring round that changed a score; each
       * entry lists players in player index order.
       */
      List<List<Player>> undoHistory = new ArrayList<List<Player>>();
      boolean scoreBoardMode = false;
      boolean autoScoreSpeech = true;
      boolean autoEventSpeech = true;
      /**
       * Number of the next round to play; it starts at 1, rises by one per OK result, and the
       * erase and new-game paths set it back to 1.
       */
      int roundCount = 1;

      Game game;

      /**
       * Ranks are computed right away, so the first adapter built in onCreate has ranks to read.
       */
      public GameState( Context context, Activity activity )
      {   game = new Game( activity );
          game.updateRanks();
      }
  }
}
