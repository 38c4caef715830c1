// Stand-in for the IDE platform's list of startup wizard stages.
package com.intellij.platform.ide.bootstrap

enum class StartupWizardStage { WizardPluginPage }
