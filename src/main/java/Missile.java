import javax.microedition.lcdui.Graphics;

// Moves in a scripted direction, possibly rotating its collision box when using segmented missile types
public final class Missile extends Sprite {
	
	public int dx;
	public int dy;
	public int damage;
	public int segment;
	
	// TYPE_TABLE -> {frameIndex, boxLeft, boxRight, boxTop, boxBottom}
	// ANGLE_TABLE -> {boxLeft, boxRight, boxTop, boxBottom}
	public static final byte[][] TYPE_TABLE = {
		{8, -1, 1, -1, 1},
		{9, -2, 1, -2, 1},
		{10, 0, 0, 0, 0},
		{14, -3, 3, -5, 7},
		{15, -2, 2, -8, 8},
		{16, -6, 6, -8, 8},
		{17, -10, 10, -6, 7}
	};
	
	public static final byte[][] ANGLE_TABLE = {
		{0, 1, -6, 6},
		{-1, 1, -4, 4},
		{-3, 3, -3, 3},
		{-4, 4, -2, 2},
		{-7, 7, -1, 0},
		{-4, 4, -2, 2},
		{-3, 3, -3, 3},
		{-1, 1, -4, 4}
	};
	
	// Activates a missile using a type entry and initializes its movement and hitbox
	public final void launch(int kind, int x, int y, int dx, int dy, int damage) {
		// kind indexes TYPE_TABLE (0-6); dx and dy are added to the position on each advance.
		alive=true;
		frame=TYPE_TABLE[kind][0];
		boxLeft=TYPE_TABLE[kind][1];
		boxRight=TYPE_TABLE[kind][2];
		boxTop=TYPE_TABLE[kind][3];
		boxBottom=TYPE_TABLE[kind][4];
		this.x=x;
		this.y=y;
		this.dx=dx;
		this.dy=dy;
		this.damage=damage;
		// Only kind 2 uses frame 10. Its all-zero box from TYPE_TABLE is replaced by the
		// ANGLE_TABLE row chosen by direction.
		if(frame==10) {
			// dy of 0 is handled first, which avoids dividing by zero, and it gives segment 4.
			if(dy==0) {
				segment=4;
			} else {
				// dx*10/dy is the slope times ten, truncated toward zero: dx=1, dy=2 gives 5 and
				// segment 7, while dx=-1, dy=2 gives -5 and segment 1. The ranges cover every
				// value once, and mirrored slopes get mirrored segments.
				if(dx*10/dy>=-1 && dx*10/dy<=1)
				segment=0;
				if(dx*10/dy>=-7 && dx*10/dy<=-2)
				segment=1;
				if(dx*10/dy>=-12 && dx*10/dy<=-8)
				segment=2;
				if(dx*10/dy<=-13)
				segment=3;
				if(dx*10/dy>=13)
				segment=5;
				if(dx*10/dy>=8 && dx*10/dy<=12)
				segment=6;
				if(dx*10/dy>=2 && dx*10/dy<=7)
				segment=7;
			}
			boxLeft=ANGLE_TABLE[segment][0];
			boxRight=ANGLE_TABLE[segment][1];
			boxTop=ANGLE_TABLE[segment][2];
			boxBottom=ANGLE_TABLE[segment][3];
		}
	}
	
	// Moves the missile based on its current velocity values
	public final void advance() {
		x=x+dx;
		y=y+dy;
	}
	
	public final void draw(Graphics g) {
		if(frame==10) {
			drawSegments(g);
			return;
		}
		g.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
		g.drawImage(GameData.images[frame],x,y,Graphics.VCENTER|Graphics.HCENTER);
	}
	
	// Private helper method that draws the sheet frame matching the segmented missile's direction
	private void drawSegments(Graphics g) {
		// The direction frames sit side by side in one image; each case shifts the image left so
		// the wanted frame falls inside the clip.
		if(segment==4) {
			g.setClip(x-7,y-7,15,14);
			g.drawImage(GameData.images[frame],x,y,Graphics.VCENTER|Graphics.HCENTER);
			return;
		}
		if(segment==0) {
			g.setClip(x,y-7,1,14);
			g.drawImage(GameData.images[frame],x,y-7,Graphics.TOP|Graphics.LEFT);
			return;
		}
		if(segment==1) {
			g.setClip(x-2,y-7,5,14);
			g.drawImage(GameData.images[frame],x-3,y-7,Graphics.TOP|Graphics.LEFT);
			return;
		}
		if(segment==2) {
			g.setClip(x-5,y-7,10,14);
			g.drawImage(GameData.images[frame],x-11,y-7,Graphics.TOP|Graphics.LEFT);
			return;
		}
		if(segment==3) {
			g.setClip(x-6,y-7,12,14);
			g.drawImage(GameData.images[frame],x-22,y-7,Graphics.TOP|Graphics.LEFT);
			return;
		}
		if(segment==5) {
			g.setClip(x-6,y-7,12,14);
			g.drawImage(GameData.images[frame],x-49,y-7,Graphics.TOP|Graphics.LEFT);
			return;
		}
		if(segment==6) {
			g.setClip(x-5,y-7,10,14);
			g.drawImage(GameData.images[frame],x-60,y-7,Graphics.TOP|Graphics.LEFT);
			return;
		}
		if(segment==7) {
			g.setClip(x-2,y-7,5,14);
			g.drawImage(GameData.images[frame],x-67,y-7,Graphics.TOP|Graphics.LEFT);
			return;
		}
	}
	
}
