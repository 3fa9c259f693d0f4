package com.seltetia.tool.util.logmethodcalls;

import com.seltetia.tool.util.exceptionhandling.ExceptionHandling;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Primary;
import org.springframework.web.bind.annotation.RestController;

/**
 * Annotation für REST-Services, d.h. Default Log-Level Info und mit Exception-Handling
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
@RestController
@ExceptionHandling
@LogMethodCalls(infoLevel = true)
@Primary
public @interface RestService {

}
