"""Packs the readable bases of data/*.txt into PRC containers, as the engine reads them.

python3 data/pack.py <data dir> <target dir>
Bases with target=assets go into <target>/assets/<key>.prc (packaged in the app), the others into
<target>/bases/<key>.prc (downloaded by LoadBase). src/main/assets/** is copied into <target>/assets/.
"""
import math
import os
import re
import shutil
import struct
import sys
import zlib


def sections(path):
    """Returns the [NAME] sections of a data file as {name: [lines]}, comments dropped."""
    result, name = {}, None
    with open(path, encoding='utf-8') as f:
        for line in f.read().split('\n'):
            if line.startswith('#') or not line:
                continue
            if line.startswith('[') and line.endswith(']'):
                name = line[1:-1]
                result[name] = []
            elif line:
                result[name].append(line)
    return result


def prc(name, pages):
    """The PRC container: 76-byte header, u16 page count, {type, u16 id, u32 offset} each, then the pages."""
    offset = 78 + 10 * len(pages)
    table, body = b'', b''
    for (kind, page_id), data in pages:
        table += kind.encode('ascii') + struct.pack('>HI', page_id, offset + len(body))
        body += data
    return name.encode('ascii')[:75].ljust(76, b'\0') + struct.pack('>H', len(pages)) + table + body


def png(rows):
    """A grey-scale PNG of an ASCII picture ('#' dark, anything else light), scaled up 4 times."""
    scale = 4
    raw = b''
    for row in rows:
        line = b''.join((b'\x20' if c == '#' else b'\xf0') * scale for c in row)
        raw += (b'\0' + line) * scale

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    header = struct.pack('>IIBBBBB', len(rows[0]) * scale, len(rows) * scale, 8, 0, 0, 0, 0)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', header) + chunk(b'IDAT', zlib.compress(raw, 9))
            + chunk(b'IEND', b''))


def tone(number, rate=8000):
    """A short fading tone, 16-bit mono little-endian PCM, its pitch set by the sound number."""
    count = rate // 4
    freq = 220 + 20 * number
    samples = (int(12000 * math.sin(2 * math.pi * freq * i / rate) * (1 - i / count)) for i in range(count))
    return struct.pack('>I', rate) + b''.join(struct.pack('<h', s) for s in samples)


def utf8(lines):
    return '\n'.join(lines).encode('utf-8')


def pack(key, bases):
    s = bases[key]
    major, minor = s['VERS'][0].split('.')
    pages = [(('VERS', 0), struct.pack('>HH', int(major), int(minor))), (('INFO', 0), utf8(s['INFO']))]
    if 'WORD' in s:
        pages.append((('STYL', 0), utf8(s['STYL'])))
        pages.append((('WORD', 0), utf8(s['WORD'])))
    if 'BRND' in s:
        pages.append((('BRND', 0), utf8(s['BRND'])))
    if 'FROM' in s:
        words = []
        for line in bases[s['FROM'][0]]['WORD']:
            word = line.split('\t')[0]
            if word and word not in words:
                words.append(word)
        pages.append((('SNDI', 0), utf8('%s\t%d' % (w, i) for i, w in enumerate(words))))
        pages += [(('SNDD', i), tone(i)) for i in range(len(words))]
    if 'MORF' in s:
        pages.append((('MORF', 0), utf8(s['MORF'])))
    for name in sorted(s):
        if name.startswith('PICT '):
            pages.append((('PICT', int(name[5:], 16)), png(s[name])))
    return prc(key, pages)


def main(data_dir, target_dir):
    bases = {}
    for name in sorted(os.listdir(data_dir)):
        if name.endswith('.txt'):
            bases[name[:-4]] = sections(os.path.join(data_dir, name))
    sizes = {}
    for key in sorted(bases):
        folder = os.path.join(target_dir, dict(l.split('=', 1) for l in bases[key]['BASE'])['target'])
        os.makedirs(folder, exist_ok=True)
        data = pack(key, bases)
        with open(os.path.join(folder, key + '.prc'), 'wb') as f:
            f.write(data)
        sizes[key] = len(data)

    assets = os.path.join(data_dir, '..', 'src', 'main', 'assets')
    if os.path.isdir(assets):
        shutil.copytree(assets, os.path.join(target_dir, 'assets'), dirs_exist_ok=True)

    # the *_newsize strings must be the sizes of the packed bases (UpdateBase and LoadBase read them)
    strings = os.path.join(data_dir, '..', 'src', 'main', 'res', 'values', 'strings_engine.xml')
    if os.path.exists(strings):
        with open(strings, encoding='utf-8') as f:
            values = dict(re.findall(r'<string name="(\w+)">([^<]*)</string>', f.read()))
        for name, value in values.items():
            if name.endswith('_filename') and value:
                size = values.get(name[:-len('filename')] + 'newsize')
                if str(sizes.get(value)) != size:
                    sys.stderr.write('pack.py: %s is %s bytes, strings_engine.xml says %s\n' % (value, sizes.get(value), size))


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
