// Stand-in for the maker's media engine (see MediaEngine): reports that a stream has ended.
package galmevel.Media;

public interface OnCompletionListener {
	void onCompletion();
}
