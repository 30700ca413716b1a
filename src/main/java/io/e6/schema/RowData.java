package io.e6.schema;

/**
 * One row of a result, as E6IClient.getNextRow returns it.
 */
public class RowData {
}
