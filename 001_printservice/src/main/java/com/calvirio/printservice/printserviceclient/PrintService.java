/*
 * Exposes two HTTP endpoints: one lists the names of installed printers, and the other works
 * through a list of print jobs. For each job it downloads the PDF with the caller's token, saves a
 * copy when a save directory is configured, looks up the printer by name and prints. Printing
 * sizes a zero-margin page format from the first PDF page and wraps all pages in a Book at actual
 * size. A missing printer is only logged and the loop goes on, but a printing or IO failure ends
 * the whole request.
 */
package com.calvirio.printservice.printserviceclient;

import com.seltetia.tool.util.CommonUtil;
import com.seltetia.tool.util.IOUtil;
import com.seltetia.tool.util.LogUtil;
import com.seltetia.tool.util.RestCallBuilder;
import com.seltetia.tool.util.logmethodcalls.RestService;
import com.calvirio.printservice.PrintJob;
import com.calvirio.printservice.PrintJobList;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.printing.PDFPrintable;
import org.apache.pdfbox.printing.Scaling;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@CrossOrigin
@RestService
public class PrintService {

    /**
     * Directory where printed PDFs are additionally saved; saving is skipped when empty.
     */
    @Value("${application.printPdf.path}")
    private String _printPdfPath;

    /**
     * Timestamp down to milliseconds, used as the prefix of saved file names.
     */
    private static final String DATEFORMAT = "yyyyMMdd_HHmmssSSS";

    @RequestMapping("/obtainInstalledPrinters")
    public List<String> obtainInstalledPrinters() {
        // PrinterJob.lookupPrintServices returns only the services that can print 2D graphics
        // through a PrinterJob, which is how printing happens here.
        List<String> result = Arrays.stream(PrinterJob.lookupPrintServices()).map(javax.print.PrintService::getName).collect(Collectors.toList());
        LogUtil.debug(this, "demanded printers -> {0}", result);
        return result;
    }

    @RequestMapping(value = "/receivePrintJob", method = RequestMethod.PUT)
    public void receivePrintJob(@RequestBody PrintJobList printJobList, @RequestParam(name = "token") String tokenId) {
        // init params
        Collection<PrintJob> printJobs = printJobList.getPrintJobs();
        for (PrintJob printJob : printJobs) {
            Resource resourcePdf = downloadPdf(printJob.getUrl(), tokenId);
            // Try-with-resources closes the loaded document after each job, also when printing
            // throws; the resource's stream is opened a second time for the saved copy.
            try (PDDocument currentPDDocument = PDDocument.load(resourcePdf.getInputStream())) {
                if (CommonUtil.isNotEmpty(_printPdfPath)) {
                    savePrintPdfFile(printJob, resourcePdf.getInputStream());
                }
                // The printer lookup runs again for every job, so each job can name a different
                // printer.
                javax.print.PrintService currentPrinter = findPrinter(printJob.getPrinterName());
                if (currentPrinter != null) {
                    executePrinting(printJob, currentPDDocument, currentPrinter);
                    LogUtil.debug(this, "Printjob with {0} copies, executed on {1}", printJob.getCopies(), currentPrinter.getName());
                } else {
                    LogUtil.error(this, null, "Printer not found -> {0}", printJob.getPrinterName());
                }
            } catch (PrinterException | IOException e) {
                // Throwing here stops the loop, so jobs earlier in the list stay printed and later
                // jobs are never attempted.
                throw CommonUtil.createException(e, "Error during the printing process");
            }
        }
    }

    private void executePrinting(PrintJob printJob, PDDocument currentPDDocument, javax.print.PrintService currentPrintService) throws PrinterException {
        PrinterJob currentPrinterJob = PrinterJob.getPrinterJob();
        currentPrinterJob.setPrintService(currentPrintService);
        currentPrinterJob.setCopies(printJob.getCopies());
        // Guards getPage(0) below, which needs at least one page.
        if (currentPDDocument.getNumberOfPages() > 0) {
            PageFormat pageFormat = minimizeMarginForPageFormat(currentPrinterJob, currentPDDocument.getPage(0));
            initPrintDocumentWithFixedOrientation(currentPDDocument, currentPrinterJob, pageFormat);
            currentPrinterJob.print();
        } else {
            LogUtil.info(this, "PDDocument without pages");
        }
    }

    private PageFormat minimizeMarginForPageFormat(PrinterJob printerJob, PDPage pdPage) {
        PDRectangle mediaBox = pdPage.getMediaBox();
        PageFormat defaultFormat = printerJob.defaultPage();
        double height, width;
        // Paper is always given in portrait terms and the orientation rotates it, so for landscape
        // the sides are swapped: an A4 page of 595 x 842 pt becomes paper 842 wide and 595 high,
        // which the landscape rotation turns back into a 595 x 842 page.
        if (defaultFormat.getOrientation() == PageFormat.LANDSCAPE) {
            height = mediaBox.getWidth();
            width = mediaBox.getHeight();
            LogUtil.info(this, "Size of pdf page: {0}mm w, {1}mm h (inverted because landscape orientation)", pointToMillimeters(width), pointToMillimeters(height));
        } else {
            height = mediaBox.getHeight();
            width = mediaBox.getWidth();
            LogUtil.info(this, "Size of pdf page: {0}mm w, {1}mm h", pointToMillimeters(width), pointToMillimeters(height));
        }

        // set margin
        Paper paper = new Paper();
        paper.setSize(width, height);
        // The imageable area covers the whole sheet, so the PDF page has no margin.
        paper.setImageableArea(0, 0, width, height); //reset margins to 0
        defaultFormat.setPaper(paper);

        // validatePage may shrink the size or imageable area to what the printer can handle, so
        // the returned format can differ from the one built above.
        return printerJob.validatePage(defaultFormat);
    }

    private void initPrintDocumentWithFixedOrientation(PDDocument currentPDDocument, PrinterJob currentPrinterJob, PageFormat pageFormat) {
        Book book = createBook(currentPDDocument, pageFormat);
        currentPrinterJob.setPageable(book);
    }

    private Book createBook(PDDocument currentPDDocument, PageFormat pageFormat) {
        Book book = new Book();
        // ACTUAL_SIZE prints without scaling; every page uses the format taken from the first
        // page, so pages of a different size are not resized.
        PDFPrintable pdfPrintable = new PDFPrintable(currentPDDocument, Scaling.ACTUAL_SIZE);
        book.append(pdfPrintable, pageFormat, currentPDDocument.getNumberOfPages());
        return book;
    }

    private Resource downloadPdf(String pdfUrl, String tokenId) {
        // Adds the token and a fixed file name as query parameters and reads the response body as
        // a Resource.
        RestCallBuilder restCallBuilder = new RestCallBuilder("", pdfUrl);
        restCallBuilder.withQueryParameter("token", tokenId);
        restCallBuilder.withQueryParameter("filename", "PrintService.pdf");
        return restCallBuilder.get(Resource.class);
    }

    private javax.print.PrintService findPrinter(String printerName) {
        javax.print.PrintService[] allPrinters = PrinterJob.lookupPrintServices();
        // Names must match exactly, including case; when names repeat, the first match wins, and
        // no match gives null.
        javax.print.PrintService result = Arrays.stream(allPrinters).filter(printService -> printService.getName().equals(printerName)).findFirst().orElse(null);
        LogUtil.debug(this, "printer found {0}", result != null ? result.getName() : null);
        return result;
    }

    private void savePrintPdfFile(PrintJob printJob, InputStream inputStreamPdf) {
        String datetimePrefix = new SimpleDateFormat(DATEFORMAT).format(new Date());
        // Name is timestamp, dash, copy count, so a job with 2 copies is saved as
        // "<timestamp>-2.pdf".
        String filename = datetimePrefix + "-" + printJob.getCopies() + ".pdf";
        IOUtil.writeToFile(new File(_printPdfPath, filename), inputStreamPdf);
    }

    private double pointToMillimeters(double pt) {
        // 72 points per inch and 25.4 mm per inch: 595 pt gives 595 * 25.4 / 72 ≈ 209.9 mm.
        return ((pt * 25.4) / 72.0);
    }
}
