/*
 * Declares two CDI qualifier annotations that tell beans of one type apart, such as the staging
 * and the production GenericRepository.
 */
package org.selrizo.common.annotation;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.ElementType.TYPE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

/**
 * CDI qualifiers that tell the staging and the production repositories apart.
 */
public interface Qualifiers {

  /**
   * Runtime retention lets the container see the qualifier when it matches injection points to
   * producers.
   */
  @Qualifier @Retention(RUNTIME) @Target({TYPE, METHOD, FIELD, PARAMETER})
  @interface Staging {}

  @Qualifier @Retention(RUNTIME) @Target({TYPE, METHOD, FIELD, PARAMETER})
  @interface Production {}
}
