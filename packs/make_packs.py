#!/usr/bin/env python3
"""Builds the resource packs /RP<block>.rp that ResourcePack reads, from the
string tables in strings/ and the placeholder specs below; the output goes to
src/main/resources and is committed beside this script.

Pack format (ResourcePack.readHeader): a flag byte (bit 0: 4-byte sizes),
the entry count (u16), the sizes (big-endian), one attribute byte per entry,
the data length (i32) and the entries back to back.
Art is placeholder: each image is one plain opaque colour."""
import os, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources')


def png(width, height, rgb):
    """An indexed PNG (colour type 3, depth 8, one IDAT) of one colour."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xFFFFFFFF)
    rows = b''.join(b'\0' + b'\0' * width for _ in range(height))
    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes(rgb))
            + chunk(b'IDAT', zlib.compress(rows))
            + chunk(b'IEND', b''))


def frames(rects):
    """A frame table (AnimatedSprite.load): count, then x, y, w, h shorts."""
    data = struct.pack('<h', len(rects))
    for r in rects:
        data += struct.pack('<hhhh', *r)
    return data


def grid(count, w, h, columns=8):
    return [((i % columns) * w, (i // columns) * h, w, h) for i in range(count)]


def model(triangles):
    """A model (Model.load): type 4, 4 skipped bytes, the triangle count,
    then per triangle three vertices (x, y, z floats) and 12 skipped bytes."""
    data = struct.pack('<iii', 4, 0, len(triangles))
    for tri in triangles:
        for v in tri:
            data += struct.pack('<fff', *v)
        data += b'\0' * 12
    return data


def sprite(width, height, z=0.0):
    """A quad as the game draws it: v0 bottom left, v1 bottom right, v2 top left."""
    return ((-width / 2, 0.0, z), (width / 2, 0.0, z), (-width / 2, height, z))


def pin_model():
    """5121: LaneRenderer.initPinLayout splits it into 26 meshes of fall frames
    (345 triangles); each mesh's pin shrinks as it falls."""
    counts = [1, 18, 18, 12, 19, 14, 17, 13, 7, 12, 8, 7, 17, 19, 19, 17, 7, 8, 12, 7, 13, 17, 14, 19, 12, 18]
    tris = []
    for count in counts:
        for j in range(count):
            tris.append(sprite(8.0, max(4.0, 20.0 * (1.0 - j / float(count)))))
    return tris


def challenges():
    """8192 (GameScreen.loadRecords, AnimationData.load): the count, then per
    challenge the standing pins, the hits needed and the targets (x, y, z).
    Their texts are entries 97.. of the string tables."""
    items = [
        ([0], 0, []),
        ([0, 1, 2], 1, [(0, 0, 600)]),
        ([2, 9], 1, [(-20, 0, 500), (20, 0, 800)]),  # the ball 25 right of the start passes (20, 800) and meets both pins
    ]
    data = struct.pack('<i', len(items))
    for pins, needed, targets in items:
        data += struct.pack('<h', len(pins)) + b''.join(struct.pack('<h', p) for p in pins)
        data += struct.pack('<hh', needed, len(targets))
        for t in targets:
            data += struct.pack('<hhh', *t)
    return data


def wav_silence(millis=300, rate=8000):
    """An 8-bit mono PCM WAV of silence (attribute 1: audio/x-wav)."""
    samples = b'\x80' * (rate * millis // 1000)
    fmt = struct.pack('<HHIIHH', 1, 1, rate, rate, 1, 8)
    body = b'WAVE' + b'fmt ' + struct.pack('<I', len(fmt)) + fmt + b'data' + struct.pack('<I', len(samples)) + samples
    return b'RIFF' + struct.pack('<I', len(body)) + body


def strings(lang):
    with open(os.path.join(HERE, 'strings', lang + '.txt'), 'rb') as f:
        return f.read()


def pack(block, entries):
    """entries: (data, attribute) in index order."""
    sizes = b''.join(struct.pack('>I', len(d)) for d, _ in entries)
    data = b''.join(d for d, _ in entries)
    out = (struct.pack('>BH', 1, len(entries)) + sizes + bytes(a for _, a in entries)
           + struct.pack('>i', len(data)) + data)
    with open(os.path.join(OUT, 'RP%d.rp' % block), 'wb') as f:
        f.write(out)


def main():
    pack(1, [  # fonts: strips as wide as TextRenderer's offset and width tables reach
        (png(532, 12, (255, 255, 255)), 0),  # 1024 size 1, ASCII
        (png(516, 12, (255, 230, 120)), 0),  # 1025 size 1, wide
        (png(329, 11, (220, 220, 255)), 0),  # 1026 size 0, ASCII
        (png(314, 11, (255, 200, 200)), 0),  # 1027 size 0, wide
    ])
    pack(2, [(strings(l), 0) for l in ('en', 'fr', 'de', 'it', 'es')])
    pack(3, [
        (png(176, 440, (40, 90, 40)), 0),    # 3072 lane background
        (png(64, 48, (200, 60, 60)), 0),     # 3073 counter digits (frames 8193)
        (png(64, 24, (60, 60, 200)), 0),     # 3074 lane map marks (frames 8194)
        (png(120, 60, (180, 120, 40)), 0),   # 3075 menu header
        (png(40, 40, (230, 140, 230)), 0),   # 3076 glowing pins (frames 5127)
        (png(110, 60, (250, 250, 120)), 0),  # 3077 overlay
        (png(114, 71, (120, 200, 250)), 0),  # 3078 title splash
    ])
    pack(4, [
        (png(176, 30, (90, 90, 160)), 0),    # 4096 hint footer
        (png(120, 60, (250, 120, 0)), 0),    # 4097 logo
        (png(176, 220, (0, 70, 140)), 0),    # 4098 title image
        (png(176, 220, (70, 30, 90)), 0),    # 4099 hint background
    ])
    pack(5, [
        (model([sprite(20.0, 20.0)] * 22), 0),  # 5120 ball and lane marks
        (model(pin_model()), 0),             # 5121 pin fall frames
        (png(32, 8, (250, 250, 250)), 0),    # 5122 ball (frames 5125)
        (png(64, 48, (200, 170, 60)), 0),    # 5123 HUD and menu tiles (frames 5126)
        (png(40, 40, (240, 240, 240)), 0),   # 5124 pins (frames 5127)
        (frames(grid(4, 8, 8, 4)), 0),       # 5125
        (frames(grid(42, 8, 8)), 0),         # 5126
        (frames(grid(25, 8, 8, 5)), 0),      # 5127
    ])
    pack(6, [
        (model([sprite(20.0, 20.0)] * 43), 0),  # 6144 obstacles, pickups and effects
        (png(48, 48, (160, 100, 60)), 0),    # 6145 marks (frames 6148)
        (png(40, 16, (60, 200, 200)), 0),    # 6146 pickups (frames 6149)
        (png(32, 16, (250, 80, 160)), 0),    # 6147 effects (frames 6150)
        (frames(grid(36, 8, 8, 6)), 0),      # 6148
        (frames(grid(10, 8, 8, 5)), 0),      # 6149
        (frames(grid(8, 8, 8, 4)), 0),       # 6150
    ])
    pack(8, [
        (challenges(), 0),                   # 8192
        (frames(grid(22, 8, 8)), 0),         # 8193
        (frames(grid(21, 8, 8)), 0),         # 8194
    ])
    pack(12, [(wav_silence(400), 1), (wav_silence(300), 1), (wav_silence(200), 1)])  # 12288 game, 12289 menu, 12290


if __name__ == '__main__':
    main()
