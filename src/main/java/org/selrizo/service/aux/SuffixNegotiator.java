/*
 * A Jersey filter, run before resource matching, that lets a client choose the response format
 * with a URI extension instead of the Accept header. UriConnegFilter looks up the path's suffix in
 * mediaTypes; on a match it strips the suffix and sets the accepted type, so ".ttl" asks for
 * Turtle. No language suffixes are registered.
 */
package org.selrizo.service.aux;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.container.PreMatching;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

import org.glassfish.jersey.server.filter.UriConnegFilter;
import org.selrizo.service.RestAPI;

@Provider
@PreMatching
public class SuffixNegotiator extends UriConnegFilter {

  public static final Map<String,MediaType> mediaTypes = new HashMap<>();

  static {
    mediaTypes.put("ttl",RestAPI.APPLICATION_TURTLE_TYPE);
    mediaTypes.put("n3",RestAPI.APPLICATION_NTRIPLES_TYPE);
    mediaTypes.put("json-ld",RestAPI.APPLICATION_JSONLD_TYPE);
    mediaTypes.put("rdf",RestAPI.APPLICATION_RDF_XML_TYPE);
    mediaTypes.put("xml", MediaType.APPLICATION_XML_TYPE);
    mediaTypes.put("json", MediaType.APPLICATION_JSON_TYPE);
    mediaTypes.put("sparql-json",RestAPI.APPLICATION_SPARQL_RESULTS_JSON_TYPE);
    mediaTypes.put("sparql-xml",RestAPI.APPLICATION_SPARQL_RESULTS_XML_TYPE);
    mediaTypes.put("csv",RestAPI.TEXT_CSV_TYPE);
    mediaTypes.put("tsv",RestAPI.TEXT_TSV_TYPE);
  }

  public SuffixNegotiator() {
    super(mediaTypes, Collections.emptyMap());
  }

}
