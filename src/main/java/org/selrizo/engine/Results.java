package org.selrizo.engine;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Statement;

import java.util.Comparator;
import java.util.List;

import lombok.NonNull;

/**
 * The statements of one result of an execution, read a page at a time.
 */
public class Results {

  private final Model model;

  public Results(@NonNull Model model) {
    if (model == null) {
      throw new IllegalArgumentException("model is null");
    }
    this.model = model;
  }

  /**
   * The page of limit statements from offset on, in the order of their subject, predicate and
   * object.
   */
  public Model get(int offset, int limit) {
    if (offset < 0 || limit < 0) {
      throw new IllegalArgumentException("offset and limit must not be negative");
    }
    // Every call lists and sorts the whole model, so pages over an unchanged model are stable.
    List<Statement> statements = model.listStatements().toList();
    statements.sort(Comparator.comparing((Statement s) -> s.getSubject().toString())
                        .thenComparing(s -> s.getPredicate().toString())
                        .thenComparing(s -> s.getObject().toString()));
    // An offset past the end gives an empty page, and the long sum stops offset + limit
    // overflowing. With 5 statements, get(3, 10) returns statements 3 and 4.
    return ModelFactory.createDefaultModel().add(statements.subList(Math.min(offset, statements.size()),
                                       (int) Math.min((long) offset + limit, statements.size())));
  }

  public Model describe(@NonNull String uri) {
    if (uri == null) {
      throw new IllegalArgumentException("uri is null");
    }
    // Only statements with the uri as subject; statements pointing at it are left out.
    return ModelFactory.createDefaultModel().add(model.listStatements(model.createResource(uri), null, (RDFNode) null));
  }
}
