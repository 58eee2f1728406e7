/*
 * One object that moves inside the window: a mesh read from a binary STL file, with the velocity
 * the timer steps it by and a Scale transform that squashes it against a wall it hits.
 */
package Shape;

import Graph.VertexKey;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javafx.geometry.Bounds;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.TriangleMesh;
import javafx.scene.transform.Scale;

public class MovingObject {
    private final MeshView mesh;
    /**
     * Handed out as it is by getVelocityVec, so the timer changes it in place.
     */
    private final double[] velocityVec = new double[3];
    private final Scale deformation = new Scale();

    /**
     * args[0] is a binary STL file: an 80-byte header, the little-endian triangle count, then per
     * triangle a normal, three vertices (3 floats each) and a 2-byte attribute count. Equal
     * positions are merged into one point through their VertexKey.
     */
    public MovingObject(String[] args) throws IOException {
        ByteBuffer stl = ByteBuffer.wrap(Files.readAllBytes(Path.of(args[0])))
                .order(ByteOrder.LITTLE_ENDIAN);
        TriangleMesh triangles = new TriangleMesh();
        triangles.getTexCoords().addAll(0, 0);
        Map<VertexKey, VertexKey> vertices = new HashMap<>();

        int triangleCount = stl.getInt(80);
        stl.position(84);
        for (int t = 0; t < triangleCount; t++) {
            stl.position(stl.position() + 12);//skip the normal
            for (int v = 0; v < 3; v++) {
                VertexKey vertex = new VertexKey(new float[]{stl.getFloat(), stl.getFloat(), stl.getFloat()});
                VertexKey known = vertices.putIfAbsent(vertex, vertex);
                if (known == null) {
                    vertex.setIndex(vertices.size() - 1);
                    triangles.getPoints().addAll(vertex.getPoint());
                    known = vertex;
                }
                triangles.getFaces().addAll(known.getIndex(), 0);
            }
            stl.getShort();//attribute byte count
        }

        mesh = new MeshView(triangles);
        mesh.setMaterial(new PhongMaterial(Color.ORANGE));
        mesh.getTransforms().add(deformation);
    }

    public MeshView getMesh() {
        return mesh;
    }

    public void setTranslate(double x, double y, double z) {
        mesh.setTranslateX(x);
        mesh.setTranslateY(y);
        mesh.setTranslateZ(z);
    }

    public void updateTranslate(double dx, double dy, double dz) {
        setTranslate(mesh.getTranslateX() + dx, mesh.getTranslateY() + dy, mesh.getTranslateZ() + dz);
    }

    public double[] getVelocityVec() {
        return velocityVec;
    }

    public void setVelocityVec(double x, double y, double z) {
        velocityVec[0] = x;
        velocityVec[1] = y;
        velocityVec[2] = z;
    }

    /**
     * Squashes the mesh along axis (0 x, 1 y, 2 z) by 1 - min(|speed|, 50)/100, pivoting on its
     * own low (side 0) or high (side 1) bound so the face at the wall stays where it is.
     */
    public void deformShape(int side, int axis, double speed) {
        double factor = 1 - Math.min(Math.abs(speed), 50) / 100;
        Bounds own = mesh.getBoundsInLocal();
        deformation.setPivotX(side == 0 ? own.getMinX() : own.getMaxX());
        deformation.setPivotY(side == 0 ? own.getMinY() : own.getMaxY());
        deformation.setPivotZ(side == 0 ? own.getMinZ() : own.getMaxZ());
        deformation.setX(axis == 0 ? factor : 1);
        deformation.setY(axis == 1 ? factor : 1);
        deformation.setZ(axis == 2 ? factor : 1);
    }

    public void unDeformShape() {
        deformation.setX(1);
        deformation.setY(1);
        deformation.setZ(1);
    }
}
