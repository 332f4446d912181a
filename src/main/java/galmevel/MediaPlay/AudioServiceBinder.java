/*
 * Exposes playback control of an AudioService's audio engine through the service stub, forwarding
 * each call to service.audioEngine. Every method is synchronized on the binder, so calls from
 * different threads run one at a time, and each checks the engine for null first: commands then do
 * nothing and queries return 0, false or -1.
 */
package galmevel.MediaPlay;

final class AudioServiceBinder extends AudioServiceStub {

    final AudioService service;

    AudioServiceBinder(AudioService audioservice)
    {
        super();
        service = audioservice;
    }

	@Override
	public final synchronized void resumePlayback() {
        if(service.audioEngine != null)
        {
            // Marking the engine active comes before play(); resumePlayback and playUrl both go
            // through this order.
            service.audioEngine.setActive(true);
            service.audioEngine.play();
        }
	}

	@Override
	public final synchronized void pausePlayback() {
        if(service.audioEngine != null)
            service.audioEngine.pause();
	}

	public final synchronized void seekTo(int positionMs) {
        if(service.audioEngine != null)
            service.audioEngine.seekTo(positionMs);
	}

	@Override
	public final synchronized void playUrl(String url, int mode) {
        if(service.audioEngine != null)
            service.audioEngine.open(url, mode);
        // Opening a URL also starts playback; synchronized methods are reentrant, so this inner
        // call on the same lock does not block.
        resumePlayback();
	}

	@Override
	public final synchronized void stopPlayback() {
        if(service.audioEngine != null)
            service.audioEngine.stop();
	}

	@Override
	public final synchronized int getDuration() {
		return service.audioEngine == null ? 0 : service.audioEngine.getDuration();
	}

	@Override
	public final synchronized int getPosition() {
		return service.audioEngine == null ? 0 : service.audioEngine.getCurrentPosition();
	}

	// Without an engine the state is -1.
	public final synchronized int getState() {
		if(service.audioEngine != null)
            return service.audioEngine.getState();
		return -1;
	}

	@Override
	public final synchronized boolean isPlaying() {
		return service.audioEngine != null && service.audioEngine.isPlaying();
	}

	@Override
	public final synchronized int getBufferedPercent() {
		return service.audioEngine == null ? 0 : service.audioEngine.getBufferedPercent();
	}

	@Override
	public final synchronized void setVolume(int percent) {
        if(service.audioEngine != null)
            service.audioEngine.setVolume(percent);
	}
}
