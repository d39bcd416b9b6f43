package eu.galnolix.jpadb.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Wyrażenie JPQL, którym filtruje się i sortuje właściwość nietrwałą; ??? oznacza alias encji.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface AJpql {
	String propertyFilterExpression();
}
