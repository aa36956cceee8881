package network

import app.api.ImageCollectService
import app.network.ApiClientProvider
import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import proto.AdTrackingRequest

/**
 * MainActivity's calls. The recorded ad link is reported through the app's own ad-collect call
 * (POST v1/collect/ad, the same call the links' partner ids take).
 */
@Singleton
class NetworkRepository @Inject constructor(@ApplicationContext private val context: Context) {

    suspend fun sendAdTrackingId(request: AdTrackingRequest) {
        val service = ApiClientProvider(context).plainClient().create(ImageCollectService::class.java)
        val response = service.uploadAd(request.url).execute()
        response.body()?.close()
        if (!response.isSuccessful) throw IOException("ad tracking: HTTP ${response.code()}")
    }
}
