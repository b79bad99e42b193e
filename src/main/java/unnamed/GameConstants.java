/*
 * Fixed-named speed levels rising 1, 3, 5, 10; they are static and mutable.
 */
package unnamed;

public class GameConstants {
	public static float speedSlow = 1.0f;
	public static float speedMedium = 3.0f;
	public static float speedFast = 5.0f;
	public static float speedMax = 10.0f;
	
	public GameConstants(){
	}
	
}
