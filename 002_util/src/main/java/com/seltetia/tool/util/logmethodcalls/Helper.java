package com.seltetia.tool.util.logmethodcalls;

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
 * Annotation für Hilfsklassen, d.h. automatisch Debug Log-Level und Singelton-Scope
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
@Component
@LogMethodCalls
@Scope(value = "singleton", proxyMode = ScopedProxyMode.TARGET_CLASS)
public @interface Helper {


}
