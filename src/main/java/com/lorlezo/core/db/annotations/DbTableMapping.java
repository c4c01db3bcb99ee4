/*
 * Deprecated marker annotation with no members, kept in class files by default but not visible to
 * runtime reflection.
 */
package com.lorlezo.core.db.annotations;

@Deprecated
public @interface DbTableMapping {
}
