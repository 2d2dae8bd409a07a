/*
 * Adapts the base execution helper to Mongo shell scripts. Statement text passes through
 * unchanged, and the keep-alive query is a ping command. The sort order is read from the first
 * object literal in the file's top-level argument list.
 */
package com.intellij.database.dialects.mongo;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.RowSortOrder;
import com.intellij.database.dialects.base.BaseExecutionEnvironmentHelper;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dialects.mongo.js.JSElementTypes;
import com.intellij.sql.dialects.mongo.js.MongoJSStringUtil;
import com.intellij.sql.dialects.mongo.js.psi.MongoJSLiteralExpression;
import com.intellij.sql.psi.SqlElement;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Unmodifiable;

public final class MongoExecutionEnvironmentHelper extends BaseExecutionEnvironmentHelper {
  @Override
  protected @NotNull String generateSelectStatement(@NotNull String text, @NotNull SqlElement sqlElement) {
    // No SELECT wrapping is done: the text is returned as it is, and sqlElement is not used.
    return text;
  }

  @Override
  public @NotNull @Unmodifiable List<RowSortOrder<String>> getOrderByElements(@NotNull PsiFile fileWithOrderBy) {
    // Only direct children of the file node are searched. For input shaped like ({name: 1, age:
    // -1}), the result is asc("name") and desc("age"). A missing argument list or object literal
    // gives an empty list.
    ASTNode argsNode = fileWithOrderBy.getNode().findChildByType(JSElementTypes.ARGUMENT_LIST);
    ASTNode objectNode = argsNode == null ? null : argsNode.findChildByType(JSElementTypes.OBJECT_LITERAL_EXPRESSION);
    ASTNode[] propertyNodes = objectNode == null
                              ? ASTNode.EMPTY_ARRAY
                              : objectNode.getChildren(TokenSet.create(JSElementTypes.PROPERTY));
    return ContainerUtil.mapNotNull(propertyNodes, propNode -> {
      ASTNode nameAssNode = propNode.findChildByType(JSElementTypes.COLON);
      PsiElement nameAss = nameAssNode == null ? null : nameAssNode.getPsi();
      // A property with no colon yields null, and mapNotNull drops it.
      if (nameAss == null) return null;
      PsiElement nameEl = PsiTreeUtil.skipWhitespacesAndCommentsBackward(nameAss);
      // Walks forward from the colon through siblings. The prefix-expression case is what catches
      // a negative value such as -1.
      PsiElement valueEl = JBIterable.generate(nameAss, o -> o.getNextSibling())
        .find(o -> o instanceof MongoJSLiteralExpression || o.getNode().getElementType() == JSElementTypes.PREFIX_EXPRESSION);
      if (valueEl == null || nameEl == null) return null;
      String name = getDecodedText(nameEl);
      // Raw text is compared, so a value such as 1.0 or "1" yields null and the property is
      // skipped.
      return "1".equals(valueEl.getText()) ? RowSortOrder.asc(name) : "-1".equals(valueEl.getText()) ? RowSortOrder.desc(name) : null;
    });
  }

  /**
   * Strips the surrounding quotes and unescapes only when the element is a literal expression of
   * length two or more whose first child is a string literal. For example, 'a.b' becomes a.b,
   * while a bare identifier keeps its raw text.
   */
  public static @NotNull String getDecodedText(@NotNull PsiElement o) {
    return o.getNode().getElementType() != JSElementTypes.LITERAL_EXPRESSION || o.getText().length() < 2 ? o.getText() :
           o.getFirstChild() == null || o.getFirstChild().getNode().getElementType() != JSElementTypes.STRING_LITERAL ? o.getText() :
           MongoJSStringUtil.unescapeSimpleStringChars(o.getText().substring(1, o.getText().length() - 1));
  }


  @Override
  public @NotNull String getKeepAliveQuery(@NotNull Project project, @NotNull LocalDataSource dataSource) {
    // Run to keep the connection alive.
    return "db.runCommand({ping: 1});";
  }
}
