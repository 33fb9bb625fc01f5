/*
 * Plays through one AudioTrack in 16-bit PCM stream mode, fed from a single daemon worker thread.
 * play cancels the running task, records the new one in the volatile current field it shares with
 * the worker, and queues it. The worker pipes the task's PCM into the track through a PcmSink that
 * refuses data after cancel. kill must be the last call.
 */
package com.lannora.dictroid.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.lannora.dictroid.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Plays items on an {@link AudioTrack} in the format of an audio source, one task at a time on
 * its own thread. A new play stops the one before.
 *
 * @param <T> what is played
 */
public abstract class AudioTrackPlayer<T> {

    private static final String TAG = "AudioTrackPlayer";

    protected final Context context;

    private final AudioTrack track;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "audio");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    /**
     * The task playing or waiting to play, or null.
     */
    private volatile PlaybackTask current;

    /**
     * @param minSampleRate the lowest sample rate the track is made with
     * @throws AudioPlayer.PlaybackException if there is no audio source (no voice pack)
     * @throws IllegalStateException if the track cannot be made
     */
    protected AudioTrackPlayer(AudioSource source, int minSampleRate, Context context) {
        if (source == null) {
            throw new AudioPlayer.PlaybackException("No voice pack installed");
        }
        this.context = context;
        // The track runs at no less than minSampleRate, e.g. 22050 Hz for a 16000 Hz pack with a
        // 22050 minimum; one channel maps to mono, and any other count to stereo.
        int sampleRate = Math.max(minSampleRate, source.getSampleRate());
        int channels = source.getChannelCount() == 1 ? AudioFormat.CHANNEL_OUT_MONO
                : AudioFormat.CHANNEL_OUT_STEREO;
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channels,
                AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channels,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 4096), AudioTrack.MODE_STREAM);
        // A track that failed to initialize is released before throwing, since no reference to it
        // escapes.
        if (track.getState() != AudioTrack.STATE_INITIALIZED) {
            track.release();
            throw new IllegalStateException("AudioTrack not initialized for " + source);
        }
    }

    protected abstract PlaybackTask createTask(T item);

    public void play(T item) {
        stop();
        final PlaybackTask task = createTask(item);
        // Set before queueing so that isPlaying is true at once and a stop before the worker
        // starts still cancels this task.
        current = task;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A task stopped while it waits in the queue never starts the track.
                    if (task.isCancelled()) {
                        return;
                    }
                    track.play();
                    task.run(new PcmSink() {
                        @Override
                        public int write(byte[] data, int offset, int length) {
                            // After a cancel, -1 tells the writer to abort, as PcmSink defines,
                            // instead of feeding a paused track.
                            return task.isCancelled() ? -1 : track.write(data, offset, length);
                        }

                        @Override
                        public byte[] createBuffer() {
                            return null;
                        }
                    });
                    // A cancelled task's track was already paused and flushed by stop, so only a
                    // task that ran to its end stops the track here.
                    if (!task.isCancelled()) {
                        track.stop();
                    }
                } catch (RuntimeException e) {
                    Log.w(TAG, "Playback failed", e);
                } finally {
                    // A newer play may already have replaced current, so only this task's own
                    // entry is cleared.
                    if (current == task) {
                        current = null;
                    }
                }
            }
        });
    }

    public boolean isPlaying() {
        return current != null;
    }

    public void stop() {
        PlaybackTask task = current;
        if (task != null) {
            task.cancel();
            current = null;
            track.pause();
            track.flush();
        }
    }

    /**
     * Stops and releases the track; the player cannot play again.
     */
    public void kill() {
        stop();
        // Queued behind any running task, so the track is released only once the worker stops
        // writing to it; after shutdown the executor takes no more plays.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                track.release();
            }
        });
        executor.shutdown();
    }
}
