package mmpp.media;

/**
 * Stand-in for the handset's own device API (mmpp.media): the sound player. No registry serves
 * that API and no sound files ship, so this only tells on standard output which sound would play.
 */
public class MediaPlayer {

	private String location;

	public void setMediaLocation(String location) {
		this.location = location;
	}

	public void start() {
		System.out.println("MediaPlayer: play " + location);
	}
}
