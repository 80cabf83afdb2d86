package com.telmetor.brainstem.common.networking.model

// 定义响应数据类
data class RegisterDeviceResponse(
    val status: String? = null,
    val code: Int? = null,
    val messages: String? = null,
    val msg: String? = null,
)
