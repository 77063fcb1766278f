package com.telnodor.the5000;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the rules of the game. Back returns to the game.
 */
public class RuleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule);
    }
}
