/*
 * A REST resource under /stage, bound to the staging-qualified GenericRepository and the staging
 * section of the configuration. Besides the inherited endpoint, graph and query routes, it lists
 * datasets. It also ingests CSV (multipart), XML and JSON object uploads into an endpoint under a
 * given name. Each upload is passed to DropinService with a SourceInfo built from the endpoint key
 * and name.
 */
package org.selrizo.service.resources;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.UriInfo;
import javax.xml.transform.Source;

import lombok.NonNull;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.selrizo.common.annotation.Qualifiers;
import org.selrizo.configuration.Configuration;
import org.selrizo.io.DropinService;
import org.selrizo.io.SourceInfo;
import org.selrizo.io.aux.Csv;
import org.selrizo.repo.GenericRepository;

@ApplicationScoped @Path("/stage")
public class StagingResource extends RepositoryResource<GenericRepository> {

 /**
  * Field-injected, so it is set after the constructor runs. Every dropin route delegates to it.
  */
 @Inject private DropinService dservice;

 @SuppressWarnings("unused") StagingResource() {}

 @Inject
 public StagingResource(@Qualifiers.Staging GenericRepository repo, Configuration cfg, Event<Configuration> events) {
  super(repo,cfg,cfg.staging(),events);
 }

 @GET @Path("/datasets") @Produces("application/json")
 public List<Map<String,String>> sets(@Context UriInfo info) {
  // The same dataset listing as the production resource, here run against the staging repository.
  return repo.get("all_datasets",paramsfrom(info)).stream().map(res -> res.map()).collect(Collectors.toList());
 }

 /**
  * The form needs two parts: "content" holds the raw CSV, and "info" is a Csv that describes how
  * to read it.
  */
 @POST @Path("/endpoint/{key}/dropin/csv/{name}")
 @Consumes({"multipart/form-data"})
 public void dropinCsv(@PathParam("key") @NonNull String key, 
                       @PathParam("name") @NonNull String name, 
                       @FormDataParam("content") @NonNull FormDataBodyPart content,
                       @FormDataParam("info") @NonNull Csv csv) {
  if (key == null) { throw new IllegalArgumentException("key is null"); }
  if (name == null) { throw new IllegalArgumentException("name is null"); }
  if (content == null) { throw new IllegalArgumentException("content is null"); }
  if (csv == null) { throw new IllegalArgumentException("csv is null"); }
  // The content part is read as an InputStream and converted to a table by the Csv from the "info"
  // part before it is handed to the dropin service.
  dservice.dropin(SourceInfo.info(key,name),csv.asTable(content.getEntityAs(InputStream.class)));
 }

 @POST @Path("/endpoint/{key}/dropin/xml/{name}")
 @Consumes({"application/xml"})
 public void dropinXml(Source source, @PathParam("key") @NonNull String key, @PathParam("name") @NonNull String name) {
  if (key == null) { throw new IllegalArgumentException("key is null"); }
  if (name == null) { throw new IllegalArgumentException("name is null"); }
  // The XML body is passed on as a Source without being converted here.
  dservice.dropin(SourceInfo.info(key,name),source);
 }

 @POST @Path("/endpoint/{key}/dropin/json/{name}")
 @Consumes({"application/json"})
 public void dropinJson(JsonNode node, @PathParam("key") @NonNull String key, @PathParam("name") @NonNull String name) {
  if (key == null) { throw new IllegalArgumentException("key is null"); }
  if (name == null) { throw new IllegalArgumentException("name is null"); }
  // Only a top-level JSON object is accepted. An array or a scalar is rejected, and the message
  // names its node type, for example ARRAY.
  if (!node.isObject()) { throw new IllegalArgumentException("can only ingest json objects, not this "+node.getNodeType()); }
  dservice.dropin(SourceInfo.info(key,name),node);
 }
  
}
