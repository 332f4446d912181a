// Stand-in for the maker's media engine (see MediaEngine): reports that a stream has started.
package galmevel.Media;

public interface OnStartListener {
	void onStart();
}
