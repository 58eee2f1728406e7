/*
 * Runs the real program once for the whole class (JavaFX allows one launch per JVM) and works on
 * its stage from the FX thread.
 */
package org.example.newmat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.EventType;
import javafx.geometry.Bounds;
import javafx.geometry.Point3D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.SubScene;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Box;
import javafx.scene.shape.DrawMode;
import javafx.scene.shape.Line;
import javafx.scene.transform.Rotate;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * All tests share one program and its stage, so changes carry over; tests that depend on the view
 * first set both rotations to 0.
 */
class MillionTriangleTest {
    private static Stage stage;
    private static Pane layers;
    private static Group group3D;

    @BeforeAll
    static void launchProgram() throws Exception {
        // Application.launch blocks until the program exits, so it gets its own thread and
        // receives the model path as its argument.
        new Thread(() -> Application.launch(MillionTriangle.class, "models/cube.stl")).start();
        // Polls up to 300 times every 100 ms, about 30 seconds, until the program has set objects;
        // after that it goes on regardless.
        for (int i = 0; i < 300 && MillionTriangle.objects == null; i++) {
            Thread.sleep(100);
        }
        stage = onFx(() -> (Stage) Window.getWindows().get(0));
        layers = (Pane) stage.getScene().getRoot();
        // Assumes the root is a Pane whose first child is the SubScene; tests later read child 1
        // as the FPS label.
        group3D = (Group) ((SubScene) layers.getChildren().get(0)).getRoot();
    }

    @AfterAll
    static void exitProgram() {
        Platform.exit();
    }

    /**
     * Runs work on the FX thread and waits up to 10 seconds; an exception or failed assertion
     * inside resurfaces from get, failing the test.
     */
    private static <T> T onFx(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    /**
     * Only called inside onFx, so key handlers run on the FX thread.
     */
    private static void press(KeyCode code) {
        stage.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, false, false, false));
    }

    /**
     * Coordinates serve as both scene and screen position, and the primary button is reported as
     * held, as during a real drag.
     */
    private static void mouse(EventType<MouseEvent> type, double x, double y) {
        layers.fireEvent(new MouseEvent(type, x, y, x, y, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null));
    }

    private static Rotate rotation(int index) {
        return (Rotate) group3D.getTransforms().get(index);
    }

    @Test
    void startShowsTheBoxOnTheWalls() throws Exception {
        Bounds box = onFx(() -> {
            assertEquals("FPS test", stage.getTitle());
            for (Node n : group3D.getChildren()) {
                if (n instanceof Box && ((Box) n).getDrawMode() == DrawMode.LINE) {
                    return n.getBoundsInParent();
                }
            }
            return null;
        });
        // Low walls at -250 on x and y and z from 0, with side 500.
        assertEquals(-250, box.getMinX(), 1e-9);
        assertEquals(-250, box.getMinY(), 1e-9);
        assertEquals(0, box.getMinZ(), 1e-9);
        assertEquals(500, box.getWidth(), 1e-9);
        assertEquals(500, box.getHeight(), 1e-9);
        assertEquals(500, box.getDepth(), 1e-9);
    }

    @Test
    void leftKeyTurnsTheViewAndOtherKeysDoNot() throws Exception {
        double[] angles = onFx(() -> {
            double before = rotation(0).getAngle();
            press(KeyCode.LEFT);
            double turned = rotation(0).getAngle();
            press(KeyCode.A);
            press(KeyCode.RIGHT);
            return new double[]{before, turned, rotation(0).getAngle()};
        });
        // LEFT adds 10 degrees; A leaves the angle and RIGHT takes the 10 back, so the last
        // reading equals the first.
        assertEquals(angles[0] + 10, angles[1], 1e-9);
        assertEquals(angles[0], angles[2], 1e-9);
    }

    @Test
    void fpsLabelCountsTheFramesOfASecond() throws Exception {
        // Waits two seconds so at least one full second of frames is counted before the label is
        // read.
        Thread.sleep(2000);
        String fps = onFx(() -> ((Label) layers.getChildren().get(1)).getText());
        // The pattern needs a whole number from 1 up with no leading zero, so FPS: 0 fails.
        assertTrue(fps.matches("FPS: [1-9]\\d*"), fps);
    }

    @Test
    void modelFallsAndStaysInsideTheWalls() throws Exception {
        // Ten readings about 150 ms apart, each checked against the walls within 1e-9.
        Bounds model = null;
        for (int i = 0; i < 10; i++) {
            Thread.sleep(150);
            model = onFx(() -> MillionTriangle.objects[0].getMesh().getBoundsInParent());
            assertTrue(model.getMinX() >= -250 - 1e-9 && model.getMaxX() <= 250 + 1e-9, model.toString());
            assertTrue(model.getMinY() >= -250 - 1e-9 && model.getMaxY() <= 250 + 1e-9, model.toString());
            assertTrue(model.getMinZ() >= -1e-9 && model.getMaxZ() <= 500 + 1e-9, model.toString());
        }
        // JavaFX y grows downward, so -250 is the top wall; the last reading must have left it.
        assertTrue(model.getMinY() > -250, model.toString());
    }

    @Test
    void slingDragSetsTheVelocity() throws Exception {
        onFx(() -> {
            rotation(0).setAngle(0);
            rotation(1).setAngle(0);
            // The drag must leave the depth speed as it was before the press.
            double depthSpeed = MillionTriangle.objects[0].getVelocityVec()[2];
            mouse(MouseEvent.MOUSE_PRESSED, 100, 100);
            // A drag of 80 right and 30 down; the red line added as the last child runs from the
            // press point to the pointer.
            mouse(MouseEvent.MOUSE_DRAGGED, 180, 130);
            Line sling = (Line) layers.getChildren().get(layers.getChildren().size() - 1);
            assertEquals(Color.RED, sling.getStroke());
            assertEquals(100, sling.getStartX());
            assertEquals(130, sling.getEndY());
            // Release removes the line and must set x speed 50 and y speed 30 from the 80 by 30
            // drag.
            mouse(MouseEvent.MOUSE_RELEASED, 180, 130);
            assertFalse(layers.getChildren().contains(sling));
            double[] velocity = MillionTriangle.objects[0].getVelocityVec();
            assertEquals(50, velocity[0], 1e-9);
            assertEquals(30, velocity[1], 1e-9);
            assertEquals(depthSpeed, velocity[2], 1e-9);
            return null;
        });
    }

    @Test
    void slingFollowsTheDragOnScreenAfterTheViewIsTurned() throws Exception {
        onFx(() -> {
            rotation(0).setAngle(0);
            rotation(1).setAngle(0);
            // Three LEFT and three DOWN presses turn the view before a 40 by 20 drag with no drag
            // events between.
            for (KeyCode turn : new KeyCode[]{KeyCode.LEFT, KeyCode.LEFT, KeyCode.LEFT, KeyCode.DOWN, KeyCode.DOWN, KeyCode.DOWN}) {
                press(turn);
            }
            MillionTriangle.objects[0].setVelocityVec(0, 0, 0);
            mouse(MouseEvent.MOUSE_PRESSED, 100, 100);
            mouse(MouseEvent.MOUSE_RELEASED, 140, 120);
            double[] velocity = MillionTriangle.objects[0].getVelocityVec();
            // deltaTransform applies only group3D's rotations, not translation, mapping the
            // velocity into screen axes, where it must match the drag exactly.
            Point3D onScreen = group3D.getLocalToParentTransform().deltaTransform(velocity[0], velocity[1], velocity[2]);
            rotation(0).setAngle(0);
            rotation(1).setAngle(0);
            assertEquals(40, onScreen.getX(), 1e-9);
            assertEquals(20, onScreen.getY(), 1e-9);
            assertEquals(0, onScreen.getZ(), 1e-9);
            return null;
        });
    }

    @Test
    void aModelLeftWithoutSpeedKeepsMoving() throws Exception {
        onFx(() -> {
            rotation(0).setAngle(0);
            rotation(1).setAngle(0);
            MillionTriangle.objects[0].setVelocityVec(0, 0, 0);
            mouse(MouseEvent.MOUSE_PRESSED, 100, 100);
            mouse(MouseEvent.MOUSE_RELEASED, 100, 99);
            return null;
        });
        Thread.sleep(300);
        double[] velocity = onFx(() -> MillionTriangle.objects[0].getVelocityVec().clone());
        // After 300 ms of timer steps, the velocity and the y position must still be numbers, not
        // NaN.
        assertFalse(Double.isNaN(velocity[0] + velocity[1] + velocity[2]));
        assertFalse(Double.isNaN(onFx(() -> MillionTriangle.objects[0].getMesh().getTranslateY())));
    }

    @Test
    void wAndSChangeTheDepthSpeedByFive() throws Exception {
        double[] depth = onFx(() -> {
            // getVelocityVec hands out the live array, so reading it after each press sees the
            // change.
            double[] velocity = MillionTriangle.objects[0].getVelocityVec();
            double before = velocity[2];
            press(KeyCode.W);
            double faster = velocity[2];
            press(KeyCode.S);
            return new double[]{before, faster, velocity[2]};
        });
        assertEquals(depth[0] + 5, depth[1], 1e-9);
        assertEquals(depth[0], depth[2], 1e-9);
    }
}
