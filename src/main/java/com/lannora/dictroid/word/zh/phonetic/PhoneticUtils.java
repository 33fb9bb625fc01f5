/*
 * Static helpers for phonetics. They walk syllables with SyllableVisitor to build tone arrays,
 * syllable lists and slices; format phonetics through PhoneticFormatter or a
 * PhoneticStringBuilder; decide equality for the equals methods of the phonetic classes; parse
 * syllables from text or single characters; and map tone-marked letters to base letters and tone
 * numbers. Equality compares toPinyin text, so a change to formatting also changes equals and
 * hashCode of the phonetic classes.
 */
package com.lannora.dictroid.word.zh.phonetic;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;

import com.lannora.dictroid.lang.pinyin.MandarinLanguage;
import com.lannora.dictroid.lang.zh.ChineseEntry;
import com.lannora.dictroid.lang.zh.ChineseLanguage;
import com.lannora.dictroid.util.AndroidUtils;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.StringHelper;
import com.lannora.dictroid.word.zh.ZhSyllable;
import com.hanpingchinese.common.text.CustomTypefaceSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneticUtils {

  @SuppressWarnings("unused")
  private static final String TAG = "PhoneticUtils";

  private PhoneticUtils() {
    throw new IllegalStateException("This class should not be instantiated");
  }

  /**
   * Shared zero-length result for every empty phonetic.
   */
  private static final int[] EMPTY_CODES = {};

  /**
   * Gives one getTone value per syllable, in visit order; e.g. two syllables with tones 3 and 4
   * give {3, 4}. Null gives null.
   */
  public static int[] toCodeArray(SimplePhonetic thePhonetic) {
    if (thePhonetic == null) return null;
    if (thePhonetic.isEmpty()) return EMPTY_CODES;
    final int[] retVal = new int[thePhonetic.getSyllableCount()];
    thePhonetic.visitSyllables(new SyllableVisitor() {
      int i = 0;

      @Override
      public boolean visit(PhoneticSyllable theSyllable) {
        // The array is sized by getSyllableCount, so visitSyllables must visit exactly that many
        // syllables.
        retVal[i++] = theSyllable.getTone();
        return true;
      }
    });
    return retVal;
  }

  /**
   * Normalizes a romanized string: lower case, 'v' for the umlaut u, and tone
   * digits no higher than maxTone.
   */
  public static String normalizeRomanization(String str, int maxTone) {
    if (str == null)
      throw new NullPointerException("str is null");
    if (StringHelper.isBlank(str))
      return "";

    // Locale.US keeps the lower-casing the same whatever the device locale.
    String s = str.toLowerCase(Locale.US);

    // replace the umlaut u with v
    s = s.replace('\u00fc', 'v');

    // Only one leading character is removed: "'ma1" becomes "ma1".
    s = s.replaceAll("^[^a-z\\*\\#]", ""); // strip a leading character that is
                                           // neither a letter nor a marker
    s = s.replaceAll("[^a-z0-" + maxTone + "\\*\\#]+", "0"); // zero out bad
                                                             // characters
    s = s.replaceAll("(\\d)\\d+", "$1"); // keep only the first of repeated
                                         // digits

    // drop markers before a tone digit and put a 0 before markers that end a
    // syllable
    s = s.replaceAll("[\\*\\#]+" + "(?=\\d)", "");
    // Markers before a digit vanish ("ma*1" gives "ma1"); a marker after a letter and before a
    // letter or the end gets a 0 in front ("ma*" gives "ma0*").
    s = s.replaceAll("(?<=[a-z])[\\*\\#]+" + "(?=(?:[a-z]|$))", "0$0");

    // Trace for "Lü3 hao3" with maxTone 5: lower case and v give "lv3 hao3", the space becomes "0"
    // giving "lv30hao3", and the repeated digits shrink this to "lv3hao3". Digits above maxTone
    // turn into 0, so "ma7" gives "ma0". maxTone goes into a character class, so it must be a
    // single digit.
    return s;
  }

  public static int countSyllables(String thePinyin) {
    // Each run of slashes joins alternatives of one syllable: count holds the slash characters,
    // and the text is recounted with the slashes as spaces. For example, "ni3 hao3/hao4" counts 3,
    // minus 1, giving 2.
    if (thePinyin.indexOf('/') >= 0) {
      int count = thePinyin.length() - thePinyin.replaceAll("/+", "").length();
      return countSyllables(thePinyin.replaceAll("/+", " ")) - count;
    }
    String pinyin = thePinyin.trim();
    if ("".equals(pinyin)) return 0;
    // With spaces, each whitespace character adds one: "ni3 hao3" gives 2.
    if (pinyin.contains(" ")) {
      String s = pinyin.replaceAll("\\s+", "");
      return pinyin.length() - s.length() + 1;
    }
    // Without spaces, each digit ends a syllable: "ni3hao3" has two digits, plus 1, and the final
    // digit takes one back, giving 2; "ma" gives 1.
    String s = pinyin.replaceAll("\\d+", "");
    int count = pinyin.length() - s.length() + 1;
    if (Character.isDigit(pinyin.charAt(pinyin.length() - 1))) {
      count--;
    }
    return count;
  }

  public static PhoneticSyllable firstSyllable(SimplePhonetic thePhonetic) {
    return getSyllableAt(thePhonetic, 0);
  }

  public static PhoneticSyllable getSyllableAt(SimplePhonetic thePhonetic, int theIndex) {
    if (thePhonetic == null) return null;
    // Null or empty returns null before the bounds check, so any index is accepted in that case.
    if (thePhonetic.isEmpty()) return null;
    if (theIndex < 0 || theIndex >= thePhonetic.getSyllableCount())
      throw new IndexOutOfBoundsException("invalid index: " + theIndex);
    // A lone syllable is its own first syllable, so no visit is needed.
    if (theIndex == 0 && thePhonetic instanceof PhoneticSyllable)
      return (PhoneticSyllable) thePhonetic;
    // The holder lets the anonymous visitor hand its result back; returning false at the index
    // stops the walk.
    final AtomicReference<PhoneticSyllable> retVal = new AtomicReference<PhoneticSyllable>();
    thePhonetic.visitSyllables(new SyllableVisitor() {
      int i = 0;

      @Override
      public boolean visit(PhoneticSyllable theSyllable) {
        if (i == theIndex) {
          retVal.set(theSyllable);
          return false;
        }
        i++;
        return true;
      }
    });
    return retVal.get();
  }

  public static List<PhoneticSyllable> toSyllableList(SimplePhonetic thePhonetic) {
    if (thePhonetic == null) return null;
    // Empty gives the shared immutable empty list; otherwise a new ArrayList is filled, and add
    // returning true keeps the walk going.
    if (thePhonetic.isEmpty()) return Collections.<PhoneticSyllable>emptyList();
    final List<PhoneticSyllable> retVal = new ArrayList<>();
    thePhonetic.visitSyllables(new SyllableVisitor() {
      @Override
      public boolean visit(PhoneticSyllable theSyllable) {
        return retVal.add(theSyllable);
      }
    });
    return retVal;
  }

  public static SimplePhonetic asSimple(Phonetic thePhonetic) {
    if (thePhonetic == null) return null;
    // Simple phonetics are returned as is, complex ones as getSimple, and wrappers are unwrapped
    // recursively; any other Phonetic throws.
    if (thePhonetic instanceof SimplePhonetic) return (SimplePhonetic) thePhonetic;
    if (thePhonetic instanceof ComplexPhonetic) return ((ComplexPhonetic) thePhonetic).getSimple();
    if (!(thePhonetic instanceof PhoneticWrapper)) throw new IllegalArgumentException(
        "phonetic is of unknown type: " + thePhonetic);
    return asSimple(((PhoneticWrapper) thePhonetic).getWrapped());
  }

  public static ComplexPhonetic toComplex(Phonetic thePhonetic) {
    if (thePhonetic == null) return null;
    // A simple phonetic, even inside a wrapper, throws rather than being converted.
    if (thePhonetic instanceof SimplePhonetic)
      throw new IllegalStateException("Tried to create a complex phonetic from a simple phonetic: "
          + thePhonetic);
    if (thePhonetic instanceof ComplexPhonetic) return (ComplexPhonetic) thePhonetic;
    if (!(thePhonetic instanceof PhoneticWrapper)) throw new IllegalArgumentException(
        "phonetic is of unknown type: " + thePhonetic);
    return toComplex(((PhoneticWrapper) thePhonetic).getWrapped());
  }

  /**
   * Passes a null type; for non-formatter phonetics, PhoneticStringBuilder then writes each
   * syllable's raw text.
   */
  public static String toPinyin(Phonetic thePhonetic) {
    return format(thePhonetic, null);
  }

  public static String format(Phonetic thePhonetic, PhoneticType thePhoneticType) {
    if (thePhonetic == null) return null;
    // Empty phonetics and NONE give "" before any formatter runs.
    if (thePhonetic.isEmpty() || thePhoneticType == PhoneticType.NONE) return "";
    // Formatters such as syllables and EmptyPhonetic format themselves; other phonetics write into
    // a builder through writeTo.
    if (thePhonetic instanceof PhoneticFormatter) {
      return ((PhoneticFormatter) thePhonetic).format(thePhoneticType);
    }
    PhoneticStringBuilder builder = new PhoneticStringBuilder(thePhoneticType,
        thePhonetic.getLanguage());
    thePhonetic.writeTo(builder);
    return builder.toString();
  }

  public static String formatWords(String theWords, PhoneticType thePhoneticType,
      ChineseLanguage<?> theLanguage) {
    if (StringHelper.isBlank(theWords)) return "";
    if (thePhoneticType == PhoneticType.NONE) return "";
    // Each whitespace-separated token is looked up as a syllable. Tokens the language does not
    // know are kept as typed, blank results are dropped, and one space joins the rest.
    String[] toks = theWords.trim().split("\\s+");
    StringBuilder builder = new StringBuilder();
    for (String s : toks) {
      PhoneticSyllable phonetic = theLanguage.lookupSyllable(s);
      if (phonetic != null) {
        s = phonetic.format(thePhoneticType);
      }
      if (!StringHelper.isBlank(s)) {
        if (builder.length() > 0) builder.append(' ');
        builder.append(s);
      }
    }
    return builder.toString();
  }

  /**
   * Compares a {@link SimplePhonetic} with any {@link Phonetic} by syllable
   * count and by {@link #toPinyin(Phonetic)}, using
   * {@link AndroidUtils#areEqual}.
   */
  public static boolean phoneticEquals(SimplePhonetic me, Phonetic other) {
    if (me == other) return true;
    if (me == null) return false;
    if (other == null) return false;
    // A mismatch in emptiness ends the test before any unwrapping.
    if (me.isEmpty() != other.isEmpty()) return false;
    // take apart any wrappers
    if (other instanceof PhoneticWrapper)
      return phoneticEquals(me, ((PhoneticWrapper) other).getWrapped());
    // A phonetic that is not simple never equals a simple one.
    if (!other.isSimple()) return false;
    // Two phonetics are equal when their syllable counts match and their toPinyin texts are equal,
    // e.g. two whose syllables write as "ni3 hao3", whatever their classes.
    SimplePhonetic otherSimple = asSimple(other);
    if (me.getSyllableCount() != otherSimple.getSyllableCount()) return false;
    String myRomanization = toPinyin(me);
    String otherRomanization = toPinyin(otherSimple);
    return AndroidUtils.areEqual(myRomanization, otherRomanization);
  }

  /**
   * A simple sequence is compared through its simple form. Otherwise both sides must be complex,
   * with equal start and end tones and the same pinyin text.
   */
  public static boolean complexEquals(ComplexPhonetic me, Phonetic other) {
    if (me == other) return true;
    if (me == null) return false;
    if (other == null) return false;
    if (me.isEmpty() != other.isEmpty()) return false;

    if (me.isSimple()) {
      if (!other.isSimple()) return false;
      return phoneticEquals(asSimple(me), other);
    }

    // if the other is not complex, then this one shouldn't be
    if (other.isSimple()) return false;
    ComplexPhonetic otherComplex = toComplex(other);

    if (me.getStartTone() != otherComplex.getStartTone()) return false;
    if (me.getEndTone() != otherComplex.getEndTone()) return false;
    String myRomanization = toPinyin(me);
    String otherRomanization = toPinyin(otherComplex);
    return AndroidUtils.areEqual(myRomanization, otherRomanization);
  }

  public static String describe(Phonetic thePhonetic) {
    // Empty phonetics print as EmptyPhonetic's "<empty phonetic>" text; others print as their
    // pinyin.
    if (thePhonetic == null) return null;
    if (thePhonetic.isEmpty())
      return EmptyPhonetic.getInstance(thePhonetic.getLanguage()).toString();
    return toPinyin(thePhonetic);
  }

  public static SimplePhonetic create(List<PhoneticSyllable> theSyllables, Language theLanguage) {
    // Outcomes: [] gives the language's EmptyPhonetic, [ma1] gives ma1 itself, [unknown] or
    // [unknown, unknown] gives null, and [unknown, ma1] gives a two-syllable CompositePhonetic
    // over a copy of the list.
    if (theSyllables.isEmpty()) return EmptyPhonetic.getInstance(theLanguage);
    if (theSyllables.size() == 1) {
      PhoneticSyllable p = theSyllables.get(0);
      if (p instanceof UnknownPhonetic) return null;
      return p;
    }
    if (!containsRealSyllable(theSyllables)) return null;
    // copy the list
    return new CompositePhonetic(new ArrayList<>(theSyllables), theLanguage);
  }

  private static boolean containsRealSyllable(List<PhoneticSyllable> theSyllables) {
    for (PhoneticSyllable p : theSyllables) {
      // Unknown syllables are skipped; the first other syllable settles the answer.
      if (p instanceof UnknownPhonetic) continue;
      return true;
    }
    return false;
  }

  /**
   * Create a sub-phonetic from theStart to the end, see
   * {@link #slice(SimplePhonetic, int, int)}.
   */
  public static SimplePhonetic toSimple(SimplePhonetic thePhonetic, int theStart) {
    return slice(thePhonetic, theStart, thePhonetic.getSyllableCount());
  }

  /**
   * Create a sub-phonetic of the syllables from theStart (inclusive) to theEnd
   * (exclusive).
   */
  public static SimplePhonetic slice(SimplePhonetic thePhonetic, int theStart, int theEnd) {
    // Null gives null before the range checks; the range must satisfy 0 <= theStart <= theEnd <=
    // syllable count.
    if (thePhonetic == null) return null;
    if (theStart < 0)
      throw new IndexOutOfBoundsException("start too small: " + theStart);
    if (theEnd > thePhonetic.getSyllableCount())
      throw new IndexOutOfBoundsException("end too large: " + theEnd);
    if (theStart > theEnd)
      throw new IndexOutOfBoundsException("start bigger than end: " + theStart + ", " + theEnd);
    Language language = thePhonetic.getLanguage();
    // Empty and full ranges skip the copy: the first gives the empty phonetic, the second the same
    // instance.
    if (theStart == theEnd) return EmptyPhonetic.getInstance(language);
    if (theStart == 0 && theEnd == thePhonetic.getSyllableCount())
      return thePhonetic;
    List<PhoneticSyllable> original = toSyllableList(thePhonetic);
    // A one-syllable range returns that syllable directly, even an unknown one, which create would
    // turn into null. For "ni3 hao3 ma5", slice(1, 2) gives hao3 and slice(1, 3) gives a composite
    // of hao3 ma5.
    if (theEnd == theStart + 1) return original.get(theStart);
    // slice it
    List<PhoneticSyllable> tempList = new ArrayList<>();
    for (int i = theStart; i < theEnd; i++) {
      tempList.add(original.get(i));
    }
    return create(tempList, language);
  }

  /**
   * Captures the letters right before the first digit: "hao3" gives "hao", "ni3hao3" gives "ni",
   * and "ma" with no digit gives null.
   */
  private static final Pattern ALPHA_TONE_PATTERN = Pattern.compile("([a-zA-Z]+)\\d");

  public static String extractLetters(String theRomanization) {
    Matcher matcher = ALPHA_TONE_PATTERN.matcher(theRomanization);
    if (!matcher.find()) return null;
    return matcher.group(1);
  }

  /**
   * Groups 1 and 2 split a token ending in a digit ("ma3" gives "ma" and "3"); group 3 holds a
   * token without one; each token ends at whitespace or the end of the text.
   */
  public static final Pattern SYLLABLE_PATTERN = Pattern.compile("(?:(\\S+)(\\d)|(\\S+))(?:\\s+|$)");

  public static CharSequence formatDisplay(String word, PhoneticType type, ChineseEntry entry,
      Context context) {
    ChineseLanguage<?> language = type.getLanguage();
    // The type's language does the lookups and parsing, so a type without one, such as NONE, is
    // rejected.
    if (language == null)
      throw new IllegalArgumentException("phonetic type has null lang: " + type);
    final Typeface typeface = type.getTypeface(context);
    String defaultDisplay = formatWords(word, type, language);
    CharSequence text;
    // With an entry, the plain text is followed by ", " and a spanned copy built by
    // SpannablePhoneticStringBuilder from the parsed word, with its parentheses kept.
    if (entry != null) {
      PhoneticVisitor pv = new SpannablePhoneticStringBuilder(type, typeface, entry, language.getKey());
      pv.appendPhonetic(language.parsePhonetic(word));
      SpannableStringBuilder builder = new SpannableStringBuilder(defaultDisplay);
      text = builder.append(", ").append(pv.getText(false));
    } else {
      text = defaultDisplay;
    }
    // The result reads as the label, a space, then the text in parentheses.
    return PhoneticUtils.appendLabel(type.getLabel(context), text, typeface);
  }

  private static CharSequence appendLabel(CharSequence label, CharSequence word, Typeface typeface) {
    SpannableStringBuilder builder = new SpannableStringBuilder(label).append(" (");
    // start marks where the word begins, so the typeface span covers only the word, not the label
    // or the parentheses.
    final int start = builder.length();
    builder.append(word);
    if (typeface != null)
      builder.setSpan(new CustomTypefaceSpan(typeface), start, builder.length(), 0);
    builder.append(")");
    return builder;
  }

  /**
   * Compiled on first use by indexOfToneMark under the class lock.
   */
  private static Pattern toneCharPattern;
  // four tone forms per base letter; spaces fill the gaps so that each letter keeps a block of four
  private static final String TONE_CHARS_WITH_GAPS = "āáǎàēéěèīíǐìōóǒòūúǔùǖǘǚǜ \u1e3f   ńňǹ";
  /**
   * The tone characters without gaps, used as the character class in indexOfToneMark.
   */
  public static final String TONE_CHARS = TONE_CHARS_WITH_GAPS.replaceAll("\\s+", "");
  /**
   * Maps each base letter to its four-character block, gaps included.
   */
  public static final Map<Character, String> TONE_MAP = buildToneMap();
  /**
   * Must be declared after TONE_MAP, which it inverts into a map from tone character to base
   * letter, skipping gaps.
   */
  public static final Map<Character, Character> BASE_VOWEL_MAP = invertToneMap(TONE_MAP);

  /**
   * @return phonetic for the given entry, or the unknown phonetic if there is none
   */
  public static PhoneticSyllable parseEntry(ZhSyllable entryIn, Language language) {
    return parseWithEntry(null, entryIn, language);
  }

  /**
   * @return phonetic for the given text, or the unknown phonetic if text is blank or "?"
   */
  public static PhoneticSyllable parseText(String textIn, Language language) {
    return buildPhonetic(textIn, language);
  }

  public static PhoneticSyllable parseWithEntry(String textIn,
                                                ZhSyllable entryIn,
                                                Language language) {
    // A ZhSyllable that maps to one character wins over the text; otherwise the text is parsed.
    if (entryIn != null) {
      SingleCharPhonetic scp = SingleCharPhonetic.fromWord(entryIn, language);
      if (scp != null) {
        return scp;
      }
    }
    return buildPhonetic(textIn, language);
  }

  public static PhoneticSyllable parseWithText(String textIn, String rawIn,
                                               Language language) {
    // Raw text of one mappable character wins over textIn.
    if (rawIn != null) {
      SingleCharPhonetic scp = SingleCharPhonetic.fromString(rawIn, language);
      if (scp != null) {
        return scp;
      }
    }
    return buildPhonetic(textIn, language);
  }

  private static PhoneticSyllable buildPhonetic(String textIn, Language language) {
    // Blank text or "?" means unknown. Anything else becomes a SyllableVariant of the trimmed
    // text, with an equivalent only in the Mandarin "d" case.
    if (StringHelper.isBlank(textIn) || "?".equals(textIn)) {
      return UnknownPhonetic.of(language);
    }
    NumberedPhonetic basePhonetic = null;
    if(language == Language.CMN && "d".equals(textIn)) {
      // "d" alone is read as the neutral-tone syllable de5
      PhoneticSyllable p = MandarinLanguage.getInstance().lookupSyllable("de5");
      if(p instanceof NumberedPhonetic) {
        basePhonetic = (NumberedPhonetic)p;
      }
    }
    // With an equivalent, AbstractPhoneticSequence.insert stores the de5 syllable rather than this
    // variant.
    return new SyllableVariant(textIn.trim(), basePhonetic, language);
  }

  public static int indexOfToneMark(final String withTones) {
    if (StringHelper.isBlank(withTones)) {
      return -1;
    }
    // Double-checked so the pattern is compiled once; the second check runs under the lock.
    if (toneCharPattern == null) {
      synchronized (PhoneticUtils.class) {
        if (toneCharPattern == null) {
          toneCharPattern = Pattern.compile("[" + TONE_CHARS + "]", Pattern.CASE_INSENSITIVE);
        }
      }
    }
    Matcher m = toneCharPattern.matcher(withTones);
    if (!m.find()) {
      return -1;
    }
    // Index of the first tone-marked letter: "hǎo" gives 1; blank text or text with no mark gives
    // -1.
    return m.start();
  }

  private static Map<Character, String> buildToneMap() {
    Map<Character, String> rv = new HashMap<>();
    // Each block's offset is four times the letter's place in the order a, e, i, o, u, v, m, n.
    rv.put('a', TONE_CHARS_WITH_GAPS.substring(0, 4));
    rv.put('e', TONE_CHARS_WITH_GAPS.substring(4, 8));
    rv.put('i', TONE_CHARS_WITH_GAPS.substring(8, 12));
    rv.put('o', TONE_CHARS_WITH_GAPS.substring(12, 16));
    rv.put('u', TONE_CHARS_WITH_GAPS.substring(16, 20));
    rv.put('v', TONE_CHARS_WITH_GAPS.substring(20, 24));
    rv.put('m', TONE_CHARS_WITH_GAPS.substring(24, 28));
    rv.put('n', TONE_CHARS_WITH_GAPS.substring(28, 32));
    return rv;
  }

  private static Map<Character, Character> invertToneMap(Map<Character, String> rawMap) {
    Map<Character, Character> rv = new HashMap<>();
    for (Map.Entry<Character, String> baseEntry : rawMap.entrySet()) {
      final char baseTone = baseEntry.getKey();
      for (char tc : baseEntry.getValue().toCharArray()) {
        if (Character.isWhitespace(tc)) continue;
        rv.put(tc, baseTone);
      }
    }
    return rv;
  }

  /**
   * @return pair where first element is base phonetic char, and second element is tone number as
   * per {@link TonedPhonetic#getTone()}, or null if the char carries no tone mark
   */
  public static Pair<Character, Integer> toneOf(final char c) {
    // Whitespace is refused first because the gap spaces in TONE_CHARS_WITH_GAPS would otherwise
    // be found as tone characters.
    if (Character.isWhitespace(c))
      return null;
    char cLower = c;
    if (Character.isUpperCase(c)) {
      cLower = Character.toLowerCase(c);
    }
    int idx = TONE_CHARS_WITH_GAPS.indexOf(cLower);
    if (idx < 0)
      return null;
    // A block of four holds tones 1 to 4: 'é' sits at index 5, in the e block (indexes 4 to 7),
    // giving tone 5 % 4 + 1 = 2.
    int tone = (idx % 4) + 1;
    char base;
    if (idx < 4) {
      base = 'a';
    } else if (idx < 8) {
      base = 'e';
    } else if (idx < 12) {
      base = 'i';
    } else if (idx < 16) {
      base = 'o';
    } else if (idx < 20) {
      base = 'u';
    } else if (idx < 24) {
      base = 'v';
    } else if (idx < 28) {
      base = 'm';
    } else if (idx < 32) {
      base = 'n';
    } else {
      throw new IllegalStateException("unexpected tone index: " + idx);
    }
    return Pair.create(base, tone);
  }

  public static CharSequence toSpannable(PhoneticSyllable phonetic,
                                         PhoneticType formatter, Typeface tf,
                                         ChineseEntry colors) {
    if (phonetic == null) {
      return null;
    }
    // With neither a typeface nor tone colors, or with no positive tone, the plain formatted text
    // is returned without spans.
    if (tf == null && colors == null) {
      return phonetic.format(formatter);
    }
    int tone = phonetic.getTone();
    if (tone <= 0) {
      //not a tonal phonetic
      return phonetic.format(formatter);
    }
    //base pinyin
    if (colors == null) {
      if (tf == null) {
        return phonetic.format(formatter);
      }
      // Without colors, the typeface span covers the whole formatted text.
      SpannableString rv = new SpannableString(phonetic.format(formatter));
      rv.setSpan(new CustomTypefaceSpan(tf),
              0, rv.length(), 0);
      return rv;
    }
    //tone-colored pinyin
    SpannableString rv = new SpannableString(phonetic.formatFor(formatter));
    // The colored path uses formatFor rather than format and colors the whole text by tone through
    // ChineseEntry.colorFor, adding the typeface span when one is given.
    ForegroundColorSpan cs = new ForegroundColorSpan(colors.colorFor(tone));
    rv.setSpan(cs, 0,
            rv.length(), 0);
    if (tf != null) {
      rv.setSpan(new CustomTypefaceSpan(tf),
              0, rv.length(), 0);
    }
    return rv;
  }
}
