/*
 * The cube the moving objects bounce in: x from xOffset and y from yOffset, each over windowSize,
 * and z from 0 to windowSize. makeWindow draws it as a wireframe standing exactly on those walls.
 */
package Shape;

import javafx.scene.shape.Box;
import javafx.scene.shape.DrawMode;

public class VisibleWindow {
    private final double windowSize;
    private final double xOffset, yOffset;

    public VisibleWindow(double windowSize, double xOffset, double yOffset) {
        this.windowSize = windowSize;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    /**
     * A Box is centred on its translation, so it is moved by half a side past the low walls.
     */
    public Box makeWindow() {
        Box window = new Box(windowSize, windowSize, windowSize);
        window.setTranslateX(xOffset + windowSize / 2);
        window.setTranslateY(yOffset + windowSize / 2);
        window.setTranslateZ(windowSize / 2);
        window.setDrawMode(DrawMode.LINE);
        return window;
    }

    public double getXOffset() {
        return xOffset;
    }

    public double getYOffset() {
        return yOffset;
    }

    public double getWindowSize() {
        return windowSize;
    }
}
