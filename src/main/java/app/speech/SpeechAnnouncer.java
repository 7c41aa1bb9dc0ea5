/*
 * Speaks timing announcements through the platform text-to-speech engine, bound to whichever
 * timing activity matches the current session type. Construction starts the engine asynchronously.
 * onInit later applies the system language and, if voice data is missing, opens the engine's data
 * installer from that same activity. speak queues phrases one behind another, and shutdown
 * releases the engine.
 */
package app.speech;

import android.content.Intent;
import android.content.res.Resources;
import android.speech.tts.TextToSpeech;

import com.sysatra.apps.racerecorder.Activities.AccelerationTimingActivity;
import com.sysatra.apps.racerecorder.Activities.CircuitTimingActivity;
import com.sysatra.apps.racerecorder.Application.App;

import java.util.Locale;

public class SpeechAnnouncer implements TextToSpeech.OnInitListener {
    private TextToSpeech tts;

    /**
     * Only CIRCUIT and ACCELERATION sessions create an engine; any other session type leaves tts
     * null.
     */
    public SpeechAnnouncer() {
        switch (App.getSessionType()) {
            case CIRCUIT:
                tts = new TextToSpeech(CircuitTimingActivity.getActivity(), this);
                break;
            case ACCELERATION:
                tts = new TextToSpeech(AccelerationTimingActivity.getActivity(), this);
                break;
        }
    }

    public void shutdown() {
        tts.shutdown();
    }

    public void speak(String text) {
        // Empty strings are skipped, so no pause is queued for them either.
        if (text.length() != 0) {
            tts.speak(text, TextToSpeech.QUEUE_ADD, null);
            // Each phrase is followed by a queued one-second silence, which keeps consecutive
            // announcements apart.
            tts.playSilence(1000,TextToSpeech.QUEUE_ADD,null);
        }
    }

     @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            try {
                // The device's system locale is used, not the configuration of the app's own
                // resources.
                Locale defaultLocale = Resources.getSystem().getConfiguration().locale;
                int result = tts.setLanguage(defaultLocale);
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    switch(App.getSessionType()) {
                        case CIRCUIT:
                            CircuitTimingActivity.getActivity().startActivity(installIntent);
                            break;
                        case ACCELERATION:
                            AccelerationTimingActivity.getActivity().startActivity(installIntent);
                            break;
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

}
