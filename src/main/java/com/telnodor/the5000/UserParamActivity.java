/*
 * Edits one player's settings: the player kind (human, quiet robot or aggressive robot), whether
 * the player is active, and a count picked on a seek bar from 0 up to the number passed in.
 * onCreate reads the "player", "playerType", "playerActive" and "playerNbLife" extras from the
 * launching intent, fills the views and attaches listeners. The save button writes "playerType",
 * "playerActive" and "playerNewNbLife" back onto that intent with RESULT_OK, and Back returns
 * RESULT_CANCELED.
 */
package com.telnodor.the5000;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

public class UserParamActivity extends Activity implements View.OnClickListener {

    // Les variables
    // Interface
    TextView                nameView;
    Spinner                 typeSpinner;
    LinearLayout            lifeLayout;
    TextView                lifeText;
    SeekBar                 lifeSeekBar;
    ToggleButton            activeToggle;
    Button                  saveButton;

    // Autre
    boolean                 ready = false;
    /**
     * Set from the intent in onCreate, where it defaults to true when the extra is absent.
     */
    Boolean                 playerActive = false;
    /**
     * Upper bound of the seek bar. It is 0 when the extra is absent, which keeps the count panel
     * hidden.
     */
    int                     nbLife = 0;





    @Override
    public void onBackPressed() {
        // Sends the launching intent back unchanged, so the caller receives none of the edited
        // values.
        final Intent intent = getIntent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_param);

        // Récupération des éléments
        nameView        = findViewById(R.id.userParamName);
        typeSpinner     = findViewById(R.id.userParamSpinner);
        lifeLayout      = findViewById(R.id.userParamLifeLayout);
        lifeText        = findViewById(R.id.userParamtextView);
        lifeSeekBar     = findViewById(R.id.userParamSeekBar);
        activeToggle    = findViewById(R.id.userParamToggle);
        saveButton      = findViewById(R.id.userParamButton);

        // Initialisation du context
        Context context = getApplicationContext();

        // Possibilité de gérer les intents
        Intent intent=getIntent();
        nameView.setText(intent.getStringExtra("player"));
        // Enum.valueOf throws when the extra is absent or is not the name of a PlayerKind
        // constant, so the caller must always send a valid name.
        Player.PlayerKind playerKind = Player.PlayerKind.valueOf(intent.getStringExtra("playerType"));

        // Initialisation des valeurs à afficher sur l'interface
        playerActive = intent.getBooleanExtra("playerActive",true);
        nbLife = intent.getIntExtra("playerNbLife", 0);

        // Réglages des seekbar et toggleButton
        lifeSeekBar.setMax(nbLife);
        lifeSeekBar.setProgress(lifeSeekBar.getMax());
        // The plural "s" is added only for counts above 1, so 0 and 1 stay singular.
        lifeText.setText(String.format("%d %s%s", lifeSeekBar.getMax(), getResources().getString(R.string.roll), (lifeSeekBar.getMax() > 1 ? "s" : "")));
        lifeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for every progress change, so the label always matches the bar.
                lifeText.setText(String.format("%d %s%s", progress, getResources().getString(R.string.roll), (progress > 1 ? "s" : "")));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        activeToggle.setChecked(playerActive);
        activeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Animation animation;

                // The panel slides in from below only when the toggle is on and there is at least
                // one to choose. Otherwise it slides out and is hidden at the end.
                if (isChecked && nbLife > 0)  {
                    lifeLayout.setVisibility(View.VISIBLE);
                    animation = new TranslateAnimation(0, 0,
                            lifeLayout.getHeight(), 0);
                    // Fill-after keeps the panel where the 1000 ms slide ends, rather than
                    // snapping back.
                    animation.setFillAfter(true);
                    animation.setDuration(1000);

                } else {
                    animation = new TranslateAnimation(0, 0, 0,
                            lifeLayout.getWidth());
                    animation.setDuration(1000);
                    animation.setFillAfter(true);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The panel becomes GONE only once the slide-out finishes, so it stays
                            // visible while it moves.
                            lifeLayout.setVisibility(View.GONE);
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
                lifeLayout.startAnimation(animation);
            }
        });

        // Sets the starting state without animation, using the same rule as the toggle: the panel
        // is hidden when the player is inactive or there is nothing to choose.
        if(!playerActive || nbLife < 1)  {
            lifeLayout.setVisibility(View.GONE);
        }

        // Nom des types de joueur
        String[] items = {  context.getResources().getString(R.string.human),
                context.getResources().getString(R.string.quietRobot),
                context.getResources().getString(R.string.agressiveRobot)
        };

        // Création de l'adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);

        typeSpinner.setAdapter(adapter);

        switch(playerKind) {
            case HUMAN:
                typeSpinner.setSelection(0);
                break;
            case QUIET:
                typeSpinner.setSelection(1);
                break;
            case AGRESSIVE:
                typeSpinner.setSelection(2);
                break;

        }
        // Sauvegarde du nouveau statut
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = getIntent();
                // HUMAN is the default for any position outside 0 to 2, such as -1 when nothing is
                // selected.
                Player.PlayerKind newPlayerKind = Player.PlayerKind.HUMAN;
                switch(typeSpinner.getSelectedItemPosition()){
                    case 0:
                        newPlayerKind = Player.PlayerKind.HUMAN;
                        break;
                    case 1:
                        newPlayerKind = Player.PlayerKind.QUIET;
                        break;
                    case 2:
                        newPlayerKind = Player.PlayerKind.AGRESSIVE;
                        break;
                }
                // The kind is sent as its enum name, the same string form this activity reads in.
                // The chosen count goes under "playerNewNbLife", so on the returned intent it sits
                // next to the original "playerNbLife".
                intent.putExtra("playerType", newPlayerKind.name());
                intent.putExtra("playerActive", activeToggle.isChecked());
                intent.putExtra("playerNewNbLife", lifeSeekBar.getProgress());
                setResult(RESULT_OK, intent);

                finish();
            }
        });
    }
}
