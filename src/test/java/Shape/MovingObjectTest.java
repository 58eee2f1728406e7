/*
 * Checks the cube model's merged corners, the error for a missing file, and the wall squash with
 * its undo.
 */
package Shape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import javafx.geometry.Bounds;
import javafx.scene.shape.TriangleMesh;
import org.junit.jupiter.api.Test;

class MovingObjectTest {
    @Test
    void cubeLoadsWithEachCornerOnce() throws IOException {
        TriangleMesh cube = (TriangleMesh) new MovingObject(new String[]{"models/cube.stl"}).getMesh().getMesh();
        // Three floats per point and two ints per face corner: 8 corners and 12 triangles give 24
        // and 72.
        assertEquals(8 * 3, cube.getPoints().size());
        assertEquals(12 * 6, cube.getFaces().size());
        for (int i = 0; i < cube.getFaces().size(); i += 2) {
            assertTrue(cube.getFaces().get(i) < 8);
        }
    }

    @Test
    void missingModelThrows() {
        assertThrows(IOException.class, () -> new MovingObject(new String[]{"models/missing.stl"}));
    }

    @Test
    void squashKeepsTheWallFaceAndUndoes() throws IOException {
        MovingObject cube = new MovingObject(new String[]{"models/cube.stl"});
        // Factor 1 - 20/100 = 0.8 on y, pivoted on the top bound, so height 100 becomes 80 with
        // the top kept at 100.
        cube.deformShape(1, 1, -20);
        Bounds squashed = cube.getMesh().getBoundsInParent();
        assertEquals(100, squashed.getMaxY(), 1e-9);
        assertEquals(80, squashed.getHeight(), 1e-9);
        // Speed 90 is capped at 50, so x scales by 0.5 from the low bound while y returns to 1.
        cube.deformShape(0, 0, 90);
        squashed = cube.getMesh().getBoundsInParent();
        assertEquals(0, squashed.getMinX(), 1e-9);
        assertEquals(50, squashed.getWidth(), 1e-9);
        assertEquals(100, squashed.getHeight(), 1e-9);
        cube.unDeformShape();
        assertEquals(100, cube.getMesh().getBoundsInParent().getWidth(), 1e-9);
    }
}
