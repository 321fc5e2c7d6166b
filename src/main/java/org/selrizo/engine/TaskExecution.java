/*
 * Runs one task. The task's transform runs on its source endpoint in staging, and the part of its
 * output that the target graph in production lacks is computed. Unless the run is dry, that
 * difference is then inserted into the target graph. The state starts as running and changes at
 * most once, through the synchronized end or stop. The three models are set as run reaches each
 * step, and they are read through Results.
 */
package org.selrizo.engine;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Future;

import org.selrizo.configuration.GraphConfiguration;
import org.selrizo.configuration.QueryConfiguration;
import org.selrizo.repo.Endpoint;
import org.selrizo.repo.GenericRepository;
import org.selrizo.repo.Task;

/**
 * One run of a task: its transform on the source endpoint, the difference from the target graph
 * and, unless the run is dry, that difference added to the target graph.
 */
public class TaskExecution {

  public enum State { running, done, failed, stopped }

  @JsonProperty
  final String id = UUID.randomUUID().toString();

  @JsonProperty
  final String task;

  @JsonProperty
  final boolean dry;

  @JsonProperty
  volatile State state = State.running;

  @JsonProperty
  volatile String error;

  private final Task definition;
  private final GenericRepository staging;
  private final GenericRepository production;
  private volatile Model transformation, delta, results;
  private Future<?> future;

  TaskExecution(Task definition, GenericRepository staging, GenericRepository production, boolean dry) {
    this.definition = definition;
    this.task = definition.uri();
    this.staging = staging;
    this.production = production;
    this.dry = dry;
  }

  public String id() {
    return id;
  }

  synchronized void start(Future<?> future) {
    this.future = future;
  }

  void run() {
    try {
      Object transformed = staging.execute(
          QueryConfiguration.query("transform", definition.source(), definition.transform()),
          Collections.<String, String>emptyMap());
      // difference needs a Model, so any other result of the transform is rejected.
      if (!(transformed instanceof Model)) {
        throw new IllegalArgumentException("the transform of task " + task + " is not a CONSTRUCT");
      }
      Endpoint target = production.endpoints().resolve(definition.target());
      Model before = target.get(definition.graph());
      transformation = (Model) transformed;
      // delta holds the transformed statements that the target graph lacks; output {a, b} against
      // a graph {b, c} gives {a}.
      delta = transformation.difference(before);
      if (dry) {
        // A dry run only previews the graph as it would become: its current statements plus the
        // delta.
        results = ModelFactory.createDefaultModel().add(before).add(delta);
      } else if (state == State.running) {
        target.create(new GraphConfiguration().uri(definition.graph()), delta);
        results = target.get(definition.graph());
      }
      end(State.done, null);
    } catch (Exception e) {
      // Some exceptions carry no message, so their toString is kept instead.
      end(State.failed, e.getMessage() == null ? e.toString() : e.getMessage());
    }
  }

  private synchronized void end(State state, String error) {
    // A stopped execution stays stopped; a later end from run does not overwrite it.
    if (this.state == State.running) {
      this.state = state;
      this.error = error;
    }
  }

  /**
   * Ends a running execution.
   */
  public synchronized void stop() {
    if (state == State.running) {
      state = State.stopped;
      if (future != null) {
        future.cancel(true);
      }
    }
  }

  public Results transformation() {
    return results(transformation, "transformation");
  }

  public Results delta() {
    return results(delta, "difference");
  }

  public Results results() {
    return results(results, "target results");
  }

  /**
   * Each model is null until run reaches its step, so asking early or after a failure throws and
   * reports the current state.
   */
  private Results results(Model model, String what) {
    if (model == null) {
      throw new IllegalStateException("execution " + id + " has no " + what + " (" + state + ")");
    }
    return new Results(model);
  }
}
