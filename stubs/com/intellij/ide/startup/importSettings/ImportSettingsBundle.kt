// Stand-in for the IDE platform's message bundle: messages/ImportSettingsBundle.properties, formatted with MessageFormat.
package com.intellij.ide.startup.importSettings

import java.text.MessageFormat
import java.util.ResourceBundle
import org.jetbrains.annotations.PropertyKey

object ImportSettingsBundle {
  private val bundle = ResourceBundle.getBundle("messages.ImportSettingsBundle")

  @JvmStatic
  fun message(@PropertyKey(resourceBundle = "messages.ImportSettingsBundle") key: String, vararg params: Any): String =
    MessageFormat.format(bundle.getString(key), *params)
}
