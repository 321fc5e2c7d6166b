/*
 * Registers, looks up and removes named queries in the list given at construction, changing that
 * list in place. Every method is synchronized, so the duplicate-name check and the add cannot
 * interleave with another call.
 */
package org.selrizo.repo;

import java.util.List;

import lombok.NonNull;

import org.selrizo.configuration.QueryConfiguration;

/**
 * The registry of a repository's named queries, kept in its configuration's list.
 */
public class Queries {

  private final List<QueryConfiguration> configurations;

  Queries(List<QueryConfiguration> configurations) {
    this.configurations = configurations;
  }

  public synchronized void register(@NonNull QueryConfiguration query) {
    if (query == null) {
      throw new IllegalArgumentException("query is null");
    }
    if (query.name() == null) {
      throw new IllegalArgumentException("query name is null");
    }
    // Names are unique: registering a name twice throws instead of replacing the first query.
    if (find(query.name()) != null) {
      throw new IllegalStateException("query " + query.name() + " is already registered");
    }
    configurations.add(query);
  }

  public synchronized void unregister(String name) {
    // resolve throws for an unknown name and returns the very object in the list, so remove finds
    // it by identity.
    configurations.remove(resolve(name));
  }

  public synchronized QueryConfiguration resolve(@NonNull String name) {
    if (name == null) {
      throw new IllegalArgumentException("name is null");
    }
    QueryConfiguration query = find(name);
    if (query == null) {
      throw new IllegalArgumentException("unknown query " + name);
    }
    return query;
  }

  private QueryConfiguration find(String name) {
    for (QueryConfiguration query : configurations) {
      if (query.name().equals(name)) {
        return query;
      }
    }
    return null;
  }
}
