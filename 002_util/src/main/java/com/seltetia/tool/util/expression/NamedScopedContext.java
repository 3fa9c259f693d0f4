package com.seltetia.tool.util.expression;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.expression.MapAccessor;
import org.springframework.expression.spel.support.StandardEvaluationContext;

/**
 * Auswertungskontext eines SpEL Ausdrucks, in dem jeder Wert unter seinem Namen gelesen wird,
 * z.B. {@code name} in {@code "Hallo #{name}"}. Ein unbekannter Name ist nicht auswertbar.
 */
public class NamedScopedContext extends StandardEvaluationContext {

   private final Map<String, Object> _contexts = new HashMap<>();

   public NamedScopedContext() {
      setRootObject(_contexts);
      addPropertyAccessor(new MapAccessor());
   }

   /**
    * @param name Name des Wertes.
    * @param value Wert des Elementes.
    */
   public void addContext(final String name, final Object value) {
      _contexts.put(name, value);
   }
}
