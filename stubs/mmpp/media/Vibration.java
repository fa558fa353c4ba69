package mmpp.media;

/**
 * Stand-in for the handset's own device API (mmpp.media): the vibrator. No registry serves that
 * API, so this only tells on standard output what the device would do.
 */
public class Vibration {

	public static void start(int level, int time) {
		System.out.println("Vibration: level " + level + " for " + time + " ms");
	}
}
