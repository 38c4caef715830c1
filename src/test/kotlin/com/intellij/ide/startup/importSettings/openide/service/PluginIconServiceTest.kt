/*
 * Checks that PluginIconService fetches a plugin's icon from the local MarketplaceStandIn server,
 * renders it as a 64 px square, keeps it, and gives null for an id whose icon request comes back
 * empty.
 */
package com.intellij.ide.startup.importSettings.openide.service

import com.intellij.ide.plugins.marketplace.MarketplaceStandIn
import com.intellij.ide.startup.importSettings.openide.wizard.SVG
import com.intellij.ide.startup.importSettings.openide.wizard.useMarketplace
import java.awt.image.BufferedImage
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.ImageIcon
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class PluginIconServiceTest {
  @Test
  fun `an icon is downloaded once and rendered 64 px square, and an empty answer gives null`(@TempDir dir: Path) = runBlocking {
    val svg = Files.writeString(dir.resolve("icon.red.svg"), SVG)
    MarketplaceStandIn(dir).use { marketplace ->
      useMarketplace(marketplace.url)
      val service = PluginIconService(this)
      service.preload(listOf("icon.red"))

      val icon = service.loadIcon("icon.red") as ImageIcon
      assertEquals(64, icon.iconWidth)
      assertEquals(64, icon.iconHeight)
      // The SVG is a red square, so the centre pixel must be opaque red.
      assertEquals(0xFFFF0000.toInt(), (icon.image as BufferedImage).getRGB(32, 32))

      // Once the svg is deleted, the server would answer with an empty body, so getting the same
      // instance back shows that the icon was kept from preload.
      Files.delete(svg)
      assertSame(icon, service.loadIcon("icon.red"))
      assertNull(service.loadIcon("icon.none"))
    }
  }
}
