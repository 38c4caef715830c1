package com.intellij.ide.startup.importSettings.openide.wizard

import java.nio.file.Files
import java.nio.file.Path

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
