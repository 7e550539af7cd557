/*
 * Holds the SQL text pieces the schema builders join; each type fragment starts with a space so it
 * can follow a bare column name, e.g. " INTEGER DEFAULT 0".
 */
package com.samsung.lighting.storage.schema;

public interface SqlConstants {
  String DEFAULT_KEYWORD = " DEFAULT ";
  String INTEGER_DEFAULT_ZERO = " INTEGER" + DEFAULT_KEYWORD + 0;
  String TEXT_DEFAULT_ZERO = " TEXT" + DEFAULT_KEYWORD + "'0'";
  String TEXT_DEFAULT_EMPTY = " TEXT" + DEFAULT_KEYWORD + "''";
  String PRIMARY_KEY_AUTOINCREMENT = " PRIMARY KEY AUTOINCREMENT,";
  String INTEGER_DEFAULT_ZERO_COPY = " INTEGER" + DEFAULT_KEYWORD + 0;
  String EMPTY = "";
  String COMMA = ",";
}
