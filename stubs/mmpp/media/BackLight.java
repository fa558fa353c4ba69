package mmpp.media;

/**
 * Stand-in for the handset's own device API (mmpp.media): the backlight. No registry serves that
 * API, so this only tells on standard output what the device would do.
 */
public class BackLight {

	public static void on(int time) {
		System.out.println("BackLight: on (" + time + ")");
	}
}
