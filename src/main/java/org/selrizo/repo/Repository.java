/*
 * Builds a set of endpoints and a set of named queries from a repository configuration, and runs a
 * query on the endpoint that its target names. The query-configuration form of execute binds each
 * parameter except grade_limit as a literal into the query text, parses the text, and then applies
 * grade_limit as the LIMIT. The named form looks the query up first. get only accepts a ResultSet,
 * and it maps each solution to T through the subclass's row.
 */
package org.selrizo.repo;

import com.hp.hpl.jena.query.ParameterizedSparqlString;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.selrizo.configuration.QueryConfiguration;
import org.selrizo.configuration.RepositoryConfiguration;

/**
 * A repository of endpoints and named queries; T is what a row of a named query becomes.
 */
public abstract class Repository<T> {

  /**
   * The parameter that becomes the query's LIMIT; every other one binds the variable of its name.
   */
  public static final String LIMIT = "grade_limit";

  /**
   * Both sets are built once, in the constructor, and every call and subclass shares them through
   * the accessors.
   */
  private final Endpoints endpoints;
  private final Queries queries;

  protected Repository(@NonNull RepositoryConfiguration configuration) {
    if (configuration == null) {
      throw new IllegalArgumentException("configuration is null");
    }
    this.endpoints = new Endpoints(configuration.endpoints());
    this.queries = new Queries(configuration.queries());
  }

  public Endpoints endpoints() {
    return endpoints;
  }

  public Queries queries() {
    return queries;
  }

  /**
   * Runs the query on the endpoint that it targets, each parameter bound as a literal.
   */
  public Object execute(@NonNull QueryConfiguration query, @NonNull Map<String, String> params) {
    if (query == null) {
      throw new IllegalArgumentException("query is null");
    }
    if (params == null) {
      throw new IllegalArgumentException("params is null");
    }
    Endpoint endpoint = endpoints.resolve(query.target());
    ParameterizedSparqlString expression = new ParameterizedSparqlString(query.expression());
    // A value bound as a literal can only stand for a value, never for query syntax. Setting
    // grade_limit this way would put a quoted literal after LIMIT, so it is left for the parsed
    // query.
    for (Map.Entry<String, String> param : params.entrySet()) {
      if (!LIMIT.equals(param.getKey())) {
        expression.setLiteral(param.getKey(), param.getValue());
      }
    }
    Query parsed = expression.asQuery();
    if (params.containsKey(LIMIT)) {
      // A grade_limit of "10" gives LIMIT 10; text that is not a whole number makes parseLong
      // throw NumberFormatException.
      parsed.setLimit(Long.parseLong(params.get(LIMIT)));
    }
    return endpoint.execute(parsed);
  }

  public Object execute(String name, Map<String, String> params) {
    return execute(queries.resolve(name), params);
  }

  public List<T> get(String name, Map<String, String> params) {
    Object results = execute(name, params);
    // Anything other than a ResultSet is refused, so only queries that yield rows can be mapped to
    // T.
    if (!(results instanceof ResultSet)) {
      throw new IllegalArgumentException("query " + name + " is not a SELECT");
    }
    ResultSet rows = (ResultSet) results;
    List<T> list = new ArrayList<>();
    // Every row is read into the list before returning, in the order the result set gives them.
    while (rows.hasNext()) {
      list.add(row(rows.next()));
    }
    return list;
  }

  /**
   * Called once per solution by get, to turn that solution into one element of the list.
   */
  protected abstract T row(QuerySolution solution);
}
