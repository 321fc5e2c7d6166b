/*
 * Supplies row, which turns each SPARQL solution into a Row: a map from variable name to a string.
 */
package org.selrizo.repo;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.rdf.model.RDFNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.selrizo.configuration.RepositoryConfiguration;

/**
 * A repository whose rows map each variable to its value.
 */
public class GenericRepository extends Repository<GenericRepository.Row> {

  public GenericRepository(RepositoryConfiguration configuration) {
    super(configuration);
  }

  @Override protected Row row(QuerySolution solution) {
    // A HashMap keeps no order among the variables.
    Map<String, String> map = new HashMap<>();
    for (Iterator<String> names = solution.varNames(); names.hasNext(); ) {
      String name = names.next();
      RDFNode value = solution.get(name);
      // A literal gives its lexical form without datatype or language, so 42 stays "42"; URIs and
      // blank nodes give toString, for a URI its full text.
      map.put(name, value.isLiteral() ? value.asLiteral().getLexicalForm() : value.toString());
    }
    return new Row(map);
  }

  public static class Row {

    private final Map<String, String> map;

    Row(Map<String, String> map) {
      this.map = map;
    }

    public Map<String, String> map() {
      return map;
    }
  }
}
