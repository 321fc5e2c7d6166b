package org.selrizo.io;

/**
 * Where a drop-in goes: the key of the staging endpoint, and the drop-in's name.
 */
public class SourceInfo {

  private final String key;
  private final String name;

  private SourceInfo(String key, String name) {
    this.key = key;
    this.name = name;
  }

  /**
   * Neither value is checked here.
   */
  public static SourceInfo info(String key, String name) {
    return new SourceInfo(key, name);
  }

  public String key() {
    return key;
  }

  public String name() {
    return name;
  }
}
