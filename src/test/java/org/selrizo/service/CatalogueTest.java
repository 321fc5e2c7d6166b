/*
 * Drives the catalogue over HTTP: tasks are saved, read, listed and deleted; they run as
 * executions into production or in a sandbox; an execution is stopped; and the catalogue's own
 * endpoints and queries are managed. Executions run in the background, so the tests poll them
 * through finish before reading their results. Staging data sits in dataset 3130/stage and
 * production data in 3131/prod.
 */
package org.selrizo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import javax.ws.rs.client.Entity;

import org.junit.Test;

public class CatalogueTest extends ServiceTest {

  /**
   * Values are pasted into the JSON as they stand, so a uri, transform or graph containing a quote
   * or a backslash would break the body.
   */
  static String task(String uri, String transform, String graph) {
    return "{\"uri\":\"" + uri + "\",\"source\":\"stage\",\"transform\":\"" + transform
        + "\",\"target\":\"prod\",\"graph\":\"" + graph + "\"}";
  }

  static final String LIVES = "CONSTRUCT { ?p <http://t/livesIn> ?c } WHERE { GRAPH <http://t/people> { ?p <http://t/city> ?c } }";

  static JsonNode finish(String id) throws Exception {
    // Polls up to 100 times, 100 ms apart (about ten seconds), and returns the first answer whose
    // state is no longer running.
    for (int i = 0; i < 100; i++) {
      JsonNode execution = json("GET", "/catalogue/tasks/executions/" + id, null);
      if (!execution.get("state").asText().equals("running")) {
        return execution;
      }
      Thread.sleep(100);
    }
    throw new AssertionError("execution " + id + " still runs");
  }

  @Test public void tasksAreSavedListedReadAndDeleted() throws Exception {
    json("POST", "/catalogue/tasks", task("http://t/task/a", "CONSTRUCT {} WHERE {}", "http://t/ga"));
    // Saving the same uri again replaces the task, as the transform now reads back as LIVES.
    json("POST", "/catalogue/tasks", task("http://t/task/a", LIVES, "http://t/ga"));
    assertEquals(LIVES, json("GET", "/catalogue/task?uri=" + enc("http://t/task/a"), null).get("transform").asText());
    // Splitting on the uri followed by its closing quote yields one more piece than there are
    // occurrences: one task listed gives two pieces, and minus one gives 1.
    assertEquals(1, json("GET", "/catalogue/tasks", null).toString().split("http://t/task/a\"").length - 1);
    expect(204, "DELETE", "/catalogue/task?uri=" + enc("http://t/task/a"), "*/*", null);
    assertFalse(json("GET", "/catalogue/tasks", null).toString().contains("http://t/task/a"));
    // A missing uri and a deleted task both answer 400.
    error(400, "GET", "/catalogue/task", null);
    error(400, "GET", "/catalogue/task?uri=" + enc("http://t/task/a"), null);
  }

  @Test public void executionsRunIntoProductionAndArePagedAndDescribed() throws Exception {
    // Staging has ann in Oslo and bob in Rome, while production already has ann's livesIn triple,
    // so bob's is the only new triple.
    load("3130/stage", "http://t/people", "<http://t/ann> <http://t/city> \"Oslo\" . <http://t/bob> <http://t/city> \"Rome\" .");
    load("3131/prod", "http://t/lives", "<http://t/ann> <http://t/livesIn> \"Oslo\" .");
    json("POST", "/catalogue/tasks", task("http://t/task/run", LIVES, "http://t/lives"));
    String id = json("POST", "/catalogue/tasks/executions?uri=" + enc("http://t/task/run"), null).get("id").asText();
    assertTrue(json("GET", "/catalogue/tasks/executions", null).toString().contains(id));
    assertEquals("done", finish(id).get("state").asText());
    String results = "/catalogue/tasks/executions/" + id + "/results";
    // The transform yields two bindings, one for ann and one for bob.
    assertEquals(2, JSON.readTree(get(results + "/transform", RestAPI.APPLICATION_SPARQL_RESULTS_JSON)).get("results").get("bindings").size());
    String delta = get(results + "/difference", RestAPI.APPLICATION_NTRIPLES);
    // The difference holds only what production lacked: bob's triple.
    assertEquals("<http://t/bob> <http://t/livesIn> \"Rome\" .", delta.trim());
    // With single-triple pages, the page at offset 1 holds bob and the first page does not.
    assertTrue(get(results + "/target?grade_offset=1&grade_limit=1", RestAPI.TEXT_TURTLE).contains("<http://t/bob>"));
    assertFalse(get(results + "/target?grade_limit=1", RestAPI.TEXT_TURTLE).contains("<http://t/bob>"));
    assertFalse(get(results + "/target?uri=" + enc("http://t/ann"), RestAPI.APPLICATION_NTRIPLES).contains("bob"));
    // The run wrote bob's triple into the production endpoint itself.
    assertTrue(get("/prod/endpoint/prod/resolve?uri=" + enc("http://t/bob"), "*/*").contains("\"Rome\""));
    expect(204, "DELETE", "/catalogue/tasks/executions/" + id, "*/*", null);
    // Once deleted, the execution is unknown and answers 400.
    error(400, "GET", "/catalogue/tasks/executions/" + id, null);
  }

  @Test public void aSandboxRunLeavesTheTargetAsItWas() throws Exception {
    load("3130/stage", "http://t/people", "<http://t/cat> <http://t/city> \"Bern\" .");
    String id = JSON.readTree(expect(200, "POST", "/catalogue/tasks/sandbox/executions", "*/*",
                                     Entity.json(task("http://t/task/dry", LIVES, "http://t/dry")))).get("id").asText();
    assertEquals("done", finish(id).get("state").asText());
    assertTrue(get("/catalogue/tasks/executions/" + id + "/results/target", RestAPI.TEXT_TURTLE).contains("\"Bern\""));
    assertFalse(get("/prod/datasets", "*/*").contains("http://t/dry"));
  }

  @Test public void aRunningExecutionIsStopped() throws Exception {
    load("3130/stage", "http://t/many", "<http://t/s> <http://t/p> 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 .");
    // Twenty values joined five ways give 20^5 = 3,200,000 solutions, so the execution is still
    // running when the stop request comes.
    String slow = "CONSTRUCT { ?s <http://t/sum> ?n } WHERE { ?s ?p ?a . ?s ?p ?b . ?s ?p ?c . ?s ?p ?d . ?s ?p ?e . BIND(?a+?b+?c+?d+?e AS ?n) }";
    String id = json("POST", "/catalogue/tasks/sandbox/executions", task("http://t/task/slow", slow, "http://t/slow")).get("id").asText();
    // A POST on a running execution stops it and answers with its new state.
    assertEquals("stopped", json("POST", "/catalogue/tasks/executions/" + id, null).get("state").asText());
    // Results of a stopped execution answer 409.
    error(409, "GET", "/catalogue/tasks/executions/" + id + "/results/transform", null);
  }

  @Test public void theCataloguesEndpointsAndQueriesAreManaged() throws Exception {
    // Registers a second endpoint on the catalogue dataset at port 3132.
    json("POST", "/catalogue/endpoints", "{\"name\":\"spare\",\"queryUri\":\"http://localhost:3132/catalogue/query\"}");
    assertEquals("spare", json("GET", "/catalogue/endpoint/spare", null).get("name").asText());
    expect(204, "DELETE", "/catalogue/endpoint/spare", "*/*", null);
    json("POST", "/catalogue/queries", "{\"name\":\"count\",\"target\":\"catalogue\",\"expression\":\"SELECT (COUNT(*) AS ?n) WHERE { ?s ?p ?o }\"}");
    // CSV results of a SELECT begin with the header line, here n, ended by CRLF.
    assertTrue(get("/catalogue/query/count/results", RestAPI.TEXT_CSV).startsWith("n\r\n"));
    expect(204, "DELETE", "/catalogue/query/count", "*/*", null);
  }
}
