/*
 * Builds the three repositories as singletons from the single Configuration bean, handing each its
 * own part, so staging, production and tasks keep separate endpoints and queries.
 */
package org.selrizo.repo;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.inject.Singleton;

import org.selrizo.common.annotation.Qualifiers;
import org.selrizo.configuration.Configuration;

/**
 * Produces the staging, production and task repositories from the configuration.
 */
@ApplicationScoped
public class Repositories {

  /**
   * The qualifier makes this the producer for injection points marked Staging.
   */
  @Produces @Singleton @Qualifiers.Staging
  GenericRepository staging(Configuration cfg) {
    return new GenericRepository(cfg.staging());
  }

  @Produces @Singleton @Qualifiers.Production
  GenericRepository production(Configuration cfg) {
    return new GenericRepository(cfg.production());
  }

  @Produces @Singleton
  TaskRepository tasks(Configuration cfg) {
    return new TaskRepository(cfg.tasks());
  }
}
