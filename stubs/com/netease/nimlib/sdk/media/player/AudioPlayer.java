/*
 * Stand-in for the NetEase IM SDK's audio player (the service runs in process, see
 * com.netease.nimlib.sdk.NimServer). There is no sound device here: it reads the AAC (ADTS) file's
 * frames for its length, holds the audio focus of the given stream while it "plays", and tells the
 * listener when it is ready, done, interrupted, or when the file can't be played.
 */
package com.netease.nimlib.sdk.media.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioPlayer implements AudioManager.OnAudioFocusChangeListener {
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private final AudioManager audioManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            release();
            listener.onCompletion();
        }
    };
    private OnPlayListener listener;
    private String path;
    private boolean playing;

    public AudioPlayer(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String path) {
        this.path = path;
    }

    public void start(int audioStreamType) {
        stop();
        long millis = duration(path);
        if (millis <= 0) {
            listener.onError("not a playable AAC file: " + path);
            return;
        }
        audioManager.requestAudioFocus(this, audioStreamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        playing = true;
        listener.onPrepared();
        listener.onPlaying(0);
        handler.postDelayed(completion, millis);
    }

    public void stop() {
        if (playing) {
            release();
            listener.onInterrupt();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange < 0) {
            stop();
        }
    }

    private void release() {
        playing = false;
        handler.removeCallbacks(completion);
        audioManager.abandonAudioFocus(this);
    }

    /** The length in ms of an ADTS stream, from its frame headers; 0 if the file isn't one. */
    private static long duration(String path) {
        long samples = 0;
        int rate = 0;
        byte[] header = new byte[7];
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            while (true) {
                try {
                    in.readFully(header);
                } catch (EOFException end) {
                    break;
                }
                if ((header[0] & 0xFF) != 0xFF || (header[1] & 0xF0) != 0xF0) {
                    return 0;
                }
                rate = SAMPLE_RATES[Math.min(12, (header[2] >> 2) & 0x0F)];
                int length = ((header[3] & 0x03) << 11) | ((header[4] & 0xFF) << 3) | ((header[5] & 0xE0) >> 5);
                in.skipBytes(length - 7);
                samples += 1024L * ((header[6] & 0x03) + 1);
            }
        } catch (IOException e) {
            return 0;
        }
        return rate == 0 ? 0 : samples * 1000 / rate;
    }
}
