// Stand-in for hdwalletkit's Language (not on Maven Central): the word-list languages. Only English,
// the list web3j ships.
package io.horizontalsystems.hdwalletkit;

public enum Language {
    English
}
