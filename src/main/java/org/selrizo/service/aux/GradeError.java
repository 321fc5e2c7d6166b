/*
 * Immutable JSON error body holding a status code, the throwable's message and its whole stack
 * trace, all captured as text when built.
 */
package org.selrizo.service.aux;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.PrintWriter;
import java.io.StringWriter;

import lombok.NonNull;

public class GradeError {

  @JsonProperty
  private final int code;

  @JsonProperty
  private final String msg;

  @JsonProperty
  private final String stacktrace;

  public GradeError(int code, @NonNull Throwable t) {

    if (t == null) {
      throw new IllegalArgumentException("t is null");
    }

    this.code = code;
    // getMessage may return null, so msg can be null in the JSON.
    this.msg = t.getMessage();
    StringWriter stringWriter = new StringWriter();
    // The autoflushing PrintWriter pushes the trace into the StringWriter, which is read on the
    // next line.
    t.printStackTrace(new PrintWriter(stringWriter, true));
    this.stacktrace = stringWriter.toString();
  }

  public int code() {
    return code;
  }

  public String msg() {
    return msg;
  }

  public String stacktrace() {
    return stacktrace;
  }
}
