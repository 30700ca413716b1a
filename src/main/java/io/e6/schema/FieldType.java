package io.e6.schema;

/**
 * The column types that result metadata names, by their constant names.
 */
public enum FieldType {
  BOOLEAN,
  INTEGER,
  LONG,
  FLOAT,
  DOUBLE,
  DECIMAL,
  STRING,
  DATE,
  TIMESTAMP
}
