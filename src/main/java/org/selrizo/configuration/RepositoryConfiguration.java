/*
 * Lists a repository's endpoints and named queries. The getters hand out the lists themselves, so
 * changes made through them show here and in what Jackson later writes.
 */
package org.selrizo.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The endpoints and the named queries of one repository.
 */
public class RepositoryConfiguration {

  @JsonProperty
  List<EndpointConfiguration> endpoints = new ArrayList<>();

  @JsonProperty
  List<QueryConfiguration> queries = new ArrayList<>();

  public List<EndpointConfiguration> endpoints() {
    return endpoints;
  }

  public List<QueryConfiguration> queries() {
    return queries;
  }
}
