/*
 * Parses the channel list XML into ChannelInfo entries, using one ChannelListHandler kept for the
 * object's lifetime. The handler writes the tab list and version back onto this object while
 * parsing, so getTabs reflects the most recent parse. External entity and DTD loading are switched
 * off on the factory before parsing.
 */
package galmevel.config;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * 频道列表解析
 *
 */
public final class ChannelList {
    /**
     * Reset by the handler's startDocument: tabs to an empty list and version to -1.
     */
    ArrayList tabs;
    int version;
    
    private ChannelListHandler  handler= new ChannelListHandler(this);
    public final ArrayList parse(byte[] configData)
    {
        SAXParserFactory saxparserfactory;
        saxparserfactory = SAXParserFactory.newInstance();
        saxparserfactory.setNamespaceAware(true);
        disableExternalEntities(saxparserfactory);
        BufferedInputStream bufferedinputstream = new BufferedInputStream(new ByteArrayInputStream(configData) , 8);
        try
        {
           saxparserfactory.newSAXParser().parse(bufferedinputstream, handler);
           

        }catch (SAXException saxexception){
          handler.channels = null;
        }catch (ParserConfigurationException e) {
            handler.channels= null;
          } catch (IOException e) {
              handler.channels= null;
          } catch (NumberFormatException e) {
              handler.channels= null;
          } finally {
        
            try {
                bufferedinputstream.close();
            } catch (IOException e) {
                
            } 
        }
        
 
       
        return handler.channels;
 
    }
    
    /**
     * Null until the first parse. After a failed parse it holds whatever tabs were read before the
     * error.
     */
    public final ArrayList getTabs()
    {
        return tabs;
    }

    private static void disableExternalEntities(SAXParserFactory factory) {
        String[] features = {
            "http://xml.org/sax/features/external-general-entities",
            "http://xml.org/sax/features/external-parameter-entities",
            "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        // Each feature is tried on its own, so a parser that rejects one still gets the others.
        for (int i = 0; i < features.length; i++) {
            try {
                factory.setFeature(features[i], false);
            } catch (ParserConfigurationException e) {
            } catch (SAXException e) {
            }
        }
    }
}
