/*
 * Packs a name-to-bytes map into an in-memory zip archive and unpacks one back into a map. On an
 * IOException it throws what CommonUtil.createException builds.
 */
package com.seltetia.tool.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    public static byte[] createZip(Map<String, byte[]> zipData) {
        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
        try (ZipOutputStream zipStream = new ZipOutputStream(dataStream)){
            // Entries are written in the map's iteration order; an empty map gives an archive with
            // no entries.
            for (Map.Entry<String, byte[]> fileEntry : zipData.entrySet()) {
                zipStream.putNextEntry(new ZipEntry(fileEntry.getKey()));
                zipStream.write(fileEntry.getValue());
                zipStream.closeEntry();
                zipStream.flush();
            }
        } catch (IOException e) {
            throw CommonUtil.createException(null, "error creating zip file");
        }
        // Read only after the try block has closed the zip stream, which writes the archive's
        // central directory.
        return dataStream.toByteArray();
    }

    public static Map<String, byte[]> readZip(byte[] zipData) {
        Map<String, byte[]> result = new HashMap<>();
        try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(zipData))){
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                // ZipInputStream ends its data at each entry's end, so this reads one entry; a
                // duplicate name overwrites the earlier bytes.
                result.put(entry.getName(), IOUtil.convertToByteArray(zipInputStream));
            }
        } catch (IOException e) {
            throw CommonUtil.createException(null, "error reading zip file");
        }
        return result;
    }
}
