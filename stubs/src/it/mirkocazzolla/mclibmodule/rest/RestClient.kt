// Stand-in for the mclibmodule library's REST client (not public): calls over HTTP (OkHttp) relative to a base url,
// each answer posted to a Handler as a Message (what = SUCCESS, ERROR for an HTTP error status, FAILURE for no
// answer; obj = the RestResult).
package it.mirkocazzolla.mclibmodule.rest

import android.os.Handler
import android.os.Message
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class RestClient(private val baseUrl: String, private val defaultHeaders: Map<String, String>) {

    /** [method] [url] (relative to the base url) with the default headers and [headers]; [params] go in the query
     * of a GET and in the form of a POST. */
    fun call(method: String, url: String, tag: String, headers: Map<String, String>?, params: Map<String, String>?, handler: Handler) {
        val httpUrl = (if (url.startsWith("http")) url else baseUrl + url).toHttpUrl().newBuilder()
        val request = Request.Builder()
        (defaultHeaders + headers.orEmpty()).forEach { (k, v) -> request.header(k, v) }
        if (method == "GET") {
            params?.forEach { (k, v) -> httpUrl.addQueryParameter(k, v) }
            request.get()
        } else {
            request.method(method, FormBody.Builder().apply { params?.forEach { (k, v) -> add(k, v) } }.build())
        }
        http.newCall(request.url(httpUrl.build()).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                handler.sendMessage(Message.obtain(handler, FAILURE, RestResult(tag, 0, e.toString())))
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.use { it.body?.string().orEmpty() }
                val what = if (response.isSuccessful) SUCCESS else ERROR
                handler.sendMessage(Message.obtain(handler, what, response.code, 0, RestResult(tag, response.code, body)))
            }
        })
    }

    companion object {
        const val SUCCESS = 1
        const val ERROR = 2
        const val FAILURE = 3

        private val http = OkHttpClient()

        /** [url] with the placeholder [name] (e.g. ":id") replaced by [value]. */
        @JvmStatic
        fun replaceParam(url: String, name: String, value: String) = url.replace(name, value)
    }
}

/** One answer: the caller's tag, the HTTP status (0 when none came) and the body. */
class RestResult(val tag: String, val status: Int, val body: String) {
    /** The body as JSON; an empty object when it is none. */
    val json: JSONObject
        get() = try { JSONObject(body) } catch (e: Exception) { JSONObject() }
}
