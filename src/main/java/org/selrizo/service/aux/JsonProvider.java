/*
 * getContext ignores the requested class and returns the same injected ObjectMapper for each one,
 * so every JSON body is read and written with that one configuration.
 */
package org.selrizo.service.aux;

import com.fasterxml.jackson.databind.ObjectMapper;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

/**
 * hands the injected jackson mapper to jersey
 */
@Provider
@Dependent
public class JsonProvider implements ContextResolver<ObjectMapper> {

  @Inject
  ObjectMapper mapper;

  @Override public ObjectMapper getContext(final Class<?> type) {
    return mapper;
  }
}
