package org.selrizo.service;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.inject.Singleton;

import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.jersey.grizzly2.httpserver.GrizzlyHttpServerFactory;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;
import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

/**
 * Starts the service: Weld SE, then Jersey on a Grizzly HTTP server on localhost, at the port that
 * the setting selrizo.port names (8080 by default).
 */
@ApplicationScoped
public class Main {

  /**
   * The mapper that Jersey and the resources use.
   */
  @Produces @Singleton
  ObjectMapper mapper() {
    // There is one mapper per container, because the producer is @Singleton.
    return new ObjectMapper();
  }

  /**
   * @return what stops the service again
   */
  public static AutoCloseable start() {
    WeldContainer weld = new Weld().initialize();
    ResourceConfig config = new ResourceConfig()
        .packages(Main.class.getPackage().getName())
        .register(MultiPartFeature.class)
        .register(JacksonFeature.class)
        .property(ServerProperties.WADL_FEATURE_DISABLE, true);
    // The port is read on every call, so setting selrizo.port before start() moves the server.
    URI uri = URI.create("http://localhost:" + System.getProperty("selrizo.port", "8080") + "/");
    HttpServer server = GrizzlyHttpServerFactory.createHttpServer(uri, config);
    // The server is stopped before Weld. shutdownNow does not wait for requests that are still
    // open.
    return () -> {
      server.shutdownNow();
      weld.shutdown();
    };
  }

  public static void main(String[] args) throws InterruptedException {
    start();
    // Joining its own thread never returns, which keeps the process alive until it is killed.
    Thread.currentThread().join();
  }
}
