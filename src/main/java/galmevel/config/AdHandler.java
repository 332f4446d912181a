/*
 * SAX handler for the home configuration XML, driven by ChannelDb.parse. The radio and loading
 * attributes of the home element are written straight onto the owning ChannelDb. Each cp element
 * becomes one CategoryInfo appended to categories. startDocument must run before any element,
 * since it creates the list that startElement appends to.
 */
package galmevel.config;

import galmevel.model.CategoryInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class AdHandler extends DefaultHandler {
    final ChannelDb owner;
    AdHandler(ChannelDb channelDb)
    {
        owner= channelDb;
    }
    
    /**
     * Holds the result of the current parse. ChannelDb returns it, or sets it to null when parsing
     * fails.
     */
    public ArrayList categories ;
    
    /**
     * Attribute names of the home element, matched against local names without regard to case.
     */
    private final String homeTag = "home";
    private final String radioAttr = "radio";
    private final String loadingAttr = "loading";
    
    /**
     * The cp element and its attributes. Each attribute fills one CategoryInfo field, and
     * attributes not listed here are ignored.
     */
    private final String cpTag = "cp";
    private final String idAttr  = "id";
    private final String nameAttr = "name";
    private final String priceAttr  = "price";
    private final String imageUrlAttr = "imageURL";
    private final String versionAttr = "version"; 
    private final String bImageUrlAttr = "bimageURL";
    private final String bVersionAttr = "bversion"; 
    private final String smallImageUrlAttr = "smallImageURL";
    private final String sVersionAttr = "sversion";
    private final String videoXmlAttr = "videoxml";
    public final void startDocument() {
        // A fresh list per document, so reusing this handler for another parse does not carry old
        // categories over.
        categories = new ArrayList();
    }
    
    public final void startElement(String namespaceURL, String localName, String qName,
            Attributes attributes) {
        try {
            // localName is compared rather than qName. ChannelDb turns on namespace awareness, so
            // the local name is filled in.
            if(localName.equalsIgnoreCase(homeTag)) {
                int count = attributes.getLength();
                for(int i = 0; i < count; i++) {
                    // If an attribute appears more than once, the last value wins. A home element
                    // lacking one of them leaves that ChannelDb field as it was.
                    if (attributes.getLocalName(i).equalsIgnoreCase(radioAttr)) {
                        owner.radioUrl = attributes.getValue(i);
                    }else if (attributes.getLocalName(i).equalsIgnoreCase(loadingAttr)) {
                        owner.loadingUrl = attributes.getValue(i);
                    }
                }
            }
            else if (localName.equalsIgnoreCase(cpTag)) {
                CategoryInfo videoCategory = new CategoryInfo();
                int count = attributes.getLength();
                for(int i = 0; i < count; i++) {
                    if(attributes.getLocalName(i).equalsIgnoreCase(idAttr)) {
                        String value =attributes.getValue(i);
                        // An empty numeric attribute leaves the field as CategoryInfo's
                        // constructor set it. The same check guards price, version, bversion and
                        // sversion.
                        if(value!=null && value.length()!= 0) {
                            videoCategory.id =Integer.parseInt(value); 
                        }
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(nameAttr)) {
                        videoCategory.name = attributes.getValue(i);
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(priceAttr)) {
                        String value = attributes.getValue(i);
                        if(value!=null && value.length()!=0 ) {
                            videoCategory.price = Integer.parseInt(value);
                        }
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(imageUrlAttr)) {
                        videoCategory.iconUrl = attributes.getValue(i);
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(versionAttr)) {
                        String value = attributes.getValue(i);
                        if(value!=null && value.length()!=0) {
                            videoCategory.version =Integer.parseInt(value); 
                        }
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(bImageUrlAttr)) {
                        videoCategory.bImageUrl = attributes.getValue(i);
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(bVersionAttr)) {
                        String value = attributes.getValue(i);
                        if(value!= null && value.length()!=0) {
                            videoCategory.bVersion =Integer.parseInt(value); 
                        }
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(smallImageUrlAttr)) {
                        videoCategory.smallImageUrl = attributes.getValue(i);
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(sVersionAttr)) {
                        String value = attributes.getValue(i);
                        if(value!= null&& value.length()!=0) {
                            videoCategory.sVersion =Integer.parseInt(value); 
                        }
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(videoXmlAttr)) {
                        videoCategory.channelListUrl = attributes.getValue(i);
                    }
                    
                }
                // Only reached when every number parsed, so a cp element with, for example,
                // price="abc" is not added at all.
                categories.add(videoCategory);
            }
        }catch(NumberFormatException e) {
            // The failure is printed and parsing continues with the next element. Categories added
            // earlier stay in the list.
            e.printStackTrace();
        }
    }
}
