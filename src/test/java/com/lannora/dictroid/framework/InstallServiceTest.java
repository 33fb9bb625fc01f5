/*
 * Robolectric tests that run pack installs end to end against a local PackServer. setUp serves a
 * temporary folder through a send that writes half of each file, waits on gate, then finishes or
 * throws if drop is set. It also points the app's pack base URL at that server. Tests put packs in
 * the served folder, start an install from the pack screen or startInstall, and run the started
 * InstallService. waitFor then idles the main looper until the service stops itself, after which
 * the tests check the one notification, the storage folder and what the app can now do. tearDown
 * opens the gate so a send still waiting returns before the server stops.
 */
package com.lannora.dictroid.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hanpingchinese.common.audio.PluginEntry;
import com.hanpingchinese.common.dict.LocalDictProvider;
import com.hanpingchinese.common.plugin.PackInfo;
import com.lannora.dictroid.audio.PhoneticAudioManager;
import com.lannora.dictroid.audio.VoicePacks;
import com.lannora.dictroid.lang.pinyin.MandarinLanguage;
import com.lannora.dictroid.lang.zh.audio.ZhAudioEntry;
import com.lannora.dictroid.lang.zh.audio.ZhAudioPlugin;
import com.lannora.dictroid.lang.zh.audio.ZhTtsManager;
import com.lannora.dictroid.lang.zh.readings.ReadingsStore;
import com.lannora.dictroid.stubs.PackServer;
import com.lannora.dictroid.ui.PacksActivity;
import com.lannora.dictroid.ui.SearchActivity;
import com.lannora.dictroid.util.AppConfig;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.PreferencesStore;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.hanping.cantodict.app.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs installed as the app installs them: from the pack screen or InstallService.startInstall,
 * downloaded by the started InstallService from the pack server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallServiceTest {

    /**
     * The folder the server serves; JUnit makes a fresh one for each test.
     */
    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Where installs end up; the tests compare its listing before and after an install.
     */
    private final File storage = AppConfig.get(context).getStorage();

    /**
     * While closed, the server sends half of each file and waits; then it sends the rest, or
     * drops the connection if {@link #drop}.
     */
    private final CountDownLatch gate = new CountDownLatch(1);

    /**
     * Set on the test thread and read on the server's thread, hence volatile.
     */
    private volatile boolean drop;

    private PackServer server;

    @Before
    public void setUp() throws IOException {
        // Sending half and then waiting lets a test see the 50% progress notification before the
        // download can finish.
        server = new PackServer(served.getRoot()) {
            @Override
            protected void send(InputStream in, OutputStream out) throws IOException {
                // Reads the whole file first so both halves split the full length; an odd length
                // puts the extra byte in the second half, for example 7 bytes go as 3 then 4.
                byte[] data = in.readAllBytes();
                out.write(data, 0, data.length / 2);
                out.flush();
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                if (drop) {
                    throw new IOException("connection dropped");
                }
                out.write(data, data.length / 2, data.length - data.length / 2);
            }
        };
        // Created up front so storage.list() returns an empty array rather than null when nothing
        // is installed.
        storage.mkdirs();
        // commit writes synchronously, so the URL is in place before any install reads it.
        PreferencesStore.get(context).edit()
                .putString(InstallService.PREF_PACK_BASE_URL, server.getUrl()).commit();
    }

    @After
    public void tearDown() {
        // Opening the gate first lets any send still blocked on it return, so stopping the server
        // does not wait on it.
        gate.countDown();
        server.stop();
    }

    private void serveVoice(String key, String... clips) throws IOException {
        // VoicePacks writes into storage, so the zip is moved out to the served folder; storage
        // stays empty until the service installs the pack.
        File pack = VoicePacks.install(context, key, true, clips);
        Files.move(pack.toPath(), new File(served.getRoot(), key + ".zip").toPath());
    }

    /**
     * Runs the InstallService started last; it stops itself once its installs are done.
     */
    private InstallService runInstallService() {
        // Builds the service from the intent that startInstall or the dialog passed to
        // startService, and delivers one start command with start id 1.
        return Robolectric.buildService(InstallService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1).get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 s; idling the main looper lets posted notification
        // and toast work run between checks, and the final assert fails the test on timeout.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void install(String key) throws InterruptedException {
        InstallService.startInstall(InstallService.findPack(key), true, true, true, context);
        InstallService service = runInstallService();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /**
     * @return the one notification shown, or null if none is
     */
    private Notification notification() {
        List<Notification> all = shadowOf(context.getSystemService(NotificationManager.class))
                .getAllNotifications();
        // At most one notification is expected, since the final notification replaces the progress
        // one.
        assertTrue(all.size() <= 1);
        return all.isEmpty() ? null : all.get(0);
    }

    private static String title(Notification notification) {
        // Assumes the notification has a title; without one, toString would throw.
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Header rows such as "Other" come from the adapter as items too, so the list holds
            // headers and pack names in display order.
            rows.add(list.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    /**
     * Opens the pack screen from the search screen's menu.
     */
    private static ListView packScreen() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertTrue(shadowOf(search).clickMenuItem(R.string.add_on_packs));
        PacksActivity activity = Robolectric.buildActivity(PacksActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        // The pack list is the first child of the activity's content view.
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Taps the pack's row and the confirm dialog's install button.
     */
    private InstallService installFrom(ListView list, String pack) {
        // indexOf gives -1 if no row has that name, so the pack must be listed to be tapped.
        shadowOf(list).performItemClick(rows(list).indexOf(pack));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        // Idling runs the click's work so the service start is recorded before runInstallService
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return runInstallService();
    }

    /**
     * @return the Mandarin readings the app finds for the hanzi, beyond its dictionary's
     */
    private static List<String> readings(String hanzi) {
        List<String> readings = new ArrayList<>();
        // Keeps only the pinyin of each word found, dropping the second value of each pair.
        for (Pair<HanziWord, String> found : LocalDictProvider.getInstance(null).lookup(hanzi)) {
            readings.add(found.first.getPinyin());
        }
        return readings;
    }

    @Test
    public void aVoicePackInstalledFromThePackScreenPlays() throws Exception {
        serveVoice("cmn", "ni3", "hao3");
        List<ZhAudioPlugin> plugins = new ArrayList<>();
        for (ZhAudioEntry entry : PluginEntry.getAll(ZhAudioEntry.class)) {
            plugins.add(entry.getPlugin());
        }
        // The manager is built before the install with the plugins known then, so the later
        // canPlay result shows a voice installed afterwards is picked up.
        ZhTtsManager manager = new ZhTtsManager(
                Language.CMN.createAudioPlayer(plugins, context), Language.CMN, context);
        // a Cantonese screen's voice, none installed yet: the Mandarin voice is not handed to it
        PhoneticAudioManager yueVoice = Language.YUE.createAudioPlayer(new ArrayList<>(), context);
        ZhTtsManager yue = new ZhTtsManager(yueVoice, Language.YUE, context);
        String reading = "ni3 hao3";
        assertFalse(manager.canPlay(MandarinLanguage.getInstance()
                .createWord("你好", "你好", reading).getPhonetic()));

        ListView list = packScreen();
        InstallService service = installFrom(list, "Mandarin voice");
        assertEquals("Download and install Mandarin voice from " + server.getUrl() + "cmn.zip?",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

        // half the pack has arrived
        waitFor(() -> notification() != null
                && notification().extras.getInt(Notification.EXTRA_PROGRESS) == 50);
        assertEquals("install_progress_notification_channel", notification().getChannelId());
        assertEquals("Installing Mandarin voice", title(notification()));
        // Releases the second half so the download can complete.
        gate.countDown();
        waitFor(() -> shadowOf(service).isStoppedBySelf());

        assertEquals("add_on_maintenance_notification_channel", notification().getChannelId());
        assertEquals("Mandarin voice installed", title(notification()));
        assertEquals("Successfully loaded Mandarin voice", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{"cmn.zip"}, storage.list());
        assertTrue(manager.canPlay(MandarinLanguage.getInstance()
                .createWord("你好", "你好", reading).getPhonetic()));
        // The Cantonese player still has no audio source after the Mandarin install.
        assertNull(yueVoice.getAudioSource());
        assertNotNull(yue);
        // The installed voice now sits under "Other", and the rest stay under "Can be installed".
        assertEquals(List.of("Other", "Mandarin voice", "Can be installed", "Cantonese voice",
                "Character readings"), rows(list));
    }

    @Test
    public void aReadingsPackInstalledFromThePackScreenIsIndexedAndGivesReadings() throws Exception {
        // Opened first so the readings file is sent whole without waiting.
        gate.countDown();
        File raw = new File(served.getRoot(), "readings_raw.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(raw, null);
        // The raw table has no index; the assertions below show the installed pack has gained one.
        db.execSQL("CREATE TABLE readings (hanzi TEXT, cmn TEXT, yue TEXT)");
        db.execSQL("INSERT INTO readings VALUES (?, ?, ?)", new Object[]{"樂", "le4 yue4", "lok6"});
        db.close();
        try (ZipOutputStream zip = new ZipOutputStream(
                new FileOutputStream(new File(served.getRoot(), "readings.zip")))) {
            zip.putNextEntry(new ZipEntry("readings_raw.db"));
            Files.copy(raw.toPath(), zip);
        }
        ListView list = packScreen();
        assertEquals(List.of(), readings("樂"));

        InstallService service = installFrom(list, "Character readings");
        waitFor(() -> shadowOf(service).isStoppedBySelf());

        assertEquals("Character readings installed", title(notification()));
        // The raw database arrives as readings_raw.db but is kept as readings/readings.db, with
        // nothing else in storage.
        assertArrayEquals(new String[]{"readings"}, storage.list());
        assertArrayEquals(new String[]{"readings.db"}, new File(storage, "readings").list());
        ReadingsStore store = (ReadingsStore) InstallService.openDictionary(
                (PackInfo) InstallService.findPack("readings"), context);
        try (Cursor index = store.getDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'index' AND tbl_name = 'readings'", null)) {
            assertTrue(index.moveToFirst());
            assertEquals("readings_idx1", index.getString(0));
        } finally {
            store.close();
        }
        // attached to the open search screen's languages, and to those started from now on
        assertEquals(List.of("lè", "yuè"), readings("樂"));
        // A Framework built after the install must also see the readings, not only the search
        // screen already open.
        new Framework(context);
        assertEquals(List.of("lè", "yuè"), readings("樂"));
    }

    @Test
    public void aFailedDownloadEndsWithTheFailureNotificationAndNoPack() throws Exception {
        // the server has no readings pack: 404
        install("readings");
        assertEquals("Unable to install Character readings", title(notification()));
        assertEquals("HTTP 404 for " + server.getUrl() + "readings.zip",
                notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(0, storage.list().length);

        // the connection drops halfway
        context.getSystemService(NotificationManager.class).cancelAll();
        serveVoice("yue", "nei5", "hou2");
        // Set before the gate opens so send throws after the first half, and the partial download
        // leaves nothing in storage.
        drop = true;
        gate.countDown();
        install("yue");
        assertEquals("Unable to install Cantonese voice", title(notification()));
        assertEquals(0, storage.list().length);
        assertFalse(InstallService.isInstalled(InstallService.findPack("yue"), context));
    }

    @Test
    public void installedPacksAreListedUnderTheirCategoryInSourceItemOrder() throws Exception {
        // Writes packs straight into storage, one zipped and one as a folder, without the server;
        // rows come in source item order, not install order, so Cantonese precedes Mandarin.
        VoicePacks.install(context, "cmn", true, "ni3");
        VoicePacks.install(context, "yue", false, "nei5");
        new File(storage, "readings").mkdirs();
        new File(storage, "readings/readings.db").createNewFile();

        assertEquals(List.of("Other", "Cantonese voice", "Mandarin voice", "Dictionaries",
                "Character readings"), rows(packScreen()));
    }
}
