# Writes the blank placeholder resources (art, packs, animation data, font table and local
# .ui forms) into the given resource directory:  python3 tools/make_resources.py src/main/resources
import struct, zlib, os, sys
R = sys.argv[1]
def png(w, h, rgba=(0,0,0,0)):
    raw = b''.join(b'\x00' + bytes(rgba) * w for _ in range(h))
    def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')
def put(path, data):
    p = os.path.join(R, path.lstrip('/')); os.makedirs(os.path.dirname(p), exist_ok=True); open(p, 'wb').write(data)
def utf(s):
    b = s.encode('utf-8'); return struct.pack('>H', len(b)) + b
def kpk(name, entries):
    out = b'\x01' + utf(name) + struct.pack('>i', len(entries))
    for n, body in entries: out += utf(n) + struct.pack('>ii', 0, len(body))
    return out + b''.join(b for _, b in entries)
F = 8  # frame size of the placeholders
# sprites: name -> frames
sprites = dict(numbigyellow=10, numsmallyellow=10, numsmallred=10, numsmallgreen=10, select=2, tasktanblue=2,
  tasktanyellow=2, taskwenwhite=1, taskwenyellow=2, mouse=3, profession=10, myhead=2, tasktansm=2, tasktan2sm=2,
  taskwensm=2, taskwen2sm=1, laba=2, vip=6, vip2=6, arrow=6, magic=12, seal=1, magicupgrade=4, loading1=1,
  emoticon1=27, horsexing=3)
for n, f in sprites.items(): put('/other/%s.png' % n, png(F * f, F))
for n in 'loading2 bubble shadow bighpmp smallhpmp leader combo exp keyleft keyright 51 52 keykuang jiantou hand miss newbie'.split():
    put('/other/%s.png' % n, png(F, F))
put('/other/back.png', png(240, 120, (0x17, 0x14, 0x43, 255)))
put('/other/back2.png', png(240, 40, (0x17, 0x14, 0x43, 255)))
put('/other/pictograph.png', png(208, 16))   # 208 + 32 = the 240-pixel screen the check expects
for i in (0, 1): put('/logo/logo%d.png' % i, png(96, 48, (0x41, 0x40, 0x3a, 255)))
ui = {4: 11, 6: 11, 8: 121, 9: 4, 10: 2, 11: 2, 12: 2, 13: 11, 14: 11, 15: 10, 16: 9, 17: 25, 18: 2}
put('/ui/uiImg.kpk', kpk('uiImg', [('%d.png' % i, png(4 * ui.get(i, 1), 4)) for i in range(23)]))
put('/x1font.dat', b'\x0c\x00\x00')

# ---- XAnimate data (EffectLoader, ColorRect): one image, one cell, one frame; 32 motions of that frame ----
def sh(*v): return struct.pack('>' + 'h' * len(v), *v)
xat = utf('XAT10') + sh(1) + sh(0, 0)                      # 1 cell: image 0 at offset 0,0
afd = utf('XAD10') + sh(1) + b'\x01' + sh(0x1000, 0, 0)     # 1 frame: image 0, drawn, at 0,0
aad = utf('XAA10') + sh(32) + sh(1, 0) * 32                # 32 motions (any action id) of 1 frame: frame 0
axi = utf('XAX10') + sh(0)                                 # diff with no entries
axd = sh(0)                                                # partial diff with no entries
put('/obj/obj.kpk', kpk('obj', [('0.png', png(F, F))]))
put('/obj/obj.xat', xat)
put('/obj/base.afd', afd)
for g in range(1, 7):
    put('/obj/motion%d.aad' % g, aad)
    put('/obj/head%d.axi' % g, axi)
    put('/obj/body%d.axi' % g, axi)
    if g > 1:
        put('/obj/weapon%d.axd' % g, axd)    # EffectLoader.loadGroup
        put('/obj/weapon%d.axi' % g, axi)    # ButtonStyle.loadEquipment, weapon slot
put('/effect/sp.kpk', kpk('sp', [('%d.png' % i, png(F, F)) for i in range(244)]))   # GameScene.tierOffsets reach image 243
put('/effect/sp.afd', afd)
put('/effect/sp.aad', aad)

# ---- local forms /uiInter/NNN.ui (layout of UiManager.parseUIPacket, file forms) ----
W, H = 240, 320
def at(x, y): return b'\x00' + sh(x, y)                      # anchor 0: absolute position
def b1(v): return struct.pack('>b', v)
def bo(v): return b'\x01' if v else b'\x00'
def tail(visited, focused=False, nb=(-1, -1, -1, -1)):
    t = b''.join(b1(n) for n in nb) + bo(focused) if visited else b''
    return t + bo(False) + b1(0)                           # isUserData, no menu
def border(w, h):          # type 5 sub 0: frame, centred on the screen
    return b'\x05\x00' + at(0, 0) + sh(w, h) + tail(True)
def title(y, text=''):     # type 0 sub 0: TextFrame
    return b'\x00\x00' + at(8, y) + utf(text) + sh(W - 16) + tail(False)
def softbar(y, left='OK', right='Back'):   # type 0 sub 1: TextField2, the soft-key labels
    return b'\x00\x01' + at(0, y) + utf(left) + utf(right) + bo(False) + sh(W) + tail(False)
def option(x, y, w, n, sel=0, focused=False, nb=(-1, -1, -1, -1), names=None):   # type 3 sub 1: one-row choice
    return (b'\x03\x01' + at(x, y) + sh(w) + bo(False) + utf('') + b1(n)
            + b''.join(utf(names[i] if names else 'Option %d' % (i + 1)) for i in range(n)) + b1(sel) + tail(True, focused, nb))
def reader(x, y, w, h, focused=False, nb=(-1, -1, -1, -1)):   # type 11 sub 0: TextReader
    return b'\x0b\x00' + at(x, y) + sh(w, h) + sh(0) + utf('') + bo(True) + tail(True, focused, nb)
def label(x, y, text=''):  # type 1 sub 0: TextItem, shown
    return b'\x01\x00' + at(x, y) + bo(False) + bo(True) + utf(text) + tail(False)
def field(x, y, hint='', focused=False, nb=(-1, -1, -1, -1), mask=3, maxlen=16):   # type 2 sub 0: InputField
    return (b'\x02\x00' + at(x, y) + bo(False) + sh(50, 150) + utf(hint) + b1(mask) + sh(maxlen) + utf('')
            + tail(True, focused, nb))
def slist(x, y, w, h, focused=True):   # type 10 sub 0: ScrollableList
    return b'\x0a\x00' + at(x, y) + sh(w, h) + bo(False) + bo(True) + tail(True, focused)
def button(x, y, w, text, code, focused=False, nb=(-1, -1, -1, -1)):   # type 1 sub 1: TextItem with an action code
    return (b'\x01\x01' + at(x, y) + bo(False) + bo(True) + utf(text) + sh(w) + struct.pack('>i', code)
            + tail(True, focused, nb))
def picture(x, y, w, h, nb=(-1, -1, -1, -1), focused=False):   # type 4 sub 0: Button (picture box)
    return b'\x04\x00' + at(x, y) + sh(w, h) + bo(False) + bo(False) + tail(True, focused, nb)
def icon(x, y, nb=(-1, -1, -1, -1)):   # type 4 sub 2: Button drawing one icon tile (none: -1)
    return b'\x04\x02' + at(x, y) + sh(-1) + bo(False) + tail(True, False, nb)
def slot(x, y, nb=(-1, -1, -1, -1), focused=False):   # type 4 sub 1: Button, a slot with an item's or a skill's icon (none: -1)
    return b'\x04\x01' + at(x, y) + bo(False) + sh(-1) + bo(False) + tail(True, focused, nb)
def form(*widgets):
    return sh(W, H) + b1(len(widgets)) + b''.join(widgets)
head = lambda: [border(232, 300), title(16), softbar(296)]
C = 16                     # left edge of the content
def fields_form(n, reader_h, hints=None):   # children 3..3+n-1 input fields, then a TextReader
    ws = head()
    for i in range(n):
        up = 3 + i - 1 if i > 0 else -1
        ws.append(field(C, 50 + 22 * i, hints[i] if hints else 'Field %d' % (i + 1), i == 0, (up, 3 + i + 1, -1, -1)))
    ws.append(reader(C, 50 + 22 * n + 8, W - 2 * C, reader_h, False, (3 + n - 1, -1, -1, -1)))
    return form(*ws)
forms = {
    1:  form(*(head() + [slist(C, 50, W - 2 * C, 230)])),                           # server list
    2:  form(*(head() + [slist(C, 50, W - 2 * C, 230)])),                           # role list
    5:  form(*(head() + [reader(C, 50, W - 2 * C, 230, True)])),                    # text page
    6:  fields_form(2, 120, ['账号：', '密码：']),                                   # register: 3,4 fields; 5 text
    7:  fields_form(4, 90, ['账号：', '密码：', '解绑密码', '手机号：']),             # bind: 3..6 fields; 7 text
    8:  fields_form(3, 110, ['账号：', '密码：', '解绑密码']),                       # unbind: 3..5 fields; 6 text
    10: form(*(head() + [option(60, 60, 120, 2, 0, True), reader(C, 90, W - 2 * C, 120)])),
    11: fields_form(4, 90, ['账号：', '旧密码：', '新密码：', '确认密码']),          # password change: 3..6 fields; 7 text
    32: form(*(head() + [option(64, 50, 156, 3, 0, True, (-1, 4, -1, -1)),          # 3 choice 1
                         option(64, 72, 156, 2, 0, False, (3, 5, -1, -1)),          # 4 choice 2
                         option(64, 94, 156, 5, 0, False, (4, 7, -1, -1)),          # 5 choice 3
                         picture(C, 50, 40, 60),                                    # 6 preview
                         field(C, 120, 'Name', False, (5, 8, -1, -1)),              # 7 name
                         button(C, 146, 60, 'Create', 524289, False, (7, -1, -1, -1)),   # 8 create (TextItem 524289)
                         reader(C, 166, W - 2 * C, 110)])),                         # 9 text
    42: form(*(head() + [slist(C, 50, W - 2 * C, 230)])),                           # account list
    43: form(*(head() + [reader(C, 50, W - 2 * C, 230, True)])),                    # text page
    46: form(*(head() + [option(60, 60, 120, 2, 1, True), reader(C, 90, W - 2 * C, 120), label(0, 230)])),
}

# ---- tab pages: a type 7 tab puts each page on formStack (Draw.applyPageState, the settings and shop pages) ----
def tab(y=16):            # type 7: Button2, the page tabs
    return b'\x07' + at(4, y) + sh(W - 8) + b1(5) + struct.pack('>i', 5) + b1(0) + tail(False)
def grid(x, y, rows, cols, tip=False, focused=False, nb=(-1, -1, -1, -1)):   # type 8 sub 0: ItemGrid (rows, columns)
    return b'\x08\x00' + at(x, y) + sh(rows, cols) + bo(tip) + bo(True) + tail(True, focused, nb)
def rng(x, y):             # type 1 sub 2: TextItem with a range (two longs)
    return b'\x01\x02' + at(x, y) + bo(False) + bo(True) + struct.pack('>qq', 0, 0) + tail(False)
def amount(x, y):          # type 1 sub 3: TextItem with a value (one long)
    return b'\x01\x03' + at(x, y) + bo(False) + bo(True) + struct.pack('>q', 0) + tail(False)
def inner(y, h):           # type 5 sub 2: inner frame (hangs 45 below the tab on the settings forms), as wide as the tab
    return b'\x05\x02' + at(4, y) + sh(W - 8, h) + struct.pack('>i', 0) + tail(True)
def box(x, y, text=''):    # type 1 sub 4: TextItem, a text box (centred text)
    return b'\x01\x04' + at(x, y) + bo(False) + bo(True) + utf(text) + sh(W - 8 - 2 * (x - 4)) + tail(False)
def tabbed(*rest):         # children 0 frame, 1 tab, 2 soft-key bar, then the page's own
    return form(*([border(232, 300), tab(), softbar(296)] + list(rest)))
def options(first, n, y0, names=None):   # children first..first+n-1: two-way choices in a column, the first focused
    return [option(100, y0 + 22 * i, 120, 2, 0, i == 0,
                   (first + i - 1 if i > 0 else -1, first + i + 1 if i < n - 1 else -1, -1, -1), names) for i in range(n)]
# bag pages 012-016 (key 13; Draw.applyPageState(6, 12, ...)): 3 grid, 4 name, 5 range, 6 detail
for n in range(12, 17):
    forms[n] = tabbed(grid(C, 50, 6, 7, True, True), label(C, 180), rng(C, 200), reader(C, 60, W - 2 * C, 180))
# bag page 017 (money): 3, 5, 7 amounts (TextItem.handleAction by kind), 8 bar, 9 text
forms[17] = tabbed(amount(100, 50), title(80), amount(100, 80), title(110), amount(100, 110),
                   softbar(140, '', ''), reader(C, 170, W - 2 * C, 100, True))
# item pickers 018-022 (Draw.applyPageState(5, 18, ..., 1, true)): 3 grid, 4 detail
for n in range(18, 23):
    forms[n] = tabbed(grid(C, 50, 6, 7, True, True), reader(C, 60, W - 2 * C, 180))
# chat channel pages 025-031 (Draw.applyPageState(7, 25, ...)): 3 input line, 4 message log (its lines
# are wrapped at 221 pixels, WrappedText, and drawn 4 in: 226 wide)
for n in range(25, 32):
    forms[n] = tabbed(button(C, 270, W - 2 * C, '', 0, True), reader(7, 50, 226, 210))
# settings pages (ChatScreen.sectionIds 45, 3, 23, 33, 24; GameScene key 23, Menu)
# 045 skill keys, placed as GamePacketHandler.layoutButtons places them: 3 frame (61, 45 below the tab), 4 the
# focused key's label (a text box: the page clips its plain labels to below 4 and 5), 5 the 技能页 key's field,
# then each row's header and keys, 36 apart: 6 and 7-10 (page 1's keys 1-4), 16 and 17-21 (page 1's attack
# chain), 11 and 12-15 (page 2's keys 1-4), 22 and 23-27 (page 2's attack chain); three rows show (the frame's
# clip), the page scrolls up one row for the last; 28 text
rows = [(6, [7, 8, 9, 10], '第一页：快捷键1-4'), (16, [17, 18, 19, 20, 21], '第一页：攻击'),
        (11, [12, 13, 14, 15], '第二页：快捷键1-4'), (22, [23, 24, 25, 26, 27], '第二页：攻击')]
ws45 = {3: inner(61, 147), 4: box(12, 63), 5: field(12, 82, '技能页', False, (-1, 7, -1, -1)),
        28: reader(12, 99, W - 36, 105)}
for r, (hd, bs, name) in enumerate(rows):
    y = 100 + 36 * r
    ws45[hd] = label(C + 4, y, name)
    for k, b in enumerate(bs):
        up = rows[r - 1][1][min(k, len(rows[r - 1][1]) - 1)] if r > 0 else 5
        down = rows[r + 1][1][min(k, len(rows[r + 1][1]) - 1)] if r < 3 else -1
        ws45[b] = slot(28 + 40 * k, y + 20, (up, down, b - 1 if k > 0 else -1, b + 1 if k < len(bs) - 1 else -1), b == 7)
forms[45] = tabbed(*[ws45[i] for i in range(3, 29)])
# 003: 4-8 the switches of channels 世界 附近 队伍 帮派 私聊 (bits 0-4 of the channel mask; 开启 = 1), 9-13 their names
forms[3] = tabbed(title(50, '综合页显示的频道'), *(options(4, 5, 80, ('关闭', '开启'))
                  + [label(C + 4, 80 + 22 * i, n) for i, n in enumerate(('世界', '附近', '队伍', '帮派', '私聊'))]))
# 023: 4-7 the display switches (bits 0-3 of setupFlags; 隐藏 = 1), 8-11 their names
forms[23] = tabbed(title(50), *(options(4, 4, 80, ('显示', '隐藏'))
                   + [label(C + 4, 80 + 22 * i, n) for i, n in enumerate(('敌方血条', '敌方名字', '其他血条', '其他名字'))]))
forms[33] = tabbed(title(50), slist(C, 70, W - 2 * C, 210))   # 4 key list
# 024: 4-8 other switches, option 0 on (杀戮 PK, the chat strip, the bitmap font, 7 read by nothing, auto attack), 9-13 their names
forms[24] = tabbed(title(50), *([option(100, 80 + 22 * i, 120, 2, 0, i == 0, (3 + i if i > 0 else -1, 5 + i if i < 4 else -1, -1, -1), n)
                                 for i, n in enumerate((('开启', '关闭'), ('显示', '隐藏'), ('点阵', '系统'), ('', ''), ('开启', '关闭')))]
                   + [label(C + 4, 80 + 22 * i, n) for i, n in enumerate(('杀戮开关', '聊天', '字体', '', '自动攻击'))]))
# shop pages 034-038 (ShopController): 3 shop grid, 4 name, 5 money icon, 6 money, 7 pack grid, 8 detail; below
# the tabs; the name and the money (a text label: the digit glyphs' art is blank) are drawn centred on their x
for n in range(34, 39):
    forms[n] = tabbed(grid(C, 62, 3, 7, False, True, (-1, 7, -1, -1)), label(W // 2, 132), icon(C, 150),
                      label(C + 64, 152), grid(C, 172, 3, 7, False, False, (3, -1, -1, -1)),
                      reader(C, 60, W - 2 * C, 180))
# exchange 039 (ExchangeManager): 1 title, 2 bar, 3 grid, 4-18 five rewards (slot, name, range), 19 detail
ws39 = [border(232, 300), title(16), softbar(296), grid(C, 40, 3, 7, False, True)]
for i in range(5):
    y = 120 + 30 * i
    ws39 += [slot(C, y), label(C + 24, y), rng(C + 120, y)]
forms[39] = form(*(ws39 + [reader(C, 60, W - 2 * C, 180)]))
# world map 040 (TileMap2D): 1 title, 2 bar, 3 place name
forms[40] = form(border(232, 300), title(16), softbar(296), reader(C, 260, W - 2 * C, 30, True))
# notices 044 (GameScene.interactWithTarget): 3 list
forms[44] = form(*(head() + [slist(C, 50, W - 2 * C, 230)]))
for n, data in forms.items(): put('/uiInter/%03d.ui' % n, data)

# world maps (WorldMap, server replies 0x80030008 / 0x80030108): image 0, the place icon
for n in ('worldmap', 'worldmap2'): put('/world/%s.kpk' % n, kpk(n, [('0.png', png(22, 22))]))

# ---- the map the game server stand-in names (display id 1, read from the jar) ----
# /mapdata/<id>.cxm: short length, then zlib data of: UTF version, short rows, short cols, 3 bytes
# fill colour, short n + n used tile ids, rows x cols tile values (id; bit 15 = blocked), short
# overlay count, short top count (TileMap2D.parseMapData). Tiles are 16 pixels.
MR, MC = 30, 30
m = utf('MAP2D') + sh(MR, MC) + bytes((0x30, 0x50, 0x30)) + sh(1, 0) + sh(*([0] * (MR * MC))) + sh(0) + sh(0)
z = zlib.compress(m)
put('/mapdata/1.cxm', sh(len(z)) + z)
put('/mapmini/1.k', png(MC, MR, (0x30, 0x50, 0x30, 255)))
put('/maps/map.kpk', kpk('map', [('0.png', png(16, 16, (0x38, 0x60, 0x38, 255)))]))
put('/mapsprite/mapsprite.kpk', kpk('mapsprite', [('0.png', png(F, F))]))
for i in (0, 1):
    put('/mapsprite/mapsprite%d.afd' % i, afd)
    put('/mapsprite/mapsprite%d.aad' % i, aad)

# ---- the start map's NPC and monster (the game server stand-in's map lists npc frame 0 and mob frame 0) ----
put('/npc/npc.kpk', kpk('npc', [('0.png', png(F, F))]))
aad8 = utf('XAA10') + sh(32) + (sh(8) + sh(*([0] * 8))) * 32   # 32 motions of 8 steps, all frame 0
put('/npc/npc0.afd', afd)
put('/npc/npc.aad', aad8)
put('/mob/mob.kpk', kpk('mob', [('0.png', png(F, F))]))
put('/mob/mob0.afd', afd)
put('/mob/mob0.aad', aad8)
