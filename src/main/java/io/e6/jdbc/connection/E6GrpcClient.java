/*
 * Connects a JDBC driver to a remote query engine through a gRPC blocking stub, turning each JDBC
 * step into one RPC. The constructor only parses the connection URI; reopen builds the channel
 * lazily and most RPC paths call it first, while authenticate must run before any query call
 * because it fills the session id that nearly every request carries. A statement flows through
 * prepareStatement (optionally after planner identification), executeStatement, getResultMetadata
 * and getNextBatch, which share the query id and engine IP saved by prepare, and ends with close.
 * Each response may refresh the session id, RPC failures pass through retry layers that
 * re-authenticate, and what remains is mapped to SQLException with an SQL state.
 */
package io.e6.jdbc.connection;

import io.e6.cluster.ClusterStateHandler;
import io.e6.jdbc.E6URI;
import io.e6.jdbc.E6UriParser;
import io.e6.jdbc.common.Quoting;
import io.e6.jdbc.common.Retry;
import io.e6.jdbc.exception.E6RateLimitException;
import io.e6.jdbc.grpc.AuthenticateRequest;
import io.e6.jdbc.grpc.AuthenticateResponse;
import io.e6.jdbc.grpc.ClearOrCancelQueryRequest;
import io.e6.jdbc.grpc.ClearOrCancelQueryResponse;
import io.e6.jdbc.grpc.ExecuteStatementResponse;
import io.e6.jdbc.grpc.ExecuteStatementV2Request;
import io.e6.jdbc.grpc.ExistingQuery;
import io.e6.jdbc.grpc.ExplainAnalyzeRequest;
import io.e6.jdbc.grpc.ExplainAnalyzeResponse;
import io.e6.jdbc.grpc.ExplainRequest;
import io.e6.jdbc.grpc.ExplainResponse;
import io.e6.jdbc.grpc.GFieldInfo;
import io.e6.jdbc.grpc.GetCatalogesRequest;
import io.e6.jdbc.grpc.GetCatalogesResponse;
import io.e6.jdbc.grpc.GetColumnsResponse;
import io.e6.jdbc.grpc.GetColumnsV2Request;
import io.e6.jdbc.grpc.GetNextResultBatchRequest;
import io.e6.jdbc.grpc.GetNextResultBatchResponse;
import io.e6.jdbc.grpc.GetResultMetadataRequest;
import io.e6.jdbc.grpc.GetResultMetadataResponse;
import io.e6.jdbc.grpc.GetSchemaNamesResponse;
import io.e6.jdbc.grpc.GetSchemaNamesV2Request;
import io.e6.jdbc.grpc.GetTablesResponse;
import io.e6.jdbc.grpc.GetTablesV2Request;
import io.e6.jdbc.grpc.IdentifyPlannerRequest;
import io.e6.jdbc.grpc.IdentifyPlannerResponse;
import io.e6.jdbc.grpc.PrepareStatementResponse;
import io.e6.jdbc.grpc.PrepareStatementV2Request;
import io.e6.jdbc.grpc.QueryEngineServiceGrpc;
import io.e6.jdbc.resultset.E6ResultSetMetaData;
import io.e6.jdbc.service.CatalogResponse;
import io.e6.jdbc.service.ParameterValue;
import io.e6.jdbc.service.TFieldInfo;
import io.e6.schema.FieldInfo;
import io.e6.schema.FieldType;
import io.e6.schema.RowData;
import io.grpc.Deadline;
import io.grpc.InsecureChannelCredentials;
import io.grpc.ManagedChannel;
import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.netty.GrpcSslContexts;
import io.grpc.netty.NettyChannelBuilder;
import io.grpc.stub.MetadataUtils;
import io.netty.channel.ChannelOption;
import io.netty.handler.ssl.SslContext;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.SQLTimeoutException;
import java.time.Duration;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import javax.annotation.Nullable;
import javax.net.ssl.SSLException;

import org.apache.commons.lang3.StringUtils;
import org.apache.parquet.Strings;
import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one session and one current query at a time: m_sQueryId and m_sNodeId are overwritten by
 * each prepare, so explain, metadata, batch and clear calls refer to the statement prepared last.
 */
public class E6GrpcClient implements E6IClient {

  /**
   * Matched as a substring of a gRPC status message by isAuthServiceUnavailable and also appended
   * to the SQLException raised for that case, so the server's wording and this text must stay
   * equal.
   */
  public static final String AUTH_SERVICE_IS_UNAVAILABLE_MESSAGE = "Auth service is unavailable";

  /**
   * Attempt cap for the access-denied or server-unavailable retry layer; before each retry within
   * it the client re-authenticates.
   */
  static final int MAX_LIMIT_FOR_REAUTH = 5;

  /**
   * Total time budget, in milliseconds, for the auth-service-unavailable retry layer; with its 200
   * ms fixed back-off the pauses alone could fill it 100 times (20000 / 200).
   */
  private final static long TOTAL_RETRY_TIMEOUT_MS = 20000;
  private static final long BASE_DELAY_MS = 500;

  /**
   * SQL state class 08 denotes a connection exception; used for cluster-unavailable,
   * cluster-resuming and auth-service failures.
   */
  private final static String CONNECTION_EXCEPTION_SQL_STATE = "08000";
  /**
   * Standard SQL state for a cancelled query; attached to the SQLTimeoutException raised after a
   * deadline is exceeded.
   */
  private final static String QUERY_CANCELLED_SQL_STATE = "57014";

  /**
   * Formatted with the cluster name derived from the host; raised when the resume call times out.
   */
  private final static String CLUSTER_RESUMING_ERROR_MESSAGE = "The cluster %s is resuming. "
      + "Please try again.";
  /**
   * Takes two arguments: the cluster name and either an empty string or the auto-resume failure
   * note, which begins with a space so the sentence reads correctly.
   */
  private final static String CLUSTER_UNAVAILABLE_ERROR_MESSAGE = "The cluster %s is currently "
      + "disabled.%s Please enable the cluster via the e6data UI before attempting to query it.";

  private final static Logger s_logger = LoggerFactory.getLogger(E6GrpcClient.class);

  // Max message size is 300 MB
  private final static int s_maxInBoundSize = 314572800;
  /**
   * Largest header or trailer metadata accepted on the channel: 81920 bytes is 80 × 1024.
   */
  private final static int s_maxHeaderSize = 81920;
  private final int m_nPort;
  private final String m_sHost;
  private final Properties m_props;
  private final String m_sConnectionString;
  private final boolean m_shouldIdentifyPlanner;
  /**
   * Once set, reopen throws SQLTimeoutException, which stops every path that reopens, including
   * the planner wait loop; atomic so a value set by one thread is seen by another.
   */
  private final AtomicBoolean m_bIsTimedOut = new AtomicBoolean(false);
  /**
   * Sent by enum name in each prepare request.
   */
  private final Quoting m_quoting;
  /**
   * Sent as the cluster-uuid header when non-blank and passed to the cluster resume call.
   */
  private final String m_clusterUUID;
  private final boolean m_ssl;
  private final boolean m_autoResume;
  private final long m_nConnectionTimeOutInMillis;
  /**
   * Channel idle timeout and keep-alive interval, both in seconds.
   */
  private final long m_idleTimeout;
  private final long m_keepAlive;
  /**
   * Set by clear once the clear RPC has been attempted without a mapped error; a later clear or
   * close then sends nothing, and isClosed reports it.
   */
  private boolean m_bIsClosedExternally = false;
  private String m_sCatalogName;
  private String m_sSchemaName;
  /**
   * Issued by authenticate and replaced by any non-empty session id returned in a later response.
   */
  private String m_sSessionId;
  /**
   * Query id of the current statement, set by planner identification and by prepare, and read by
   * execute, fetch, metadata, explain and clear calls.
   */
  private String m_sQueryId;
  /**
   * Engine or planner IP from prepare; besides filling request fields, reopen sends it as the
   * plannerIp header when non-blank.
   */
  private String m_sNodeId;
  private ManagedChannel m_managedChannel;
  /**
   * Stub with the current cluster-uuid and plannerIp headers attached; replaced on every reopen.
   */
  private QueryEngineServiceGrpc.QueryEngineServiceBlockingStub m_client;
  /**
   * The stub of the current channel, with no headers attached; m_client is this stub with the
   * current headers.
   */
  private QueryEngineServiceGrpc.QueryEngineServiceBlockingStub m_baseClient;
  /**
   * Absolute deadline set by setQueryTimeOut; it counts from that call, not from each RPC, so
   * prepare, execute and the first batch fetch share one time budget.
   */
  private Deadline m_deadline;
  private String m_impersonatingUser = "";
  /**
   * Makes only the first getNextBatch call carry the deadline; later fetches run without one.
   */
  private boolean m_bIsFirstTime = true;

  /**
   * Uses a 10000 ms (10 × 1000) connect timeout.
   */
  public E6GrpcClient(String sConnectionString, Properties props) {
    this(sConnectionString, props, 10 * 1000);
  }

  /**
   * Parses the URI and reads properties only; no network traffic happens until reopen builds the
   * channel. A non-numeric IDLE_TIMEOUT or KEEP_ALIVE throws NumberFormatException from parseLong.
   */
  public E6GrpcClient(String sConnectionString, Properties props, long lConnectionTimeOutMillis) {
    s_logger.debug("Initializing GrpcClient");
    long startTime = System.currentTimeMillis();
    m_sConnectionString = sConnectionString;
    E6URI e6Uri = new E6UriParser(sConnectionString).parse();
    m_sHost = e6Uri.getHost();
    m_nPort = e6Uri.getPort();
    m_clusterUUID = e6Uri.getClusterUUID();
    m_impersonatingUser = e6Uri.getCurrentUserForImpersonation();
    m_ssl = e6Uri.isSecureChannel();
    m_autoResume = e6Uri.shouldAutoResume();
    m_shouldIdentifyPlanner = e6Uri.shouldIdentifyPlanner();
    m_quoting = e6Uri.getQuoting();
    m_props = props;
    m_nConnectionTimeOutInMillis = lConnectionTimeOutMillis;
    // Defaults to a 300 s idle timeout and, below, a 20 s keep-alive when the property is absent.
    m_idleTimeout = props.containsKey("IDLE_TIMEOUT") ?
        Long.parseLong(props.getProperty("IDLE_TIMEOUT"))
        : 300L;
    m_keepAlive = props.containsKey("KEEP_ALIVE") ?
        Long.parseLong(props.getProperty("KEEP_ALIVE"))
        : 20L;
    s_logger.info("Took {}ms for GrpcClient initialization", (System.currentTimeMillis() - startTime));
  }

  /**
   * Detects access denial by the text of the gRPC error, not by its status code, so any
   * StatusRuntimeException whose message contains the phrase counts, whatever its code.
   */
  private static boolean isAccessDenied(Throwable t) {
    return t instanceof StatusRuntimeException && t.getMessage().contains("Access denied");
  }

  private static boolean isAuthServiceUnavailable(Throwable t) {
    return t instanceof StatusRuntimeException && t.getMessage().contains(AUTH_SERVICE_IS_UNAVAILABLE_MESSAGE);
  }

  /**
   * The SQL state is null unless the server sent a sqlState trailer; a non-gRPC failure such as a
   * wrapping RuntimeException keeps its message with a null state.
   */
  private static SQLException createSqlException(Throwable t) {
    return new SQLException(t.getMessage(), getSqlState(t));
  }

  /**
   * Reads the server-supplied SQL state from the sqlState ASCII trailer of a gRPC error; any other
   * throwable or a missing trailer yields null.
   */
  private static String getSqlState(Throwable t) {
    if (t instanceof StatusRuntimeException) {
      StatusRuntimeException exception = (StatusRuntimeException) t;
      Metadata trailers = exception.getTrailers();
      Metadata.Key<String> sqlStateKey =
          Metadata.Key.of("sqlState", Metadata.ASCII_STRING_MARSHALLER);
      if (trailers != null && trailers.containsKey(sqlStateKey)) {
        return trailers.get(sqlStateKey);
      }
    }
    return null;
  }

  /**
   * Keeps the old session id when the response carries none: old s1 with new null gives s1, old s1
   * with new s2 gives s2.
   */
  private static String getIfPresent(String refreshedSessionId, String oldSessionId) {
    return StringUtils.isEmpty(refreshedSessionId) ? oldSessionId : refreshedSessionId;
  }

  /**
   * Always reports the connection as alive.
   *
   * @return true
   */
  public boolean isAlive() {
    return true;
  }

  /**
   * Builds a channel with the same connect timeout, keep-alive and size limits in both branches:
   * TLS with the default client SSL context when the URI asks for a secure channel, plaintext
   * otherwise. Keep-alive pings run even with no active calls, and the connection is dropped when
   * a ping gets no answer within 10 s.
   */
  ManagedChannel getConnectionChannel() throws SSLException {
    if (m_ssl) {
      SslContext sslContext = GrpcSslContexts.forClient().build();
      return NettyChannelBuilder.forAddress(m_sHost, m_nPort)
          .withOption(ChannelOption.CONNECT_TIMEOUT_MILLIS, (int) m_nConnectionTimeOutInMillis)
          .sslContext(sslContext).idleTimeout(m_idleTimeout, TimeUnit.SECONDS)
          .keepAliveTime(m_keepAlive, TimeUnit.SECONDS)
          .keepAliveTimeout(10, TimeUnit.SECONDS)
          .keepAliveWithoutCalls(true)
          .maxInboundMessageSize(s_maxInBoundSize)
          .maxInboundMetadataSize(s_maxHeaderSize)
          .build();
    }

    return NettyChannelBuilder.forAddress(m_sHost, m_nPort, InsecureChannelCredentials.create())
        .withOption(ChannelOption.CONNECT_TIMEOUT_MILLIS, (int) m_nConnectionTimeOutInMillis)
        .idleTimeout(m_idleTimeout, TimeUnit.SECONDS)
        .keepAliveTime(m_keepAlive, TimeUnit.SECONDS)
        .keepAliveTimeout(10, TimeUnit.SECONDS)
        .keepAliveWithoutCalls(true)
        .maxInboundMessageSize(s_maxInBoundSize)
        .maxInboundMetadataSize(s_maxHeaderSize)
        .build();

  }

  /**
   * Ensures a usable stub. A null, shut-down or terminated channel is rebuilt with a fresh base
   * stub; otherwise the channel is kept and only the headers are re-attached, which is how a
   * planner IP learned after the last call reaches later requests. Any build failure, SSLException
   * included, becomes an SQLException.
   */
  @Override
  public void reopen() throws SQLException {
    // Checked before anything else, so after setTimedOut(true) no path that reopens can send an
    // RPC.
    if (m_bIsTimedOut.get()) {
      throw new SQLTimeoutException("Connection timed out");
    }
    if (m_managedChannel == null || m_managedChannel.isShutdown() || m_managedChannel.isTerminated()) {
      try {
        long start = System.nanoTime();
        m_managedChannel = getConnectionChannel();
        int one_GB = 1024 * 1024 * 1024;
        m_baseClient = QueryEngineServiceGrpc.newBlockingStub(m_managedChannel).withMaxInboundMessageSize(one_GB);
        addHeadersToClient();
        long durationInMs = (System.nanoTime() - start) / 1000000;
        s_logger.info("Creating connection channel - took {} ms", durationInMs);
      } catch (Exception e) {
        throw createSqlException(e);
      }
    } else {
      addHeadersToClient();
    }
  }

  /**
   * Opens the channel, reads user and password from the properties and requests a session id.
   * Failures are mapped in order: access denied, auth service unavailable, then cluster
   * unavailable; with auto-resume on, an UNAVAILABLE or UNKNOWN status triggers a resume and one
   * more login. A missing user throws NullPointerException inside the try, which matches no check
   * and surfaces as an SQLException with that message and a null state.
   */
  @Override
  public boolean authenticate() throws SQLException {
    // Log start time
    long startTime = System.currentTimeMillis();
    s_logger.debug("Starting to authenticate");
    reopen();

    String sUserName = null;
    String sPassword = null;
    String sCurrentUserForImpersonation = "";
    boolean autoResume = false;
    try {
      sUserName = m_props.getProperty("user");
      sPassword = m_props.getProperty("password");
      sCurrentUserForImpersonation = m_props.getProperty("CURRENT_USER_FOR_IMPERSONATION", m_impersonatingUser);

      Objects.requireNonNull(sUserName, "Please specify a valid user name");
      Objects.requireNonNull(sPassword, "Please specify a valid password");

      // A property value overrides the impersonation user from the URI; when it equals the login
      // user it is cleared, so no impersonation is requested.
      if (!Strings.isNullOrEmpty(sCurrentUserForImpersonation)) {
        if (sCurrentUserForImpersonation.equals(sUserName)) {
          String format = String.format(
              "Impersonating username: %s and Logged In Username: %s are same. Not passing on impersonation details.",
              sCurrentUserForImpersonation, sUserName);
          s_logger.debug(format);
          System.out.println(format);
          sCurrentUserForImpersonation = "";
        }
        s_logger.debug("Impersonating username:  " + sCurrentUserForImpersonation);
        System.out.println("Impersonating username: " + sCurrentUserForImpersonation);
      }
      // The auto-resume property overrides the URI flag, which serves only as its default.
      autoResume = Boolean.parseBoolean(m_props.getProperty("auto-resume",
          String.valueOf(m_autoResume)));
      authenticate(sPassword, sUserName, sCurrentUserForImpersonation);

      // Log time taken to authenticate
      s_logger.info("Took {}ms to authenticate", (System.currentTimeMillis() - startTime));
      return true;
    } catch (Throwable t) {
      // Checked first so an access-denied error reaches the caller without triggering a cluster
      // resume.
      checkAndThrowAccessDenied(t, sUserName, sPassword);
      checkAndThrowAuthServiceUnavailable(t);
      s_logger.info("auto resume {}", autoResume);
      if (!autoResume) {
        checkAndThrowUnavailableException(t);
      } else { // try to auto resume cluster.
        s_logger.info("Cluster is suspended and resuming cluster");
        // Returns null when the failure is not UNAVAILABLE or UNKNOWN, true after a successful
        // resume and false when the resume reports failure; a resume timeout throws the
        // cluster-resuming SQLException instead.
        Boolean resumed = autoResumeClusterIfUnavailable(t, sUserName, sPassword);
        if (resumed != null) {
          if (resumed) {
            s_logger.info("Cluster is resumed. Attempting authentication");
            try {
              authenticate(sPassword, sUserName, sCurrentUserForImpersonation);
            } catch (Throwable authEx) {
              checkAndThrowAccessDenied(authEx, sUserName, sPassword);
              checkAndThrowAuthServiceUnavailable(authEx);
              throw new SQLException(authEx.getMessage(), getSqlState(authEx), authEx);
            }
            return true;
          } else {
            // Adds the auto-resume failure note only when the original error was UNAVAILABLE; an
            // UNKNOWN error falls through to the generic SQLException below.
            checkAndThrowUnavailableException(t, true);
          }
        }
      }
      // Reached when no check matched, including a null resume result.
      throw new SQLException(t.getMessage(), getSqlState(t), t);
    }
  }

  public boolean isClosed() {
    return m_bIsClosedExternally;
  }

  @Override
  public void close() throws SQLException {
    s_logger.debug("Closing connection");
    long startTime = System.currentTimeMillis();
    // clear sends an RPC over the channel, so it must run before closeChannel. The channel is shut
    // down even when clear throws.
    try {
      clear();
    } finally {
      closeChannel();
    }
    // Log time taken for close
    s_logger.info("Took {}ms to close connection", (System.currentTimeMillis() - startTime));

  }

  /**
   * Sends the prepare through two retry layers: the inner one retries up to MAX_LIMIT_FOR_REAUTH
   * times on access denied or UNAVAILABLE, re-authenticating between attempts, and the outer one
   * retries auth-service-unavailable failures for up to 20 s. On final failure a deadline overrun
   * cancels the query and throws SQLTimeoutException, UNAVAILABLE becomes the cluster-disabled
   * error, and anything else keeps its message and trailer SQL state.
   */
  @Override
  public void prepareStatement(String sSqlQuery, String sCatalogName, String sSchemaName) throws SQLException {
    try {
      // A checked SQLException cannot leave a Runnable, so it is wrapped in RuntimeException; the
      // retry predicates test for StatusRuntimeException, which the wrapper is not.
      Runnable runnableSendPrepareStatement = () -> {
        try {
          sendPrepareStatement(sSqlQuery, sCatalogName, sSchemaName);
        } catch (SQLException e) {
          throw new RuntimeException(e);
        }
      };

      Retry.Strategy accessDeniedOrServerUnavailableRetryStrategy =
          getAccessDeniedOrServerUnavailableRetryStrategy("prepareStatement");
      Runnable sendPrepareStatementWithRetries =
          accessDeniedOrServerUnavailableRetryStrategy.wrap(runnableSendPrepareStatement);
      Retry.retry(sendPrepareStatementWithRetries,
          getAuthServiceUnavailableRetryStrategy("prepareStatement"));
    } catch (Throwable t) {
      handleDeadLineException(t);
      checkAndThrowUnavailableException(t);
      throw createSqlException(t);
    }
  }

  @Override
  public void executeStatement() throws SQLException {
    executeStatement(Collections.emptyList());
  }

  /**
   * Runs the statement prepared last, identified by m_sQueryId, with the given parameters. Unlike
   * prepare, only the auth-service-unavailable layer retries here; access denial is mapped to
   * SQLInvalidAuthorizationSpecException after the failure instead of being retried with a fresh
   * login.
   */
  @Override
  public void executeStatement(List<ParameterValue> listParamValue) throws SQLException {
    try {
      Runnable runnableSendExecuteStatement = () -> {
        try {
          // Throws SQLTimeoutException at once when the connection was marked timed out, before
          // any request is built.
          reopen();
          sendExecuteStatement(listParamValue, m_sQueryId);
        } catch (SQLException e) {
          throw new RuntimeException(e);
        }
      };

      Retry.retry(runnableSendExecuteStatement,
          getAuthServiceUnavailableRetryStrategy("executeStatement"));
    } catch (Throwable t) {
      handleDeadLineException(t);
      checkAndThrowAccessDenied(t);
      checkAndThrowUnavailableException(t);
      throw createSqlException(t);
    }
  }

  /**
   * Only checks the connection through reopen and returns null; rows are read as batches through
   * getNextBatch.
   */
  @Override
  public RowData getNextRow() throws SQLException {
    reopen();
    return null;
  }

  /**
   * Fetches the next result batch of the current query under the auth-service-unavailable retry
   * layer only. Failures are mapped in order: deadline exceeded (cancel, then
   * SQLTimeoutException), access denied, auth service unavailable once the retry budget is spent,
   * cluster unavailable, then a generic SQLException.
   */
  @Override
  public ByteBuffer getNextBatch() throws SQLException {
    try {
      return Retry.retry(() -> {
            try {
              return sendGetNextBatch();
            } catch (SQLException e) {
              // Passes the checked SQLException to Retry.sneakyThrow instead of wrapping it; the
              // return only satisfies the Supplier's signature.
              Retry.sneakyThrow(e);
              return null;
            }
          },
          getAuthServiceUnavailableRetryStrategy("getNextBatch"));
    } catch (Throwable t) {
      handleDeadLineException(t);
      checkAndThrowAccessDenied(t);
      checkAndThrowAuthServiceUnavailable(t);
      checkAndThrowUnavailableException(t);
      throw createSqlException(t);
    }
  }

  /**
   * Does not call reopen, so the stub and headers left by the previous call are used as they are.
   */
  private ByteBuffer sendGetNextBatch() throws SQLException {
    GetNextResultBatchRequest getNextResultBatchRequest = GetNextResultBatchRequest.newBuilder()
        .setQueryId(m_sQueryId).setEngineIP(m_sNodeId)
        .setSessionId(m_sSessionId).build();
    GetNextResultBatchResponse resultBatchResponse;
    // The flag is only ever set to false in this class, so only the first fetch is bound by the
    // query deadline.
    if (m_bIsFirstTime) {
      resultBatchResponse = m_client.withDeadline(m_deadline).getNextResultBatch(getNextResultBatchRequest);
      m_bIsFirstTime = false;
    } else {
      resultBatchResponse = m_client.getNextResultBatch(getNextResultBatchRequest);
    }

    m_sSessionId = getIfPresent(resultBatchResponse.getSessionId(), m_sSessionId);
    // The batch bytes are copied into a new array and wrapped without decoding; parsing is left to
    // the caller.
    return ByteBuffer.wrap(resultBatchResponse.getResultBatch().toByteArray());
  }

  /**
   * Unlike other response handlers, the returned session id replaces the stored one even when
   * empty.
   */
  private void authenticate(String sPassword, String sUserName, String sCurrentUserForImpersonation) {
    AuthenticateRequest authenticateRequest =
        AuthenticateRequest.newBuilder()
            .setPassword(sPassword)
            .setUser(sUserName).setUserNameForImpersonation(sCurrentUserForImpersonation).build();
    AuthenticateResponse authResponse = m_client.authenticate(authenticateRequest);
    m_sSessionId = authResponse.getSessionId();
  }

  private void checkAndThrowUnavailableException(Throwable t) throws SQLException {
    checkAndThrowUnavailableException(t, false);
  }

  /**
   * Turns a gRPC UNAVAILABLE error into an SQLException naming the cluster, with state 08000; any
   * other throwable returns so the caller's next check runs. The cluster name is the host cut
   * before "haproxy", dropping the separator: "abc-haproxy" has index 4, giving substring(0, 3) =
   * "abc"; a host without "haproxy" is used whole.
   */
  private void checkAndThrowUnavailableException(Throwable t, boolean isAutoResumedFailed) throws SQLException {
    if ((t instanceof StatusRuntimeException)
        &&
        ((StatusRuntimeException) t).getStatus().getCode() == Status.Code.UNAVAILABLE) {
      s_logger.error(t.getMessage(), t);
      String sClusterName = m_sHost;
      int haproxyIndex = sClusterName.indexOf("haproxy");
      if (haproxyIndex != -1) {
        sClusterName = sClusterName.substring(0, haproxyIndex - 1);
      }
      String autoResumeMessage = isAutoResumedFailed ? " Auto resuming failed." : "";

      throw new SQLException(
          String.format(CLUSTER_UNAVAILABLE_ERROR_MESSAGE, sClusterName, autoResumeMessage),
          CONNECTION_EXCEPTION_SQL_STATE);
    }
  }

  /**
   * Asks the cluster state handler to resume the cluster only for UNAVAILABLE or UNKNOWN gRPC
   * errors; a non-gRPC throwable gets INVALID_ARGUMENT, which matches neither code, so null is
   * returned.
   */
  @Nullable
  private Boolean autoResumeClusterIfUnavailable(Throwable t, String userName, String password) throws SQLException {
    boolean isStatusException = t instanceof StatusRuntimeException;
    Status.Code code = isStatusException? ((StatusRuntimeException) t).getStatus().getCode() : Status.Code.INVALID_ARGUMENT;
    if ((isStatusException && code == Status.Code.UNAVAILABLE)
        || (isStatusException && code == Status.Code.UNKNOWN)) {
      String sClusterName = m_sHost;
      int haproxyIndex = sClusterName.indexOf("haproxy");
      if (haproxyIndex != -1) {
        sClusterName = sClusterName.substring(0, haproxyIndex - 1);
      }
      s_logger.info("Cluster {} is suspended. Auto Resuming it.", sClusterName);
      try {
        return ClusterStateHandler.getInstance(m_sHost, m_nPort, m_ssl, m_nConnectionTimeOutInMillis,
            m_keepAlive, m_idleTimeout)
            .resume(userName, password, m_clusterUUID);
      } catch (SQLTimeoutException timeoutException) {
        // A resume that times out is reported as the cluster still resuming, asking the user to
        // retry.
        throw new SQLException(
            String.format(CLUSTER_RESUMING_ERROR_MESSAGE, sClusterName), CONNECTION_EXCEPTION_SQL_STATE);
      }
    }
    return null;
  }

  /**
   * Raises SQLInvalidAuthorizationSpecException for an access-denied gRPC error, naming the method
   * that called this check. With two or more extra values the first is added as the user name;
   * authenticate passes user and password this way, and only the user reaches the message.
   */
  public void checkAndThrowAccessDenied(Throwable t, String... stringVals) throws SQLInvalidAuthorizationSpecException {
    if (isAccessDenied(t)) {
      StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
      // Index 0 is getStackTrace itself and index 1 this method, so index 2 is the caller; calling
      // this through another helper would change the reported name.
      String sCallingMethod = stackTrace[2].getMethodName();
      String sMessage = "Access denied for method: " + sCallingMethod;
      if (stringVals != null && stringVals.length > 1) {
        String sUserName = stringVals[0];
        sMessage = sMessage + " with user name:" + sUserName + "\n";
      }
      throw new SQLInvalidAuthorizationSpecException(sMessage, getSqlState(t));
    }
  }

  /**
   * Reports auth-service unavailability as a connection exception (08000) naming the caller, taken
   * from stack index 2 as in checkAndThrowAccessDenied.
   */
  public void checkAndThrowAuthServiceUnavailable(Throwable t) throws SQLException {
    if (isAuthServiceUnavailable(t)) {
      StackTraceElement[] ste = Thread.currentThread().getStackTrace();
      String sCallingMethod = ste[2].getMethodName();
      String sMessage = "Authentication failed for " + sCallingMethod + ":" + AUTH_SERVICE_IS_UNAVAILABLE_MESSAGE;
      throw new SQLException(sMessage, CONNECTION_EXCEPTION_SQL_STATE);
    }
  }

  /**
   * Starts an orderly shutdown without waiting for termination; a later reopen sees the shut-down
   * channel and builds a new one.
   */
  private void closeChannel() {
    if (m_managedChannel != null && !m_managedChannel.isShutdown()) {
      m_managedChannel.shutdown();
    }
  }

  /**
   * Clears the current query on the server through both retry layers and marks the client closed,
   * so a completed clear is not sent again. Access denied, auth service unavailable and cluster
   * unavailable errors are thrown and leave the flag unset; every other failure is swallowed and
   * the client is still marked closed.
   */
  public void clear() throws SQLException{
    if (m_bIsClosedExternally) {
      return;
    }
    try {

      Supplier<ClearOrCancelQueryResponse> supplierClearOrCancelQueryResponse = () -> {
        try {
          return sendClear();
        } catch (SQLException e) {
          throw new RuntimeException(e);
        }
      };

      Retry.Strategy accessDeniedOrServerUnavailableRetryStrategy =
          getAccessDeniedOrServerUnavailableRetryStrategy("clear");
      Supplier<ClearOrCancelQueryResponse> clearOrCancelWithRetries =
          accessDeniedOrServerUnavailableRetryStrategy.wrap(supplierClearOrCancelQueryResponse);

      ClearOrCancelQueryResponse response = Retry.retry(clearOrCancelWithRetries,
          getAuthServiceUnavailableRetryStrategy("clear"));
      m_sSessionId = getIfPresent(response.getSessionId(), m_sSessionId);
    } catch (Throwable t) {
      checkAndThrowAccessDenied(t);
      checkAndThrowAuthServiceUnavailable(t);
      checkAndThrowUnavailableException(t);
    }
    m_bIsClosedExternally = true;
  }

  /**
   * Inner retry layer: up to MAX_LIMIT_FOR_REAUTH attempts 200 ms apart, retrying only
   * access-denied or UNAVAILABLE errors. Before each retry it re-authenticates, which reopens the
   * channel and replaces the session id; the wrapped send methods read m_sSessionId when they
   * build their request, so the next attempt carries the new session. A failed re-authentication
   * is handed to Retry.sneakyThrow.
   */
  private Retry.Strategy getAccessDeniedOrServerUnavailableRetryStrategy(final String context) {
    return Retry.Strategy.builder()
        .maxAttempts(MAX_LIMIT_FOR_REAUTH)
        .fixedBackoff(Duration.ofMillis(200))
        .retryOnExceptionIf((throwable) -> isAccessDenied(throwable) || isServerUnavailable(throwable))
        .onRetry((retryContext) -> {
          try {
            authenticate();
          } catch (SQLException e) {
            Retry.sneakyThrow(e);
          }

          if (isAccessDenied(retryContext.getLastException())) {
            s_logger.info("Access denied for context: {}. Re-authenticating again: {}", context, retryContext.getAttempts());
          } else if (isServerUnavailable(retryContext.getLastException())) {
            s_logger.info("Server unavailable for context: {}. Re-authenticating and trying again: " +
                "{}. PlannerIp: {}", context, retryContext.getAttempts(), m_sNodeId);
          }
        }).build();
  }

  /**
   * Outer retry layer: retries only errors whose message contains the auth-service-unavailable
   * phrase, 200 ms apart, until 20000 ms have elapsed in total rather than after a fixed count;
   * each retry re-authenticates first, as the inner layer does.
   */
  private Retry.Strategy getAuthServiceUnavailableRetryStrategy(String context) {
    return Retry.Strategy.builder()
        .maxDuration(Duration.ofMillis(TOTAL_RETRY_TIMEOUT_MS)) // total timeout duration
        .fixedBackoff(Duration.ofMillis(200))
        .retryOnExceptionIf(E6GrpcClient::isAuthServiceUnavailable)
        .onRetry((retryContext) -> {
          try {
            authenticate();
          } catch (SQLException e) {
            Retry.sneakyThrow(e);
          }
          s_logger.info("Auth service is unavailable. Re-authenticating {}: attempt {} (elapsed: {}ms)", context,
              retryContext.getAttempts(), retryContext.getElapsedTime().toMillis());
        }).build();
  }

  private boolean isServerUnavailable(Throwable t) {
    return t instanceof StatusRuntimeException
        &&
        ((StatusRuntimeException) t).getStatus().getCode() == Status.Code.UNAVAILABLE;
  }

  /**
   * Builds the prepare request; when planner identification is on, the planner's existing-query
   * handle and IP are attached as well. The prepare response then overwrites query id and engine
   * IP for all later calls.
   */
  private void sendPrepareStatement(
      String sSqlQuery, String sCatalogName, String sSchemaName) throws SQLException {
    PrepareStatementV2Request.Builder requestBuilder = PrepareStatementV2Request.newBuilder()
        .setCatalog(sCatalogName).setSessionId(m_sSessionId).setSchema(sSchemaName)
        .setQuoting(m_quoting.name())
        .setQueryString(sSqlQuery);
    if (m_shouldIdentifyPlanner) {
      IdentifyPlannerResponse identifyPlannerResponse = identifyPlanner(sSqlQuery, sCatalogName, sSchemaName);
      m_sQueryId = identifyPlannerResponse.getExistingQuery().getQueryId();
      m_sNodeId = identifyPlannerResponse.getPlannerIp();
      requestBuilder.setExistingQuery(identifyPlannerResponse.getExistingQuery())
          .setPlannerIp(identifyPlannerResponse.getPlannerIp());
    }
    // Must follow the m_sNodeId update above so the re-attached headers carry plannerIp for this
    // prepare.
    reopen();
    PrepareStatementResponse prepareResponse =
        m_client.withDeadline(m_deadline).prepareStatementV2(requestBuilder.build());
    m_sQueryId = prepareResponse.getQueryId();
    m_sNodeId = prepareResponse.getEngineIP();
    m_sSessionId = getIfPresent(prepareResponse.getSessionId(), m_sSessionId);
  }

  /**
   * Polls the planner until it answers GO_AHEAD. The first request carries query text, catalog and
   * schema; after each WAITING_ON_PLANNER_SCALEUP reply it sleeps 10 ms and sends only the query
   * id and total elapsed time. The returned response has its elapsed time replaced by that total:
   * iterations of 15, 15 and 5 ms yield 35. RATE_LIMIT throws E6RateLimitException; other messages
   * loop at once with the same request.
   */
  private IdentifyPlannerResponse identifyPlanner(String sSqlQuery, String sCatalogName, String sSchemaName) {
    IdentifyPlannerRequest.FirstTimeRequestPayload firstTimeRequestPayload =
        IdentifyPlannerRequest.FirstTimeRequestPayload.newBuilder()
        .setQueryString(sSqlQuery)
        .setCatalog(sCatalogName)
        .setSchema(sSchemaName).build();
    IdentifyPlannerRequest identifyPlannerRequest =
        IdentifyPlannerRequest.newBuilder().setSessionId(m_sSessionId)
            .setFirstTimeRequestPayload(firstTimeRequestPayload).build();

    try {
      long totalElapsedTime = 0L;
      ExistingQuery existingQuery;
      // No iteration limit: the loop ends only on GO_AHEAD, RATE_LIMIT, an RPC error such as the
      // shared deadline passing, or reopen failing after setTimedOut(true), which is rethrown as
      // RuntimeException.
      while (true) {
        long startTimeForIteration = System.currentTimeMillis();
        reopen();
        IdentifyPlannerResponse identifyPlannerResponse =
            m_client.withDeadline(m_deadline).identifyPlanner(identifyPlannerRequest);
        existingQuery = identifyPlannerResponse.getExistingQuery();
        m_sQueryId = existingQuery.getQueryId();
        m_sSessionId = getIfPresent(identifyPlannerResponse.getSessionId(), m_sSessionId);
        switch (identifyPlannerResponse.getQueueMessage()) {
          case GO_AHEAD:
            totalElapsedTime += (System.currentTimeMillis() - startTimeForIteration);
            existingQuery = identifyPlannerResponse.getExistingQuery()
                .toBuilder().setElapsedTimeMillis(totalElapsedTime).build();
            identifyPlannerResponse = identifyPlannerResponse.toBuilder()
                .setExistingQuery(existingQuery).build();
            return identifyPlannerResponse;
          // Elapsed time includes the 10 ms sleep, so the total measures wall time spent waiting
          // on scale-up.
          case WAITING_ON_PLANNER_SCALEUP:
            Thread.sleep(10);
            totalElapsedTime += (System.currentTimeMillis() - startTimeForIteration);
            ExistingQuery existingQueryToPassIntoRequest = ExistingQuery.newBuilder()
                .setQueryId(existingQuery.getQueryId()).setElapsedTimeMillis(totalElapsedTime).build();
            // Follow-up requests drop the first-time payload and use the session id just refreshed
            // from this response.
            identifyPlannerRequest = IdentifyPlannerRequest.newBuilder()
                .setSessionId(m_sSessionId).setExistingQuery(existingQueryToPassIntoRequest).build();
            break;
          case RATE_LIMIT:
            throw new E6RateLimitException();
          default:
        }
      }
    } catch (SQLException | InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Rebuilt from the header-free base stub on every call, so headers never pile up and a header
   * whose value has become blank is left off.
   */
  private void addHeadersToClient() {
    Metadata headers = new Metadata();

    if (!StringUtils.isBlank(m_clusterUUID)) {
      headers.put(Metadata.Key.of("cluster-uuid", Metadata.ASCII_STRING_MARSHALLER), m_clusterUUID);
    }
    if (!StringUtils.isBlank(m_sNodeId)) {
      headers.put(Metadata.Key.of("plannerIp", Metadata.ASCII_STRING_MARSHALLER), m_sNodeId);
    }

    m_client = m_baseClient.withInterceptors(MetadataUtils.newAttachHeadersInterceptor(headers));
  }

  /**
   * Cancels the current query through both retry layers; called only from handleDeadLineException,
   * which ignores its failures.
   */
  private void clearOrCancel() throws SQLException {
    try {
      Runnable runnableClearOrCancel = () -> {
        try {
          sendClearOrCancel();
        } catch (SQLException e) {
          throw new RuntimeException(e);
        }
      };

      Retry.Strategy accessDeniedOrServerUnavailableRetryStrategy =
          getAccessDeniedOrServerUnavailableRetryStrategy("clearOrCancel");
      Runnable clearOrCancelWithRetries =
          accessDeniedOrServerUnavailableRetryStrategy.wrap(runnableClearOrCancel);
      Retry.retry(clearOrCancelWithRetries,
          getAuthServiceUnavailableRetryStrategy("clearOrCancel"));
    } catch (Throwable t) {
      checkAndThrowAccessDenied(t);
      checkAndThrowAuthServiceUnavailable(t);
      checkAndThrowUnavailableException(t);
      throw createSqlException(t);
    }
  }

  /**
   * An empty parameter list sends no params.
   */
  private void sendExecuteStatement(List<ParameterValue> listParamValue, String sQueryId) throws SQLException {
    // Copies each driver-side value, type and index into the gRPC parameter message in list order,
    // passing indexes through unchanged.
    List<io.e6.jdbc.grpc.ParameterValue> parameterValues = new ArrayList<>();

    for (ParameterValue paramValue : listParamValue) {
      io.e6.jdbc.grpc.ParameterValue parameterValue = io.e6.jdbc.grpc.ParameterValue.newBuilder()
          .setValue(paramValue.getValue())
          .setType(paramValue.getType())
          .setIndex(paramValue.getIndex()).build();

      parameterValues.add(parameterValue);
    }
    // Built before reopen; the engine IP comes from the prepare that must have run first.
    ExecuteStatementV2Request executeStatementV2Request = ExecuteStatementV2Request.newBuilder()
        .setQueryId(sQueryId)
        .setSessionId(m_sSessionId)
        .setEngineIP(m_sNodeId)
        .addAllParams(parameterValues)
        .build();
    reopen();
    ExecuteStatementResponse executeStatementResponse =
        m_client.withDeadline(m_deadline).executeStatementV2(executeStatementV2Request);
    m_sSessionId = getIfPresent(executeStatementResponse.getSessionId(), m_sSessionId);
  }

  /**
   * Acts only on DEADLINE_EXCEEDED: tries to cancel the query on the server, ignores any failure
   * of that cancel, then throws SQLTimeoutException with no message and state 57014. Any other
   * throwable returns so the caller's next check runs.
   */
  private void handleDeadLineException(Throwable t) throws SQLTimeoutException {
    if (t instanceof StatusRuntimeException) {
      Status status = ((StatusRuntimeException) t).getStatus();
      if (status.getCode() == Status.Code.DEADLINE_EXCEEDED) {
        try {
          clearOrCancel();
        } catch (Exception e) {
          // ignore this exception
        }
        throw new SQLTimeoutException(null, QUERY_CANCELLED_SQL_STATE);
      }
    }
  }

  /**
   * Used by clear; the response is returned so clear can refresh the session id from it.
   */
  private ClearOrCancelQueryResponse sendClear() throws SQLException {
    ClearOrCancelQueryRequest clearOrCancelQueryRequest = ClearOrCancelQueryRequest.newBuilder()
        .setEngineIP(m_sNodeId)
        .setSessionId(m_sSessionId)
        .setQueryId(m_sQueryId).build();
    reopen();
    return m_client.clearOrCancelQuery(clearOrCancelQueryRequest);
  }

  /**
   * Sets query id and engine IP only when known, since protobuf builders reject null, so a cancel
   * can go out even when prepare never stored them.
   */
  private void sendClearOrCancel() throws SQLException {
    ClearOrCancelQueryRequest.Builder builder = ClearOrCancelQueryRequest.newBuilder();
    builder.setSessionId(m_sSessionId);
    if (m_sQueryId != null) {
      builder.setQueryId(m_sQueryId);
    }
    if (m_sNodeId != null) {
      builder.setEngineIP(m_sNodeId);
    }
    ClearOrCancelQueryRequest clearOrCancelQueryRequest =
        builder.build();
    reopen();
    ClearOrCancelQueryResponse cancelQueryResponse =
        m_client.clearOrCancelQuery(clearOrCancelQueryRequest);
    m_sSessionId = getIfPresent(cancelQueryResponse.getSessionId(), m_sSessionId);
  }

  /**
   * Runs inside getResultMetadata's retry layers, building from the current query id, engine IP
   * and session id on each attempt.
   */
  private GetResultMetadataResponse sendGetResultMetadata() throws SQLException {
    GetResultMetadataRequest resultMetadataRequest =
        GetResultMetadataRequest.newBuilder()
            .setQueryId(m_sQueryId)
            .setEngineIP(m_sNodeId)
            .setSessionId(m_sSessionId).build();
    reopen();
    return m_client.getResultMetadata(resultMetadataRequest);
  }

  public void setCatalog(String catalog) {
    m_sCatalogName = catalog;
  }

  public String getCatalog() {
    return m_sCatalogName;
  }

  public void setSchema(String schema) {
    m_sSchemaName = schema;
  }

  public String getSchema() {
    return m_sSchemaName;
  }

  public String getUserName() {
    return m_props.getProperty("user");
  }

  public String getUrl() {
    return m_sConnectionString;
  }

  /**
   * Fetches the current query's column metadata through both retry layers and decodes it with a
   * DataInputStream: a leading long, a column count, then four modified-UTF-8 strings per column
   * (name, type, zone, format pattern). Any decode failure, such as an unknown type name in
   * FieldType.valueOf or a truncated buffer, is caught with the RPC errors and becomes an
   * SQLException with a null state.
   */
  public ResultSetMetaData getResultMetadata() throws SQLException {

    try {
      Supplier<GetResultMetadataResponse> supplierGetResultMetadataResponse = () -> {
        try {
          return sendGetResultMetadata();
        } catch (SQLException e) {
          throw new RuntimeException(e);
        }
      };

      Retry.Strategy accessDeniedOrServerUnavailableRetryStrategy =
          getAccessDeniedOrServerUnavailableRetryStrategy("getResultMetadata");
      Supplier<GetResultMetadataResponse> getResultMetadataWithRetries =
          accessDeniedOrServerUnavailableRetryStrategy.wrap(supplierGetResultMetadataResponse);

      GetResultMetadataResponse resultMetadataResponse = Retry.retry(getResultMetadataWithRetries,
          getAuthServiceUnavailableRetryStrategy("getResultMetadata"));
      m_sSessionId = getIfPresent(resultMetadataResponse.getSessionId(), m_sSessionId);

      ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(resultMetadataResponse.getResultMetaData().toByteArray());

      DataInputStream dis = new DataInputStream(byteArrayInputStream);
      // leading long is skipped
      dis.readLong();
      // A count of 0 yields an empty metadata array; a negative count throws
      // NegativeArraySizeException, mapped like any other failure.
      int numberOfColumns = dis.readInt();
      FieldInfo[] aFieldInfo = new FieldInfo[numberOfColumns];
      for (int i = 0; i < numberOfColumns; i++) {
        String sFieldName = dis.readUTF();
        String sFieldType = dis.readUTF();
        String sZone = dis.readUTF();
        String sFormatPattern = dis.readUTF();
        // The type string must equal a FieldType constant name exactly.
        aFieldInfo[i] = new FieldInfo(sFieldName, FieldType.valueOf(sFieldType));
        // An empty zone or pattern sets nothing here; a zone such as "+05:30" becomes that fixed
        // offset.
        if (!sZone.isEmpty()) {
          aFieldInfo[i].setZoneOffset(ZoneOffset.of(sZone));
        }
        if (!sFormatPattern.isEmpty()) {
          aFieldInfo[i].setDateTimeFormatter(sFormatPattern);
        }
      }
      // The catalog and schema stored on this client are attached, not values from the response.
      return new E6ResultSetMetaData(aFieldInfo, m_sCatalogName, m_sSchemaName);
    } catch (Throwable t) {
      checkAndThrowAccessDenied(t);
      checkAndThrowAuthServiceUnavailable(t);
      checkAndThrowUnavailableException(t);
      throw createSqlException(t);
    }

  }

  /**
   * Asks the engine for the analyzed plan of the current query with no retry layer and no error
   * mapping, so gRPC errors reach the caller as StatusRuntimeException.
   */
  public String explainAnalyze() throws TException, SQLException {
    reopen();
    ExplainAnalyzeRequest explainAnalyzeRequest =
        ExplainAnalyzeRequest.newBuilder().setQueryId(m_sQueryId)
            .setEngineIP(m_sNodeId).setSessionId(m_sSessionId).build();
    ExplainAnalyzeResponse explainAnalyzeResponse = m_client.explainAnalyze(explainAnalyzeRequest);
    m_sSessionId = getIfPresent(explainAnalyzeResponse.getSessionId(), m_sSessionId);
    return explainAnalyzeResponse.getExplainAnalyze();
  }

  /**
   * Same shape as explainAnalyze, returning the plan text for the current query.
   */
  public String explain() throws TException, SQLException {
    reopen();
    ExplainRequest explainRequest =
        ExplainRequest.newBuilder().setQueryId(m_sQueryId)
            .setEngineIP(m_sNodeId).setSessionId(m_sSessionId).build();
    ExplainResponse explainResponse = m_client.explain(explainRequest);
    m_sSessionId = getIfPresent(explainResponse.getSessionId(), m_sSessionId);
    return explainResponse.getExplain();
  }

  /**
   * Sends the same explain-analyze request and returns only its cached flag, so each call repeats
   * that RPC.
   */
  public Boolean getIsCached() throws SQLException {
    reopen();
    ExplainAnalyzeRequest explainAnalyzeRequest =
        ExplainAnalyzeRequest.newBuilder().setQueryId(m_sQueryId)
            .setEngineIP(m_sNodeId).setSessionId(m_sSessionId).build();
    ExplainAnalyzeResponse explainAnalyzeResponse = m_client.explainAnalyze(explainAnalyzeRequest);
    m_sSessionId = getIfPresent(explainAnalyzeResponse.getSessionId(), m_sSessionId);
    return explainAnalyzeResponse.getIsCached();
  }

  /**
   * Lists tables in the client's stored catalog and schema, so setCatalog and setSchema must have
   * been called; backslashes are removed first, so a name written a\_b is sent as a_b.
   */
  public List<String> getTables() throws TException, SQLException {
    String catalogName = m_sCatalogName.replace("\\", "");
    String schemaName = m_sSchemaName.replace("\\", "");
    reopen();
    GetTablesV2Request getTablesV2Request = GetTablesV2Request.newBuilder().setCatalog(catalogName)
        .setSessionId(m_sSessionId).setSchema(schemaName).build();
    GetTablesResponse tableResponse = m_client.getTablesV2(getTablesV2Request);
    m_sSessionId = getIfPresent(tableResponse.getSessionId(), m_sSessionId);
    return tableResponse.getTablesList();
  }

  /**
   * The request carries no session id and none is read back, so the stored session is left as it
   * is; each entry is copied into the driver's own CatalogResponse with its name and default flag.
   */
  @Override
  public List<CatalogResponse> getCatalogs() throws SQLException {
    reopen();
    GetCatalogesRequest catalogesRequest = GetCatalogesRequest.newBuilder().build();
    GetCatalogesResponse catalogsResponse = m_client.getCataloges(catalogesRequest);
    List<CatalogResponse> catalogResponses = new ArrayList<>();
    for (io.e6.jdbc.grpc.CatalogResponse catalogResponse : catalogsResponse.getCatalogResponsesList()) {
      catalogResponses.add(new CatalogResponse(catalogResponse.getName(), catalogResponse.getIsDefault()));
    }
    return catalogResponses;
  }

  /**
   * Unlike getTables, sends the names as given without removing backslashes; each column is copied
   * as name and type.
   */
  public List<TFieldInfo> getColumns(String sCatalogName, String sSchemaName, String sTableName)
      throws TException, SQLException {
    reopen();
    GetColumnsV2Request getColumnsRequest = GetColumnsV2Request.newBuilder().setCatalog(sCatalogName)
        .setSessionId(m_sSessionId).setSchema(sSchemaName).setTable(sTableName).build();
    GetColumnsResponse columnsResponse = m_client.getColumnsV2(getColumnsRequest);
    m_sSessionId = getIfPresent(columnsResponse.getSessionId(), m_sSessionId);
    List<TFieldInfo> tFieldInfos = new ArrayList<>();
    for (GFieldInfo gFieldInfo : columnsResponse.getFieldInfoList()) {
      tFieldInfos.add(new TFieldInfo(gFieldInfo.getFieldName(), gFieldInfo.getFieldType()));
      
    }
    return tFieldInfos;
  }

  /**
   * Lists schemas for the given catalog, not the stored one.
   */
  public List<String> getSchemas(String catalog) throws SQLException {
    reopen();
    GetSchemaNamesV2Request getSchemaNamesV2Request = GetSchemaNamesV2Request.newBuilder()
        .setCatalog(catalog).setSessionId(m_sSessionId).build();
    GetSchemaNamesResponse schemasResponse = m_client.getSchemaNamesV2(getSchemaNamesV2Request);
    m_sSessionId = getIfPresent(schemasResponse.getSessionId(), m_sSessionId);
    return schemasResponse.getSchemasList();
  }

  /**
   * Once true, every reopen throws SQLTimeoutException; passing false lets calls proceed again.
   */
  public void setTimedOut(boolean bIsTimedOut) {
    m_bIsTimedOut.set(bIsTimedOut);
  }

  /**
   * No state is kept for drained results in this client, so the call has no effect.
   */
  @Override
  public void setResultsDrained(boolean bIsResultsDrained) {

  }

  /**
   * Fixes an absolute deadline starting now: 30 seconds becomes Deadline.after(30000 ms), which
   * prepare, execute and the first batch fetch then all share.
   */
  @Override
  public void setQueryTimeOut(int queryTimeout) {
    // since queryTimeout is in seconds from user
    m_deadline = Deadline.after(queryTimeout * 1000L, TimeUnit.MILLISECONDS);
  }

  /**
   * Returns the id from the latest planner identification or prepare, or null before either has
   * run.
   */
  @Override
  public String getQueryId() {
    return m_sQueryId;
  }
}
