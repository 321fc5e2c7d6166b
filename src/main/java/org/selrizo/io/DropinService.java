/*
 * Turns a CSV table, an XML document or a JSON value into RDF and inserts it as a new graph of a
 * staging endpoint. Each entry point reduces its input to a list of JSON trees. store then gives
 * each tree a numbered resource whose fields become properties, with nested objects as blank nodes
 * and arrays spread into repeated properties.
 */
package org.selrizo.io;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;

import org.selrizo.common.GradeUtils;
import org.selrizo.common.annotation.Qualifiers;
import org.selrizo.configuration.GraphConfiguration;
import org.selrizo.repo.GenericRepository;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stores CSV, XML and JSON drop-ins as new graphs of a staging endpoint. The graph of drop-in
 * `name` on endpoint `key` is NS/key/name, its properties are NS/key/name/vocab#field, and its
 * top-level objects (a JSON object, a CSV row, an XML document) are NS/key/name/1, /2, ... A
 * field's object is another resource, an array several values, anything else a literal.
 */
@ApplicationScoped
public class DropinService {

  public static final String NS = "http://selrizo.org/dropin/";

  @Inject @Qualifiers.Staging
  GenericRepository staging;

  @Inject
  ObjectMapper mapper;

  public void dropin(SourceInfo info, List<Map<String, String>> table) {
    // Each row map becomes a JSON object, so each CSV row becomes one numbered resource.
    ArrayNode rows = mapper.valueToTree(table);
    store(info, rows);
  }

  /**
   * Element names are keys, repeated elements arrays, and text values.
   */
  public void dropin(SourceInfo info, Source source) {
    DOMResult dom = new DOMResult();
    try {
      // An identity transform copies any kind of Source into a DOM tree, so that every input is
      // walked the same way.
      TransformerFactory.newInstance().newTransformer().transform(source, dom);
    } catch (Exception e) {
      throw new IllegalArgumentException("malformed xml: " + e.getMessage(), e);
    }
    store(info, Collections.singletonList(tree(((Document) dom.getNode()).getDocumentElement())));
  }

  public void dropin(SourceInfo info, JsonNode object) {
    store(info, Collections.singletonList(object));
  }

  private JsonNode tree(Element element) {
    ObjectNode object = mapper.createObjectNode();
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) {
        String key = child.getNodeName();
        JsonNode value = tree((Element) child);
        // A repeated element name turns its key into an array: the first repeat replaces the
        // single value with a two-element array, and later repeats append. For example,
        // <a><b>1</b><b>2</b><b>3</b></a> gives {b: ["1", "2", "3"]}.
        JsonNode earlier = object.get(key);
        if (earlier == null) {
          object.set(key, value);
        } else if (earlier.isArray()) {
          object.withArray(key).add(value);
        } else {
          object.putArray(key).add(earlier).add(value);
        }
      }
    }
    // An element with no child elements becomes its trimmed text, so <b> x </b> yields "x";
    // attributes are never read.
    return object.size() == 0 ? mapper.getNodeFactory().textNode(element.getTextContent().trim()) : object;
  }

  private void store(SourceInfo info, Iterable<JsonNode> objects) {
    // Key and name are URL-encoded to fit in a URI segment; key s1 and name my data give NS
    // followed by s1/my+data.
    String graph = NS + encode(info.key()) + "/" + encode(info.name());
    String vocab = graph + "/vocab#";
    Model model = ModelFactory.createDefaultModel();
    model.setNsPrefix("vocab", vocab);
    int count = 0;
    for (JsonNode object : objects) {
      // The pre-increment numbers the objects from 1.
      resource(model.createResource(graph + "/" + ++count), object, vocab);
    }
    // resolve throws for an unknown key, and it is called only after the whole model is built.
    staging.endpoints().resolve(info.key()).create(new GraphConfiguration().uri(graph).name(info.name()), model);
  }

  private static Resource resource(Resource resource, JsonNode object, String vocab) {
    for (Iterator<Map.Entry<String, JsonNode>> fields = object.fields(); fields.hasNext(); ) {
      Map.Entry<String, JsonNode> field = fields.next();
      // Field names are URL-encoded into the vocab namespace; first name becomes vocab#first+name.
      add(resource, resource.getModel().createProperty(vocab + encode(field.getKey())), field.getValue(), vocab);
    }
    return resource;
  }

  private static void add(Resource resource, Property property, JsonNode value, String vocab) {
    Model model = resource.getModel();
    if (value.isArray()) {
      for (JsonNode element : value) {
        add(resource, property, element, vocab);
      }
    } else if (value.isObject()) {
      // A nested object becomes a blank node that carries its own fields.
      resource.addProperty(property, resource(model.createResource(), value, vocab));
    } else if (value.isNumber()) {
      // Numbers and booleans become typed literals and other scalars plain strings, while JSON
      // nulls add nothing.
      resource.addLiteral(property, model.createTypedLiteral(value.numberValue()));
    } else if (value.isBoolean()) {
      resource.addLiteral(property, model.createTypedLiteral(value.booleanValue()));
    } else if (!value.isNull()) {
      resource.addProperty(property, value.asText());
    }
  }

  private static String encode(String text) {
    try {
      return URLEncoder.encode(text, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw GradeUtils.unchecked("cannot encode " + text, e);
    }
  }
}
