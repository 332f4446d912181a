// Stand-in for the maker's media engine (see MediaEngine): asked, once a stream answers, whether it
// may start.
package galmevel.Media;

public interface PlayChecker {
	boolean canPlay();
}
