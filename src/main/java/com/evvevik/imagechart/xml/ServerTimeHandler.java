/*
 * SAX handler that pulls the text of the TimeMillis and IP elements from a time response and
 * exposes TimeMillis as the parse result. startDocument creates the text buffer, and it must run
 * before the first startElement, which clears the buffer. Each startElement also records the open
 * element in currentNode. characters appends text only inside those two elements, and endElement
 * copies the buffer out.
 */
package com.evvevik.imagechart.xml;

import org.xml.sax.Attributes;

public class ServerTimeHandler extends BaseXmlHandler {
    private StringBuffer textBuffer = null;

    private String ip = null;
    private String timeMillis = null;

    // current node: 1 = TimeMillis, 2 = IP, 0 = other
    @Override
    public void characters(char[] ch, int start, int length) {
        if (super.currentNode == 1) {
            // Each chunk is trimmed before it is appended, so whitespace inside a value that
            // arrives split across calls is lost.
            String sValue = new String(ch, start, length).trim();
            textBuffer = textBuffer.append(sValue);
        } else if (super.currentNode == 2) {
            String sValue = new String(ch, start, length).trim();
            textBuffer = textBuffer.append(sValue);
        }
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void endElement(String uri, String localName, String name) {
        if (localName.equals("TimeMillis")) {
            super.result = textBuffer.toString();
            timeMillis = textBuffer.toString();
        } else if (localName.equals("IP")) {
            ip = textBuffer.toString();
        }
    }

    @Override
    public void startDocument() {
        textBuffer = new StringBuffer();
    }

    @Override
    public void startElement(String namespaceURI, String localName, String name, Attributes attrs) {
        textBuffer.setLength(0);

        if ("TimeMillis".equals(localName)) {
            super.currentNode = 1;
        } else if ("IP".equals(localName)) {
            super.currentNode = 2;
        } else {
            super.currentNode = 0;
        }
    }
}
