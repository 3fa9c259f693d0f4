package com.seltetia.tool.util.exceptionhandling;

import com.seltetia.tool.util.CommonUtil;
import com.seltetia.tool.util.LogUtil;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

/**
 * AOP zum "Abfangen" von Exceptions - die Verarbeitung wird auf Grund der eingesetzten Pointcuts
 * für alle Methoden der annotierten Klasse oder einer annotierten Methode aktiviert.
 */
@Aspect
@Lazy
@Component
public class ExceptionHandlingAspect {

   /**
    * Abfangen einer Exception in einer Methode, die mit @ExceptionHandling-Annotation versehen ist.
    * @param joinPoint {@link ProceedingJoinPoint}.
    * @param handling Annotation.
    * @return Ergebnis der Methode, andernfalls Default-Wert.
    * @throws Throwable Any Exception from joinPoint.proceed()-Method.
    */
   @Around("@annotation(handling)")
   public Object onMethod(final ProceedingJoinPoint joinPoint, final ExceptionHandling handling) throws Throwable {
      return proceedSafely(joinPoint, handling);
   }

   /**
    * Abfangen einer Exception bei allen öffentlichen Methoden einer Klasse, die mit @ExceptionHandling-Annotation
    * versehen ist, wenn die Methode selbst nicht annotiert ist.
    * @param joinPoint {@link ProceedingJoinPoint}.
    * @param handling Annotation.
    * @return Ergebnis der Methode, andernfalls Default-Wert.
    * @throws Throwable Any Exception from joinPoint.proceed()-Method.
    */
   @Around("@within(handling) && !@annotation(ExceptionHandling) && com.seltetia.tool.util.AspectUtil.anyPublicMethod()")
   public Object onType(final ProceedingJoinPoint joinPoint, final ExceptionHandling handling) throws Throwable {
      // Methods with their own @ExceptionHandling are excluded, so their own
      // defaultValueMethodName applies and the call is not wrapped twice.
      return proceedSafely(joinPoint, handling);
   }

   /**
    * Abfangen einer Exception bei allen öffentlichen Methoden einer Klasse, für die eine Annotation angegeben wurde,
    * die ihrerseits mit der @ExceptionHandling-Annotation versehen ist (z.B. @RestService), wenn die Methode selbst
    * nicht annotiert ist.
    * @param joinPoint {@link ProceedingJoinPoint}.
    * @return Ergebnis der Methode, andernfalls Default-Wert.
    * @throws Throwable Any Exception from joinPoint.proceed()-Method.
    */
   @Around("within(@(@ExceptionHandling *) *) && !@annotation(ExceptionHandling) && com.seltetia.tool.util.AspectUtil.anyPublicMethod()")
   public Object onTypeInheritedFromOtherAnnotation(final ProceedingJoinPoint joinPoint) throws Throwable {
      return proceedSafely(joinPoint, AnnotationUtils.findAnnotation(joinPoint.getTarget().getClass(), ExceptionHandling.class));
   }

   /**
    * Ausführung der eigentliche Methode und Ermittlung eines Default-Wert, der ggf. bei Exception geliefert werden kann.
    * @param joinPoint {@link ProceedingJoinPoint}.
    * @param exceptionHandling Annotation.
    * @return Ergebnis der Methode, andernfalls Default-Wert.
    * @throws Throwable Any Exception from joinPoint.proceed()-Method.
    */
   private Object proceedSafely(final ProceedingJoinPoint joinPoint, final ExceptionHandling exceptionHandling) throws Throwable {
      Object result;
      try {
         // Only subclasses of Exception are caught here; Error and other Throwables reach the
         // caller unchanged.
         result = joinPoint.proceed();

      } catch (final Exception e) {
         LogUtil.error(this, e, "exception occured in class {0} method {1}", 
               joinPoint.getTarget().getClass().getName(), joinPoint.getSignature().getName());
         // The caller gets the default value in place of the exception; when no default method is
         // named, that value is null.
         result = calculateDefaultValue(joinPoint, exceptionHandling);
      }
      return result;
   }

   /**
    * Ermittlung eines Default-Wert, der ggf. bei Exception geliefert werden kann.
    * @param joinPoint {@link ProceedingJoinPoint}.
    * @param exceptionHandling Annotation.
    * @return Default-Wert.
    */
   private Object calculateDefaultValue(final ProceedingJoinPoint joinPoint, final ExceptionHandling exceptionHandling) {
      final Object result;
      // When no method name is set, no method is looked up and the result stays null.
      if (CommonUtil.isNotEmpty(exceptionHandling.defaultValueMethodName())) {
         // The method is looked up on the target instance, not on the proxy. Because it is made
         // accessible, a private default method works too.
         result = invokeMethod(joinPoint.getTarget(), exceptionHandling.defaultValueMethodName());
      } else {
         result = null;
      }
      // The default is logged even when it is null.
      LogUtil.defaultValue(this, exceptionHandling.defaultValueMethodName(), result);
      return result;
   }

   /**
    * Aufruf der übergebenen Default-Methode (ohne Parameter).
    * @param object Objekt-Instanz mit den Methodenzugriff.
    * @param methodName Methodenname.
    * @return Default-Wert.
    */
   private Object invokeMethod(final Object object, final String methodName) {
      Object result;
      // Without parameter types, only a parameterless method with this name matches. Superclasses
      // are searched as well.
      final Method method = ReflectionUtils.findMethod(object.getClass(), methodName);
      if (method != null) {
         try {
            ReflectionUtils.makeAccessible(method);
            result = ReflectionUtils.invokeMethod(method, object);
         } catch (final Exception e) {
            LogUtil.error(this, e, "exception occured calling method {0} on instance of class {1}", methodName, object.getClass().getName());
            result = null;
         }
      } else {
         LogUtil.error(this, null, "no parameterless method named \"{0}\" found on instance of class {1}", methodName, object.getClass().getName());
         result = null;
      }
      return result;
   }
}
