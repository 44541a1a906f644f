/*
 * Runs a namespace-aware SAX parse of the input source and forwards parse events to abstract hooks
 * that subclasses implement. startElement and endElement look each local name up in
 * QuoteField.BY_LABEL and call the element hooks only for names found there. currentElement
 * carries the match between callbacks and is reset to QuoteField.NULL after each end tag, when
 * textBuffer is also emptied. Exceptions thrown by the element, character and document-end hooks
 * are printed and swallowed, so the parse goes on. parse() starts the run, and onFinished follows
 * either the end of the document or a parser exception.
 */
package com.evvevik.request;

import com.evvevik.d.field.QuoteField;
import com.evvevik.security.EmptyEntityResolver;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/*
 * Base SAX handler for responses: hands each element known to QuoteField
 * to the subclass callbacks.
 */
public abstract class XmlResponseHandler extends DefaultHandler
{
    /**
     * Source read by parse(); set once in the constructor.
     */
    private InputSource is = null;
    
    /**
     * Field matched for the current tag; null right after a start or end tag whose local name is
     * not in BY_LABEL.
     */
    protected QuoteField currentElement = QuoteField.NULL;
    /**
     * Text buffer shared with subclasses; emptied after every end tag and released to null once
     * the document ends.
     */
    protected StringBuffer textBuffer = null;
    protected boolean busy = false;
    protected boolean done = false;
    
    public XmlResponseHandler( InputSource is )
    {
        this.is = is;
        this.textBuffer = new StringBuffer();
    }
    
    protected abstract void onReset();
    public abstract void setFlags( Byte flags );
    
    protected abstract void onEndElement( String uri, String localName, String qName );
    protected abstract void onStartElement( String uri, String localName, String qName, Attributes attr );
    protected abstract void onCharacters( char[] chars, int start, int length )
        throws UnsupportedEncodingException;
    protected abstract void onFinished();	// called once parsing ends, also after a parse failure
    public abstract void fetch();
    protected abstract void onDocumentStart();
    protected abstract void onDocumentEnd(); // called at the end of the document, before onFinished
    
    
    @Override
    public void characters( char[] chars, int start, int length )
    {
        // Text is dropped while currentElement is null, which a lookup miss in startElement leaves
        // it as.
        if ( currentElement != null )
        {
            try
            {
                onCharacters( chars, start, length );
            }
            catch( Exception ex )
            {
                ex.printStackTrace();
            }
        }
    }
    
    @Override
    public void endDocument()
    {
        try
        {
            onDocumentEnd();
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
        
        // Released only after onDocumentEnd, so that hook is the last place the buffer can be
        // read.
        textBuffer = null;
        
        onFinished();
    }
    
    @Override
    public void endElement( String uri, String localName, String qName )
    {
        // Re-resolves the field from the closing tag's own local name, so onEndElement sees the
        // element being closed.
        currentElement = QuoteField.BY_LABEL.get( localName );
        if ( currentElement != null )
        {
            try
            {
                onEndElement( uri, localName, qName );
            }
            catch( Exception ex )
            {
                ex.printStackTrace();
            }
        }
        
        currentElement = QuoteField.NULL;
        // Clearing here keeps text from one element from carrying over into the next.
        textBuffer.setLength( 0 );
    }
    
    protected void parse()
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Elements are looked up by localName, which only a namespace-aware parser fills in.
        factory.setNamespaceAware( true );
        
        try
        {
            XMLReader xmlReader = factory.newSAXParser().getXMLReader();
            // External entity lookups go to EmptyEntityResolver instead of the parser's default
            // resolver.
            xmlReader.setEntityResolver( new EmptyEntityResolver() );
            xmlReader.setContentHandler( this );
            
            // Runs synchronously. On success, endDocument, and with it onFinished, fires inside
            // this call.
            xmlReader.parse( is );
        }
        catch ( ParserConfigurationException e )
        {
            onFinished();
        }
        catch ( SAXException e )
        {
            onFinished();
        }
        catch ( IOException e )
        {
            onFinished();
        }
    }
    
    @Override
    public void startDocument()
    {
        onDocumentStart();
    }
    
    @Override
    public void startElement( String uri, String localName, String qName, Attributes attr )
    {
        currentElement = QuoteField.BY_LABEL.get( localName );
        if ( currentElement != null )
        {
            try
            {
                onStartElement( uri, localName, qName, attr );
            }
            catch( Exception ex )
            {
                ex.printStackTrace();
            }
        }
    }
}
