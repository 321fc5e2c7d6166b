/*
 * Starts task executions on a shared cached thread pool and keeps each one in a concurrent map by
 * its id until it is removed. start builds the execution, stores it, submits its run and then
 * hands it the future, so lookup finds it at once and stop can cancel it.
 */
package org.selrizo.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import lombok.NonNull;

import org.selrizo.common.annotation.Qualifiers;
import org.selrizo.repo.GenericRepository;
import org.selrizo.repo.Task;

/**
 * Runs tasks in the background, from staging into production, and keeps their executions.
 */
@ApplicationScoped
public class TaskEngine {

  @Inject @Qualifiers.Staging
  GenericRepository staging;

  @Inject @Qualifiers.Production
  GenericRepository production;

  /**
   * A cached pool starts a new thread when none is idle, so executions do not queue behind each
   * other.
   */
  private final ExecutorService executor = Executors.newCachedThreadPool();

  private final Map<String, TaskExecution> executions = new ConcurrentHashMap<>();

  public TaskExecution execute(Task task) {
    return start(task, false);
  }

  /**
   * Like execute, but writes nothing.
   */
  public TaskExecution dryExecute(Task task) {
    return start(task, true);
  }

  private TaskExecution start(Task task, boolean dry) {
    if (task == null) {
      throw new IllegalArgumentException("task is null");
    }
    TaskExecution execution = new TaskExecution(task, staging, production, dry);
    // The execution is stored before it is submitted, so it can be looked up while it runs.
    executions.put(execution.id(), execution);
    execution.start(executor.submit(execution::run));
    return execution;
  }

  public List<TaskExecution> all() {
    // A copy gives callers a snapshot that later puts and removes leave unchanged.
    return new ArrayList<>(executions.values());
  }

  public TaskExecution lookup(@NonNull String id) {
    if (id == null) {
      throw new IllegalArgumentException("id is null");
    }
    TaskExecution execution = executions.get(id);
    if (execution == null) {
      throw new IllegalArgumentException("unknown execution " + id);
    }
    return execution;
  }

  /**
   * Removes the execution, stopping it first while it runs.
   */
  public void remove(String id) {
    // lookup throws for an unknown id, so removing an absent execution fails instead of doing
    // nothing.
    lookup(id).stop();
    executions.remove(id);
  }
}
