import javax.microedition.lcdui.Graphics;

// Player entity class
public final class Player extends Sprite {
	
	public int speed = 3;
	public int drawOffsetX;
	public int drawOffsetY;
	public int hitOffsetX;
	public int hitOffsetY;
	public int hitWidth;
	public int hitHeight;
	public int drawX;
	public int drawY;
	public int hitLeft;
	public int hitTop;
	public int volleyTier;
	public int score;
	
	// Resets the player back to its starting state: position, size, and collision settings
	public final void reset() {
		// The start position uses the screen size, but move clamps to a fixed 0-128.
		x=GameCanvas.screenWidth/2;
		y=GameCanvas.screenHeight-30;
		drawOffsetX=-20;
		drawOffsetY=-8;
		hitOffsetX=-7;
		hitOffsetY=-8;
		hitWidth=15;
		hitHeight=17;
		volleyTier=0;
		boxLeft=-3;
		boxRight=3;
		boxTop=-5;
		boxBottom=6;
		score=0;
	}
	
	// Calculates the final drawing and clip positions
	public final void computeBounds() {
		// Call this after move and before draw, because move changes the offsets. For example,
		// x=64 gives drawX 44 and a 15-wide clip starting at 57.
		drawX=x+drawOffsetX;
		drawY=y+drawOffsetY;
		hitLeft=x+hitOffsetX;
		hitTop=y+hitOffsetY;
	}
	
	// Draws the player sprite to the screen
	public final void draw(Graphics g) {
		g.setClip(hitLeft,hitTop,hitWidth,hitHeight);
		g.drawImage(GameData.images[frame],drawX,drawY,Graphics.TOP|Graphics.LEFT);
	}
	
	// Moves the player according to a simple direction code (left, right, up, down) and clamps its position inside the game screen
	public final void move(int keyCode) {
		// The offsets are reset on every call, so the neutral frame shows whenever no left or
		// right code arrives.
		drawOffsetX=-20;
		drawOffsetY=-8;
		hitOffsetX=-7;
		hitOffsetY=-8;
		hitWidth=15;
		hitHeight=17;
		// -1000 only restores the offsets; no movement or clamping follows.
		if(keyCode==-1000)
			return;
		if(keyCode==-3) {
			x=x-speed;
			drawOffsetX=-6;
			drawOffsetY=-8;
			hitOffsetX=-6;
			hitOffsetY=-8;
			hitWidth=13;
			hitHeight=17;
		}
		if(keyCode==-4) {
			x=x+speed;
			drawOffsetX=-34;
			drawOffsetY=-8;
			hitOffsetX=-6;
			hitOffsetY=-8;
			hitWidth=13;
			hitHeight=17;
		}
		if(keyCode==-1)
			y=y-speed;
		if(keyCode==-2)
			y=y+speed;
		if(x<0)
			x=0;
		if(y<0)
			y=0;
		if(x>128)
			x=128;
		if(y>128)
			y=128;
	}
	
}
