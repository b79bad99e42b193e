/*
 * A single ResourcePack is created when the class is first used, and every static method delegates
 * to it by numeric id.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class Resources{
	private static final ResourcePack loader;
	
	static {
		loader = new ResourcePack();
	}
	
	private Resources(){
	}
	
	public static byte[] readBytes(int id){
		return Resources.loader.readEntry(id);
	}
	
	public static DataInputStream openStream(int id){
		DataInputStream stream = Resources.loader.openStream(id);
		// Marks the start of the stream when the stream supports marks.
		if(stream.markSupported()){
			stream.mark(0);
		}
		return stream;
	}
	
	public static byte readByte(int id){
		return Resources.loader.getAttribute(id);
	}
	
	public static void clear(){
		Resources.loader.clear();
	}
	
	/**
	 * Reads only the slice starting at offset for length bytes, not the whole array.
	 */
	public static DataInputStream fromBytes(byte[] data, int offset, int length){
		return new DataInputStream(new ByteArrayInputStream(data,offset,length));
	}
	
	public static void warmUp(){
	}

}
