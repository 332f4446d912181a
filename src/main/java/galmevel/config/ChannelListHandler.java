/*
 * SAX handler for the channel list XML, driven by ChannelList.parse. The videos element supplies
 * the list version and a tab list, both written onto the owning ChannelList. Every video element
 * becomes one ChannelInfo appended to channels. A bad number inside a video element drops that one
 * channel, whereas a bad version on the videos element escapes to ChannelList.parse and ends the
 * whole parse.
 */
package galmevel.config;

import android.util.Log;

import galmevel.model.ChannelInfo;
import galmevel.model.TabInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class ChannelListHandler extends DefaultHandler {
  
    /**
     * The ChannelList that receives tabs and version. The same handler instance serves every parse
     * of that list.
     */
    final ChannelList owner;
    ChannelListHandler(ChannelList channellist)
    {
        owner= channellist;
    }
    
    /**
     * Result of the current parse. ChannelList.parse returns it, or sets it to null when parsing
     * fails.
     */
    public ArrayList channels;
    
    /**
     * Attribute names of the video element, matched case-insensitively against each attribute's
     * local name.
     */
    private final String loadingUrlAttr = "loadingURL";
    private final String loadingVersionAttr = "loadingVersion";
    /**
     * Separates entries in the taglist attribute; each entry is split again on a hyphen into id
     * and name.
     */
    private final String tagSeparator = ",";
    
    /**
     * Both videos and video use an attribute called version. The enclosing element decides whether
     * it fills ChannelList.version or ChannelInfo.version.
     */
    private final String videosTag = "videos";
    private final String videosVersionAttr = "version";
    private final String taglistAttr = "taglist";
    
    private final String videoTag = "video";
    private final String idAttr  = "id";
    private final String nameAttr = "name";
    private final String imageUrlAttr = "imageURL";
    private final String versionAttr = "version"; 
    private final String bImageUrlAttr = "bimageURL";
    private final String bVersionAttr = "bversion"; 
    private final String smallImageUrlAttr = "smallImageURL";
    private final String sVersionAttr = "sversion";
    private final String typeAttr = "type";
    private final String urlStatusAttr = "urlstatus";
    private final String urlCountAttr = "urlcount";
    private final String priceAttr = "price";
    private final String videoListAttr = "videolist";
    private final String backupAttr = "backup";
    private final String urlsAttr = "urls";
    private final String catIdsAttr = "catids";
    private final String shareImageUrlAttr = "shareImageurl";
    private final String epgDateAttr = "epg_date";
    private final String updateUrlAttr = "update_url";
    private final String cpIdAttr = "cpid";
    private final String cpNameAttr = "cpname";
    private final String catIdsXmlAttr = "catidsxml";
    private final String infoTypeAttr = "info_type";     
    
    
    private final String tagsAttr = "tags";     
    
    private final String firstCharAttr = "firstchar";     
    
    public final void startDocument() {
        // Fresh collections per document, so this handler can be reused. Version -1 marks a
        // document without a usable version attribute.
        channels = new ArrayList();
        owner.tabs = new ArrayList();
        owner.version = -1;
    }
    
    public final void startElement(String namespaceURL, String localName, String qName,
            Attributes attributes) {
        
        // Comparing localName relies on ChannelList enabling namespace awareness on the factory.
        if(localName.equalsIgnoreCase(videosTag)) {
            String value;
            int count  = attributes.getLength();
            for (int i = 0; i < count ; i ++) {
                
                if(attributes.getLocalName(i).equalsIgnoreCase(videosVersionAttr)) {
                     value =attributes.getValue(i);
                    if(value!= null&& value.length()!=0) {
                        // Not guarded here, so a non-numeric version throws out of the handler.
                        owner.version =Integer.parseInt(value); 
                    }
                }
                else if (attributes.getLocalName(i).equalsIgnoreCase(taglistAttr)) {
                    value = attributes.getValue(i);
                    if (value != null && value.length() > 0) {
                        // Example: taglist="1-News,2-Sports" yields tabs (1, News) and (2,
                        // Sports), in document order.
                        String[] tabs = value.split(tagSeparator);
                        for (int j = 0; j < tabs.length; j++) {
                            try{
                                String[] temp = tabs[j].split("-");
                                // An entry without a hyphen, such as "3", is skipped. With more
                                // than one hyphen, as in "4-A-B", only the text up to the second
                                // hyphen becomes the name, here "A".
                                if (temp.length > 1) {
                                    TabInfo videoTab = new TabInfo();
                                    videoTab.id = Integer.parseInt(temp[0]);
                                    videoTab.name = temp[1];
                                    owner.tabs.add(videoTab);
                                }
                            }catch (NumberFormatException e) {
                                // A non-numeric id, as in "x-Foo", skips only that entry; the
                                // remaining entries are still read.
                                Log.e("ChannelParser", "can not convert string value to int ,some tablist data will be ignored");
                            }
                        }
                    }
                }    
            }
        }
        else if (localName.equalsIgnoreCase(videoTag)) {
            String value;
            int count = attributes.getLength();
            // One try surrounds the whole element, so any failed number discards the entire
            // channel rather than a single field.
            try {
                // Created before the attributes are read, so fields with no matching attribute
                // keep ChannelInfo's defaults.
                ChannelInfo videoChannel = new ChannelInfo();
                // Attributes are read in document order, and a repeated attribute keeps its last
                // value.
                for(int i = 0; i < count; i++) {
                    if(attributes.getLocalName(i).equalsIgnoreCase(idAttr)) {
                         value =attributes.getValue(i);
                        if(value!= null&& value.length()!=0) {
                            videoChannel.id =Integer.parseInt(value); 
                        }
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(nameAttr)) {
                        // String attributes without a length check are copied as given, including
                        // empty strings.
                        videoChannel.name = attributes.getValue(i);
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(imageUrlAttr)) {
                        videoChannel.iconUrl = attributes.getValue(i);
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(versionAttr)) {
                            value = attributes.getValue(i);
                        if(value!= null&& value.length()!=0) {
                            videoChannel.version =Integer.parseInt(value); 
                        }
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(bImageUrlAttr)) {
                        videoChannel.bImageUrl = attributes.getValue(i);
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(bVersionAttr)) {
                        value = attributes.getValue(i);
                        if(value!= null&& value.length()!=0) {
                            videoChannel.bVersion =Integer.parseInt(value); 
                        }
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(smallImageUrlAttr)) {
                        videoChannel.smallImageUrl = attributes.getValue(i);
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(sVersionAttr)) {
                        value = attributes.getValue(i);
                        if(value!= null&& value.length()!=0) {
                            videoChannel.sVersion =Integer.parseInt(value); 
                        }
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(typeAttr)) {
                        value = attributes.getValue(i);
                        if(value!= null&& value.length()!=0) {
                            videoChannel.type =Integer.parseInt(value); 
                        }
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(urlStatusAttr)) {
                        // urlstatus is kept as raw text; nothing here checks it against urlcount.
                        videoChannel.urlStates = attributes.getValue(i);
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(urlCountAttr)) {
                        value = attributes.getValue(i);
                        if(value!= null&& value.length()!=0) {
                            videoChannel.urlCount =Integer.parseInt(value); 
                        }
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(priceAttr)) {
                        value = attributes.getValue(i);
                        if(value!= null&& value.length()!=0) {
                            videoChannel.price =Integer.parseInt(value); 
                        }
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(videoListAttr)) {
                        videoChannel.videoList = attributes.getValue(i);
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(backupAttr)) {
                        // ignored
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(urlsAttr)) {
                        // an on-demand channel's play URL (live ones get theirs from the URL table)
                        value = attributes.getValue(i);
                        if(value != null && value.length() != 0) {
                            videoChannel.url = value;
                        }
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(catIdsAttr)) {
                        videoChannel.catIds = attributes.getValue(i);
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(shareImageUrlAttr)) {
                        videoChannel.shareImageUrl = attributes.getValue(i);
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(epgDateAttr)) {
                        videoChannel.epgDate = attributes.getValue(i);
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(updateUrlAttr)) {
                        // update_url is stored as posterUrl, and info_type further down as
                        // posterFlag.
                        videoChannel.posterUrl = attributes.getValue(i);
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(cpIdAttr)) {
                        value = attributes.getValue(i);
                        if(value != null && value.length() != 0) {
                            // cpid is numeric, so a value like "abc" drops the channel.
                            videoChannel.cpId = Integer.parseInt(value);
                        }
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(cpNameAttr)) {
                        value = attributes.getValue(i);
                        if(value != null && value.length() != 0) {
                            // cpname, like catidsxml, is only copied when non-empty, so an empty
                            // value leaves the earlier field value.
                            videoChannel.cpName = value;
                        }
                    }
                    else if (attributes.getLocalName(i).equalsIgnoreCase(catIdsXmlAttr)) {
                        value = attributes.getValue(i);
                        if(value != null && value.length() != 0) {
                            videoChannel.catIdsXml = value;
                        }
                    }else if (attributes.getLocalName(i).equalsIgnoreCase(loadingUrlAttr)) {
                        videoChannel.loadingUrl = attributes.getValue(i);
                    }else if (attributes.getLocalName(i).equalsIgnoreCase(loadingVersionAttr)) {
                        value = attributes.getValue(i);
                        if(value != null && value.length() > 0) {
                            videoChannel.loadingVersion = Integer.parseInt(value);
                        }
                    }else if (attributes.getLocalName(i).equalsIgnoreCase(infoTypeAttr)) {
                        value = attributes.getValue(i);
                        if(value != null && value.length() > 0) {
                            videoChannel.posterFlag = Integer.parseInt(value);
                        }
                    }else if (attributes.getLocalName(i).equalsIgnoreCase(tagsAttr)) {
                        value = attributes.getValue(i);
                        if(value != null && value.length() > 0) {
                            String[] temp = value.split(",");
                            // A value made only of commas, such as ",", splits to an empty array
                            // and leaves tags unset.
                            if (temp.length > 0) {
                                videoChannel.tags = new int[temp.length];
                                for(int j = 0; j <temp.length; j++) {
                                    // Every tag must be numeric: tags="1,2" gives {1, 2}, while
                                    // "1,,2" or "1,a" throws and drops the channel. String.split
                                    // removes trailing empty strings, so "1,2," still gives two
                                    // tags.
                                    videoChannel.tags[j] = Integer.parseInt(temp[j]);
                                }
                            }
                        }
                    }else if (attributes.getLocalName(i).equalsIgnoreCase(firstCharAttr)) {
                        value = attributes.getValue(i);
                        if(value != null && value.length() > 0) {
                            // Only the first character is kept, so firstchar="Abc" stores 'A'.
                            videoChannel.firstChar = attributes.getValue(i).charAt(0);
                        }
                    }
                    // Checked after every attribute rather than once at the end, so the name
                    // follows the latest loadingURL. loadingVersion must be above zero for any
                    // name to be set.
                    if (videoChannel.loadingUrl != null && videoChannel.loadingVersion  > 0L) {
                        // extract file name from url string.
                        int position = videoChannel.loadingUrl.lastIndexOf('/');
                        // The name is the text after the last slash, so "img/start.png" gives
                        // "start.png". A URL with no slash gives itself, since lastIndexOf returns
                        // -1.
                        videoChannel.loadingImgName = videoChannel.loadingUrl.substring(position+1);   
                    }
                }
                // Reached only when every numeric attribute parsed.
                channels.add(videoChannel);
            }catch(NumberFormatException e) {
                // The channel is dropped, channels parsed earlier stay, and parsing goes on with
                // the next element.
                Log.e("ChannelParser", "can not convert string value to int ,some channel data will be ignored");
            }
        }
    }
}
