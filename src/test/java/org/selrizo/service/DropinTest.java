/*
 * Posts CSV, XML and JSON drop-ins to the stage endpoint, then reads the resulting resources back
 * through resolve.ttl and the datasets list. A drop-in named N gives resources under DATA + N/,
 * properties under N/vocab#, and a dataset entry named N whose uri is DATA + N. Refused drop-ins
 * answer 400 with a GradeError body.
 */
package org.selrizo.service;

import static org.junit.Assert.assertTrue;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.junit.Test;

public class DropinTest extends ServiceTest {

  static final String DATA = "http://selrizo.org/dropin/stage/";

  static String resolve(String uri) throws Exception {
    return get("/stage/endpoint/stage/resolve.ttl?uri=" + enc(uri), "*/*");
  }

  @Test public void csvRowsBecomeResources() throws Exception {
    // The info part sets ';' as the delimiter and a single quote as the quote, so 'Rome; IT' stays
    // one field with the delimiter inside it.
    FormDataMultiPart form = new FormDataMultiPart()
        .field("content", "id;city\n1;Oslo\n2;'Rome; IT'\n")
        .field("info", "{\"delimiter\":\";\",\"quote\":\"'\"}", MediaType.APPLICATION_JSON_TYPE);
    expect(204, "POST", "/stage/endpoint/stage/dropin/csv/cities", "*/*", Entity.entity(form, form.getMediaType()));
    String row = resolve(DATA + "cities/2");
    // The row is resolved as Turtle and must carry the city column as a vocab property with the
    // unquoted value.
    assertTrue(row, row.contains("<" + DATA + "cities/vocab#city>") && row.contains("\"Rome; IT\""));
    assertTrue(get("/stage/datasets", "*/*").contains("{\"name\":\"cities\",\"uri\":\"" + DATA + "cities\"}"));
  }

  @Test public void xmlBecomesATree() throws Exception {
    expect(204, "POST", "/stage/endpoint/stage/dropin/xml/books", "*/*", Entity.xml(
        "<books><book><title>A</title></book><book><title>B</title><author><name>X</name></author></book></books>"));
    // Resolving books/1 shows both titles and the nested author's name, with author as a vocab
    // property.
    String books = resolve(DATA + "books/1");
    assertTrue(books, books.contains("\"A\"") && books.contains("\"B\"") && books.contains("\"X\"")
        && books.contains("<" + DATA + "books/vocab#author>"));
    assertTrue(get("/stage/datasets", "*/*").contains("{\"name\":\"books\",\"uri\":\"" + DATA + "books\"}"));
  }

  @Test public void jsonObjectsBecomeResources() throws Exception {
    expect(204, "POST", "/stage/endpoint/stage/dropin/json/settings", "*/*",
           Entity.json("{\"size\":3,\"tags\":[\"a\",\"b\"],\"owner\":{\"name\":\"Ann\"}}"));
    String settings = resolve(DATA + "settings/1");
    // The number, both array items and the nested object's name all show up under settings/1.
    assertTrue(settings, settings.contains("3") && settings.contains("\"a\"") && settings.contains("\"b\"")
        && settings.contains("\"Ann\""));
    assertTrue(get("/stage/datasets", "*/*").contains("{\"name\":\"settings\",\"uri\":\"" + DATA + "settings\"}"));
  }

  @Test public void refusedDropinsComeBackAsGradeErrors() throws Exception {
    // A top-level JSON array is refused, as is an unknown endpoint.
    error(400, "POST", "/stage/endpoint/stage/dropin/json/list", Entity.json("[1,2]"));
    error(400, "POST", "/stage/endpoint/nowhere/dropin/json/thing", Entity.json("{\"a\":1}"));
  }
}
