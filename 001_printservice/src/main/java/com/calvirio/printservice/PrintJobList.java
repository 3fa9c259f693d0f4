package com.calvirio.printservice;

import java.util.Collection;

/**
 * The body of PUT /receivePrintJob: the jobs to print.
 */
public class PrintJobList {

    private Collection<PrintJob> _printJobs;

    public Collection<PrintJob> getPrintJobs() {
        return _printJobs;
    }

    public void setPrintJobs(Collection<PrintJob> printJobs) {
        _printJobs = printJobs;
    }
}
