// Stand-in for the phone's Nokia UI class com.nokia.mid.ui.FullCanvas, which no registry serves:
// a plain Canvas that switches itself to full-screen mode.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}

}
