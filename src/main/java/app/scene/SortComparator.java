package app.scene;

import java.util.Comparator;

/**
 * Comparator with two modes: float arrays by the distance of their y value
 * to the renderer's {@code girlY}, or threads with a given thread ordered last.
 */
public final class SortComparator implements Comparator {

    /** A reference object (the GameRenderer or the thread ordered last). */
    public final Object reference;
    /**
     * Dispatch mode for the sort strategy.
     * <ul>
     *   <li>0 — distance-based comparison (floats compared by Y position)</li>
     *   <li>any other — thread-based comparison (Threads compared by name, descending)</li>
     * </ul>
     */
    public final int mode;

    @Override
    public final int compare(Object left, Object right) {
        switch (this.mode) {
            case 0:
                float[] point = (float[]) left;
                // Mode 0 puts arrays nearest to girlY first; reference must be a GameRenderer, and
                // girlY must not change while a sort is running.
                Float first = Math.abs((((GameRenderer) this.reference).girlY - point[1]));
                Float second = Math.abs((((GameRenderer) this.reference).girlY - ((float[]) right)[1]));
                if (first == second) {
                    return 0;
                }
                return first.compareTo(second);

            default: {
                Thread thread = (Thread) left;
                Thread other = (Thread) right;
                // Identical threads compare equal, which also keeps the reference thread from
                // ranking above itself.
                if (thread == other) {
                    return 0;
                }
                Thread threadToPromote = (Thread) this.reference;

                // The reference thread always compares greater, so it sorts last; the others sort
                // by name in descending order, e.g. "b" before "a".
                return (thread == threadToPromote)
                        ? 1
                        : (other == threadToPromote)
                        ? -1
                        : other.getName().compareTo(thread.getName());
            }
        }
    }

    /**
     * @param mode      The dispatch mode.
     * @param reference The reference object.
     */
    public SortComparator(int mode, Object reference) {
        this.mode = mode;
        this.reference = reference;
    }
}
