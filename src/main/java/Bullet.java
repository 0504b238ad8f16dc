import javax.microedition.lcdui.Graphics;

// Bullet projectile class extending sprite
// The bullet moves according to its velocity, animates by toggling frames and, for its first 200 ticks,
// bounces off screen edges unless it is of kind 2
public final class Bullet extends Sprite {
	
	public int kind;
	public int age;
	public int dx;
	public int dy;
	public int phase;
	
	// Updates the bullet's position, animation phase, and screen-boundary bounce logic
	public final void update() {
		x=x+dx;
		y=y+dy;
		age++;
		// Phase is 0 for ages 0-3 and 1 for ages 4-7, then repeats; draw uses it to step 9 pixels
		// down the sheet.
		phase=age%8<4?0:1;
		// Bouncing stops at age 200, so after that the bullet can leave the screen and be culled.
		if(age<200 && kind!=2) {
			if(x<0||x>GameCanvas.screenWidth)
			dx=-dx;
			if(y<0||y>GameCanvas.screenHeight)
			dy=-dy;
		}
	}
	
	// Initializes or spawns the bullet with kind, position and velocity
	public final void spawn(int kind, int x, int y, int dx, int dy) {
		alive=true;
		age=0;
		this.kind=kind;
		this.x=x;
		this.y=y;
		this.dx=dx;
		this.dy=dy;
		// Zero speeds are raised to 1, so a bouncing bullet never stalls on an axis; kind 2 keeps
		// zero.
		if(this.kind!=2) {
			if(this.dx==0)
			this.dx=1;
			if(this.dy==0)
			this.dy=1;
		}
		if(this.kind==0)
		frame=26;
		if(this.kind==1)
		frame=27;
		if(this.kind==2)
		frame=28;
		boxLeft=-4;
		boxRight=4;
		boxTop=-4;
		boxBottom=4;
	}
	
	// Draws the bullet using animated source frames
	public final void draw(Graphics g) {
		if(kind==2) {
			g.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
			g.drawImage(GameData.images[frame],x,y,Graphics.VCENTER|Graphics.HCENTER);
			return;
		}
		g.setClip(x-4,y-4,9,9);
		g.drawImage(GameData.images[frame],x-4,y-4-phase*9,Graphics.TOP|Graphics.LEFT);
	}
	
}
