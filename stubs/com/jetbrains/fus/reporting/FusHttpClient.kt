// Stand-in for the statistics library's HTTP client, which is not served here.
package com.jetbrains.fus.reporting

data class HttpResponse(val code: Int, val body: String?)

interface FusHttpClient {
  fun post(url: String, data: String): HttpResponse
  fun get(url: String): HttpResponse
  fun lastModified(url: String): Long
}
