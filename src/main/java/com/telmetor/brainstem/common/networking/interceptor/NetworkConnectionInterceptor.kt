/*
 * Stops each OkHttp call before it is sent when the device's active network lacks internet
 * capability, throwing NoInternetException. Otherwise the request passes on unchanged. The
 * application context is read lazily from BrainstemApplication on the first interception, and
 * ConnectivityManager is asked again on every call, so the check follows the current network.
 */
package com.telmetor.brainstem.common.networking.interceptor

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.telmetor.brainstem.app.BrainstemApplication
import okhttp3.Interceptor
import okhttp3.Response

class NetworkConnectionInterceptor : Interceptor {

    private val context by lazy {
        BrainstemApplication.getInstance().applicationContext
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!isInternetAvailable(context)) {
            throw NoInternetException("No internet connection")
        }
        val request = chain.request()
        return chain.proceed(request)
    }

    private fun isInternetAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return false

        val activeNetwork: Network = connectivityManager.activeNetwork ?: return false

        val networkCapability: NetworkCapabilities? =
            connectivityManager.getNetworkCapabilities(activeNetwork)

        // A null capabilities object, for example when the network dropped after activeNetwork was
        // read, counts as offline.
        return networkCapability?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
    }
}
