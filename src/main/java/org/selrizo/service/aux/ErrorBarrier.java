/*
 * Turns exceptions that escape resources into HTTP responses. Each nested @Provider mapper handles
 * one exception type with a fixed status: 500 for JSON mapping errors, 400 for illegal arguments
 * and SPARQL parse errors, 409 for illegal state. Jena's HttpException instead keeps the code it
 * carries. Every mapper funnels into response(), so all error bodies share one shape.
 */
package org.selrizo.service.aux;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.hp.hpl.jena.query.QueryParseException;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.jena.atlas.web.HttpException;

public class ErrorBarrier {

  @Provider
  public static class JsonMappingExceptionMapper implements ExceptionMapper<JsonMappingException> {

    @Override public Response toResponse(JsonMappingException error) {

      return response(Response.Status.INTERNAL_SERVER_ERROR,error);

    }
  }

  @Provider
  public static class JenaHTTPErrorMapper implements ExceptionMapper<HttpException> {

    @Override public Response toResponse(HttpException error) {

      // fromStatusCode returns null for codes not in Response.Status, such as -1 (the exception
      // holds no HTTP code), so 500 is used instead.
      Response.Status status = Response.Status.fromStatusCode(error.getResponseCode());
      if (status != null) {
        return response(status,error);
      }

      return response(Response.Status.INTERNAL_SERVER_ERROR,error);

    }

  }

  @Provider
  public static class IllegalArgumentExceptionMapper implements ExceptionMapper<IllegalArgumentException>{

    @Override public Response toResponse(IllegalArgumentException error) {
      return response(Response.Status.BAD_REQUEST,error);
    }

  }

  @Provider
  public static class QueryParseExceptionMapper implements ExceptionMapper<QueryParseException> {

    @Override public Response toResponse(QueryParseException error) {
      return response(Response.Status.BAD_REQUEST,error);
    }
  }

  @Provider
  public static class ISEMapper implements ExceptionMapper<IllegalStateException> {

    @Override public Response toResponse(IllegalStateException error) {
      return response(Response.Status.CONFLICT,error);
    }
  }

  /**
   * The body repeats the numeric status, for example 409 for CONFLICT. Its type is fixed to JSON
   * whatever the request accepted, so the JSON provider serialises the GradeError.
   */
  private static Response response(Response.Status status, Exception error) {

    return Response.status(status)
        .entity(new GradeError(status.getStatusCode(), error))
        .type(MediaType.APPLICATION_JSON)
        .build();
  }
}
