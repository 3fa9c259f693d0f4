/*
 * Builds a CSV document in memory as UTF-8 bytes, with the header line first and then each row in
 * list order.
 */
package com.seltetia.tool.util;

import static com.seltetia.tool.util.CommonUtil.createException;

import com.opencsv.CSVWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Provides util methods for handling with CSV.
 * 
 */
public class CsvUtil {
	
	public static byte[] generateCsv(String[] header, List<String[]> rows) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// The writers must be closed before toByteArray so their buffered text reaches the byte
		// stream; the try-with-resources closes them.
		try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
			 CSVWriter csvWriter = new CSVWriter(outputStreamWriter, ';', '"', '"', "\n")) {
			csvWriter.writeNext(header);
			rows.forEach(csvWriter::writeNext);
		}
		catch (IOException e) {
			throw createException(null, "error creating csv");
		}
		return outputStream.toByteArray();
	}

}
