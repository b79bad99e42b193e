/*
 * Measures per-frame elapsed time and a frames-per-second rate; tick must be called once per
 * frame, and getDelta returns the seconds between the last two ticks.
 */
package unnamed;

public class FrameTimer
{
    public FrameTimer()
    {
        setPeriod( 1 );
        reset();    // init internal timers.
    }

    public void reset() {
        frameCount = 0;
        windowStart = System.currentTimeMillis();
        lastTime = windowStart;
    }

    public void setPeriod( int periodSeconds )
    {
        // Stored in milliseconds, so the default of 1 gives a 1000 ms averaging window.
        period = periodSeconds * msPerSecond;
    }

    public float getDelta() { return deltaSeconds; }

    public void tick()
    {
        final long t = System.currentTimeMillis();

        frameCount++;

        if( t - windowStart > period )
        {
            final long elapsed = t - windowStart;
            if( elapsed > 0 )
                fps = ( float ) frameCount * msPerSecond / elapsed;
            frameCount = 0;
            windowStart = t;
        }

        deltaMs = (int) (t - lastTime);
        deltaSeconds = (float) deltaMs * 0.001f;
        lastTime = t;
    }

    private int period;
    private int frameCount;
    private long windowStart;
    private long lastTime;
    private int msPerSecond = 1000;
    private int deltaMs;
    private float deltaSeconds;

    private float fps;
}
