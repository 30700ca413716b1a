package io.e6.jdbc.connection;

import com.google.protobuf.ByteString;
import io.e6.StandIn;
import io.e6.cluster.ClusterStateHandler;
import io.e6.jdbc.grpc.*;
import io.e6.jdbc.grpc.IdentifyPlannerResponse.QueueMessage;
import io.e6.jdbc.resultset.E6ResultSetMetaData;
import io.e6.schema.FieldInfo;
import io.grpc.Metadata;
import io.grpc.Server;
import io.grpc.Status;
import io.grpc.stub.StreamObserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Answers the stand-in never gives, from a fake engine.
 */
class E6GrpcClientRecoveryTest {

  private final FakeEngine m_engine = new FakeEngine();
  private final List<Metadata> m_headers = new CopyOnWriteArrayList<>();
  private Server m_server;

  private static final class FakeEngine extends QueryEngineServiceGrpc.QueryEngineServiceImplBase {
    final List<AuthenticateRequest> authentications = new ArrayList<>();
    final List<PrepareStatementV2Request> prepares = new ArrayList<>();
    final List<IdentifyPlannerRequest> plannerRequests = new ArrayList<>();
    final Deque<Status> authFailures = new ArrayDeque<>();
    final Deque<Status> prepareFailures = new ArrayDeque<>();
    Status alwaysFailPrepare;
    final Deque<QueueMessage> queue = new ArrayDeque<>();
    ByteString metadata = ByteString.EMPTY;

    @Override
    public void authenticate(AuthenticateRequest request, StreamObserver<AuthenticateResponse> observer) {
      authentications.add(request);
      if (failed(authFailures.poll(), observer)) {
        return;
      }
      observer.onNext(AuthenticateResponse.newBuilder().setSessionId("s" + authentications.size()).build());
      observer.onCompleted();
    }

    @Override
    public void prepareStatementV2(PrepareStatementV2Request request, StreamObserver<PrepareStatementResponse> observer) {
      prepares.add(request);
      if (failed(alwaysFailPrepare != null ? alwaysFailPrepare : prepareFailures.poll(), observer)) {
        return;
      }
      observer.onNext(PrepareStatementResponse.newBuilder().setQueryId("q1").setEngineIP("localhost").build());
      observer.onCompleted();
    }

    private static boolean failed(Status failure, StreamObserver<?> observer) {
      if (failure != null) {
        observer.onError(failure.asRuntimeException());
      }
      return failure != null;
    }

    @Override
    public void identifyPlanner(IdentifyPlannerRequest request, StreamObserver<IdentifyPlannerResponse> observer) {
      plannerRequests.add(request);
      observer.onNext(IdentifyPlannerResponse.newBuilder().setQueueMessage(queue.remove()).setPlannerIp("localhost")
          .setExistingQuery(ExistingQuery.newBuilder().setQueryId("q1")).build());
      observer.onCompleted();
    }

    @Override
    public void getResultMetadata(GetResultMetadataRequest request, StreamObserver<GetResultMetadataResponse> observer) {
      observer.onNext(GetResultMetadataResponse.newBuilder().setResultMetaData(metadata).build());
      observer.onCompleted();
    }
  }

  @BeforeEach
  void start() throws Exception {
    m_server = StandIn.serve(m_engine, m_headers);
  }

  @AfterEach
  void stop() {
    m_server.shutdownNow();
  }

  private E6GrpcClient connect(String sAttributes, String sUser) throws SQLException {
    E6GrpcClient client = new E6GrpcClient("jdbc:e6://localhost:" + m_server.getPort() + "/?auto-resume=false"
        + sAttributes, StandIn.props(sUser, "pw"));
    client.authenticate();
    return client;
  }

  @Test
  void sendsTheImpersonatedUserUnlessItIsTheLoginUser() throws Exception {
    connect("&CURRENT_USER_FOR_IMPERSONATION=alice", "bob");
    connect("&CURRENT_USER_FOR_IMPERSONATION=alice", "alice");
    assertEquals("alice", m_engine.authentications.get(0).getUserNameForImpersonation());
    assertEquals("", m_engine.authentications.get(1).getUserNameForImpersonation());
  }

  @Test
  void failsWhenAuthenticationAfterAnAutoResumeFails() throws Exception {
    ClusterStateHandler.getInstance("localhost", StandIn.port(), false, 10000, 20, 300);
    m_engine.authFailures.addAll(List.of(Status.UNAVAILABLE, Status.INTERNAL.withDescription("no session")));
    E6GrpcClient client = new E6GrpcClient("jdbc:e6://localhost:" + m_server.getPort() + "/?auto-resume=true",
        StandIn.props(StandIn.USER, StandIn.PASSWORD));
    SQLException failed = assertThrows(SQLException.class, client::authenticate);
    assertEquals("INTERNAL: no session", failed.getMessage());
    assertEquals(2, m_engine.authentications.size());
  }

  @Test
  void reauthenticatesALostSessionAtMostFiveTimes() throws Exception {
    E6GrpcClient client = connect("", "bob");
    m_engine.prepareFailures.add(Status.PERMISSION_DENIED.withDescription("Access denied: session expired"));
    m_engine.prepareFailures.add(Status.UNAVAILABLE.withDescription("planner restarted"));
    client.prepareStatement("SELECT 1", "c", "s");
    assertEquals(List.of("s1", "s2", "s3"), m_engine.prepares.stream().map(PrepareStatementV2Request::getSessionId).toList());

    m_engine.prepares.clear();
    m_engine.alwaysFailPrepare = Status.PERMISSION_DENIED.withDescription("Access denied");
    assertThrows(SQLException.class, () -> client.prepareStatement("SELECT 1", "c", "s"));
    assertEquals(E6GrpcClient.MAX_LIMIT_FOR_REAUTH, m_engine.prepares.size());
  }

  @Test
  void retriesWhileTheAuthServiceIsUnavailable() throws Exception {
    E6GrpcClient client = connect("", "bob");
    m_engine.prepareFailures.add(Status.INTERNAL.withDescription(E6GrpcClient.AUTH_SERVICE_IS_UNAVAILABLE_MESSAGE));
    m_engine.prepareFailures.add(Status.INTERNAL.withDescription(E6GrpcClient.AUTH_SERVICE_IS_UNAVAILABLE_MESSAGE));
    client.prepareStatement("SELECT 1", "c", "s");
    assertEquals(3, m_engine.prepares.size());
    assertEquals(3, m_engine.authentications.size());
    assertEquals("q1", client.getQueryId());
  }

  @Test
  void pollsThePlannerUntilGoAheadAndRefusesOnRateLimit() throws Exception {
    E6GrpcClient client = connect("&identify-planner=true", "bob");
    m_engine.queue.addAll(List.of(QueueMessage.WAITING_ON_PLANNER_SCALEUP, QueueMessage.GO_AHEAD));
    client.prepareStatement("SELECT 1", "c", "s");
    assertEquals("SELECT 1", m_engine.plannerRequests.get(0).getFirstTimeRequestPayload().getQueryString());
    ExistingQuery polled = m_engine.plannerRequests.get(1).getExistingQuery();
    assertEquals("q1", polled.getQueryId());
    assertTrue(polled.getElapsedTimeMillis() >= 10);
    PrepareStatementV2Request prepare = m_engine.prepares.get(0);
    assertTrue(prepare.getExistingQuery().getElapsedTimeMillis() >= polled.getElapsedTimeMillis());
    assertEquals("localhost", prepare.getPlannerIp());

    m_engine.queue.add(QueueMessage.RATE_LIMIT);
    SQLException limited = assertThrows(SQLException.class, () -> client.prepareStatement("SELECT 2", "c", "s"));
    assertTrue(limited.getMessage().contains("Rate limit"));
    Metadata.Key<String> plannerIp = Metadata.Key.of("plannerIp", Metadata.ASCII_STRING_MARSHALLER);
    assertIterableEquals(List.of("localhost"), m_headers.get(m_headers.size() - 1).getAll(plannerIp));
  }

  @Test
  void readsTheZoneAndFormatOfResultColumns() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeLong(7L);
    out.writeInt(2);
    for (String s : new String[] {"AT", "TIMESTAMP", "+05:30", "dd/MM/yyyy", "N", "INTEGER", "", ""}) {
      out.writeUTF(s);
    }
    m_engine.metadata = ByteString.copyFrom(bytes.toByteArray());
    E6GrpcClient client = connect("", "bob");
    client.prepareStatement("SELECT 1", "c", "s");
    E6ResultSetMetaData metaData = (E6ResultSetMetaData) client.getResultMetadata();
    FieldInfo at = metaData.getFieldInfo(1);
    assertEquals(ZoneOffset.ofHoursMinutes(5, 30), at.getZoneOffset());
    assertEquals("02/01/2024", at.getDateTimeFormatter().format(LocalDate.of(2024, 1, 2)));
    assertNull(metaData.getFieldInfo(2).getZoneOffset());
    assertNull(metaData.getFieldInfo(2).getDateTimeFormatter());
    assertThrows(SQLException.class, () -> metaData.getColumnName(3));
  }
}
