// Stand-in for the IDE platform's project: only passed around, never opened here.
package com.intellij.openapi.project

interface Project
