package org.selrizo.configuration;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the Configuration at start from the JSON file that the setting selrizo.config names (the
 * default settings shipped as selrizo.json while that file is missing), and writes it back there
 * whenever a change to it is fired.
 */
@ApplicationScoped
public class Settings {

  @Inject
  ObjectMapper mapper;

  /**
   * Read on every call, so a changed system property takes effect at the next read or save.
   */
  static File file() {
    return new File(System.getProperty("selrizo.config", "selrizo.json"));
  }

  @Produces @Singleton
  Configuration configuration() throws IOException {
    // A file at that path wins; the bundled defaults are only read, and the first save creates the
    // file.
    if (file().exists()) {
      return mapper.readValue(file(), Configuration.class);
    }
    try (InputStream defaults = Settings.class.getResourceAsStream("/selrizo.json")) {
      return mapper.readValue(defaults, Configuration.class);
    }
  }

  /**
   * Synchronized so two fired changes never write the file at once; each write holds the whole
   * configuration.
   */
  synchronized void save(@Observes Configuration cfg) throws IOException {
    mapper.writerWithDefaultPrettyPrinter().writeValue(file(), cfg);
  }
}
