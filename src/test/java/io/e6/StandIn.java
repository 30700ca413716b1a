package io.e6;

import io.e6.standin.StandInEngine;
import io.grpc.BindableService;
import io.grpc.Metadata;
import io.grpc.Server;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.netty.NettyServerBuilder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The one stand-in engine of the test JVM, on a free localhost port, and fakes on their own ports.
 */
public final class StandIn {

  public static final String USER = "demo";
  public static final String PASSWORD = "secret";
  private static Server s_server;

  private StandIn() {
  }

  public static synchronized int port() throws Exception {
    if (s_server == null) {
      s_server = StandInEngine.start(0, USER, PASSWORD, null, null);
    }
    return s_server.getPort();
  }

  public static String url(String sAttributes) throws Exception {
    return "jdbc:e6://localhost:" + port() + "/?database=PUBLIC&catalog=DEMO" + sAttributes;
  }

  public static Properties props(String sUser, String sPassword) {
    Properties props = new Properties();
    props.setProperty("user", sUser);
    props.setProperty("password", sPassword);
    return props;
  }

  public static Server serve(BindableService service) throws IOException {
    return serve(service, new ArrayList<>());
  }

  /**
   * Serves the fake and adds the headers of each call it gets to the list.
   */
  public static Server serve(BindableService service, List<Metadata> headers) throws IOException {
    ServerInterceptor recorder = new ServerInterceptor() {
      @Override
      public <Q, A> ServerCall.Listener<Q> interceptCall(ServerCall<Q, A> call, Metadata metadata,
          ServerCallHandler<Q, A> next) {
        headers.add(metadata);
        return next.startCall(call, metadata);
      }
    };
    return NettyServerBuilder.forAddress(new InetSocketAddress("localhost", 0))
        .addService(ServerInterceptors.intercept(service, recorder)).build().start();
  }
}
