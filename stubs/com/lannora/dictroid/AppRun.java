package com.lannora.dictroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannora.dictroid.anki.api.Note;
import com.lannora.dictroid.anki.api.NoteType;
import com.lannora.dictroid.anki.api.NoteTypeRepository;
import com.lannora.dictroid.stubs.AacCodec;
import com.lannora.dictroid.framework.InstallService;
import com.lannora.dictroid.stubs.FlashcardProvider;
import com.lannora.dictroid.stubs.PackServer;
import com.lannora.dictroid.ui.PacksActivity;
import com.lannora.dictroid.ui.VocabActivity;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.PreferencesStore;
import com.lannora.dictroid.ui.SearchActivity;
import com.lannora.hanping.cantodict.app.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The start of the app for a user of this repository: plays the host device's part under
 * Robolectric. Launches SearchActivity, types -Dquery, waits for the results, prints each result
 * row and saves the screen to target/apprun.png; with -Dinstall=&lt;key&gt; it then installs a pack
 * (see {@link #install}); with -Dopen=N it then opens the N-th result's entry (see {@link #open}) and
 * with -Daction=&lt;play|links|anki|list&gt; chooses that action of its menu (see {@link #act}). Not a test; run it with
 * {@code mvn -q test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false -Dquery=...}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        Robolectric.setupContentProvider(FlashcardProvider.class, FlashcardProvider.AUTHORITY);
        AacCodec.register();
        Activity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = activity.findViewById(R.id.search_box);
        box.setText(System.getProperty("query", ""));
        box.setSelection(box.length());
        waitForIdle();
        ListView list = activity.findViewById(R.id.results);
        printRows("row", activity, list);
        save(activity.getWindow().getDecorView(), new File("target/apprun.png"));
        if (System.getProperty("install") != null) {
            install(System.getProperty("install"));
        }
        if (System.getProperty("open") != null) {
            open(activity, list.getChildAt(Integer.parseInt(System.getProperty("open")) - 1));
        }
    }

    /** Runs the main looper until posted work, including work from background threads, settles. */
    static void waitForIdle() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20000;
        while (System.currentTimeMillis() < end) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            // Under Robolectric the main looper runs posted work only when idled by hand, unlike a
            // device's looper, which runs it on its own.
            shadowOf(Looper.getMainLooper()).idle();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1000) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /** Lays the screen out and prints the text of each row of its list. */
    static void printRows(String label, Activity screen, ViewGroup list) {
        layout(screen.getWindow().getDecorView());
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(label + ": " + textOf(list.getChildAt(i)));
        }
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String child = textOf(group.getChildAt(i));
                if (!child.isEmpty()) {
                    text.append(text.length() == 0 ? "" : " | ").append(child);
                }
            }
        }
        return text.toString();
    }

    static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }

    /**
     * -Dinstall=&lt;key&gt;: installs the pack (cmn, yue, readings) from the pack server stand-in
     * serving the folder -Dpacks (default target/packs, holding &lt;key&gt;.zip), then prints the
     * notification and the rows of the pack screen.
     */
    static void install(String key) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackServer server = new PackServer(new File(System.getProperty("packs", "target/packs")));
        try {
            PreferencesStore.get(app).edit()
                    .putString(InstallService.PREF_PACK_BASE_URL, server.getUrl()).commit();
            InstallService.startInstall(InstallService.findPack(key), true, true, true, app);
            Service service = Robolectric.buildService(InstallService.class,
                    shadowOf((Application) app).getNextStartedService()).create().startCommand(0, 1).get();
            for (long end = System.currentTimeMillis() + 60000;
                 !shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            for (Notification n : shadowOf(app.getSystemService(NotificationManager.class))
                    .getAllNotifications()) {
                System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " " + Objects.toString(n.extras.getCharSequence(Notification.EXTRA_TEXT), ""));
            }
            Activity packs = Robolectric.buildActivity(PacksActivity.class).setup().get();
            printRows("pack", packs, (ViewGroup) ((ViewGroup) packs.findViewById(android.R.id.content)).getChildAt(0));
        } finally {
            server.stop();
        }
    }

    /**
     * -Dopen=N: clicks the N-th result row, starts the screen its intent names (the entry), prints
     * each of its visible texts as "entry: ..." and saves it to target/entry.png.
     */
    static void open(Activity search, View row) throws Exception {
        row.performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        ResolveInfo screen = search.getPackageManager().resolveActivity(intent, 0);
        Activity entry = Robolectric.buildActivity(
                Class.forName(screen.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        waitForIdle();
        View decor = entry.getWindow().getDecorView();
        layout(decor);
        printTexts(decor);
        save(decor, new File("target/entry.png"));
        if (System.getProperty("action") != null) {
            act(entry, System.getProperty("action"));
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            if (!text.isEmpty()) {
                System.out.println("entry: " + text.replace("\n", " / "));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * -Daction=...: chooses an action of the entry's menu and prints what came of it. play: the
     * PCM bytes written to the AudioTrack (with a voice pack, see -Dinstall) or the system voice's
     * text; links: the links, then the URL of the first dictionary's; anki: the notes in the
     * flashcard stand-in; list: the rows of the word list.
     */
    static void act(Activity entry, String action) throws Exception {
        AtomicLong pcm = new AtomicLong();
        if (action.equals("play")) {
            // the device's text-to-speech engine, speaking both languages
            ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm.addAndGet(data.length));
            // This engine is only an entry in Robolectric's package manager and no engine service
            // runs, so speech is recorded by the TextToSpeech shadow instead of being synthesized.
            ComponentName engine = new ComponentName("org.example.tts", "org.example.tts.Engine");
            shadowOf(entry.getPackageManager()).addServiceIfNotPresent(engine);
            shadowOf(entry.getPackageManager()).addIntentFilterForService(engine,
                    new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE));
            ShadowTextToSpeech.addLanguageAvailability(Language.CMN.getLocale());
            ShadowTextToSpeech.addLanguageAvailability(Language.YUE.getLocale());
        }
        int[] actions = {R.string.play, R.string.look_up_elsewhere, R.string.add_to_flashcards,
                R.string.add_to_vocab_list};
        shadowOf(entry).getOptionsMenu().performIdentifierAction(
                actions[Arrays.asList("play", "links", "anki", "list").indexOf(action)], 0);
        waitForIdle();
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (action.equals("play")) {
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (tts != null) {
                // Robolectric's TextToSpeech shadow does not call the init listener itself, unlike
                // a device, where binding to the engine triggers it, so the call is made here.
                shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
                waitForIdle();
                System.out.println("spoken: " + shadowOf(tts).getLastSpokenText());
            }
            System.out.println("pcm: " + pcm.get() + " bytes");
        } else if (action.equals("links")) {
            Intent intent = shadowOf(entry).getNextStartedActivity();
            Activity links = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            ListView list = links.findViewById(R.id.links);
            int chosen = -1;
            for (int i = 0; i < list.getCount(); i++) {
                String title = list.getItemAtPosition(i).toString();
                System.out.println("link: " + title);
                chosen = chosen < 0 && title.contains("Dictionary") ? i : chosen;
            }
            list.performItemClick(null, chosen, chosen);
            System.out.println("chosen: " + list.getItemAtPosition(chosen) + " "
                    + shadowOf(links).getNextStartedActivity().getDataString());
        } else if (action.equals("anki")) {
            for (NoteType noteType : new NoteTypeRepository(entry).getNoteTypes(0)) {
                for (Note note : noteType.getNotes()) {
                    System.out.println("note: " + String.join(" | ", note.getFieldValues()));
                }
            }
        } else if (action.equals("list")) {
            Activity vocab = Robolectric.buildActivity(VocabActivity.class).setup().get();
            printRows("listed", vocab, (ViewGroup) ((ViewGroup) vocab.findViewById(android.R.id.content)).getChildAt(0));
        }
    }
}
