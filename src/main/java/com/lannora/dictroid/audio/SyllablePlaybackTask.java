/*
 * Walks the syllable list on the audio thread. At each offset it asks the repository for a clip,
 * decodes it with its source's shared decoder into the sink, and advances by the number of
 * syllables the clip covers. Cancellation is checked before each lookup and also through the
 * sink's negative results.
 */
package com.lannora.dictroid.audio;

import android.content.Context;
import android.util.Pair;

import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.Log;
import com.lannora.dictroid.word.zh.ZhSyllableEntry;

import java.io.IOException;
import java.util.List;

/**
 * Plays syllables one after another: finds the clip of each (which may cover several syllables)
 * in the installed voice packs, decodes it and writes its PCM. A syllable without a clip is
 * skipped.
 */
public class SyllablePlaybackTask extends PlaybackTask {

    private static final String TAG = "SyllablePlaybackTask";

    private final List<ZhSyllableEntry> syllables;

    private final Language language;

    private final AudioRepository repository;

    public SyllablePlaybackTask(List<ZhSyllableEntry> syllables, Language language,
                                AudioRepository repository, Context context) {
        this.syllables = syllables;
        this.language = language;
        this.repository = repository;
    }

    @Override
    protected void run(PcmSink sink) {
        int offset = 0;
        while (offset < syllables.size() && !isCancelled()) {
            Pair<AudioClip, Integer> found = repository.findPronunciation(syllables, offset);
            if (found == null) {
                Log.d(TAG, language + ": no audio for " + syllables.get(offset));
                offset++;
                continue;
            }
            AudioClip clip = found.first;
            try {
                int result = clip.getSource().getDecoder().decode(clip.getData(), sink, null);
                // A negative result while cancelled means the sink aborted, so the rest of the
                // list is dropped; otherwise the failure only skips this clip.
                if (result < 0 && isCancelled()) {
                    return;
                } else if (result < 0) {
                    Log.w(TAG, "Unable to decode " + clip);
                }
            } catch (IOException e) {
                Log.w(TAG, "Unable to read " + clip, e);
            }
            // Advances at least one, so a covered count of zero cannot loop forever; a clip
            // covering two syllables at offset 0 moves on to offset 2.
            offset += Math.max(1, found.second);
        }
    }
}
