// One running fire pattern: GameCanvas replays pathData pattern pathId from the enemy
// [enemyGroup][enemyIndex] while that enemy is alive and still carries enemySerial.
public final class Effect {
	
	public boolean alive;
	public int time;
	public int pathIndex;
	public int enemyGroup;
	public int enemyIndex;
	public int enemySerial;
	public int pathId;
	public int offsetX;
	public int offsetY;
	
}
