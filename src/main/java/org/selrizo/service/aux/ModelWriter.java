/*
 * Serialises a Jena Model into the negotiated response format. RDF formats go straight through
 * Model.write with a Jena language name. SPARQL result and tabular formats are reached by running
 * a select over every triple and handing the rows to the injected ResultSetWriter, which itself
 * calls back here for RDF types. Exceptions are passed to GradeUtils.unchecked and its result is
 * thrown.
 */
package org.selrizo.service.aux;

import static org.selrizo.service.RestAPI.*;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.apache.jena.riot.Lang;
import org.selrizo.common.GradeUtils;

@ApplicationScoped
@Provider
@Produces({
    APPLICATION_NTRIPLES, APPLICATION_SPARQL_RESULTS_JSON, APPLICATION_SPARQL_RESULTS_XML,
    TEXT_CSV, TEXT_TSV,
    MediaType.APPLICATION_XML, APPLICATION_RDF_XML, MediaType.TEXT_XML,
    MediaType.APPLICATION_JSON, APPLICATION_JSONLD,
    APPLICATION_TURTLE,TEXT_TURTLE})
  public class ModelWriter implements MessageBodyWriter<Model> {

  @Inject
  ResultSetWriter rswriter;

  public ModelWriter() {}

  // Each triple becomes one row with subject, predicate and object columns, so a model of 3
  // triples yields 3 rows. The query is parsed once per writer instance.
  private final Query model2ResultSetQuery = QueryFactory.create("select ?subject ?predicate ?object where {?subject ?predicate ?object}");

  @Override
  public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
    // Only the Java type is checked; format choice is left to @Produces and the dispatch in
    // writeTo.
    return Model.class.isAssignableFrom(type);
  }

  @Override public long getSize(Model model, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
    return 0; //the binary size to be written, that is, number of bytes. If unknown, -1.
  }

  @Override public void writeTo(Model result, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {

    try {
      // SPARQL results, CSV and TSV describe rows of bindings, not triples, so the graph is first
      // turned into rows.
      if (mediaType.equals(APPLICATION_SPARQL_RESULTS_XML_TYPE) ||
          mediaType.equals(APPLICATION_SPARQL_RESULTS_JSON_TYPE) ||
          mediaType.equals(TEXT_CSV_TYPE) ||
          mediaType.equals(TEXT_TSV_TYPE)) {

        QueryExecution exec = QueryExecutionFactory.create(model2ResultSetQuery,result);

        try {
          ResultSet rs = exec.execSelect();
          rswriter.writeTo(rs,type,genericType,annotations,mediaType,httpHeaders,entityStream);
        } finally {
          // Closed in finally so the query execution is released even when writing the rows fails.
          exec.close();
        }

      } else if (mediaType.equals(MediaType.APPLICATION_XML_TYPE) ||
          mediaType.equals(APPLICATION_RDF_XML_TYPE) ||
          mediaType.equals(MediaType.TEXT_XML_TYPE)) {
        // For a model, plain application/xml and text/xml are answered with RDF/XML.
        result.write(entityStream, Lang.RDFXML.getName());


      } else if (mediaType.equals(TEXT_TURTLE_TYPE) ||
          mediaType.equals(APPLICATION_TURTLE_TYPE)) {
        result.write(entityStream, Lang.TTL.getName());

      } else if (mediaType.equals(APPLICATION_NTRIPLES_TYPE)) {
        result.write(entityStream, Lang.NTRIPLES.getName());


      } else if (mediaType.equals(APPLICATION_JSONLD_TYPE) ||
          mediaType.equals(MediaType.APPLICATION_JSON_TYPE)) {
        // For a model, plain application/json yields JSON-LD, whereas ResultSetWriter gives SPARQL
        // JSON for it.
        result.write(entityStream, Lang.JSONLD.getName());

      } else {
        // AssertionError is an Error, not an Exception, so the catch below does not wrap it and it
        // propagates as is.
        throw new AssertionError("GRADE ERROR: " + mediaType + " dispatched but not handled");
      }
    } catch (Exception e) {
      // IOExceptions and runtime failures from Jena or from ResultSetWriter end here, passed with
      // this message to GradeUtils.unchecked.
      throw GradeUtils.unchecked("cannot serialise model (see cause) ",e);
    }
  }
}
