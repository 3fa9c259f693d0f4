/*
 * Static DOM helpers that read bytes or a string into a Document with external entity and DTD
 * loading switched off, write a Document back to bytes, and find or remove elements by tag name.
 * Lookups copy live NodeLists into plain lists and keep only Element nodes, which lets removal
 * change the tree while iterating.
 */
package com.seltetia.tool.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class XmlUtil {

    public static Document parseDocument(String content) throws ParserConfigurationException, IOException, SAXException {
        // The string-to-bytes conversion is left to CommonUtil.convertToByteArray; the parser then
        // works out the encoding from the bytes.
        return readDocument(CommonUtil.convertToByteArray(content));
    }

    public static Document readDocument(byte[] xmlData) throws IOException, SAXException, ParserConfigurationException {
        // The factory is not set namespace aware, so later tag lookups match names as written,
        // prefix included, e.g. "ns:item".
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // external entities and external DTDs are never resolved
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        // Backs up the disabled features: any entity whose system id starts with "http:" resolves
        // to empty content instead of a network fetch.
        db.setEntityResolver(createOfflineOnlyEntityResolver());
        return db.parse(new ByteArrayInputStream(xmlData));
    }

    private static EntityResolver createOfflineOnlyEntityResolver() {
        return new EntityResolver() {

            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                InputSource result;
                if (systemId.startsWith("http:")) {
                    result = new InputSource(new StringReader(""));
                } else {
                    // Null tells the parser to apply its default resolution to other system ids.
                    result = null;
                }
                return result;
            }
        };
    }

    public static byte[] writeDocument(Document document) throws TransformerException {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        // A transformer without a stylesheet copies the tree unchanged into the output bytes.
        Transformer transformer = transformerFactory.newTransformer();
        DOMSource source = new DOMSource(document);
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        StreamResult resultData = new StreamResult(result);
        transformer.transform(source, resultData);
        return result.toByteArray();
    }

    public static List<Element> findElements(String elementTagName, Document document) {
        return findElements(Collections.singletonList(elementTagName), document);
    }

    public static List<Element> findElements(List<String> elementTagNames, Document document) {
        List<Node> nodes = new LinkedList<>();
        // Results come grouped by tag name in the given order, each group in document order; a
        // name listed twice yields its elements twice.
        for (String elementTagName : elementTagNames) {
            nodes.addAll(convertNodeList(document.getElementsByTagName(elementTagName)));
        }
        return convertToElements(nodes);
    }

    public static List<Element> getChildElements(Element parentNode) {
        // Covers direct children only; text, comment and other non-element nodes are dropped.
        List<Node> nodes = convertNodeList(parentNode.getChildNodes());
        return convertToElements(nodes);
    }

    private static List<Element> convertToElements(List<Node> nodes) {
        // Maps each node to itself when it is an Element and to null otherwise.
        return CollectionUtil.convertIgnoreNull(nodes, node -> node instanceof Element ? (Element)node : null);
    }

    private static List<Node> convertNodeList(NodeList nodeList) {
        // Takes a snapshot of the live NodeList, which would otherwise shrink as nodes are removed
        // and skip entries in removeElementsFromDocument.
        List<Node> nodes = new ArrayList<>(nodeList.getLength());
        for (int nodeIndex = 0; nodeIndex < nodeList.getLength(); nodeIndex++) {
            nodes.add(nodeList.item(nodeIndex));
        }
        return nodes;
    }

    public static void removeElementsFromDocument(String elementTagName, Document document) {
        List<Element> elements = findElements(elementTagName, document);
        for (Element element : elements) {
            // Nested matches cause no trouble: a child removed after its ancestor is simply
            // detached from the subtree that was already removed.
            element.getParentNode().removeChild(element);
        }
    }

}
