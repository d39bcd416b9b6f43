package eu.galnolix.jpadb.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Encja ułożona w drzewo: parentIdProperty - ścieżka do id rodzica, joinPropertyId - ścieżka do id
 * węzła (domyślnie klucz encji), rootIdsFilterClause - warunek JPQL korzeni (this oznacza alias encji).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ATreeStructure {
	String parentIdProperty();

	String joinPropertyId() default "";

	String rootIdsFilterClause() default "";
}
