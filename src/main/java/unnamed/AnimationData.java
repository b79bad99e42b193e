/*
 * Holds animation data read from a BinaryReader in a fixed order: slot count and slot indices,
 * then flags, then a count of Vec3 entries with x, y, z shorts each. load clears everything
 * through destroy first, and resetTargets needs a prior load because visited is null until then.
 */
package unnamed;

public class AnimationData
{
	public short flags;
	public AnimationData()
	{
		destroy();
	}
	
	public void destroy()
	{
		flags = 0;
		
		if ( entries != null )
		{
			for ( int i = entries.length - 1; i >= 0; --i )
				entries[i] = null;
			
			entries = null;
		}
		
		visited = null;
		slotCount = 0;
		slots = null;
	} // end of method destroy() //
	
	public void load(BinaryReader reader)
	{
		destroy();
	
		slotCount = reader.readShort();
	
		slots = new boolean[ 10 ];
		for ( int i = slots.length - 1; i >= 0; --i ) slots[i] = false;
	
		for ( int i = 0; i < slotCount; ++i )
			slots[ reader.readShort() ] = true;
		
		flags = reader.readShort();
		
		entries = new Vec3[ reader.readShort() ];
	
		visited = new boolean[ entries.length ];
		
		for ( int i = 0; i < entries.length; ++i )
		{
			entries[i] = new Vec3();
			entries[i].x = reader.readShort();
			entries[i].y = reader.readShort();
			entries[i].z = reader.readShort();
		}
	} // end of method load() //
	
	public Vec3 entries[] = null;
	public boolean visited[];
	public short slotCount;
	public boolean slots[];

	public void resetTargets()
	{
		for ( int i = visited.length - 1; i >= 0; --i )
			visited[i] = true;
	} // end of method resetVisited() //
}
