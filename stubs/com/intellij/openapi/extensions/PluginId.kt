// Stand-in for the IDE platform's plugin id: a plain value, equal by its id string.
package com.intellij.openapi.extensions

data class PluginId(val idString: String) {
  override fun toString() = idString

  companion object {
    @JvmStatic
    fun getId(idString: String) = PluginId(idString)
  }
}
