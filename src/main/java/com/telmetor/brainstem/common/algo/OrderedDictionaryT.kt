/*
 * Pairs a map with a key list so values can be read by position.
 */
package com.telmetor.brainstem.common.algo

class OrderedDictionaryT<K, V>() {
    val map = LinkedHashMap<K, V>(256)
    val keys = ArrayList<K>(256)

    fun valueAt(index: Int): V? {
        return map[keys[index]]
    }
}
