package org.selrizo.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A named SPARQL query and the key of the endpoint that it runs on.
 */
public class QueryConfiguration {

  @JsonProperty
  String name;

  @JsonProperty
  String target;

  @JsonProperty
  String expression;

  public String name() {
    return name;
  }

  public String target() {
    return target;
  }

  public String expression() {
    return expression;
  }

  /**
   * Builds a query without registering it, e.g. the transform that TaskExecution runs against the
   * task's source endpoint.
   */
  public static QueryConfiguration query(String name, String target, String expression) {
    QueryConfiguration query = new QueryConfiguration();
    query.name = name;
    query.target = target;
    query.expression = expression;
    return query;
  }
}
