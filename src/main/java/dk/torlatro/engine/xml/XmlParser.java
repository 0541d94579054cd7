package dk.torlatro.engine.xml;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A cursor over the elements of an XML document. The fields describe the current element:
 * source is the element itself, valid whether the cursor stands on one, attributeCount how many
 * attributes it has. Text that is not XML reads as an empty document.
 */
public final class XmlParser {
    public Element source;
    public boolean valid;
    public int attributeCount;

    private final ArrayList<Element> elements = new ArrayList<Element>();
    private int index = -1;

    /** A cursor placed before the document's root element. */
    public XmlParser(String text) {
        try {
            elements.add(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(text))).getDocumentElement());
        } catch (Exception e) {
            elements.clear();
        }
    }

    private XmlParser() {
    }

    /** Moves to the next element; false when there is none. */
    public boolean next() {
        if (index < elements.size()) {
            index++;
        }
        valid = index < elements.size();
        source = valid ? elements.get(index) : null;
        attributeCount = valid ? source.getAttributes().getLength() : 0;
        return valid;
    }

    /** A cursor before the first child element of the current element. */
    public XmlParser getChild() {
        XmlParser child = new XmlParser();
        for (Node node = source.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                child.elements.add((Element) node);
            }
        }
        return child;
    }

    /**
     * The first element named name, in document order, within the current element or, with no
     * current element, within every element of the list; a parser placed on it, or null.
     */
    public static XmlParser find(XmlParser parser, String name) {
        ArrayList<Element> list = parser.elements;
        if (parser.valid) {
            list = new ArrayList<Element>();
            list.add(parser.source);
        }
        for (Element element : list) {
            Element found = element.getTagName().equals(name) ? element
                    : (Element) element.getElementsByTagName(name).item(0);
            if (found != null) {
                XmlParser result = new XmlParser();
                result.elements.add(found);
                result.next();
                return result;
            }
        }
        return null;
    }

    public String getName() {
        return source.getTagName();
    }

    public String getAttributeName(int i) {
        return source.getAttributes().item(i).getNodeName();
    }

    public String getAttributeValue(int i) {
        return source.getAttributes().item(i).getNodeValue();
    }

    /** The named attribute's value, or null when the element has none. */
    public String getAttributeValue(String name) {
        return source.hasAttribute(name) ? source.getAttribute(name) : null;
    }

    /** The text inside the current element. */
    public String getContent() {
        return source.getTextContent();
    }

    public static String toXml(Element element) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(element), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
