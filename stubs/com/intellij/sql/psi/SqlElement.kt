// Stand-in for the host API: an element of the SQL PSI.
package com.intellij.sql.psi

import com.intellij.psi.PsiElement

interface SqlElement : PsiElement
