/*
 * Supplies Python types from the ty engine through the LSP type resolver, accepting an element
 * only when the base check passes and the project's selected engine is TY, then building a new
 * TyTypeContext for the element's file on each resolution.
 */
package com.intellij.python.ty.typeProvider

import com.intellij.openapi.util.Ref
import com.intellij.python.lsp.core.type.LspPyTypeResolver
import com.intellij.python.lsp.core.typeEngine.PyTypeEngineProjectSettings
import com.intellij.python.lsp.core.typeEngine.PyTypeEngineType
import com.jetbrains.python.psi.PyTypedElement
import com.jetbrains.python.psi.types.PyType

internal class TyTypeResolver: LspPyTypeResolver {
  override val name: String = "TY"

  override fun isSupportedForResolve(pyTypedElement: PyTypedElement): Boolean {
    if (!super.isSupportedForResolve(pyTypedElement)) {
      return false
    }
    val project = pyTypedElement.project
    // The setting is read on every call, so changing the project's engine affects later checks.
    return PyTypeEngineProjectSettings.getInstance(project).typeEngine == PyTypeEngineType.TY
  }

  override fun resolveType(pyTypedElement: PyTypedElement, isLibrary: Boolean, isUserInitiated: Boolean): Ref<PyType?>? {
    val psiFile = pyTypedElement.containingFile
    // The isLibrary flag is not passed on; only the element and isUserInitiated reach the context.
    val tyContext = TyTypeContext(psiFile)
    return tyContext.provideType(pyTypedElement, isUserInitiated)
  }
}
