package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads sub-files out of one or more resource archives.
 * Each archive holds a header block followed by entry sizes, byte
 * attributes and (optionally) the concatenated entry data itself.
 */
public class ResourcePack {

   /** Which archive block is currently loaded (-1 = none). */
   public static int currentBlock = -1;

   /** Entry sizes; memoryData holds every entry back to back. */
   public int[] sizes;
   public byte[] attributes;
   public byte[] memoryData;
   public boolean inMemory;
   public boolean hasParts;

   private static StringBuffer pathBuilder = new StringBuffer(8);

   /** Pulls one entry's bytes into a fresh array. */
   public byte[] readEntry(int entryId) {
      selectBlock(entryId);
      int local = entryId & 0x3FF;
      Resources.warmUp();
      byte[] buf = new byte[sizes[local]];

      if (inMemory) {
         System.arraycopy(memoryData, offsetOf(local), buf, 0, buf.length);
      } else {
         readBytes(local, buf);
      }
      return buf;
   }

   public void readBytes(int index, byte[] buffer) {
      String path = getPartPath(currentBlock, index);
      DataInputStream in = openResource(path);
      try {
         in.readFully(buffer, 0, buffer.length);
      } catch (Exception ex) {
         throw new RuntimeException(ex.toString());
      } finally {
         try {
            in.close();
         } catch (Exception ex) { /* ignore close errors */ }
      }
   }

   /** Returns a stream over one entry. */
   public DataInputStream openStream(int entryId) {
      selectBlock(entryId);
      int local = entryId & 0x3FF;
      byte[] data = getData(local);
      int offset = offsetOf(local);
      return Resources.fromBytes(data, offset, sizes[local]);
   }

   /** Byte offset of an entry inside the shared data buffer. */
   public int offsetOf(int entryId) {
      selectBlock(entryId);
      int local = entryId & 0x3FF;
      int offset = 0;

      if (inMemory) {
         while (--local >= 0) {
            offset += sizes[local];
         }
         return offset;
      }
      return 0;
   }

   public byte getAttribute(int entryId) {
      selectBlock(entryId);
      return attributes[entryId & 0x3FF];
   }

   public byte[] getData(int entryId) {
      selectBlock(entryId);
      return inMemory ? memoryData : readEntry(entryId);
   }

   public void selectBlock(int entryId) {
      int block = entryId >> 10;

      if (block == 0 || block == currentBlock) {
         return;
      }

      clear();

      if (block > 0) {
         try {
            Resources.warmUp();
            DataInputStream in = openPart(block);
            if (in != null) {
               readHeader(in);
               in.close();
               in = null;
            }
            Resources.warmUp();
            Resources.warmUp();
         } catch (Exception e) {
         }
         currentBlock = block;
      }
   }

   public void onReset() { }

   public boolean readHeader(DataInputStream in) {
      clear();
      currentBlock = 0;

      try {
         // A flag byte whose bit 0 picks a 16- or 32-bit size-table
         // width, then the entry count.
         int sizeWidth = 1 + (in.read() & 1) << 1;
         char numEntries = in.readChar();

         byte[] scratch = new byte[sizeWidth * numEntries];
         in.readFully(scratch);

         // Weave up to four bytes back into each entry size.
         sizes = new int[numEntries];
         int cursor = 0;
         int totalSize = 0;
         for (int e = 0; e < numEntries; e++) {
            for (int b = sizeWidth - 1; b >= 0; b--) {
               sizes[e] |= (scratch[cursor++] & 0xFF) << (b << 3);
            }
            totalSize += sizes[e];
         }
         attributes = new byte[numEntries];
         in.readFully(attributes);

         if (hasParts) {
            memoryData = new byte[in.readInt()];
            in.readFully(memoryData);
         }
         return true;
      } catch (Exception ex) {
         clear();
         return false;
      }
   }

   public void clear() {
      sizes = null;
      attributes = null;
      memoryData = null;
      currentBlock = -1;
      onReset();
      Resources.warmUp();
   }

   public DataInputStream openResource(String path) {
      InputStream in = getClass().getResourceAsStream(path);
      return in != null ? new DataInputStream(in) : null;
   }

   /** Opens a whole archive block and marks its data as held in memory. */
   public DataInputStream openPart(int partBlock) {
      inMemory = true;
      hasParts = true;
      return openResource(getPartPath(partBlock, -1));
   }

   /** partId == -1 names the main block, otherwise a sub-part. */
   public String getPartPath(int archiveId, int partId) {
      return buildPath(archiveId, partId, null);
   }

   /** Builds "/RP<id>[part<id>].rp" (suffix overrides "rp"). */
   public String buildPath(int archiveId, int partId, String suffix) {
      pathBuilder.setLength(0);
      pathBuilder.append('/');
      pathBuilder.append("RP");
      AppHandle.appendNumber(pathBuilder, archiveId);
      if (partId != -1) {
         pathBuilder.append("part");
         AppHandle.appendNumber(pathBuilder, partId);
      }
      pathBuilder.append('.');
      pathBuilder.append(suffix == null ? "rp" : suffix);
      return pathBuilder.toString();
   }
}
