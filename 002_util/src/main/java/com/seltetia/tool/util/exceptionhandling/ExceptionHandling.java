package com.seltetia.tool.util.exceptionhandling;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * Annotation für Exception-Handling für die annotierte Methode oder für alle Methoden der annotierten Klasse.
 * Eine Exception der annotierten Methode wird von der {@link ExceptionHandlingAspect AOP-Implementierung}
 * "abgefangen".
 * Bei einer Exception wird eine Fehlermeldung geschrieben.
 * Als defaultValueMethodName kann der Name einer {@code String calcDefaultValue()}-Methode angegeben werden,
 * die ein Default-Wert liefert. Es können auch primitive Typen (z.B. {@code int calcDefaultValue()}) oder
 * beliebige Objektreferenzen vergeben werden.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@Component
public @interface ExceptionHandling {
   /**
    * Name der parameterlosen Methode, die einen Default-Wert liefert.
    * Wenn nichts angegeben wird, wird kein Default-Wert vergeben.
    */
   String defaultValueMethodName() default "";
}
