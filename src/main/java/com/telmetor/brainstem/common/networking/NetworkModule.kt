/*
 * Lazily builds one shared OkHttp client with the connection interceptor and one Retrofit
 * WalletApi over it. The API uses Gson for bodies.
 */
package com.telmetor.brainstem.common.networking

import com.telmetor.brainstem.common.URLs
import com.telmetor.brainstem.common.networking.api.WalletApi
import com.telmetor.brainstem.common.networking.interceptor.NetworkConnectionInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Built on first access from URLs.baseUrl, which the Application sets from the base_url resource.
 */
object NetworkModule {
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(NetworkConnectionInterceptor())
            .build()
    }

    /**
     * URLs.baseUrl is read once, at first access, so it has to be set before then; later changes
     * are not seen.
     */
    val walletApi: WalletApi by lazy {
        Retrofit.Builder()
            .baseUrl(URLs.baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(WalletApi::class.java)
    }
}
