package io.e6.jdbc.connection;

import io.e6.jdbc.service.CatalogResponse;
import io.e6.jdbc.service.ParameterValue;
import io.e6.schema.RowData;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.List;

/**
 * A client for one connection to the query engine.
 */
public interface E6IClient {

  void reopen() throws SQLException;

  boolean authenticate() throws SQLException;

  void close() throws SQLException;

  void prepareStatement(String sSqlQuery, String sCatalogName, String sSchemaName) throws SQLException;

  void executeStatement() throws SQLException;

  void executeStatement(List<ParameterValue> listParamValue) throws SQLException;

  RowData getNextRow() throws SQLException;

  ByteBuffer getNextBatch() throws SQLException;

  List<CatalogResponse> getCatalogs() throws SQLException;

  void setResultsDrained(boolean bIsResultsDrained);

  void setQueryTimeOut(int queryTimeout);

  String getQueryId();
}
