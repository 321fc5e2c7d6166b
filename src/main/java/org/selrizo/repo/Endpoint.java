/*
 * Wraps one endpoint's configuration with SPARQL operations over HTTP: queries go to the query URI
 * and updates to the update URI. Each update sent through update is followed by sync, which
 * rereads the endpoint's graph list into the configuration, so the configuration matches the
 * endpoint after each change made here. A failed remote query comes out as an HttpException.
 */
package org.selrizo.repo;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.ParameterizedSparqlString;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.sparql.engine.http.QueryExceptionHTTP;
import com.hp.hpl.jena.sparql.modify.request.QuadDataAcc;
import com.hp.hpl.jena.sparql.modify.request.UpdateDataInsert;
import com.hp.hpl.jena.sparql.modify.request.UpdateDrop;
import com.hp.hpl.jena.update.Update;
import com.hp.hpl.jena.update.UpdateExecutionFactory;
import com.hp.hpl.jena.update.UpdateRequest;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

import org.apache.jena.atlas.web.HttpException;

import org.selrizo.configuration.EndpointConfiguration;
import org.selrizo.configuration.GraphConfiguration;

/**
 * A SPARQL endpoint, reached through its query and update services. A graph's configuration lives
 * in the graph itself, as statements about the graph's URI (its name as rdfs:label).
 */
public class Endpoint {

  private final EndpointConfiguration configuration;

  public Endpoint(@NonNull EndpointConfiguration configuration) {
    if (configuration == null) {
      throw new IllegalArgumentException("configuration is null");
    }
    this.configuration = configuration;
  }

  public EndpointConfiguration configuration() {
    return configuration;
  }

  /**
   * Reads the endpoint's named graphs and their names into configuration()'s graphs.
   *
   * @return whether they changed
   */
  public boolean sync() {
    // OPTIONAL keeps graphs that have no label, listed with a null name; a graph with several
    // labels gives one row per label. ORDER BY fixes the order, so that equal contents compare
    // equal.
    ParameterizedSparqlString select = new ParameterizedSparqlString(
        "SELECT ?uri ?name WHERE { GRAPH ?uri { } OPTIONAL { GRAPH ?uri { ?uri ?label ?name } } } ORDER BY ?uri ?name");
    select.setIri("label", RDFS.label.getURI());
    List<GraphConfiguration> graphs = new ArrayList<>();
    ResultSet rows = (ResultSet) execute(select.asQuery());
    while (rows.hasNext()) {
      QuerySolution row = rows.next();
      graphs.add(new GraphConfiguration().uri(row.getResource("uri").getURI())
                     .name(row.contains("name") ? row.getLiteral("name").getLexicalForm() : null));
    }
    // GraphConfiguration compares by value, so an unchanged endpoint leaves the configuration
    // alone and sync returns false.
    if (graphs.equals(configuration.graphs())) {
      return false;
    }
    configuration.graphs(graphs);
    return true;
  }

  public boolean exists(@NonNull String uri) {
    if (uri == null) {
      throw new IllegalArgumentException("uri is null");
    }
    ParameterizedSparqlString ask = new ParameterizedSparqlString("ASK { GRAPH ?graph { } }");
    ask.setIri("graph", uri);
    // ASK runs here directly, because execute accepts only SELECT, CONSTRUCT and DESCRIBE.
    try (QueryExecution exec = QueryExecutionFactory.sparqlService(configuration.queryUri(), ask.asQuery())) {
      return exec.execAsk();
    } catch (QueryExceptionHTTP e) {
      throw failed(e);
    }
  }

  public Model get(@NonNull String uri) {
    if (uri == null) {
      throw new IllegalArgumentException("uri is null");
    }
    ParameterizedSparqlString construct = new ParameterizedSparqlString(
        "CONSTRUCT { ?s ?p ?o } WHERE { GRAPH ?graph { ?s ?p ?o } }");
    construct.setIri("graph", uri);
    // The result is plain triples, so the configuration statements such as the label come back
    // mixed with the data.
    return (Model) execute(construct.asQuery());
  }

  public void create(GraphConfiguration graph) {
    create(graph, ModelFactory.createDefaultModel());
  }

  /**
   * Adds the model and the graph's configuration to the graph.
   */
  public void create(@NonNull GraphConfiguration graph, @NonNull Model model) {
    if (graph == null) {
      throw new IllegalArgumentException("graph is null");
    }
    if (model == null) {
      throw new IllegalArgumentException("model is null");
    }
    // graphNode throws before anything is sent when the graph has no URI.
    Node node = graphNode(graph);
    QuadDataAcc quads = new QuadDataAcc();
    ExtendedIterator<Triple> triples = model.getGraph().find(Node.ANY, Node.ANY, Node.ANY);
    while (triples.hasNext()) {
      // Each triple of the model is placed in the graph that the configuration's URI names.
      quads.addQuad(new Quad(node, triples.next()));
    }
    if (graph.name() != null) {
      // The name is stored in the graph itself, as a label on the graph's own URI, which is what
      // sync reads back.
      quads.addQuad(new Quad(node, node, RDFS.label.asNode(), NodeFactory.createLiteral(graph.name())));
    }
    // INSERT DATA adds to the statements already in the graph; it does not replace them.
    update(new UpdateDataInsert(quads));
  }

  /**
   * Replaces the statements about the graph's URI with its configuration.
   */
  public void edit(@NonNull GraphConfiguration graph) {
    if (graph == null) {
      throw new IllegalArgumentException("graph is null");
    }
    ParameterizedSparqlString delete = new ParameterizedSparqlString(
        "DELETE WHERE { GRAPH ?graph { ?graph ?p ?o } }");
    // Deletes every statement in the graph whose subject is the graph's URI, before create writes
    // the configuration anew. With a null name, the label is simply gone.
    delete.setIri("graph", graphNode(graph).getURI());
    // This step bypasses update, so sync runs only once, after create.
    UpdateExecutionFactory.createRemote(delete.asUpdate(), configuration.updateUri()).execute();
    create(graph);
  }

  public void remove(@NonNull String uri) {
    if (uri == null) {
      throw new IllegalArgumentException("uri is null");
    }
    // Afterwards sync removes the dropped graph from the configuration's list.
    update(new UpdateDrop(NodeFactory.createURI(uri)));
  }

  private static Node graphNode(GraphConfiguration graph) {
    if (graph.uri() == null) {
      throw new IllegalArgumentException("graph uri is null");
    }
    return NodeFactory.createURI(graph.uri());
  }

  private void update(Update update) {
    UpdateExecutionFactory.createRemote(new UpdateRequest(update), configuration.updateUri()).execute();
    // Each update rereads the graph list, which keeps the configuration in step at the cost of one
    // extra SELECT per change.
    sync();
  }

  /**
   * Runs a query on the query service: a Model for CONSTRUCT and DESCRIBE, for SELECT a ResultSet
   * that stays readable once the execution is closed.
   */
  Object execute(Query query) {
    try (QueryExecution exec = QueryExecutionFactory.sparqlService(configuration.queryUri(), query)) {
      if (query.isSelectType()) {
        // copyResults reads the whole result into memory, which is why the rows survive the close
        // done by try-with-resources.
        return ResultSetFactory.copyResults(exec.execSelect());
      } else if (query.isConstructType()) {
        return exec.execConstruct();
      } else if (query.isDescribeType()) {
        return exec.execDescribe();
      }
      throw new IllegalArgumentException("only SELECT, CONSTRUCT and DESCRIBE queries are run");
    } catch (QueryExceptionHTTP e) {
      throw failed(e);
    }
  }

  /**
   * A failed remote query, as the HttpException that a failed remote update is.
   */
  private static HttpException failed(QueryExceptionHTTP e) {
    // Keeps the HTTP status code and both messages of the failed query.
    return new HttpException(e.getResponseCode(), e.getMessage(), e.getResponseMessage());
  }
}
