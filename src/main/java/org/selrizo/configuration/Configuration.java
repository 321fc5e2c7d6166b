package org.selrizo.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The service's settings: one repository configuration each for staging, production and the task
 * catalogue.
 */
public class Configuration {

  /**
   * Each section starts empty, so a JSON file that leaves one out still gives a non-null
   * repository configuration.
   */
  @JsonProperty
  RepositoryConfiguration staging = new RepositoryConfiguration();

  @JsonProperty
  RepositoryConfiguration production = new RepositoryConfiguration();

  @JsonProperty
  RepositoryConfiguration tasks = new RepositoryConfiguration();

  public RepositoryConfiguration staging() {
    return staging;
  }

  public RepositoryConfiguration production() {
    return production;
  }

  public RepositoryConfiguration tasks() {
    return tasks;
  }
}
