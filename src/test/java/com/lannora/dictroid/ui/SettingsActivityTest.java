/*
 * Robolectric tests that drive the settings screen the way a user would, then check that each
 * choice is stored in the shared settings and reaches the search screen's result rows.
 * openFromSearch builds the search activity and swaps in a one-row adapter that counts its getView
 * calls in rendered. It then opens the settings screen through the search menu and builds it from
 * the recorded intent. Tests read the count before and after a choice to prove the list was
 * redrawn. choose clicks a radio button by index and drains the main looper, so work posted by the
 * click has run before any assertion. ChineseSettings.getInstance and PreferencesStore are read
 * through the same application context the screens use, so the tests see what the screens wrote.
 */
package com.lannora.dictroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannora.dictroid.lang.pinyin.MandarinLanguage;
import com.lannora.dictroid.lang.pinyin.PhoneticType;
import com.lannora.dictroid.lang.yue.RomanizationStyle;
import com.lannora.dictroid.lang.zh.ChineseEntry;
import com.lannora.dictroid.lang.zh.ChineseSettings;
import com.lannora.dictroid.lang.zh.ChineseSettings.ChineseVariant;
import com.lannora.dictroid.lang.zh.audio.ZhTtsManager;
import com.lannora.dictroid.lang.zh.audio.ZhTtsManager.VoiceStrategy;
import com.lannora.dictroid.lang.zh.ui.ColorPicker;
import com.lannora.dictroid.util.BaseLanguagePrefs;
import com.lannora.dictroid.util.PreferencesStore;
import com.lannora.dictroid.util.Settings;
import com.lannora.hanping.cantodict.app.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The settings screen of the app's language (Cantonese here), opened from the search screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Application context shared by the screens, the settings singletons and the preference stores
     * read in the assertions.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A one-element array so the anonymous adapter can increment it; it counts every getView call
     * on the result list for the whole test.
     */
    private final int[] rendered = {0};

    /**
     * Runs every task queued on the main looper; without this, posted work such as broadcasts and
     * list refreshes stays pending under Robolectric.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the search screen with one result row that counts its renderings, then the settings
     * screen from its menu.
     */
    private SettingsActivity openFromSearch() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView results = search.findViewById(R.id.results);
        // Replaces the search results with a single fixed row, so any redraw of the list is
        // counted whatever a search would return.
        results.setAdapter(new ArrayAdapter<String>(search, android.R.layout.simple_list_item_1,
                new String[]{"row"}) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                rendered[0]++;
                return super.getView(position, row, parent);
            }
        });
        // Lets the list lay out and render its row once before the menu is used, so the first
        // counted value is stable.
        idle();
        Menu menu = shadowOf(search).getOptionsMenu();
        // The first menu item must be the one that opens settings; its handler starts the activity
        // instead of the test doing it directly.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        // Robolectric records the started intent instead of launching it; building
        // SettingsActivity from it keeps any extras the real launch carries.
        Intent intent = shadowOf(search).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /**
     * Rows are found by child index, and tests pass enum ordinals, so each group's buttons must be
     * laid out in the order of its enum.
     */
    private static void choose(View screen, int groupId, int row) {
        ((RadioGroup) screen.findViewById(groupId)).getChildAt(row).performClick();
        idle();
    }

    private static boolean isChecked(View screen, int groupId, int row) {
        return ((RadioButton) ((RadioGroup) screen.findViewById(groupId)).getChildAt(row)).isChecked();
    }

    /**
     * The text must be a Spanned, or the cast fails; colours are returned in the order getSpans
     * reports the spans.
     */
    private static List<Integer> colors(CharSequence text) {
        List<Integer> colors = new ArrayList<>();
        for (ForegroundColorSpan span : ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class)) {
            colors.add(span.getForegroundColor());
        }
        return colors;
    }

    @Test
    public void scriptAndReadingChosenInTheScreenRefreshTheResultList() {
        View screen = openFromSearch().getWindow().getDecorView();
        // Snapshot of the count, so the check after the choice shows at least one fresh getView
        // caused by it.
        int before = rendered[0];
        choose(screen, R.id.script, ChineseVariant.SIMP.ordinal());
        // The settings singleton is read after the click to prove the choice was stored, not only
        // shown on screen.
        ChineseSettings settings = ChineseSettings.getInstance(context);
        assertEquals(ChineseVariant.SIMP, settings.getVariant());
        assertEquals(Locale.SIMPLIFIED_CHINESE, settings.getLocale());
        assertTrue(rendered[0] > before);

        before = rendered[0];
        choose(screen, R.id.phonetic, RomanizationStyle.YALE_MARKED.ordinal());
        assertEquals(RomanizationStyle.YALE_MARKED, settings.getPhoneticType());
        // The label of a reading style is rendered with the current tone colours and contains
        // sample syllables written in that style.
        assertEquals("Yale (yuht yúh, yut yu)",
                settings.getPhoneticType().getDisplayText(settings.getToneColors(), context).toString());
        assertTrue(rendered[0] > before);
    }

    @Test
    public void toneSchemeColoursTheReadingAndDropsSingleToneColours() {
        // Counter held in an array so the anonymous receiver can change it.
        int[] langPrefsChanged = {0};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Every broadcast must name the Mandarin language, because only the Mandarin
                // settings are changed in this test.
                assertEquals("cmn", intent.getStringExtra("langCode"));
                langPrefsChanged[0]++;
            }
        };
        BaseLanguagePrefs.registerReceiver(receiver, context);
        // A separate settings object for Mandarin, not the app's Cantonese instance that
        // getInstance returns.
        ChineseSettings cmn = ChineseSettings.create(MandarinLanguage.getInstance(), context);
        ChineseEntry.ToneColors[] schemes = MandarinLanguage.getInstance().getToneSchemes();
        // first is cloned so the check at the end compares against the scheme's original values;
        // second is read as it is.
        int[] first = schemes[0].getToneColors().clone(), second = schemes[1].getToneColors();
        assertEquals(List.of(first[0], first[1]),
                colors(PhoneticType.PINYIN_MARKED.getDisplayText(cmn.getToneColors(), context)));

        // Only the second colour changes, so overriding one tone leaves the others on the scheme's
        // colours.
        cmn.setToneColor(2, 0xFF123456);
        assertEquals(List.of(first[0], 0xFF123456),
                colors(PhoneticType.PINYIN_MARKED.getDisplayText(cmn.getToneColors(), context)));
        // Switching scheme drops the single-tone override: both colours now come from the second
        // scheme.
        cmn.setToneScheme(schemes[1]);
        assertEquals(List.of(second[0], second[1]),
                colors(PhoneticType.PINYIN_MARKED.getDisplayText(cmn.getToneColors(), context)));
        // The broadcasts are delivered through the main looper, so they are counted only after
        // idling; one setToneColor and one setToneScheme give two.
        idle();
        assertEquals(2, langPrefsChanged[0]);
        assertEquals(first[1], schemes[0].getToneColors()[1]); // the scheme itself is untouched
        // Unregistered so later tests in the same process don't run this receiver's assertion.
        BaseLanguagePrefs.unregisterReceiver(receiver, context);
    }

    @Test
    public void draggingTheWheelRecoloursTheChosenTone() {
        SettingsActivity screen = openFromSearch();
        View root = screen.getWindow().getDecorView();
        ColorPicker picker = root.findViewById(R.id.color_picker);
        // Row 4 of the tone group is tone 5, as the next line reads colorFor(5).
        choose(root, R.id.tone, 4);
        int purple = ChineseSettings.getInstance(context).getToneColors().colorFor(5);
        assertEquals(purple, picker.getColor());
        // choosing a tone shows its colour without storing one for it
        assertFalse(PreferencesStore.open("yue_preferences", context).contains("toneColor5"));

        // drag the pointer from the tone's hue to the right of the wheel (red)
        float[] hsv = new float[3];
        Color.colorToHSV(purple, hsv);
        // The wheel is taken as square, so the same center is used for x and y.
        float center = picker.getWidth() / 2f;
        // The pointer moves on a circle inside the ring: half the width less the wheel's thickness
        // and the pointer halo's radius.
        float radius = center - context.getResources().getDimensionPixelSize(R.dimen.color_wheel_thickness)
                - context.getResources().getDimensionPixelSize(R.dimen.color_pointer_halo_radius);
        // Screen y grows downward, so the hue is negated to find where the wheel draws it; for hue
        // 270 the angle is -270°, cos 0 and sin 1, and the pointer starts straight below the
        // center.
        double angle = Math.toRadians(-hsv[0]);
        // The press must land on the pointer itself to grab it; a press elsewhere would not start
        // a drag.
        picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                center + (float) (radius * Math.cos(angle)), center + (float) (radius * Math.sin(angle)), 0));
        // Moving to the right edge at the center's height gives angle 0, where the wheel shows hue
        // 0 (red).
        picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2 * center, center, 0));
        picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2 * center, center, 0));
        // Lets the work posted by the picker's colour change run before the stored colour is read.
        idle();
        int red = picker.getColor();
        // The hue must be within half a degree of 0.
        assertEquals(0f, hue(red), 0.5f);
        assertNotEquals(purple, red);
        // Dragging stores the new colour as tone 5's own colour in the settings.
        assertEquals(red, ChineseSettings.getInstance(context).getToneColors().colorFor(5));
        // the reading previews ("jyut6 jyu5") show the tone-5 syllable in the new colour
        CharSequence preview = ((RadioButton) ((RadioGroup) root.findViewById(R.id.phonetic)).getChildAt(0)).getText();
        assertTrue(colors(preview).contains(red));
    }

    private static float hue(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[0];
    }

    @Test
    public void voiceAndOffensiveWordsAreStoredAndUnknownValuesFallBack() {
        // Unreadable values are written straight into the store; commit is synchronous, so the
        // screen reads them when it starts.
        PreferencesStore.open("yue_preferences", context).edit().putString(ChineseSettings.KEY_VARIANT, "X")
                .putString(ChineseSettings.KEY_PHONETIC_TYPE, "X").commit();
        PreferencesStore.get(context).edit().putString("ttsVoiceStrategy", "X").commit();
        // The screen opens after the bad values are in place, so the radio states below show what
        // it fell back to.
        View screen = openFromSearch().getWindow().getDecorView();
        assertTrue(isChecked(screen, R.id.script, ChineseVariant.TRAD.ordinal())); // Cantonese's default
        assertTrue(isChecked(screen, R.id.phonetic, 0));
        // The unknown voice strategy falls back to SYSTEM_AS_LAST_RESORT.
        assertTrue(isChecked(screen, R.id.voice, VoiceStrategy.SYSTEM_AS_LAST_RESORT.ordinal()));

        // The voice choice must be readable through ZhTtsManager.loadStrategy, not only through
        // the radio state.
        choose(screen, R.id.voice, VoiceStrategy.ALTERNATE.ordinal());
        assertEquals(VoiceStrategy.ALTERNATE, ZhTtsManager.loadStrategy(context));
        ((CheckBox) screen.findViewById(R.id.block_offensive)).performClick();
        assertTrue(Settings.get(context).isBlockOffensive());
    }

    @Test
    public void scriptAndReadingChosenInTheScreenShowInTheOpenResultRows() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Typing starts a search; awaitResults waits for its results before the first row is read.
        search.searchBox.setText("jyun5gin2");
        EntryActivityTest.awaitResults(search);
        idle();
        View row = search.resultList.getChildAt(0);
        assertEquals("軟件", ((TextView) row.findViewById(R.id.traditional)).getText().toString());
        // The default reading style shows Jyutping with superscript tone numbers.
        assertEquals("jyun⁵ gin²", ((TextView) row.findViewById(R.id.reading)).getText().toString());
        // The settings screen is built without an intent while the search screen stays open, so
        // its changes must reach rows already on screen.
        View screen = Robolectric.buildActivity(SettingsActivity.class).setup().get().getWindow().getDecorView();
        choose(screen, R.id.script, ChineseVariant.SIMP.ordinal());
        choose(screen, R.id.phonetic, RomanizationStyle.YALE_MARKED.ordinal());
        row = search.resultList.getChildAt(0);
        // With the simplified script chosen, the view with id traditional shows the simplified
        // text and the simplified view shows the traditional form; the ids name slots, not
        // scripts.
        assertEquals("软件", ((TextView) row.findViewById(R.id.traditional)).getText().toString());
        assertEquals("軟件", ((TextView) row.findViewById(R.id.simplified)).getText().toString());
        assertEquals("yúhn gín", ((TextView) row.findViewById(R.id.reading)).getText().toString());
    }
}
