/*
 * Keeps a software framebuffer of ARGB ints stored row by row, width times height, with a clip
 * rectangle that every drawing method except fillScreen honours. setClip keeps the clip inside the
 * buffer. Fills, lines and blits of palette-indexed PngImage data, plain or scaled, with flips and
 * three blend modes, write into the array. paint then hands the whole array to a Graphics through
 * AppHandle.drawRGB. After destroy the arrays are null, so no other method may be called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class PixelBuffer
{
	/**
	 * The clip starts as the whole buffer, and Java zero-fills the new pixel array.
	 */
	public PixelBuffer(int w, int h)
	{
		width = w;
		height = h;
		clip[0] = clip[1] = 0;
		clip[2] = w;
		clip[3] = h;
		pixels = new int[ width * height ];
	}
	
	public void destroy()
	{
		width = height = 0;
		clip = null;
		pixels = null;
	}
	
	/**
	 * Clamps x and y into 0..width and 0..height, then trims w and h so the clip never passes the
	 * buffer edge; with a width of 100, setClip(90, 0, 30, 10) yields x 90 and w 10.
	 */
	public void setClip(int x, int y, int w, int h)
	{
		clip[0] = ( x < 0 ? 0 : ( x > width ? width : x ) );
		clip[1] = ( y < 0 ? 0 : ( y > height ? height : y ) );
		
		clip[2] = ( w < 0 ? 0 : w );
		if ( clip[0] + clip[2] > width )
			clip[2] = width - clip[0];
		
		clip[3] = ( h < 0 ? 0 : h );
		if ( clip[1] + clip[3] > height )
			clip[3] = height - clip[1];
	}
	
	/**
	 * Ignores the clip and overwrites every pixel.
	 */
	public void fillScreen(int c)
	{
		for ( int i = pixels.length; i > 0; )
			pixels[ --i ] = c;
	}

	/**
	 * The width and height parameters shadow the fields, so the row stride below is read as
	 * this.width.
	 */
	public void fillRect(int x, int y, int width, int height, int c, boolean full)
	{
		if ( x < clip[0] )
		{
			width -= clip[0] - x;
			x = clip[0];
		}
		if ( y < clip[1] )
		{
			height -= clip[1] - y;
			y = clip[1];
		}
		if ( x + width > clip[0] + clip[2] )
			width = clip[0] + clip[2] - x;
		if ( y + height > clip[1] + clip[3] )
			height = clip[1] + clip[3] - y;
		// An area fully outside the clip, or a non-positive size, draws nothing.
		if ( width <= 0 || height <= 0 ) return;
		
		// Index of the left pixel of the bottom row; each filled row then moves k up by one
		// stride.
		int k = ( y + height - 1 ) * this.width + x;
		
		if ( full )
		{
			for ( int i = height - 1; i >= 0; --i )
			{
				for ( int j = width - 1; j >= 0; --j )
					this.pixels[k + j] = c;
				
				k -= this.width;
			}
		}
		else
		{
			// The outline passes x + width and y + height as edge coordinates, and each line call
			// clips itself.
			drawHLine( x, x + width, y, c);
			drawHLine( x, x + width, y + height, c);
			drawVLine( x, y, y + height, c);
			drawVLine( x + width, y, y + height, c);
		}
	}
	
	/**
	 * Both ends are inclusive once they are ordered, and pixels are written from x2 leftwards.
	 */
	public void drawHLine(int x1, int x2, int y, int c)
	{
		if ( y < clip[1] || y >= clip[1] + clip[3] ) return;
		
		if ( x1 > x2 )
		{
			int t = x1;
			x1 = x2;
			x2 = t;
		}
		
		if ( x1 < clip[0] ) x1 = clip[0];
		if ( x2 >= clip[0] + clip[2] ) x2 = clip[0] + clip[2] - 1;
		
		int k = width * y;

		while ( x2 >= x1 ) pixels[ k + x2-- ] = c;
	}
	
	/**
	 * Starts at the lower end y2 and walks up one stride per pixel.
	 */
	public void drawVLine(int x, int y1, int y2, int c)
	{
		if ( x < clip[0] || x >= clip[0] + clip[2] ) return;
		
		if ( y1 > y2 )
		{
			int t = y1;
			y1 = y2;
			y2 = t;
		}
		
		if ( y1 < clip[1] ) y1 = clip[1];
		if ( y2 >= clip[1] + clip[3] ) y2 = clip[1] + clip[3] - 1;
		
		int k = width * y2 + x;
		
		while ( y2 >= y1 )
		{
			pixels[k] = c;
			--y2;
			k -= width;
		}
	}

	/**
	 * Clips against the destination clip first, moving srcX and srcY by the same amount, then
	 * against the image bounds. The source is read as one palette index per byte, with a row
	 * stride of img.width.
	 */
	public void drawImage(PngImage img, int x, int y, int srcX, int srcY, int width, int height, int flip, int blendMode)
	{
		// clip
		int delta = clip[0] - x;
		if ( delta > 0 ) // left
		{
			x = clip[0];
			width -= delta;
			srcX += delta;
		}
		delta = clip[1] - y;
		if ( delta > 0 ) // top
		{
			y = clip[1];
			height -= delta;
			srcY += delta;
		}
		
		// Example: with a clip of x 0, w 100, x = 90 and width = 20 give a delta of -10, so width
		// becomes 10.
		delta = clip[0] + clip[2] - ( x + width );
		if ( delta < 0 ) // right
			width += delta;
		
		delta = clip[1] + clip[3] - ( y + height );
		if ( delta < 0 ) // bottom
			height += delta;
		
		// clip img
		delta = -srcX;
		if ( delta > 0 ) // left
		{
			srcX = 0;
			x += delta;
			width -= delta;
		}
		delta = -srcY;
		if ( delta > 0 ) // top
		{
			srcY = 0;
			y += delta;
			height -= delta;
		}
		
		delta = img.getWidth() - ( srcX + width );
		if ( delta < 0 ) // right
			width += delta;
		
		delta = img.getHeight() - ( srcY + height );
		if ( delta < 0 ) // bottom
			height += delta;
		
		// ready to draw
		if ( x > clip[0] + clip[2] || y > clip[1] + clip[3] || width <= 0 || height <= 0 )
			return;
		
		int k = ( y + height - 1 ) * this.width + x;
		
		int i, j;
		
		// flip bit 1 mirrors horizontally, bit 2 vertically
		if ( ( flip & 1 ) == 0 )
		{
			// Rows are written from x2 = width - 1 down to 0, so starting sx at width - 1 and
			// stepping down copies columns unmirrored, while starting at 0 and stepping up mirrors
			// them.
			i = width - 1;
			j = -1;
		}
		else
		{
			i = 0;
			j = 1;
		}
		
		int l, m;
		
		// Without bit 2 the source also starts at its bottom row and moves up, in step with k.
		if ( ( flip & 2 ) == 0 )
		{
			l = ( srcY + height - 1 ) * img.width + srcX;
			m = -img.width;
		}
		else
		{
			l = srcY * img.width + srcX;
			m = img.width;
		}

		byte data[] = img.getData();
		int palette[] = img.getPalette();
		
		// 0 copies, 1 skips fully transparent pixels, 2 alpha-blends
		switch ( blendMode )
		{
		case 0:
			for ( int y2 = height - 1; y2 >= 0; --y2 )
			{
				int sx = i;
				for ( int x2 = width - 1; x2 >= 0; --x2 )
				{
					pixels[ k + x2 ] = palette[ data[ l + sx ] & 255 ];
					sx += j;
				}
				
				l += m;
				k -= this.width;
			}
			break;
			
		case 1:
			for ( int y2 = height - 1; y2 >= 0; --y2 )
			{
				int sx = i;
				for ( int x2 = width - 1; x2 >= 0; --x2 )
				{
					// Any non-zero alpha byte counts as visible, since a signed shift of a set top
					// byte still gives a non-zero value.
					if ( ( palette[ data[ l + sx ] & 255 ] >> 24 ) != 0 )
						pixels[ k + x2 ] = palette[ data[ l + sx ] & 255 ];
					sx += j;
				}
				
				l += m;
				k -= this.width;
			}
			break;

		case 2:
			for ( int y2 = height - 1; y2 >= 0; --y2 )
			{
				int sx = i;
				for ( int x2 = width - 1; x2 >= 0; --x2 )
				{
					int a = ( palette[ data[ l + sx ] & 255 ] >> 24 ) & 255;
					if ( a > 0 )
					{
						final int src = palette[ data[ l + sx ] & 255 ],
								dst = pixels[ k + x2 ];
						
						// Raising alpha to 1..256 lets 255 give the source full weight: the
						// destination factor becomes 0, so the result is the source colour.
						a++;
						
						// Red is a 16-bit product shifted left 8, which equals dividing by 256 and
						// moving to bits 16..23. Green's product already sits in bits 8..15, and
						// blue is shifted right 8. The alpha byte of the result is left zero.
						pixels[ k + x2 ] = ( ( ( dst >> 16 ) & 255 ) * ( 256 - a ) + ( ( src >> 16 ) & 255 ) * a << 8 ) & 0xFF0000;
						pixels[ k + x2 ] |= ( ( ( dst >> 8 ) & 255 ) * ( 256 - a ) + ( ( src >> 8 ) & 255 ) * a ) & 0xFF00;
						pixels[ k + x2 ] |= ( ( dst & 255 )  * ( 256 - a ) + ( src & 255 ) * a >> 8 ) & 255;
					}
					sx += j;
				}
				
				l += m;
				k -= this.width;
			}
		}
		
		data = null;
		palette = null;
	} // end of method drawImage() //
	
	/**
	 * Works in 16.16 fixed point: kx and ky are source steps per destination pixel. Scaling a
	 * source width of 32 to 64 gives kx = (32 << 16) / 64 = 32768, half a pixel. A zero target
	 * size becomes 1 so the division cannot fail.
	 */
	public void drawScaledImage(PngImage img, int x, int y, int width, int height, int srcX, int srcY, int srcWidth, int srcHeight, int flip, int blendMode)
	{
		if ( width == 0 ) width = 1;
		if ( height == 0 ) height = 1;
		srcX <<= 16;
		srcY <<= 16;
		srcWidth <<= 16;
		srcHeight <<= 16;
		int kx, ky;
		kx = srcWidth / width;
		ky = srcHeight / height;
		
		// clip
		int delta = clip[0] - x;
		if ( delta > 0 ) // left
		{
			x = clip[0];
			width -= delta;
			// Destination clipping moves the source start by the clipped pixels times the step.
			delta *= kx;
			srcX += delta;
			srcWidth -= delta;
		}
		delta = clip[1] - y;
		if ( delta > 0 ) // top
		{
			y = clip[1];
			height -= delta;
			delta *= ky;
			srcY += delta;
			srcHeight -= delta;
		}
		
		delta = clip[0] + clip[2] - ( x + width );
		if ( delta < 0 ) // right
		{
			width += delta;
			delta *= kx;
			srcWidth += delta;
		}
		
		delta = clip[1] + clip[3] - ( y + height );
		if ( delta < 0 ) // bottom
		{
			height += delta;
			delta *= ky;
			srcHeight += delta;
		}
		
		// clip img
		delta = -srcX;
		if ( delta > 0 ) // left
		{
			srcX = 0;
			srcWidth -= delta;
			// Turns the source overshoot back into destination pixels by dividing by the step, in
			// long to avoid overflow.
			delta = (int) ( ( (long) delta << 16 ) / kx );
			x += delta;
			width -= delta;
		}
		delta = -srcY;
		if ( delta > 0 ) // top
		{
			srcY = 0;
			srcHeight -= delta;
			delta = (int) ( ( (long) delta << 16 ) / ky );
			y += delta;
			height -= delta;
		}
		
		delta = ( img.getWidth() << 16 ) - ( srcX + srcWidth );
		if ( delta < 0 ) // right
		{
			srcWidth += delta;
			width += (int) ( ( (long) delta << 16 ) / kx );
		}
		
		delta = ( img.getHeight() << 16 ) - ( srcY + srcHeight );
		if ( delta < 0 ) // bottom
		{
			srcHeight += delta;
			height += (int) ( ( (long) delta << 16 ) / ky );
		}
		
		// ready to draw
		if ( x >= clip[0] + clip[2] || y >= clip[1] + clip[3] || width <= 0 || height <= 0 || srcWidth <= 0 || srcHeight <= 0 )
			return;
		
		int k = ( y + height - 1 ) * this.width + x;
		
		// flip bit 1 mirrors horizontally, bit 2 vertically
		if ( ( flip & 1 ) == 0 )
		{
			// Unflipped, x3 starts at the source position of the rightmost column and steps
			// backwards, because x2 also counts down.
			srcX += ( width - 1 ) * kx;
			kx = -kx;
		}

		if ( ( flip & 2 ) == 0 )
		{
			srcY += ( height - 1 ) * ky;
			ky = -ky;
		}

		byte data[] = img.getData();
		int palette[] = img.getPalette();
		
		switch ( blendMode )
		{
		case 0:
			for ( int y2 = height - 1; y2 >= 0; --y2 )
			{
				// The source row offset comes from the integer part of srcY, once per destination
				// row.
				for ( int x2 = width - 1, lm = ( srcY >> 16 ) * img.width, x3 = srcX; x2 >= 0; --x2 )
				{
					pixels[ k + x2 ] = palette[ data[ lm + ( x3 >> 16 ) ] & 255 ];
					x3 += kx;
				}
				
				srcY += ky;
				k -= this.width;
			}
			break;

		case 1:
			for ( int y2 = height - 1; y2 >= 0; --y2 )
			{
				for ( int x2 = width - 1, lm = ( srcY >> 16 ) * img.width, x3 = srcX; x2 >= 0; --x2 )
				{
					if ( ( palette[ data[ lm + ( x3 >> 16 ) ] & 255 ] >> 24 ) != 0 )
						pixels[ k + x2 ] = palette[ data[ lm + ( x3 >> 16 ) ] & 255 ];
					x3 += kx;
				}
				
				srcY += ky;
				k -= this.width;
			}
			break;
			
		case 2:
			for ( int y2 = height - 1; y2 >= 0; --y2 )
			{
				for ( int x2 = width - 1, lm = ( srcY >> 16 ) * img.width, x3 = srcX; x2 >= 0; --x2 )
				{
					int a = ( palette[ data[ lm + ( x3 >> 16 ) ] & 255 ] >> 24 ) & 255;
					if ( a > 0 )
					{
						final int src = palette[ data[ lm + ( x3 >> 16 ) ] & 255 ],
								dst = pixels[ k + x2 ];
						
						// Same 1..256 weighting as in drawImage.
						int m = a + 1;
						
						pixels[ k + x2 ] = ( ( ( dst >> 16 ) & 255 ) * ( 256 - m ) + ( ( src >> 16 ) & 255 ) * m << 8 ) & 0xFF0000;
						pixels[ k + x2 ] |= ( ( ( dst >> 8 ) & 255 ) * ( 256 - m ) + ( ( src >> 8 ) & 255 ) * m ) & 0xFF00;
						pixels[ k + x2 ] |= ( ( dst & 255 ) * ( 256 - m ) + ( src & 255 ) * m >> 8 ) & 255;
					}
					x3 += kx;
				}
				
				srcY += ky;
				k -= this.width;
			}
		}
		
		data = null;
		palette = null;
	}
	
	public void paint(Graphics g)
	{
        // Clips the Graphics to the buffer size, then passes the whole array with a scan length of
        // width.
        g.setClip(0, 0, width, height);
        
		AppHandle.drawRGB(	g,
						pixels,
						0,
						width,
						0,
						0,
						width,
						height,
						false );	
	}

	private int width;
	private int height;
	/**
	 * Holds x, y, w and h in that order.
	 */
	private int clip[] = new int[ 4 ];
	private int pixels[] = null;
}
