/*
 * Checks that OpenIdeFusHttpClient sends statistics resource hosts to its own telemetry host,
 * passes other URLs through unchanged, and refuses the vendor domain and its subdomains without
 * calling the wrapped client.
 */
package ru.sydevex.statistics

import com.jetbrains.fus.reporting.FusHttpClient
import com.jetbrains.fus.reporting.HttpResponse
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class OpenIdeFusHttpClientTest {
  private val reached = mutableListOf<String>()

  /**
   * The wrapped client logs each URL it receives, showing what was rewritten and what never got
   * through.
   */
  private val client = OpenIdeFusHttpClient(object : FusHttpClient {
    override fun post(url: String, data: String) = HttpResponse(200, data).also { reached += url }
    override fun get(url: String) = HttpResponse(200, null).also { reached += url }
    override fun lastModified(url: String) = 42L.also { reached += url }
  })

  @Test
  fun `resources hosts are rewritten and other hosts pass unchanged`() {
    assertEquals(200, client.post("https://resources.jetbrains.com/storage/fus/config", "data").code)
    client.get("http://resources.jetbrains.com.cn:8080/config?x=1")
    // Neither the domain in the path nor a host that only ends in the same letters is matched.
    assertEquals(42L, client.lastModified("https://example.org/jetbrains.com"))
    client.get("https://notjetbrains.com/a")
    client.get("config/without/host")

    assertEquals(listOf("https://stats.telemetry.example/storage/fus/config", "http://stats.telemetry.example:8080/config?x=1",
                        "https://example.org/jetbrains.com", "https://notjetbrains.com/a", "config/without/host"), reached)
  }

  @Test
  fun `the vendor domain and its subdomains are refused without reaching the delegate`() {
    assertEquals(403, client.get("https://jetbrains.com/a").code)
    assertEquals(403, client.post("https://fus.JetBrains.com/a", "data").code)
    // A refusal answers 403, or 0 from lastModified, and the host matches regardless of case.
    assertEquals(0L, client.lastModified("https://a.b.jetbrains.com?q"))

    assertEquals(emptyList<String>(), reached)
  }
}
