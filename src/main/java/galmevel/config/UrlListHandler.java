/*
 * SAX handler that turns each url element into a UrlInfo with a numeric type, a numeric position
 * and a url string, collecting them in urls for UrlListParser. Elements with other names are
 * passed to DefaultHandler and otherwise ignored.
 */
package galmevel.config;

import galmevel.model.UrlInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class UrlListHandler extends DefaultHandler {


    final UrlListParser owner;
    UrlListHandler(UrlListParser parser)
    {
        owner= parser;
    }
    

    public ArrayList urls;
    
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // Created anew for each document. UrlListParser sets it to null when a parse fails.
        urls= new ArrayList();
        
    }
    
    @Override
    public void startElement(String namespaceURL, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(namespaceURL, localName, qName, attributes);
        if(localName.equalsIgnoreCase("url")) {
            UrlInfo info = new UrlInfo();
            int count  = attributes.getLength();
            try{
                for (int i = 0; i < count ; i ++) {
                    
                    if(attributes.getLocalName(i).equalsIgnoreCase("type")) {
                        // A type or postion value that is empty or not a number throws and ends
                        // the attribute loop, so the element's later attributes are not read.
                        info.type =Integer.parseInt( attributes.getValue(i)); 
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase("url")) {
                        info.url = attributes.getValue(i);
                    }
                   
                    else if (attributes.getLocalName(i).equalsIgnoreCase("postion")) {
                        // The position is read from an attribute spelled postion.
                        info.position=Integer.parseInt( attributes.getValue(i));
                    }
                }
            }catch(NumberFormatException e ) {
                e.printStackTrace();
            }
            // the entry is kept even when a number could not be parsed
            urls.add(info);

            
        } 
    }
    
    

}
