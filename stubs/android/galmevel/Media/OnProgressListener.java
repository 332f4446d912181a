// Stand-in for the maker's media engine (see MediaEngine): reports the buffered percent.
package galmevel.Media;

public interface OnProgressListener {
	void onProgress(int percent);
}
