package com.seltetia.tool.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides util methods for reading and writing cascading style sheet strings
 *
 */
public abstract class CssUtil {

    /**
     * Parses the given CSS string into a map.
     *
     * @param cssString css string to parse
     * @return map with the elements of the given CSS string
     */
    public static Map<String, String> parseCssString(String cssString) {
        Map<String, String> result = new HashMap<>();
        String[] cssAttributes = cssString.split(";");
        for (String cssAttribute : cssAttributes) {
            String[] split = cssAttribute.split(":", 2);
            if (split.length == 2) {
                // nur gueltige Schluessel-Wert-Paare; leere oder fehlerhafte Eintraege werden uebersprungen
                result.put(split[0].trim(), split[1].trim());
            }
        }
        return result;
    }

    /**
     * Writes a css string out of the given css map
     *
     * @param cssMap map containing the css entries
     * @return css string out of the given css map
     */
    public static String writeCssString(Map<String, String> cssMap) {
        StringBuilder resultBuilder = new StringBuilder();
        for (Map.Entry<String, String> cssEntry : cssMap.entrySet()) {
            resultBuilder.append(cssEntry.getKey());
            resultBuilder.append(":");
            resultBuilder.append(cssEntry.getValue());
            resultBuilder.append(";");
        }
        return resultBuilder.toString();
    }
}
