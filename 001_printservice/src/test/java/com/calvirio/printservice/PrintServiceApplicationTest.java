/*
 * Starts the whole print service on a random port and drives it over HTTP with TestRestTemplate. A
 * local JDK HttpServer serves a generated two-page PDF and records the query string of each
 * download. Before the context starts, the copy folder property is pointed at a fresh temporary
 * directory, so the tests can see which copies the service writes. Printed output is checked by
 * polling the printer's output folder, and log lines are checked in captured standard output.
 */
package com.calvirio.printservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Tests of the running print service (P1-P4) on the printer stand-in: queue PDF of stubs/pdf-printer.sh.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class PrintServiceApplicationTest {

    /** cups-pdf's output folder, as stubs/pdf-printer.sh sets it. */
    private static final File PRINTED_FOLDER = new File("/var/spool/cups-pdf/out");

    /**
     * Filled on the server's handler thread and read on the test thread, so a copy-on-write list
     * is used and reads see complete adds.
     */
    private static final List<String> QUERIES = new CopyOnWriteArrayList<>();
    private static File _copyFolder;
    private static HttpServer _pdfServer;
    private static String _pdfServerUrl;

    @Autowired private TestRestTemplate _restTemplate;

    /**
     * Runs while the Spring context is being built, so the property and the static folder field
     * exist before any test. The registry takes a supplier, so the path is read lazily.
     */
    @DynamicPropertySource
    static void copyFolder(DynamicPropertyRegistry registry) throws Exception {
        _copyFolder = Files.createTempDirectory("copies").toFile();
        registry.add("application.printPdf.path", _copyFolder::getPath);
    }

    /** Serves a two-page PDF at /doc.pdf and 404 elsewhere. */
    @BeforeAll
    static void startPdfServer() throws Exception {
        // Builds the PDF once in memory with two blank pages, so that every request is answered
        // with the same bytes and the printed page count can be checked against 2.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.addPage(new PDPage());
            document.save(pdf);
        }
        // Port 0 lets the system choose a free port. The real port is read back into _pdfServerUrl
        // once the server has started.
        _pdfServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        _pdfServer.createContext("/", exchange -> {
            // getQuery is the decoded query, or null when there is none. A null entry simply never
            // matches the assertion on it.
            QUERIES.add(exchange.getRequestURI().getQuery());
            boolean found = exchange.getRequestURI().getPath().equals("/doc.pdf");
            // A content length of -1 means no body, so a 404 sends headers only. A 200 declares
            // the exact PDF size before the bytes are written.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? pdf.size() : -1);
            exchange.getResponseBody().write(found ? pdf.toByteArray() : new byte[0]);
            exchange.close();
        });
        _pdfServer.start();
        _pdfServerUrl = "http://localhost:" + _pdfServer.getAddress().getPort();
    }

    @AfterAll
    static void stopPdfServer() {
        _pdfServer.stop(0);
    }

    private ResponseEntity<Void> print(Object... jobs) {
        // Serialised as JSON {"printJobs":[...]}, the property PrintJobList exposes through
        // getPrintJobs. Plain maps stand for the jobs, and Arrays.asList keeps their order.
        Map<String, Object> body = Map.of("printJobs", Arrays.asList(jobs));
        return _restTemplate.exchange("/receivePrintJob?token=T", HttpMethod.PUT, new HttpEntity<>(body), Void.class);
    }

    /**
     * File.list gives null for a missing or unreadable folder, which becomes an empty set. The set
     * is a mutable HashSet so that removeAll can change it later.
     */
    private static Set<String> list(File folder) {
        String[] names = folder.list();
        return names == null ? new HashSet<>() : new HashSet<>(Arrays.asList(names));
    }

    @Test
    void installedPrintersAreListedAndTheCallIsLogged(CapturedOutput output) {
        List<?> printers = _restTemplate.getForObject("/obtainInstalledPrinters", List.class);
        assertTrue(printers.contains("PDF"), String.valueOf(printers));
        // Only an INFO line whose end is the message followed by a duration such as "(12ms)"
        // counts.
        assertTrue(output.getOut().lines().anyMatch(line -> line.contains("INFO")
                && line.matches(".*Methode obtainInstalledPrinters erfolgreich abgeschlossen \\(\\d+ms\\)")));
    }

    @Test
    void jobsArePrintedOnTheirPrinterAndAnUnknownPrinterPrintsNothing(CapturedOutput output) throws Exception {
        String url = _pdfServerUrl + "/doc.pdf";
        // Snapshot taken first so that files left by earlier runs or tests are not counted as new
        // output.
        Set<String> printedBefore = list(PRINTED_FOLDER);
        ResponseEntity<Void> response = print(Map.of("url", url, "printerName", "PDF", "copies", 2),
                Map.of("url", url, "printerName", "Unbekannt", "copies", 1));

        assertEquals(200, response.getStatusCodeValue());
        // The download must carry exactly the token T given to /receivePrintJob followed by
        // filename=PrintService.pdf. Any other order or extra parameter fails.
        assertTrue(QUERIES.contains("token=T&filename=PrintService.pdf"), String.valueOf(QUERIES));
        // Only the lengths of the digit groups are checked (8 and 9). The "-2" suffix lines up
        // with copies 2 of the job for printer PDF.
        assertTrue(list(_copyFolder).stream().anyMatch(name -> name.matches("\\d{8}_\\d{9}-2\\.pdf")), String.valueOf(list(_copyFolder)));
        assertTrue(output.getOut().contains("Printer not found -> Unbekannt"));

        Set<String> printed = list(PRINTED_FOLDER);
        // Waits up to 120 × 500 ms = 60 s for the number of files in the output folder to change.
        for (int wait = 0; wait < 120 && printed.size() == printedBefore.size(); wait++) {
            Thread.sleep(500);
            printed = list(PRINTED_FOLDER);
        }
        printed.removeAll(printedBefore);
        // Exactly one new file is expected. The job for the unknown printer must add none.
        assertEquals(1, printed.size(), String.valueOf(printed));
        File printedFile = new File(PRINTED_FOLDER, printed.iterator().next());
        int pages = -1;
        // pages stays -1 until a load succeeds, so waiting up to 20 × 500 ms = 10 s for a readable
        // file fails below with -1 if the file never becomes readable.
        for (int wait = 0; wait < 20 && pages < 0; wait++) {
            try (PDDocument document = PDDocument.load(printedFile)) {
                pages = document.getNumberOfPages();
            }
            catch (IOException e) {
                Thread.sleep(500); // cups-pdf may still be writing
            }
        }
        assertEquals(2, pages);
    }

    @Test
    void aFailedDownloadIsHandledAndNothingIsPrinted(CapturedOutput output) throws Exception {
        Set<String> copiesBefore = list(_copyFolder);
        ResponseEntity<Void> response = print(Map.of("url", _pdfServerUrl + "/missing.pdf", "printerName", "PDF", "copies", 1));

        // A 404 from the PDF server still yields 200 here. The service logs the exception itself
        // instead of passing it on.
        assertEquals(200, response.getStatusCodeValue());
        assertTrue(output.getOut().contains("exception occured in class com.calvirio.printservice.printserviceclient.PrintService method receivePrintJob"));
        // Comparing whole snapshots shows that the failed download left no copy behind.
        assertEquals(copiesBefore, list(_copyFolder));
    }
}
