// Stand-in for the statistics sender: wraps a delegate that prints each url it is handed and answers 200 in
// OpenIdeFusHttpClient, then sends each argument url through get.
package com.jetbrains.fus.reporting

import ru.sydevex.statistics.OpenIdeFusHttpClient

fun main(args: Array<String>) {
  val client = OpenIdeFusHttpClient(object : FusHttpClient {
    override fun post(url: String, data: String) = get(url)

    override fun get(url: String) = HttpResponse(200, null).also { println("delegate: $url") }

    override fun lastModified(url: String) = 0L.also { println("delegate: $url") }
  })
  for (url in args) {
    println("$url -> ${client.get(url).code}")
  }
}
