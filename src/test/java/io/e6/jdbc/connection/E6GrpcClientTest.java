package io.e6.jdbc.connection;

import io.e6.StandIn;
import io.e6.jdbc.resultset.E6ResultSetMetaData;
import io.e6.jdbc.service.CatalogResponse;
import io.e6.jdbc.service.ParameterValue;
import io.e6.jdbc.service.TFieldInfo;
import io.e6.standin.StandInEngine;
import io.e6x.query.engine.vectors.Data;
import io.grpc.Server;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.sql.SQLException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.SQLTimeoutException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.transport.TMemoryInputTransport;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class E6GrpcClientTest {

  /**
   * Authenticates before setting catalog and schema, and fails the test at once if authenticate
   * returns false; sAttributes goes to StandIn.url, and callers pass either "" or a string
   * starting with "&".
   */
  static E6GrpcClient connect(String sAttributes) throws Exception {
    E6GrpcClient client = new E6GrpcClient(StandIn.url(sAttributes), StandIn.props(StandIn.USER, StandIn.PASSWORD));
    assertTrue(client.authenticate());
    client.setCatalog("DEMO");
    client.setSchema("PUBLIC");
    return client;
  }

  /**
   * Prepares in DEMO.PUBLIC and then executes with the parameters in the order given; with no
   * parameters the list is empty.
   */
  static void run(E6GrpcClient client, String sSql, ParameterValue... params) throws SQLException {
    client.prepareStatement(sSql, "DEMO", "PUBLIC");
    client.executeStatement(List.of(params));
  }

  /**
   * Each batch as the Data unions of its columns, until the empty batch.
   */
  static List<List<Data>> batches(E6GrpcClient client, int nColumns) throws Exception {
    List<List<Data>> batches = new ArrayList<>();
    // An empty buffer ends the result, so the loop stops at the first buffer with nothing
    // remaining and that buffer is never decoded.
    for (ByteBuffer batch = client.getNextBatch(); batch.hasRemaining(); batch = client.getNextBatch()) {
      TCompactProtocol protocol = new TCompactProtocol(new TMemoryInputTransport(batch.array()));
      List<Data> columns = new ArrayList<>();
      // The columns' unions sit back to back in the buffer, so they must be read in order;
      // nColumns has to equal the query's column count or the reads lose their place.
      for (int c = 0; c < nColumns; c++) {
        Data column = new Data();
        column.read(protocol);
        columns.add(column);
      }
      batches.add(columns);
    }
    return batches;
  }

  @Test
  void authenticatesAndRefusesBadCredentials() throws Exception {
    connect("");
    E6GrpcClient wrongPassword = new E6GrpcClient(StandIn.url(""), StandIn.props(StandIn.USER, "wrong"));
    assertThrows(SQLInvalidAuthorizationSpecException.class, wrongPassword::authenticate);
    // Properties with a user but no password, to check the exact message authenticate fails with.
    java.util.Properties props = new java.util.Properties();
    props.setProperty("user", StandIn.USER);
    SQLException missing = assertThrows(SQLException.class,
        () -> new E6GrpcClient(StandIn.url(""), props).authenticate());
    assertEquals("Please specify a valid password", missing.getMessage());
  }

  @Test
  void connectsOverTls(@TempDir Path dir) throws Exception {
    Path keyStore = dir.resolve("stand-in.p12");
    // Uses keytool from the running JDK to make a self-signed RSA key for CN=localhost with a
    // localhost DNS name, so host name checks against localhost pass.
    Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
        "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
        "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12",
        "-keystore", keyStore.toString(), "-storepass", "changeit").inheritIO().start();
    assertEquals(0, keytool.waitFor());
    KeyStore store = KeyStore.getInstance("PKCS12");
    store.load(Files.newInputStream(keyStore), "changeit".toCharArray());
    // The server takes PEM files, so the certificate and the key, which getEncoded gives in PKCS#8
    // DER form, are written out as PEM.
    File cert = pem(dir.resolve("cert.pem"), "CERTIFICATE", store.getCertificate("stand-in").getEncoded());
    File key = pem(dir.resolve("key.pem"), "PRIVATE KEY", store.getKey("stand-in", "changeit".toCharArray()).getEncoded());
    // Port 0 lets the server pick a free port, and server.getPort gives the port that was actually
    // bound.
    Server server = StandInEngine.start(0, StandIn.USER, StandIn.PASSWORD, cert, key);
    // The client trusts the self-signed certificate through the same PKCS12 store; these
    // properties apply to the whole JVM, so the finally block clears them.
    System.setProperty("javax.net.ssl.trustStore", keyStore.toString());
    System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    try {
      // secure=true asks for TLS and auto-resume=false is also set, with both read from the URL
      // query string.
      E6GrpcClient client = new E6GrpcClient("jdbc:e6://localhost:" + server.getPort() + "/?secure=true&auto-resume=false",
          StandIn.props(StandIn.USER, StandIn.PASSWORD));
      assertTrue(client.authenticate());
      assertFalse(client.getCatalogs().isEmpty());
    } finally {
      System.clearProperty("javax.net.ssl.trustStore");
      System.clearProperty("javax.net.ssl.trustStorePassword");
      server.shutdownNow();
    }
  }

  private static File pem(Path path, String sType, byte[] der) throws Exception {
    // PEM needs base64 in lines of at most 64 characters joined by "\n"; for example 48 DER bytes
    // encode to exactly one 64-character line.
    String sBody = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(der);
    Files.writeString(path, "-----BEGIN " + sType + "-----\n" + sBody + "\n-----END " + sType + "-----\n");
    return path.toFile();
  }

  @Test
  void browsesMetadata() throws Exception {
    E6GrpcClient client = connect("");
    run(client, "CREATE TABLE BROWSE_T (ID INTEGER, NAME VARCHAR(10), PRICE DECIMAL(8, 2), SEEN TIMESTAMP)");
    List<CatalogResponse> catalogs = client.getCatalogs();
    // Exactly one catalog, DEMO, flagged as the default.
    assertEquals(List.of(new CatalogResponse("DEMO", true)), catalogs);
    assertTrue(client.getSchemas("DEMO").contains("PUBLIC"));
    assertTrue(client.getTables().contains("BROWSE_T"));
    // Columns come back in declaration order, and VARCHAR is reported as STRING.
    assertEquals(List.of(new TFieldInfo("ID", "INTEGER"), new TFieldInfo("NAME", "STRING"),
        new TFieldInfo("PRICE", "DECIMAL"), new TFieldInfo("SEEN", "TIMESTAMP")),
        client.getColumns("DEMO", "PUBLIC", "BROWSE_T"));
  }

  @Test
  void runsQueriesWithParametersThroughThePlanner() throws Exception {
    // The identify-planner attribute is set so these calls go through the planner path the test
    // name refers to.
    E6GrpcClient client = connect("&identify-planner=true");
    run(client, "CREATE TABLE RUN_T (ID INTEGER, NAME VARCHAR(10))");
    // Each ParameterValue carries a 1-based index, the value as a string and a type name; four
    // placeholders fill two rows.
    run(client, "INSERT INTO RUN_T VALUES (?, ?), (?, ?)", new ParameterValue(1, "1", "INTEGER"),
        new ParameterValue(2, "one", "STRING"), new ParameterValue(3, "2", "INTEGER"),
        new ParameterValue(4, "two", "STRING"));
    run(client, "SELECT NAME FROM RUN_T WHERE ID = ?", new ParameterValue(1, "2", "INTEGER"));
    assertNotNull(client.getQueryId());
    // ID = 2 matches one row, so the first batch's only column holds just "two".
    assertEquals(List.of("two"), batches(client, 1).get(0).get(0).getVarcharData().getData());

    SQLException bad = assertThrows(SQLException.class, () -> client.prepareStatement("SELEC 1", "DEMO", "PUBLIC"));
    assertEquals("42001", bad.getSQLState());
  }

  @Test
  void readsResultMetadata() throws Exception {
    E6GrpcClient client = connect("");
    // CAST(NULL AS DATE) gives a column typed DATE that holds no value.
    run(client, "SELECT CAST(1 AS BIGINT) AS N, CAST(NULL AS DATE) AS D");
    E6ResultSetMetaData metaData = (E6ResultSetMetaData) client.getResultMetadata();
    assertEquals(2, metaData.getColumnCount());
    assertEquals("N", metaData.getColumnName(1));
    assertEquals(Types.BIGINT, metaData.getColumnType(1));
    assertEquals("DATE", metaData.getColumnTypeName(2));
    // Expected to match the catalog and schema chosen in connect.
    assertEquals("DEMO", metaData.getCatalogName(2));
    assertEquals("PUBLIC", metaData.getSchemaName(1));
  }

  @Test
  void fetchesBatchesUntilAnEmptyOne() throws Exception {
    E6GrpcClient client = connect("");
    run(client, "CREATE TABLE BATCH_T (ID BIGINT, LABEL VARCHAR(10))");
    // Inserts 1500 rows with LABEL null only where X = 2.
    run(client, "INSERT INTO BATCH_T SELECT X, CASE WHEN X = 2 THEN NULL ELSE 'n' || X END FROM SYSTEM_RANGE(1, 1500)");
    run(client, "SELECT ID, LABEL FROM BATCH_T ORDER BY ID");
    List<List<Data>> batches = batches(client, 2);
    assertEquals(2, batches.size());
    assertEquals(1000, batches.get(0).get(0).getInt64Data().getData().size());
    assertEquals(List.of(1L, 2L), batches.get(0).get(0).getInt64Data().getData().subList(0, 2));
    // Row 1 has a label and row 2's LABEL is null, so the null flags begin false, true.
    assertEquals(List.of(false, true), batches.get(0).get(1).getVarcharData().getNulls().subList(0, 2));
    // Index 499 of the second batch is row 1000 + 499 + 1 = 1500.
    assertEquals(1500L, batches.get(1).get(0).getInt64Data().getData().get(499));
  }

  @Test
  void explainsAndTellsWhetherCached() throws Exception {
    E6GrpcClient client = connect("");
    // Reads only INFORMATION_SCHEMA, so the result doesn't depend on tables other tests create.
    String sSql = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SCHEMATA";
    client.prepareStatement(sSql, "DEMO", "PUBLIC");
    assertTrue(client.explain().startsWith("SELECT"));
    // Not cached yet, because this SQL text has not been executed before.
    assertFalse(client.getIsCached());
    client.executeStatement();
    client.prepareStatement(sSql, "DEMO", "PUBLIC");
    assertTrue(client.explainAnalyze().contains("SCHEMATA"));
    // Checked after explainAnalyze, whose reply carries the cached flag.
    assertTrue(client.getIsCached());
  }

  @Test
  void expiredDeadlineCancelsAndTimesOut() throws Exception {
    E6GrpcClient client = connect("");
    // With a query timeout of 0, preparing must fail with SQLTimeoutException and SQL state 57014.
    client.setQueryTimeOut(0);
    SQLTimeoutException timeout = assertThrows(SQLTimeoutException.class,
        () -> client.prepareStatement("SELECT 1", "DEMO", "PUBLIC"));
    assertEquals("57014", timeout.getSQLState());
  }

  @Test
  void closesAndRefusesEveryCallOnceTimedOut() throws Exception {
    E6GrpcClient client = connect("");
    run(client, "SELECT 1");
    // Clears the current query before closing, then checks that close marks the client closed.
    client.clear();
    client.close();
    assertTrue(client.isClosed());

    E6GrpcClient timedOut = connect("");
    // Once marked timed out, the metadata calls throw SQLTimeoutException, while prepareStatement
    // is checked only for an SQLException whose message mentions the timeout.
    timedOut.setTimedOut(true);
    assertThrows(SQLTimeoutException.class, timedOut::authenticate);
    assertThrows(SQLTimeoutException.class, timedOut::getCatalogs);
    assertThrows(SQLTimeoutException.class, () -> timedOut.getSchemas("DEMO"));
    SQLException prepare = assertThrows(SQLException.class, () -> timedOut.prepareStatement("SELECT 1", "DEMO", "PUBLIC"));
    assertTrue(prepare.getMessage().contains("Connection timed out"));
  }
}
