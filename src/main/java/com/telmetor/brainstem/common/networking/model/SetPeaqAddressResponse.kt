package com.telmetor.brainstem.common.networking.model

// 响应数据类
data class SetPeaqAddressResponse(
    val status: String? = null,
    val msg: String? = null,
    val messages: List<String>? = null,
)
