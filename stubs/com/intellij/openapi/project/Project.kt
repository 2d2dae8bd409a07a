// Stand-in for the host API: the open project.
package com.intellij.openapi.project

class Project
