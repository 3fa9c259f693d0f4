package com.seltetia.tool.util.logmethodcalls;

import com.seltetia.tool.util.exceptionhandling.ExceptionHandling;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

/**
 * Annotation für remote Services, d.h. Default Log-Level Info, mit Exception-Handling und Singelton-Scope
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
@Component
@ExceptionHandling
@LogMethodCalls(infoLevel = true)
@Scope(value = "singleton", proxyMode = ScopedProxyMode.TARGET_CLASS)
public @interface RemoteService {


}
