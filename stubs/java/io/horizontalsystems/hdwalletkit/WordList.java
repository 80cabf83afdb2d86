// Stand-in for hdwalletkit's WordList (not on Maven Central): a BIP39 word list, taken from web3j's
// MnemonicUtils.
package io.horizontalsystems.hdwalletkit;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.web3j.crypto.MnemonicUtils;

public final class WordList {
    private static WordList english;

    /** The words in NFKD form, for lookups of words passed through {@link #a(String)}. */
    public final List<String> a;
    /** The words as listed; index i is the word for the 11-bit value i. */
    public final List<String> b;

    private WordList(List<String> words) {
        List<String> normalized = new ArrayList<>(words.size());
        for (String word : words) {
            normalized.add(Normalizer.normalize(word, Normalizer.Form.NFKD));
        }
        a = Collections.unmodifiableList(normalized);
        b = Collections.unmodifiableList(new ArrayList<>(words));
    }

    /** The list of a language (English is the only one). */
    public static synchronized WordList a(Language language) {
        if (english == null) {
            english = new WordList(MnemonicUtils.getWords());
        }
        return english;
    }

    /** A word in the form the list in {@link #a} holds. */
    public String a(String word) {
        return Normalizer.normalize(word, Normalizer.Form.NFKD);
    }
}
