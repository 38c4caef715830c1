// Stand-in for the IDE platform's HTTP helpers, over java.net.
package com.intellij.util.io

import com.intellij.openapi.application.ApplicationNamesInfo
import com.intellij.openapi.progress.ProgressIndicator
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URLEncoder

object HttpRequests {
  @JvmStatic
  fun request(url: String) = RequestBuilder(url)

  class RequestBuilder internal constructor(private val url: String) {
    private var userAgent: String? = null

    fun productNameAsUserAgent() = apply { userAgent = ApplicationNamesInfo.getInstance().fullProductName }

    /** Answers the status code of a GET, without reading the body. */
    fun tryConnect(): Int {
      val connection = connect()
      try {
        return connection.responseCode
      }
      finally {
        connection.disconnect()
      }
    }

    /** Reads the body; any status but 200 throws. */
    fun readBytes(indicator: ProgressIndicator?): ByteArray {
      val connection = connect()
      try {
        if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("$url answered ${connection.responseCode}")
        return connection.inputStream.use { it.readBytes() }
      }
      finally {
        connection.disconnect()
      }
    }

    // No connect or read timeout is set here, unlike the platform's HttpRequests, which applies
    // default timeouts.
    private fun connect() = (URI(url).toURL().openConnection() as HttpURLConnection).apply {
      userAgent?.let { setRequestProperty("User-Agent", it) }
    }
  }
}

object URLUtil {
  @JvmStatic
  fun encodeURIComponent(s: String): String = URLEncoder.encode(s, Charsets.UTF_8).replace("+", "%20")
}
