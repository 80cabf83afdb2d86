/*
 * Keeps the MetaDataProps read from private SharedPreferences in memory. Once cachedProps is set,
 * loadMetaData returns it; before that, it parses the metadata_v1 JSON with Gson and caches the
 * result.
 */
package com.telmetor.brainstem.screens.share_metadata

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.telmetor.brainstem.app.BrainstemApplication

object MetaDataRepository {
    /**
     * This is lazy, so BrainstemApplication needs an instance before the preferences are first
     * read.
     */
    val sharedPreferences: SharedPreferences by lazy {
        val context = BrainstemApplication.getInstance().applicationContext
        context.getSharedPreferences("metadata_prefs", Context.MODE_PRIVATE)
    }
    val gson = Gson()
    var cachedProps: MetaDataProps? = null

    fun loadMetaData(): MetaDataProps {
        return cachedProps ?: run {
            val json = sharedPreferences.getString("metadata_v1", null)
            val props = json?.let {
                try {
                    gson.fromJson(it, MetaDataProps::class.java)
                } catch (e: Exception) {
                    MetaDataProps()
                }
            } ?: MetaDataProps()
            cachedProps = props.copy(isLoading = false)
            props
        }
    }

}
