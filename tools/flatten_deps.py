#!/usr/bin/env python3
"""flatten_deps.py - dev-time helper: resolve an Android (AAR/JAR) dependency graph like Gradle and print it flat.

Maven cannot resolve AndroidX graphs itself (jar-typed references to AARs, exact ranges), so this script resolves
the graph from the POMs (highest requested version wins; an androidx.* POM's <dependencyManagement> acts as a
constraint; optional and test/provided deps skipped; parents, ${properties}, imported BOMs, ranges, exclusions and
relocations handled) and prints one <dependency> per module, each excluding everything (*:*), for the pom.xml.
The type is aar when the repository serves a .aar (the POM <packaging> decides if both are), else jar (no <type>).
Python 3.11, stdlib only.

  python3 tools/flatten_deps.py @tools/deps.args > deps.xml                          # report on stderr
  python3 tools/flatten_deps.py @tools/deps.args @tools/deps-firebase.args > deps-firebase.xml
  args (or @file, one per line): group:artifact:version roots, --pin group:artifact:version (forced), --drop group:artifact (not followed)
  env: FLATTEN_REPO (default https://repo.maven.apache.org/maven2), cache in ~/.cache/flatten_deps
Exit code 1 if a module of the graph is not served (its POM or its .aar/.jar answers 404).
"""
import argparse, functools, os, re, sys, urllib.error, urllib.request
import xml.etree.ElementTree as ET
from collections import defaultdict
from concurrent.futures import ThreadPoolExecutor

REPO = os.environ.get("FLATTEN_REPO", "https://repo.maven.apache.org/maven2").rstrip("/")
CACHE = os.path.expanduser("~/.cache/flatten_deps")
SKIP_SCOPES = {"test", "provided", "system", "import"}
_heads = {}


def http(path, head=False):
    """GET (cached on disk) or HEAD (cached per run); None on 404."""
    if head and path in _heads:
        return _heads[path]
    file = os.path.join(CACHE, path)
    if not head and os.path.exists(file):
        return open(file, "rb").read()
    for attempt in range(3):
        try:
            req = urllib.request.Request(f"{REPO}/{path}", method="HEAD" if head else "GET",
                                         headers={"User-Agent": "flatten_deps/1"})
            with urllib.request.urlopen(req, timeout=60) as r:
                data = True if head else r.read()
            break
        except urllib.error.HTTPError as e:
            if e.code in (403, 404, 410) or attempt == 2:
                data = None
                break
        except OSError:
            if attempt == 2:
                raise
    if head:
        _heads[path] = data
    elif data is not None:
        os.makedirs(os.path.dirname(file), exist_ok=True)
        open(file, "wb").write(data)
    return data


def base(g, a, v):
    return f"{g.replace('.', '/')}/{a}/{v}/{a}-{v}"


def vcmp(x, y):
    """Gradle's version order: numeric parts numerically, numbers > words, dev < words < rc < snapshot < release."""
    special = {"dev": -1, "rc": 1, "snapshot": 2, "final": 3, "ga": 4, "release": 5, "sp": 6}
    px, py = re.findall(r"\d+|[A-Za-z]+", x), re.findall(r"\d+|[A-Za-z]+", y)
    for a, b in zip(px, py):
        if a == b:
            continue
        if a.isdigit() and b.isdigit():
            return (int(a) > int(b)) - (int(a) < int(b))
        if a.isdigit() or b.isdigit():
            return 1 if a.isdigit() else -1
        ka, kb = (special.get(a.lower(), 0), a), (special.get(b.lower(), 0), b)
        return (ka > kb) - (ka < kb)
    if len(px) == len(py):
        return 0
    longer, sign = (px, 1) if len(px) > len(py) else (py, -1)
    return sign if longer[min(len(px), len(py))].isdigit() else -sign


vkey = functools.cmp_to_key(vcmp)


def parse_range(spec):
    """'[1.7.0]' -> ('1.7.0', True, '1.7.0', True); '[1.0,2.0)' -> ('1.0', True, '2.0', False); '1.2' -> None."""
    m = re.fullmatch(r"\s*([\[(])([^,\])]*)(,?)([^\])]*)([\])]).*", spec)
    if not m:
        return None
    lo, hi = m[2].strip(), (m[4].strip() if m[3] else m[2].strip())
    return lo, m[1] == "[", hi, m[5] == "]"


def in_range(v, r):
    lo, lo_inc, hi, hi_inc = r
    return (not lo or vcmp(v, lo) > (-1 if lo_inc else 0)) and (not hi or vcmp(v, hi) < (1 if hi_inc else 0))


def resolve_range(g, a, spec):
    """A fixed version stays; an exact range gives its version; a range the highest served version inside it."""
    r = parse_range(spec)
    if not r:
        return spec.strip()
    if r[0] == r[2]:
        return r[0]
    meta = http(f"{g.replace('.', '/')}/{a}/maven-metadata.xml")
    inside = [v.text for v in ET.fromstring(meta).iter("version") if in_range(v.text, r)] if meta else []
    return max(inside, key=vkey) if inside else r[0]


def strip_ns(elem):
    for e in elem.iter():
        e.tag = e.tag.split("}")[-1]
    return elem


def read_deps(parent):
    out = []
    for d in parent.findall("dependency") if parent is not None else []:
        f = {k: (d.findtext(k) or "").strip() for k in ("groupId", "artifactId", "version", "scope", "type", "optional", "classifier")}
        f["exclusions"] = [((x.findtext("groupId") or "*").strip(), (x.findtext("artifactId") or "*").strip())
                           for x in d.findall("exclusions/exclusion")]
        out.append(f)
    return out


@functools.cache
def effective(g, a, v):
    """Effective POM: parent chain merged, properties interpolated, imported BOMs expanded. None if not served."""
    chain, cg, ca, cv = [], g, a, v
    while cg:
        data = http(base(cg, ca, cv) + ".pom")
        if data is None:
            if not chain:
                return None
            raise SystemExit(f"parent POM not served: {cg}:{ca}:{cv} (of {g}:{a}:{v})")
        root = strip_ns(ET.fromstring(data))
        chain.append(root)
        p = root.find("parent")
        cg, ca, cv = (p.findtext("groupId").strip(), p.findtext("artifactId").strip(), p.findtext("version").strip()) if p is not None else (None, None, None)
    props = {}
    for root in reversed(chain):  # child overrides parent
        props.update({e.tag: (e.text or "").strip() for e in root.findall("properties/*")})
    par = chain[0].find("parent")
    props.update({"project.groupId": g, "project.artifactId": a, "project.version": v, "version": v, "groupId": g,
                  "pom.version": v, "pom.groupId": g, "artifactId": a})
    if par is not None:
        props.update({k + "." + t: par.findtext(t).strip() for k in ("parent", "project.parent") for t in ("groupId", "version")})

    def interp(s, depth=0):
        new = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m[1], m[0]), s or "")
        return interp(new, depth + 1) if new != s and "${" in new and depth < 10 else new

    deps, dm = [], {}
    for root in chain:
        for d in read_deps(root.find("dependencyManagement/dependencies")):
            d = {k: interp(x) if isinstance(x, str) else x for k, x in d.items()}
            if d["scope"] == "import" and d["type"] == "pom":
                bom = effective(d["groupId"], d["artifactId"], resolve_range(d["groupId"], d["artifactId"], d["version"]))
                for k, bd in (bom["dm"].items() if bom else []):
                    dm.setdefault(k, bd)
            else:
                dm.setdefault((d["groupId"], d["artifactId"]), d)
        deps += [{k: interp(x) if isinstance(x, str) else x for k, x in d.items()} for d in read_deps(root.find("dependencies"))]
    for d in deps:  # versions/scopes from dependencyManagement
        m = dm.get((d["groupId"], d["artifactId"]), {})
        d["version"] = d["version"] or m.get("version", "")
        d["scope"] = d["scope"] or m.get("scope", "") or "compile"
        d["exclusions"] = d["exclusions"] or m.get("exclusions", [])
    reloc = chain[0].find("distributionManagement/relocation")
    if reloc is not None:
        reloc = tuple(interp(reloc.findtext(t) or x).strip() for t, x in (("groupId", g), ("artifactId", a), ("version", v)))
    return {"deps": deps, "dm": dm, "packaging": interp(chain[0].findtext("packaging") or "jar").strip(), "relocation": reloc}


def excluded(key, excl):
    return any(eg in ("*", key[0]) and ea in ("*", key[1]) for eg, ea in excl)


def resolve(roots, pins, drops):
    chosen, notes = {}, set()
    for _ in range(50):
        requests, constraints, ranges, reach, relocated = defaultdict(dict), defaultdict(dict), defaultdict(dict), {}, set()
        for g, a, v in roots:
            requests[(g, a)]["<root>"] = v
        work = [((g, a), frozenset()) for g, a, _ in roots]
        while work:
            key, ex = work.pop(0)
            if key in drops:
                continue
            new = reach[key] & ex if key in reach else ex  # excluded only if excluded on every path
            if key in reach and new == reach[key]:
                continue
            reach[key] = new
            ver = pins.get(key) or chosen.get(key) or max(requests[key].values(), key=vkey)
            pom = effective(*key, ver)
            if pom is None:
                continue
            who = f"{key[0]}:{key[1]}:{ver}"
            if pom["relocation"]:
                g2, a2, v2 = pom["relocation"]
                relocated.add(key)
                notes.add(f"relocated {who} -> {g2}:{a2}:{v2}")
                requests[(g2, a2)][who] = v2
                work.append(((g2, a2), new))
                continue
            if key[0].startswith("androidx."):
                for dk, d in pom["dm"].items():
                    if d["version"] and dk != key:
                        constraints[dk][who] = resolve_range(*dk, d["version"])
            for d in pom["deps"]:
                dk = (d["groupId"], d["artifactId"])
                if d["scope"] in SKIP_SCOPES or d["optional"] == "true" or excluded(dk, new) or not d["version"]:
                    continue
                if d["classifier"]:
                    notes.add(f"classifier {d['classifier']} of {dk} (asked by {who}) ignored")
                requests[dk][who] = resolve_range(*dk, d["version"])
                if parse_range(d["version"]):
                    ranges[dk][who] = d["version"]
                work.append((dk, new | frozenset(d["exclusions"])))
        new_chosen = {}
        for key in reach:
            asks = list(requests[key].values()) + list(constraints.get(key, {}).values())
            new_chosen[key] = pins.get(key) or max(asks, key=vkey)
        if new_chosen == chosen:
            return chosen, requests, constraints, ranges, relocated, notes
        chosen = new_chosen
    raise SystemExit("resolution did not converge")


def artifact_type(g, a, v):
    """aar/jar from what the repository serves (HEAD; the POM's <packaging> decides when both are), else pom/None."""
    b, pom = base(g, a, v), effective(g, a, v)
    if pom is None:
        return None
    for t in ("aar", "jar") if pom["packaging"] == "aar" else ("jar", "aar"):
        if http(f"{b}.{t}", head=True):
            return t
    return "pom" if pom["packaging"] == "pom" else None


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0], fromfile_prefix_chars="@")
    ap.add_argument("roots", nargs="+", help="group:artifact:version")
    ap.add_argument("--pin", action="append", default=[], help="group:artifact:version, forced")
    ap.add_argument("--drop", action="append", default=[], help="group:artifact, left out with its subtree")
    o = ap.parse_intermixed_args()
    roots = [tuple(r.split(":")) for r in o.roots]
    pins = {tuple(p.split(":")[:2]): p.split(":")[2] for p in o.pin}
    drops = {tuple(d.split(":")[:2]) for d in o.drop}
    chosen, requests, constraints, ranges, relocated, notes = resolve(roots, pins, drops)
    mods = sorted(k for k in chosen if k not in relocated)
    with ThreadPoolExecutor(8) as pool:
        types = dict(zip(mods, pool.map(lambda k: artifact_type(*k, chosen[k]), mods)))
    err = sys.stderr
    print(f"# {len(mods)} modules ({sum(t == 'aar' for t in types.values())} aar, "
          f"{sum(t == 'jar' for t in types.values())} jar) from {REPO}", file=err)
    for k in mods:
        v = chosen[k]
        asks = ", ".join(f"{w} ({rv})" for w, rv in sorted(requests[k].items()))
        cons = ", ".join(f"{w} ({rv})" for w, rv in sorted(constraints.get(k, {}).items()))
        flag = " PINNED" if k in pins else ""
        print(f"{k[0]}:{k[1]}:{v} [{types[k] or 'NOT SERVED'}]{flag}\n    asked by: {asks}"
              + (f"\n    constraints: {cons}" if cons else ""), file=err)
    for k in sorted(drops & set(requests)):
        notes.add(f"dropped {k[0]}:{k[1]}, asked by " + ", ".join(f"{w} ({v})" for w, v in sorted(requests[k].items())))
    for k, asks in ranges.items():
        for w, spec in asks.items():
            if k in chosen and not in_range(chosen[k], parse_range(spec)):
                notes.add(f"{k[0]}:{k[1]}:{chosen[k]} is outside {spec} asked by {w}")
    for k in mods:
        up = {w: cv for w, cv in constraints.get(k, {}).items() if cv == chosen[k] and k not in pins}
        if up and max(requests[k].values(), key=vkey) != chosen[k]:
            notes.add(f"{k[0]}:{k[1]} raised to {chosen[k]} by constraint of " + ", ".join(sorted(up)))
    for n in sorted(notes):
        print("# note: " + n, file=err)
    bad = [k for k in mods if types[k] is None]
    for k in bad:
        print(f"# NOT SERVED: {k[0]}:{k[1]}:{chosen[k]} (pom {'ok' if effective(*k, chosen[k]) else '404'})", file=err)
    for k in mods:
        t = types[k]
        if t is None:
            print(f"<!-- NOT SERVED: {k[0]}:{k[1]}:{chosen[k]} -->")
            continue
        print(f"<dependency>\n  <groupId>{k[0]}</groupId>\n  <artifactId>{k[1]}</artifactId>\n  <version>{chosen[k]}</version>"
              + (f"\n  <type>{t}</type>" if t != "jar" else "")
              + "\n  <exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>\n</dependency>")
    sys.exit(1 if bad else 0)


if __name__ == "__main__":
    main()
