package io.e6.cluster;

import io.e6.StandIn;
import io.e6.jdbc.connection.E6GrpcClient;
import io.grpc.Metadata;
import io.grpc.Server;
import io.grpc.StatusRuntimeException;
import io.grpc.stub.StreamObserver;

import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ClusterStateHandlerTest {

  private static ClusterStateHandler handler() throws Exception {
    return ClusterStateHandler.getInstance("localhost", StandIn.port(), false, 10000, 20, 300);
  }

  @AfterEach
  void resume() throws Exception {
    handler().resume(StandIn.USER, StandIn.PASSWORD, "");
  }

  @Test
  void readsSuspendsAndResumesTheCluster() throws Exception {
    ClusterStateHandler handler = handler();
    assertEquals("ACTIVE", handler.status(StandIn.USER, StandIn.PASSWORD));
    assertEquals("SUSPENDED", handler.suspend(StandIn.USER, StandIn.PASSWORD));
    assertEquals("SUSPENDED", handler.status(StandIn.USER, StandIn.PASSWORD));
    assertThrows(StatusRuntimeException.class, () -> handler.status(StandIn.USER, "wrong"));
    assertTrue(handler.resume(StandIn.USER, StandIn.PASSWORD, "cluster-1"));
    assertEquals("ACTIVE", handler.status(StandIn.USER, StandIn.PASSWORD));
  }

  @Test
  void authenticateResumesASuspendedClusterWhenAutoResumeIsOn() throws Exception {
    handler().suspend(StandIn.USER, StandIn.PASSWORD);
    E6GrpcClient client = new E6GrpcClient(StandIn.url(""), StandIn.props(StandIn.USER, StandIn.PASSWORD));
    assertTrue(client.authenticate());
    assertEquals("ACTIVE", handler().status(StandIn.USER, StandIn.PASSWORD));
    assertFalse(client.getCatalogs().isEmpty());
  }

  @Test
  void suspendedClusterWithoutAutoResumeIsReportedDisabled() throws Exception {
    handler().suspend(StandIn.USER, StandIn.PASSWORD);
    E6GrpcClient client = new E6GrpcClient(StandIn.url("&auto-resume=false"),
        StandIn.props(StandIn.USER, StandIn.PASSWORD));
    SQLException disabled = assertThrows(SQLException.class, client::authenticate);
    assertTrue(disabled.getMessage().startsWith("The cluster localhost is currently disabled. Please enable"));
    assertEquals("08000", disabled.getSQLState());
  }

  @Test
  void resumeThatFindsTheClusterFailedReturnsFalse() throws Exception {
    Queue<String> states = new ArrayDeque<>(List.of("SUSPENDED", "FAILED"));
    Server server = StandIn.serve(new ClusterServiceGrpc.ClusterServiceImplBase() {
      @Override
      public void status(ClusterStatusRequest request, StreamObserver<ClusterStatusResponse> observer) {
        observer.onNext(ClusterStatusResponse.newBuilder().setStatus(states.remove()).build());
        observer.onCompleted();
      }

      @Override
      public void resume(ResumeRequest request, StreamObserver<ResumeResponse> observer) {
        observer.onNext(ResumeResponse.getDefaultInstance());
        observer.onCompleted();
      }
    });
    try {
      assertFalse(new ClusterStateHandler("localhost", server.getPort(), false, 10000, 20, 300)
          .resume("u", "p", ""));
      assertTrue(states.isEmpty());
    } finally {
      server.shutdownNow();
    }
  }

  @Test
  void sendsTheClusterUuidOnlyWithItsResume() throws Exception {
    List<Metadata> headers = new CopyOnWriteArrayList<>();
    Server server = StandIn.serve(new ClusterServiceGrpc.ClusterServiceImplBase() {
      @Override
      public void status(ClusterStatusRequest request, StreamObserver<ClusterStatusResponse> observer) {
        observer.onNext(ClusterStatusResponse.newBuilder().setStatus("ACTIVE").build());
        observer.onCompleted();
      }
    }, headers);
    try {
      ClusterStateHandler handler = new ClusterStateHandler("localhost", server.getPort(), false, 10000, 20, 300);
      assertTrue(handler.resume("u", "p", "cluster-1"));
      handler.status("u", "p");
      Metadata.Key<String> uuid = Metadata.Key.of("cluster-uuid", Metadata.ASCII_STRING_MARSHALLER);
      assertEquals("cluster-1", headers.get(0).get(uuid));
      assertNull(headers.get(1).get(uuid));
    } finally {
      server.shutdownNow();
    }
  }
}
