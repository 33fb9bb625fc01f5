package com.lannora.dictroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannora.dictroid.stubs.AacCodec;
import com.lannora.dictroid.framework.InstallService;
import com.lannora.dictroid.stubs.FlashcardProvider;
import com.lannora.dictroid.stubs.PackServer;
import com.lannora.dictroid.ui.PacksActivity;
import com.lannora.dictroid.util.PreferencesStore;
import com.lannora.dictroid.ui.SearchActivity;
import com.lannora.hanping.cantodict.app.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

/**
 * The start of the app for a user of this repository: plays the host device's part under
 * Robolectric. Launches SearchActivity, types -Dquery, waits for the results, prints each result
 * row and saves the screen to target/apprun.png; with -Dinstall=&lt;key&gt; it then installs a pack
 * (see {@link #install}); with -Dopen=N it then opens the N-th result's entry (see {@link #open}). Not a test; run it with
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
        View decor = activity.getWindow().getDecorView();
        layout(decor);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("row: " + textOf(list.getChildAt(i)));
        }
        save(decor, new File("target/apprun.png"));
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
            shadowOf(Looper.getMainLooper()).idle();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1000) {
                return;
            }
            Thread.sleep(20);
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
            ViewGroup list = (ViewGroup) ((ViewGroup) packs.findViewById(android.R.id.content)).getChildAt(0);
            layout(packs.getWindow().getDecorView());
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("pack: " + textOf(list.getChildAt(i)));
            }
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
}
