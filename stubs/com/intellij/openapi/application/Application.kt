// Stand-in for the IDE platform's application: paths from system properties, the EDT as Swing's event thread.
package com.intellij.openapi.application

import com.intellij.openapi.application.ex.ApplicationEx
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing

object PathManager {
  @JvmStatic
  fun getConfigPath(): Path = Path.of(System.getProperty("idea.config.path"))

  @JvmStatic
  fun getPluginsPath(): Path = getConfigPath().resolve("plugins")

  @JvmStatic
  fun getCommonDataPath(): Path = getConfigPath()
}

open class Application {
  fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)
}

object ApplicationManager {
  @JvmStatic
  fun getApplication(): Application = ApplicationEx
}

/** There is one window at a time here, so every modality state is the same. */
class ModalityState private constructor() {
  companion object {
    private val ANY = ModalityState()

    @JvmStatic
    fun any() = ANY
  }
}

fun ModalityState.asContextElement(): CoroutineContext = EmptyCoroutineContext

val Dispatchers.EDT: CoroutineDispatcher
  get() = Dispatchers.Swing

class ApplicationNamesInfo private constructor() {
  val fullProductName = "IDE"

  companion object {
    @JvmStatic
    fun getInstance() = ApplicationNamesInfo()
  }
}
