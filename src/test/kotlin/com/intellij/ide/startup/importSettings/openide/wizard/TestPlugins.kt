package com.intellij.ide.startup.importSettings.openide.wizard

import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.swing.SwingUtilities

/** A red square. */
const val SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"16\" height=\"16\"><rect width=\"16\" height=\"16\" fill=\"#ff0000\"/></svg>"

/** Points the stand-in host at [config] as the IDE's config folder. */
fun useConfig(config: Path): Path = config.also { System.setProperty("idea.config.path", it.toString()) }

/** A plugin.xml; a dependency ending in `?` is optional. */
fun pluginXml(id: String, vararg depends: String): String =
  "<idea-plugin><id>$id</id>" + depends.joinToString("") {
    if (it.endsWith("?")) "<depends optional=\"true\">${it.dropLast(1)}</depends>" else "<depends>$it</depends>"
  } + "</idea-plugin>"

fun installPlugin(config: Path, id: String, vararg depends: String) {
  val xml = config.resolve("plugins/$id/META-INF/plugin.xml")
  Files.createDirectories(xml.parent)
  Files.writeString(xml, pluginXml(id, *depends))
}

fun disablePlugins(config: Path, vararg ids: String) {
  Files.write(config.resolve("disabled_plugins.txt"), ids.toList())
}

/** Puts `ID.zip` with its plugin.xml into the marketplace folder. */
fun offerPlugin(marketplace: Path, id: String) {
  ZipOutputStream(Files.newOutputStream(marketplace.resolve("$id.zip"))).use {
    it.putNextEntry(ZipEntry("META-INF/plugin.xml"))
    it.write(pluginXml(id).toByteArray())
  }
}

fun useMarketplace(url: String) {
  System.setProperty("idea.plugins.host", url)
}

/** Waits until what is queued on the EDT has run. */
fun flushEdt() = SwingUtilities.invokeAndWait {}
