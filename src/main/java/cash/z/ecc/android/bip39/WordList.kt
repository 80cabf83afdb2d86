package cash.z.ecc.android.bip39

import java.util.Locale

/**
 * Word list of a mnemonic language. Only English is supported.
 *
 * @property languageCode the language code of the word list.
 */
class WordList(val languageCode: String) {
    /**
     * The words in this word list.
     */
    lateinit var words: List<String>

    /**
     * Construction throws for any language code except "en", so every instance is English. The
     * words list is not set here, and reading it before assignment throws.
     */
    init {
        requireSupportedLanguage(languageCode)
    }

    companion object {
        /**
         * Helper function that throws an exception when not given a supported language.
         *
         * @param languageCode the language to check.
         */
        fun requireSupportedLanguage(languageCode: String) {
            if (languageCode != Locale.ENGLISH.language) throw UnsupportedOperationException(
                "The language <$languageCode> is not currently supported"
            )
        }
    }
}
