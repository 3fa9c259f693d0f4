/*
 * Base for JAXB-backed conversion between XML and a root type T. The constructor sets up one
 * Jaxb2Marshaller from the packages to scan and ready-made adapters, with UTF-8 and indented
 * output. Both unmarshal and marshal use it, throwing what CommonUtil.createException builds from
 * an IOException.
 */
package com.seltetia.tool.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.springframework.oxm.jaxb.Jaxb2Marshaller;

/**
 * Unmarshalls xml snippets to java objects.
 * @param <T> xml root element
 */
public abstract class XmlMarshaller<T> {

    private final Jaxb2Marshaller _marshaller;

    protected XmlMarshaller(Collection<String> packagesToScan, Collection<XmlAdapter> initializedAdapters) {
        _marshaller = new Jaxb2Marshaller();
        _marshaller.setPackagesToScan(packagesToScan.toArray(new String[packagesToScan.size()]));
        _marshaller.setAdapters(initializedAdapters.toArray(new XmlAdapter[initializedAdapters.size()]));
        Map<String, Object> marshallerProperties = new HashMap<>();
        marshallerProperties.put(Marshaller.JAXB_ENCODING, StandardCharsets.UTF_8.name());
        marshallerProperties.put(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        _marshaller.setMarshallerProperties(marshallerProperties);
    }

    /**
     * Converts xml snippet to java (closes stream).
     */
    public T unmarshal(InputStream inputStream) {
        // Try-with-resources on the parameter closes the caller's stream whether parsing succeeds
        // or fails.
        try (inputStream) {
            // The cast to T is unchecked, so a root that maps to another class surfaces as a
            // ClassCastException only where the caller uses the value.
            return (T) _marshaller.unmarshal(new StreamSource(inputStream));
        } catch (IOException e) {
            throw CommonUtil.createException(e, "error unmarshalling xml");
        }
    }

    /**
     * Converts java instance to xml.
     */
    public String marshal(T source) {
        try {
            StringWriter stringWriter = new StringWriter();
            _marshaller.marshal(source, new StreamResult(stringWriter));
            // Closing a StringWriter leaves its content intact, so toString still returns the
            // written XML.
            stringWriter.close();
            return stringWriter.toString();
        } catch (IOException e) {
            throw CommonUtil.createException(e, "error marshalling xml");
        }
    }

}
