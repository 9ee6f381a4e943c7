package network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the device's current time (epoch milliseconds) with every request.
 */
class TimeHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Time", System.currentTimeMillis().toString()).build())
}
