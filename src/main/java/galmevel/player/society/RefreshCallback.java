/*
 * Callback with a single no-argument method, onRefresh, for refresh notifications.
 */
package galmevel.player.society;

public interface RefreshCallback {
    void onRefresh();
}
