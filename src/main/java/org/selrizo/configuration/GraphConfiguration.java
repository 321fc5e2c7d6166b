/*
 * Holds one named graph's URI and name. The setters return this, so calls chain, and equality is
 * by value over both fields, so whole lists of graphs can be compared.
 */
package org.selrizo.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A named graph of an endpoint: its URI and its name.
 */
public class GraphConfiguration {

  @JsonProperty
  String uri;

  @JsonProperty
  String name;

  public GraphConfiguration() {
  }

  public String uri() {
    return uri;
  }

  public String name() {
    return name;
  }

  public GraphConfiguration uri(final String uri) {
    this.uri = uri;
    return this;
  }

  public GraphConfiguration name(final String name) {
    this.name = name;
    return this;
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) return true;
    if (!(o instanceof GraphConfiguration)) return false;
    final GraphConfiguration other = (GraphConfiguration) o;
    // canEqual lets a subclass that overrides it refuse equality with a plain GraphConfiguration,
    // which keeps equals symmetric.
    if (!other.canEqual(this)) return false;
    if (uri == null ? other.uri != null : !uri.equals(other.uri)) return false;
    return name == null ? other.name == null : name.equals(other.name);
  }

  protected boolean canEqual(final Object other) {
    return other instanceof GraphConfiguration;
  }

  @Override
  public int hashCode() {
    final int PRIME = 59;
    int result = 1;
    // Each field's hash, zero for null, is folded in with the prime 59; with both fields null the
    // result is 1 * 59 * 59 = 3481.
    result = result * PRIME + (uri == null ? 0 : uri.hashCode());
    result = result * PRIME + (name == null ? 0 : name.hashCode());
    return result;
  }

  @Override
  public String toString() {
    return "GraphConfiguration(uri=" + uri + ", name=" + name + ")";
  }
}
