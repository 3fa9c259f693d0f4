package com.seltetia.tool.util.expression;

import java.util.Optional;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.ParseException;
import org.springframework.expression.common.TemplateParserContext;
import org.springframework.expression.spel.SpelEvaluationException;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.stereotype.Component;

/**
 * Each call builds its own parser and context, so calls share no evaluation state through this
 * singleton.
 */
@Component
@Scope(value = "singleton", proxyMode = ScopedProxyMode.TARGET_CLASS)
public class ExpressionHelper {

   /**
    * Auswertung des SpEL Ausdruck.
    * @param <T> Rückgabetyp des Ausdrucks, wenn eindeutig bestimmt werden kann.
    * @param expression SpEL Ausdruck (Template).
    * @param expressionProvider Name-Value-Kontext-Element SpEl-Ausdruck.
    * @return Wert des Ausdruck oder empty, wenn Ausdruck nicht ausgeertet werden kann.
    */
   public <T> Optional<T> parseExpression(final String expression, final ExpressionProvider expressionProvider) {
      NamedScopedContext namedScopedContext = new NamedScopedContext();
      // The single provider is passed on as a one-element varargs array.
      ExpressionParser parser = createParser(namedScopedContext, expressionProvider);
      return parse(expression, parser, namedScopedContext);
   }

   /**
    * Erzeugt einen {@link ExpressionParser} und übernimmt die Werte der {@link ExpressionProvider} in den
    * {@link NamedScopedContext}.
    * @param namedScopedContext {@link NamedScopedContext}, der die Werte der {@link ExpressionProvider} erhält
    * @param expressionProviders Liste von {@link ExpressionProvider}
    * @return Gibt den vorbereiteten {@link ExpressionParser} zurück
    */
   private ExpressionParser createParser(final NamedScopedContext namedScopedContext,
                                         final ExpressionProvider ... expressionProviders) {
      final ExpressionParser parser = new SpelExpressionParser();

      useExpressionProvider(namedScopedContext, expressionProviders);

      return parser;
   }

   /**
    * Sorgt für die Übergabe der {@link ExpressionProvider}
    * @param namedScopedContext Kontext, in den die Werte übernommen werden
    * @param expressionProviders Lieferanten der Name-Value-Paare
    */
   private void useExpressionProvider(NamedScopedContext namedScopedContext, ExpressionProvider... expressionProviders) {
      for (ExpressionProvider expressionProvider : expressionProviders) {
         for (ExpressionValue expressionValue : expressionProvider.getExpressionValues()) {
            // Values are added in provider order and in the order each provider's iterable returns
            // them.
            namedScopedContext.addContext(expressionValue.getName(), expressionValue.getValue());
         }
      }
   }

   /**
    * Parsed den SpEl-Ausdruck mit den übergebenen Parser-Objekt
    * @param <T> Rückgabetyp des Matchings
    * @param expression SpEl-Ausdruck
    * @param parser ExpressionParser
    * @param namedScopedContext Auswertungskontext
    * @return Optional Objekt mit dem ausgewertetem Rückgabewert
    */
   private <T> Optional<T> parse(final String expression, final ExpressionParser parser, final NamedScopedContext namedScopedContext) {
      // Parse and evaluation errors of the listed kinds give an empty Optional; any other
      // exception propagates.
      Optional<T> result;
      try {
         // With TemplateParserContext, only the parts inside #{ } are evaluated, and the text
         // around them stays literal. For example, "Hallo #{name}" with name = "Welt" gives "Hallo
         // Welt".
         final Expression exp = parser.parseExpression(expression, new TemplateParserContext());
         final Object value = exp.getValue(namedScopedContext);
         // The cast is unchecked, so a wrong T shows up at the caller rather than here. A null
         // value gives an empty Optional.
         result = Optional.ofNullable((T) value);
      } catch (SpelEvaluationException | ParseException | IllegalStateException | NullPointerException | ClassCastException e) {
         // Ausdruck nicht auswertbar
         result = Optional.empty();
      }
      return result;
   }
}
