/*
 * Hands out WordAudioPlayers that speak a word with either the recorded human voice or the system
 * TTS engine, following a voice strategy stored in shared preferences. getPlayer reads the
 * strategy to set a player's starting mode. Each returned player reloads it on play if
 * saveStrategy has run since that player's last play, going by the static lastChange timestamp.
 * The constructor registers the manager with InstallService. onPluginInstalled adds plugins to the
 * shared AudioRepository until disable is called. getVoices lists the PluginInfo of each voice
 * entry whose pack can be found.
 */
package com.lannora.dictroid.lang.zh.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.lannora.dictroid.audio.AudioPlayer;
import com.lannora.dictroid.audio.AudioPlugin;
import com.lannora.dictroid.audio.AudioRepository;
import com.lannora.dictroid.framework.InstallService;
import com.lannora.dictroid.util.AppConfig;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.LocalizedNames;
import com.lannora.dictroid.util.Log;
import com.lannora.dictroid.util.PreferencesStore;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.phonetic.Phonetic;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;
import com.lannora.dictroid.word.zh.phonetic.SimplePhonetic;
import com.lannora.lib.common.R;
import com.lannora.tts.SystemTts;
import com.hanpingchinese.common.audio.AudioPack;
import com.hanpingchinese.common.audio.PluginEntry;
import com.hanpingchinese.common.plugin.PluginInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses between the human voice and the system TTS voice. Works in
 * conjunction with {@link SystemTts} to choose the appropriate voice
 * to use.
 */
public class ZhTtsManager {
    private final static String TAG = "ZhTtsManager";

    private final Context context;

    private final AudioRepository audioSource;

    private final Language language;

    /**
     * Cleared by disable. It stops plugin registration and makes every player this manager created
     * report not alive.
     */
    private boolean enabled = true;

    /**
     * Uptime in milliseconds of the last saveStrategy call, or -1 before any. It is static, so a
     * save through any manager is seen by all players, which compare it with their own last play
     * time.
     */
    private static long lastChange = -1;

    public ZhTtsManager(AudioRepository audioSource,
                        Language language, Context context) {
        this.context = context;
        this.language = language;
        this.audioSource = audioSource;
        InstallService.addTtsManager(this, language);
    }

    public void disable() {
        enabled = false;
    }

    public boolean canPlay(Phonetic phonetic) {
        if (phonetic == null)
            return false;
        // The phonetic is converted to pinyin as a SimplePhonetic, and the repository is asked
        // whether it holds audio for that pinyin.
        return audioSource.hasAudio(PhoneticUtils.toPinyin((SimplePhonetic) phonetic));
    }

    /**
     * @param word to play
     */
    public WordAudioPlayer getPlayer(HanziWord word) {
        // The strategy read here only sets the starting mode. ALTERNATE makes the player switch
        // voices between plays, while SYSTEM_AS_LAST_RESORT makes it try the human voice first on
        // every play.
        switch (loadStrategy(context)) {
            case ALTERNATE:
                return createPlayer(word, true);
            case SYSTEM_AS_LAST_RESORT:
                return createPlayer(word, false);
            default:
                assert false;
                return null;
        }
    }

    private WordAudioPlayer createPlayer(final HanziWord word,
                                         final boolean alternate) {
        // Without a system TTS engine no switching can happen, so a plain human player is
        // returned. That player is null when the word has no syllables or cannot be built.
        if (!SystemTts.isAvailable(context)) {
            Log.debug(TAG,
                    "Using real voice TTS player because system TTS unavailable");
            // If system TTS engine not present, user has to use human voice
            return HumanAudioPlayer.create(word, audioSource, context);
        }
        return new WordAudioPlayer() {

            private final String tag = WordAudioPlayer.class.getSimpleName();

            // True when voices switch on each play. It is reset from the stored strategy whenever
            // that strategy has changed since the last play.
            private boolean alternating = alternate;

            // Set at creation and on each play, then compared against lastChange to notice a
            // strategy saved in between.
            private long lastPlayTime = SystemClock.uptimeMillis();

            private HumanAudioPlayer human = null;

            private AudioPlayer systemPlayer = null;

            // The player used by the latest play. It is null before the first play, after kill,
            // and while a system player is still being requested.
            private AudioPlayer current = null;

            private boolean alive = true;

            @Override
            public boolean isAlive() {
                // Also false once the owning manager has been disabled.
                return alive && enabled;
            }

            @Override
            public HanziWord getWord() {
                return word;
            }

            @Override
            public boolean isPlaying() {
                return current == null ? false : current.isPlaying();
            }

            @Override
            public void play() {
                // A play that arrives while the current voice is still sounding is ignored rather
                // than restarted.
                if (current != null && current.isPlaying()) {
                    Log.debug(tag, "Already playing");// NON-NLS
                    return;
                }
                // If the strategy was saved after the last play, both cached players are released
                // so fresh ones are built, and the alternating mode is reloaded.
                if (lastChange > lastPlayTime) {
                    if (systemPlayer != null) {
                        systemPlayer.kill();
                        systemPlayer = null;
                    }
                    if (human != null) {
                        human.kill();
                        human = null;
                    }
                    current = null;
                    alternating =
                            loadStrategy(context) == VoiceStrategy.ALTERNATE;
                }
                lastPlayTime = SystemClock.uptimeMillis();
                // When alternating, switch voice on every play; on the first
                // play only short words use the human voice
                boolean alternateToHuman =
                        !alternating || (current == null ? word.getLength() <= 8 : !(current instanceof HumanAudioPlayer));
                // Cleared so that a failed or null human attempt leaves it null and the system
                // voice is used instead.
                current = null;
                if (alternateToHuman) {
                    if (human == null) {
                        // The human player is built once and cached. A null result from create
                        // falls through to the system voice, like an exception does.
                        try {
                            human = HumanAudioPlayer.create(word, audioSource,
                                    context);
                            current = human;
                        } catch (Exception e) {
                            Log.warn(tag, "Unable to create human player", e);// NON-NLS
                        }
                    } else {
                        current = human;
                    }
                }
                // Without a cached system player, one is requested asynchronously and play returns
                // at once. The callback then starts it.
                if (current == null) {
                    if (systemPlayer == null) {
                        requestPlayer(word);
                        return;
                    }
                    current = systemPlayer;
                }
                current.play();
            }

            @Override
            public void stop() {
                if (current == null)
                    return;
                current.stop();
            }

            @Override
            public void kill() {
                // A second kill only logs and returns.
                if (!alive) {
                    Log.debug(tag, "player already killed");// NON-NLS
                    return;
                }
                alive = false;
                current = null;
                if (human != null) {
                    human.kill();
                    human = null;
                }
                if (systemPlayer != null) {
                    systemPlayer.kill();
                    systemPlayer = null;
                }
            }

            /**
             * Asks the system TTS for a player, falling back to the human
             * voice if that fails
             */
            private void requestPlayer(final HanziWord word) {
                Log.debug(tag, "requesting audio player...");// NON-NLS
                final String text;
                // Cantonese words are read from jyutping and all others from pinyin, each falling
                // back to the other reading when it is missing.
                if (word.getLanguageKey() == Language.YUE) {
                    String jyutping = word.getJyutping();
                    text = jyutping != null ? jyutping : word.getPinyin();// NON-NLS
                } else {
                    String pinyin = word.getPinyin();
                    text = pinyin != null ? pinyin : word.getJyutping();// NON-NLS
                }
                SystemTts.createPlayer(text, word
                                .getLanguageKey(), context,

                        new SystemTts.Callback() {
                            @Override
                            public void onCreated(
                                    AudioPlayer player) {
                                Log.debug(tag, "successfully created system TTS audio player");
                                // A player that arrives after kill is released at once. Otherwise
                                // it is kept, in place of one from an earlier request, so later
                                // plays reuse it without a new request.
                                if (!alive) {
                                    player.kill();
                                    return;
                                }
                                if (systemPlayer != null) {
                                    systemPlayer.kill();
                                }
                                systemPlayer = player;
                                // The new player becomes current and starts at once, since the
                                // play that requested it returned without sounding anything.
                                current = systemPlayer;
                                current.play();
                            }

                            @Override
                            public void onFailed() {
                                Log.debug(tag, "failed to create system TTS audio player");
                                // Fall back to the human voice, unless the player was killed
                                if (!alive) {
                                    return;
                                }
                                if (human == null) {
                                    try {
                                        human =
                                                HumanAudioPlayer
                                                        .create(word,
                                                                audioSource, context);
                                        // A null from create means the word has no syllables or
                                        // the player could not be built, so nothing plays this
                                        // time.
                                        if (human == null) {
                                            Log.error(tag, "Unable to create human audio player");// NON-NLS
                                            return;
                                        }
                                    } catch (AudioPlayer.PlaybackException e) {
                                        Log.warn(tag,
                                                "Unable to play human audio",
                                                e);
                                        return;
                                    }
                                }
                                current = human;
                                current.play();
                            }

                            @Override
                            public void onPlaybackStarted(String outputId) {
                                // Shows a notice each time system TTS starts playing. The output
                                // id is not used.
                                LocalizedNames
                                        .showMessage(context, R.string.system_tts_audio_playback,
                                                0);
                            }
                        }
                );
            }

            @Override
            public boolean isExternal() {
                return false;
            }
        };
    }

    /**
     * Entries with no plugin, no findable pack or no pack info are skipped, so the list holds only
     * voices whose pack is present.
     */
    public static List<PluginInfo> getVoices(Context context) {
        AppConfig settings = AppConfig.get(context);
        List<PluginInfo> list = new ArrayList<>();
        for (ZhAudioEntry entry : PluginEntry
                .getAll(ZhAudioEntry.class)) {
            AudioPlugin plugin = entry.getPlugin();
            if (plugin == null)
                continue;
            AudioPack pack = plugin.findPack(settings);
            if (pack == null)
                continue;
            PluginInfo info = pack.getInfo();
            if (info == null)
                continue;
            list.add(info);
        }
        return list;
    }

    public void onPluginInstalled(ZhAudioPlugin plugin) {
        // After disable, install notices are ignored and the repository is left unchanged.
        if (!enabled)
            return;
        Log.debug(TAG, "notified plugin installed: " + plugin);
        audioSource.addPlugin(plugin);
    }

    /**
     * Each constant holds the string resource id of the text describing it for display.
     */
    public enum VoiceStrategy {
        ALTERNATE(R.string.alternate_between_human_and_system_tts), SYSTEM_AS_LAST_RESORT(
                R.string.only_use_system_tts_when_human_voice_cannot_play);

        private final int descriptionId;

        private VoiceStrategy(int descriptionId) {
            this.descriptionId = descriptionId;
        }

        public int getDescriptionId() {
            return descriptionId;
        }
    }

    /**
     * A missing preference, or a stored name that is not a VoiceStrategy constant, gives
     * SYSTEM_AS_LAST_RESORT. An unknown name is also logged.
     */
    public static VoiceStrategy loadStrategy(Context context) {
        SharedPreferences prefs = PreferencesStore.get(context);
        String value = prefs.getString("ttsVoiceStrategy", null);// NON-NLS
        VoiceStrategy strategy = null;
        if (value != null) {
            try {
                strategy = VoiceStrategy.valueOf(value);
            } catch (Exception e) {
                Log.error(TAG, "Unknown value: " + value);
            }
        }
        return strategy == null ? VoiceStrategy.SYSTEM_AS_LAST_RESORT : strategy;
    }

    /**
     * Passing null removes the preference, so loadStrategy falls back to its default. The write is
     * committed synchronously before lastChange is stamped, so any player's next play reloads the
     * new value.
     */
    public static void saveStrategy(VoiceStrategy voiceStrategy,
                                    Context context) {
        SharedPreferences.Editor editor = PreferencesStore.get(context).edit();
        if (voiceStrategy == null) {
            editor.remove("ttsVoiceStrategy");// NON-NLS
        } else {
            editor.putString("ttsVoiceStrategy", voiceStrategy.name());// NON-NLS
        }
        editor.commit();
        lastChange = SystemClock.uptimeMillis();
    }
}
