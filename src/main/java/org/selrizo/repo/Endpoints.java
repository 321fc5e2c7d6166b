/*
 * Registers, looks up and removes endpoint configurations in the list given at construction,
 * changing that list in place. Every method is synchronized, so the duplicate-name check and the
 * add form one step.
 */
package org.selrizo.repo;

import java.util.List;

import lombok.NonNull;

import org.selrizo.configuration.EndpointConfiguration;

/**
 * The registry of a repository's endpoints, kept in its configuration's list.
 */
public class Endpoints {

  private final List<EndpointConfiguration> configurations;

  Endpoints(List<EndpointConfiguration> configurations) {
    this.configurations = configurations;
  }

  public synchronized Endpoint register(@NonNull EndpointConfiguration configuration) {
    if (configuration == null) {
      throw new IllegalArgumentException("configuration is null");
    }
    if (configuration.name() == null) {
      throw new IllegalArgumentException("endpoint name is null");
    }
    if (find(configuration.name()) != null) {
      throw new IllegalStateException("endpoint " + configuration.name() + " is already registered");
    }
    configurations.add(configuration);
    // register and resolve build a new Endpoint on each call; only the configuration object is
    // shared.
    return new Endpoint(configuration);
  }

  public synchronized void unregister(String key) {
    // resolve throws for an unknown key, so unregistering an absent endpoint fails.
    configurations.remove(resolve(key).configuration());
  }

  public synchronized Endpoint resolve(@NonNull String key) {
    if (key == null) {
      throw new IllegalArgumentException("key is null");
    }
    EndpointConfiguration configuration = find(key);
    if (configuration == null) {
      throw new IllegalArgumentException("unknown endpoint " + key);
    }
    return new Endpoint(configuration);
  }

  private EndpointConfiguration find(String key) {
    for (EndpointConfiguration configuration : configurations) {
      // Names match exactly and case-sensitively, and the first match wins.
      if (configuration.name().equals(key)) {
        return configuration;
      }
    }
    return null;
  }
}
