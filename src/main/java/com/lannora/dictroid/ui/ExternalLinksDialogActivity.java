/*
 * Carries a word between screens as intent extras. putLinkInfo writes the language code, the word
 * split into keys and the characters; onCreate reads them back to rebuild the language, the word
 * and its settings. The provider's links are filtered to those shown in a dialog and kept in a
 * list parallel to the titles, so a tapped position finds its link. Choosing any row closes the
 * screen, whether or not that link gave an intent.
 */
package com.lannora.dictroid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lannora.dictroid.framework.LinkProvider.Linkable;
import com.lannora.dictroid.lang.zh.ChineseLanguage;
import com.lannora.dictroid.lang.zh.ChineseSettings;
import com.lannora.dictroid.lang.zh.ExternalLinkProvider;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhWordUtils;
import com.lannora.hanping.cantodict.app.pro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the external links of a word; choosing one opens it. Open it with an intent for this
 * class that {@link #putLinkInfo} filled.
 */
public class ExternalLinksDialogActivity extends Activity {
    private static final String EXTRA_LANGUAGE = "linkLanguage";
    private static final String EXTRA_WORD = "linkWord";
    private static final String EXTRA_CHARACTERS = "linkCharacters";

    protected ListView linkList;

    /**
     * Puts the word (its language and keys) and the characters on the intent.
     */
    public static void putLinkInfo(HanziWord word, String characters, Intent intent) {
        Language language = word.getLanguageKey();
        intent.putExtra(EXTRA_LANGUAGE, language.getCode());
        // The word travels as its language's split keys, which ZhWordUtils.wordFromKeys rebuilds
        // on the other side; characters may be null, as EntryActivity passes it.
        intent.putExtra(EXTRA_WORD, language.splitWord(word));
        intent.putExtra(EXTRA_CHARACTERS, characters);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_links);
        linkList = findViewById(R.id.links);

        Intent intent = getIntent();
        // The cast expects the code to name a Chinese language.
        ChineseLanguage<?> language = (ChineseLanguage<?>) Language.fromCode(
                intent.getStringExtra(EXTRA_LANGUAGE)).createLanguage();
        HanziWord word = ZhWordUtils.wordFromKeys(intent.getStringArrayExtra(EXTRA_WORD), language);
        ChineseSettings settings = ChineseSettings.create(language, this);
        ExternalLinkProvider provider = new ExternalLinkProvider(settings);

        // links and titles grow together, so an index in the adapter is the same index in links.
        final List<Linkable> links = new ArrayList<>();
        List<CharSequence> titles = new ArrayList<>();
        for (Linkable link : provider.getLinks(word, intent.getStringExtra(EXTRA_CHARACTERS))) {
            if (link.showsInDialog()) {
                links.add(link);
                titles.add(link.getTitle());
            }
        }
        // The title is the word written in the script the settings choose.
        setTitle(ZhWordUtils.toText(word, settings.getVariant()));
        linkList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        linkList.setOnItemClickListener((parent, view, position, id) -> {
            Intent linkIntent = links.get(position).createIntent(this);
            // A link that gives no intent opens nothing, but the screen still finishes.
            if (linkIntent != null) {
                startActivity(linkIntent);
            }
            finish();
        });
    }
}
