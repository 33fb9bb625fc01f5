/*
 * Drives ZhTtsManager end to end under Robolectric. manager builds it from the language's
 * installed audio plugins; play starts a WordAudioPlayer, collects the PCM written to every
 * AudioTrack through a shadow listener, and reads the pitch of each 0.1 s clip to tell which
 * recording played. Each installed clip is one tone of its own pitch, so a sequence of frequencies
 * spells out the syllables chosen. When no pack covers a word the system TextToSpeech is used
 * instead; spoken completes its start-up by hand and returns what it said. Every player handed to
 * play is killed after each test.
 */
package com.lannora.dictroid.lang.zh.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.Pair;

import com.hanpingchinese.common.audio.PluginEntry;
import com.hanpingchinese.common.dict.LocalDictProvider;
import com.hanpingchinese.soundboard.SoundKind;
import com.lannora.dictroid.audio.AacDecoderTest;
import com.lannora.dictroid.audio.VoicePacks;
import com.lannora.dictroid.framework.Framework;
import com.lannora.dictroid.lang.pinyin.MandarinLanguage;
import com.lannora.dictroid.lang.yue.CantoneseAudioSource;
import com.lannora.dictroid.lang.yue.CantoneseSoundboard;
import com.lannora.dictroid.lang.zh.ChineseLanguageHost;
import com.lannora.dictroid.stubs.AacCodec;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.word.zh.HanziWord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Words played as the app plays them: through ZhTtsManager, with the recorded voice of the
 * installed packs (PCM reaching the AudioTrack) or the system text-to-speech.
 */
@RunWith(RobolectricTestRunner.class)
public class ZhTtsManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Shared sink for all PCM written to any AudioTrack. play resets it before each word, so only
     * that word's audio is measured.
     */
    private final ByteArrayOutputStream track = new ByteArrayOutputStream();

    private final ShadowAudioTrack.OnAudioDataWrittenListener listener =
            new ShadowAudioTrack.OnAudioDataWrittenListener() {
                @Override
                public void onAudioDataWritten(AudioTrack audioTrack, byte[] data, AudioFormat f) {
                    track.write(data, 0, data.length);
                }
            };

    /**
     * Players handed to play, kept so that tearDown can kill each one.
     */
    private final List<WordAudioPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        AacCodec.register();
        // The listener is added here and removed in tearDown because ShadowAudioTrack holds
        // listeners statically; left in place, it would keep collecting audio in later tests.
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(listener);
        // Clears any dictionary a test installed with setInstance, so later tests again find no
        // other readings.
        LocalDictProvider.setInstance(null);
        for (WordAudioPlayer player : players) {
            player.kill();
        }
    }

    /**
     * @return the manager the app makes for the language: over the known voice of the language
     */
    private ZhTtsManager manager(Language language) {
        List<ZhAudioPlugin> plugins = new ArrayList<>();
        // Only plugins whose key equals the language code go to the player, so the Mandarin
        // manager never uses the yue pack and the reverse.
        for (ZhAudioEntry entry : PluginEntry.getAll(ZhAudioEntry.class)) {
            if (entry.getKey().equals(language.getCode())) {
                plugins.add(entry.getPlugin());
            }
        }
        return new ZhTtsManager(language.createAudioPlayer(plugins, context), language, context);
    }

    private static HanziWord word(Language language, String hanzi, String reading) {
        // Both scripts get the same hanzi; for playback only the language and the reading matter.
        return (language == Language.CMN ? MandarinLanguage.getInstance()
                : CantoneseAudioSource.getInstance()).createWord(hanzi, hanzi, reading);
    }

    private void installVoices() throws Exception {
        // One clip per reading, each at the pitch listed in the tests. zhong1guo2 is a whole-word
        // clip installed beside its two syllables.
        VoicePacks.install(context, "cmn", true, "ni3", "hao3", "bu4", "bu2", "shi4", "yi1",
                "yi2", "ge4", "zhong1", "guo2", "zhong1guo2");
        VoicePacks.install(context, "yue", false, "nei5", "hou2");
    }

    private void installTextToSpeech() {
        // A fake engine service that answers the TTS intent lets TextToSpeech bind to something.
        // Both Chinese locales are made available so that either language's speech can start.
        ComponentName engine = new ComponentName("org.example.tts", "org.example.tts.Engine");
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(engine);
        shadowOf(context.getPackageManager()).addIntentFilterForService(engine,
                new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE));
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        ShadowTextToSpeech.addLanguageAvailability(new Locale("zh", "HK"));
    }

    /**
     * Plays the word and waits for the recorded voice to finish.
     *
     * @return the frequency of each 0.1 s clip that reached the AudioTrack, in order
     */
    private int[] play(WordAudioPlayer player) throws InterruptedException {
        players.add(player);
        track.reset();
        player.play();
        // Polls up to 500 times at 10 ms, about 5 s, and stops as soon as the player is idle.
        for (int i = 0; i < 500 && player.isPlaying(); i++) {
            Thread.sleep(10);
        }
        byte[] pcm = track.toByteArray();
        // 3200 bytes is 0.1 s at 16000 Hz with 2 bytes per sample (16000 × 2 × 0.1). Two syllables
        // give 6400 bytes and two clips.
        int[] clips = new int[pcm.length / 3200];
        for (int i = 0; i < clips.length; i++) {
            clips[i] = AacDecoderTest.frequency(pcm, i * 3200, i * 3200 + 3200, 16000);
        }
        // Audio must arrive in whole 0.1 s clips. A remainder fails here instead of being silently
        // dropped by the integer division above.
        assertEquals(clips.length * 3200, pcm.length);
        return clips;
    }

    private int[] play(Language language, String hanzi, String reading) throws Exception {
        return play(manager(language).getPlayer(word(language, hanzi, reading)));
    }

    /**
     * @return what the system text-to-speech said once the engine started
     */
    private String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine is never started on its own here, so init success is signalled by hand and
        // the main looper is run to let the queued speech go out.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(tts).getLastSpokenText();
    }

    @Test
    public void eachSyllablePlaysItsClipInOrder() throws Exception {
        installVoices();
        // ni3 300 Hz, hao3 400 Hz; nei5 1400 Hz, hou2 1500 Hz
        assertArrayEquals(new int[]{300, 400}, play(Language.CMN, "你好", "ni3 hao3"));
        assertArrayEquals(new int[]{1400, 1500}, play(Language.YUE, "你好", "nei5 hou2"));
    }

    @Test
    public void aRecordingOfTheWholeWordIsPreferred() throws Exception {
        installVoices();
        // zhong1guo2 1300 Hz rather than zhong1 1100 Hz and guo2 1200 Hz
        assertArrayEquals(new int[]{1300}, play(Language.CMN, "中國", "zhong1 guo2"));
    }

    @Test
    public void buAndYiPlayTheirToneSandhiRecordings() throws Exception {
        installVoices();
        // bu2 600 Hz + shi4 700 Hz; yi2 900 Hz + ge4 1000 Hz; before a third tone bu4 500 Hz stays
        assertArrayEquals(new int[]{600, 700}, play(Language.CMN, "不是", "bu4 shi4"));
        assertArrayEquals(new int[]{900, 1000}, play(Language.CMN, "一個", "yi1 ge4"));
        assertArrayEquals(new int[]{500, 400}, play(Language.CMN, "不好", "bu4 hao3"));
    }

    @Test
    public void aSyllableWithoutAClipPlaysAnotherToneOfItOrNothing() throws Exception {
        installVoices();
        // no dictionary to find other readings of 好 in: hao4 is left out
        assertArrayEquals(new int[]{300}, play(Language.CMN, "你好", "ni3 hao4"));
        // A dictionary that answers 好 with both hao3 and hao4 lets the player swap the missing
        // hao4 for the installed hao3, so 400 Hz follows.
        LocalDictProvider.setInstance(new LocalDictProvider() {
            @Override
            public List<Pair<HanziWord, String>> lookup(String text) {
                return "好".equals(text) ? Arrays.asList(
                        Pair.create(word(Language.CMN, "好", "hao3"), "good"),
                        Pair.create(word(Language.CMN, "好", "hao4"), "to like")) : null;
            }
        });
        assertArrayEquals(new int[]{300, 400}, play(Language.CMN, "你好", "ni3 hao4"));
    }

    @Test
    public void theSystemVoiceSpeaksWithoutAVoicePackAndOnAlternatePlays() throws Exception {
        installTextToSpeech();
        // With no pack installed, nothing reaches the AudioTrack. The system voice speaks marked
        // pinyin for Mandarin but the numbered reading, as written, for Cantonese.
        assertArrayEquals(new int[0], play(Language.CMN, "你好", "ni3 hao3"));
        assertEquals("nǐ hǎo", spoken());
        assertArrayEquals(new int[0], play(Language.YUE, "你好", "nei5 hou2"));
        assertEquals("nei5 hou2", spoken());

        installVoices();
        // With ALTERNATE saved, the same player switches source on every play: recording, then a
        // new TextToSpeech instance, then recording again.
        ZhTtsManager.saveStrategy(ZhTtsManager.VoiceStrategy.ALTERNATE, context);
        WordAudioPlayer player = manager(Language.CMN).getPlayer(word(Language.CMN, "你好", "ni3 hao3"));
        assertArrayEquals(new int[]{300, 400}, play(player));
        TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertArrayEquals(new int[0], play(player));
        // Each system-voice play makes a fresh TextToSpeech, so the last instance differs from the
        // one seen before.
        assertTrue(before != ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("nǐ hǎo", spoken());
        assertArrayEquals(new int[]{300, 400}, play(player));
    }

    @Test
    public void aSystemVoiceThatArrivesLateIsReleasedWhenReplacedOrAfterKill() throws Exception {
        installTextToSpeech();
        HanziWord hello = word(Language.CMN, "你好", "ni3 hao3");
        WordAudioPlayer player = manager(Language.CMN).getPlayer(hello);
        // played twice before the system voice is ready
        player.play();
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        player.play();
        shadowOf(first).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("nǐ hǎo", spoken());
        assertTrue(shadowOf(first).isShutdown());
        // kill shuts the remaining engine down as well.
        player.kill();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());

        // A player killed before init says nothing when init arrives later, and its engine is
        // already shut down.
        WordAudioPlayer killed = manager(Language.CMN).getPlayer(hello);
        killed.play();
        killed.kill();
        assertNull(spoken());
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void canPlayTellsWhetherTheInstalledPacksHoldTheReading() throws Exception {
        HanziWord hello = word(Language.CMN, "你好", "ni3 hao3");
        // canPlay is true only when the installed packs hold every syllable. No packs gives false,
        // men5 isn't installed, and a null reading gives false.
        assertFalse(manager(Language.CMN).canPlay(hello.getPhonetic()));
        installVoices();
        ZhTtsManager manager = manager(Language.CMN);
        assertTrue(manager.canPlay(hello.getPhonetic()));
        assertFalse(manager.canPlay(word(Language.CMN, "你們", "ni3 men5").getPhonetic()));
        assertFalse(manager.canPlay(null));
        // The Cantonese manager checks against the yue pack only.
        assertTrue(manager(Language.YUE).canPlay(word(Language.YUE, "你好", "nei5 hou2").getPhonetic()));
    }

    @Test
    public void theHostAnswersTheClipOfTheInstalledVoiceOnly() throws Exception {
        // getAudio on the first host Framework lists returns null until the pack holds hao3, then
        // a value whose text ends with that clip's name.
        ChineseLanguageHost mandarin = new Framework(context).getHosts().get(0);
        Activity screen = Robolectric.buildActivity(Activity.class).get();
        HanziWord good = word(Language.CMN, "好", "hao3");
        assertNull(mandarin.getAudio(good, screen));
        installVoices();
        assertTrue(mandarin.getAudio(good, screen).toString().endsWith("/hao3"));
    }

    @Test
    public void theCantoneseSoundboardIsUnsupportedAndRanksAnInstalledVoiceHigher() throws Exception {
        // The soundboard reports itself unsupported, with no default sounds and priority 1.
        // Priority rises to 5 only once its current plugin is the Cantonese entry and that voice
        // is installed.
        CantoneseSoundboard board = new CantoneseSoundboard(context);
        assertFalse(board.isSupported());
        assertTrue(board.getSoundsFor(SoundKind.DEFAULT).isEmpty());
        assertEquals(1, board.getPriority());
        ZhAudioEntry yue = new ZhAudioEntry(Language.YUE, "Cantonese voice", "yue", false);
        CantoneseSoundboard playing = new CantoneseSoundboard(context) {
            @Override
            protected ZhAudioEntry getCurrentPlugin() {
                return yue;
            }
        };
        assertEquals(1, playing.getPriority());
        installVoices();
        assertEquals(5, playing.getPriority());
    }
}
