package org.selrizo.repo;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;

import java.util.Collections;

import lombok.NonNull;

import org.selrizo.configuration.GraphConfiguration;
import org.selrizo.configuration.RepositoryConfiguration;

/**
 * The task catalogue. Each task is kept as RDF in a graph of its own, named by its uri, on the
 * endpoint that the all_tasks query targets; all_tasks gives a row of uri, source, transform,
 * target and graph for each.
 */
public class TaskRepository extends Repository<Task> {

  public static final String NS = "http://selrizo.org/task#";

  public static final String ALL_TASKS = "all_tasks";

  public TaskRepository(RepositoryConfiguration configuration) {
    super(configuration);
  }

  @Override protected Task row(QuerySolution solution) {
    // The uri column must be bound to a resource. Any other column may be unbound and then becomes
    // null.
    return Task.task(solution.getResource("uri").getURI(), text(solution, "source"),
                     text(solution, "transform"), text(solution, "target"), text(solution, "graph"));
  }

  private static String text(QuerySolution solution, String name) {
    // Only the lexical form is kept, so a literal's language tag or datatype is lost.
    return solution.contains(name) ? solution.getLiteral(name).getLexicalForm() : null;
  }

  /**
   * Tasks are written to the same endpoint that all_tasks reads from, so lookup sees what save
   * stored.
   */
  private Endpoint store() {
    return endpoints().resolve(queries().resolve(ALL_TASKS).target());
  }

  /**
   * Stores the task, replacing an earlier version of the same uri.
   */
  public void save(@NonNull Task task) {
    if (task == null) {
      throw new IllegalArgumentException("task is null");
    }
    if (task.uri() == null) {
      throw new IllegalArgumentException("task uri is null");
    }
    Model model = ModelFactory.createDefaultModel();
    Resource resource = model.createResource(task.uri(), model.createResource(NS + "Task"));
    add(resource, "source", task.source());
    add(resource, "transform", task.transform());
    add(resource, "target", task.target());
    add(resource, "graph", task.graph());
    Endpoint store = store();
    // The old graph is dropped first, so a field that is now null does not keep its earlier value.
    if (store.exists(task.uri())) {
      store.remove(task.uri());
    }
    store.create(new GraphConfiguration().uri(task.uri()), model);
  }

  private static void add(Resource resource, String property, String value) {
    // A null value adds no triple, and text then reads it back as null.
    if (value != null) {
      resource.addProperty(resource.getModel().createProperty(NS + property), value);
    }
  }

  public Task lookup(@NonNull String uri) {
    if (uri == null) {
      throw new IllegalArgumentException("uri is null");
    }
    // Every task is read and scanned for the uri. An unknown uri ends in IllegalArgumentException.
    for (Task task : get(ALL_TASKS, Collections.<String, String>emptyMap())) {
      if (uri.equals(task.uri())) {
        return task;
      }
    }
    throw new IllegalArgumentException("unknown task " + uri);
  }

  public void remove(String uri) {
    // The lookup runs first, so an unknown uri fails before anything is removed.
    store().remove(lookup(uri).uri());
  }
}
