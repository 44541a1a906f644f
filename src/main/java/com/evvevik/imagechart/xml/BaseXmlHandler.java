package com.evvevik.imagechart.xml;

import com.evvevik.imagechart.config.ImageChartConfig;
import com.evvevik.imagechart.config.holder.ConfigSingleton;
import com.evvevik.security.EmptyEntityResolver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** SAX handler that reads an XML document from a URL; subclasses track the current node and leave their answer in result. */
public class BaseXmlHandler extends DefaultHandler {
    protected int currentNode = 0;
    protected Object result = null;

    /** Fetches the URL, parses it with this handler and returns result. */
    public Object parse(String url, boolean validating) throws IOException, SAXException {
        ImageChartConfig config = (ImageChartConfig) ConfigSingleton.getInstance().getDescriptor();
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(config.connectTimeout);
        connection.setReadTimeout(config.readTimeout);

        SAXParserFactory factory = SAXParserFactory.newInstance();
        // the subclasses match elements by their local name
        factory.setNamespaceAware(true);
        factory.setValidating(validating);

        InputStream in = connection.getInputStream();
        try {
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setEntityResolver(new EmptyEntityResolver());
            reader.setContentHandler(this);
            reader.parse(new InputSource(in));
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        } finally {
            in.close();
        }
        return result;
    }
}
