// Stand-in for the IDE platform's plugin manager: the installed plugins are the folders under the plugins path,
// each with META-INF/plugin.xml, and the disabled ones are the lines of disabled_plugins.txt in the config folder.
package com.intellij.ide.plugins

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.extensions.PluginId
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.Path
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

class IdeaPluginDescriptorImpl(val pluginId: PluginId, val requiredDependencies: List<PluginId>)

class PluginSet(private val plugins: List<IdeaPluginDescriptorImpl>, private val disabled: Set<PluginId>) {
  val enabledPlugins: List<IdeaPluginDescriptorImpl>
    get() = plugins.filter { it.pluginId !in disabled }

  fun isPluginInstalled(id: PluginId) = plugins.any { it.pluginId == id }

  fun isPluginEnabled(id: PluginId) = isPluginInstalled(id) && id !in disabled

  fun getPlugin(id: PluginId) = plugins.find { it.pluginId == id }

  fun buildPluginIdMap() = plugins.associateBy { it.pluginId }

  /**
   * Always empty in this stub, whereas the platform maps the content modules of its plugins by
   * name.
   */
  fun buildContentModuleIdMap(): Map<String, IdeaPluginDescriptorImpl> = emptyMap()
}

object PluginManagerCore {
  private const val CORE_PLUGIN_ID = "com.intellij"

  internal val disabledPluginsFile: Path
    get() = PathManager.getConfigPath().resolve("disabled_plugins.txt")

  @JvmStatic
  fun getPluginSet(): PluginSet {
    val pluginsPath = PathManager.getPluginsPath()
    val descriptors = if (!Files.isDirectory(pluginsPath)) emptyList()
    else Files.list(pluginsPath).use { folders ->
      folders.map { it.resolve("META-INF/plugin.xml") }.filter(Files::isRegularFile).map(::readDescriptor).toList()
    }
    return PluginSet(descriptors, readDisabledPlugins())
  }

  @JvmStatic
  fun getPlugin(id: PluginId) = getPluginSet().getPlugin(id)

  @JvmStatic
  fun isPluginInstalled(id: PluginId) = getPluginSet().isPluginInstalled(id)

  @JvmStatic
  fun buildPluginIdMap() = getPluginSet().buildPluginIdMap()

  @JvmStatic
  fun isDisableAllowed(descriptor: IdeaPluginDescriptorImpl) = descriptor.pluginId.idString != CORE_PLUGIN_ID

  /**
   * Walks the non-optional dependencies transitively, each once. Returns false as soon as [consumer] answers
   * TERMINATE; does not descend on SKIP_SUBTREE.
   */
  @JvmStatic
  fun processAllNonOptionalDependencies(
    descriptor: IdeaPluginDescriptorImpl,
    pluginIdMap: Map<PluginId, IdeaPluginDescriptorImpl>,
    contentModuleIdMap: Map<String, IdeaPluginDescriptorImpl>,
    consumer: (IdeaPluginDescriptorImpl) -> FileVisitResult,
  ): Boolean {
    val visited = HashSet<PluginId>()
    fun walk(from: IdeaPluginDescriptorImpl): Boolean = from.requiredDependencies.all { id ->
      val dependency = pluginIdMap[id]
      if (dependency == null || !visited.add(id)) return@all true
      when (consumer(dependency)) {
        FileVisitResult.TERMINATE -> false
        FileVisitResult.SKIP_SUBTREE -> true
        else -> walk(dependency)
      }
    }
    return walk(descriptor)
  }

  internal fun readDisabledPlugins(): Set<PluginId> {
    if (!Files.exists(disabledPluginsFile)) return emptySet()
    return Files.readAllLines(disabledPluginsFile).filter { it.isNotBlank() }.mapTo(LinkedHashSet()) { PluginId.getId(it.trim()) }
  }

  private fun readDescriptor(pluginXml: Path): IdeaPluginDescriptorImpl {
    val root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pluginXml.toFile()).documentElement
    val depends = root.getElementsByTagName("depends")
    val required = (0 until depends.length).map { depends.item(it) as Element }.filter { it.getAttribute("optional") != "true" }
    return IdeaPluginDescriptorImpl(PluginId.getId(root.getElementsByTagName("id").item(0).textContent.trim()),
                                    required.map { PluginId.getId(it.textContent.trim()) })
  }
}

class PluginEnabler private constructor() {
  fun enableById(ids: Set<PluginId>) = updateDisabledPlugins { it.removeAll(ids) }

  fun disableById(ids: Set<PluginId>) = updateDisabledPlugins { it.addAll(ids) }

  /** Rewrites disabled_plugins.txt; returns whether a state changed. */
  private fun updateDisabledPlugins(change: (MutableSet<PluginId>) -> Boolean): Boolean {
    val disabled = PluginManagerCore.readDisabledPlugins().toMutableSet()
    if (!change(disabled)) return false
    Files.createDirectories(PluginManagerCore.disabledPluginsFile.parent)
    Files.write(PluginManagerCore.disabledPluginsFile, disabled.map { it.idString })
    return true
  }

  companion object {
    @JvmField
    val HEADLESS = PluginEnabler()
  }
}
