// Stand-in for a phone library that is not served (Nokia UI API, com.nokia.mid.ui.FullCanvas).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/** A Canvas that takes the whole screen, as the Nokia FullCanvas does. */
public abstract class FullCanvas extends Canvas {

    /**
     * Unlike Nokia's FullCanvas, this defines no KEY_SOFTKEY constants.
     */
    protected FullCanvas() {
        super();
        setFullScreenMode(true);
    }
}
