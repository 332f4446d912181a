/*
 * Parses the home configuration XML into a list of categories and caches two icon images. parse
 * runs AdHandler, which also records the radio and loading icon URLs on this object.
 * saveLoadingIcon and saveRadioIcon then download those URLs, so they do nothing until a parse has
 * set them.
 */
package galmevel.config;

import android.content.Context;
import android.content.SharedPreferences;

import galmevel.util.ImageFileUtils;
import galmevel.player.society.MainActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 解析首页配置，并缓存广告图标
 *
 */
public final class ChannelDb {
    
    private Context context;
    
    private AdHandler  handler;
    
    /**
     * Set by AdHandler from the home element. They are not cleared between parses, so a document
     * without them keeps the previous values.
     */
    String radioUrl = null;
    String loadingUrl = null;
    public ChannelDb(Context context)
    {
        this.context = context;
        handler= new AdHandler(this);
    }

    public final ArrayList parse(byte[] configData)
    {
        SAXParserFactory saxparserfactory;
        saxparserfactory = SAXParserFactory.newInstance();
        saxparserfactory.setNamespaceAware(true);
        BufferedInputStream bufferedinputstream = new BufferedInputStream(new ByteArrayInputStream(configData) , 8);
        try
        {
            InputSource inputsource = new InputSource();
            inputsource.setByteStream(bufferedinputstream);
            inputsource.setEncoding("UTF-8");
            saxparserfactory.newSAXParser().parse(inputsource, handler);
        }catch (SAXException saxexception){
          // Any parse failure returns null instead of a partial list, so callers must check for
          // null.
          handler.categories = null;
        }catch (ParserConfigurationException e) {
            handler.categories= null;
          } catch (IOException e) {
              handler.categories= null;
          } finally {
        
            try {
                bufferedinputstream.close();
            } catch (IOException e) {
                
            } 
        }
        
 
       
        return handler.categories;
 
    }
    
    public final void saveLoadingIcon() {
        saveIcon(loadingUrl, "adsvIconLocalUrl", "adsvIconLocalPath", "adsvCacheImage.png");
    }
    public final void saveRadioIcon() {
        saveIcon(radioUrl, "adsaIconLocalUrl", "adsaIconLocalPath", "adsaCacheImage.png");
    }
    
    /**
     * Downloads url to fileName only when it differs, ignoring case, from the URL stored under
     * localUrl; on the first call the stored value is the default empty string. Example: stored
     * x.png and new y.png leads to a download and both keys being rewritten, while the same URL
     * again downloads nothing.
     */
    private void saveIcon(String url,String localUrl,String localPath , String fileName) {
        if( url !=null) {
            SharedPreferences sp = context.getSharedPreferences(MainActivity.packageName, Context.MODE_PRIVATE);
            String imageUrl = sp.getString(localUrl, "");
            if(!url.equalsIgnoreCase(imageUrl)) {
                ImageFileUtils.downloadToFile(context, url, fileName);
                SharedPreferences.Editor e = sp.edit();
                e.putString(localUrl, url);
                e.putString(localPath, fileName);
                e.commit();
            }
            
        }
    }
}
