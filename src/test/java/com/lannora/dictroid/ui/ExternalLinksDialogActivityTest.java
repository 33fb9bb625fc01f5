/*
 * Opens the links dialog for one Cantonese word under Robolectric and checks how the saved link
 * order decides the list. open() puts the word into a launch intent through putLinkInfo and runs
 * the activity through setup(), and titles() reads the rows back as display strings. The saved
 * preference holds a comma-separated list of link names. Tapping a row must start a view intent
 * for the word and finish the dialog, and the tapped name must move to the front of the saved list
 * so the next open() shows it first.
 */
package com.lannora.dictroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.lannora.dictroid.lang.yue.CantoneseAudioSource;
import com.lannora.dictroid.util.PreferencesStore;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.hanping.cantodict.app.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The links dialog of a word, as the entry screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalLinksDialogActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Made once per test instance, so both dialogs opened in the test show the same word.
     */
    private final HanziWord friend = CantoneseAudioSource.getInstance().createWord("朋友", "朋友", "pang4 jau5");

    private ExternalLinksDialogActivity open() {
        Intent intent = new Intent(context, ExternalLinksDialogActivity.class);
        // The intent is filled before the activity is built. setup() then takes the activity
        // through create, start and resume, so the list is populated before titles() reads it.
        ExternalLinksDialogActivity.putLinkInfo(friend, null, intent);
        return Robolectric.buildActivity(ExternalLinksDialogActivity.class, intent).setup().get();
    }

    private static List<String> titles(ExternalLinksDialogActivity dialog) {
        ListView list = dialog.findViewById(R.id.links);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // The adapter items are read through toString(), and the assertions compare them with
            // display titles rather than the link names stored in the preference.
            titles.add(list.getItemAtPosition(i).toString());
        }
        return titles;
    }

    @Test
    public void chosenLinkOpensAndComesFirstNextTime() {
        // commit() writes synchronously, so the dialog built next reads this order and not the
        // default one.
        PreferencesStore.get(context).edit()
                .putString("yueExternalLinkList", "NO_SUCH_LINK,WIKIPEDIA").commit();
        ExternalLinksDialogActivity dialog = open();
        List<String> titles = titles(dialog);
        assertEquals("Wikipedia", titles.get(0)); // the unknown name is skipped
        assertFalse(titles.contains("Add to Skritter")); // not shown in the dialog

        int youdao = titles.indexOf("Youdao Dictionary");
        ListView list = dialog.findViewById(R.id.links);
        // The position is passed as both position and id, with no view; the dialog reacts to the
        // click without needing a drawn row.
        list.performItemClick(null, youdao, youdao);
        // The shadow records the intent the dialog started instead of launching it, so its action
        // and URL can be checked here.
        Intent started = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://dict.youdao.com/search?q=%E6%9C%8B%E5%8F%8B&utm_source=cantonese_dict_pro"
                + "&utm_medium=android&utm_campaign=hanping_links", started.getDataString());
        assertTrue(dialog.isFinishing());

        // A second dialog reads the updated preference. The saved list now begins with the tapped
        // name, then the stored known name; the unknown name is gone and the remaining links
        // follow.
        titles = titles(open());
        assertEquals("Youdao Dictionary", titles.get(0));
        assertEquals("Wikipedia", titles.get(1));
        assertTrue(PreferencesStore.get(context).getString("yueExternalLinkList", null)
                .startsWith("YOUDAO_DICTIONARY,WIKIPEDIA,_51240_DICTIONARY,"));
    }
}
