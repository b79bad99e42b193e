package unnamed;

/** Integer bounds and the trigonometry that CLDC 1.1's Math lacks. */
public class MathUtil {
	public static int max(int a, int b) {
		return a > b ? a : b;
	}

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	/** The slope's size: AimController folds the quadrant in from the signs itself. */
	public static double toRatio(float value) {
		return Math.abs(value);
	}

	/** Arc tangent in radians. */
	public static double atan(double x) {
		if (x < 0) {
			return -atan(-x);
		}
		if (x > 1) {
			return Math.PI / 2 - atan(1 / x);
		}
		// Halve the angle twice, then sum the series, which converges fast below 0.2.
		x = x / (1 + Math.sqrt(1 + x * x));
		x = x / (1 + Math.sqrt(1 + x * x));
		double sum = 0;
		double term = x;
		for (int n = 1; n < 20; n += 2) {
			sum += term / n;
			term = -term * x * x;
		}
		return 4 * sum;
	}

	/** Holds a coordinate at the limit once it runs past it. */
	public static float wrap(float value, float limit) {
		return value > limit ? limit : value;
	}
}
