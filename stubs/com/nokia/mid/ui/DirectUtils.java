// Stand-in for a phone library that is not served (Nokia UI API, com.nokia.mid.ui.DirectUtils).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/** Only the member the game calls. */
public class DirectUtils {

    private DirectUtils() {
    }

    /** Returns a DirectGraphics that draws on g. */
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new Wrapper(g);
    }

    /** Fills polygons on the wrapped MIDP Graphics with fillTriangle. */
    private static final class Wrapper implements DirectGraphics {
        private final Graphics g;

        Wrapper(Graphics g) {
            this.g = g;
        }

        public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
            // Alpha 0 is fully transparent: nothing to draw. Any other alpha is drawn opaque.
            if (((argbColor >>> 24) & 0xff) == 0 || nPoints < 3) {
                return;
            }
            int previous = g.getColor();
            g.setColor(argbColor & 0x00ffffff);
            int x0 = xPoints[xOffset];
            int y0 = yPoints[yOffset];
            // Fan from vertex 0: exact for convex polygons.
            for (int i = 1; i < nPoints - 1; i++) {
                g.fillTriangle(x0, y0,
                        xPoints[xOffset + i], yPoints[yOffset + i],
                        xPoints[xOffset + i + 1], yPoints[yOffset + i + 1]);
            }
            g.setColor(previous);
        }
    }
}
