/*
 * Plain data holder for the config values; it has no logic, and every field stays 0 until set.
 */
package galmevel.model;

/**
 * The server's config, read from the attributes of the root conf element. forceUpdate above 0
 * leaves exit as the only alternative to updating.
 */
public final class AppConfig {

	public long softVersion;
	public int shareTimespan;
	public long version;
	public int forceUpdate;
}
