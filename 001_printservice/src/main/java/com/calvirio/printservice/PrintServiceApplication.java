/*
 * Starts the Spring Boot application, scanning components in both the print service package and
 * the shared tool package, with class-based AspectJ proxies enabled.
 */
package com.calvirio.printservice;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

@SpringBootApplication(scanBasePackages = {"com.calvirio.printservice", "com.seltetia.tool"})
@EnableAspectJAutoProxy(proxyTargetClass = true)
public class PrintServiceApplication {

    public static void main(String[] args) {
        SpringApplication.run(PrintServiceApplication.class, args);
    }
}
