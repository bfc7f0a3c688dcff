package com.ixlenor.bench;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The JDK's SAX parser that Robolectric code gets from SAXParserFactory.newInstance() leaves
 * localName empty unless namespace-aware; Android's (Expat) parser fills it in. svgandroid (inside
 * customshapeimageview) matches on localName, so under Robolectric it parses every SVG to nothing.
 * Selected with -Djavax.xml.parsers.SAXParserFactory=com.ixlenor.bench.NsAwareSaxParserFactory.
 */
public class NsAwareSaxParserFactory extends SAXParserFactory {
    private final SAXParserFactory d = SAXParserFactory.newDefaultInstance();

    @Override public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        d.setNamespaceAware(true);
        d.setValidating(isValidating());
        return d.newSAXParser();
    }
    @Override public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException { d.setFeature(name, value); }
    @Override public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException { return d.getFeature(name); }
}
