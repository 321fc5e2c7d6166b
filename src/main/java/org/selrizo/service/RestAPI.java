/*
 * Shared constants for the REST service. Each response format is named twice: once as a string,
 * which is a compile-time constant usable inside annotations such as @Produces, and once as a
 * MediaType, which the writers compare with equals. The interface also holds the default formats
 * for graph and row results, a helper that picks between them, and the URI path segments that
 * resources are mapped to.
 */
package org.selrizo.service;

import com.hp.hpl.jena.rdf.model.Model;

import java.util.Arrays;
import java.util.List;

import javax.ws.rs.core.MediaType;

/**
 * application defaults
 */
public interface RestAPI {

  String APPLICATION_TURTLE =  "application/x-turtle";

   MediaType APPLICATION_TURTLE_TYPE =  new MediaType("application","x-turtle");

   String TEXT_TURTLE =  "text/turtle";

  String TEXT_TURTLE_PREFERRED = TEXT_TURTLE;

   MediaType TEXT_TURTLE_TYPE =  new MediaType("text","turtle");

   String APPLICATION_NTRIPLES =  "application/n-triples";

   MediaType APPLICATION_NTRIPLES_TYPE =  new MediaType("application","n-triples");

   String APPLICATION_JSONLD =  "application/ld+json";

   MediaType APPLICATION_JSONLD_TYPE =  new MediaType("application","ld+json");


   String APPLICATION_RDF_XML =  "application/rdf+xml";

   MediaType APPLICATION_RDF_XML_TYPE =  new MediaType("application","rdf+xml");

   String APPLICATION_SPARQL_RESULTS_XML =  "application/sparql-results+xml";

   MediaType APPLICATION_SPARQL_RESULTS_XML_TYPE =  new MediaType("application","sparql-results+xml");

   String APPLICATION_SPARQL_RESULTS_JSON =  "application/sparql-results+json";

   MediaType APPLICATION_SPARQL_RESULTS_JSON_TYPE =  new MediaType("application","sparql-results+json");

   String TEXT_CSV =  "text/csv";

   MediaType TEXT_CSV_TYPE =  new MediaType("text","csv");

   String TEXT_TSV =  "text/tab-separated-values";

  MediaType TEXT_TSV_TYPE =  new MediaType("text","tab-separated-values");

  String DEFAULT_CONSTRUCT_MEDIA = APPLICATION_NTRIPLES;

  String DEFAULT_SELECT_MEDIA = APPLICATION_SPARQL_RESULTS_JSON;

  /**
   * Picks by runtime class alone. A Model gets N-Triples, and anything else gets SPARQL results
   * JSON, including null, since instanceof is false for null.
   */
  static String default_type_for(Object result) { return result instanceof Model ? DEFAULT_CONSTRUCT_MEDIA : DEFAULT_SELECT_MEDIA;}

  /**
   * Arrays.asList gives a fixed-size list, so add or remove on it throws
   * UnsupportedOperationException. The list mixes RDF, SPARQL result and tabular types with plain
   * JSON and XML, but not text/xml.
   */
  List<String> supported_types = Arrays.asList(
                                       APPLICATION_TURTLE,
                                       TEXT_TURTLE,
                                       APPLICATION_NTRIPLES,
                                       MediaType.APPLICATION_JSON,
                                       MediaType.APPLICATION_XML,
                                       APPLICATION_JSONLD,
                                       APPLICATION_RDF_XML,
                                       APPLICATION_SPARQL_RESULTS_XML,
                                       APPLICATION_SPARQL_RESULTS_JSON,
                                       TEXT_CSV,
                                       TEXT_TSV);

  String prod = "/prod";
  String stage = "/stage";
  String catalogue = "/catalogue";
  String datasets = "/datasets";
  String tasks = "/tasks";
  String task = "/task";
  String executions = "/executions";
  String exec_results = "/results";
  /**
   * These three are built from exec_results, giving /results/transform, /results/difference and
   * /results/target, so changing exec_results moves all of them.
   */
  String transform_results = exec_results + "/transform";
  String difference_results = exec_results + "/difference";
  String target_results = exec_results + "/target";
  String sandbox = "/sandbox";
  String queries = "/queries";
  String query = "/query";
  String submit = "/submit";
  String settings = "/settings";
  String endpoints = "/endpoints";
  String endpoint =  "/endpoint";
  String graphs = "/graphs";
  String dropin = "/dropin";
  String dropin_xml = "/dropin/xml";
  String dropin_json = "/dropin/json";
  String dropin_csv = "/dropin/csv";
  /**
   * Unlike the path segments above, these two carry no leading slash.
   */
  String content_part = "content";
  String info_part = "info";

}
