/*
 * Holds one enemy's stats, copied from a shared type table on spawn, and draws it from sprite
 * sheets by clipping to one cell. initTable must run before any spawn, since spawn reads
 * TYPE_TABLE by type index. move changes posX and posY, while the draw methods read the inherited
 * x and y. A static counter numbers each spawn in order.
 */
import javax.microedition.lcdui.Graphics;

// Enemy entity: spawning, movement, drawing and taking damage
public final class Enemy extends Sprite {
	
	public int type;
	public int tier;
	public int stateTimer;
	public int health;
	public int points;
	public int attackType;
	public int vx;
	public int vy;
	public int scriptRow;
	public int serial;
	public int animFrame;
	public boolean following;
	public int anchorGroup;
	public int anchorIndex;
	public int posX;
	public int posY;
	public int facingX;
	public int facingY;
	public static short[][] TYPE_TABLE;
	/**
	 * Each spawn takes the current value as its serial and then adds one, so serials run 0, 1, 2
	 * in spawn order.
	 */
	public static int spawnCount=0;
	
	// Type table
	// [0]=frame;[1]=health;[2]=points;[3]=attackType
	// [4]=boxLeft;[5]=boxRight;[6]=boxTop;[7]=boxBottom
	public static final void initTable() {
		TYPE_TABLE = new short[][] {
			{6,1,100,0,-4,4,-4,4},
			{7,50,200,0,-4,4,-4,4},
			{4,300,500,2,-13,13,-7,3},
			{5,500,800,4,-14,14,0,11},
			{11,1,100,0,0,0,0,0},
			{12,40,300,5,-4,4,-4,4},
			{13,60,400,5,-4,4,-4,4},
			{20,1,100,0,0,0,0,0},
			{21,2000,10000,6,-17,17,-30,10},
			{6,1,100,1,-4,4,-4,4},
			{20,2500,10000,6,-50,50,-10,15},
			{21,2000,10000,6,-20,20,-10,10},
			{5,700,1000,4,-14,14,0,11},
			{20,2500,10000,6,-12,12,-20,20}
		};
	}
	
	// Moves the enemy based on velocity
	public final void move() {
		posX=posX+vx;
		posY=posY+vy;
	}
	
	// Spawns the enemy
	public final void spawn(int type, int tier, int x, int y) {
		following=false;
		this.type=type;
		this.tier=tier;
		posX=x;
		posY=y;
		frame=TYPE_TABLE[type][0];
		health=TYPE_TABLE[type][1];
		points=TYPE_TABLE[type][2];
		attackType=TYPE_TABLE[type][3];
		boxLeft=(byte)TYPE_TABLE[type][4];
		boxRight=(byte)TYPE_TABLE[type][5];
		boxTop=(byte)TYPE_TABLE[type][6];
		boxBottom=(byte)TYPE_TABLE[type][7];
		alive=true;
		stateTimer=0;
		vx=0;
		vy=0;
		scriptRow=0;
		serial=spawnCount;
		spawnCount++;
	}

	// Draws the enemy based on its frame
	public final void draw(Graphics g) {
		// Frame 6 holds three cells picked by the sign of vx: below zero the sheet's left edge
		// meets the clip, above zero it sits 20 pixels further left, and at zero the whole image
		// is centered under an 11-pixel window.
		if(frame==6) {
			if(vx<0) {
				g.setClip(x-4,y-6,9,12);
				g.drawImage(GameData.images[frame],x-4,y-6,Graphics.TOP|Graphics.LEFT);
				return;
			}
			if(vx==0) {
				g.setClip(x-5,y-6,11,12);
				g.drawImage(GameData.images[frame],x,y,Graphics.VCENTER|Graphics.HCENTER);
				return;
			}
			if(vx>0) {
				g.setClip(x-4,y-6,9,12);
				g.drawImage(GameData.images[frame],x-24,y-6,Graphics.TOP|Graphics.LEFT);
				return;
			}
			return;
		}
		if(frame==11) {
			drawAnimated(g);
			return;
		}
		g.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
		g.drawImage(GameData.images[frame],x,y,Graphics.VCENTER|Graphics.HCENTER);
	}
	
	// Draw using 4 animation frames
	public final void drawAnimated(Graphics g) {
		// Each case moves the sheet left so another cell falls in the clip; values outside 0 to 3
		// draw nothing.
		if(animFrame==0) {
			g.setClip(x-9,y-11,18,23);
			g.drawImage(GameData.images[frame],x-9,y-11,Graphics.TOP|Graphics.LEFT);
			return;
		}
		if(animFrame==1) {
			g.setClip(x-11,y-11,23,23);
			g.drawImage(GameData.images[frame],x-29,y-11,Graphics.TOP|Graphics.LEFT);
			return;
		}
		if(animFrame==2) {
			g.setClip(x-9,y-11,18,23);
			g.drawImage(GameData.images[frame],x-50,y-11,Graphics.TOP|Graphics.LEFT);
			return;
		}
		if(animFrame==3) {
			g.setClip(x-11,y-11,23,23);
			g.drawImage(GameData.images[frame],x-70,y-11,Graphics.TOP|Graphics.LEFT);
			return;
		}
	}
	
	// Draws the part of a 3x3 sheet that matches the direction of the given point relative to the enemy
	public final void drawFacing(Graphics g, int playerX, int playerY) {
		// A 10-pixel band on each axis counts as aligned: for x=50 and playerX=70, 50 is below 60,
		// so the image center moves 17 left and the window shows the cell right of center.
		facingX=0;
		facingY=0;
		facingX=x<playerX-10?-17:facingX;
		facingX=x>playerX+10?17:facingX;
		facingY=y<playerY-10?-17:facingY;
		facingY=y>playerY+10?17:facingY;
		g.setClip(x-8,y-8,17,17);
		g.drawImage(GameData.images[frame],x+facingX,y+facingY,Graphics.VCENTER|Graphics.HCENTER);
	}
	
	/**
	 * Returns true whenever health is zero or below, including on every later hit.
	 */
	public final boolean damage(int amount) {
		health-=amount;
		if(health<=0)
			return true;
		return false;
	}
	
}
