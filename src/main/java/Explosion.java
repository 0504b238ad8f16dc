import javax.microedition.lcdui.Graphics;

// Explosion effect : advances through animation frames based on the explosion type
public final class Explosion extends Sprite {
	
	public short halfWidth;
	public short halfHeight;
	public short frameIndex;
	public short frameCount;
	public short frameWidth;
	public short frameHeight;
	public short tick;
	public short ticksPerFrame;
	// Explosion frame info
	// Maps an explosion type to its sprite-sheet frame id, frame count, frame height and speed
	public static final short[][] FRAME_DATA = {
		{18, 3, 30, 2},
		{19, 6, 30, 2}
	};
	
	
	/**
	 * type must be 0 or 1, the rows of FRAME_DATA; frameWidth is read from the loaded image.
	 */
	public final void start(int type, int x, int y) {
		this.x=x;
		this.y=y;
		alive=true;
		frameIndex=0;
		tick=0;
		frame=FRAME_DATA[type][0];
		frameCount=FRAME_DATA[type][1];
		frameHeight=FRAME_DATA[type][2];
		ticksPerFrame=FRAME_DATA[type][3];
		frameWidth = (short)GameData.images[frame].getWidth();
		halfWidth = (short)(frameWidth / 2);
		halfHeight = (short)(frameHeight / 2);
	}
	
	// Updates the explosion animation timer and deactivates it after the final frame
	public final void update() {
		tick++;
		// Each frame lasts ticksPerFrame updates, so type 0 dies after 3 frames × 2 = 6 updates.
		if(tick>=ticksPerFrame) {
			tick=0;
			frameIndex++;
			if(frameIndex>=frameCount)
			alive=false;
		}
	}
	
	// Draws the explosion centered on its current position using the active animation frame
	public final void draw(Graphics g) {
		g.setClip(x-halfWidth,y-halfHeight,frameWidth,frameHeight);
		// Frames are stacked vertically: frameIndex 2 with height 30 shifts the sheet up 60 pixels
		// under the clip.
		g.drawImage(GameData.images[frame],x-halfWidth,y-halfHeight-frameIndex*frameHeight,Graphics.TOP|Graphics.LEFT);
	}
	
}
