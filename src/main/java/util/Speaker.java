/*
 * Wraps one TextToSpeech engine, with this object as its init listener, and switches it to French
 * only after a successful init.
 */
package util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Says texts aloud in French with Android's TextToSpeech.
 */
public class Speaker implements TextToSpeech.OnInitListener {
    private final TextToSpeech tts;

    public Speaker(Context context) {
        tts = new TextToSpeech(context, this);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) tts.setLanguage(Locale.FRENCH);
    }

    public void speak(String text) {
        // QUEUE_ADD appends each text behind any still being spoken, so successive calls are heard
        // in order.
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
    }
}
