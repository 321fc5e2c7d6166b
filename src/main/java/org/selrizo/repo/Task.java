package org.selrizo.repo;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A task of the catalogue: a SPARQL CONSTRUCT (transform) run on a staging endpoint (source),
 * whose results go into a graph of a production endpoint (target).
 */
public class Task {

  @JsonProperty
  String uri;

  @JsonProperty
  String source;

  @JsonProperty
  String transform;

  @JsonProperty
  String target;

  @JsonProperty
  String graph;

  public String uri() {
    return uri;
  }

  public String source() {
    return source;
  }

  public String transform() {
    return transform;
  }

  public String target() {
    return target;
  }

  public String graph() {
    return graph;
  }

  /**
   * No field is checked here; any of them may be null.
   */
  public static Task task(String uri, String source, String transform, String target, String graph) {
    Task task = new Task();
    task.uri = uri;
    task.source = source;
    task.transform = transform;
    task.target = target;
    task.graph = graph;
    return task;
  }
}
