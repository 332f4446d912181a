/*
 * Cancels any edit in the favorites layout, redraws it, and passes the panel's current channel
 * list to each registered ListDataListener through onDataLoaded.
 */
package galmevel.viewController;

final class DataNotifier implements Runnable {
	final FavPanel owner;

	DataNotifier(FavPanel aThis) {
		owner = aThis;
	}

	@Override
	public final void run() {
		owner.favLayout.cancelEdit();
		owner.favLayout.invalidate();
		if (owner.observers != null) {
			for (int i = 0; i < owner.observers.size(); i++) {
				((ListDataListener) owner.observers.get(i)).onDataLoaded(owner.channelList);
			}
		}
	}
}
