package com.seltetia.tool.util.expression;

/**
 * Enthält ein Name-Value Paar für den Auswertungskontext eines SpEL Ausdruck.
 */
public interface ExpressionValue {

   /**
    * @return Name des Wertes.
    */
   String getName();

   /**
    * @return Wert des Elementes.
    */
   Object getValue();

}
