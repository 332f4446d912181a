package galmevel.config;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import galmevel.model.AppConfig;

/**
 * Holds one handler across calls, so each parse result replaces the previous one.
 */
public final class ConfigLoader
{
	private ConfigHandler handler;

	/**
	 * Needs a successful parse first; config is null before any parse and after a failed one.
	 */
	public final long getSoftVersion() {
		return this.handler.config.softVersion;
	}

	public ConfigLoader()	{
		this.handler = new ConfigHandler(this);
	}

	/**
	 * Returns the parsed config, or null when the XML cannot be read or parsed.
	 */
	public final AppConfig parse(byte[] xmldata)
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// Refuse external entities where the parser supports these features
		try	{
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch	(Exception e) {
		}
		BufferedInputStream is = new BufferedInputStream(new ByteArrayInputStream(xmldata), 8);
		try	{
			InputSource input = new InputSource();
			input.setByteStream(is);
			input.setEncoding("UTF-8");
			factory.newSAXParser().parse(input, this.handler);
		}
		catch	(SAXException e) {
			this.handler.config = null;
		}
		catch	(ParserConfigurationException e) {
			this.handler.config = null;
		}
		catch	(IOException e) {
			this.handler.config = null;
		}
		finally	{
			try	{
				is.close();
			}
			catch	(IOException e){
			}
		}
		return this.handler.config;
	}
}
