package com.seltetia.tool.util.logmethodcalls;

import com.seltetia.tool.util.LogUtil;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;

/**
 * AOP zum Loggen von Methodenaufrufen mit der Ausführungszeit.
 * Die Verarbeitung wird auf Grund der eingesetzten Pointcuts für alle Methoden der annotierten Klassen
 * oder einer annotierten Methode aktiviert.
 */
@Aspect
@Component
@Lazy
public class LogMethodCallsAspect {

   /**
    * Loggen für eine Methode mit LogMethodCalls-Annotation.
    * @param joinPoint {@link ProceedingJoinPoint}.
    * @param logMethodCallsAnnotation LogMethodCalls-Annotation.
    * @return Ergebnis des Methodenaufrufs.
    * @throws Throwable Any Exception from joinPoint.proceed()-Method.
    */
   @Around("@annotation(logMethodCallsAnnotation)")
   public Object annotationOnMethod(final ProceedingJoinPoint joinPoint, final LogMethodCalls logMethodCallsAnnotation) throws Throwable {

      return logMethodCall(joinPoint, logMethodCallsAnnotation);
   }

   /**
    * Loggen für Methoden in einer Klasse mit LogMethodCalls-Annotation, wenn für die jeweilige Method nicht ausdrücklich
    * eine LogMethodCalls-Annotation angegeben ist.
    * @param joinPoint {@link ProceedingJoinPoint}.
    * @param logMethodCallsAnnotation LogMethodCalls-Annotation.
    * @return Ergebnis des Methodenaufrufs.
    * @throws Throwable Any Exception from joinPoint.proceed()-Method.
    */
   @Around("@within(logMethodCallsAnnotation) && !@annotation(LogMethodCalls) && com.seltetia.tool.util.AspectUtil.anyPublicMethod()")
   public Object annotationOnTypeDirect(final ProceedingJoinPoint joinPoint, final LogMethodCalls logMethodCallsAnnotation) throws Throwable {

      // Methods with their own @LogMethodCalls are excluded, so their annotation's level applies
      // and the call is logged only once.
      return logMethodCall(joinPoint, logMethodCallsAnnotation);
   }

   /**
    * Loggen für Methoden in einer Klasse, für die eine Annotation angegeben wurde, die ihrerseits mit
    * der LogMethodCalls-Annotation versehen ist, wenn für die jeweilige Methode nicht ausdrücklich eine
    * LogMethodCalls-Annotation angegeben ist.
    * @param joinPoint {@link ProceedingJoinPoint}.
    * @return Ergebnis des Methodenaufrufs.
    * @throws Throwable Any Exception from joinPoint.proceed()-Method.
    */
   @Around("within(@(@LogMethodCalls *) *) && !@annotation(LogMethodCalls) && com.seltetia.tool.util.AspectUtil.anyPublicMethod()")
   public Object annotationOnTypeInheritedFromOtherAnnotation(final ProceedingJoinPoint joinPoint) throws Throwable {


      // The class carries @LogMethodCalls only through another annotation, so it is searched as a
      // meta-annotation. For RemoteService, this yields infoLevel = true.
      LogMethodCalls logMethodCallsAnnotation = AnnotationUtils.findAnnotation(joinPoint.getTarget().getClass(), LogMethodCalls.class);

      return logMethodCall(joinPoint, logMethodCallsAnnotation);
   }

   private Object logMethodCall(final ProceedingJoinPoint joinPoint, final LogMethodCalls annotation) throws Throwable {
      final String methodName = joinPoint.getSignature().getName();
      // The start message is written before proceeding, so it appears even when the method throws.
      log(annotation, joinPoint.getTarget(), "Ausfuehrung der Methode {0} begonnen", methodName);

      final long start = System.currentTimeMillis();
      // If the method throws, no end message or duration is logged, and the exception propagates
      // unchanged.
      final Object result = joinPoint.proceed();
      // This is wall-clock time in milliseconds; for example, start 1000 and end 1250 give 250ms.
      final long dur = System.currentTimeMillis() - start;
      log(annotation, joinPoint.getTarget(), "Ausfuehrung der Methode {0} erfolgreich abgeschlossen ({1}ms)", methodName, dur);

      return result;
   }

   private void log(final LogMethodCalls annotation, final Object src, final String msg, final Object... params) {

      // Both the start and end messages of one call use the same level.
      if (annotation.infoLevel()) {
         LogUtil.info(src, msg, params);
      } else {
         LogUtil.debug(src, msg, params);
      }
   }
}
