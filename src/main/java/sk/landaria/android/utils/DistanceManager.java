/*
 * Holds one lazily created, ascending table of 26 distances and converts between index and value.
 * getDistancesCount returns the last index, 25, not the size. getIndexByDistance needs an exact
 * match, so 40 gives 7 but 45 throws.
 */
package sk.landaria.android.utils;

public class DistanceManager {
	private static DistanceManager instance;
	int[] distances;

	public static DistanceManager getInstance() {
		if (instance == null) {
			instance = new DistanceManager();
		}
		return instance;
	}

	private DistanceManager() {
		distances = new int[] { 0, 5, 10, 15, 20, 25, 30, 40, 50, 60, 70, 80, 90, 100, 150, 200, 250, 300, 350, 400, 500, 600, 700, 800, 900, 1000 };
	}

	public int getDistancesCount() {
		return distances.length - 1;
	}

	public int getDistanceByIndex(int index) {
		return distances[index];
	}

	public int getIndexByDistance(int distance) {
		for (int i = 0; i < distances.length; i++) {
			if (distances[i] == distance) {
				return i;
			}
		}
		throw new RuntimeException("invalid distance : " + distance);
	}
}
