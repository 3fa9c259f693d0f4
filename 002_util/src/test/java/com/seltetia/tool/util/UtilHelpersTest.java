/*
 * Tests the library's static helpers and small value types without Spring. The areas covered are
 * cipher, concurrency, CSS, CSV, file and URL I/O, multi-valued maps and sets, Path,
 * CommonIdentity, OperatingSystem, RestCallBuilder, XML parsing and marshalling, and zip. A local
 * JDK HttpServer shared by all tests echoes each request back as one line and also stores it in a
 * static field. Because of that stored copy, even a PUT that gets no response body can be checked.
 * File tests work in a JUnit temporary directory.
 */
package com.seltetia.tool.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.w3c.dom.Document;

/**
 * Tests of the library's static helpers and value types (L1-L4, L6, L9-L14).
 */
class UtilHelpersTest {

    private static HttpServer _server;
    private static String _baseUrl;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private static volatile String _lastRequest;

    /**
     * JUnit injects a fresh temporary directory for each test and deletes it afterwards.
     */
    @TempDir
    File _tempDir;

    /** Echoes method, raw path, raw query, Authorization header and body of each request; PUT gets no body back. */
    @BeforeAll
    static void startServer() throws Exception {
        _server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        _server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Format "METHOD rawPath?rawQuery Authorization body". A missing query or header
            // becomes "null" through string concatenation, so a bare GET to /x reads "GET /x?null
            // null ".
            _lastRequest = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + "?"
                    + exchange.getRequestURI().getRawQuery() + " " + exchange.getRequestHeaders().getFirst("Authorization") + " " + body;
            byte[] answer = CommonUtil.convertToByteArray(_lastRequest);
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            // A length of -1 means the PUT answer has no body, so a PUT's request is only visible
            // through _lastRequest.
            exchange.sendResponseHeaders(200, "PUT".equals(exchange.getRequestMethod()) ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        _server.start();
        _baseUrl = "http://localhost:" + _server.getAddress().getPort();
    }

    @AfterAll
    static void stopServer() {
        _server.stop(0);
    }

    @Test
    void cipherEncryptsAndDecryptsStringsAndBytes() {
        byte[] key = CommonUtil.convertToByteArray("0123456789abcdef");
        String encrypted = CipherUtil.encrypt("geheim", key);
        assertNotEquals("geheim", encrypted);
        assertEquals("geheim", CipherUtil.decrypt(encrypted, key));
        // The byte-array overloads round-trip as well: {1, 2, 3} comes back unchanged.
        assertArrayEquals(new byte[] {1, 2, 3}, CipherUtil.decrypt(CipherUtil.encrypt(new byte[] {1, 2, 3}, key), key));
    }

    @Test
    void concurrencyRunsSuppliersCommandsConsumersAndFunctions() throws Exception {
        // The supplier result comes back as a Future, and get() waits for it.
        assertEquals("x", ConcurrencyUtil.processConcurrentSupplier(() -> "x").get());
        CountDownLatch latch = new CountDownLatch(1);
        ConcurrencyUtil.processConcurrentCommand(latch::countDown);
        // Fails if the command has not run within 5 seconds.
        assertTrue(latch.await(5, TimeUnit.SECONDS));

        List<Integer> values = Arrays.asList(1, 2, 3, 4);
        List<Future<Integer>> futures = ConcurrencyUtil.processConcurrentFunction(values, value -> value * 10);
        // Futures keep the input order: index 2 holds 3 × 10 = 30.
        assertEquals(30, futures.get(2).get());
        assertEquals(Arrays.asList(2, 4, 6, 8), ConcurrencyUtil.processConcurrentBlockingFunction(values, value -> value * 2));
        // The filtered values keep their input order: 2 and 4.
        assertEquals(Arrays.asList(2, 4), ConcurrencyUtil.filterConcurrentBlocking(values, value -> value % 2 == 0));
        ConcurrentLinkedQueue<Integer> consumed = new ConcurrentLinkedQueue<>();
        ConcurrencyUtil.processConcurrentBlockingConsumer(values, consumed::add);
        // The consumers may run in any order, so the consumed values are sorted before comparing.
        assertEquals(values, consumed.stream().sorted().collect(Collectors.toList()));
    }

    @Test
    void cssStringIsParsedAndWritten() {
        Map<String, String> css = CssUtil.parseCssString(" color: red ;width:10px;background:url(http://x/y.png);broken;;");
        assertEquals(Map.of("color", "red", "width", "10px", "background", "url(http://x/y.png)"), css);
        // The TreeMap sorts keys so the output order is fixed. Each declaration is written
        // name:value; without spaces.
        assertEquals("background:url(http://x/y.png);color:red;width:10px;", CssUtil.writeCssString(new TreeMap<>(css)));
    }

    @Test
    void csvIsWrittenWithSemicolons() {
        byte[] csv = CsvUtil.generateCsv(new String[] {"name", "ort"}, Collections.singletonList(new String[] {"Müller", "a;b"}));
        // Every field is quoted and separated by ';', and each row ends with \n. The ';' inside
        // the quoted "a;b" stays in its field.
        assertEquals("\"name\";\"ort\"\n\"Müller\";\"a;b\"\n", CommonUtil.convertToString(csv));
    }

    @Test
    void ioWritesCopiesReadsAndDeletesFiles() throws Exception {
        File folder = new File(_tempDir, "a/b");
        File file = new File(folder, "data.txt");
        // Folders a/b do not exist yet in the fresh temporary directory, so writing the file must
        // create them.
        IOUtil.writeToFile(file, CommonUtil.convertToByteArray("inhalt"));
        assertEquals("txt", IOUtil.getFileExtension(file.getPath()));
        assertTrue(IOUtil.isDirectory(folder.getPath()));
        assertFalse(IOUtil.isDirectory(file.getPath()));
        assertEquals("inhalt", CommonUtil.convertToString(IOUtil.loadBytesFromFile(file)));
        // A missing file yields an empty array rather than an exception.
        assertEquals(0, IOUtil.loadBytesFromFile(new File(_tempDir, "missing")).length);

        ByteArrayResource resource = new ByteArrayResource(CommonUtil.convertToByteArray("kopie"));
        assertEquals("kopie", IOUtil.getContentAsString(resource));
        // Returns the path of the written copy, inside a folder c that does not exist beforehand.
        String copy = IOUtil.copyFile(resource, new File(_tempDir, "c").getPath(), "copy.txt");
        assertEquals("kopie", Files.readString(new File(copy).toPath()));
        boolean[] closed = {false};
        // The lambda supplies a stream whose close only records that it was called, which shows
        // copyFile closes the stream it opened.
        IOUtil.copyFile(() -> new ByteArrayInputStream(new byte[] {1}) {
            @Override
            public void close() {
                closed[0] = true;
            }
        }, new File(_tempDir, "c").getPath(), "closed.bin");
        assertTrue(closed[0]);
        File temp = new File(_tempDir, "temp/t.txt");
        IOUtil.writeToTempFile(temp, resource);
        assertEquals("kopie", Files.readString(temp.toPath()));

        // Folder a still holds b/data.txt, so the delete must remove non-empty folders.
        IOUtil.deleteFile(new File(_tempDir, "a"));
        assertFalse(new File(_tempDir, "a").exists());
        // close throws here. The test only passes if closeSilent keeps the exception from reaching
        // the caller.
        IOUtil.closeSilent(() -> {
            throw new IllegalStateException("close failed");
        });
    }

    @Test
    void ioLoadsBytesFromUrl() {
        // No query, no Authorization header and no body give "GET /x?null null " with a trailing
        // space.
        assertEquals("GET /x?null null ", CommonUtil.convertToString(IOUtil.loadBytesFromUrl(_baseUrl + "/x")));
        // A refused connection on port 1 and an empty URL both yield an empty array rather than an
        // exception.
        assertEquals(0, IOUtil.loadBytesFromUrl("http://localhost:1/none").length);
        assertEquals(0, IOUtil.loadBytesFromUrl("").length);
    }

    @Test
    void multiMapAndMultiSetCountValuesPerKey() {
        MultiMap<String, Integer> multiMap = new MultiMap<>();
        multiMap.add("a", 1);
        multiMap.addAll("a", Arrays.asList(2, 3));
        // Removes only value 2, leaving 1 and 3 in their order.
        multiMap.remove("a", 2);
        assertEquals(Arrays.asList(1, 3), multiMap.getValues("a"));
        multiMap.remove("a", 1);
        multiMap.remove("a", 3);
        // Removing the last value of "a" removes the key too, so no values remain.
        assertTrue(multiMap.getValues().isEmpty());

        MultiSet<String> multiSet = new MultiSet<>();
        multiSet.add("x", 3);
        // 3 − 1 leaves 2. Removing 2 more brings the count to zero, and the key disappears from
        // getCounts.
        multiSet.removeOne("x");
        assertEquals(2, multiSet.getCount("x"));
        multiSet.remove("x", 2);
        assertFalse(multiSet.getCounts().containsKey("x"));
    }

    @Test
    void valueTypes() {
        Path<String> path = new Path<>("a", "b", "c");
        // createSubPath drops the head, so [a, b, c] becomes [b, c]. getTail is the last element,
        // c.
        assertEquals(new Path<>("b", "c"), path.createSubPath());
        assertEquals("c", path.getTail());
        // The sub path of a one-element path is empty and has no head.
        assertTrue(new Path<>("a").createSubPath().obtainHead().isEmpty());
        // createVariation hands the elements to the lambda, which appends d, giving [a, b, c, d].
        assertEquals(new Path<>("a", "b", "c", "d"), path.createVariation(elements -> elements.add("d")));

        assertEquals(new CommonIdentity("a", 1), new CommonIdentity("a", 1));
        assertEquals(new CommonIdentity("a", 1).hashCode(), new CommonIdentity("a", 1).hashCode());
        // Argument order counts: ("a", 1) and (1, "a") are not equal.
        assertNotEquals(new CommonIdentity("a", 1), new CommonIdentity(1, "a"));

        ValueWrapper<String> handled = new ValueWrapper<>();
        // handle calls the handler method that matches the constant, here windows(). A
        // ValueWrapper holds the result because the anonymous class cannot assign a local
        // variable.
        OperatingSystem.WINDOWS.handle(new OperatingSystem.OperatingSystemHandler() {
            public void linux() {
                handled.setValue("linux");
            }

            public void windows() {
                handled.setValue("windows");
            }
        });
        assertEquals("windows", handled.getValue());
    }

    @Test
    void restCallsCarryParametersVariablesHeadersAndBodies() {
        // {id} is filled with "a b", which is sent encoded as a%20b. The & in the query value is
        // sent as %26. Basic authentication sends "Basic " plus the Base64 of "user:pw".
        RestCallBuilder get = new RestCallBuilder(_baseUrl, "/items/{id}")
                .withUrlVariable("id", "a b")
                .withQueryParameter("q", "x&y")
                .withBasicAuthentication("user", "pw");
        // The trailing space stands for the empty GET body.
        assertEquals("GET /items/a%20b?q=x%26y Basic " + CommonUtil.encodeBase64("user:pw") + " ", get.get(String.class));
        // The UTF-8 string converter sends "Grüße" unchanged, and the echo shows it arrived
        // intact.
        assertEquals("POST /p?null null Grüße", new RestCallBuilder(_baseUrl, "/p")
                .withCustomHttpMessageConverter(new StringHttpMessageConverter(StandardCharsets.UTF_8)).post("Grüße", String.class));
        // The header is sent exactly as given. put returns nothing, so the request is checked
        // through _lastRequest.
        new RestCallBuilder(_baseUrl, "/put").withHeaderParameter("Authorization", "token").put("neu");
        assertEquals("PUT /put?null token neu", _lastRequest);
    }

    @Test
    void xmlIsParsedSearchedAndWrittenWithoutExternalEntities() throws Exception {
        // A file in the temporary directory that the document's DOCTYPE declares as an external
        // entity.
        File secret = new File(_tempDir, "secret.txt");
        Files.writeString(secret.toPath(), "geheim");
        Document document = XmlUtil.parseDocument("<!DOCTYPE r [<!ENTITY x SYSTEM \"" + secret.toURI() + "\">]>"
                + "<r><a>&x;</a><b/><a/></r>");
        assertEquals(2, XmlUtil.findElements("a", document).size());
        // The entity reference &x; yields empty text, so the file's content was not read into the
        // document.
        assertEquals("", XmlUtil.findElements("a", document).get(0).getTextContent());
        // The root has three child elements: a, b and a.
        assertEquals(3, XmlUtil.getChildElements(document.getDocumentElement()).size());
        XmlUtil.removeElementsFromDocument("a", document);
        String written = CommonUtil.convertToString(XmlUtil.writeDocument(document));
        // After both a elements are removed, the written document ends in <r><b/></r>.
        assertTrue(written.endsWith("<r><b/></r>"), written);
        // A DOCTYPE that points to a DTD file which does not exist still parses.
        assertEquals("r", XmlUtil.parseDocument("<!DOCTYPE r SYSTEM \"r.dtd\"><r/>").getDocumentElement().getTagName());
    }

    @XmlRootElement
    @XmlAccessorType(XmlAccessType.FIELD)
    static class Letter {
        @XmlJavaTypeAdapter(UpperCaseAdapter.class)
        String _text;
    }

    /** Has no default constructor, so JAXB can only use the instance handed to the marshaller. */
    static class UpperCaseAdapter extends XmlAdapter<String, String> {
        private final Locale _locale;

        UpperCaseAdapter(Locale locale) {
            _locale = locale;
        }

        /**
         * unmarshal lowercases and marshal uppercases, both with the given locale, so "hallo"
         * becomes "HALLO" and comes back as "hallo".
         */
        public String unmarshal(String value) {
            return value.toLowerCase(_locale);
        }

        public String marshal(String value) {
            return value.toUpperCase(_locale);
        }
    }

    @Test
    void xmlMarshallerUsesScannedClassesAndAdapters() {
        // The empty braces create an anonymous subclass. The marshaller gets the package to scan
        // and the adapter instance to use.
        XmlMarshaller<Letter> marshaller = new XmlMarshaller<>(List.of("com.seltetia.tool.util"), List.of(new UpperCaseAdapter(Locale.GERMAN))) {
        };
        Letter letter = new Letter();
        letter._text = "hallo";
        String xml = marshaller.marshal(letter);
        // The element is named after the field, and the adapter uppercased its text.
        assertTrue(xml.contains("<_text>HALLO</_text>"), xml);
        assertEquals("hallo", marshaller.unmarshal(new ByteArrayInputStream(CommonUtil.convertToByteArray(xml)))._text);
    }

    @Test
    void zipIsCreatedAndRead() {
        // An entry inside a folder with empty content is read back too, giving 2 entries.
        Map<String, byte[]> zip = ZipUtil.readZip(ZipUtil.createZip(Map.of("a.txt", new byte[] {1}, "b/c.txt", new byte[0])));
        assertEquals(2, zip.size());
        assertArrayEquals(new byte[] {1}, zip.get("a.txt"));
    }
}
