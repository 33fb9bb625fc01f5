/*
 * Builds the note type's CSS from the Chinese variant setting.
 */
package com.lannora.dictroid.anki;

import com.lannora.dictroid.lang.zh.ChineseSettings;

/**
 * The style sheet of the app's note type.
 */
final class ScriptHelper {

    private ScriptHelper() {
    }

    /**
     * @return the CSS for the card templates of CardType; it shows the script(s) chosen in the
     * settings
     */
    static String getScript(ChineseSettings settings) {
        ChineseSettings.ChineseVariant variant = settings.getVariant();
        // Traditional only hides .simplified, both hides nothing, and anything else hides
        // .traditional. For example, a simplified-only setting adds ".traditional { display: none;
        // }".
        String hidden = variant.isBoth() ? "" : variant.isTraditional() ? ".simplified" : ".traditional";
        // The class names match those used by CardType's templates and by the definition field's
        // spans.
        return ".card { font-family: sans-serif; font-size: 20px; text-align: center; }\n"
                + ".hanzi { font-size: 48px; }\n"
                + ".chinese_word { color: #1565c0; }\n"
                + (hidden.isEmpty() ? "" : hidden + " { display: none; }\n");
    }
}
