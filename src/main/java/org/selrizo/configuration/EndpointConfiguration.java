package org.selrizo.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

/**
 * A SPARQL endpoint: its key, the URIs of its query and update services, whether graphs may be
 * deleted there, and its named graphs as last read.
 */
public class EndpointConfiguration {

  @JsonProperty
  String name;

  @JsonProperty
  String queryUri;

  @JsonProperty
  String updateUri;

  /**
   * False unless the JSON sets it.
   */
  @JsonProperty
  boolean canDelete = false;

  /**
   * Endpoint.sync swaps in a whole new list through graphs(...) and compares against this one, so
   * order matters.
   */
  @JsonProperty
  List<GraphConfiguration> graphs = new ArrayList<>();

  public String name() {
    return name;
  }

  public String queryUri() {
    return queryUri;
  }

  public String updateUri() {
    return updateUri;
  }

  public boolean canDelete() {
    return canDelete;
  }

  /**
   * Returns the field itself, not a copy.
   */
  public List<GraphConfiguration> graphs() {
    return graphs;
  }

  public EndpointConfiguration graphs(@NonNull final List<GraphConfiguration> graphs) {
    if (graphs == null) {
      throw new IllegalArgumentException("graphs is null");
    }

    this.graphs = graphs;
    return this;
  }
}
