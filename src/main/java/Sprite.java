// Base sprite class for game entities
// bullets, explosions and enemies (adding position, frame info, bounding box and simple AABB collision)
public class Sprite {
	
	public int frame;
	public int x;
	public int y;
	public byte boxLeft;
	public byte boxRight;
	public byte boxTop;
	public byte boxBottom;
	public boolean alive;
	
	// Deactivates the sprite when it moves far outside the screen area (offscreen cleanup)
	public final void deactivateIfOffscreen() {
		// The margin is 30 pixels past the left, right and top edges but only 10 below the bottom.
		if(x<-30 || x>GameCanvas.screenWidth+30 || y<-30 || y>GameCanvas.screenHeight+10)
		alive=false;			
	}
	
	// Determines whether this sprite collides with another sprite by comparing bounding boxes in both directions (box vs box)
	public final boolean collidesWith(Sprite sprite) {
		// The boxes collide when they overlap on both axes. Because the comparisons are strict,
		// touching edges never count.
		if(x+boxLeft<sprite.x+sprite.boxRight && sprite.x+sprite.boxLeft<x+boxRight && y+boxTop<sprite.y+sprite.boxBottom && sprite.y+sprite.boxTop<y+boxBottom)
		return true;
		return false;
	}
	
}
