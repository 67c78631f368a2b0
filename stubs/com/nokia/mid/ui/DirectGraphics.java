// Stand-in for a phone library that is not served (Nokia UI API, com.nokia.mid.ui.DirectGraphics).
package com.nokia.mid.ui;

/** Only the member the game calls. */
public interface DirectGraphics {

    /**
     * Fills the polygon whose vertices are (xPoints[xOffset + i], yPoints[yOffset + i]) for
     * i in 0..nPoints-1 with the colour argbColor (0xAARRGGBB; alpha 0 draws nothing).
     */
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
