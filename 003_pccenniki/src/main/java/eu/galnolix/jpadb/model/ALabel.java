package eu.galnolix.jpadb.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Etykiety właściwości encji: pole formularza, nagłówek i podpowiedź kolumny widoku, filtr.
 * propId wskazuje właściwość encji powiązanej (w ALabels), dbColumnName - kolumnę w bazie.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface ALabel {
	String propId() default "";

	String formFieldLabel() default "";

	String viewColumnLabel() default "";

	String viewColumnTooltip() default "";

	String filterLabel() default "";

	String dbColumnName() default "";
}
