/*
 * Builds each setting as a radio group through fill, which adds one row per label, checks the
 * current value's row and passes the index of a chosen row to a setter. The reading and tone rows
 * start without text; showPreviews labels them in the current tone colours, once at the end of
 * onCreate and again on every language broadcast. The tone group picks which tone the colour wheel
 * edits: tone holds it, showToneColor loads its stored colour into the picker, and the picker's
 * listener stores a changed colour for that tone.
 */
package com.lannora.dictroid.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lannora.dictroid.lang.zh.ChineseEntry;
import com.lannora.dictroid.lang.zh.ChineseSettings;
import com.lannora.dictroid.lang.zh.audio.ZhTtsManager;
import com.lannora.dictroid.lang.zh.ui.ColorPicker;
import com.lannora.dictroid.util.BaseLanguagePrefs;
import com.lannora.dictroid.util.Settings;
import com.lannora.dictroid.word.zh.phonetic.PhoneticType;
import com.lannora.hanping.cantodict.app.pro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntConsumer;

/**
 * The settings of the app's Chinese language: script, stroke by stroke or not, reading, tone colours (a scheme, and one
 * tone's own colour picked on the wheel), voice, offensive words. Each change is stored at once;
 * the language's change broadcast refreshes the previews here and the open screens.
 */
public class SettingsActivity extends Activity {
    protected ChineseSettings settings;
    protected RadioGroup phoneticGroup, toneGroup;
    protected ColorPicker colorPicker;

    /**
     * The language's reading types with NONE appended, so the last row turns readings off;
     * showPreviews relies on this same order.
     */
    private List<PhoneticType> phoneticTypes;
    /**
     * The language's tone schemes, in the same order as their rows.
     */
    private ChineseEntry.ToneColors[] schemes;
    /**
     * The tone the colour wheel edits, counted from 1; it starts at the first tone, which matches
     * the tone group checking its first row.
     */
    private int tone = 1;

    private final BroadcastReceiver prefsChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showPreviews();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        phoneticGroup = findViewById(R.id.phonetic);
        toneGroup = findViewById(R.id.tone);
        colorPicker = findViewById(R.id.color_picker);
        colorPicker.setSaturationBar(findViewById(R.id.saturation));
        colorPicker.setValueBar(findViewById(R.id.value));
        settings = ChineseSettings.getInstance(this);

        final ChineseSettings.ChineseVariant[] variants = ChineseSettings.ChineseVariant.values();
        fill(findViewById(R.id.script), getResources().getTextArray(R.array.scripts),
                settings.getVariant().ordinal(), i -> settings.setVariant(variants[i]));

        final ChineseSettings.Mode[] modes = ChineseSettings.Mode.values();
        fill(findViewById(R.id.mode), getResources().getTextArray(R.array.modes),
                settings.getMode().ordinal(), i -> settings.setMode(modes[i]));

        phoneticTypes = new ArrayList<>(Arrays.asList(settings.getLanguage().getPhoneticTypes()));
        phoneticTypes.add(PhoneticType.NONE);
        // The labels are null here; showPreviews writes the text of these rows.
        fill(phoneticGroup, new CharSequence[phoneticTypes.size()],
                phoneticTypes.indexOf(settings.getPhoneticType()),
                i -> settings.setPhoneticType(phoneticTypes.get(i)));

        final int toneCount = settings.getLanguage().getToneCount();
        schemes = settings.getLanguage().getToneSchemes();
        CharSequence[] schemeLabels = new CharSequence[schemes.length];
        for (int i = 0; i < schemes.length; i++) {
            ChineseEntry colors = new ChineseEntry(schemes[i]);
            SpannableStringBuilder label = new SpannableStringBuilder(schemes[i].toString());
            // This loop's tone shadows the field, which stays unchanged. With four tones, a label
            // reads as the scheme's name followed by 1 2 3 4, each number in that scheme's colour.
            for (int tone = 1; tone <= toneCount; tone++) {
                label.append(' ').append(toneLabel(tone, colors));
            }
            schemeLabels[i] = label;
        }
        fill(findViewById(R.id.tone_scheme), schemeLabels,
                Arrays.asList(schemes).indexOf(settings.getToneScheme()),
                i -> {
                    settings.setToneScheme(schemes[i]);
                    // A new scheme changes the selected tone's colour, so the wheel is reloaded.
                    showToneColor();
                });

        fill(toneGroup, new CharSequence[toneCount], 0, i -> {
            // Row indexes start at 0 and tones at 1, so the third row edits tone 3.
            tone = i + 1;
            showToneColor();
        });
        showToneColor();
        colorPicker.setOnColorChangedListener(color -> {
            // A colour equal to the stored one writes nothing, so loading the wheel from
            // showToneColor never stores the same colour back.
            if (color != settings.getToneColors().colorFor(tone)) {
                settings.setToneColor(tone, color);
            }
        });

        final ZhTtsManager.VoiceStrategy[] strategies = ZhTtsManager.VoiceStrategy.values();
        CharSequence[] descriptions = new CharSequence[strategies.length];
        for (int i = 0; i < strategies.length; i++) {
            descriptions[i] = getText(strategies[i].getDescriptionId());
        }
        // The voice strategy is loaded and saved through ZhTtsManager rather than through the
        // language's settings.
        fill(findViewById(R.id.voice), descriptions, ZhTtsManager.loadStrategy(this).ordinal(),
                i -> ZhTtsManager.saveStrategy(strategies[i], this));

        CheckBox blockOffensive = findViewById(R.id.block_offensive);
        blockOffensive.setChecked(Settings.get(this).isBlockOffensive());
        blockOffensive.setOnCheckedChangeListener(
                (button, checked) -> Settings.get(this).setBlockOffensive(checked));

        showPreviews();
        // Registered only after every group exists, because the receiver relabels their rows.
        BaseLanguagePrefs.registerReceiver(prefsChanged, this);
    }

    @Override
    protected void onDestroy() {
        BaseLanguagePrefs.unregisterReceiver(prefsChanged, this);
        super.onDestroy();
    }

    /**
     * One row a choice; choosing a row passes its index on.
     */
    private void fill(RadioGroup group, CharSequence[] labels, int checked, IntConsumer choice) {
        for (CharSequence label : labels) {
            RadioButton row = new RadioButton(this);
            // Each row needs its own id, both for check and for mapping a checked id back to its
            // row.
            row.setId(View.generateViewId());
            row.setText(label);
            group.addView(row);
        }
        // checked must be a valid row index; the listener is set after this call, so the starting
        // selection calls no setter.
        group.check(group.getChildAt(checked).getId());
        group.setOnCheckedChangeListener(
                (g, id) -> choice.accept(g.indexOfChild(g.findViewById(id))));
    }

    private void showToneColor() {
        colorPicker.setColor(settings.getToneColors().colorFor(tone));
    }

    /**
     * Shows each reading and each tone in the current tone colours.
     */
    protected void showPreviews() {
        ChineseEntry colors = settings.getToneColors();
        // Expects the reading group's rows to be exactly phoneticTypes, in order, as fill created
        // them.
        for (int i = 0; i < phoneticTypes.size(); i++) {
            ((RadioButton) phoneticGroup.getChildAt(i)).setText(
                    phoneticTypes.get(i).getDisplayText(colors, this));
        }
        for (int i = 0; i < toneGroup.getChildCount(); i++) {
            ((RadioButton) toneGroup.getChildAt(i)).setText(toneLabel(i + 1, colors));
        }
    }

    /**
     * @return the tone's number in its colour
     */
    private static CharSequence toneLabel(int tone, ChineseEntry colors) {
        SpannableString label = new SpannableString(String.valueOf(tone));
        // The colour span covers the whole number.
        label.setSpan(new ForegroundColorSpan(colors.colorFor(tone)), 0, label.length(), 0);
        return label;
    }
}
