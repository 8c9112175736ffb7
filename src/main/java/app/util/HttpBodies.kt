package app.util

import okhttp3.ResponseBody
import retrofit2.Response
import java.io.InputStream
import java.net.URLEncoder

/** The answer's body as a stream: the error body when the answer is not a success. */
fun Response<ResponseBody>.toInputStream(): InputStream? =
        (if (isSuccessful) body() else errorBody())?.byteStream()

/** The pairs as a form body, "name=value" joined by '&'; values go as they stand. */
fun List<Pair<String, String>>.toStringBody(): String =
        joinToString("&") { URLEncoder.encode(it.first, "UTF-8") + "=" + it.second }
