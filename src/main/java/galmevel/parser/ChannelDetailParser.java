/*
 * Parses a channel detail document, with the parser acting as its own SAX handler. parse gives the
 * bytes to a namespace-aware SAX parser, which calls back into this object. startDocument creates
 * the result list, startElement opens a text buffer at each detail element, characters fill it,
 * and endElement turns it into a ChannelDetail. The list and the buffer are fields, so one
 * instance must not run two parses at once.
 */
package galmevel.parser;

import galmevel.model.ChannelDetail;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a channel detail document: {@code <details><detail>text</detail>...</details>}, one
 * ChannelDetail per detail element with its text content.
 */
public final class ChannelDetailParser extends DefaultHandler {
    private ArrayList<ChannelDetail> details;
    /**
     * Null outside a detail element, so text between details is dropped.
     */
    private StringBuilder text;

    /**
     * Returns the details in document order, or null when the XML cannot be parsed.
     */
    public final ArrayList<ChannelDetail> parse(byte[] data) {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            factory.newSAXParser().parse(new ByteArrayInputStream(data), this);
        } catch (Exception e) {
            // Any failure, such as malformed XML or empty data, discards the details already
            // collected as well.
            details = null;
        }
        return details;
    }

    @Override
    public final void startDocument() {
        // The list is created anew for every document, so a reused parser does not carry over
        // earlier results.
        details = new ArrayList<ChannelDetail>();
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        // The match ignores case and namespace prefix, so "Detail" or a prefixed detail element
        // also starts a new entry.
        if (localName.equalsIgnoreCase("detail")) {
            text = new StringBuilder();
        }
    }

    @Override
    public final void characters(char[] ch, int start, int length) {
        if (text != null) {
            // A parser may report one element's text in several chunks, so the chunks are appended
            // and not assigned.
            text.append(ch, start, length);
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        if (text != null && localName.equalsIgnoreCase("detail")) {
            ChannelDetail detail = new ChannelDetail();
            // Surrounding whitespace is removed, so "\n  News  \n" becomes "News"; an element with
            // no text yields an empty string.
            detail.text = text.toString().trim();
            details.add(detail);
            text = null;
        }
    }
}
