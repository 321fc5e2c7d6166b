/*
 * Parses a CSV stream into one map per data row, using the configured delimiter, quote and
 * encoding. The header row supplies the keys and is not returned as a row.
 */
package org.selrizo.io.aux;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.selrizo.common.GradeUtils;

/**
 * How to read a CSV drop-in; its first row names the columns.
 */
public class Csv {

  @JsonProperty
  char delimiter = ',';

  @JsonProperty
  char quote = '"';

  @JsonProperty
  String encoding = "UTF-8";

  /**
   * The rows, each keyed by the column names.
   */
  public List<Map<String, String>> asTable(InputStream content) {
    CSVFormat format = CSVFormat.DEFAULT.withDelimiter(delimiter).withQuote(quote).withHeader();
    // Closing the parser also closes the reader. An unknown encoding name, like any other I/O
    // error, leaves as an unchecked exception.
    try (CSVParser parser = format.parse(new InputStreamReader(content, encoding))) {
      List<Map<String, String>> rows = new ArrayList<>();
      for (CSVRecord record : parser) {
        rows.add(record.toMap());
      }
      return rows;
    } catch (IOException e) {
      throw GradeUtils.unchecked("cannot read csv (see cause) ", e);
    }
  }
}
