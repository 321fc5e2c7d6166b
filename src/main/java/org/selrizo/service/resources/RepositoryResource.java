/*
 * The shared base for the REST resources that manage one Repository: registering endpoints,
 * creating, copying, moving, editing and deleting graphs on them, and registering or running
 * stored and ad hoc queries. Subclasses provide the repository, the whole Configuration and their
 * own section of it, and add a class-level @Path, so these routes appear under each subclass's
 * prefix. Every change made through repo fires events with the whole Configuration object. The
 * query routes return a Response whose content type is chosen by the client's Accept header. When
 * the header names no supported type, RestAPI.default_type_for picks a type from the result
 * object.
 */
package org.selrizo.service.resources;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.hp.hpl.jena.rdf.model.Model;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import lombok.NonNull;

import org.selrizo.configuration.Configuration;
import org.selrizo.configuration.EndpointConfiguration;
import org.selrizo.configuration.GraphConfiguration;
import org.selrizo.configuration.QueryConfiguration;
import org.selrizo.configuration.RepositoryConfiguration;
import org.selrizo.repo.Endpoint;
import org.selrizo.repo.Repository;
import org.selrizo.service.RestAPI;
import org.selrizo.service.tos.CopyMoveGraphConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract public class RepositoryResource<R extends Repository<?>> {

 private static final Logger log = LoggerFactory.getLogger(RepositoryResource.class);

 /**
  * rcfg is the section of cfg that the subclass passed in. The GET /endpoints and /queries routes
  * read from it directly, while changes go through repo.
  */
 R repo; Configuration cfg; RepositoryConfiguration rcfg;
 Event<Configuration> events;
 /**
  * Field-injected, so it is still null inside the constructor. Only addGraph uses it.
  */
 @Inject ObjectMapper mapper;

 public RepositoryResource(R repo, Configuration cfg, RepositoryConfiguration rcfg, Event<Configuration> events) {
  this.repo = repo; this.cfg = cfg; this.rcfg = rcfg; this.events = events;
 }
 
 @SuppressWarnings("unused") RepositoryResource() {}

 @GET @Path("/endpoints") @Produces("application/json")
 public List<EndpointConfiguration> endpoints() {
  return rcfg.endpoints();
 }

 @POST @Path("/endpoints") @Consumes("application/json") @Produces("application/json")
 public EndpointConfiguration register(EndpointConfiguration ecfg) {
  // The endpoint is synced before the event fires. The response echoes the request's configuration
  // object, not ep.configuration().
  Endpoint ep = repo.endpoints().register(ecfg);
  ep.sync();
  events.fire(cfg);
  return ecfg;
 }

 @DELETE @Path("/endpoint/{key}") 
 public void unregisterEndpoint(@PathParam("key") String key) {
  // Unregisters by key, then notifies with the whole configuration.
  repo.endpoints().unregister(key); events.fire(cfg); 
 }
 
 @GET @Path("/endpoint/{key}") @Produces("application/json")
 public EndpointConfiguration endpoint(@PathParam("key") String key) {
  Endpoint ep = repo.endpoints().resolve(key);
  // A read fires the configuration event only when sync() returns true. Otherwise it just returns
  // the configuration.
  if (ep.sync()) { events.fire(cfg); }
  return ep.configuration();  
 }

 @GET @Path("/endpoint/{key}/resolve") @Produces({"application/n-triples","application/json","application/ld+json","application/xml","application/rdf+xml", "text/turtle","application/x-turtle", "application/sparql-results+json", "application/sparql-results+xml", "text/csv", "text/tab-separated-values"})
 public Object resolve(@PathParam("key") String key, @Context HttpHeaders headers, @QueryParam("uri") @NonNull String uri, @QueryParam("backwards") boolean backwards) {
  if (uri == null) { throw new IllegalArgumentException("uri is null"); }
  // the uri is spliced into the query as an IRI, so it must not contain characters that could close it
  if (!uri.matches("[^<>\"{}|^`\\\\\\x00-\\x20]*")) { throw new IllegalArgumentException("malformed uri"); }
  // With backwards=true, a uri X becomes a construct query over every triple whose object is <X>,
  // which gives its incoming statements. Otherwise a describe <X> query is used.
  String expression = backwards ? String.format("construct {?s ?p <%1$s>} where {?s ?p <%1$s>}",uri) : String.format("describe <%s>",uri);
  // Wraps the expression in an ad hoc query named "resolve-query" aimed at endpoint key, so it
  // runs through the same repo.execute path as stored queries.
  QueryConfiguration describe = QueryConfiguration.query("resolve-query",key,expression);
  Object results = repo.execute(describe,Collections.emptyMap());
  Response.ResponseBuilder response = Response.ok().entity(results);
  // Only when no acceptable type is in RestAPI.supported_types is the response type set
  // explicitly. Otherwise JAX-RS negotiates it against the @Produces list.
  if (!thereIsASupportedMediaTypeAmong(headers.getAcceptableMediaTypes())) { response = response.type(RestAPI.default_type_for(results)); }
  return response.build();
 }

 @POST @Path("/endpoint/{target}/graphs") @Consumes("application/json")
 public void addGraph(@PathParam("target") @NonNull String target, String stream) {
  if (target == null) { throw new IllegalArgumentException("target is null"); }
  // The copy/move form is tried only when parsing as a plain GraphConfiguration throws. If both
  // parses fail, the request ends with an IllegalArgumentException that wraps the second error.
  Supplier<GraphConfiguration> body = () -> { 
   try { return mapper.readValue(stream,GraphConfiguration.class); } catch (Exception tryother) { 
    try { return mapper.readValue(stream,CopyMoveGraphConfiguration.class); } catch (Exception e) {
     e.printStackTrace();
     throw new IllegalArgumentException("malformed request: cannot recognize directives",e);
    }
   }
  }; GraphConfiguration graph = body.get();
  if (graph instanceof CopyMoveGraphConfiguration) { 
   CopyMoveGraphConfiguration directives = (CopyMoveGraphConfiguration) graph;
   Endpoint sourceEndpoint = repo.endpoints().resolve(directives.source());
   Endpoint targetEndpoint = repo.endpoints().resolve(target);
   // A copy or move never overwrites: if the target endpoint already has a graph with the
   // requested uri, nothing is read or written.
   if (targetEndpoint.exists(directives.uri())) { throw new IllegalArgumentException(String.format("cannot copy/move to endpoint %s: graph %s already exists.",targetEndpoint.configuration().name(),directives.uri())); }
   Model model = sourceEndpoint.get(directives.sourceGraph());
   // Before the model is created on the target, it drops every statement whose subject is the
   // source graph's own uri.
   model.removeAll(model.createResource(directives.sourceGraph()),null,null);
   targetEndpoint.create(directives,model);
   // A move deletes the source graph only if the source endpoint allows deletion; otherwise it
   // acts as a copy. A failed removal is only logged, because the target graph already exists by
   // then.
   if (directives.move() && sourceEndpoint.configuration().canDelete()) { try { sourceEndpoint.remove(directives.sourceGraph()); } catch (Exception wontfailforthis) { log.error("could not remove graph "+directives.sourceGraph()+" on move",wontfailforthis); } }
  } else {
   Endpoint ep = repo.endpoints().resolve(target);
   ep.create(graph);
  } 
  // Fires for both the plain-create branch and the copy/move branch, but only if neither threw.
  events.fire(cfg);
 }

 @PUT @Path("/endpoint/{key}/graphs") @Consumes("application/json")
 public void updateGraph(@PathParam("key") @NonNull String key, GraphConfiguration graph) {
  if (key == null) { throw new IllegalArgumentException("key is null"); }
  Endpoint ep = repo.endpoints().resolve(key);
  // Edits the graph on the resolved endpoint, then notifies.
  ep.edit(graph); events.fire(cfg);
 }

 @DELETE @Path("/endpoint/{key}/graphs")
 public void deleteGraph(@PathParam("key") @NonNull String key, @QueryParam("uri") @NonNull String uri) {
  if (key == null) { throw new IllegalArgumentException("key is null"); }
  if (uri == null) { throw new IllegalArgumentException("uri is null"); }
  Endpoint ep = repo.endpoints().resolve(key);
  ep.remove(uri); events.fire(cfg); 
 }

 @GET @Path("/queries") @Produces("application/json")
 public List<QueryConfiguration> queries() {
  return rcfg.queries();
 }

 @POST @Path("/queries") @Consumes("application/json") @Produces("application/json")
 public QueryConfiguration register(QueryConfiguration qcfg) {
  // Returns the posted object as received, after registration and notification.
  repo.queries().register(qcfg); events.fire(cfg);
  return qcfg;
 }

 @DELETE @Path("/query/{name}") @Consumes("application/json")
 public void unregisterQuery(@PathParam("name") String name) {
  repo.queries().unregister(name); events.fire(cfg); 
 }

 @GET @Path("/query/{name}/results") @Produces({"application/n-triples","application/json","application/ld+json","application/xml","application/rdf+xml", "text/turtle","application/x-turtle", "application/sparql-results+json", "application/sparql-results+xml", "text/csv", "text/tab-separated-values"})
 public Object execute(@PathParam("name") String name, @Context UriInfo info, @Context HttpHeaders headers) {
  // Runs the stored query with this name, passing the request's flattened query parameters as
  // bindings.
  Object results = repo.execute(name,paramsfrom(info));
  Response.ResponseBuilder response = Response.ok().entity(results);
  if (!thereIsASupportedMediaTypeAmong(headers.getAcceptableMediaTypes())) { response = response.type(RestAPI.default_type_for(results)); }
  return response.build();
 }

 @POST @Path("/submit") @Consumes("application/json") @Produces({"application/n-triples","application/json","application/ld+json","application/xml","application/rdf+xml", "text/turtle","application/x-turtle", "application/sparql-results+json", "application/sparql-results+xml", "text/csv", "text/tab-separated-values"})
 public Response submit(QueryConfiguration qcfg, @Context UriInfo info, @Context HttpHeaders headers, @QueryParam("grade_limit") @DefaultValue("100") String limit) {
  Map<String,String> params = paramsfrom(info);
  if (limit != null) { params.put("grade_limit",limit); }
  Object results = repo.execute(qcfg,params);
  Response.ResponseBuilder response = Response.ok().entity(results);
  if (!thereIsASupportedMediaTypeAmong(headers.getAcceptableMediaTypes())) { response = response.type(RestAPI.default_type_for(results)); }
  return response.build();
 }
 
 /**
  * Keeps only the first value of each query parameter. For example, ?a=1&a=2 gives a=1. It returns
  * a new mutable HashMap, which submit relies on when it adds grade_limit.
  */
 Map<String,String> paramsfrom(UriInfo info) {
  Map<String,String> flattened = new HashMap<>();
  for (Map.Entry<String,List<String>> entry : info.getQueryParameters().entrySet()) { flattened.put(entry.getKey(), entry.getValue().get(0)); }
  return flattened;
 }

 private boolean thereIsASupportedMediaTypeAmong(List<MediaType> types) {
  for (MediaType type : types) { if (RestAPI.supported_types.contains(type.getType() + "/" + type.getSubtype())) { return true; } }
  return false;
 }

}
