/*
 * Holds one texture plus a table of frame rectangles read from a separate binary resource, and
 * draws a chosen frame by copying that rectangle out of the texture. load releases anything held
 * before, then fills both fields; draw and drawRegion only read them.
 */
package unnamed;

public class AnimatedSprite{
	public Bounds[] frames = null;
	public PngImage texture = null;
	
	public AnimatedSprite(){
	}
	
	/**
	 * If the texture fails to open, both fields stay null. If only the frame data fails, the
	 * texture stays loaded and frames stays null.
	 */
	public void load(int textureId, int frameDataId){
		this.destroy();
		this.texture = new PngImage();
		if(!this.texture.open(textureId, null)){
			this.texture = null;
			return;
		}
		BinaryReader reader = new BinaryReader();
		if(reader.open(frameDataId,null)){
			// Frame data is a short count followed by four shorts per frame (x, y, width, height),
			// so three frames take 2 + 3*8 = 26 bytes.
			short frameCount = reader.readShort();
			this.frames = new Bounds[(int)frameCount];
			for(int index = 0; index < (int)frameCount; index += 1){
				this.frames[index] = new Bounds();
				this.frames[index].x = (int)reader.readShort();
				this.frames[index].y = (int)reader.readShort();
				this.frames[index].width = (int)reader.readShort();
				this.frames[index].height = (int)reader.readShort();
			}
			reader.close();
		}
		reader = null;
	}
	
	public void destroy(){
		if(this.texture != null){
			this.texture.destroy();
			this.texture = null;
		}
		if(this.frames != null){
			for(int index = this.frames.length - 1; index >= 0; index += -1){
				this.frames[index] = null;
			}
			this.frames = null;
		}
	}
	
	public void setDepth(short depth){
	}
	
	public void draw(PixelBuffer graphics, int frame, int x, int y, int mode, int anchor){
		// A frame index at or past the count draws nothing.
		if(frame >= this.frames.length){
			return;
		}
		graphics.drawImage(this.texture,x,y,this.frames[frame].x,this.frames[frame].y,this.frames[frame].width,this.frames[frame].height,mode,anchor);
	}
	
	/**
	 * Like draw, but the source rectangle is stretched to the given width and height.
	 */
	public void drawRegion(PixelBuffer graphics, int frame, int x, int y, int width, int height, int mode, int anchor){
		if(frame >= this.frames.length){
			return;
		}
		graphics.drawScaledImage(this.texture,x,y,width,height,this.frames[frame].x,this.frames[frame].y,this.frames[frame].width,this.frames[frame].height,mode,anchor);
	}

}
