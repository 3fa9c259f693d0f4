package com.seltetia.tool.util.logmethodcalls;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation für Klassen/Methoden mit Logging der Ausführungszeit.
 * Standard Log-Level ist DEBUG. Kann mit dem Parameter infoLevel auf INFO-Level gesetzt werden.
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface LogMethodCalls {

   // When true, the start and end of each call are logged at INFO. Administration and Helper keep
   // false, while RemoteService and RestService set it to true.
   boolean infoLevel() default false; // FALSE means log Level DEBUG

}
