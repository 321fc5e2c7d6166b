/*
 * Checks repository operations on both /stage and /prod: endpoints are registered, shown and
 * removed; a resource is resolved in every media type and in both directions; graphs are added,
 * copied, moved, renamed and deleted; datasets are listed under a limit; named and submitted
 * queries are run; failures map to GradeError statuses; and endpoints persist across a restart.
 * Each test loads its data into the Fuseki datasets first and removes the endpoints it added, so
 * the shared service stays as configured.
 */
package org.selrizo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

import org.junit.Test;
import org.selrizo.service.aux.SuffixNegotiator;

public class RepositoryJobsTest extends ServiceTest {

  static final String LABEL = "<http://www.w3.org/2000/01/rdf-schema#label>";

  /**
   * The dataset is a Fuseki path such as "3130/stage", giving its query and update URLs. canDelete
   * decides whether moving a graph out of the endpoint removes it there.
   */
  static String endpoint(String name, String dataset, boolean canDelete) {
    return "{\"name\":\"" + name + "\",\"queryUri\":\"http://localhost:" + dataset + "/query\",\"updateUri\":\"http://localhost:"
        + dataset + "/update\",\"canDelete\":" + canDelete + "}";
  }

  @Test public void endpointsAreListedRegisteredShownAndUnregistered() throws Exception {
    load("3130/stage", "http://t/ep", "<http://t/ep> " + LABEL + " \"Ep\" .");
    // The same steps run for both repositories; extra points at the staging dataset even when
    // registered with /prod.
    for (String repo : new String[] {"/stage", "/prod"}) {
      json("POST", repo + "/endpoints", endpoint("extra", "3130/stage", false));
      assertTrue(json("GET", repo + "/endpoints", null).toString().contains("\"name\":\"extra\""));
      JsonNode shown = json("GET", repo + "/endpoint/extra", null);
      // Each graph of the endpoint is listed with its uri and, as its name, its rdfs:label.
      assertTrue(shown.get("graphs").toString().contains("{\"uri\":\"http://t/ep\",\"name\":\"Ep\"}"));
      expect(204, "DELETE", repo + "/endpoint/extra", "*/*", null);
      assertFalse(json("GET", repo + "/endpoints", null).toString().contains("\"name\":\"extra\""));
    }
  }

  @Test public void resolvesForwardsAndBackwardsInEveryType() throws Exception {
    for (String repo : new String[] {"stage", "prod"}) {
      String dataset = (repo.equals("stage") ? "3130/" : "3131/") + repo;
      load(dataset, "http://t/res", "<http://t/a> <http://t/p> <http://t/b> . <http://t/c> <http://t/p> <http://t/a> .");
      String path = "/" + repo + "/endpoint/" + repo + "/resolve";
      String uri = "?uri=" + enc("http://t/a");
      Response plain = call("GET", path + uri, "*/*", null);
      assertEquals(RestAPI.APPLICATION_NTRIPLES, plain.getMediaType().toString());
      assertEquals("<http://t/a> <http://t/p> <http://t/b> .", plain.readEntity(String.class).trim());
      // A path suffix fixes the media type that comes back, whatever the Accept header says.
      for (Map.Entry<String, javax.ws.rs.core.MediaType> suffix : SuffixNegotiator.mediaTypes.entrySet()) {
        Response response = call("GET", path + "." + suffix.getKey() + uri, "*/*", null);
        assertEquals(suffix.getValue(), response.getMediaType());
        assertTrue(suffix.getKey(), response.readEntity(String.class).contains("http://t/b"));
      }
      // Each supported type named in the Accept header comes back as that type.
      for (String type : RestAPI.supported_types) {
        Response response = call("GET", path + uri, type, null);
        assertEquals(type, response.getMediaType().toString());
        assertTrue(type, response.readEntity(String.class).contains("http://t/b"));
      }
      // a header with several types, or weights, keeps the type that Jersey chose from it
      assertEquals(RestAPI.TEXT_CSV, call("GET", path + uri, "application/x-none, text/csv;q=0.9", null).getMediaType().toString());
      // Going backwards gives the triples whose object is a, so c appears and b does not.
      String backwards = get(path + uri + "&backwards=true", RestAPI.TEXT_TURTLE);
      assertTrue(backwards.contains("<http://t/c>") && !backwards.contains("<http://t/b>"));
    }
  }

  @Test public void graphsAreAddedCopiedMovedRenamedAndDeleted() throws Exception {
    load("3130/stage", "http://t/src", "<http://t/src> " + LABEL + " \"Src\" . <http://t/x> <http://t/p> \"1\" .");
    load("3130/stage", "http://t/src2", "<http://t/y> <http://t/p> \"2\" .");
    json("POST", "/prod/endpoints", endpoint("keep", "3130/stage", false));
    json("POST", "/prod/endpoints", endpoint("drop", "3130/stage", true));
    String graphs = "/prod/endpoint/prod/graphs";
    expect(204, "POST", graphs, "*/*", Entity.json("{\"uri\":\"http://t/added\",\"name\":\"Added\"}"));
    String copy = "{\"uri\":\"http://t/copy\",\"name\":\"Copy\",\"source\":\"keep\",\"sourceGraph\":\"http://t/src\"}";
    expect(204, "POST", graphs, "*/*", Entity.json(copy));
    assertTrue(get("/prod/endpoint/prod/resolve.ttl?uri=" + enc("http://t/x"), "*/*").contains("\"1\""));
    error(400, "POST", graphs, Entity.json(copy));
    expect(204, "POST", graphs, "*/*", Entity.json(
        "{\"uri\":\"http://t/kept\",\"source\":\"keep\",\"sourceGraph\":\"http://t/src2\",\"move\":true}"));
    assertTrue(get("/stage/datasets", "*/*").contains("http://t/src2"));
    // drop has canDelete true, so moving the same graph through it removes it from staging.
    expect(204, "POST", graphs, "*/*", Entity.json(
        "{\"uri\":\"http://t/moved\",\"name\":\"Moved\",\"source\":\"drop\",\"sourceGraph\":\"http://t/src2\",\"move\":true}"));
    assertFalse(get("/stage/datasets", "*/*").contains("http://t/src2"));
    // A PUT with an existing uri and a new name renames the graph.
    expect(204, "PUT", graphs, "*/*", Entity.json("{\"uri\":\"http://t/moved\",\"name\":\"Renamed\"}"));
    expect(204, "DELETE", graphs + "?uri=" + enc("http://t/copy"), "*/*", null);
    String sets = get("/prod/datasets", "*/*");
    // Dataset names follow the graphs' labels: Added, and the renamed one, with the old name Moved
    // and the deleted copy gone.
    assertTrue(sets, sets.contains("{\"name\":\"Added\",\"uri\":\"http://t/added\"}")
        && sets.contains("\"uri\":\"http://t/kept\"") && sets.contains("{\"name\":\"Renamed\",\"uri\":\"http://t/moved\"}")
        && !sets.contains("Moved") && !sets.contains("http://t/copy"));
    // Unregistering the two helper endpoints restores production's configuration for the other
    // tests.
    expect(204, "DELETE", "/prod/endpoint/keep", "*/*", null);
    expect(204, "DELETE", "/prod/endpoint/drop", "*/*", null);
  }

  @Test public void datasetsAreListedWithinTheLimit() throws Exception {
    load("3130/stage", "http://t/d1", "<http://t/d1> " + LABEL + " \"D1\" .");
    load("3130/stage", "http://t/d2", "<http://t/d2> " + LABEL + " \"D2\" .");
    assertTrue(json("GET", "/stage/datasets", null).toString().contains("{\"name\":\"D2\",\"uri\":\"http://t/d2\"}"));
    // grade_limit=1 caps the dataset list at one entry.
    assertEquals(1, json("GET", "/stage/datasets?grade_limit=1", null).size());
  }

  @Test public void queriesAreRegisteredRunSubmittedAndUnregistered() throws Exception {
    load("3131/prod", "http://t/q1", "<http://t/q1> " + LABEL + " \"Q1\" .");
    load("3131/prod", "http://t/q2", "<http://t/q2> " + LABEL + " \"Q2\" .");
    json("POST", "/prod/queries", "{\"name\":\"labelled\",\"target\":\"prod\",\"expression\":"
        + "\"SELECT ?g WHERE { GRAPH ?g { ?g " + LABEL.replace("\"", "\\\"") + " ?label } }\"}");
    assertTrue(json("GET", "/prod/queries", null).toString().contains("\"name\":\"labelled\""));
    // The label parameter binds ?label, so only graph q1 matches: a header line g and one row,
    // each ended by CRLF.
    assertEquals("g\r\nhttp://t/q1\r\n", get("/prod/query/labelled/results?label=Q1", RestAPI.TEXT_CSV));
    // a value is bound as a literal, so a quote in it finds nothing rather than breaking the query
    assertEquals("g\r\n", get("/prod/query/labelled/results?label=" + enc("Q1\" || \"\" = \""), RestAPI.TEXT_CSV));
    // A submitted query carries its own target and expression, and grade_limit=1 becomes its
    // LIMIT. Split on CRLF, the header plus one row give 2 pieces.
    String submitted = expect(200, "POST", "/prod/submit?grade_limit=1", RestAPI.TEXT_CSV,
        Entity.json("{\"target\":\"prod\",\"expression\":\"SELECT ?s WHERE { ?s ?p ?o }\"}"));
    assertEquals(2, submitted.split("\r\n").length);
    expect(204, "DELETE", "/prod/query/labelled", "*/*", null);
    error(400, "GET", "/prod/query/labelled/results", null);
  }

  @Test public void errorsComeBackAsGradeErrors() throws Exception {
    // A missing uri, unparsable SPARQL and an unknown endpoint each answer 400. Reusing the name
    // of an existing query or endpoint answers 409.
    error(400, "GET", "/stage/endpoint/stage/resolve", null);
    error(400, "POST", "/stage/submit", Entity.json("{\"target\":\"stage\",\"expression\":\"SELEC ?s\"}"));
    error(400, "GET", "/prod/endpoint/nowhere", null);
    error(409, "POST", "/prod/queries", Entity.json("{\"name\":\"all_datasets\",\"target\":\"prod\"}"));
    error(409, "POST", "/stage/endpoints", Entity.json(endpoint("stage", "3130/stage", true)));
    // the SPARQL server's own failures, with its status or, where none came, 500
    error(404, "POST", "/prod/endpoints", Entity.json(endpoint("gone", "3131/none", false)));
    // Dataset 3131/none is not served, so Fuseki's 404 is passed on; nothing answers on port 1, so
    // no status comes back and the answer is 500. Deleting both endpoints afterwards still answers
    // 204.
    error(500, "POST", "/prod/endpoints", Entity.json(endpoint("off", "1/none", false)));
    expect(204, "DELETE", "/prod/endpoint/gone", "*/*", null);
    expect(204, "DELETE", "/prod/endpoint/off", "*/*", null);
  }

  @Test public void endpointsOutliveARestart() throws Exception {
    // restart closes the service and starts it again, and the endpoint registered before the
    // restart can still be read afterwards.
    json("POST", "/stage/endpoints", endpoint("survivor", "3130/stage", false));
    restart();
    assertEquals("survivor", json("GET", "/stage/endpoint/survivor", null).get("name").asText());
    expect(204, "DELETE", "/stage/endpoint/survivor", "*/*", null);
  }
}
