/*
 * Lets the user build a non-negative point total in steps of 100, 500 and 1000 for the player
 * named in the launching intent's "player" extra, then hands that total back to the caller. Every
 * button goes through onClick, which changes score and redraws it. The confirm button puts the
 * total in the intent's "score" extra with RESULT_OK, while Back returns RESULT_CANCELED.
 */
package com.telnodor.the5000;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AddPointActivity extends Activity implements View.OnClickListener {

    // Les variables
    // Interface
    TextView                scoreView;
    TextView                nameView;
    Button                  plus100Button;
    Button                  minus100Button;
    Button                  plus500Button;
    Button                  minus500Button;
    Button                  plus1000Button;
    Button                  minus1000Button;
    Button                  confirmButton;

    /**
     * Starts at 0 and is kept at or above 0 by the minus buttons.
     */
    int                     score = 0;                              // Le score



    @Override
    public void onBackPressed() {
        // Returns the launching intent with its extras unchanged, so the caller gets no "score".
        final Intent intent = getIntent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // A minus button subtracts only when the score covers its step, so the total never goes
        // negative. At 300, minus 500 leaves 300 and minus 100 gives 200.
        switch (v.getId()) {
            case R.id.button100plus:
                this.score += 100; break;
            case R.id.button100minus:
                if(this.score >= 100)
                    this.score -= 100;
                break;
            case R.id.button500plus:
                this.score += 500;
                break;
            case R.id.button500minus:
                if(this.score >= 500)
                    this.score -= 500;
                break;
            case R.id.button1000plus:
                this.score += 1000;
                break;
            case R.id.button1000minus:
                if(this.score >= 1000)
                    this.score -= 1000;
                break;
            case R.id.addPointButton:
                // The result travels on the same intent that started this activity, so the extras
                // it came with, such as "player", go back alongside "score".
                final Intent intent = getIntent();
                intent.putExtra("score", this.score);
                setResult(RESULT_OK, intent);
                finish(); // Fin de l'activité
        }
        // The confirm case has no break, so it also reaches this line and the display is refreshed
        // even as the activity finishes.
        scoreView.setText(String.format("%d", this.score));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_point);

        // Récupération des éléments
        nameView        = findViewById(R.id.addPointName);
        scoreView       = findViewById(R.id.addPoint);

        plus100Button   = findViewById(R.id.button100plus);
        minus100Button  = findViewById(R.id.button100minus);
        plus500Button   = findViewById(R.id.button500plus);
        minus500Button  = findViewById(R.id.button500minus);
        plus1000Button  = findViewById(R.id.button1000plus);
        minus1000Button = findViewById(R.id.button1000minus);

        confirmButton   = findViewById(R.id.addPointButton);

        // Fourniture d'action
        plus100Button.setOnClickListener(this);
        minus100Button.setOnClickListener(this);
        plus500Button.setOnClickListener(this);
        minus500Button.setOnClickListener(this);
        plus1000Button.setOnClickListener(this);
        minus1000Button.setOnClickListener(this);
        confirmButton.setOnClickListener(this);


        // Possibilité de gérer les intents
        final Intent intent=getIntent();
        nameView.setText(intent.getStringExtra("player"));

    }
}
