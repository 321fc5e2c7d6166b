/*
 * A REST resource under /catalogue that stores tasks in a TaskRepository and runs them through a
 * TaskEngine. Tasks are listed, saved, looked up and removed by uri. An execution starts from a
 * stored task found by uri and is then polled, stopped or deleted by the id the engine gives it.
 * The sandbox route runs a task taken straight from the request body. Three result routes page
 * through or describe an execution's transformation, delta or final results via sampling_query.
 * The endpoint, graph and query routes come from RepositoryResource, set up with the tasks section
 * of the configuration.
 */
package org.selrizo.service.resources;

import com.hp.hpl.jena.rdf.model.Model;

import java.util.Collections;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import lombok.NonNull;

import org.selrizo.configuration.Configuration;
import org.selrizo.engine.Results;
import org.selrizo.engine.TaskEngine;
import org.selrizo.engine.TaskExecution;
import org.selrizo.repo.Task;
import org.selrizo.repo.TaskRepository;

@ApplicationScoped @Path("/catalogue")
public class CatalogueResource extends RepositoryResource<TaskRepository> {

 /**
  * Holds the executions. Every /tasks/executions route resolves its id here, not in repo, so
  * execution ids and task uris are separate namespaces.
  */
 TaskEngine engine;
 @SuppressWarnings("unused") CatalogueResource() {}
 /**
  * Passing cfg.tasks() makes the inherited /endpoints and /queries listings show the task
  * repository's part of the configuration.
  */
 @Inject public CatalogueResource(TaskRepository repo, Configuration cfg, Event<Configuration> events, TaskEngine engine) {
  super(repo,cfg,cfg.tasks(),events);
  this.engine = engine;
 }

 @GET @Path("/tasks") @Produces("application/json")
 public List<Task> tasks() {
  // Runs the repository's named query "all_tasks" with an empty parameter map, so no request
  // filters can narrow the list.
  return repo.get("all_tasks",Collections.emptyMap());
 }
 
 @POST @Path("/tasks") @Produces("application/json") @Consumes("application/json")
 public Task writeTask(Task task) {
  // Echoes the received object as the response body, not a reloaded copy from the repository.
  repo.save(task); return task;
 }
 
 @GET @Path("/task") @Produces("application/json")
 public Task getTask(@QueryParam("uri") @NonNull String uri) {
  // A request without the uri query parameter fails here, before the repository is queried.
  if (uri == null) { throw new IllegalArgumentException("uri is null"); }
  return repo.lookup(uri);
 }
 
 @DELETE @Path("/task")
 public void deleteTask(@QueryParam("uri") @NonNull String uri) {
  if (uri == null) { throw new IllegalArgumentException("uri is null"); }
  repo.remove(uri);
 }
 
 @GET @Path("/tasks/executions")  @Produces("application/json")
 public List<TaskExecution> executions() {
  return engine.all();
 }
 
 @POST @Path("/tasks/executions")  @Produces("application/json") 
 public TaskExecution start(@QueryParam("uri") @NonNull String uri) {
  if (uri == null) { throw new IllegalArgumentException("uri is null"); }
  // The task must already be stored: it is looked up by uri and handed to the engine. The returned
  // execution carries the id used by the poll, stop, delete and results routes.
  return engine.execute(repo.lookup(uri));
 }
 
 @POST @Path("/tasks/executions/{id}") @Produces("application/json")
 public TaskExecution stop(@PathParam("id") String id) {
  // Returns the execution after calling stop, so the caller sees its state once the stop has been
  // requested.
  TaskExecution execution = engine.lookup(id); execution.stop(); return execution;
 }
 
 @GET @Path("/tasks/executions/{id}") @Produces("application/json")
 public TaskExecution poll(@PathParam("id") String id) {
  return engine.lookup(id);
 }
 
 @DELETE @Path("/tasks/executions/{id}") 
 public void delete(@PathParam("id") String id) {
  engine.remove(id);
 }
 
 @POST @Path("/tasks/sandbox/executions") @Produces("application/json")
 public TaskExecution dryExecute(Task task) {
  // The task is never looked up in or saved to the repository, so an unsaved or edited task can be
  // tried without changing the catalogue.
  return engine.dryExecute(task);
 }
 
 @GET @Path("/tasks/executions/{id}/results/transform")
 @Produces({"application/sparql-results+json", "application/n-triples", "application/json", "application/ld+json", "application/xml", "application/rdf+xml", "text/turtle", "application/x-turtle"})
 public Model transformResults(@PathParam("id") String id, @QueryParam("grade_offset") Integer offset, @QueryParam("grade_limit") Integer limit, @QueryParam("uri") String uri) {
  // transformResults, deltaResults and target differ only in which Results of the execution they
  // pass to sampling_query.
  return sampling_query(engine.lookup(id).transformation(),offset,limit,uri);
 }
 
 @GET @Path("/tasks/executions/{id}/results/difference")
 @Produces({"application/sparql-results+json", "application/n-triples", "application/json", "application/ld+json", "application/xml", "application/rdf+xml", "text/turtle", "application/x-turtle"})
 public Model deltaResults(@PathParam("id") String id, @QueryParam("grade_offset") Integer offset, @QueryParam("grade_limit") Integer limit, @QueryParam("uri") String uri) {
  return sampling_query(engine.lookup(id).delta(),offset,limit,uri);
 }

 @GET @Path("/tasks/executions/{id}/results/target")
 @Produces({"application/sparql-results+json", "application/n-triples", "application/json", "application/ld+json", "application/xml", "application/rdf+xml", "text/turtle", "application/x-turtle"})
 public Model target(@PathParam("id") String id, @QueryParam("grade_offset") Integer offset, @QueryParam("grade_limit") Integer limit, @QueryParam("uri") String uri) {
  return sampling_query(engine.lookup(id).results(),offset,limit,uri);
 }


 /**
  * A uri takes priority: its description is returned and offset and limit are ignored. Otherwise a
  * window is returned, defaulting to offset 0 and limit 100. For example, grade_offset=200 alone
  * gives results.get(200,100), and no parameters give results.get(0,100).
  */
 private Model sampling_query(Results results, Integer offset, Integer limit, String uri) {
  if (uri != null) { return results.describe(uri); }
  if (offset == null) { offset = 0; }
  if (limit == null) { limit = 100; }
  return results.get(offset,limit);
 }
 
}
