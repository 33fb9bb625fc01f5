/*
 * Runs pack installs as a started service and keeps the static registries that later installs are
 * delivered to. onStartCommand looks up the pack by key, builds an ongoing notification and queues
 * an InstallRunnable on a single-thread executor, counting it in running. runInstall does the
 * install through an InstallCallback, shows the result and posts it to results. On the main
 * thread, results hands a voice to the registered ZhTtsManagers of its language or attaches the
 * readings pack to the registered hosts, then calls finished, which stops the service once running
 * drops to zero. The static helpers build download URLs, offer installs through dialogs or
 * notifications, and tell whether a pack is installed.
 */
package com.lannora.dictroid.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.hanpingchinese.common.audio.Download;
import com.hanpingchinese.common.audio.PluginEntry;
import com.hanpingchinese.common.plugin.PackInfo;
import com.hanpingchinese.common.plugin.PluginDictionary;
import com.hanpingchinese.common.plugin.PluginDownloader;
import com.hanpingchinese.common.plugin.PluginInfo;
import com.lannora.dictroid.audio.AudioPlugin;
import com.lannora.dictroid.lang.zh.ChineseLanguageHost;
import com.lannora.dictroid.lang.zh.audio.ZhAudioEntry;
import com.lannora.dictroid.lang.zh.audio.ZhAudioPlugin;
import com.lannora.dictroid.lang.zh.audio.ZhTtsManager;
import com.lannora.dictroid.lang.zh.readings.ReadingsStore;
import com.lannora.dictroid.lang.zh.readings.ZhReadingsPlugin;
import com.lannora.dictroid.ui.PacksActivity;
import com.lannora.dictroid.util.AndroidUtils;
import com.lannora.dictroid.util.AppConfig;
import com.lannora.dictroid.util.ContextRefresher;
import com.lannora.dictroid.util.DictionaryInfo;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.Log;
import com.lannora.dictroid.util.PreferencesStore;
import com.lannora.dictroid.util.ResultErrorCallback;
import com.lannora.hanping.cantodict.app.pro.R;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads and installs add-on packs: the voices (PluginEntry) and the readings pack. A pack is
 * fetched from &lt;base&gt;&lt;key&gt;.zip, the base being the setting {@value #PREF_PACK_BASE_URL},
 * into the edition's storage folder (AppConfig.getStorage): a voice as &lt;key&gt;.zip, where
 * AudioPlugin finds it, a database pack as the folder &lt;key&gt;. Installs run one after another
 * on a background thread, each with an ongoing notification on the progress channel and a result
 * notification on the maintenance channel; an installed voice is handed to every ZhTtsManager,
 * the readings pack attached to every language host.
 */
public class InstallService extends Service {

    private static final String TAG = "InstallService";

    /**
     * The preference (default file) holding the base URL of the pack downloads.
     */
    public static final String PREF_PACK_BASE_URL = "packBaseUrl";

    /**
     * getPackUrl uses this when the setting is unset; like the setting, it may lack the trailing
     * slash, which getPackUrl then adds.
     */
    public static final String DEFAULT_PACK_BASE_URL = "https://example.com/dictroid/packs/";

    /**
     * Intent extras carrying the pack's key, its download URL as a string, and whether to install
     * without notifications.
     */
    private static final String EXTRA_KEY = "key";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_SILENT = "silent";

    /**
     * The plugin of the readings pack (readings_raw.db, indexed into readings.db).
     */
    private static final ZhReadingsPlugin READINGS = new ZhReadingsPlugin() {
    };

    /**
     * The readings pack's PackInfo; getPacks returns this single instance, and onResult matches it
     * by identity.
     */
    private static final PackInfo READINGS_PACK =
            new PackInfo(Uri.parse("dictroid://dict/zh/dict/readings?title=Character%20readings"));

    /**
     * Weak keys let a manager be collected once it is no longer referenced elsewhere; every access
     * locks on the map.
     */
    private static final Map<ZhTtsManager, Language> ttsManagers = new WeakHashMap<>();

    /**
     * Does the work of one install for runInstall.
     */
    public interface InstallCallback {
        PluginInfo getInfo();

        /**
         * Downloads and installs the pack on the calling thread, telling the listener how far it
         * has got.
         */
        void install(PluginDownloader.ProgressListener listener) throws Exception;
    }

    /**
     * Hosts are held weakly, like the managers, and are copied under the lock before use.
     */
    private static final Set<ChineseLanguageHost> hosts =
            Collections.newSetFromMap(new WeakHashMap<ChineseLanguageHost, Boolean>());

    /**
     * Counts installs started and not yet finished; the service stops itself when the count
     * returns to zero.
     */
    private final AtomicInteger running = new AtomicInteger();

    /**
     * The executor has a single thread, so queued installs run one at a time, in order.
     */
    private ExecutorService executor;

    /**
     * Hands each result on, on the main thread.
     */
    private ResultErrorCallback<PluginInfo, PluginInfo> results;

    @Override
    public void onCreate() {
        super.onCreate();
        // The executor is created here and shut down in onDestroy.
        executor = Executors.newSingleThreadExecutor();
        results = new ResultErrorCallback<PluginInfo, PluginInfo>() {
            @Override
            protected void onResult(PluginInfo... installed) {
                // A voice goes to the managers, and the readings pack, matched by identity with
                // READINGS_PACK (the instance findPack returns), goes to the hosts; any other pack
                // only finishes.
                if (installed[0] instanceof ZhAudioPlugin) {
                    ZhAudioPlugin voice = (ZhAudioPlugin) installed[0];
                    List<ZhTtsManager> managers = new ArrayList<>();
                    // The matching managers are collected under the lock and called after it is
                    // released, so onPluginInstalled never runs while the map is locked.
                    synchronized (ttsManagers) {
                        // a voice is handed only to the managers of its own language
                        for (Map.Entry<ZhTtsManager, Language> entry : ttsManagers.entrySet()) {
                            // A manager's language code must equal the voice's key.
                            if (entry.getValue().getCode().equals(voice.getKey())) {
                                managers.add(entry.getKey());
                            }
                        }
                    }
                    for (ZhTtsManager manager : managers) {
                        manager.onPluginInstalled(voice);
                    }
                } else if (installed[0] == READINGS_PACK) {
                    List<ChineseLanguageHost> attached;
                    synchronized (hosts) {
                        attached = new ArrayList<>(hosts);
                    }
                    for (ChineseLanguageHost host : attached) {
                        attachReadings(host);
                    }
                }
                // Every posted result or error ends in finished, which balances the increment in
                // onStartCommand.
                finished();
            }

            @Override
            protected void onError(PluginInfo failed) {
                finished();
            }
        };
    }

    @Override
    public void onDestroy() {
        // Tasks already queued still run, but no new ones are accepted.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or a key that names no pack, means there is nothing to install.
        PluginInfo info = intent == null ? null : findPack(intent.getStringExtra(EXTRA_KEY));
        if (info == null) {
            Log.w(TAG, "No pack to install: " + intent);
            // The service keeps running while other installs are still pending.
            if (running.get() == 0) {
                stopSelf();
            }
            return START_NOT_STICKY;
        }
        // A malformed URL extra makes toUrl throw IllegalArgumentException.
        URL url = toUrl(intent.getStringExtra(EXTRA_URL));
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The bar starts indeterminate until updateProgress learns the total.
        NotificationCompat.Builder builder = NotificationChannels.createProgressChannel(this)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getString(R.string.installing_X, info.getTitle()))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(0, 0, true);
        // The install is counted before it is queued, so an earlier install finishing now cannot
        // drop running to zero and stop the service under this one.
        running.incrementAndGet();
        // The notification id is the key's hash code, the same id startInstall uses for its
        // can-be-installed notice, so this notification replaces that notice.
        executor.execute(new InstallRunnable(this, builder, new PackInstall(info, url, this),
                intent.getBooleanExtra(EXTRA_SILENT, false), notificationManager,
                info.getKey().hashCode()));
        return START_NOT_STICKY;
    }

    /**
     * Runs the install, showing its progress and then its result under the notification id
     * unless silent. A failed install leaves no pack behind (DownloadTask, DatabaseLoader).
     */
    void runInstall(NotificationCompat.Builder builder, InstallCallback callback, boolean silent,
                    NotificationManager notificationManager, int notificationId) {
        PluginInfo info = callback.getInfo();
        // A silent install posts no notifications at all, but its result is still dispatched.
        if (!silent) {
            notificationManager.notify(notificationId, builder.build());
        }
        Exception error = null;
        // Any exception from the install is caught, so a result notification and an error post
        // always follow.
        try {
            callback.install(new InstallProgressCallback(this, builder, silent,
                    notificationManager, notificationId));
        } catch (Exception e) {
            Log.w(TAG, "Unable to install " + info, e);
            error = e;
        }
        if (!silent) {
            // The result replaces the progress notification under the same id, now on the
            // maintenance channel; on failure, the exception's message is the text.
            NotificationCompat.Builder result = NotificationChannels.createMaintenanceChannel(this)
                    .setSmallIcon(error == null ? android.R.drawable.stat_sys_download_done
                            : android.R.drawable.stat_notify_error)
                    .setContentTitle(getString(error == null ? R.string.X_installed
                            : R.string.unable_to_install_X, info.getTitle()))
                    .setContentText(error == null ? null : error.getMessage())
                    .setAutoCancel(true);
            notificationManager.notify(notificationId, result.build());
        }
        // Exactly one of the two is posted per install, so finished runs once for each install.
        if (error == null) {
            results.postResult(info);
        } else {
            results.postError(info);
        }
    }

    /**
     * Shows the download's progress in the notification, as a percentage of the total when the
     * total is known.
     */
    void updateProgress(NotificationCompat.Builder builder, boolean silent,
                        NotificationManager notificationManager, int notificationId, long done,
                        long total) {
        if (silent) {
            return;
        }
        // Example: 50 of 200 bytes gives 50 * 100 / 200 = 25 percent, and done beyond total is
        // clamped to 100 percent. The multiplication is done in long, so large sizes don't
        // overflow before the division. A total of zero or less shows an indeterminate bar.
        if (total > 0) {
            builder.setProgress(100, (int) (Math.min(done, total) * 100 / total), false);
        } else {
            builder.setProgress(0, 0, true);
        }
        notificationManager.notify(notificationId, builder.build());
    }

    private void finished() {
        ContextRefresher.refresh(this);
        // The service stops only when no install is left.
        if (running.decrementAndGet() == 0) {
            stopSelf();
        }
    }

    /**
     * The buttons of a dialog offering the pack at the URL: the positive one installs it.
     */
    public static void onInstallDialogClick(URL url, Context context, Activity activity,
                                            DialogInterface dialog, int which) {
        // The dialog is dismissed for any button.
        dialog.dismiss();
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        for (PluginInfo info : getPacks()) {
            // A pack is chosen when the URL's path ends with /key.zip, and each match is started
            // from the main thread.
            if (url.getPath().endsWith("/" + info.getKey() + ".zip")) {
                AndroidUtils.getMainHandler().post(
                        new InstallStartTask(info, true, true, true, context));
            }
        }
    }

    /**
     * The buttons of the confirm dialog of {@link #showInstallDialog}: the positive one installs
     * the pack from the URL.
     */
    public static void onPluginDialogClick(URL url, PluginInfo config, Activity activity,
                                           DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Starts the service with notifications on, downloading from the URL shown in the
            // dialog.
            activity.startService(newIntent(url, config, false, activity));
        }
    }

    /**
     * Asks whether to download and install the pack.
     */
    public static void showInstallDialog(PluginInfo info, Activity activity) {
        URL url = getPackUrl(info, activity);
        // One listener serves both buttons.
        InstallConfigDialogListener listener = new InstallConfigDialogListener(url, info, activity);
        new AlertDialog.Builder(activity)
                .setTitle(info.getTitle())
                .setMessage(activity.getString(R.string.install_X_from_Y, info.getTitle(), url))
                .setPositiveButton(R.string.install, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .show();
    }

    /**
     * Installs the pack from the download server unless it is installed already (or
     * forceInstall). With autoStart false the user is only told that it can be installed.
     *
     * @param notifyUser false installs without notifications
     */
    public static void startInstall(PluginInfo config, boolean notifyUser, boolean autoStart,
                                    boolean forceInstall, Context context) {
        // A pack that is already installed is skipped unless forceInstall is set.
        if (!forceInstall && isInstalled(config, context)) {
            return;
        }
        if (autoStart) {
            // A false notifyUser becomes the silent extra.
            context.startService(newIntent(getPackUrl(config, context), config, !notifyUser,
                    context));
        } else if (notifyUser) {
            // The notice opens PacksActivity when tapped and is cancelled on tap.
            PendingIntent open = PendingIntent.getActivity(context, 0,
                    new Intent(context, PacksActivity.class), PendingIntent.FLAG_IMMUTABLE);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            // The notice uses the key's hash code, the same id the install's own notifications
            // use.
            notificationManager.notify(config.getKey().hashCode(),
                    NotificationChannels.createMaintenanceChannel(context)
                            .setSmallIcon(android.R.drawable.stat_sys_download)
                            .setContentTitle(context.getString(R.string.X_can_be_installed,
                                    config.getTitle()))
                            .setContentIntent(open)
                            .setAutoCancel(true)
                            .build());
        }
    }

    private static Intent newIntent(URL url, PluginInfo info, boolean silent, Context context) {
        return new Intent(context, InstallService.class)
                .putExtra(EXTRA_KEY, info.getKey())
                .putExtra(EXTRA_URL, url.toString())
                .putExtra(EXTRA_SILENT, silent);
    }

    /**
     * @return &lt;base&gt;&lt;key&gt;.zip, the base being the setting or its default
     */
    public static URL getPackUrl(PluginInfo info, Context context) {
        String base = PreferencesStore.get(context).getString(PREF_PACK_BASE_URL,
                DEFAULT_PACK_BASE_URL);
        // A slash is added if the base lacks one, so base b or b/ with key k both give b/k.zip.
        return toUrl((base.endsWith("/") ? base : base + "/") + info.getKey() + ".zip");
    }

    private static URL toUrl(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            // Rethrown unchecked, so callers need no throws clause.
            throw new IllegalArgumentException(url, e);
        }
    }

    /**
     * @return the packs that can be installed: the voices, then the readings pack
     */
    public static List<PluginInfo> getPacks() {
        List<PluginInfo> packs = new ArrayList<>();
        // Voices come first, then READINGS_PACK; findPack and onInstallDialogClick scan the packs
        // in this order.
        for (ZhAudioEntry entry : PluginEntry.getAll(ZhAudioEntry.class)) {
            packs.add(entry.getPlugin());
        }
        packs.add(READINGS_PACK);
        return packs;
    }

    /**
     * @return the pack with the key, or null
     */
    public static PluginInfo findPack(String key) {
        for (PluginInfo info : getPacks()) {
            if (info.getKey().equals(key)) {
                return info;
            }
        }
        return null;
    }

    public static boolean isInstalled(PluginInfo info, Context context) {
        AppConfig config = AppConfig.get(context);
        // A voice counts as installed when its pack is found through the app config; any other
        // pack is read as a database pack and checked through READINGS in the storage folder.
        if (info instanceof AudioPlugin) {
            return ((AudioPlugin) info).findPack(config) != null;
        }
        return READINGS.findDatabase(new DictionaryInfo((PackInfo) info, config.getStorage()))
                != null;
    }

    /**
     * @return the dictionary of the installed database pack (a ReadingsStore for the readings
     * pack), or null if it is not installed
     */
    public static PluginDictionary openDictionary(PackInfo pack, Context context) {
        // Every pack is opened through READINGS; the result is null when the pack is not
        // installed.
        return READINGS.createDictionary(
                new DictionaryInfo(pack, AppConfig.get(context).getStorage()));
    }

    /**
     * Each manager is handed the voices of its language installed from now on, for as long as it
     * is in use.
     */
    public static void addTtsManager(ZhTtsManager manager, Language language) {
        synchronized (ttsManagers) {
            ttsManagers.put(manager, language);
        }
    }

    /**
     * The readings pack is attached to the host now if it is installed, and when it is installed
     * from now on, for as long as the host is in use.
     */
    public static void addHost(ChineseLanguageHost host) {
        // The host is registered under the lock before attaching, so an install that finishes
        // later also reaches it.
        synchronized (hosts) {
            hosts.add(host);
        }
        attachReadings(host);
    }

    private static void attachReadings(ChineseLanguageHost host) {
        // The cast expects the readings pack's dictionary to be a ReadingsStore; nothing is
        // attached while the pack is not installed.
        ReadingsStore store = (ReadingsStore) openDictionary(READINGS_PACK, host.getContext());
        if (store != null) {
            host.attachPlugin(store, null);
        }
    }

    /**
     * Downloads a pack into its place in the storage folder.
     */
    private static final class PackInstall implements InstallCallback {
        private final PluginInfo info;
        private final URL url;
        private final Context context;

        PackInstall(PluginInfo info, URL url, Context context) {
            this.info = info;
            this.url = url;
            this.context = context;
        }

        @Override
        public PluginInfo getInfo() {
            return info;
        }

        @Override
        public void install(PluginDownloader.ProgressListener listener) throws Exception {
            // Each install reads the storage folder afresh from the app config.
            File storage = AppConfig.get(context).getStorage();
            Download download;
            File file;
            // A voice downloads to <key>.zip, where AudioPlugin finds it; any other pack goes
            // through the READINGS loader into the folder <key>.
            if (info instanceof AudioPlugin) {
                download = ((AudioPlugin) info).newDownload(url, info, context);
                file = new File(storage, info.getKey() + ".zip");
            } else {
                download = READINGS.createLoader(url, (PackInfo) info, context);
                file = new File(storage, info.getKey());
            }
            // The download runs on the executor's thread and reports its progress to the listener.
            PluginDownloader.download(download, file, listener);
        }
    }
}
