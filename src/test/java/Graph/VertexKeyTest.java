/*
 * Checks that VertexKey equality and hash code follow only the three coordinates, so keys that
 * differ just in their index still merge in a HashMap.
 */
package Graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class VertexKeyTest {
    @Test
    void equalPositionsAreOneKeyWhateverTheirIndex() {
        VertexKey a = new VertexKey(new float[]{1, 2, 3});
        VertexKey b = new VertexKey(new float[]{1, 2, 3});
        a.setIndex(0);
        b.setIndex(7);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, new VertexKey(new float[]{1, 2, 4}));
    }
}
