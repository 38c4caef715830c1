// Stand-in for the plugin marketplace server: serves a folder over HTTP on 127.0.0.1 at a free port.
// GET /api/icon?pluginId=ID answers ID.svg (ID_dark.svg with &theme=DARCULA when there is one), or an empty body;
// GET /plugin/download?pluginId=ID answers ID.zip, or 404.
package com.intellij.ide.plugins.marketplace

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.nio.file.Path

class MarketplaceStandIn(private val folder: Path) : AutoCloseable {
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/api/icon") { exchange ->
      val id = exchange.query("pluginId")
      val dark = folder.resolve("${id}_dark.svg").takeIf { exchange.query("theme") == "DARCULA" && Files.isRegularFile(it) }
      val icon = dark ?: folder.resolve("$id.svg")
      exchange.answer(if (Files.isRegularFile(icon)) Files.readAllBytes(icon) else null)
    }
    createContext("/plugin/download") { exchange ->
      exchange.answer(folder.resolve("${exchange.query("pluginId")}.zip").takeIf(Files::isRegularFile)?.let(Files::readAllBytes), 404)
    }
    start()
  }

  /** The address to set as `idea.plugins.host`. */
  val url = "http://127.0.0.1:${server.address.port}"

  override fun close() = server.stop(0)

  private fun HttpExchange.query(name: String): String? = requestURI.rawQuery?.split('&')
    ?.map { it.split('=', limit = 2) }?.find { it[0] == name }?.getOrNull(1)?.let { URLDecoder.decode(it, Charsets.UTF_8) }

  /** Sends [body], or, when there is none, [missing] with an empty body. */
  private fun HttpExchange.answer(body: ByteArray?, missing: Int = 200) {
    val size = body?.size ?: 0
    sendResponseHeaders(if (body != null) 200 else missing, if (size == 0) -1 else size.toLong())
    body?.let(responseBody::write)
    close()
  }
}
