#!/usr/bin/env python3
# The stand-in game server's content tool (dev time; its output is committed). It writes the game data document
# stubs/firestore/General/data-worldwide.json (the Firestore stand-in serves it; the db type of app.utils.GameConfig is
# WORLDWIDE, code "worldwide") and the pictures it names under stubs/server/, laid out as DataSyncManager builds the
# URLs from app.res.ServerConfig: worldwide/questions/<topic folder>/<image>, the edited picture of a find-the-difference
# pair <image>_edited.png, worldwide/topics/<topic folder>.png, and the featured game's picture that
# General/generalData.json names, games-icons/featured_game.png. Plain solid shapes on a plain background.
# A difference point is (x, y) = its centre and imageSize = its diameter, in pixels of the 320x240 picture; the edited
# picture differs from the original inside those circles only (checked below).
import json, os, random, struct, zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)))
CODE = "worldwide"
COLOURS = {"red": (220, 40, 40), "blue": (40, 90, 220), "green": (40, 170, 70), "yellow": (240, 200, 30),
           "purple": (140, 60, 190), "orange": (245, 130, 20), "teal": (20, 150, 150), "pink": (240, 110, 170),
           "brown": (130, 80, 40), "white": (250, 250, 250), "black": (30, 30, 30)}
SHAPES = ["circle", "square", "triangle", "diamond", "cross", "ring"]


def inside(shape, u, v):
    """u, v in -1..1 across the shape's box."""
    if shape == "circle": return u * u + v * v <= 1
    if shape == "square": return abs(u) <= 1 and abs(v) <= 1
    if shape == "triangle": return abs(u) <= (v + 1) / 2
    if shape == "diamond": return abs(u) + abs(v) <= 1
    if shape == "cross": return abs(u) <= .33 or abs(v) <= .33
    if shape == "ring": return .45 <= u * u + v * v <= 1
    raise ValueError(shape)


class Picture:
    def __init__(self, w, h, bg):
        self.w, self.h = w, h
        self.px = [[bg] * w for _ in range(h)]

    def shape(self, shape, cx, cy, size, colour):
        r = size / 2
        for y in range(max(0, int(cy - r)), min(self.h, int(cy + r) + 1)):
            for x in range(max(0, int(cx - r)), min(self.w, int(cx + r) + 1)):
                if inside(shape, (x + .5 - cx) / r, (y + .5 - cy) / r):
                    self.px[y][x] = colour

    def save(self, path):
        os.makedirs(os.path.dirname(path), exist_ok=True)
        raw = b"".join(b"\0" + bytes(c for p in row for c in p) for row in self.px)
        chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
        with open(path, "wb") as f:
            f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", self.w, self.h, 8, 2, 0, 0, 0))
                    + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def question_picture(path, shape, colour):
    p = Picture(240, 240, (235, 235, 235))
    p.shape(shape, 120, 120, 170, COLOURS[colour])
    p.save(path)


def ftd_pair(path, qid, count):
    """Draws the original and the edited scene; returns the difference points."""
    rnd = random.Random(qid)
    points = []
    while len(points) < count:
        x, y = rnd.randrange(30, 290), rnd.randrange(30, 210)
        if all((x - a) ** 2 + (y - b) ** 2 >= 50 ** 2 for a, b in points):
            points.append((x, y))
    bg = [(250, 240, 210), (215, 235, 250), (225, 245, 220)][qid % 3]
    pics = [Picture(320, 240, bg), Picture(320, 240, bg)]
    for p in pics:  # the same big shapes in both pictures
        p.shape(SHAPES[qid % 4], 90, 130, 150, COLOURS["teal"])
        p.shape(SHAPES[(qid + 1) % 4], 235, 100, 120, COLOURS["orange"])
    for k, (x, y) in enumerate(points):
        shape, colour = SHAPES[k % 4], COLOURS[["red", "blue", "purple", "black"][k % 4]]
        if k % 3 != 2: pics[0].shape(shape, x, y, 28, colour)  # removed (k % 3 == 0) or recoloured (1)
        if k % 3 == 1: pics[1].shape(shape, x, y, 28, COLOURS["yellow"])
        if k % 3 == 2: pics[1].shape(shape, x, y, 28, colour)  # added
    for y in range(240):  # the pictures differ inside the difference circles only, and in each of them
        for x in range(320):
            if pics[0].px[y][x] != pics[1].px[y][x]:
                assert any((x + .5 - a) ** 2 + (y + .5 - b) ** 2 <= 20 ** 2 for a, b in points), (path, x, y)
    pics[0].save(path)
    pics[1].save(path.replace(".png", "_edited.png"))
    return [{"x": x, "y": y, "imageSize": 40} for x, y in points]


def main():
    topics = [
        dict(id=1, title="Find the Differences", folder="scenes", type=3, shape="square", colour="teal"),
        dict(id=2, title="Shapes", folder="shapes", type=1, shape="triangle", colour="blue"),
        dict(id=3, title="Colours", folder="colours", type=2, shape="circle", colour="orange"),
        dict(id=4, title="More Shapes", folder="more_shapes", type=1, shape="diamond", colour="purple",
             minSolvedToUnlock=6),
    ]
    q = []
    base = dict(language="en")  # the fields left out keep FSQuestion's defaults
    folder = lambda tid: os.path.join(ROOT, "server", CODE, "questions", topics[tid - 1]["folder"])
    # find the difference: level 1 three pictures with 3 differences, level 2 with 4, 4 and 5; two locked questions
    # (ids 1..6: the question screens take a find-the-difference id as the question's place in its topic)
    for n, (level, count, unlock) in enumerate([(1, 3, (0, "")), (1, 3, (0, "")), (1, 3, (0, "")),
                                                 (2, 4, (0, "")), (2, 4, (1, "1")), (2, 5, (2, "100"))], 1):
        image = "scene_%d.png" % n
        pts = ftd_pair(os.path.join(folder(1), image), n, count)
        q.append(dict(base, id=n, topicId=1, levelNum=level, questionTxt="", image=image, ftdPoints=pts,
                      **(dict(unlockType=unlock[0], unlockTypeData=unlock[1]) if unlock[0] else {})))
    # word answers; level 2 has a zoom (1), a tap (2) and a mask (3) picture
    words = [(1, "circle", "red", "CIRCLE", 0, {}), (1, "square", "blue", "SQUARE", 0, {}),
             (1, "triangle", "green", "TRIANGLE", 0, {}),
             (2, "diamond", "orange", "DIAMOND", 1, {"zoomPoint": {"x": 60, "y": 60, "imageSize": 120}}),
             (2, "cross", "purple", "CROSS", 2, {}),
             (2, "ring", "blue", "BLUE RING", 3, {"visiblePoint": {"x": 120, "y": 60, "imageSize": 80}})]
    more = [(1, "square", "pink", "SQUARE", 0, {}), (1, "circle", "brown", "CIRCLE", 0, {}),
            (2, "cross", "teal", "CROSS", 0, {}), (2, "diamond", "black", "DIAMOND", 0, {})]
    for tid, rows in ((2, words), (4, more)):
        for n, (level, shape, colour, answer, image_type, extra) in enumerate(rows, 1):
            image = "%s_%s.png" % (shape, colour)
            question_picture(os.path.join(folder(tid), image), shape, colour)
            q.append(dict(base, id=tid * 100 + n, topicId=tid, levelNum=level, questionTxt="What is this?",
                          answerTxt=answer, image=image, **(dict(imageType=image_type) if image_type else {}), **extra))
    # multiple choice: four answers, three of them shown in level 2
    names = ["Red", "Blue", "Green", "Yellow", "Purple", "Orange"]
    for n, (level, shape, colour) in enumerate([(1, "circle", "red"), (1, "square", "blue"),
                                                (1, "triangle", "green"), (2, "diamond", "yellow"),
                                                (2, "cross", "purple"), (2, "ring", "orange")], 1):
        image = "%s_%s.png" % (colour, shape)
        question_picture(os.path.join(folder(3), image), shape, colour)
        right = colour.capitalize()
        answers = [a for a in names if a != right][n % 3:n % 3 + 3]
        answers.insert(n % 4, right)
        q.append(dict(base, id=300 + n, topicId=3, levelNum=level, questionTxt="Which colour is this shape?",
                      answers=answers, correctAnswerIndex=answers.index(right), mcAnswersCount=4 if level == 1 else 3,
                      image=image))
    for t in topics:
        p = Picture(96, 96, (245, 245, 245))
        p.shape(t.pop("shape"), 48, 48, 76, COLOURS[t.pop("colour")])
        p.save(os.path.join(ROOT, "server", CODE, "topics", t["folder"] + ".png"))
        t.update(titles={"en": t["title"]}, imageUrl=t["folder"] + ".png",
                 minSolvedToUnlock=t.get("minSolvedToUnlock", 0), isLocked=False)
    p = Picture(96, 96, (245, 245, 245))
    p.shape("ring", 48, 48, 76, COLOURS["green"])
    p.save(os.path.join(ROOT, "server", "games-icons", "featured_game.png"))
    with open(os.path.join(ROOT, "firestore", "General", "data-%s.json" % CODE), "w") as f:
        rows = lambda items: ",\n  ".join(json.dumps(i) for i in items)
        f.write('{\n "topicList": [\n  %s\n ],\n "questionList": [\n  %s\n ]\n}\n' % (rows(topics), rows(q)))


main()
