package org.selrizo.service;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hp.hpl.jena.tdb.TDB;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Scanner;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

import org.apache.jena.fuseki.EmbeddedFusekiServer;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.junit.BeforeClass;

/**
 * Starts, once for all tests, a Fuseki dataset each for staging, production and the catalogue and
 * the service over them, with the default settings moved to ports of their own.
 */
public abstract class ServiceTest {

  static final String BASE = "http://localhost:8180";
  static final ObjectMapper JSON = new ObjectMapper();
  static final Client CLIENT = ClientBuilder.newClient().register(MultiPartFeature.class);
  static AutoCloseable service;

  @BeforeClass public static void startOnce() throws Exception {
    // The static service is shared by every subclass in the same JVM, so it starts only once.
    if (service != null) {
      return;
    }
    // This is set before the datasets start, so patterns without GRAPH also see the triples of
    // named graphs.
    TDB.getContext().set(TDB.symUnionDefaultGraph, true);
    EmbeddedFusekiServer.memTDB(3130, "/stage").start();
    EmbeddedFusekiServer.memTDB(3131, "/prod").start();
    EmbeddedFusekiServer.memTDB(3132, "/catalogue").start();
    File settings = File.createTempFile("selrizo", ".json");
    try (InputStream defaults = ServiceTest.class.getResourceAsStream("/selrizo.json")) {
      // With \A as the delimiter, the whole stream is read as one token.
      String text = new Scanner(defaults, "UTF-8").useDelimiter("\\A").next();
      // Rewrites each localhost:303x in the defaults to 313x, for example 3030 to 3130, so the
      // service uses these test servers.
      Files.write(settings.toPath(), text.replace("localhost:303", "localhost:313").getBytes("UTF-8"));
    }
    settings.deleteOnExit();
    System.setProperty("selrizo.config", settings.getPath());
    // This must match the port in BASE.
    System.setProperty("selrizo.port", "8180");
    service = Main.start();
  }

  static void restart() throws Exception {
    // The system properties stay set, so the restarted service reads the same settings.
    service.close();
    service = Main.start();
  }

  static Response call(String method, String path, String accept, Entity<?> body) {
    return CLIENT.target(BASE + path).request(accept).method(method, body);
  }

  /**
   * The body of a call that must answer with the given status.
   */
  static String expect(int status, String method, String path, String accept, Entity<?> body) {
    Response response = call(method, path, accept, body);
    // A 204 has no body, which is read as the empty string.
    String text = response.hasEntity() ? response.readEntity(String.class) : "";
    // The message carries the body, so a failure shows the server's answer.
    assertEquals(method + " " + path + ": " + text, status, response.getStatus());
    return text;
  }

  static String get(String path, String accept) {
    return expect(200, "GET", path, accept, null);
  }

  static JsonNode json(String method, String path, String body) throws Exception {
    String text = expect(200, method, path, "application/json", body == null ? null : Entity.json(body));
    return JSON.readTree(text);
  }

  /**
   * A call that must fail with the status, answered by a GradeError that carries it.
   */
  static JsonNode error(int status, String method, String path, Entity<?> body) throws Exception {
    JsonNode error = JSON.readTree(expect(status, method, path, "*/*", body));
    assertEquals(status, error.get("code").asInt());
    return error;
  }

  static String enc(String text) throws Exception {
    return URLEncoder.encode(text, "UTF-8");
  }

  /**
   * Adds Turtle to a graph of a dataset ("3130/stage") through Fuseki's graph store.
   */
  static void load(String dataset, String graph, String turtle) throws Exception {
    Response response = CLIENT.target("http://localhost:" + dataset + "/data?graph=" + enc(graph)).request()
        .post(Entity.entity(turtle, "text/turtle"));
    // Any status below 300 counts as loaded.
    assertEquals(true, response.getStatus() < 300);
  }
}
