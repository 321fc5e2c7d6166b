/*
 * A REST resource under /prod, bound to the production-qualified GenericRepository and the
 * production section of the configuration. It inherits all endpoint, graph and query routes from
 * RepositoryResource and adds a dataset listing.
 */
package org.selrizo.service.resources;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.UriInfo;

import org.selrizo.common.annotation.Qualifiers;
import org.selrizo.configuration.Configuration;
import org.selrizo.repo.GenericRepository;

@ApplicationScoped @Path("/prod")
public class ProductionResource extends RepositoryResource<GenericRepository> {
 
 @SuppressWarnings("unused") ProductionResource() {}

 @Inject public ProductionResource(@Qualifiers.Production GenericRepository repo, Configuration cfg, Event<Configuration> events) {
  super(repo,cfg,cfg.production(),events);
 }

 @GET @Path("/datasets") @Produces("application/json")
 public List<Map<String,String>> sets(@Context UriInfo info) {
  // Runs the named query "all_datasets" with the request's query parameters, keeping only the
  // first value of each. Each result is turned into a plain string map through res.map().
  return repo.get("all_datasets",paramsfrom(info)).stream().map(res -> res.map()).collect(Collectors.toList());
 }
  
}
