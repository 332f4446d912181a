/*
 * SAX handler that turns the attributes of the root conf element into an AppConfig. startDocument
 * creates a fresh AppConfig. startElement fills softVersion, shareTimespan, version and
 * forceUpdate from attributes matched case-insensitively by local name, and ignores every other
 * element. ConfigLoader reads the public config field after parsing.
 */
package galmevel.config;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import galmevel.model.AppConfig;

final class ConfigHandler extends DefaultHandler {
	/**
	 * ConfigLoader reads this after a parse and sets it to null when parsing fails.
	 */
	public AppConfig config;

	private final String rootTag = "conf";

	private final String softVersionAttr = "softversion";

	private final String shareTimespanAttr = "share_timespan";

	private final String versionAttr = "version";

	private final String forceUpdateAttr = "force_update";

	final ConfigLoader owner;

	ConfigHandler(ConfigLoader owner) {
		this.owner = owner;
	}

	@Override
	public final void startDocument() throws SAXException {
		// A new object for each document keeps values from an earlier parse on the same handler
		// from carrying over.
		this.config = new AppConfig();

		super.startDocument();
	}

	@Override
	public final void startElement(String uri, String localName, String tagName, Attributes attributes)
	{
		try
		{
			// Only the attributes of the root element are read
			if (localName.equalsIgnoreCase(this.rootTag))
			{
				// One bad number ends the whole loop. For example, softversion="12" followed by
				// version="x" keeps 12 and never reads the attributes after it.
				int cnt = attributes.getLength();
				for (int i = 0; i < cnt; i++) {
					if (attributes.getLocalName(i).equalsIgnoreCase(this.softVersionAttr)) {
						String configSoftVersion = attributes.getValue(i);
						// A missing or empty value leaves the field at its AppConfig default.
						if ((configSoftVersion != null) && (configSoftVersion.length() != 0))
							this.config.softVersion = Long.parseLong(configSoftVersion);
					}
					else if (attributes.getLocalName(i).equalsIgnoreCase(this.shareTimespanAttr)) {
						String shareTimespan = attributes.getValue(i);
						if ((shareTimespan != null) && (shareTimespan.length() != 0))
							this.config.shareTimespan = Integer.valueOf(shareTimespan);
					}
					else if (attributes.getLocalName(i).equalsIgnoreCase(this.versionAttr)) {
						String configVersion = attributes.getValue(i);
						if ((configVersion != null) && (configVersion.length() != 0))
							this.config.version = Long.valueOf(configVersion);

					}
					else if (attributes.getLocalName(i).equalsIgnoreCase(this.forceUpdateAttr)) {
						String forceUpdate = attributes.getValue(i);
						if ((forceUpdate != null) && (forceUpdate.length() != 0))
							this.config.forceUpdate = Integer.valueOf(forceUpdate);
					}

				}

			}
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
}
