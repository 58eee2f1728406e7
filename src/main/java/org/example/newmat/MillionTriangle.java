/*
 * Runs a JavaFX scene in which objects are flung with a mouse drag and bounce inside a box, with
 * per-frame physics and an FPS readout. start builds a rotatable 3D group (floor, box, lights,
 * object meshes) inside a SubScene overlaid with labels. It then wires handlers that share state
 * through the static objects array and the two Rotate transforms: arrow keys turn the group, a
 * press-drag-release sets each object's velocity, and W/S change its depth speed. An
 * AnimationTimer applies gravity, drag and wall collisions on a roughly 16 ms step and counts
 * frames each second.
 */
package org.example.newmat;

import Shape.MovingObject;
import Shape.VisibleWindow;

import java.io.IOException;

import javafx.animation.AnimationTimer;
import javafx.application.Application;
import javafx.geometry.Bounds;
import javafx.geometry.Point3D;
import javafx.scene.AmbientLight;
import javafx.scene.Camera;
import javafx.scene.Group;
import javafx.scene.PerspectiveCamera;
import javafx.scene.PointLight;
import javafx.scene.Scene;
import javafx.scene.SceneAntialiasing;
import javafx.scene.SubScene;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Box;
import javafx.scene.shape.Line;
import javafx.scene.transform.Rotate;
import javafx.stage.Stage;

public class MillionTriangle extends Application {
    /**
     * The press point is the anchor and the release point ends the drag; their difference becomes
     * the launch velocity.
     */
    public double anchorX, anchorY;
    public double releaseX, releaseY;
    private Line slingLine;
    /**
     * Static so the event handlers and the timer share it; start fills it with one object built
     * from the raw program arguments.
     */
    public static MovingObject[] objects;

    @Override
    public void start(Stage stage) throws IOException {
        double windowXOffset = 600;//offset of the 3D group within the scene
        double windowYOffset = 200;

        // Its offsets and size, read back through getters, define the box the timer keeps every
        // object inside.
        VisibleWindow sceneWindow = new VisibleWindow(500, -250, -250);
        Box windowBox = sceneWindow.makeWindow();
        MovingObject newObject = new MovingObject(getParameters().getRaw().toArray(new String[0]));
        objects = new MovingObject[1];
        objects[0] = newObject;

        Box floor = new Box(100000, 10, 100000);
        floor.setTranslateY(255);
        floor.setTranslateZ(250);
        PhongMaterial groundMaterial = new PhongMaterial();
        groundMaterial.setDiffuseColor(Color.LIGHTGREEN);
        floor.setMaterial(groundMaterial);

        Group group3D = new Group();
        group3D.getChildren().add(floor);

        // Each mesh starts at the window's x and y offsets, so it begins at the box's low corner
        // on those axes.
        for (MovingObject o : objects) {
            o.setTranslate(sceneWindow.getXOffset(), sceneWindow.getYOffset(), 0);
            group3D.getChildren().add(o.getMesh());
        }

        PointLight lightSource = new PointLight(Color.GRAY);
        lightSource.setTranslateY(-300);
        lightSource.setTranslateZ(250);

        // Shifts the whole 3D content into view inside the 1500x800 subscene.
        group3D.setTranslateX(windowXOffset);
        group3D.setTranslateY(windowYOffset);
        group3D.setTranslateZ(250);
        group3D.getChildren().add(windowBox);
        group3D.getChildren().add(new AmbientLight(Color.GRAY));
        group3D.getChildren().add(lightSource);

        slingLine = new Line();

        Camera camera = new PerspectiveCamera();
        camera.setNearClip(0.1);
        camera.setFarClip(2000);
        camera.setTranslateX(-125);
        camera.setTranslateY(-250);
        camera.setTranslateZ(-250);

        Point3D xAxis = new Point3D(1, 0, 0);
        Point3D yAxis = new Point3D(0, 1, 0);
        // Both rotations start at zero; the arrow keys change them and the release handler reads
        // their angles to turn the drag into group space.
        Rotate groupRotX = new Rotate(0, xAxis);
        Rotate groupRotY = new Rotate(0, yAxis);
        group3D.getTransforms().addAll(groupRotY,groupRotX);

        // Each arrow press turns the group by 10 degrees; other keys fall through untouched.
        stage.addEventHandler(KeyEvent.KEY_PRESSED, event -> {
            switch (event.getCode()) {
                case LEFT:
                    groupRotY.setAngle(groupRotY.getAngle() + 10);
                    break;
                case RIGHT:
                    groupRotY.setAngle(groupRotY.getAngle() - 10);
                    break;
                case UP:
                    groupRotX.setAngle(groupRotX.getAngle() + 10);
                    break;
                case DOWN:
                    groupRotX.setAngle(groupRotX.getAngle() - 10);
                    break;
            }
        });

        // The true flag gives the subscene a depth buffer, so meshes, box and floor hide each
        // other correctly.
        SubScene subScene3D = new SubScene(group3D, 1500, 800, true, SceneAntialiasing.BALANCED);
        subScene3D.setFill(Color.LIGHTBLUE);
        subScene3D.setCamera(camera);

        Label fpsLabel, scoreLabel;
        fpsLabel = new Label("FPS: 0");
        fpsLabel.setTextFill(Color.WHITE);

        scoreLabel = new Label("Score: 0");
        scoreLabel.setTextFill(Color.WHITE);

        // A plain Pane places the subscene and labels at absolute positions, with the labels drawn
        // on top.
        Pane layers = new Pane();
        layers.setPrefSize(1500, 800);
        layers.getChildren().add(subScene3D);
        layers.getChildren().addAll(fpsLabel, scoreLabel);

        fpsLabel.setLayoutX(1350);
        fpsLabel.setLayoutY(780);

        scoreLabel.setLayoutX(20);
        scoreLabel.setLayoutY(20);

        Scene scene = new Scene(layers, 1500, 800);

        // The sling line starts as a single point at the press position and is added to the pane
        // for the length of the drag.
        layers.setOnMousePressed(mouseEvent -> {
            anchorX = mouseEvent.getX();
            anchorY = mouseEvent.getY();
            slingLine.setStroke(Color.RED);
            slingLine.setStrokeWidth(2);
            slingLine.setStartX(anchorX);
            slingLine.setStartY(anchorY);
            slingLine.setEndX(anchorX);
            slingLine.setEndY(anchorY);
            layers.getChildren().add(slingLine);
        });

        // Only the end point follows the mouse, so the line shows the pull from the anchor.
        layers.setOnMouseDragged(mouseEvent -> {
            double dragX = mouseEvent.getX();
            double dragY = mouseEvent.getY();

            slingLine.setEndX(dragX);
            slingLine.setEndY(dragY);
        });

        // On release the drag vector becomes the new velocity; the object's current z speed is
        // kept as the depth part.
        layers.setOnMouseReleased(mouseEvent -> {
            releaseX = mouseEvent.getX();
            releaseY = mouseEvent.getY();

            for (MovingObject o : objects) {
                double x = releaseX - anchorX;
                double y = releaseY - anchorY;
                double z = o.getVelocityVec()[2];
                // Caps each drag component at 50 either way.
                x = Math.max(Math.min(x, 50), -50);
                y = Math.max(Math.min(y, 50), -50);

                // The sines keep the sign of each turn, so the drag is turned back into group
                // space whichever way the view was turned; the Y formula below turns the other
                // way, so it takes the negated Y angle.
                double cosX = Math.cos(Math.toRadians(groupRotX.getAngle()));
                double sinX = Math.sin(Math.toRadians(groupRotX.getAngle()));
                double cosY = Math.cos(Math.toRadians(groupRotY.getAngle()));
                double sinY = Math.sin(Math.toRadians(-groupRotY.getAngle()));

                // Rotates (x, z) by the Y angle, then (y, z) by the X angle. Example: press
                // (100,100), release (180,130), angles 0: x=80 capped to 50, y=30, so velocity
                // becomes (50, 30, z).
                double newX = x * cosY + z * sinY;
                double newZ = z * cosY - x * sinY;
                double newY = y * cosX + newZ * sinX;
                newZ = newZ * cosX - y * sinX;

                o.setVelocityVec(newX, newY, newZ);
            }
            // Removing the line ends the sling display.
            layers.getChildren().remove(slingLine);
        });

        // W and S add or take 5 from the depth speed of every object, keeping the other two
        // components.
        stage.addEventHandler(KeyEvent.KEY_PRESSED, e -> {
            if (e.getCode() == KeyCode.W) {
                for (MovingObject o : objects) {
                    double z = o.getVelocityVec()[2] + 5;
                    o.setVelocityVec(o.getVelocityVec()[0], o.getVelocityVec()[1], z);
                }
            }
            if (e.getCode() == KeyCode.S) {
                for (MovingObject o : objects) {
                    double z = o.getVelocityVec()[2] - 5;
                    o.setVelocityVec(o.getVelocityVec()[0], o.getVelocityVec()[1], z);
                }
            }
        });

        stage.setTitle("FPS test");
        stage.setScene(scene);
        stage.show();

        // handle runs once per JavaFX pulse with now in nanoseconds; the fields persist between
        // calls.
        AnimationTimer timer = new AnimationTimer() {
            private long lastUpdate = 0;
            private long lastDeform = 0;
            private long fpsTimer = 0;
            private long frameRate = 0;
            private long score = 0;

            @Override
            public void handle(long now) {
                // Bounds and velocities are read at the start of the frame, so every collision
                // test uses the position before this frame's move.
                Bounds[] meshBounds = new Bounds[objects.length];
                double[][] direction = new double[objects.length][3];
                for (int i=0;i<objects.length;i++) {
                    meshBounds[i] = objects[i].getMesh().getBoundsInParent();
                    direction[i] = objects[i].getVelocityVec();
                }

                // If 30 ms have passed since the last squash, shapes are restored.
                // lastDeform starts at 0, so this also runs on the first frame.
                if (now - lastDeform >= 30000000) {
                    for (int i=0;i<objects.length;i++) {
                        objects[i].unDeformShape();
                    }
                }

                // The physics step runs only after 16 ms or more, about 60 steps a second whatever
                // the pulse rate.
                if (now - lastUpdate >= 16000000) {
                int lastChanged = 1;
                double winLeftXBound = sceneWindow.getXOffset();
                double winTopYBound = sceneWindow.getYOffset();
                double windowSize = sceneWindow.getWindowSize();
                for (int i=0;i<objects.length;i++) {
                    final double GRAVITY = 1;
                    final double AIRRESISTANCE = 0.03;
                    // Positive y points down on screen, so adding 1 each step pulls objects toward
                    // the floor side of the box.
                    direction[i][1] += GRAVITY;//Fake Gravity

                    double mag = 0;
                    for (int j = 0; j < 3; j++) {
                        mag += Math.pow(direction[i][j], 2);
                    }
                    mag = Math.sqrt(mag);
                    // Each component loses component/mag times mag*0.03, so the whole velocity
                    // shrinks by 3 percent. Example: (10,1,0) becomes (9.7,0.97,0).
                    // A still object has no direction to slow down along, so it is skipped.
                    double airResistance = mag * AIRRESISTANCE;
                    if (mag > 0) {
                    direction[i][0] = direction[i][0] - direction[i][0]/mag * airResistance;
                    direction[i][1] = direction[i][1] - direction[i][1]/mag * airResistance;
                    direction[i][2] = direction[i][2] - direction[i][2]/mag * airResistance;
                    }

                    // x, y and z are this step's movement; a collision below clamps one so the
                    // mesh stops exactly at the wall.
                    double x = direction[i][0];
                    double y = direction[i][1];
                    double z = direction[i][2];

                    /*
                    * Collision Detection: for each axis, check if the next step would cross a window boundary.
                    * If so, clamp the step to the boundary, deform the shape and flip the direction on that axis.
                    * */
                    if (meshBounds[i].getMinX() + direction[i][0] < winLeftXBound || meshBounds[i].getMaxX() + direction[i][0] > winLeftXBound + windowSize) {
                        // Low-side clamp: x works out to winLeftXBound minus minX. Example: minX
                        // -248, speed -5, wall -250 gives a step of -2.
                        if (meshBounds[i].getMinX() + x < winLeftXBound) {
                            x = direction[i][0] + (winLeftXBound - (meshBounds[i].getMinX() + x));
                            // Arguments are side (0 low, 1 high), axis index, and the speed before
                            // the flip.
                            objects[i].deformShape(0, 0, direction[i][0]);
                            lastDeform = now;
                            // Adding 1 before the flip loses one unit on low-side bounces: -5
                            // becomes -4, then 4; a slower speed stops rather than turning back
                            // into the wall.
                            direction[i][0] = Math.min(direction[i][0] + 1, 0);
                        } else{
                            // High-side clamp works out to the right wall minus maxX; the speed is
                            // flipped without loss.
                            x = direction[i][0] - (meshBounds[i].getMaxX() + direction[i][0] - (winLeftXBound + windowSize));
                            objects[i].deformShape(1, 0, direction[i][0]);
                            lastDeform = now;
                        }
                        direction[i][0] *= -1;//flip direction
                        lastChanged = 1;

                    }
                    if (meshBounds[i].getMinY() + direction[i][1] < winTopYBound||meshBounds[i].getMaxY() + direction[i][1] > winTopYBound + windowSize) {
                        if (meshBounds[i].getMinY() + y < winTopYBound) {
                            y = direction[i][1] + (winTopYBound - (meshBounds[i].getMinY() + y));// clamp the step to the barrier
                            objects[i].deformShape(0, 1, direction[i][1]);
                            lastDeform = now;
                            direction[i][1] = Math.min(direction[i][1] + 1, 0);
                        }else{
                            y = direction[i][1] - (meshBounds[i].getMaxY() + direction[i][1] - (winTopYBound + windowSize));
                            // The floor-side bounce deforms only above 10 units, so an object
                            // settling on the bottom does not deform every step.
                            if (Math.abs(direction[i][1]) > 10){
                                objects[i].deformShape(1, 1, direction[i][1]);
                                lastDeform = now;
                            }
                        }
                        direction[i][1] *= -1;//flip direction
                        lastChanged = 2;
                    }
                    // Depth runs from 0 to windowSize, with no offset, unlike the x and y bounds.
                    if (meshBounds[i].getMinZ() + direction[i][2] < 0|| meshBounds[i].getMaxZ() + direction[i][2] > windowSize) {
                        if (meshBounds[i].getMinZ() + z < 0) {
                            z = direction[i][2] + (0 - (meshBounds[i].getMinZ() + z));
                            objects[i].deformShape(0, 2, direction[i][2]);
                            lastDeform = now;
                            direction[i][2] = Math.min(direction[i][2] + 1, 0);
                        }else{
                            z = direction[i][2] - (meshBounds[i].getMaxZ() + direction[i][2] - windowSize);
                            objects[i].deformShape(1, 2, direction[i][2]);
                            lastDeform = now;
                        }
                        direction[i][2] *= -1;//flip direction
                        lastChanged = 3;
                    }
                    // Moves the mesh by the clamped step; the flipped direction applies from the
                    // next step.
                    objects[i].updateTranslate(x, y, z);
                }
                // Set only after a physics step, so both time checks above measure from the last
                // step taken.
                lastUpdate = now;
                }

                // The first frame starts the one-second FPS window.
                if (fpsTimer == 0) {
                    fpsTimer = now;
                }

                frameRate++;

                // Once a second, the label shows how many handle calls ran, then the count and
                // window restart; the score label is refreshed at the same time.
                if (now - fpsTimer >= 1000000000) {
                    fpsLabel.setText(String.format("FPS: %d", frameRate));
                    frameRate = 0;
                    fpsTimer = now;

                    scoreLabel.setText(String.format("Score: %d", score));
                }
            }
        };
            // Started after the stage is shown, so the first bounds are read from a laid-out
            // scene.
            timer.start();
    }

    /**
     * launch creates the application instance and calls start; args come back there through
     * getParameters().getRaw().
     */
    public static void main(String[] args) {
        launch(args);
    }
}
