/*
 * Decompresses a zlib-wrapped deflate stream into a byte array whose final size the caller must
 * know in advance. inflate reads past the two-byte header and then decodes blocks until it reaches
 * the one flagged final. Stored blocks are copied straight across. Compressed blocks get Huffman
 * trees, either the fixed ones or ones rebuilt from lengths read from the stream, and decodeSymbol
 * walks those trees bit by bit. The bit-reading position lives in static fields that readBits and
 * decodeSymbol share, so each read continues where the previous one stopped, and inflate resets
 * that position at the start of every run.
 */
package unnamed;

import java.io.IOException;

public class DeflateDecoder {
    /**
     * Length tables are indexed by length symbol minus 257, and a match length is the base plus
     * the extra bits read from the stream. For example, symbol 266 gives index 9, base 13 and one
     * extra bit, so the length is 13 or 14.
     */
    private static final int[] LENGTH_EXTRA_BITS;
    private static final int[] LENGTH_BASE;
    /**
     * Distance tables are indexed by the distance symbol directly. For example, symbol 6 gives
     * base 9 with 2 extra bits, which covers distances 9 to 12.
     */
    private static final int[] DIST_EXTRA_BITS;
    private static final int[] DIST_BASE;
    /**
     * Order in which the 3-bit lengths of the code length alphabet arrive in a dynamic block
     * header; entries past the count given in the header stay zero.
     */
    private static final int[] CODE_LENGTH_ORDER;
    /**
     * inputPos is the next source byte to load. bitBuffer holds the most recently loaded byte, and
     * bitCount is how many of its bits are already used; 0 means the next read loads a fresh byte.
     */
    private static int inputPos;
    private static int bitBuffer;
    private static int bitCount;

    /**
     * Returns a buffer of exactly decompressedCount bytes. If the stream yields fewer bytes, the
     * tail stays zero; if it would yield more, the literal, copy or stored block that overflows
     * throws.
     */
    public static byte[] inflate(byte[] src, int decompressedCount) throws IOException {
        bitCount = 0;
        bitBuffer = 0;
        inputPos = 0;
        byte[] out = new byte[decompressedCount];
        int outPos = 0;
        try {
            // Reads past the two-byte zlib header; its value is not used.
            readBits(src, 16);
            int finalBlock;
            do {
                // Each block starts with a final-block bit followed by a two-bit type: 0 is
                // stored, 1 is fixed Huffman and 2 is dynamic Huffman.
                finalBlock = readBits(src, 1);
                int blockType = readBits(src, 2);

                int[] litLenTable;
                int[] distTable;

                if (blockType == 0) {
                    // Stored data starts on a byte boundary, so clearing bitCount drops the rest
                    // of the current byte and LEN is read from the bytes that follow.
                    bitCount = 0;
                    int len = readBits(src, 16);
                    readBits(src, 16); // NLEN (복수성 검사 생략)
                    // The stored length must fit both the input that remains and the output space
                    // that remains before anything is copied.
                    if (len > src.length - inputPos || len > out.length - outPos) {
                        throw new IOException("Stored block exceeds buffer");
                    }
                    System.arraycopy(src, inputPos, out, outPos, len);
                    inputPos += len;
                    outPos += len;
                    continue;
                }

                if (blockType == 2) {
                    // Dynamic Huffman
                    int hlit = readBits(src, 5) + 257;
                    int hdist = readBits(src, 5) + 1;
                    int hclen = readBits(src, 4) + 4;
                    byte[] codeLengths = new byte[19];
                    for (int i = 0; i < hclen; i++) {
                        codeLengths[CODE_LENGTH_ORDER[i]] = (byte) readBits(src, 3);
                    }
                    // Builds the tree for the 19-symbol alphabet in which the remaining code
                    // lengths are encoded.
                    int[] codeLengthTable = buildHuffmanTable(codeLengths, codeLengths.length - 1);

                    // one run of code lengths: a repeat may cross from the literal lengths into the distance lengths
                    byte[] allLengths = readCodeLengths(src, codeLengthTable, hlit + hdist);
                    // The first hlit lengths belong to literals and lengths, and the next hdist
                    // lengths belong to distances.
                    byte[] litLenLengths = new byte[hlit];
                    byte[] distLengths = new byte[hdist];
                    System.arraycopy(allLengths, 0, litLenLengths, 0, hlit);
                    System.arraycopy(allLengths, hlit, distLengths, 0, hdist);

                    litLenTable = buildHuffmanTable(litLenLengths, hlit - 1);
                    distTable = buildHuffmanTable(distLengths, hdist - 1);
                } else {
                    // Fixed Huffman
                    byte[] lit = new byte[288];
                    for (int i = 0;   i < 144; i++) lit[i] = 8;
                    for (int i = 144; i < 256; i++) lit[i] = 9;
                    for (int i = 256; i < 280; i++) lit[i] = 7;
                    for (int i = 280; i < 288; i++) lit[i] = 8;
                    litLenTable = buildHuffmanTable(lit, lit.length - 1);

                    byte[] dist = new byte[32];
                    for (int i = 0; i < dist.length; i++) dist[i] = 5;
                    distTable = buildHuffmanTable(dist, dist.length - 1);
                }

                int sym;
                // Symbol 256 ends the block. Symbols below 256 are literal bytes, and symbols
                // above it are lengths that must be followed by a distance symbol.
                while ((sym = decodeSymbol(src, litLenTable)) != 256) {
                    if (sym > 256) {
                        sym -= 257;
                        // Only length symbols 257 to 285 are valid; 286 and 287 can be decoded
                        // from the fixed tree but are rejected here.
                        if (sym >= 29) {
                            throw new IOException("Invalid length symbol");
                        }
                        int len = LENGTH_BASE[sym];
                        int extra = LENGTH_EXTRA_BITS[sym];
                        if (extra > 0) {
                            len += readBits(src, extra);
                        }

                        int distSym = decodeSymbol(src, distTable);
                        if (distSym >= DIST_BASE.length) {
                            throw new IOException("Invalid distance symbol");
                        }
                        int dist = DIST_BASE[distSym];
                        extra = DIST_EXTRA_BITS[distSym];
                        if (extra > 0) {
                            dist += readBits(src, extra);
                        }

                        // A distance larger than the output written so far would point before the
                        // start, and the length must fit in the space left in out.
                        if (dist > outPos || len > out.length - outPos) {
                            throw new IOException("Invalid back-reference");
                        }

                        // LZ77 back-reference 복사
                        int from = outPos - dist;
                        // Copies in growing chunks. The source always ends exactly at outPos, so
                        // no single arraycopy overlaps itself, and because the copied region
                        // repeats with period dist, doubling dist stays correct. With dist 1 and
                        // len 5, it copies 1 byte, then 2 bytes (len 4, dist 2), then the final 2
                        // bytes (len 2, dist 4).
                        for (; dist < len; len -= dist, dist <<= 1) {
                            System.arraycopy(out, from, out, outPos, dist);
                            outPos += dist;
                        }
                        System.arraycopy(out, from, out, outPos, len);
                        outPos += len;
                    } else {
                        if (outPos >= out.length) {
                            throw new IOException("Output exceeds buffer");
                        }
                        out[outPos++] = (byte) sym;
                    }
                }
            } while (finalBlock == 0);
        } catch (IndexOutOfBoundsException e) {
            // Reading past the end of the input, a tree or a table here is reported as a malformed
            // stream.
            throw new IOException("Malformed deflate stream");
        }

        return out;
    }

    /**
     * Returns the next n bits, least significant first. It starts with the unused high bits of the
     * current byte and ORs further bytes above them until at least n bits are gathered. With
     * bitCount 5 and n 4, it takes 3 bits from the old byte and 1 bit from a new one, which leaves
     * bitCount at 1.
     */
    private static int readBits(byte[] data, int n) {
        int bits;
        if (bitCount == 0) {
            bitBuffer = data[inputPos++] & 0xFF;
            bits = bitBuffer;
        } else {
            bits = bitBuffer >> bitCount;
        }
        for (int shift = 8 - bitCount; shift < n; shift += 8) {
            bitBuffer = data[inputPos++] & 0xFF;
            bits |= bitBuffer << shift;
        }
        bitCount = (bitCount + n) & 7;
        return bits & ((1 << n) - 1);
    }

    /**
     * Walks the tree one stream bit at a time, starting from the root entry. A 0 bit follows the
     * child index in the high 16 bits and a 1 bit follows the index in the low 16 bits. The walk
     * stops at an entry with the sign bit set, whose low 16 bits hold the symbol.
     */
    private static int decodeSymbol(byte[] data, int[] table) {
        int node = table[0];
        while (node >= 0) {
            if (bitCount == 0) {
                bitBuffer = data[inputPos++] & 0xFF;
            }
            node = ((bitBuffer & (1 << bitCount)) == 0) ? table[node >> 16] : table[node & 0xffff];
            bitCount = (bitCount + 1) & 7;
        }
        return node & 0xffff;
    }

    /**
     * Decodes count code lengths: symbols 0 to 15 are lengths themselves, 16 repeats the previous
     * length 3 to 6 times, 17 writes 3 to 10 zeros and 18 writes 11 to 138 zeros. A run that
     * passes count overflows lengths, and inflate reports that as a malformed stream.
     */
    private static byte[] readCodeLengths(byte[] data, int[] table, int count) {
        byte[] lengths = new byte[count];
        int n = 0, lastLen = 0;
        while (n < count) {
            int code = decodeSymbol(data, table);
            if (code < 16) {
                lengths[n++] = (byte) code;
                lastLen = code;
            } else {
                int len = 0, repeat = 0;
                if (code == 16) {
                    repeat = 3 + readBits(data, 2);
                    len = lastLen;
                } else if (code == 17) {
                    repeat = 3 + readBits(data, 3);
                } else {
                    repeat = 11 + readBits(data, 7);
                }
                while (repeat-- > 0) {
                    lengths[n++] = (byte) len;
                }
                lastLen = len;
            }
        }
        return lengths;
    }

    /**
     * Builds a tree of canonical Huffman codes for symbols 0 to maxCode. Entry 0 is the root.
     * Internal entries hold the 0-child index in the high 16 bits and the 1-child index in the low
     * 16 bits, with 0 meaning no child yet. Leaves hold 0x80000000 plus the symbol.
     */
    private static int[] buildHuffmanTable(byte[] codeLengths, int maxCode) {
        int[] count = new int[17];
        for (int i = 0; i < codeLengths.length; i++) {
            count[codeLengths[i]]++;
        }
        // Unused symbols must not take code space, so their count is cleared before the start
        // codes are computed.
        count[0] = 0;

        int code = 0;
        int[] next = new int[17];
        // next[len] is the first code of each length, continuing on from the shorter codes shifted
        // left. For lengths A=2, B=1, C=3, D=3, this gives next[1]=0, next[2]=2 and next[3]=6, so
        // B=0, A=10, C=110 and D=111.
        for (int i = 1; i <= 16; i++) {
            code = (code + count[i - 1]) << 1;
            next[i] = code;
        }

        int[] table = new int[(maxCode << 1) + 16];
        int idx = 1;
        for (int i = 0; i <= maxCode; i++) {
            byte len = codeLengths[i];
            if (len != 0) {
                // Symbols of one length take consecutive codes in increasing symbol order, which
                // keeps the code canonical.
                code = next[len]++;
                int node = 0;
                // Inserts the code most significant bit first, the order in which decodeSymbol
                // reads bits, and allocates internal nodes at the next free index as needed.
                for (int bit = len - 1; bit >= 0; bit--) {
                    if ((code & (1 << bit)) == 0) {
                        int left = table[node] >> 16;
                        if (left == 0) {
                            table[node] |= idx << 16;
                            node = idx++;
                        } else {
                            node = left;
                        }
                    } else {
                        int right = table[node] & 0xffff;
                        if (right == 0) {
                            table[node] |= idx;
                            node = idx++;
                        } else {
                            node = right;
                        }
                    }
                }
                // The leaf marker's sign bit is what stops the walk in decodeSymbol.
                table[node] = 0x80000000 | i;
            }
        }
        return table;
    }

    static {
        LENGTH_EXTRA_BITS = new int[]{
            0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1,
            2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4,
            5, 5, 5, 5, 0, 99, 99
        };
        LENGTH_BASE = new int[]{
            3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17,
            19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115,
            131, 163, 195, 227, 258, 0, 0
        };
        DIST_EXTRA_BITS = new int[]{
            0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4,
            5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10,
            11, 11, 12, 12, 13, 13
        };
        DIST_BASE = new int[]{
            1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49,
            65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537,
            2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577
        };
        CODE_LENGTH_ORDER = new int[]{
            16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3,
            13, 2, 14, 1, 15
        };
    }
}
