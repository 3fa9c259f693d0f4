package com.calvirio.printservice;

/**
 * One job of a {@link PrintJobList}: the PDF at the url, printed on the named printer.
 */
public class PrintJob {

    private String _url;
    private String _printerName;
    private int _copies;

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        _url = url;
    }

    public String getPrinterName() {
        return _printerName;
    }

    public void setPrinterName(String printerName) {
        _printerName = printerName;
    }

    public int getCopies() {
        return _copies;
    }

    public void setCopies(int copies) {
        _copies = copies;
    }
}
