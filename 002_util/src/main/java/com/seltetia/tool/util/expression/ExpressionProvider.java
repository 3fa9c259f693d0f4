/*
 * Supplies name-value pairs that ExpressionHelper copies into the evaluation context before
 * evaluating a SpEL template.
 */
package com.seltetia.tool.util.expression;

public interface ExpressionProvider {

   /**
    * ExpressionHelper iterates this once per parseExpression call and passes each pair's name and
    * value to addContext.
    */
   Iterable<ExpressionValue> getExpressionValues();

}
