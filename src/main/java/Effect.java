// One running fire pattern: GameCanvas replays GameData.firePatterns[patternId] from the enemy
// [enemyGroup][enemyIndex] while that enemy is alive and still carries enemySerial.
public final class Effect {
	
	public boolean alive;
	public int time;
	public int patternRow;
	public int enemyGroup;
	public int enemyIndex;
	public int enemySerial;
	public int patternId;
	public int offsetX;
	public int offsetY;
	
}
