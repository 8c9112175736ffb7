/*
 * Declares one Retrofit POST to the relative path "web" with caller-supplied headers, query pairs
 * sent unchanged and a raw body, answered as XL.
 */
package app.servers.xiami

import com.zendarix.payalnik.api.servers.xiami.XL
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap

/** The Xiami search API. The query values arrive encoded. */
interface XiamiApiInterface {
    @POST("web")
    fun search(@HeaderMap headers: Map<String, String>,
               @QueryMap(encoded = true) query: Map<String, String>,
               @Body body: RequestBody): Call<XL>
}
