/*
 * Holds the state of one game board: a random source, ball position, step and velocity vectors, a
 * pool of ten pins, and many fixed-size arrays, counters and flags that other classes read and
 * write directly. The constructor allocates every array it creates up front, filling the vector
 * arrays and the pin pool with fresh objects. shuffle uses the board's random source to fill an
 * array with a random ordering of the values 0 to size-1.
 */
package unnamed;

import java.util.Random;

public class Board  {

	/**
	 * Every array made here has a fixed length, so code elsewhere may index these arrays without
	 * null checks.
	 */
	public Board() {
	
		rng = new Random();
		ballPosition = new Vec3();
		ballStep = new Vec3();
		ballVelocity = new Vec3();

		pool = new Pin[10];
		for (int i = pool.length - 1; i >= 0; i--) {
			pool[i] = new Pin();
		}

		slotsA = new int[6];
		slotsB = new int[2];
		spares = new Vec3[2];
		for (int i = spares.length - 1; i >= 0; i--) {
			spares[i] = new Vec3();
		}
		flagsA = new boolean[3];
		spareB = new Vec3[3];
		for (int i = spareB.length - 1; i >= 0; i--) {
			spareB[i] = new Vec3();
		}
		weights = new float[3];
		focus = new Vec3();
		hover = new Vec3();
		flagsB = new boolean[3];
		spareC = new Vec3[3];
		for (int i = spareC.length - 1; i >= 0; i--) {
			spareC[i] = new Vec3();
		}
		weightsB = new float[3];
		rules = new ProgressTable();
		laneTargets = new short[9];
		menuItems = new short[6];

		dirty = false;
	}

	/**
	 * Fills arr[0..size-1] with a random permutation of 0..size-1 and leaves the rest of arr
	 * untouched, so arr.length must be at least size. Each step draws k below the count of values
	 * still free and takes the (k+1)-th free one. Example with size 3: k=1 takes 1, then k=1 among
	 * {0,2} takes 2, then k=0 takes 0, giving 1,2,0. A size of 0 changes nothing.
	 */
	public void shuffle(short[] arr, int size) {
		// Here true means the value is still free to be placed, and it is cleared once used.
		boolean[] used = new boolean[size];
		for (short i = 0; i < size; i++) {
			used[i] = true;
		}
		for (short i = 0; i < size; i++) {
			// The bound size - i is never zero because i stays below size.
			int k = rng.nextInt(size - i);
			short digit = 0;
			short j;
			for (j = 0; j < size; j++) {
				if (used[j]) {
					digit++;
					if (digit == k + 1) {
						used[j] = false;
						break;
					}
				}
			}
			arr[i] = j;
		}
		used = null;
	}

	public Random rng = null;

	public Vec3 ballPosition = null;
	public Vec3 ballStep = null;
	public Vec3 ballVelocity = null;
	public Pin[] pool = null;

	/** One pin: standing (armed), falling (firing) along a fall segment. */
	public class Pin {
		public boolean armed;
		public boolean firing;
		public int segment;
		public float progress;
		public int duration;
		public final Board owner = Board.this;
	}

	public AnimationData[] cells;
	public int[] slotsA = null;
	public int[] slotsB = null;
	public Vec3[] spares = null;

	public boolean[] flagsA = null;
	public Vec3[] spareB = null;
	public float[] weights = null;
	public boolean enabled;

	public boolean[] flagsB = null;
	public Vec3[] spareC = null;
	public float[] weightsB = null;
	public ProgressTable rules = null;
	public short[] laneTargets = null;
	public short menuItemCount;
	public short menuSelection;
	public short[] menuItems = null;

	public int mode;

	public int level;
	public int count;
	public boolean menuOpen;
	public boolean confirmQuit;
	public boolean showingHelp;

	public int selected;
	public boolean paused;
	public boolean locked;
	public boolean finished;
	public int lives;
	public int bonus;
	public int combo;

	public float timeLeft;
	public float speed;
	public int ballType;
	public int score;

	public float alpha;
	public boolean showingAchievements;
	public boolean confirmRestart;
	public float offsetX;
	public float offsetY;
	public float fade;
	public boolean visible;
	public float scaleX;
	public float scaleY;

	public float angle;
	public Vec3 focus;
	public Vec3 hover;
	public float ballRadius;
	public float rate;
	public int lane;
	public int frame;

	public boolean dirty;
}
