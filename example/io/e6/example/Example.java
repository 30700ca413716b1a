package io.e6.example;

import io.e6.converters.E6TimeStamp;
import io.e6.jdbc.E6URI;
import io.e6.jdbc.E6UriParser;
import io.e6.jdbc.connection.E6GrpcClient;
import io.e6.jdbc.resultset.E6ResultSetMetaData;
import io.e6.jdbc.service.CatalogResponse;
import io.e6.jdbc.service.ParameterValue;
import io.e6.jdbc.service.TFieldInfo;
import io.e6x.query.engine.vectors.Data;

import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.thrift.TBase;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.transport.TMemoryInputTransport;

/**
 * Connects, browses the catalog, writes a small table, reads it back and explains the query.
 * Arguments: URL USER PASSWORD.
 */
public class Example {

  public static void main(String[] args) throws Exception {
    String sUrl = args[0];
    Properties props = new Properties();
    props.setProperty("user", args[1]);
    props.setProperty("password", args[2]);
    E6URI e6Uri = new E6UriParser(sUrl).parse();
    String sCatalog = e6Uri.getCatalog();
    String sSchema = e6Uri.getSchema();

    E6GrpcClient client = new E6GrpcClient(sUrl, props);
    client.authenticate();
    client.setCatalog(sCatalog);
    client.setSchema(sSchema);
    for (CatalogResponse catalog : client.getCatalogs()) {
      System.out.println("Catalog: " + catalog.getName() + (catalog.isIsDefault() ? " (default)" : ""));
    }
    System.out.println("Schemas: " + client.getSchemas(sCatalog));

    run(client, "DROP TABLE IF EXISTS EXAMPLE_EVENTS", sCatalog, sSchema, List.of());
    run(client, "CREATE TABLE EXAMPLE_EVENTS (ID INTEGER, NAME VARCHAR(40), HAPPENED_AT TIMESTAMP)",
        sCatalog, sSchema, List.of());
    String[][] rows = {{"1", "launch", "2024-05-01 09:30:00"}, {"2", "review", "2024-05-02 14:00:00.25"},
        {"3", "release", "1969-12-31 23:59:58.5"}};
    for (String[] row : rows) {
      run(client, "INSERT INTO EXAMPLE_EVENTS VALUES (?, ?, ?)", sCatalog, sSchema, List.of(
          new ParameterValue(1, row[0], "INTEGER"), new ParameterValue(2, row[1], "STRING"),
          new ParameterValue(3, row[2], "TIMESTAMP")));
    }
    System.out.println("Tables: " + client.getTables());
    for (TFieldInfo column : client.getColumns(sCatalog, sSchema, "EXAMPLE_EVENTS")) {
      System.out.println("Column: " + column.getFieldName() + " " + column.getFieldType());
    }

    run(client, "SELECT ID, NAME, HAPPENED_AT FROM EXAMPLE_EVENTS ORDER BY ID", sCatalog, sSchema, List.of());
    E6ResultSetMetaData metaData = (E6ResultSetMetaData) client.getResultMetadata();
    List<ZoneOffset> zones = new ArrayList<>();
    for (int c = 1; c <= metaData.getColumnCount(); c++) {
      System.out.println("Result column: " + metaData.getColumnName(c) + " " + metaData.getColumnTypeName(c));
      ZoneOffset zone = metaData.getFieldInfo(c).getZoneOffset();
      zones.add(zone == null ? ZoneOffset.UTC : zone);
    }
    for (ByteBuffer batch = client.getNextBatch(); batch.hasRemaining(); batch = client.getNextBatch()) {
      TCompactProtocol protocol = new TCompactProtocol(new TMemoryInputTransport(batch.array()));
      List<Data> columns = new ArrayList<>();
      for (int c = 0; c < zones.size(); c++) {
        Data column = new Data();
        column.read(protocol);
        columns.add(column);
      }
      for (int r = 0; r < values(columns.get(0), 1).size(); r++) {
        List<Object> row = new ArrayList<>();
        for (int c = 0; c < columns.size(); c++) {
          row.add(value(columns.get(c), r, zones.get(c)));
        }
        System.out.println("Row: " + row);
      }
    }
    System.out.println("Plan: " + client.explain());
    client.close();
  }

  private static void run(E6GrpcClient client, String sSql, String sCatalog, String sSchema,
                          List<ParameterValue> params) throws Exception {
    client.prepareStatement(sSql, sCatalog, sSchema);
    client.executeStatement(params);
  }

  /**
   * The data (field 1) or nulls (field 2) list of the vector that a column holds.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  private static List<?> values(Data column, int nFieldId) {
    TBase vector = (TBase) column.getFieldValue();
    return (List<?>) vector.getFieldValue(vector.fieldForId(nFieldId));
  }

  private static Object value(Data column, int nRow, ZoneOffset zone) {
    if ((Boolean) values(column, 2).get(nRow)) {
      return null;
    }
    Object value = values(column, 1).get(nRow);
    switch (column.getSetField()) {
      case TIME_DATA:
        return new E6TimeStamp((Long) value, zone);
      case DATE_DATA:
        return LocalDate.ofEpochDay((Long) value);
      default:
        return value;
    }
  }
}
