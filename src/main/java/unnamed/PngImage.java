/*
 * Loads a palette-indexed PNG as one byte per pixel plus ARGB palettes. readChunks checks the
 * signature and walks the chunks up to the end marker, storing the size, palettes and transparency
 * and gathering the compressed data. readImageData inflates that data with DeflateDecoder, and
 * unpackPixels then removes the filters and expands the samples. Bytes come from the BinaryReader
 * superclass, and open closes it afterwards whether loading succeeded or not. destroy clears the
 * loaded state before every load and after a failed one.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PngImage extends BinaryReader {
  public int width;
  public int height;
  /**
   * Several palettes can be loaded. paletteCount counts those read, paletteCapacity is the length
   * of palettes, every palette has paletteSize entries, and currentPalette picks the one
   * getPalette returns.
   */
  public int paletteCount;
  public int paletteCapacity;
  public int currentPalette;
  public int paletteSize;
  public int[][] palettes = null;
  public byte[] pixels = null;
  private static final byte[] PNG_SIGNATURE = new byte[] {
      -119, 80, 78, 71, 13, 10, 26, 10
  };

  public PngImage() {
    pixels = null;
    palettes = null;
    destroy();
  }

  public void destroy() {
    width = 0;
    height = 0;
    pixels = null;
    if(palettes != null) {
      int last = paletteCount - 1;

      for (int i = last; i >= 0; --i) {
        palettes[i] = null;
      }

      palettes = null;
    }

    paletteCount = 0;
    paletteCapacity = 0;
    currentPalette = 0;
    paletteSize = 0;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  /**
   * Throws if no palette was loaded, because palettes stays null until a PLTE chunk is read.
   */
  public int[] getPalette() {
    return palettes[currentPalette];
  }

  public byte[] getData() {
    return pixels;
  }

  /**
   * resource must be an Integer or null; null becomes 0, and any other type throws
   * ClassCastException.
   */
  public boolean open(Object resource) {
    boolean loaded = this.readChunks(resource != null?((Integer)resource).intValue():0);
    if(!loaded) {
      this.destroy();
    }

    super.close();
    return loaded;
  }

  private boolean readChunks(int resourceId) {
    this.destroy();
    byte[] signature = new byte[PNG_SIGNATURE.length];
    this.readFully(signature, PNG_SIGNATURE.length);
    String read = new String(signature);
    boolean matches = read.equals(new String(PNG_SIGNATURE));
    if(!matches) {
      return false;
    }

    byte bitDepth = 0;
    ByteArrayOutputStream imageData = new ByteArrayOutputStream();
    int type;
    do {
      int length = this.readLength();
      if(length < 0) {
        return false;
      }
      type = this.readType();
      switch(type) {
        case 1163152464: // PLTE
          // The first palette fixes paletteSize at length/3 entries, and any later palette of a
          // different size fails the load.
          if(this.paletteCount == 0) {
            this.paletteSize = length / 3;
          } else if(this.paletteSize != length / 3) {
            return false;
          }

          // Grows the array two slots at a time and moves existing palettes over. For the first
          // palette, palettes is still null, but the copy loop runs zero times.
          if(this.paletteCapacity <= this.paletteCount) {
            this.paletteCapacity += 2;
            int[][] grown = new int[this.paletteCapacity][];
            int last = this.paletteCount - 1;

            for (int i = last; i >= 0; --i) {
              grown[i] = this.palettes[i];
              this.palettes[i] = null;
            }

            this.palettes = grown;
          }

          this.palettes[this.paletteCount] = new int[this.paletteSize];

          // Entries are packed as ARGB with alpha 255; bytes 10, 20, 30 give 0xFF0A141E.
          for(int i = 0; i < this.paletteSize; ++i) {
            this.palettes[this.paletteCount][i] = -16777216;
            this.palettes[this.paletteCount][i] |= (this.readByte() & 255) << 16;
            this.palettes[this.paletteCount][i] |= (this.readByte() & 255) << 8;
            this.palettes[this.paletteCount][i] |= this.readByte() & 255;
          }

          ++this.paletteCount;
          break;
        case 1380206665: // IHDR
          this.width = this.readLength();
          this.height = this.readLength();
          bitDepth = this.readByte();
          byte colorType = this.readByte();
          byte compression = this.readByte();
          byte filter = this.readByte();
          byte interlace = this.readByte();
          // Accepts only colour type 3 at 1, 2, 4 or 8 bits with no interlacing. The long checks
          // keep later int sizes from overflowing: bits per row, row bytes plus the filter byte
          // times height, and width times height for the pixel array.
          if(this.width > 0 && this.height > 0
              && (bitDepth == 1 || bitDepth == 2 || bitDepth == 4 || bitDepth == 8)
              && (long)this.width * bitDepth <= Integer.MAX_VALUE
              && ((long)this.width * bitDepth + 7 >> 3) + 1 <= Integer.MAX_VALUE / this.height
              && this.width <= Integer.MAX_VALUE / this.height
              && colorType == 3 && compression == 0 && filter == 0 && interlace == 0) {
            break;
          }

          return false;
        case 1397641844: // tRNS
          // Applies to the most recent palette: byte i becomes the alpha of entry i, and entries
          // past the chunk length keep alpha 255.
          if(this.paletteCount <= 0 || length > this.paletteSize) {
            return false;
          } else {

            for (int i = 0; i < length; ++i) {
              this.palettes[this.paletteCount - 1][i] &= (this.readByte() & 255) << 24 | 16777215;
            }
          }
          break;
        case 1413563465: // IDAT
          // Image data that arrives before the header is rejected, because bitDepth is still 0.
          if(bitDepth == 0) {
            return false;
          }
          // the image's data chunks make one compressed stream
          byte[] chunk = new byte[length];
          this.readFully(chunk, length);
          imageData.write(chunk, 0, length);
          break;
        default:
          // Other chunk types are skipped by their length.
          this.skip(2, length);
      }

      // CRC
      this.readLength();
    } while(type != 1145980233); // IEND

    // If no image data arrived, the buffer is empty, and inflate fails on it, so the load returns
    // false.
    return this.readImageData(imageData.toByteArray(), bitDepth);
  }

  private boolean readImageData(byte[] compressed, byte bitDepth) {
    // Each row is ceil(width times bitDepth / 8) bytes plus one leading filter-type byte. Width 5
    // at 2 bits is 10 bits, which is 2 bytes plus 1, making 3.
    int rowBytes = this.width * bitDepth >> 3;
    if(this.width * bitDepth % 8 > 0) {
      ++rowBytes;
    }

    ++rowBytes;
    int inflatedSize = rowBytes * this.height;
    byte[] inflated;

    try {
      inflated = DeflateDecoder.inflate(compressed, inflatedSize);
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }

    this.unpackPixels(inflated, bitDepth);
    return true;
  }

  /**
   * Reverses each row's filter in place, then expands the samples into pixels, one index byte per
   * pixel, in row-major order.
   */
  private void unpackPixels(byte[] data, byte bitDepth) {
    int rowBytes = this.width * bitDepth >> 3;
    if(this.width * bitDepth % 8 > 0) {
      ++rowBytes;
    }

    ++rowBytes;
    byte[] row = new byte[rowBytes];
    int rowStart = 0;
    this.pixels = new byte[this.width * this.height];
    int pixelsPerByte = 8 / bitDepth;
    byte mask = 0;

    // mask ends with the low bitDepth bits set, for example 0x0F for 4 bits.
    for(int i = 0; i < bitDepth; ++i) {
      mask = (byte)(mask << 1);
      mask = (byte)(mask | 1);
    }

    for(int y = 0; y < this.height; ++y) {
      // undo the row's filter in place, a byte at a time
      for(int i = 1; i < rowBytes; ++i) {
        int a = i > 1 ? data[rowStart + i - 1] & 255 : 0;
        int b = y > 0 ? data[rowStart - rowBytes + i] & 255 : 0;
        int c = i > 1 && y > 0 ? data[rowStart - rowBytes + i - 1] & 255 : 0;
        switch(data[rowStart]) {
          case 1:
            data[rowStart + i] += a;
            break;
          case 2:
            data[rowStart + i] += b;
            break;
          case 3:
            // Uses the floor of (a+b)/2 on unsigned values, and the byte add then wraps.
            data[rowStart + i] += (a + b) >> 1;
            break;
          case 4:
            // Picks whichever of a, b or c is nearest to a+b-c, preferring a and then b on ties.
            int p = a + b - c;
            int pa = Math.abs(p - a);
            int pb = Math.abs(p - b);
            int pc = Math.abs(p - c);
            data[rowStart + i] += pa <= pb && pa <= pc ? a : (pb <= pc ? b : c);
            break;
        }
      }

      switch(bitDepth) {
        case 1:
        case 2:
        case 4:
          System.arraycopy(data, rowStart, row, 0, rowBytes);

          for(int x = 0; x < this.width; x += pixelsPerByte) {
            // the first byte of each row is the filter type
            int packed = row[x / pixelsPerByte + 1];
            byte bits = (byte)packed;
            int count;
            // A full byte holds pixelsPerByte pixels, with the leftmost in the high bits. For a
            // final partial byte, the unused low bits are shifted away first; at 2 bits with 2
            // pixels left, packed shifts right by 4.
            if((count = this.width - x) >= pixelsPerByte) {
              count = pixelsPerByte;
            } else {
              bits = (byte)(packed >> (pixelsPerByte - count) * bitDepth);
            }

            // Extracts from the low end backwards, so the highest bits land on pixel x, the
            // leftmost.
            for(int k = count - 1; k >= 0; --k) {
              this.pixels[x + k + this.width * y] = (byte)(bits & mask);
              bits = (byte)(bits >> bitDepth);
            }
          }
          break;
        default:
          break;
        case 8:
          // At 8 bits, each byte after the filter byte is already a pixel index.
          System.arraycopy(data, rowStart + 1, this.pixels, this.width * y, this.width);
          break;
      }

      rowStart += rowBytes;
    }
  }
}
