package com.seltetia.tool.util;

import static com.seltetia.tool.util.CommonUtil.createException;
import static com.seltetia.tool.util.CommonUtil.isNotEmpty;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.Consumer;

import org.springframework.core.io.InputStreamSource;
import org.springframework.core.io.Resource;

/**
 * Stellt Hilfsmethoden fuer Datei- und Stream-Operationen bereit.
 *
 */
public abstract class IOUtil {

    private IOUtil() {
        // allgemeinen default Konstruktor verhindern
    }

     /**
     * Permet de récupérer l'extension d'un fichier
     * @param filePath fichier à inspecter
     */
    public static String getFileExtension(String filePath) {
        return Files.getFileExtension(filePath);
    }

    /**
     * Diese Methode ist in der Lage auf einem String-Wert zu prüfen ob es sich um ein File Directory handelt
     * @param filePath Pfad des Fiels das an diese Methode übergeben werden soll
     * @return TRUE wenn es sich um ein File Directory handelt ansonsten FALSE
     */
    public static boolean isDirectory(String filePath) {
        boolean result = false;

        if (isNotEmpty(filePath)) {
            File file = new File(filePath);
            result = file.isDirectory();
        }

        return result;
    }

    /**
     * Convertir le nombre de Byte en MegaByte
     * @param fileSize taille du fichier en byte
     */
    public static double convertByteToMegaByte(int fileSize) {
        return fileSize / 1024.0 / 1024.0;
    }

    /**
     * Liest den Inhalt aus dem InputStreamSource bereich und liefert ihn als byte Array.
     * @param inputStreamSource die zu lesende Resource
     * @return byte[] mit dem Inhalt des InputStreamSource (leer bei Fehler)
     */
    public static byte[] getContent(InputStreamSource inputStreamSource) {
        byte[] result;
        try (InputStream stream = inputStreamSource.getInputStream()) {
            result = convertToByteArray(stream);
            }
        catch (IOException e) {
            LogUtil.error(IOUtil.class, e, "error reading data from input stream");
            result = new byte[0];
        }
        return result;
    }

    /**
     * Liest den Inhalt aus dem InputStreamSource bereich und liefert ihn als String.
     * @param resource die zu lesende Resource
     * @return Inhalt des InputStreamSource (leer bei Fehler)
     */
    public static String getContentAsString(Resource resource)  {
        byte[] content = getContent(resource);
        return new String(content, Charsets.UTF_8);
    }

    /**
     * Kopiert den Inhalt des InputStreamSource in den übergebenen InputStreamConsumer.
     * @param inputStreamSource die zu lesende Resource
     * @param inputStreamConsumer der Consumer
     */
    public static void writeToConsumer(InputStreamSource inputStreamSource, final Consumer<InputStream> inputStreamConsumer) {
        try (InputStream stream = inputStreamSource.getInputStream()) {
            inputStreamConsumer.accept(stream);
        }
        catch (IOException e) {
            LogUtil.error(IOUtil.class, e, "error reading data from input stream");
        }
    }

    /**
     * Liest vollständig den inputStream aus und liefert ihn als bytes().
     * @param inputStream der auszulesende Stream (wird nicht geschlossen)
     * @return byte Array
     * @throws IOException Error bei auslesen des inputstream
     */
    public static byte[] convertToByteArray(InputStream inputStream) throws IOException {
        byte[] data = new byte[1024];
        int bytesRead;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        while ((bytesRead = inputStream.read(data)) != -1) {
            os.write(data, 0, bytesRead);
        }
        os.flush();
        os.close();
        return os.toByteArray();
    }

    /**
     * Speichert einen übergebenen Byte-Array unter den angegebenen url ab..
     * @param url Pfad zum Zielordner
     * @param byteArray Array mit den Daten
     */
    public static void createFile(String url, byte[] byteArray) {
        try (OutputStream os = new FileOutputStream(url)) {
            os.write(byteArray);
            os.flush();
        }
        catch (IOException e) {
            throw createException(e, "Fehler");
        }
    }

    /**
     * Tries on the given file to create required directories.<br/>
     * If the given file is <code>null</code>, no directory will be created.
     * @param file die auf das anzulegende Verzeichnis verweisende Instanz.
     * @return true,wenn das Verzeichnis erzeugt wurde. ansonsten false.
     * (Beachte: Das Ergebnis sagt nicht aus, dass das Verzeichnis bereits vorher existiert hat.)
     */
    public static boolean mkdirs(File file) {
        boolean result;
        if (file != null) {
            result = file.mkdirs();
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * creates a new path on the file system referring to the given file path and copies the resource to it.
     * @param file the inputstream source
     * @param path the path to the file
     * @param fileName the name of the file to create!
     * @return file path of the written file.
     */
    public static String copyFile(InputStreamSource file, String path, String fileName) {
        try (InputStream inputStream = file.getInputStream()) {
            mkdirs(Paths.get(path).toFile());
            Path target = Paths.get(path, fileName);
            java.nio.file.Files.copy(inputStream, target);
            return target.toString();
        }
        catch (IOException e) {
            throw createException(e, "Fehler");
        }
    }

    /**
     * writes the data in the given {@link InputStream} into the file at the given path, if the file exists, it will be replaced.
     *
     * @param data the data to write
     * @param file the file to write to
     */
    public static void writeToFile(File file, InputStream data) {
        try {
            mkdirs(file.getParentFile());
            Path target = Paths.get(file.toURI());
            java.nio.file.Files.copy(data, target, StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException e) {
            throw createException(e, "Fehler");
        }
    }

    /**
     * writes the data in the given byte array into the file at the given path.
     *
     * @param data the data to write
     * @param file the file to write to
     */
    public static void writeToFile(File file, byte[] data) {
        writeToFile(file, new ByteArrayInputStream(data));
    }

    /**
     * Puts the contents of a given {@link InputStreamSource} into a temporary file and registers the file to be deleted on virtual machine exit.<br/>
     * @param targetFile the File to write to
     * @param inputStreamSource the {@link InputStreamSource} to be copied
     */
    public static void writeToTempFile(File targetFile, InputStreamSource inputStreamSource) {
        try (InputStream stream = inputStreamSource.getInputStream()) {
            mkdirs(targetFile);
            java.nio.file.Files.copy(stream, targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            targetFile.deleteOnExit();
            LogUtil.debug(IOUtil.class, "temp file created: {0}", targetFile.getAbsolutePath());
        }
        catch (IOException e) {
            throw createException(e, "error creating temporary file {0}", targetFile.getAbsolutePath());
        }
    }

    /**
     * open the File of the given path and return its content as InputStream.
     *
     * @param fileName the path to the File
     * @return return the File content as InputStream
     */
    public static InputStream getStream(String fileName) {
        try {
            return new FileInputStream(fileName);
        } catch (FileNotFoundException e) {
            throw createException(e, "Fehler");
        }
    }

    /**
     * löscht alle Dateien mit dem übergebenen Pfad.
     * @param files an File string paths
     */
    public static void deleteFiles(List<String> files) {
        for (String file : files) {
            deleteFile(new File(file));
        }
    }

    /**
     * löscht einen File.
     * @param file File
     */
    public static void deleteFile(File file) {
        if(file != null) {
            try {
                cleanDir(file);
                boolean deleted = file.delete();
                if (deleted) {
                    LogUtil.info(IOUtil.class, "Die Datei {0} wurde geloescht", file.getAbsolutePath());
                } else {
                    LogUtil.warning(IOUtil.class, "Die Datei {0} konnte nicht geloescht werden", file.getAbsolutePath());
                }
            } catch (Exception e) {
                LogUtil.warning(IOUtil.class,  "Die Datei {0} konnte aufgrund einer Exception nicht geloescht werden", file.getAbsolutePath());
            }
        }else{
            LogUtil.warning(IOUtil.class, "deleteFile(file) wurde mit null aufgerufen!");
        }
    }

    private static void cleanDir(File directory){
        File[] listFiles = directory.listFiles();
        if(listFiles!=null){
            for(File child:listFiles){
                boolean deleted;
                if(child.isDirectory()){
                    cleanDir(child);
                    deleted = child.delete();
                }else{
                    deleted = child.delete();
                }
                if(deleted){
                    LogUtil.info(IOUtil.class, "Das Unterelement {0} wurde geloescht", child.getAbsolutePath());
                } else {
                    LogUtil.warning(IOUtil.class, "Das Unterelement {0} konnte nicht geloescht werden", child.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Reads all data from a file
     *
     * @param file the file to read from
     * @return the file data as byte array.
     */
    public static byte[] loadBytesFromFile(File file) {
        byte[] bytes;
        try {
            bytes = java.nio.file.Files.readAllBytes(Paths.get(file.getPath()));
        }
        catch (Exception e) {
            LogUtil.warning(IOUtil.class, "error reading data from file {0}. cause: {1}", file, e);
            bytes = new byte[0];
        }
        return bytes;
    }

    /**
     * Reads all data from an Url resource.
     *
     * @param url the url refering to a resource
     * @return the resource data as byte array.
     */
    public static byte[] loadBytesFromUrl(String url) {
        byte[] bytes;
        if (isNotEmpty(url)) {
            try (InputStream inputStream = new URL(url).openStream()) {
                bytes = convertToByteArray(inputStream);
            }
            catch (IOException e) {
                LogUtil.warning(IOUtil.class, "error reading data from url {0}. cause: {1}", url, e);
                bytes = new byte[0];
            }
        }
        else {
            bytes = new byte[0];
        }
        return bytes;
    }

    /**
     * Utility method to close any closeable quietly without throwing a checked exception.
     * @param closeable the {@link AutoCloseable} to close
     */
    public static void closeSilent(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            }
            catch (Exception e) {
                LogUtil.error(IOUtil.class, e, "error closing resource");
            }
        }
    }

}
