import javax.microedition.lcdui.Image;

// Static store of the game's images and level data
public final class GameData {
	
	public static Image[] images = new Image[50];
	public static short[][] spawnTable;
	
	// Spawn tables, one a stage
	// {time, group, type, tier, x, y}; time -1 ends the table
	// Group 0 can't be hurt by shots, group 1 can, group 2 also hurts on contact.
	private static final short[][][] STAGES = {
		{
			{30,2,0,0,32,-10},{40,2,0,0,64,-10},{50,2,0,0,96,-10},
			{120,2,0,1,0,-10},{130,2,0,1,0,-10},{140,2,9,1,0,-10},
			{220,2,0,2,127,-10},{230,2,0,2,127,-10},{240,2,9,2,127,-10},
			{320,1,2,4,64,-20},
			{420,0,4,5,40,-20},
			{520,2,1,3,30,-10},{530,2,1,3,98,-10},
			{620,1,3,4,64,-20},
			{720,0,4,5,88,-20},
			{800,2,0,0,20,-10},{810,2,0,0,50,-10},{820,2,9,0,80,-10},{830,2,0,0,110,-10},
			{950,0,7,8,64,-20},
			{-1,0,0,0,0,0}
		},
		{
			{30,2,0,1,0,-10},{40,2,0,1,0,-10},{50,2,9,1,0,-10},
			{100,2,0,2,127,-10},{110,2,0,2,127,-10},{120,2,0,2,127,-10},
			{200,1,12,4,40,-20},{230,1,2,4,90,-20},
			{350,0,4,5,64,-20},
			{450,2,1,3,20,-10},{460,2,1,3,64,-10},{470,2,1,3,108,-10},
			{560,2,0,0,30,-10},{570,2,9,0,60,-10},{580,2,0,0,90,-10},
			{660,0,4,5,30,-20},{700,0,4,5,98,-20},
			{800,1,12,4,64,-20},
			{950,0,7,10,64,-20},
			{-1,0,0,0,0,0}
		},
		{
			{30,2,1,3,64,-10},
			{80,2,0,1,0,-10},{90,2,9,1,0,-10},{100,2,0,2,127,-10},{110,2,9,2,127,-10},
			{200,1,3,4,30,-20},{210,1,12,4,98,-20},
			{330,0,4,5,50,-20},{360,0,4,5,90,-20},
			{480,2,1,3,30,-10},{490,2,1,3,64,-10},{500,2,1,3,98,-10},
			{600,2,0,0,20,-10},{605,2,0,0,50,-10},{610,2,0,0,80,-10},{615,2,9,0,110,-10},
			{720,1,2,4,64,-20},
			{950,0,7,11,64,-20},
			{-1,0,0,0,0,0}
		}
	};
	
	// Enemy event scripts, one a tier
	// {time, op, a, b, c}; time -1 ends the script
	// op 1 velocity (a,b); 2 fire pattern a from offset (b,c); 3 animation frame a;
	// 4 follower of group a, type b, tier c; 5 position (a,b); 6 loop to row a with stateTimer b;
	// 7 re-enter from above aimed at the player
	public static final short[][][] eventScripts = {
		// 0: dive
		{{0,1,0,2,0},{20,2,0,0,4},{-1,0,0,0,0}},
		// 1: swoop from the left
		{{0,1,2,1,0},{30,2,1,0,4},{40,1,1,2,0},{-1,0,0,0,0}},
		// 2: swoop from the right
		{{0,1,-2,1,0},{30,2,1,0,4},{40,1,-1,2,0},{-1,0,0,0,0}},
		// 3: come in, fire, then re-enter aimed at the player
		{{0,1,0,2,0},{20,1,0,0,0},{30,2,0,0,4},{50,7,0,0,0},{-1,0,0,0,0}},
		// 4: heavy: stop, fire three times, leave
		{{0,1,0,1,0},{40,1,0,0,0},{50,2,2,0,8},{90,2,4,0,8},{130,2,2,0,8},{160,1,0,1,0},{-1,0,0,0,0}},
		// 5: carrier with two turrets, scrolling with the ground
		{{0,1,0,1,0},{0,4,1,5,6},{0,4,1,6,7},{0,3,0,0,0},{6,3,1,0,0},{12,6,3,0,0},{-1,0,0,0,0}},
		// 6: turret on the carrier's left
		{{0,5,-12,0,0},{30,2,3,0,0},{60,6,1,10,0},{-1,0,0,0,0}},
		// 7: turret on the carrier's right
		{{0,5,12,0,0},{20,2,4,0,0},{70,6,1,0,0},{-1,0,0,0,0}},
		// 8: stage 0 boss body, carrying boss type 8
		{{0,1,0,1,0},{0,4,1,8,9},{50,1,0,0,0},{60,1,1,0,0},{80,1,-1,0,0},{120,1,1,0,0},{160,6,4,80,0},{-1,0,0,0,0}},
		// 9: stage 0 boss
		{{0,5,0,0,0},{40,2,1,0,10},{70,2,2,0,10},{100,2,3,-12,5},{100,2,3,12,5},{130,6,1,30,0},{-1,0,0,0,0}},
		// 10: stage 1 boss body, carrying boss type 10
		{{0,1,0,1,0},{0,4,1,10,12},{50,1,0,0,0},{60,1,1,0,0},{80,1,-1,0,0},{120,1,1,0,0},{160,6,4,80,0},{-1,0,0,0,0}},
		// 11: stage 2 boss body, carrying boss type 13
		{{0,1,0,1,0},{0,4,1,13,13},{50,1,0,0,0},{60,1,1,0,0},{80,1,-1,0,0},{120,1,1,0,0},{160,6,4,80,0},{-1,0,0,0,0}},
		// 12: stage 1 boss
		{{0,5,0,0,0},{30,2,5,0,10},{60,2,4,-20,0},{60,2,4,20,0},{90,2,2,0,10},{120,6,1,20,0},{-1,0,0,0,0}},
		// 13: stage 2 boss
		{{0,5,0,0,0},{30,2,5,0,10},{50,2,3,0,10},{70,2,6,0,10},{100,6,1,10,0},{-1,0,0,0,0}},
		// 14: a released carrier or body falling as a wreck
		{{0,3,2,0,0},{4,3,3,0,0},{8,6,0,0,0},{-1,0,0,0,0}}
	};
	
	// Fire patterns
	// {time, op, kind, a, b, c, d, speed}; time -1 ends the pattern
	// op 0 fires kind from offset (a,b) with velocity (c,d); 1 aims with jitter c,d;
	// 2 aims with the fixed offset (c,d); 3 aims with a random offset a,b and jitter c,d
	public static final byte[][][] firePatterns = {
		// 0: one aimed shot
		{{0,2,0,0,0,0,0,3},{-1,0,0,0,0,0,0,0}},
		// 1: three shots fanning down
		{{0,0,1,0,0,-1,3,0},{0,0,1,0,0,0,3,0},{0,0,1,0,0,1,3,0},{-1,0,0,0,0,0,0,0}},
		// 2: jittered aimed burst
		{{0,1,0,0,0,24,24,3},{4,1,0,0,0,24,24,3},{8,1,0,0,0,24,24,3},{-1,0,0,0,0,0,0,0}},
		// 3: two aimed arrows
		{{0,2,2,0,0,0,0,3},{10,2,2,0,0,0,0,3},{-1,0,0,0,0,0,0,0}},
		// 4: spray from random points
		{{0,3,1,12,4,30,30,2},{3,3,1,12,4,30,30,2},{6,3,1,12,4,30,30,2},{9,3,1,12,4,30,30,2},{-1,0,0,0,0,0,0,0}},
		// 5: fan of seven arrows
		{{0,0,2,0,0,-3,1,0},{0,0,2,0,0,-2,2,0},{0,0,2,0,0,-1,3,0},{0,0,2,0,0,0,3,0},{0,0,2,0,0,1,3,0},{0,0,2,0,0,2,2,0},{0,0,2,0,0,3,1,0},{-1,0,0,0,0,0,0,0}},
		// 6: aimed stream sweeping across the player
		{{0,2,1,0,0,-20,0,4},{3,2,1,0,0,0,0,4},{6,2,1,0,0,20,0,4},{-1,0,0,0,0,0,0,0}}
	};
	
	// Loads an image into a slot; a failed load prints its path and leaves the slot as it was
	public static final void loadImage(String path, int slot) {
		try {
			images[slot]=Image.createImage(path);
		} catch(Exception e) {
			System.out.println(path);
		}
	}
	
	public static final void loadSpawnTable(int stage) {
		spawnTable=STAGES[stage];
	}
	
	public static final void printFreeMemory() {
		System.out.println(new StringBuffer().append("free memory: ").append(Runtime.getRuntime().freeMemory()).toString());
	}
	
}
