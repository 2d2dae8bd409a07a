// Stand-in for the host API: generates the statement of one DML task.
package com.intellij.database.dialects.base.generator.dml

import com.intellij.database.script.generator.dml.DmlTask

interface DmlGenerator<OUT, TASK : DmlTask<out OUT>> {
  fun generate(): OUT
}
