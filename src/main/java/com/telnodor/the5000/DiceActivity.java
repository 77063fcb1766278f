package com.telnodor.the5000;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import dice.Die;

/**
 * One player's turn. Dice are rolled until the player banks or a roll scores nothing. The result
 * goes back as "score", plus "lostpoints" when a roll scores nothing.
 */
public class DiceActivity extends Activity{

    private int         totalScore = 0;//The total score of the current roll
    private int         turnScore  = 0;// The score of the current dice roll
    /**
     * Last bankable total of this turn, reported as "lostpoints" when a later roll scores nothing.
     */
    private int         lostPoints = 0;//The points the player loses by rolling the dice

    private TextView    scoreText;                 //Displays the total score
    private Button      rollButton;                //Roll Button
    private Button      stopButton;                //Stop Button
    private TextView    adviceText;
    private TextView    learnText;

    private int         initialScore;              //Current score

    private String      comboText;
    private Die[]       dice = new Die[5];         //Dice array

    private String      playerName;                //Player Name
    private Player.PlayerKind playerType;          //Type de joueur

    /**
     * Keys are scores compared against the running total. Values are shown beside each distance in
     * the advice text.
     */
    private HashMap     orderedScores;            //Liste ordonnée des scores pour les conseils

    // One timer thread runs every delayed task of the turn; it is cancelled when the activity is
    // destroyed.
    private final Timer timer = new Timer();

    private class ScoreDistance {
        int closestBelow, closestAbove;
        boolean exactMatch;

        public ScoreDistance(){
            // win_score stands for "nothing found". A field keeps it when no key lies on that
            // side.
            closestAbove = closestBelow = getResources().getInteger(R.integer.win_score);
            exactMatch = false;
        }
    }

    /**
     * Relance le dé automatiquement après un certain délai
     */
    private void scheduleAutoRoll() {
        timer.schedule(new RollTask(), getApplicationContext().getResources().getInteger(R.integer.autoRollDelay));
    }

    /**
     * Calcul les distances du score en paramètre
     *
     * @param score score à tester
     * @return les distances
     */
    private ScoreDistance computeDistances(int score) {

        ScoreDistance distances = new ScoreDistance();

        TreeSet<Integer> set = new TreeSet<>(orderedScores.keySet());

        for (int key : set) {

            // Only strictly positive distances count. An equal key sets exactMatch instead.
            if(key - score > 0 && key - score < distances.closestAbove)
                distances.closestAbove = key - score;

            if(score - key > 0 && score - key < distances.closestBelow)
                distances.closestBelow = score - key;

            if(score - key == 0)
                distances.exactMatch = true;
        }

        return distances;
    }

    /**
     * Retourne le seuil pour continuer après un lancer
     *
     * @return seuil pour continuer après un lancer
     */
    private int getThreshold() {

        // The threshold applies only while the player has no score yet. Afterwards any total can
        // be banked.
        if(initialScore == 0)
            return getResources().getInteger(R.integer.threshold);
        else
            return 0;
    }

    /**
     * Compte les dés non gardés
     *
     * @return le nombre de dés non gardés pour déterminer si on peut relancer n dés
     */
    private int countUnkept() {

        int count = 0;
        for (int i = 0; i < 5; i++)
            if (!dice[i].isKept()) count++;

        return count;
    }

    /**
     * Détermine si le joueur à le droit d'arrêter le jeu pour ce tour
     *
     * @return true si le score permet au joueur d'arrêter son lancer
     */
    private boolean canBank() {

        // Banking needs a nonzero multiple of 100 at or above the threshold. 350 cannot bank, and
        // 400 can if the threshold is at most 400.
        return (totalScore >= getThreshold()) && ((totalScore / 100) * 100 == totalScore) && totalScore != 0;

    }

    /**
     * Montre les conseils pour le joueur
     *
     * @param totalScore le score courant du joueur
     */
    private void showAdvice(int totalScore){
        String advice = "";

        TreeSet<Integer> set = new TreeSet<>(orderedScores.keySet());

        for (int key : set) {
            // Positive distances are scores above the total. Each match is prepended, so with keys
            // ascending the highest key is listed first.
            int distance = key - (totalScore);
            if(Math.abs(distance) < getResources().getInteger(R.integer.neighbour))
                advice = String.format("%4d : %s\n%s",
                                        distance, orderedScores.get(key), advice);
        }

        adviceText.setText(advice);
    }

    /**
     * Continue à lancer tant qu'il le faut
     *
     * @return true s'il faut relancer automatiquement
     */
    private boolean shouldAutoContinue() {

        // Order matters: an unbankable total always rerolls, before the robot kind is looked at.
        if(!canBank()) return true;                                        //Forcément puisque les dés doivent être lancés en totalité
        if(playerType == Player.PlayerKind.QUIET) return false;            //Le robot calme s'arrête dès qu'il le peut
        if(playerType == Player.PlayerKind.AGRESSIVE) {                    //Le test est le plus complexe pour cette IA

            ScoreDistance distances = computeDistances(initialScore + totalScore);

            // On ne continue pas si le total des scores dépasse le win_score ni si le score est actuellement nul
            if(totalScore + initialScore >= getResources().getInteger(R.integer.win_score))
                return false;
            if(initialScore == 0)
                return false;

            // On s'arrête si on est exactement au score d'un autre joueur
            if(distances.exactMatch)
                return false;

            // On continue si tous les dés sont gardés et que le score est inférieur à une certaine borne.
            if(totalScore <= getResources().getInteger(R.integer.continueThreshold) && countUnkept() == 0)
                return true;

            // On s'arrête lorsqu'il reste moins de trois dés à lancer afin de limiter le risque
            if(countUnkept() >= 3)
                return true;
        }

        // Every other case stops, including an aggressive robot with only one or two dice left to
        // roll.
        return false;
    }

    /**
     * Calcule le socre du joueur
     */
    public void scoreRoll(){
        //Reset turnScore
        turnScore=0;

        // Faces run from 1 to 6. With five dice at most one face can reach three of a kind, so
        // turnScore is assigned rather than added.
        for(int i = 1; i < 7; i++){ //Je tourne sur les résultats des dés
            int matching = 0; // Ce sera le nombre de dés
            for (int j = 0; j < 5; j++) { // 5 est le nombre de dés
                if (!dice[j].isKept() && dice[j].getValue() == i) { // Si le dé n'est pas gardé et porte la valeur i
                    matching++;
                }
            }
            if (matching>=3) {
                for (int j = 0; j < 5; j++) { // 5 est le nombre de dés
                    if (!dice[j].isKept() && dice[j].getValue() == i) { // Si le dé n'est pas gardé et porte la valeur i
                        // Matched dice are kept so the ones and fives passes below do not score
                        // them again.
                        dice[j].keep();
                    }
                }
                switch(matching){
                    case 5:
                        // Five of a kind is worth four times three of a kind, and four of a kind
                        // twice. Three 4s give 400 and five 4s give 1600.
                        turnScore = i*100*4;
                        comboText = String.format("%s%s%s %d", comboText, (comboText == "") ? "" : "\n", getResources().getString(R.string.quinte), i);
                        break;
                    case 4:
                        turnScore = i*100*2;
                        comboText = String.format("%s%s%s %d", comboText, (comboText == "") ? "" : "\n", getResources().getString(R.string.carre), i);
                        break;
                    case 3:
                        turnScore = i*100;
                        comboText = String.format("%s%s%s %d", comboText, (comboText == "") ? "" : "\n", getResources().getString(R.string.brelan), i);
                        break;
                }
                if(i==1){
                    // Ones are scaled by three_one_ratio, so three ones give 100 *
                    // three_one_ratio.
                    turnScore=turnScore/i*getResources().getInteger(R.integer.three_one_ratio);
                }
                comboText = String.format("%s : %d pts", comboText, turnScore);
            }
        }

        boolean allDifferent = false;
        HashMap count = new HashMap();

        for (int j = 0; j < 5; j++) { // 5 est le nombre de dés
            if (!dice[j].isKept()) {
                count.put(dice[j].getValue(), 0);
            }
        }
        // Five distinct keys means all five dice are unkept and all differ, so no combo was kept
        // this roll.
        if (count.keySet().size() == 5) {
            // Les cinq dés ont des valeurs différentes
            allDifferent = true;
        }
        // Excluding the pair 1 and 6 leaves only 1-2-3-4-5 or 2-3-4-5-6.
        if (allDifferent && !(count.containsKey(1) && count.containsKey(6))) {
            // All dice are kept, so the 1 or 5 inside the straight is not scored again below.
            for (int j = 0; j < 5; j++) { // 5 est le nombre de dés
                dice[j].keep();
            }
            turnScore += getResources().getInteger(R.integer.suite_value);
            comboText = String.format("%s%s%s : %d pts", getApplicationContext().getString(R.string.suite),
                                                         comboText, (comboText == "") ? "" : "\n",
                                                         getResources().getInteger(R.integer.suite_value));
        }

        for(int i=0; i< 5;i++){
            // Single ones, then single fives left after the combos, are scored one by one and
            // kept.
            if(!dice[i].isKept() && dice[i].getValue()==1){//if the die is not kept and 1 is its value
                turnScore += getResources().getInteger(R.integer.one_value);    //Points for the value 1
                dice[i].keep();                          //Keep the die
                comboText = String.format("%s%s%s", comboText,
                                                    (comboText == "") ? "" : "\n", "1 : 100 pts");
            }
        }

        for(int i=0; i< 5;i++){
            if(!dice[i].isKept() && dice[i].getValue()==5){//if the die is not kept and 5 is its value
                turnScore += getResources().getInteger(R.integer.five_value);      //Points for the value 5
                dice[i].keep();                          //Keep the die
                comboText = String.format("%s%s%s", comboText,
                                                    (comboText == "") ? "" : "\n", "5 : 50 pts");
            }
        }

        totalScore+=turnScore;                           //Sum of roll scores

        scoreText.setText(String.format("%s : %d (%d)", playerName, totalScore, initialScore + totalScore)); //Display the result

        if(canBank()) {
            scoreText.setBackgroundColor(Color.GREEN);
            scoreText.setTextColor(Color.BLACK);
            if (playerType == Player.PlayerKind.HUMAN) stopButton.setVisibility(View.VISIBLE);
            lostPoints= totalScore;
        }else{
            scoreText.setBackgroundColor(Color.RED);
            scoreText.setTextColor(Color.WHITE);
            stopButton.setVisibility(View.INVISIBLE);

        }

        // Once a bankable total passes win_score, further rolling is hidden, and stays hidden below.
        if(canBank() && initialScore + totalScore > getResources().getInteger(R.integer.win_score)) rollButton.setVisibility(View.INVISIBLE);

        // Hints are prepended, so the threshold hint ends up above the fifty-points hint.
        if(totalScore%100!=0)
            comboText = String.format("%s\n%s", getApplicationContext().getString(R.string.continue50), comboText);
        if(totalScore < getThreshold())
            comboText = String.format("%s %d\n%s", getApplicationContext().getString(R.string.continueThreshold),
                    getThreshold(), comboText);

        showAdvice(totalScore + initialScore);

        learnText.setText(comboText);

        // A roll with no scoring die ends the turn. The total is lost, and after noPointDelay the
        // activity returns RESULT_CANCELED.
        if(turnScore == 0) { // On a tout perdu : arrêt du jeu !
            learnText.setText(getResources().getString(R.string.noPoint));
            totalScore = 0;
            timer.schedule(new StopTask(false),
                    getApplicationContext().getResources().getInteger(R.integer.noPointDelay));
        } else {

            // Robots decide on their own. shouldAutoContinue returns false only when canBank
            // holds, so StopTask(true) ends in a successful bank.
            if (playerType != Player.PlayerKind.HUMAN) { // Si ce n'est pas un humain
                if(shouldAutoContinue()) {
                    scheduleAutoRoll();
                } else {
                    timer.schedule(new StopTask(true),
                            getApplicationContext().getResources().getInteger(R.integer.noPointDelay));
                }
            } else if (rollButton.getVisibility() != View.INVISIBLE) {
                rollButton.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Timer tasks run on the timer's thread. Each one hands its work to the UI thread because it
     * touches views.
     */
    class ScoreTask extends TimerTask {
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scoreRoll();
                }
            });
        }
    }

    class RollTask extends TimerTask {
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rollDice();

                }
            });
        }
    }

    /**
     * When won is true the turn banks through finishWithScore. When false it returns
     * RESULT_CANCELED with score 0 and the lost points.
     */
    class StopTask extends TimerTask {
        private boolean won;

        public StopTask(boolean won) {
            super();
            this.won = won;
        }

        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (won) {
                        finishWithScore();
                    } else {
                        getIntent().putExtra("score", 0);
                        getIntent().putExtra("lostpoints", lostPoints);
                        setResult(Activity.RESULT_CANCELED, getIntent());
                        finish();
                    }
                }
            });
        }
    }

    //Launches the 5 dice
    public void rollDice() {
        comboText = "";
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        //Vibrate, then roll only the dice that are not kept
        v.vibrate(80);
        // Only unkept dice are rerolled. Kept dice hold their faces.
        for (int i = 0; i < 5; i++) if(!dice[i].isKept()) dice[i].roll();

        //IF all die are kept, roll all
        if(dice[0].isKept() && dice[1].isKept()&& dice[2].isKept()&& dice[3].isKept()&& dice[4].isKept()) {for(int i=0;i<5;i++) dice[i].roll();}
        // Attendre 450 millisecondes puis lancer le calcul des points
        // Both buttons stay gone until scoring runs 450 ms later, so a second tap cannot roll
        // mid-way.
        rollButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);

        timer.schedule(new ScoreTask(), 450);
    }

    public void finishWithScore() {

        // Does nothing unless the total can be banked, so the activity stays open.
        if(canBank()) {
            Intent intent = getIntent();
            intent.putExtra("score", totalScore);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * The turn ends only by banking or by a roll that scores nothing.
     */
    @Override
    public void onBackPressed() {
        // Pour empêcher l'utilisateur de terminer cette activité par inadvertance
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Avoids problems on device rotation
        if(savedInstanceState != null){
            totalScore = savedInstanceState.getInt("TOTAL_SCORE");
            lostPoints = savedInstanceState.getInt("LOST_POINTS");
            dice = (Die []) savedInstanceState.getSerializable("DICE_LIST");

        }
        orderedScores = new HashMap();
        setContentView(R.layout.dice_layout);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        // Récupération de l'intent et du nom de joueur
        Intent intent = getIntent();
        playerName = intent.getStringExtra("player");
        // A missing extra gives -1. Being nonzero, it waives the threshold.
        initialScore = intent.getIntExtra("initial_score", -1);
        playerType = (Player.PlayerKind)intent.getSerializableExtra("player_type");

        orderedScores = (HashMap) intent.getSerializableExtra("orderedScoreList");

        // Restored dice keep their faces and kept state; only a new turn gets new dice.
        if(savedInstanceState == null)
            for(int i = 0; i < 5; i++)
                dice[i] = new Die(getApplicationContext());

        dice[0].setImageView((ImageView) findViewById(R.id.img1));
        dice[1].setImageView((ImageView) findViewById(R.id.img2));
        dice[2].setImageView((ImageView) findViewById(R.id.img3));
        dice[3].setImageView((ImageView) findViewById(R.id.img4));
        dice[4].setImageView((ImageView) findViewById(R.id.img5));

        scoreText = (TextView)findViewById(R.id.scoreText);

        scoreText.setText(String.format("%s : %d (%d)", playerName, totalScore, initialScore +totalScore));

        rollButton = (Button)findViewById(R.id.rollButton); //Roll Button
        stopButton = (Button)findViewById(R.id.stopButton); //Stop Button
        adviceText = (TextView) findViewById(R.id.adviceTextView);

        learnText = (TextView) findViewById(R.id.learnTextView);

        stopButton.setVisibility(View.INVISIBLE);

        showAdvice(initialScore);

        rollButton.setOnClickListener(new View.OnClickListener() { //register listener
            @Override
            public void onClick(View v) {
                rollDice();
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {//register listener
            @Override
            public void onClick(View v) {
                finishWithScore();//Terminates the activity
            }
        });

       // Robots get no buttons. The first roll is scheduled after autoRollDelay, and later ones
       // come from scoreRoll.
       if(playerType != Player.PlayerKind.HUMAN) {
            rollButton.setVisibility(View.INVISIBLE);
            stopButton.setVisibility(View.INVISIBLE);
            scheduleAutoRoll();
        }
}


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Enregistrer l'état de l'interface
        savedInstanceState.putInt("TOTAL_SCORE", totalScore);
        savedInstanceState.putInt("LOST_POINTS", lostPoints);
        // The dice array is stored as a Serializable, so Die must stay serializable.
        savedInstanceState.putSerializable("DICE_LIST", dice);

        // Toujours appeler la classe mère...
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }
}
