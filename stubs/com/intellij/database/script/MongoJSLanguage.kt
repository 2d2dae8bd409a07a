// Stand-in for the host API: the MongoJS language.
package com.intellij.database.script

import com.intellij.lang.Language

object MongoJSLanguage : Language("MongoJS")
