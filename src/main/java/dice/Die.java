package dice;

import android.content.Context;
import android.widget.ImageView;

import com.telnodor.the5000.R;

import java.io.Serializable;
import java.util.Random;

/**
 * One die: its face, whether it is kept, and the ImageView that shows both.
 */
public class Die implements Serializable {
    private static final int[] FACES = {R.drawable.die1, R.drawable.die2, R.drawable.die3,
            R.drawable.die4, R.drawable.die5, R.drawable.die6};
    private static final Random random = new Random();

    private int value = 1;
    private boolean kept = false;
    private transient ImageView imageView;

    public Die(Context context) {
    }

    public void setImageView(ImageView view) {
        imageView = view;
        show();
    }

    /**
     * Gives a random face from 1 to 6 and frees the die.
     */
    public void roll() {
        value = random.nextInt(6) + 1;
        kept = false;
        show();
    }

    public void keep() {
        kept = true;
        show();
    }

    public boolean isKept() {
        return kept;
    }

    public int getValue() {
        return value;
    }

    // A kept die is shown faded.
    private void show() {
        if (imageView == null) return;
        imageView.setImageResource(FACES[value - 1]);
        imageView.setAlpha(kept ? 0.35f : 1f);
    }
}
