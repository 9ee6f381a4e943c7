// Build step run by Maven (exec-maven-plugin, generate-sources) with the JDK alone: java tools/AndroidPrep.java key=value...
// 1. sources: links src/main/java, less the pom's exclude list, into target/sources/main.
// 2. AARs: unpacks classes.jar and libs/*.jar of each AAR that copy-dependencies put in aarMain (aarTest: test-only ones).
// 3. resources: filters the app's and the AARs' res/ so that Debian's aapt (v1, API 29 framework) takes them, links them
//    into resources.ap_ and R.txt, and writes R.java for the app package and for every library package with resources.
// 4. test_config.properties for Robolectric (manifest, resource apk, package).
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class AndroidPrep {
    static Map<String, String> arg = new HashMap<>();
    static Path work;
    static Set<String> frameworkPublic = new HashSet<>();   // "attr/name", "color/name", ...
    static Map<String, String> macros = new HashMap<>();
    static Set<String> navigationNames = new TreeSet<>();
    static int[] counts = new int[12];

    public static void main(String[] args) throws Exception {
        for (String a : args) { int i = a.indexOf('='); arg.put(a.substring(0, i), a.substring(i + 1).trim()); }
        work = Path.of(arg.get("work"));
        Files.createDirectories(work);
        linkSources();
        List<Aar> main = listAars(Path.of(arg.get("aarMain"))), test = listAars(Path.of(arg.get("aarTest")));
        Set<String> mainKeys = main.stream().map(a -> a.key).collect(Collectors.toSet());
        test.removeIf(a -> mainKeys.contains(a.key));
        unpackClasses(main, Path.of(arg.get("classes")), "main");
        unpackClasses(test, Path.of(arg.get("testClasses")), "test");
        resources(main);
        Path cfg = Path.of(arg.get("testClasses"), "com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + abs(arg.get("manifest")) + "\nandroid_resource_apk="
                + work.resolve("resources.ap_").toAbsolutePath() + "\nandroid_custom_package=" + arg.get("package") + "\n");
    }

    static String abs(String p) { return Path.of(p).toAbsolutePath().normalize().toString(); }

    // ---------------------------------------------------------------- 1. sources less the exclude list
    static void linkSources() throws IOException {
        Path src = Path.of(arg.get("src")), out = Path.of(arg.get("srcOut"));
        Set<String> exclude = Arrays.stream(arg.getOrDefault("exclude", "").split("[\\s,]+"))
                .filter(s -> !s.isEmpty()).collect(Collectors.toSet());
        for (String e : exclude) if (!Files.exists(src.resolve(e))) throw new IllegalStateException("excluded file not found: " + e);
        deleteTree(out);
        try (Stream<Path> files = Files.walk(src)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String rel = src.relativize(f).toString().replace('\\', '/');
                if (exclude.contains(rel)) continue;
                Path t = out.resolve(rel);
                Files.createDirectories(t.getParent());
                try { Files.createLink(t, f.toAbsolutePath()); } catch (IOException | UnsupportedOperationException x) { Files.copy(f, t); }
            }
        }
        System.out.println("[AndroidPrep] sources: " + exclude.size() + " files excluded");
    }

    // ---------------------------------------------------------------- 2. AAR classes
    record Aar(String key, Path file, Path pom) {}

    static List<Aar> listAars(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().map(p -> {
                Path versionDir = p.getParent(), artifactDir = versionDir.getParent();
                String group = dir.relativize(artifactDir.getParent()).toString().replace(File.separatorChar, '.');
                String pomName = p.getFileName().toString().replaceAll("\\.aar$", ".pom");
                return new Aar(group + ":" + artifactDir.getFileName(), p, versionDir.resolve(pomName));
            }).collect(Collectors.toCollection(ArrayList::new));
        }
    }

    static void unpackClasses(List<Aar> aars, Path into, String name) throws IOException {
        Path list = work.resolve("classes-" + name + ".list");
        StringBuilder stamp = new StringBuilder();
        for (Aar a : aars) stamp.append(a.file).append(' ').append(Files.size(a.file)).append('\n');
        String stampText = stamp.toString();
        if (Files.exists(list) && Files.readString(list).startsWith(stampText) && Files.isDirectory(into)) return;
        if (Files.exists(list)) {   // remove what an earlier AAR set unpacked
            List<String> old = Files.readAllLines(list);
            for (String l : old) if (l.startsWith("F ")) Files.deleteIfExists(into.resolve(l.substring(2)));
        }
        StringBuilder written = new StringBuilder(stampText);
        Set<String> seen = new HashSet<>();
        for (Aar a : aars) {
            try (ZipFile zip = new ZipFile(a.file.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (!(n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar")))) continue;
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            String cn = c.getName();
                            if (c.isDirectory() || cn.endsWith("module-info.class") || cn.startsWith("META-INF/versions/")
                                    || cn.equals("META-INF/MANIFEST.MF") || cn.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
                            if (!seen.add(cn) && cn.endsWith(".class")) System.out.println("[AndroidPrep] duplicate class " + cn + " in " + a.key);
                            Path t = into.resolve(cn);
                            Files.createDirectories(t.getParent());
                            Files.copy(jar, t, StandardCopyOption.REPLACE_EXISTING);
                            written.append("F ").append(cn).append('\n');
                        }
                    }
                }
            }
        }
        Files.writeString(list, written);
        System.out.println("[AndroidPrep] unpacked " + aars.size() + " " + name + " AARs into " + into);
    }

    // ---------------------------------------------------------------- 3. resources
    record Lib(Aar aar, String pkg, Path res, Path rtxt) {}

    static void resources(List<Aar> aars) throws Exception {
        Path raw = work.resolve("res-raw"), filtered = work.resolve("res"), assets = work.resolve("assets");
        deleteTree(filtered);
        deleteTree(assets);
        loadFramework();
        // unzip each AAR's res/, assets/, R.txt and manifest package
        List<Lib> libs = new ArrayList<>();
        for (Aar a : aars) {
            Path dir = raw.resolve(a.key.replace(':', '_'));
            String stamp = a.file + " " + Files.size(a.file);
            Path stampFile = dir.resolve(".stamp");
            if (!Files.exists(stampFile) || !Files.readString(stampFile).equals(stamp)) {
                deleteTree(dir);
                Files.createDirectories(dir);
                try (ZipFile zip = new ZipFile(a.file.toFile())) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String n = e.getName();
                        if (e.isDirectory() || !(n.startsWith("res/") || n.startsWith("assets/") || n.equals("R.txt") || n.equals("AndroidManifest.xml"))) continue;
                        Path t = dir.resolve(n);
                        Files.createDirectories(t.getParent());
                        try (InputStream in = zip.getInputStream(e)) { Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING); }
                    }
                }
                Files.writeString(stampFile, stamp);
            }
            String pkg = "";
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find()) pkg = m.group(1);
            }
            libs.add(new Lib(a, pkg, dir.resolve("res"), dir.resolve("R.txt")));
            copyTree(dir.resolve("assets"), assets);
        }
        copyTree(Path.of(arg.get("assets")), assets);
        // -S order: the app, then each library before the libraries it depends on
        List<Lib> ordered = topological(libs);
        List<Path> resDirs = new ArrayList<>();
        List<Path> sources = new ArrayList<>();
        sources.add(Path.of(arg.get("res")));
        for (Lib l : ordered) if (Files.isDirectory(l.res)) sources.add(l.res);
        for (Path s : sources) collectMacros(s);
        int i = 0;
        for (Path s : sources) {
            String name = i == 0 ? "app" : ordered.stream().filter(l -> l.res.equals(s)).findFirst().get().aar.key.replace(':', '_');
            Path out = filtered.resolve(String.format("%03d-%s", i++, name));
            filterRes(s, out, i == 1);
            resDirs.add(out);
        }
        System.out.println("[AndroidPrep] resource filter: " + Arrays.toString(counts));
        // aapt
        List<String> cmd = new ArrayList<>(List.of(arg.get("aapt"), "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-J", work.resolve("aapt-R").toAbsolutePath().toString(),
                "-M", abs(arg.get("manifest")), "-I", arg.get("framework"), "-F", work.resolve("resources.ap_").toAbsolutePath().toString(),
                "--output-text-symbols", work.toAbsolutePath().toString()));
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toAbsolutePath().toString()); }
        for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toAbsolutePath().toString()); }
        Files.createDirectories(work.resolve("aapt-R"));
        Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed; command in " + work.resolve("aapt-command.txt"));
        writeR(libs);
    }

    static List<Lib> topological(List<Lib> libs) throws Exception {
        Map<String, Lib> byKey = new LinkedHashMap<>();
        for (Lib l : libs) byKey.put(l.aar.key, l);
        Map<String, List<String>> deps = new HashMap<>();
        for (Lib l : libs) {
            List<String> d = new ArrayList<>();
            if (Files.exists(l.aar.pom)) {
                Document doc = parse(l.aar.pom);
                NodeList list = doc.getElementsByTagName("dependency");
                for (int i = 0; i < list.getLength(); i++) {
                    Element e = (Element) list.item(i);
                    if (e.getParentNode().getParentNode().getNodeName().equals("dependencyManagement")) continue;
                    String k = text(e, "groupId") + ":" + text(e, "artifactId");
                    if (byKey.containsKey(k)) d.add(k);
                }
            }
            deps.put(l.aar.key, d);
        }
        List<Lib> out = new ArrayList<>();
        Set<String> done = new HashSet<>();
        // a library is placed only after every library that depends on it (reverse post-order of a DFS)
        List<String> post = new ArrayList<>();
        for (String k : byKey.keySet()) visit(k, deps, done, post);
        Collections.reverse(post);
        for (String k : post) out.add(byKey.get(k));
        return out;
    }

    static void visit(String k, Map<String, List<String>> deps, Set<String> done, List<String> post) {
        if (!done.add(k)) return;
        for (String d : deps.getOrDefault(k, List.of())) visit(d, deps, done, post);
        post.add(k);
    }

    static String text(Element e, String child) {
        NodeList l = e.getElementsByTagName(child);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
    }

    static void loadFramework() throws Exception {
        Path cache = work.resolve("framework-public.txt");
        if (!Files.exists(cache)) {
            Process p = new ProcessBuilder(arg.get("aapt"), "dump", "resources", arg.get("framework")).redirectErrorStream(true).start();
            Pattern spec = Pattern.compile("spec resource 0x\\w+ android:([\\w-]+/\\w+): flags=0x4");
            StringBuilder sb = new StringBuilder();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String l; (l = r.readLine()) != null; ) { Matcher m = spec.matcher(l); if (m.find()) sb.append(m.group(1)).append('\n'); }
            }
            p.waitFor();
            Files.writeString(cache, sb);
        }
        frameworkPublic.addAll(Files.readAllLines(cache));
    }

    static void collectMacros(Path res) throws Exception {
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : (Iterable<Path>) s.filter(p -> p.getParent().getFileName().toString().startsWith("values") && p.toString().endsWith(".xml"))::iterator) {
                String t = Files.readString(f);
                if (!t.contains("<macro")) continue;
                NodeList l = parse(f).getElementsByTagName("macro");
                for (int i = 0; i < l.getLength(); i++) {
                    Element e = (Element) l.item(i);
                    macros.putIfAbsent(e.getAttribute("name"), e.getTextContent().trim());
                }
            }
        }
    }

    static String expandMacros(String v) {
        for (int n = 0; n < 10 && v.contains("@macro/"); n++) {
            Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(v);
            StringBuilder sb = new StringBuilder();
            while (m.find()) { m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group()))); counts[4]++; }
            m.appendTail(sb);
            v = sb.toString();
        }
        return v;
    }

    static final Pattern VERSION = Pattern.compile("-v(\\d+)(-|$)");
    static final Pattern ANDROID_REF = Pattern.compile("[@?]android:(?:(\\w+)/)?(\\w+)");

    static boolean publicRef(String value) {   // false when the value names a framework resource that API 29 does not make public
        Matcher m = ANDROID_REF.matcher(value);
        while (m.find()) {
            String type = m.group(1) == null ? "attr" : m.group(1);
            if (type.equals("id") && value.startsWith("@+")) continue;
            if (!frameworkPublic.contains(type + "/" + m.group(2))) return false;
        }
        return true;
    }

    static void filterRes(Path res, Path out, boolean app) throws Exception {
        if (!Files.isDirectory(res)) return;
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res)) {
            for (Path dir : dirs) {
                String name = dir.getFileName().toString();
                Matcher v = VERSION.matcher(name);
                if (v.find() && Integer.parseInt(v.group(1)) > 29) { counts[1]++; continue; }       // rule 1
                String outName = name;
                if (name.startsWith("navigation")) { outName = "xml" + name.substring("navigation".length()); counts[2]++; }   // rule 2
                try (DirectoryStream<Path> files = Files.newDirectoryStream(dir)) {
                    for (Path f : files) {
                        String fn = f.getFileName().toString();
                        Path target = out.resolve(outName).resolve(fn);
                        Files.createDirectories(target.getParent());
                        if (app && name.startsWith("navigation")) navigationNames.add(fn.replaceAll("\\.xml$", ""));
                        if (!fn.endsWith(".xml")) { Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING); continue; }
                        if (name.startsWith("values")) filterValues(f, target); else filterXml(f, target, outName.replaceAll("-.*", ""));
                    }
                }
            }
        }
    }

    static void filterValues(Path f, Path target) throws Exception {
        String t = Files.readString(f);
        if (!(t.contains("<id ") || t.contains("<macro") || t.contains("@macro/") || t.contains("android:") || t.contains("%</dimen>"))) {
            Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        Document doc = parse(f);
        boolean changed = false;
        Element root = doc.getDocumentElement();
        for (Element e : children(root)) {
            String tag = e.getTagName();
            if (tag.equals("id")) { doc.renameNode(e, null, "item"); e.setAttribute("type", "id"); counts[3]++; changed = true; }  // rule 3
            else if (tag.equals("macro")) { root.removeChild(e); changed = true; }                                              // rule 4
            else if (tag.equals("dimen") && e.getTextContent().trim().endsWith("%")) {                                          // rule 9
                doc.renameNode(e, null, "item"); e.setAttribute("type", "dimen"); e.setAttribute("format", "fraction"); counts[9]++; changed = true;
            } else if (tag.equals("declare-styleable")) {
                for (Element a : children(e)) {
                    String an = a.getAttribute("name");
                    if (!an.startsWith("android:")) continue;
                    if (!frameworkPublic.contains("attr/" + an.substring(8))) { e.removeChild(a); counts[6]++; changed = true; continue; }   // rule 6
                    if (a.hasAttribute("format") || a.hasChildNodes()) {                                                          // rule 5
                        a.removeAttribute("format");
                        while (a.getFirstChild() != null) a.removeChild(a.getFirstChild());
                        counts[5]++; changed = true;
                    }
                }
            } else if (tag.equals("style")) {
                for (Element item : children(e)) {
                    String in = item.getAttribute("name");
                    if ((in.startsWith("android:") && !frameworkPublic.contains("attr/" + in.substring(8))) || !publicRef(item.getTextContent())) {
                        e.removeChild(item); counts[7]++; changed = true;                                                        // rule 7
                    }
                }
            }
        }
        changed |= macroNodes(root);
        if (changed) write(doc, target); else Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
    }

    static boolean macroNodes(Node n) {
        boolean changed = false;
        if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().contains("@macro/")) { n.setNodeValue(expandMacros(n.getNodeValue())); return true; }
        if (n instanceof Element e) {
            NamedNodeMap attrs = e.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr a = (Attr) attrs.item(i);
                if (a.getValue().contains("@macro/")) { a.setValue(expandMacros(a.getValue())); changed = true; }
            }
        }
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) changed |= macroNodes(c);
        return changed;
    }

    static void filterXml(Path f, Path target, String type) throws Exception {
        String t = Files.readString(f);
        boolean suspicious = t.contains("@macro/") || t.contains("@id/") || t.contains("aapt:attr") || t.contains("@navigation/");
        if (!suspicious) {
            Matcher m = Pattern.compile("android:(\\w+)=\"([^\"]*)\"").matcher(t);
            while (m.find() && !suspicious) suspicious = !frameworkPublic.contains("attr/" + m.group(1)) || !publicRef(m.group(2));
        }
        if (!suspicious) { Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING); return; }
        Document doc = parse(f);
        fixXmlElement(doc.getDocumentElement());
        macroNodes(doc.getDocumentElement());
        int[] inline = {0};
        extractInline(doc, doc.getDocumentElement(), target, type, inline);
        write(doc, target);
    }

    static void fixXmlElement(Element e) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            String n = a.getName(), v = a.getValue();
            if (n.startsWith("android:") && (!frameworkPublic.contains("attr/" + n.substring(8)) || !publicRef(v))) {
                e.removeAttribute(n); counts[8]++; continue;                                                                        // rule 8
            }
            if (v.startsWith("@id/")) { a.setValue("@+id/" + v.substring(4)); counts[10]++; }                                        // rule 10
            if (v.contains("@navigation/")) a.setValue(v.replace("@navigation/", "@xml/"));                                         // rule 2
        }
        for (Element c : children(e)) fixXmlElement(c);
    }

    static void extractInline(Document doc, Element e, Path target, String type, int[] n) throws Exception {   // rule 11
        for (Element c : children(e)) {
            if (c.getTagName().equals("aapt:attr")) {
                Element content = children(c).get(0);
                String name = target.getFileName().toString().replaceAll("\\.xml$", "") + "__inline" + (n[0]++);
                Document sub = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                Element copy = (Element) sub.importNode(content, true);
                sub.appendChild(copy);
                NamedNodeMap rootAttrs = doc.getDocumentElement().getAttributes();
                for (int i = 0; i < rootAttrs.getLength(); i++) {
                    Attr a = (Attr) rootAttrs.item(i);
                    if (a.getName().startsWith("xmlns:") && !copy.hasAttribute(a.getName())) copy.setAttribute(a.getName(), a.getValue());
                }
                Path subTarget = target.resolveSibling(name + ".xml");
                extractInline(sub, copy, subTarget, type, new int[]{0});
                write(sub, subTarget);
                e.setAttribute(c.getAttribute("name"), "@" + type + "/" + name);
                e.removeChild(c);
                counts[11]++;
            } else extractInline(doc, c, target, type, n);
        }
    }

    static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element ce) l.add(ce);
        return l;
    }

    static Document parse(Path f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(false);
        return dbf.newDocumentBuilder().parse(f.toFile());
    }

    static void write(Document doc, Path target) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        try (OutputStream o = Files.newOutputStream(target)) { t.transform(new DOMSource(doc), new StreamResult(o)); }
    }

    // ---------------------------------------------------------------- R classes from R.txt
    record Sym(String javaType, String type, String name, String value) {}

    static List<Sym> readRtxt(Path f) throws IOException {
        List<Sym> l = new ArrayList<>();
        if (!Files.exists(f)) return l;
        for (String line : Files.readAllLines(f)) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) l.add(new Sym(p[0], p[1], p[2], p[3]));
        }
        return l;
    }

    static void writeR(List<Lib> libs) throws IOException {
        List<Sym> app = readRtxt(work.resolve("R.txt"));
        Map<String, Sym> byName = new HashMap<>();
        for (Sym s : app) byName.put(s.type + "/" + s.name, s);
        Path gen = Path.of(arg.get("genDir"));
        deleteTree(gen);
        Map<String, List<String>> appClasses = new TreeMap<>();
        for (Sym s : app) appClasses.computeIfAbsent(s.type, k -> new ArrayList<>()).add(field(s.javaType, s.name, s.value));
        for (String nav : navigationNames) {
            Sym x = byName.get("xml/" + nav);
            if (x != null) appClasses.computeIfAbsent("navigation", k -> new ArrayList<>()).add(field("int", nav, x.value));
        }
        writeRClass(gen, arg.get("package"), appClasses);
        int missing = 0, packages = 0;
        Map<String, Map<String, List<String>>> byPackage = new TreeMap<>();
        for (Lib l : libs) {
            List<Sym> syms = readRtxt(l.rtxt);
            if (syms.isEmpty() || l.pkg.isEmpty() || l.pkg.equals(arg.get("package"))) continue;
            Map<String, List<String>> classes = byPackage.computeIfAbsent(l.pkg, k -> new TreeMap<>());
            for (Sym s : syms) {
                if (s.type.equals("styleable")) continue;
                Sym f = byName.get(s.type + "/" + s.name);
                if (f == null) missing++;
                classes.computeIfAbsent(s.type, k -> new ArrayList<>()).add(field("int", s.name, f == null ? "0" : f.value));
            }
            for (int si = 0; si < syms.size(); si++) {   // styleable arrays: R.txt lists each array's children right after it
                Sym s = syms.get(si);
                if (!s.type.equals("styleable") || !s.javaType.equals("int[]")) continue;
                String[] libIds = s.value.replaceAll("[{}\\s]", "").split(",");
                Sym finalArray = byName.get("styleable/" + s.name);
                String[] finalIds = finalArray == null ? new String[0] : finalArray.value.replaceAll("[{}\\s]", "").split(",");
                List<String[]> kids = new ArrayList<>();   // {childName, id}
                for (int ci = si + 1; ci < syms.size() && syms.get(ci).javaType.equals("int") && syms.get(ci).type.equals("styleable"); ci++) {
                    Sym c = syms.get(ci), finalIndex = byName.get("styleable/" + c.name);
                    int libIndex = Integer.parseInt(c.value.trim());
                    String id = libIndex < libIds.length ? libIds[libIndex] : "0";
                    if (finalIndex != null && Integer.parseInt(finalIndex.value.trim()) < finalIds.length) id = finalIds[Integer.parseInt(finalIndex.value.trim())];
                    else if (!id.startsWith("0x01")) id = "0";   // a framework attr the filter dropped keeps its id; else absent
                    kids.add(new String[]{c.name, id});
                }
                kids.sort(Comparator.comparingLong(k -> Long.decode(k[1])));
                List<String> l2 = classes.computeIfAbsent("styleable", k -> new ArrayList<>());
                l2.add("public static final int[] " + s.name + " = { " + kids.stream().map(k -> k[1]).collect(Collectors.joining(", ")) + " };");
                for (int i = 0; i < kids.size(); i++) l2.add(field("int", kids.get(i)[0], String.valueOf(i)));
            }
        }
        for (Map.Entry<String, Map<String, List<String>>> e : byPackage.entrySet()) {
            Map<String, List<String>> dedup = new TreeMap<>();
            e.getValue().forEach((k, v) -> dedup.put(k, new ArrayList<>(new LinkedHashSet<>(v))));
            writeRClass(gen, e.getKey(), dedup);
            packages++;
        }
        System.out.println("[AndroidPrep] R: " + app.size() + " app symbols, " + packages + " library packages, " + missing + " library symbols absent (0)");
    }

    static String field(String javaType, String name, String value) {
        return javaType.equals("int[]") ? "public static final int[] " + name + " = " + value + ";" : "public static final int " + name + " = " + value + ";";
    }

    static void writeRClass(Path gen, String pkg, Map<String, List<String>> classes) throws IOException {
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, List<String>> c : classes.entrySet()) {
            sb.append("  public static final class ").append(c.getKey()).append(" {\n");
            for (String f : c.getValue()) sb.append("    ").append(f).append('\n');
            sb.append("  }\n");
        }
        sb.append("}\n");
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, sb);
    }

    // ---------------------------------------------------------------- files
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                Path t = to.resolve(from.relativize(f).toString());
                Files.createDirectories(t.getParent());
                Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
