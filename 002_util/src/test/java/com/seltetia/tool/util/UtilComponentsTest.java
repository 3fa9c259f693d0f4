/*
 * Boots a Spring Boot context that scans the library package with DEBUG logging, and checks its
 * components through autowired beans. The parts under test are mail against a GreenMail SMTP
 * server, JSON conversion, SpEL expressions and controller model helpers. Two nested classes carry
 * @RemoteService, @ExceptionHandling and @Helper to trigger the library's aspects. Two tests start
 * a separate small context with ApplicationContextRunner to see behaviour without mail properties
 * or with development mode on. Results are read from return values, received mail and captured
 * standard output.
 */
package com.seltetia.tool.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.seltetia.tool.util.exceptionhandling.ExceptionHandling;
import com.seltetia.tool.util.expression.ExpressionHelper;
import com.seltetia.tool.util.expression.ExpressionValue;
import com.seltetia.tool.util.logmethodcalls.Helper;
import com.seltetia.tool.util.logmethodcalls.RemoteService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.ui.ExtendedModelMap;

/**
 * Tests of the library's Spring components and aspects in a context that scans com.seltetia.tool as the
 * print service does (L5, L7, L8, L15-L18).
 */
@SpringBootTest(properties = "logging.level.com.seltetia.tool=DEBUG")
@ExtendWith(OutputCaptureExtension.class)
class UtilComponentsTest {

    /**
     * dynamicPort makes GreenMail pick a free port when it starts. The port is read back when the
     * mail properties are registered.
     */
    private static final GreenMail SMTP = new GreenMail(new ServerSetup(0, "localhost", "smtp").dynamicPort());

    /** Scans as the print service does; the beans nested in this test are left out of a scan, so they are imported. */
    @SpringBootApplication(scanBasePackages = "com.seltetia.tool")
    @Import({Remote.class, Calculator.class})
    static class UtilTestApplication {
    }

    /**
     * Every method throws. The tests expect these calls to return null or a default value through
     * the exception handling instead of failing.
     */
    @RemoteService
    static class Remote {
        public String fail() {
            throw new IllegalStateException("kaputt");
        }

        /**
         * The named method is private and takes no parameters, yet the test expects its "Standard"
         * as the result.
         */
        @ExceptionHandling(defaultValueMethodName = "fallback")
        public String failWithDefault() {
            throw new IllegalStateException("kaputt");
        }

        /**
         * No method named "missing" exists. The call still returns null and logs "no parameterless
         * method named \"missing\"".
         */
        @ExceptionHandling(defaultValueMethodName = "missing")
        public String failWithMissingDefault() {
            throw new IllegalStateException("kaputt");
        }

        private String fallback() {
            return "Standard";
        }
    }

    @Helper
    static class Calculator {
        public int twice(int value) {
            return 2 * value;
        }
    }

    @Autowired private EmailHelper _emailHelper;
    @Autowired private JsonConverter _jsonConverter;
    @Autowired private ExpressionHelper _expressionHelper;
    @Autowired private ControllerHelper _controllerHelper;
    @Autowired private Remote _remote;
    @Autowired private Calculator _calculator;

    /**
     * The SMTP server is started here so that its port exists when the property suppliers are read
     * while the context is built.
     */
    @DynamicPropertySource
    static void mailProperties(DynamicPropertyRegistry registry) {
        SMTP.start();
        registry.add("mail.smtp.host", () -> "localhost");
        registry.add("mail.smtp.port", () -> SMTP.getSmtp().getPort());
        registry.add("mail.smtp.auth", () -> "false");
        registry.add("mail.transport.protocol", () -> "smtp");
    }

    /**
     * Stops the single server shared by all tests once they have finished.
     */
    @AfterAll
    static void stopSmtp() {
        SMTP.stop();
    }

    @Test
    void emailIsSentToEachReceiverAndAnEmptyOneIsSkipped(CapturedOutput output) throws Exception {
        // The receiver list starts with an empty string. Only one message must arrive, at the
        // other address, and the skipped "" is named in the log.
        _emailHelper.sendEmail("Betreff", "von@example.org", Arrays.asList("", "an@example.org"), "Grüße");
        MimeMessage[] messages = SMTP.getReceivedMessages();
        assertEquals(1, messages.length);
        assertEquals("an@example.org", messages[0].getAllRecipients()[0].toString());
        // Trimmed before comparing, so only the text itself is checked. The umlaut must survive
        // the trip through SMTP.
        assertEquals("Grüße", String.valueOf(messages[0].getContent()).trim());
        assertTrue(output.getOut().contains("kein Empfaenger (\"\")"));
    }

    @Test
    void emailWithoutMailPropertiesFails() {
        // A context holding only EmailHelper has no mail properties. Sending must throw, with a
        // message starting "mail properties missing!".
        new ApplicationContextRunner().withUserConfiguration(EmailHelper.class).run(context -> {
            EmailHelper emailHelper = context.getBean(EmailHelper.class);
            RuntimeException e = assertThrows(RuntimeException.class,
                    () -> emailHelper.sendEmail("s", "von@example.org", Collections.singletonList("an@example.org"), "m"));
            assertTrue(e.getMessage().startsWith("mail properties missing!"), e.getMessage());
        });
    }

    @Test
    void jsonConvertsObjectsDefaultsAndGenericTypes() {
        assertEquals("{\"a\":[1,2]}", _jsonConverter.convertToJson(Map.of("a", List.of(1, 2))));
        assertEquals(List.of(1, 2), _jsonConverter.convertToObject("[1,2]", List.class));
        // Empty input yields the given default "leer" instead of a parse result.
        assertEquals("leer", _jsonConverter.convertToObject("", String.class, "leer"));
        // The anonymous TypeReference subclass keeps the full nested generic type, so the inner
        // values come back as a list of strings.
        List<Map<String, List<String>>> values = _jsonConverter.convertToGenericObject("[{\"a\":[\"b\"]}]",
                new TypeReference<List<Map<String, List<String>>>>() {
                });
        assertEquals(List.of(Map.of("a", List.of("b"))), values);
        // Malformed JSON "{" surfaces as an unchecked RuntimeException.
        assertThrows(RuntimeException.class, () -> _jsonConverter.convertToObject("{", Map.class));
    }

    @Test
    void logUtilPrefixesMessagesAndThrowsInDevelopmentMode(CapturedOutput output) {
        // The prefix supplier is static state shared with the other tests, so it is cleared in the
        // finally block.
        LogUtil.setPrefixSupplier(() -> "[p] ");
        try {
            // {0} is filled with 42, giving "[p] Wert 42" at WARN level.
            LogUtil.productionWarning(this, "Wert {0}", 42);
        }
        finally {
            LogUtil.setPrefixSupplier(null);
        }
        assertTrue(output.getOut().contains("WARN") && output.getOut().contains("[p] Wert 42"));

        // The property calls the setter on ApplicationPropertiesProvider, which writes a static
        // flag. Development mode is then on for the whole JVM, including the main context's Remote
        // bean used below.
        new ApplicationContextRunner().withPropertyValues("application.developmentMode=true")
                .withUserConfiguration(ApplicationPropertiesProvider.class).run(context -> {
                    try {
                        assertThrows(IllegalStateException.class, () -> LogUtil.productionWarning(this, "Wert {0}", 42));
                        assertThrows(IllegalStateException.class, () -> LogUtil.productionError(this, null, "Fehler"));
                        // In development mode the handled call rethrows the IllegalStateException
                        // instead of returning null.
                        assertThrows(IllegalStateException.class, () -> _remote.fail());
                    }
                    finally {
                        // Resetting the static flag in finally keeps development mode from leaking
                        // into later tests.
                        context.getBean(ApplicationPropertiesProvider.class).setDevelopmentMode(false);
                    }
                });
    }

    @Test
    void exceptionsAreHandledWithDefaultValues(CapturedOutput output) {
        // No default method is named, so the result is null. With "fallback" named the result is
        // "Standard", and with a missing method it is null again.
        assertNull(_remote.fail());
        assertEquals("Standard", _remote.failWithDefault());
        assertNull(_remote.failWithMissingDefault());
        assertTrue(output.getOut().contains("exception occured in class " + Remote.class.getName() + " method fail"));
        assertTrue(output.getOut().contains("no parameterless method named \"missing\""));
    }

    @Test
    void methodCallsAreLoggedWithDuration(CapturedOutput output) {
        assertEquals(4, _calculator.twice(2));
        assertTrue(output.getOut().lines().anyMatch(line -> line.contains("DEBUG") && line.contains("Ausfuehrung der Methode twice begonnen")));
        // The completion line must end with the duration in milliseconds, such as "(3ms)".
        assertTrue(output.getOut().lines().anyMatch(line -> line.contains("DEBUG") && line.matches(".*Methode twice erfolgreich abgeschlossen \\(\\d+ms\\)")));
        _remote.failWithDefault();
        // A @RemoteService call is logged at INFO, unlike the DEBUG line of the @Helper bean.
        assertTrue(output.getOut().lines().anyMatch(line -> line.contains("INFO") && line.contains("Ausfuehrung der Methode failWithDefault begonnen")));
    }

    @Test
    void expressionIsEvaluatedWithNamedValues() {
        ExpressionValue name = new ExpressionValue() {
            public String getName() {
                return "name";
            }

            public Object getValue() {
                return "Welt";
            }
        };
        // #{name} is replaced by the value "Welt", giving "Hallo Welt".
        assertEquals(Optional.of("Hallo Welt"), _expressionHelper.parseExpression("Hallo #{name}", () -> List.of(name)));
        // A single expression keeps its type: "Welt".length() gives the Integer 4, not a string.
        assertEquals(Optional.of(4), _expressionHelper.parseExpression("#{name.length()}", () -> List.of(name)));
        // An unknown name and an unclosed #{ both give an empty Optional instead of an exception.
        assertEquals(Optional.empty(), _expressionHelper.parseExpression("Hallo #{unbekannt}", () -> List.of(name)));
        assertEquals(Optional.empty(), _expressionHelper.parseExpression("Hallo #{name", () -> List.of(name)));
    }

    @Test
    void controllerHelperFillsModelAndConvertsToJson() {
        ExtendedModelMap model = new ExtendedModelMap();
        // One call fills both model attributes: pathValue as the list ["Start"] and title as
        // "Start".
        _controllerHelper.addPath("Start", model);
        assertEquals(List.of("Start"), model.getAttribute("pathValue"));
        assertEquals("Start", model.getAttribute("title"));
        assertEquals("[\"a\"]", _controllerHelper.convertToJson(List.of("a")));
    }
}
