/*
 * Orders float-array points by how far their second element lies from a fixed integer target,
 * nearest first; with target 5, a point at 4 sorts before one at 8.
 */
package app.scene;

import java.util.Comparator;

public final class DistanceComparator implements Comparator {

    public DistanceComparator(int target) {
        this.target = target;
    }

    public final int target;

    @Override
    public final int compare(Object left, Object right) {
        float[] point = (float[]) left;
        float targetValue = target;

        Float first = Math.abs(targetValue - point[1]);
        Float second = Math.abs(targetValue - ((float[]) right)[1]);
        if (first == second) {
            return 0;
        }
        return first.compareTo(second);
    }
}
