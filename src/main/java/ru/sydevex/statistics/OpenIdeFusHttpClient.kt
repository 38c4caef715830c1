package ru.sydevex.statistics

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.fus.reporting.FusHttpClient
import com.jetbrains.fus.reporting.HttpResponse
import org.jetbrains.annotations.ApiStatus

/**
 * [FusHttpClient] decorator that rewrites statistics requests aimed at the known JetBrains resource
 * hosts to [OPENIDE_STATISTICS_HOST] and refuses any other request that points to a JetBrains
 * domain (`jetbrains.com` or any `*.jetbrains.com` host). Requests to other hosts are passed to the
 * delegate unchanged.
 */
@ApiStatus.Internal
class OpenIdeFusHttpClient(private val delegate: FusHttpClient) : FusHttpClient {

    override fun post(url: String, data: String): HttpResponse =
        toOpenIdeUrl(url)?.let { delegate.post(it, data) } ?: REFUSED

    override fun get(url: String): HttpResponse =
        toOpenIdeUrl(url)?.let { delegate.get(it) } ?: REFUSED

    override fun lastModified(url: String): Long =
        toOpenIdeUrl(url)?.let { delegate.lastModified(it) } ?: 0L

    private fun toOpenIdeUrl(url: String): String? {
        // A url with no parseable host is passed on unchanged, not refused.
        val host = hostOf(url) ?: return url
        return when {
            // Checked before the domain rule, so these hosts are redirected rather than refused;
            // the .cn host would otherwise pass unchanged, as it doesn't end in ".jetbrains.com".
            REWRITTEN_HOSTS.any { host.equals(it, ignoreCase = true) } ->
                url.replaceFirst(host, OPENIDE_STATISTICS_HOST, ignoreCase = false)

            host.equals(JETBRAINS_DOMAIN, ignoreCase = true) ||
                host.endsWith(".$JETBRAINS_DOMAIN", ignoreCase = true) -> {
                LOG.warn("Refused a statistics request to a JetBrains host: $url")
                null
            }

            else -> url
        }
    }

    // Returns the host part of the URL, or null when there is no scheme or the host is empty.
    private fun hostOf(url: String): String? {
        val schemeEnd = url.indexOf("://")
        if (schemeEnd < 0) return null
        val hostStart = schemeEnd + 3
        val hostEnd = url.indexOfAny(HOST_DELIMITERS, hostStart).let { if (it < 0) url.length else it }
        return url.substring(hostStart, hostEnd).ifEmpty { null }
    }

    private companion object {
        private val LOG = Logger.getInstance(OpenIdeFusHttpClient::class.java)

        private const val OPENIDE_STATISTICS_HOST = "stats.telemetry.example"

        private const val JETBRAINS_DOMAIN = "jetbrains.com"

        private val HOST_DELIMITERS = charArrayOf('/', ':', '?', '#')

        private val REWRITTEN_HOSTS = listOf(
            "resources.jetbrains.com",
            "resources.jetbrains.com.cn",
        )

        private val REFUSED = HttpResponse(403, null)
    }
}
