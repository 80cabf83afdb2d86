/*
 * Holds the metadata-sharing consent flags and the answers as strings. Gson skips the transient
 * isLoading field, so it stays false when loaded.
 */
package com.telmetor.brainstem.screens.share_metadata

data class MetaDataProps(
    val isDataShareConsentChecked: Boolean = false,
    val isShareDataEnabled: Boolean = false,
    val age: String = "",
    val bornGender: String = "",
    val ethnicity: String = "",
    val additionalData: String = "",
    @Transient val isLoading: Boolean = false
)
