/*
 * Claim payload whose entity_type defaults to image when not given.
 */
package com.telmetor.brainstem.common.networking.model

data class ClaimRequest(
    val entity_type: String = "image",
)
