/*
 * A stand-in for the query engine and its cluster service, for running the client, its example
 * and its tests on one machine. It is not the engine: it serves QueryEngineService and
 * ClusterService on one port and hands the SQL to an in-memory H2 database, so every answer is
 * computed from what the caller sent.
 */
package io.e6.standin;

import com.google.protobuf.ByteString;
import io.e6.cluster.ClusterServiceGrpc;
import io.e6.cluster.ClusterStatusRequest;
import io.e6.cluster.ClusterStatusResponse;
import io.e6.cluster.ResumeRequest;
import io.e6.cluster.ResumeResponse;
import io.e6.cluster.SuspendRequest;
import io.e6.cluster.SuspendResponse;
import io.e6.jdbc.grpc.*;
import io.e6.schema.FieldType;
import io.e6x.query.engine.vectors.*;
import io.grpc.Metadata;
import io.grpc.Server;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.transport.TIOStreamTransport;

public class StandInEngine {

  static final int ROWS_PER_BATCH = 1000;
  private static final String HOST = "localhost";
  private static final AtomicLong s_databases = new AtomicLong();

  private final String m_user;
  private final String m_password;
  private final Connection m_connection;
  private final Set<String> m_sessions = ConcurrentHashMap.newKeySet();
  private final Map<String, Query> m_queries = new ConcurrentHashMap<>();
  private final Set<String> m_executedQueries = new HashSet<>();
  private volatile String m_clusterState = "ACTIVE";

  private static final class Query {
    final String sql;
    final boolean cached;
    PreparedStatement statement;
    ResultSet resultSet;
    FieldType[] types = new FieldType[0];
    int[] sqlTypes = new int[0];

    Query(String sql, boolean cached) {
      this.sql = sql;
      this.cached = cached;
    }
  }

  StandInEngine(String user, String password) throws SQLException {
    m_user = user;
    m_password = password;
    // The first stand-in of a JVM gets the database DEMO, later ones DEMO2, DEMO3...
    long n = s_databases.incrementAndGet();
    m_connection = DriverManager.getConnection("jdbc:h2:mem:DEMO" + (n == 1 ? "" : n));
  }

  /**
   * Starts both services on localhost at the port (0 picks a free one), with TLS when a PEM
   * certificate chain and PKCS#8 PEM key are given.
   */
  public static Server start(int port, String user, String password, File certChain, File privateKey)
      throws Exception {
    StandInEngine engine = new StandInEngine(user, password);
    NettyServerBuilder builder = NettyServerBuilder.forAddress(new InetSocketAddress(HOST, port))
        .addService(engine.new QueryEngine()).addService(engine.new Cluster());
    if (certChain != null) {
      builder.useTransportSecurity(certChain, privateKey);
    }
    return builder.build().start();
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 3 && args.length != 5) {
      System.err.println("usage: PORT USER PASSWORD [CERT_CHAIN.pem PRIVATE_KEY.pem]");
      System.exit(2);
    }
    Server server = start(Integer.parseInt(args[0]), args[1], args[2],
        args.length == 5 ? new File(args[3]) : null, args.length == 5 ? new File(args[4]) : null);
    System.out.println("Stand-in engine listening on " + HOST + ":" + server.getPort());
    server.awaitTermination();
  }

  static FieldType fieldType(int sqlType) {
    switch (sqlType) {
      case Types.BOOLEAN:
        return FieldType.BOOLEAN;
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
        return FieldType.INTEGER;
      case Types.BIGINT:
        return FieldType.LONG;
      case Types.REAL:
        return FieldType.FLOAT;
      case Types.FLOAT:
      case Types.DOUBLE:
        return FieldType.DOUBLE;
      case Types.NUMERIC:
      case Types.DECIMAL:
        return FieldType.DECIMAL;
      case Types.DATE:
        return FieldType.DATE;
      case Types.TIMESTAMP:
      case Types.TIMESTAMP_WITH_TIMEZONE:
        return FieldType.TIMESTAMP;
      default:
        return FieldType.STRING;
    }
  }

  private static StatusRuntimeException accessDenied(String what) {
    return Status.PERMISSION_DENIED.withDescription("Access denied: " + what).asRuntimeException();
  }

  private void checkCredentials(String user, String password) {
    if (!m_user.equals(user) || !m_password.equals(password)) {
      throw accessDenied("wrong user name or password");
    }
  }

  private void checkSession(String sessionId) {
    if (!m_sessions.contains(sessionId)) {
      throw accessDenied("unknown session");
    }
  }

  private Query query(String queryId) {
    Query query = m_queries.get(queryId);
    if (query == null) {
      throw Status.NOT_FOUND.withDescription("No query " + queryId).asRuntimeException();
    }
    return query;
  }

  /**
   * Runs one engine call: refused while the cluster is not active, or for a session it did not
   * issue (unless sessionId is null).
   */
  private <T> void answer(StreamObserver<T> observer, String sessionId, Callable<T> call) {
    reply(observer, () -> {
      if (!"ACTIVE".equals(m_clusterState)) {
        throw Status.UNAVAILABLE.withDescription("Cluster is " + m_clusterState).asRuntimeException();
      }
      if (sessionId != null) {
        checkSession(sessionId);
      }
      return call.call();
    });
  }

  /**
   * Sends what the call returns, or its failure; an H2 error is answered as INVALID_ARGUMENT
   * carrying its SQL state in the "sqlState" trailer.
   */
  private <T> void reply(StreamObserver<T> observer, Callable<T> call) {
    try {
      T response;
      synchronized (this) {
        response = call.call();
      }
      observer.onNext(response);
      observer.onCompleted();
    } catch (SQLException e) {
      Metadata trailers = new Metadata();
      trailers.put(Metadata.Key.of("sqlState", Metadata.ASCII_STRING_MARSHALLER),
          String.valueOf(e.getSQLState()));
      observer.onError(Status.INVALID_ARGUMENT.withDescription(e.getMessage()).asRuntimeException(trailers));
    } catch (StatusRuntimeException e) {
      observer.onError(e);
    } catch (Exception e) {
      observer.onError(Status.INTERNAL.withDescription(String.valueOf(e)).asRuntimeException());
    }
  }

  private List<String> strings(ResultSet resultSet, String column) throws SQLException {
    List<String> values = new ArrayList<>();
    try (resultSet) {
      while (resultSet.next()) {
        values.add(resultSet.getString(column));
      }
    }
    return values;
  }

  private static Object value(ResultSet resultSet, int column, FieldType type, int sqlType)
      throws SQLException {
    Object raw = resultSet.getObject(column);
    if (raw == null) {
      return null;
    }
    switch (type) {
      case INTEGER:
        return ((Number) raw).intValue();
      case LONG:
        return ((Number) raw).longValue();
      case FLOAT:
      case DOUBLE:
        return ((Number) raw).doubleValue();
      case DECIMAL:
        return ((BigDecimal) raw).toPlainString();
      case DATE:
        return resultSet.getObject(column, LocalDate.class).toEpochDay();
      case TIMESTAMP:
        return sqlType == Types.TIMESTAMP_WITH_TIMEZONE
            ? resultSet.getObject(column, OffsetDateTime.class).toInstant().toEpochMilli()
            : resultSet.getObject(column, LocalDateTime.class).toInstant(ZoneOffset.UTC).toEpochMilli();
      case BOOLEAN:
        return raw;
      default:
        return resultSet.getString(column);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T> List<T> typed(List<Object> values) {
    return (List<T>) (List<?>) values;
  }

  private static Data vector(FieldType type, List<Object> values, List<Boolean> nulls) {
    switch (type) {
      case BOOLEAN:
        return Data.boolData(new BoolData(typed(values), nulls));
      case INTEGER:
        return Data.int32Data(new Int32Data(typed(values), nulls));
      case LONG:
        return Data.int64Data(new Int64Data(typed(values), nulls));
      case FLOAT:
        return Data.float32Data(new Float32Data(typed(values), nulls));
      case DOUBLE:
        return Data.float64Data(new Float64Data(typed(values), nulls));
      case DATE:
        return Data.dateData(new DateData(typed(values), nulls));
      case TIMESTAMP:
        return Data.timeData(new TimeData(typed(values), nulls));
      default:
        return Data.varcharData(new VarcharData(typed(values), nulls));
    }
  }

  private static Object placeholder(FieldType type) {
    switch (type) {
      case BOOLEAN:
        return false;
      case INTEGER:
        return 0;
      case LONG:
      case DATE:
      case TIMESTAMP:
        return 0L;
      case FLOAT:
      case DOUBLE:
        return 0d;
      default:
        return "";
    }
  }

  /**
   * The next rows of the query, one Data union per column written with the compact protocol, or
   * nothing once the rows are done.
   */
  private static ByteString nextBatch(Query query) throws SQLException, TException {
    if (query.resultSet == null) {
      return ByteString.EMPTY;
    }
    int columns = query.types.length;
    List<List<Object>> values = new ArrayList<>();
    List<List<Boolean>> nulls = new ArrayList<>();
    for (int c = 0; c < columns; c++) {
      values.add(new ArrayList<>());
      nulls.add(new ArrayList<>());
    }
    int rows = 0;
    while (rows < ROWS_PER_BATCH && query.resultSet.next()) {
      rows++;
      for (int c = 0; c < columns; c++) {
        Object value = value(query.resultSet, c + 1, query.types[c], query.sqlTypes[c]);
        values.get(c).add(value == null ? placeholder(query.types[c]) : value);
        nulls.get(c).add(value == null);
      }
    }
    if (rows == 0) {
      return ByteString.EMPTY;
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    TCompactProtocol protocol = new TCompactProtocol(new TIOStreamTransport(bytes));
    for (int c = 0; c < columns; c++) {
      vector(query.types[c], values.get(c), nulls.get(c)).write(protocol);
    }
    return ByteString.copyFrom(bytes.toByteArray());
  }

  private static ByteString metadata(Query query) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeLong(System.currentTimeMillis());
    out.writeInt(query.types.length);
    for (int c = 0; c < query.types.length; c++) {
      out.writeUTF(query.resultSet.getMetaData().getColumnLabel(c + 1));
      out.writeUTF(query.types[c].name());
      out.writeUTF("");
      out.writeUTF("");
    }
    out.flush();
    return ByteString.copyFrom(bytes.toByteArray());
  }

  private String newId() {
    return UUID.randomUUID().toString();
  }

  private final class QueryEngine extends QueryEngineServiceGrpc.QueryEngineServiceImplBase {

    @Override
    public void authenticate(AuthenticateRequest request, StreamObserver<AuthenticateResponse> observer) {
      answer(observer, null, () -> {
        checkCredentials(request.getUser(), request.getPassword());
        String sessionId = newId();
        m_sessions.add(sessionId);
        return AuthenticateResponse.newBuilder().setSessionId(sessionId).build();
      });
    }

    @Override
    public void getCataloges(GetCatalogesRequest request, StreamObserver<GetCatalogesResponse> observer) {
      answer(observer, null, () -> {
        GetCatalogesResponse.Builder response = GetCatalogesResponse.newBuilder();
        for (String name : strings(m_connection.getMetaData().getCatalogs(), "TABLE_CAT")) {
          response.addCatalogResponses(CatalogResponse.newBuilder().setName(name).setIsDefault(true));
        }
        return response.build();
      });
    }

    @Override
    public void getSchemaNamesV2(GetSchemaNamesV2Request request, StreamObserver<GetSchemaNamesResponse> observer) {
      answer(observer, request.getSessionId(), () -> GetSchemaNamesResponse.newBuilder()
          .addAllSchemas(strings(m_connection.getMetaData().getSchemas(request.getCatalog(), null), "TABLE_SCHEM"))
          .build());
    }

    @Override
    public void getTablesV2(GetTablesV2Request request, StreamObserver<GetTablesResponse> observer) {
      answer(observer, request.getSessionId(), () -> GetTablesResponse.newBuilder()
          .addAllTables(strings(m_connection.getMetaData().getTables(request.getCatalog(), request.getSchema(),
              "%", new String[] {"BASE TABLE", "TABLE", "VIEW"}), "TABLE_NAME"))
          .build());
    }

    @Override
    public void getColumnsV2(GetColumnsV2Request request, StreamObserver<GetColumnsResponse> observer) {
      answer(observer, request.getSessionId(), () -> {
        GetColumnsResponse.Builder response = GetColumnsResponse.newBuilder();
        DatabaseMetaData metaData = m_connection.getMetaData();
        try (ResultSet columns = metaData.getColumns(request.getCatalog(), request.getSchema(),
            request.getTable(), "%")) {
          while (columns.next()) {
            response.addFieldInfo(GFieldInfo.newBuilder().setFieldName(columns.getString("COLUMN_NAME"))
                .setFieldType(fieldType(columns.getInt("DATA_TYPE")).name()));
          }
        }
        return response.build();
      });
    }

    @Override
    public void identifyPlanner(IdentifyPlannerRequest request, StreamObserver<IdentifyPlannerResponse> observer) {
      answer(observer, request.getSessionId(), () -> {
        String queryId = request.hasExistingQuery() ? request.getExistingQuery().getQueryId() : newId();
        return IdentifyPlannerResponse.newBuilder()
            .setExistingQuery(ExistingQuery.newBuilder().setQueryId(queryId))
            .setQueueMessage(IdentifyPlannerResponse.QueueMessage.GO_AHEAD)
            .setPlannerIp(HOST).build();
      });
    }

    @Override
    public void prepareStatementV2(PrepareStatementV2Request request, StreamObserver<PrepareStatementResponse> observer) {
      answer(observer, request.getSessionId(), () -> {
        String queryId = request.getExistingQuery().getQueryId().isEmpty()
            ? newId() : request.getExistingQuery().getQueryId();
        if (!request.getSchema().isEmpty()) {
          m_connection.setSchema(request.getSchema());
        }
        Query query = new Query(request.getQueryString(), m_executedQueries.contains(request.getQueryString()));
        query.statement = m_connection.prepareStatement(query.sql);
        m_queries.put(queryId, query);
        return PrepareStatementResponse.newBuilder().setQueryId(queryId).setEngineIP(HOST)
            .setSessionId(request.getSessionId()).build();
      });
    }

    @Override
    public void executeStatementV2(ExecuteStatementV2Request request, StreamObserver<ExecuteStatementResponse> observer) {
      answer(observer, request.getSessionId(), () -> {
        Query query = query(request.getQueryId());
        for (io.e6.jdbc.grpc.ParameterValue parameter : request.getParamsList()) {
          query.statement.setString(parameter.getIndex(), parameter.getValue());
        }
        if (query.statement.execute()) {
          query.resultSet = query.statement.getResultSet();
          ResultSetMetaData metaData = query.resultSet.getMetaData();
          query.types = new FieldType[metaData.getColumnCount()];
          query.sqlTypes = new int[query.types.length];
          for (int c = 0; c < query.types.length; c++) {
            query.sqlTypes[c] = metaData.getColumnType(c + 1);
            query.types[c] = fieldType(query.sqlTypes[c]);
          }
        }
        m_executedQueries.add(query.sql);
        return ExecuteStatementResponse.newBuilder().build();
      });
    }

    @Override
    public void getResultMetadata(GetResultMetadataRequest request, StreamObserver<GetResultMetadataResponse> observer) {
      answer(observer, request.getSessionId(), () -> GetResultMetadataResponse.newBuilder()
          .setResultMetaData(metadata(query(request.getQueryId()))).build());
    }

    @Override
    public void getNextResultBatch(GetNextResultBatchRequest request, StreamObserver<GetNextResultBatchResponse> observer) {
      answer(observer, request.getSessionId(), () -> GetNextResultBatchResponse.newBuilder()
          .setResultBatch(nextBatch(query(request.getQueryId()))).build());
    }

    @Override
    public void explain(ExplainRequest request, StreamObserver<ExplainResponse> observer) {
      answer(observer, request.getSessionId(), () -> ExplainResponse.newBuilder()
          .setExplain(explain("EXPLAIN ", query(request.getQueryId()).sql)).build());
    }

    @Override
    public void explainAnalyze(ExplainAnalyzeRequest request, StreamObserver<ExplainAnalyzeResponse> observer) {
      answer(observer, request.getSessionId(), () -> {
        Query query = query(request.getQueryId());
        return ExplainAnalyzeResponse.newBuilder().setExplainAnalyze(explain("EXPLAIN ANALYZE ", query.sql))
            .setIsCached(query.cached).build();
      });
    }

    private String explain(String prefix, String sql) throws SQLException {
      return String.join("\n", strings(m_connection.createStatement().executeQuery(prefix + sql), "PLAN"));
    }

    @Override
    public void clearOrCancelQuery(ClearOrCancelQueryRequest request, StreamObserver<ClearOrCancelQueryResponse> observer) {
      answer(observer, request.getSessionId(), () -> {
        Query query = m_queries.remove(request.getQueryId());
        if (query != null) {
          query.statement.close();
        }
        return ClearOrCancelQueryResponse.newBuilder().build();
      });
    }
  }

  private final class Cluster extends ClusterServiceGrpc.ClusterServiceImplBase {

    @Override
    public void status(ClusterStatusRequest request, StreamObserver<ClusterStatusResponse> observer) {
      reply(observer, () -> {
        checkCredentials(request.getUser(), request.getPassword());
        if ("RESUMING".equals(m_clusterState)) {
          m_clusterState = "ACTIVE";
        }
        return ClusterStatusResponse.newBuilder().setStatus(m_clusterState).build();
      });
    }

    @Override
    public void suspend(SuspendRequest request, StreamObserver<SuspendResponse> observer) {
      reply(observer, () -> {
        checkCredentials(request.getUser(), request.getPassword());
        m_clusterState = "SUSPENDED";
        return SuspendResponse.newBuilder().setStatus(m_clusterState).build();
      });
    }

    @Override
    public void resume(ResumeRequest request, StreamObserver<ResumeResponse> observer) {
      reply(observer, () -> {
        checkCredentials(request.getUser(), request.getPassword());
        if ("SUSPENDED".equals(m_clusterState)) {
          m_clusterState = "RESUMING";
        }
        return ResumeResponse.newBuilder().build();
      });
    }
  }
}
