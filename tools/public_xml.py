#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins every resource defined under src/main/res to the id
that the given R.java holds for it, and defines every id of R.java (aapt refuses a pin with no definition).
Run by the build before aapt; run it by hand after adding a resource."""
import os, re

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/zaltarex/growup/R.java")
OUT = os.path.join(RES, "values/public.xml")
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "integer": "integer",
              "bool": "bool", "array": "array", "string-array": "array", "integer-array": "array",
              "plurals": "plurals", "attr": "attr"}


def r_ids():
    ids, kind = {}, None
    for line in open(R_JAVA, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", line)
        if m and kind not in ("styleable",):
            ids[(kind, m.group(1))] = m.group(2)
    return ids


def defined():
    names = set()
    for folder in sorted(os.listdir(RES)):
        path = os.path.join(RES, folder)
        kind = folder.split("-")[0]
        for f in sorted(os.listdir(path)):
            if kind == "values":
                if f == "public.xml":
                    continue
                text = open(os.path.join(path, f), encoding="utf-8").read()
                text = re.sub(r"<declare-styleable.*?</declare-styleable>", "", text, flags=re.S)
                for tag, name in re.findall(r"<([\w-]+)\s+name=\"([^\"]+)\"", text):
                    if tag in VALUE_TAGS:
                        names.add((VALUE_TAGS[tag], name))
                for a, b in re.findall(r"<item\s+(?:type=\"(\w+)\"\s+name=\"([^\"]+)\"|name=\"[^\"]+\"\s+type=\"\w+\")", text):
                    if a and a != "id":
                        names.add((a, b))
            else:
                names.add((kind, f.split(".")[0]))
    return names


def main():
    ids = r_ids()
    have = defined()
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<!-- written by tools/public_xml.py -->", "<resources>"]
    for (kind, name), value in sorted(ids.items(), key=lambda kv: kv[1]):
        if kind == "id":
            lines.append('\t<item type="id" name="%s"/>' % name)
    for (kind, name), value in sorted(ids.items(), key=lambda kv: kv[1]):
        res_name = name
        if kind == "style":
            dotted = [n for k, n in have if k == "style" and n.replace(".", "_") == name]
            if not dotted:
                continue
            res_name = dotted[0]
        elif kind != "id" and (kind, name) not in have:
            continue
        lines.append('\t<public type="%s" name="%s" id="%s"/>' % (kind, res_name, value))
    lines.append("</resources>")
    text = "\n".join(lines) + "\n"
    old = open(OUT, encoding="utf-8").read() if os.path.exists(OUT) else None
    if old != text:
        with open(OUT, "w", encoding="utf-8") as f:
            f.write(text)


if __name__ == "__main__":
    main()
