/*
 * Wraps a float coordinate array as a map key whose equality and hash depend only on the array
 * contents, so equal positions count as one vertex; an index can be attached to it afterwards.
 */
package Graph;

import java.util.Arrays;

public class VertexKey {
    private final float[] coords;
    private Integer index;
    public VertexKey(float[] coordinates) {
        // The array is stored as given, so changing it after the key is in a hash map changes its
        // hash.
        coords = coordinates;
    }
    public void setIndex(Integer in) {
        index = in;
    }

    public Integer getIndex() {
        return index;
    }

    /**
     * The attached index takes no part in equality or hashing.
     */
    @Override
    public boolean equals(Object anotherVertex) {
        if (anotherVertex == this) {
            return true;
        }
        if (anotherVertex == null) {
            return false;
        }
        if (anotherVertex.getClass() != this.getClass()) {
            return false;
        }
        final var vertexKey = (VertexKey) anotherVertex;
        return Arrays.equals(this.coords, vertexKey.coords);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(coords);
    }

    public float[] getPoint() {
        return coords;
    }
}
