/*
 * Stand-in for the NetEase IM SDK's audio recorder (the service runs in process, see
 * com.netease.nimlib.sdk.NimServer). There is no microphone here: a recording is a real AAC (ADTS)
 * file in the cache folder, holding silence as long as the recording lasted.
 */
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecorder {
    /** Mono AAC-LC at 8000 Hz: 1024 samples (128 ms) a frame. */
    private static final int SAMPLE_RATE = 8000, FRAME_SAMPLES = 1024;
    /** An ADTS header (frame length 11) and a raw block with one empty channel element. */
    private static final byte[] SILENT_FRAME = {(byte) 0xFF, (byte) 0xF1, 0x6C, 0x40, 0x01, 0x7F, (byte) 0xFC, 0, 0, 0, 7};

    private final Context context;
    private final RecordType recordType;
    private final int maxDuration;
    private final IAudioRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable maxTimer = new Runnable() {
        @Override
        public void run() {
            callback.onRecordReachedMaxTime(maxDuration);
        }
    };
    private File file;
    private long start;
    private boolean recording;

    /** maxDuration in seconds. */
    public AudioRecorder(Context context, RecordType recordType, int maxDuration, IAudioRecordCallback callback) {
        this.context = context;
        this.recordType = recordType;
        this.maxDuration = maxDuration;
        this.callback = callback;
    }

    public boolean isRecording() {
        return recording;
    }

    public void startRecord() {
        if (recording) {
            return;
        }
        callback.onRecordReady();
        try {
            file = File.createTempFile("nim_", ".aac", context.getCacheDir());
        } catch (IOException e) {
            callback.onRecordFail();
            return;
        }
        start = SystemClock.elapsedRealtime();
        recording = true;
        handler.postDelayed(maxTimer, maxDuration * 1000L);
        callback.onRecordStart(file, recordType);
    }

    /** Ends the recording: kept, or thrown away when cancel is set. */
    public void completeRecord(boolean cancel) {
        if (recording) {
            end(cancel ? -1 : SystemClock.elapsedRealtime() - start);
        }
    }

    /** Ends the recording with the given length in seconds (after the maximum time is reached). */
    public void handleEndRecord(boolean isSuccess, int duration) {
        if (recording) {
            end(isSuccess ? duration * 1000L : 0);
        }
    }

    private void end(long millis) {
        recording = false;
        handler.removeCallbacks(maxTimer);
        if (millis < 0) {
            file.delete();
            callback.onRecordCancel();
        } else if (millis == 0 || !write(millis)) {
            file.delete();
            callback.onRecordFail();
        } else {
            callback.onRecordSuccess(file, millis, recordType);
        }
    }

    private boolean write(long millis) {
        long frames = (millis * SAMPLE_RATE / 1000 + FRAME_SAMPLES - 1) / FRAME_SAMPLES;
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (long i = 0; i < frames; i++) {
                out.write(SILENT_FRAME);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
