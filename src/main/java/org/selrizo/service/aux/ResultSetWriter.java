/*
 * Serialises a Jena ResultSet in the negotiated format. SPARQL JSON and XML, CSV and TSV are
 * written directly by ResultSetFormatter. RDF formats are produced by converting the rows to a
 * Model and delegating to the injected ModelWriter, the reverse of ModelWriter's own delegation,
 * so each writer holds the other. Exceptions are rethrown through GradeUtils.unchecked.
 */
package org.selrizo.service.aux;

import static org.selrizo.service.RestAPI.*;

import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.rdf.model.Model;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Arrays;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.selrizo.common.GradeUtils;

@ApplicationScoped
@Provider
@Produces({
    APPLICATION_NTRIPLES, APPLICATION_SPARQL_RESULTS_JSON, APPLICATION_SPARQL_RESULTS_XML,
    TEXT_CSV, TEXT_TSV,
    MediaType.APPLICATION_XML, APPLICATION_RDF_XML, MediaType.TEXT_XML,
    MediaType.APPLICATION_JSON, APPLICATION_JSONLD,
    APPLICATION_TURTLE,TEXT_TURTLE})
public class ResultSetWriter implements MessageBodyWriter<ResultSet> {

  @Inject
  ModelWriter modelwriter;

  public ResultSetWriter() {}

  @Override
  public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
    // Only the Java type is checked; format choice happens in writeTo.
    return ResultSet.class.isAssignableFrom(type);
  }

  @Override public long getSize(ResultSet resultSet, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
    return 0; //the binary size to be written, that is, number of bytes. If unknown, -1.
  }

  @Override public void writeTo(ResultSet result, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
    try {
      // For a ResultSet, plain JSON means SPARQL JSON and plain XML (application/xml or text/xml)
      // means SPARQL XML, unlike ModelWriter.
      if (mediaType.equals(MediaType.APPLICATION_JSON_TYPE) ||
          mediaType.equals(APPLICATION_SPARQL_RESULTS_JSON_TYPE)) {
        // Writing iterates the ResultSet to its end, so a given result set can be written only
        // once.
        ResultSetFormatter.outputAsJSON(entityStream, result);

      } else if (mediaType.equals(MediaType.APPLICATION_XML_TYPE) ||
          mediaType.equals(MediaType.TEXT_XML_TYPE) ||
          mediaType.equals(APPLICATION_SPARQL_RESULTS_XML_TYPE)) {
        // For rows, plain application/xml and text/xml mean SPARQL XML, taking precedence over any
        // RDF reading of XML.
        ResultSetFormatter.outputAsXML(entityStream, result);

      } else if (mediaType.equals(TEXT_CSV_TYPE)) {
        ResultSetFormatter.outputAsCSV(entityStream,result);

      } else if (mediaType.equals(TEXT_TSV_TYPE)) {
        ResultSetFormatter.outputAsTSV(entityStream,result);

      } else if (Arrays.asList(MediaType.APPLICATION_JSON_TYPE,
                               APPLICATION_JSONLD_TYPE,
                               APPLICATION_RDF_XML_TYPE,
                               APPLICATION_TURTLE_TYPE,
                               TEXT_TURTLE_TYPE,
                               APPLICATION_NTRIPLES_TYPE).contains(mediaType)) {
        //if accepting RDF type, convert resultset to model and call ModelWriter
        Model model = ResultSetFormatter.toModel(result);
        // toModel encodes the rows themselves as RDF, not the triples that were queried. That
        // Model is then written by ModelWriter in the same media type, so it lands in one of
        // ModelWriter's RDF branches.
        modelwriter.writeTo(model,type,genericType,annotations,mediaType,httpHeaders,entityStream);
      } else {
        // As in ModelWriter, this Error passes through the catch below without being wrapped.
        throw new AssertionError("error: " + mediaType +" dispatched but not handled");
      }
    } catch (Exception e) {
      // Catches Exception only, so formatter failures and anything ModelWriter throws as an
      // Exception land here, while Errors pass through.
      throw GradeUtils.unchecked("cannot serialise resultset (see cause) ",e);
    }
  }
}
