/*
 * MongoTranslationException carries a message and an offset measured from the root's start. The
 * companion factories compute that offset as element.textOffset minus root.textOffset. They take
 * the message from DatabaseBundle: one names the unexpected element's text, the other the syntax
 * error's description.
 */
package com.intellij.database.dialects.mongo.translator

import com.intellij.database.DatabaseBundle
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement

/**
 * A query that cannot be translated; offset is where the element starts in the root's text.
 */
class MongoTranslationException(message: String, val offset: Int) : Exception(message)

class MongoToDatabaseScriptTranslator {
  companion object {
    /**
     * For example, an element starting at 40 in a root starting at 10 gives offset 30.
     */
    fun createTranslationException(message: String, element: PsiElement, root: PsiElement): MongoTranslationException =
      MongoTranslationException(message, element.textOffset - root.textOffset)

    fun createTranslationPSIStructureException(element: PsiElement, root: PsiElement): MongoTranslationException =
      createTranslationException(DatabaseBundle.message("MongoTranslator.errors.unexpected.structure.0", element.text), element, root)

    fun createTranslationPSISyntaxException(errorElement: PsiErrorElement, root: PsiElement): MongoTranslationException =
      createTranslationException(DatabaseBundle.message("MongoTranslator.errors.syntax.error.0", errorElement.errorDescription), errorElement, root)
  }
}
