// Android resource + AAR step for a Maven-only build. Java 17 single-file program, run by exec-maven-plugin:
//   java src/build/ResTool.java key=value ...
// 1. every AAR in aars.main: classes.jar + libs/*.jar -> classes dir; res/ -> filtered copy for aapt v1 (API 29)
//    every AAR in aars.test that is not in aars.main: classes -> test-classes dir
// 2. aapt package: app res + all AAR res -> resources apk, app R.java, R.txt
// 3. R.java for every AAR package, holding that AAR's R.txt symbols with the app's final ids
// 4. the source roots in stage.from copied to stage.to, less the paths listed in stage.exclude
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

/**
 * Runs the resource steps from main in a fixed order, sharing state through static fields. fwRes
 * is loaded first because filterXml and fwRefOk check names against it. Macros from every main AAR
 * are gathered before any AAR is exploded. Exploding fills standIns, and staging the app res fills
 * navNames, both before aapt runs. The library R classes are built from aapt's R.txt.
 */
public class ResTool {
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * keepDir drops resource dirs qualified above this level, e.g. values-v31 is skipped while
     * values-v29 is kept.
     */
    static final int MAX_API = 29;            // Debian's framework-res.apk is Android 10
    /**
     * Filled once from the key=value arguments in main and only read afterwards; optional keys
     * such as aapt, assets, extraPackages and the stage.* keys are checked with containsKey or
     * getOrDefault.
     */
    static Map<String, String> cfg = new HashMap<>();
    /**
     * Filled by loadFramework from aapt's dump; filterXml, walk and fwRefOk drop or rename
     * anything android: that is not listed here.
     */
    static Set<String> fwRes = new HashSet<>(); // "attr/lStar", "color/system_accent1_100", ...
    /**
     * Written to restool.log at the end of main: every skipped dir, dropped element or attribute,
     * renamed styleable attr and missing id.
     */
    static List<String> log = new ArrayList<>();

    /**
     * name is the AAR file name without .aar and pkg comes from its manifest. res is the filtered
     * copy, or null when none was requested or no file was kept. Each symbol is {java type,
     * resource type, name} from R.txt.
     */
    record Aar(String name, String pkg, Path res, List<String[]> symbols) {}

    public static void main(String[] args) throws Exception {
        // Each argument is split at its first '=', so a value may itself contain '='. An argument
        // without '=' makes substring throw.
        for (String a : args) { int i = a.indexOf('='); cfg.put(a.substring(0, i), a.substring(i + 1)); }
        Path work = Paths.get(cfg.get("work"));
        Path classes = Paths.get(cfg.get("classes")), testClasses = Paths.get(cfg.get("testClasses"));
        Path gen = Paths.get(cfg.get("gen"));
        // work and gen are wiped on each run, so generated R classes or filtered res of AARs no
        // longer present cannot linger; the classes dirs are only created.
        deleteTree(work); deleteTree(gen);
        Files.createDirectories(work); Files.createDirectories(gen);
        Files.createDirectories(classes); Files.createDirectories(testClasses);
        // Must precede explode, because filterXml decides what to drop by looking names up in
        // fwRes.
        loadFramework();
        if (cfg.containsKey("stage.to")) stageSources();

        List<Path> mainAars = listAars(Paths.get(cfg.get("aars.main")));
        // Test AARs whose file name matches a main AAR are skipped below, so their classes land
        // only in the main classes dir.
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        // All macros are gathered before any explode, so a @macro/ reference resolves even when
        // another AAR, later in sort order, declares it.
        for (Path p : mainAars) collectMacros(p);
        List<Aar> aars = new ArrayList<>();
        // Main AARs unpack classes into the classes dir and res into work/aar-res/<name>; the
        // records feed both the -S list and the library R classes.
        for (Path p : mainAars) aars.add(explode(p, classes, work.resolve("aar-res")));
        // A null resRoot makes explode extract only classes, and the returned record is discarded.
        if (cfg.containsKey("aars.test"))
            for (Path p : listAars(Paths.get(cfg.get("aars.test"))))
                if (!mainNames.contains(p.getFileName().toString())) explode(p, testClasses, null);

        // -S order: app first (wins), then libraries; material before appcompat before the rest
        List<Aar> withRes = aars.stream().filter(a -> a.res != null).sorted(Comparator.comparingInt(ResTool::rank)
            .thenComparing(Aar::name)).collect(Collectors.toList());
        // stageAppRes is called while this list is built, so the app res is copied and navNames is
        // filled before aapt runs and before patchNavigation reads it.
        List<String> cmd = new ArrayList<>(List.of(cfg.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
            "--auto-add-overlay", "--no-version-vectors",
            "-M", cfg.get("manifest"), "-I", cfg.get("framework"),
            "-J", gen.toString(), "--output-text-symbols", work.toString(),
            "-F", cfg.get("apk"), "--custom-package", cfg.get("package"), "--extra-packages", cfg.getOrDefault("extraPackages", ""),
            "-S", stageAppRes(Paths.get(cfg.get("res")), work.resolve("app-res")).toString()));
        // Library dirs follow in rank order: material-1*, then appcompat-*, then the rest, each
        // group sorted by name.
        for (Aar a : withRes) { cmd.add("-S"); cmd.add(a.res.toString()); }
        if (cfg.containsKey("assets") && Files.isDirectory(Paths.get(cfg.get("assets")))) { cmd.add("-A"); cmd.add(cfg.get("assets")); }
        // standIns was filled while exploding AARs. Each name becomes an attr
        // restool_android_<name> in the staged app values, so the renamed styleable entries
        // resolve. The file is written after the command is built but before aapt starts, so it is
        // still read.
        if (!standIns.isEmpty()) {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            for (String a : standIns) sb.append("  <attr name=\"restool_android_").append(a).append("\" format=\"float|integer|reference|color|dimension|string|boolean\"/>\n");
            Files.writeString(work.resolve("app-res/values/restool_stand_ins.xml"), sb.append("</resources>\n").toString());
        }
        Files.createDirectories(Paths.get(cfg.get("apk")).getParent());
        // The command is joined with plain spaces, without quoting, and saved so a failing run can
        // be repeated by hand.
        Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        // stderr is merged into stdout and read to the end before waitFor, so aapt cannot stall on
        // a full pipe.
        Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = pr.waitFor();
        if (rc != 0) { System.err.println(out); throw new RuntimeException("aapt failed rc=" + rc + " (command in " + work.resolve("aapt-command.txt") + ")"); }
        if (!out.isBlank()) Files.writeString(work.resolve("aapt-output.txt"), out);

        // aapt wrote the app R.java under gen at the package path; patchNavigation appends to it.
        patchNavigation(gen.resolve(cfg.get("package").replace('.', '/')).resolve("R.java"));

        // app symbols -> library R classes
        Map<String, String> ids = new HashMap<>();          // "attr foo" -> "0x7f010000" / "{ 0x.., }"
        // R.txt lines look like "int attr foo 0x7f010000" or "int[] styleable Foo { 0x7f010000,
        // 0x7f010001 }". The split limit of 4 keeps the whole array literal in f[3], and the key
        // is type plus name.
        for (String line : Files.readAllLines(work.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) ids.put(f[1] + " " + f[2], f[3]);
        }
        // Package, then resource type, then symbol name, all in TreeMaps, so output order is
        // stable. When several AARs share a package, their symbols merge and a repeated name keeps
        // one field.
        Map<String, TreeMap<String, TreeMap<String, String[]>>> byPkg = new TreeMap<>();
        for (Aar a : aars) {
            // AARs without R.txt, and any AAR in the app's own package, are skipped because aapt
            // already wrote that R.java.
            if (a.symbols.isEmpty() || a.pkg.equals(cfg.get("package"))) continue;
            var types = byPkg.computeIfAbsent(a.pkg, k -> new TreeMap<>());
            for (String[] s : a.symbols) types.computeIfAbsent(s[1], k -> new TreeMap<>()).put(s[2], s);
        }
        int missing = 0;
        for (var e : byPkg.entrySet()) {
            StringBuilder sb = new StringBuilder("/* generated by ResTool from the AAR's R.txt and the app's ids */\npackage ")
                .append(e.getKey()).append(";\n\npublic final class R {\n");
            for (var t : e.getValue().entrySet()) {
                sb.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String[] s : t.getValue().values()) {
                    String v = ids.get(s[1] + " " + s[2]);
                    // A field such as Foo_android_bar, whose attr filterXml renamed, is looked up
                    // as Foo_restool_android_bar, so the library gets the index aapt assigned to
                    // the renamed entry.
                    if (v == null && s[1].equals("styleable") && s[2].contains("_android_"))
                        v = ids.get("styleable " + s[2].replace("_android_", "_restool_android_"));
                    // An unmatched symbol still gets a field (0, or an empty array for int[]) so
                    // library code compiles; each one is counted and logged.
                    if (v == null) { missing++; log.add("missing id " + e.getKey() + " " + s[1] + "/" + s[2]);
                        v = s[0].equals("int[]") ? "{ }" : "0"; }
                    sb.append("    public static ").append(s[0].equals("int[]") ? "int[] " : "int ").append(s[2])
                      .append(" = ").append(v).append(";\n");
                }
                sb.append("  }\n");
            }
            sb.append("}\n");
            Path f = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.toString());
        }
        Files.write(work.resolve("restool.log"), log);
        System.out.println("[ResTool] " + aars.size() + " AARs, " + withRes.size() + " with res, " + byPkg.size()
            + " library R classes, " + missing + " symbols without id (see " + work.resolve("restool.log") + ")");
    }

    // sources to compile: every file of the stage.from roots but those under a path listed in stage.exclude
    static void stageSources() throws IOException {
        Path to = Paths.get(cfg.get("stage.to"));
        // Wiped first, so files deleted from the sources or newly excluded do not stay in the
        // staged tree.
        deleteTree(to);
        List<String> excluded = new ArrayList<>();
        Path list = Paths.get(cfg.get("stage.exclude"));
        if (Files.exists(list))
            for (String l : Files.readAllLines(list)) if (!l.isBlank() && !l.startsWith("#")) excluded.add(l.trim());
        // Roots are separated by ':' and missing roots are skipped. Files.copy does not replace,
        // so the same relative path in two roots makes the second copy throw.
        for (String root : cfg.get("stage.from").split(":")) {
            Path src = Paths.get(root);
            if (!Files.isDirectory(src)) continue;
            try (var s = Files.walk(src)) {
                for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    String rel = src.relativize(p).toString();
                    // An entry excludes that exact path or anything below it: "a/b" matches "a/b"
                    // and "a/b/C.java" but not "a/bc/D.java".
                    if (excluded.stream().anyMatch(e -> rel.equals(e) || rel.startsWith(e.endsWith("/") ? e : e + "/"))) continue;
                    Path out = to.resolve(rel);
                    Files.createDirectories(out.getParent());
                    Files.copy(p, out);
                }
            }
        }
    }

    // aapt v1 has no "navigation" resource type: stage res/navigation as res/xml and rewrite @navigation/ refs
    static Set<String> navNames = new TreeSet<>();
    static Set<String> standIns = new TreeSet<>();
    /**
     * Copies the app res into dst, turning navigation dirs into xml dirs (navigation-land becomes
     * xml-land) and rewriting XML text. dst is returned for use as the first -S.
     */
    static Path stageAppRes(Path src, Path dst) throws IOException {
        try (var s = Files.walk(src)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path rel = src.relativize(p);
                String dir = rel.getName(0).toString();
                boolean nav = dir.equals("navigation") || dir.startsWith("navigation-");
                // Records each graph's base name, e.g. nav_graph.xml gives nav_graph, for
                // patchNavigation.
                if (nav) navNames.add(rel.getFileName().toString().replaceFirst("\\.xml$", ""));
                Path out = dst.resolve(nav ? dir.replaceFirst("^navigation", "xml") : dir).resolve(rel.subpath(1, rel.getNameCount()));
                Files.createDirectories(out.getParent());
                // In values files only @navigation/ references change. Other XML also turns "@id/
                // into "@+id/ so ids referenced before their declaration are accepted, as
                // filterXml does for AAR res. Non-XML files are copied unchanged.
                if (p.toString().endsWith(".xml"))
                    Files.writeString(out, dir.startsWith("values") ? Files.readString(p).replace("@navigation/", "@xml/")
                        : Files.readString(p).replace("@navigation/", "@xml/").replace("\"@id/", "\"@+id/"));
                else Files.copy(p, out);
            }
        }
        return dst;
    }
    // ... and give the app's R a navigation class with the same ids as R.xml
    static void patchNavigation(Path rJava) throws IOException {
        if (navNames.isEmpty()) return;
        String r = Files.readString(rJava);
        // Each name aliases the xml field of the same name, e.g. navigation.nav_graph =
        // xml.nav_graph, because the graphs were compiled as xml resources.
        StringBuilder sb = new StringBuilder("    public static final class navigation {\n");
        for (String n : navNames) sb.append("        public static final int ").append(n).append(" = xml.").append(n).append(";\n");
        sb.append("    }\n");
        // Inserted before the last closing brace, which closes the outer R class.
        int i = r.lastIndexOf('}');
        Files.writeString(rJava, r.substring(0, i) + sb + "}\n");
    }

    /**
     * A lower rank places the AAR's res earlier in the -S list.
     */
    static int rank(Aar a) {
        if (a.name.startsWith("material-1")) return 0;
        if (a.name.startsWith("appcompat-")) return 1;
        return 2;
    }

    static List<Path> listAars(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        // Sorted so AARs are processed in the same file-name order on every run.
        try (var s = Files.list(dir)) { return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
    }

    /**
     * Extracts one AAR. Jars merge into classesDir, and the manifest package and R.txt symbols are
     * read. When resRoot is set, res files are filtered and written under resRoot/name. An AAR
     * whose manifest yields no package stops the build.
     */
    static Aar explode(Path aar, Path classesDir, Path resRoot) throws Exception {
        String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
        String pkg = null; List<String[]> symbols = new ArrayList<>(); Path res = null;
        try (ZipFile z = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = z.getInputStream(e)) { unjar(in, classesDir); }
                } else if (n.equals("AndroidManifest.xml")) {
                    // The package is taken by a regex over the raw manifest text rather than by
                    // parsing it.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) pkg = m.group(1);
                } else if (n.equals("R.txt")) {
                    for (String line : new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                        String[] f = line.trim().split(" ", 4);
                        // Lines with fewer than three fields, such as the empty one after a final
                        // newline, are skipped. The value is not kept because ids come from the
                        // app's R.txt.
                        if (f.length >= 3) symbols.add(new String[]{f[0], f[1], f[2]});
                    }
                } else if (resRoot != null && n.startsWith("res/")) {
                    String[] parts = n.split("/");
                    // Only files exactly one dir below res/ are kept, e.g. res/layout/a.xml; other
                    // depths are ignored.
                    if (parts.length != 3) continue;
                    if (!keepDir(parts[1])) { log.add("skip " + name + " " + n); continue; }
                    // res stays null until the first kept file, so an AAR with no usable resources
                    // adds no -S entry.
                    if (res == null) res = resRoot.resolve(name);
                    Path out = res.resolve(parts[1]).resolve(parts[2]);
                    Files.createDirectories(out.getParent());
                    byte[] data = z.getInputStream(e).readAllBytes();
                    if (n.endsWith(".xml")) data = filterXml(name + " " + n, parts[1], data);
                    if (data != null) Files.write(out, data);
                }
            }
        }
        if (pkg == null) throw new IllegalStateException("no package in " + aar);
        return new Aar(name, pkg, res, symbols);
    }

    /**
     * Merges one jar stream into dest. A later jar's class overwrites an earlier one at the same
     * path.
     */
    static void unjar(InputStream in, Path dest) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // Jar manifests and signature files are skipped, so the merged tree carries no
            // signature from any single jar.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
            Path out = dest.resolve(n).normalize();
            // Entries that normalize outside dest, such as ../x, are skipped.
            if (!out.startsWith(dest)) continue;
            Files.createDirectories(out.getParent());
            // A service file already present gets the new jar's entries appended after a newline,
            // so providers from every jar stay listed.
            if (n.startsWith("META-INF/services/") && Files.exists(out)) {
                Files.write(out, ("\n" + new String(zin.readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
            } else Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    // resource dirs with a -vNN qualifier above the framework's API level are dropped
    static boolean keepDir(String dir) {
        // Matches a -vNN qualifier followed by '-' or the end, e.g. drawable-v33-night; only the
        // first such qualifier counts.
        Matcher m = Pattern.compile("-v(\\d+)(?:-|$)").matcher(dir);
        return !(m.find() && Integer.parseInt(m.group(1)) > MAX_API);
    }

    static void loadFramework() throws Exception {
        Process p = new ProcessBuilder(cfg.getOrDefault("aapt", "aapt"), "dump", "resources", cfg.get("framework")).start();
        // Captures "type/name" from dump lines such as "spec resource 0x01010000
        // android:attr/foo:".
        Pattern pat = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z-]+/[^:]+):");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                Matcher m = pat.matcher(line); if (m.find()) fwRes.add(m.group(1));
            }
        }
        p.waitFor();
        // Fewer than 1000 names is treated as a failed dump, since all later filtering depends on
        // this set.
        if (fwRes.size() < 1000) throw new IllegalStateException("could not read framework resources");
    }

    static final Pattern FW_REF = Pattern.compile("[@?]android:(?:([a-z-]+)/)?([A-Za-z0-9_.]+)");
    static boolean fwRefOk(String value, String defaultType) {
        if (value == null) return true;
        Matcher m = FW_REF.matcher(value);
        while (m.find()) {
            String type = m.group(1) != null ? m.group(1) : (value.startsWith("?") ? "attr" : defaultType);
            if (type == null) continue;
            if (!fwRes.contains(type + "/" + m.group(2))) return false;
        }
        return true;
    }

    // aapt v1 has no <macro>: collect them from all AARs and expand @macro/ references textually
    static Map<String, String> macros = new HashMap<>();
    static void collectMacros(Path aar) throws Exception {
        Pattern mp = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        try (ZipFile z = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries()))
                if (e.getName().matches("res/values[^/]*/[^/]+\\.xml")) {
                    Matcher m = mp.matcher(new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                    while (m.find()) macros.put(m.group(1), m.group(2).trim());
                }
        }
    }
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    static String expandMacros(String s) {
        // Runs at most ten rounds, so chained macros resolve: a -> "@macro/b" and b -> "@dimen/x"
        // gives "@dimen/x" after two. Unknown names are left as written.
        for (int i = 0; i < 10 && s.contains("@macro/"); i++) {
            Matcher m = MACRO_REF.matcher(s); StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group(0))));
            m.appendTail(sb); s = sb.toString();
        }
        return s;
    }

    /**
     * Rewrites one AAR XML file for aapt v1. Text edits come first: macro expansion and the @+id
     * rewrite. Then come DOM edits: on values files per element kind, on other files per attribute
     * via walk. It returns the original bytes, the rewritten text, or the reserialized document.
     */
    static byte[] filterXml(String what, String dir, byte[] data) throws Exception {
        String text = new String(data, StandardCharsets.UTF_8), orig = text;
        if (text.contains("@macro/")) text = expandMacros(text);
        if (!dir.startsWith("values")) text = text.replace("\"@id/", "\"@+id/");   // aapt v1 wants @+id on forward references
        // data is replaced so the parser, and the return when the DOM is unchanged, both see the
        // rewritten text.
        if (!text.equals(orig)) { data = text.getBytes(StandardCharsets.UTF_8); }
        boolean textChanged = !text.equals(orig);
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(data));
        // A one-element array lets walk report changes back to this method.
        boolean[] changed = {false};
        if (dir.startsWith("values")) {
            Element root = doc.getDocumentElement();
            // children returns a snapshot list, so removing or replacing root children inside the
            // loop skips no sibling.
            for (Element el : children(root)) {
                String tag = el.getTagName();
                if (tag.equals("macro")) { root.removeChild(el); changed[0] = true; log.add("drop <macro> " + what + " " + el.getAttribute("name")); continue; }
                // e.g. <dimen name="w">50%</dimen> becomes <item type="dimen" name="w">50%</item>.
                if (tag.equals("dimen") && el.getTextContent().trim().endsWith("%")) {   // aapt v1: fraction only via <item type="dimen">
                    Element item = doc.createElement("item");
                    item.setAttribute("type", "dimen"); item.setAttribute("name", el.getAttribute("name"));
                    item.setTextContent(el.getTextContent().trim());
                    root.replaceChild(item, el); changed[0] = true; continue;
                }
                if (tag.equals("id")) {   // aapt v1 knows <item type="id">, not <id>
                    Element item = doc.createElement("item");
                    item.setAttribute("type", "id"); item.setAttribute("name", el.getAttribute("name"));
                    root.replaceChild(item, el); changed[0] = true; continue;
                }
                if (tag.equals("declare-styleable")) {
                    // A repeated attr within one styleable is dropped after its first occurrence.
                    Set<String> seen = new HashSet<>();
                    for (Element at : children(el)) {
                        String an = at.getAttribute("name");
                        if (!seen.add(an)) { el.removeChild(at); changed[0] = true; log.add("drop duplicate styleable attr " + what + " " + an); continue; }
                        // The attr is renamed rather than removed, so the other entries keep their
                        // R.styleable index positions; main later maps the library's field to the
                        // renamed one.
                        if (an.startsWith("android:") && !fwRes.contains("attr/" + an.substring(8))) {
                            // keep the styleable's index layout: point at a never-set stand-in attr (R fields mapped later)
                            at.setAttribute("name", "restool_android_" + an.substring(8)); at.removeAttribute("format");
                            while (at.getFirstChild() != null) at.removeChild(at.getFirstChild());
                            standIns.add(an.substring(8)); changed[0] = true; log.add("stand-in styleable attr " + what + " " + an);
                        } else if (an.startsWith("android:") && (at.hasAttribute("format") || at.hasChildNodes())) {
                            at.removeAttribute("format");   // aapt v1: re-declaring a framework attr's format is an error
                            while (at.getFirstChild() != null) at.removeChild(at.getFirstChild());
                            changed[0] = true;
                        }
                    }
                    continue;
                }
                if (tag.equals("style")) {
                    for (Element it : children(el)) {
                        String an = it.getAttribute("name");
                        // Removes items that set an android: attr absent from the framework or
                        // whose value references a missing framework resource; the style itself
                        // stays.
                        if ((an.startsWith("android:") && !fwRes.contains("attr/" + an.substring(8))) || !fwRefOk(it.getTextContent().trim(), null)) {
                            el.removeChild(it); changed[0] = true; log.add("drop style item " + what + " " + el.getAttribute("name") + " " + an);
                        }
                    }
                    continue;
                }
                // Any other element, e.g. a color whose text is an @android:color/ name the
                // framework lacks, is removed whole.
                if (!fwRefOk(el.getTextContent().trim(), null)) { root.removeChild(el); changed[0] = true; log.add("drop value " + what + " " + el.getAttribute("name")); }
            }
        } else {
            walk(doc.getDocumentElement(), what, changed);
        }
        // Without DOM edits the bytes are returned as they are, avoiding reserialization.
        if (!changed[0]) return data;   // (already holds the textual rewrites)
        Transformer t = TransformerFactory.newInstance().newTransformer();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        t.transform(new DOMSource(doc), new StreamResult(bo));
        return bo.toByteArray();
    }

    static void walk(Element el, String what, boolean[] changed) {
        NamedNodeMap attrs = el.getAttributes();
        // Runs backwards because removing an attribute shifts the indices of those after it in the
        // NamedNodeMap.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            // Attributes in the android namespace not declared by the framework are dropped, as
            // are attributes whose value references a missing framework resource.
            boolean bad = ANDROID_NS.equals(a.getNamespaceURI()) && !fwRes.contains("attr/" + a.getLocalName());
            if (bad || !fwRefOk(a.getValue(), null)) {
                el.removeAttributeNode(a); changed[0] = true; log.add("drop attribute " + what + " " + a.getName() + "=" + a.getValue());
            }
        }
        for (Element c : children(el)) walk(c, what, changed);
    }

    /**
     * Collects only element children, skipping text and comment nodes. It returns a copy, so
     * callers may remove children while iterating.
     */
    static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element el) l.add(el);
        return l;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Reverse path order deletes files before the dirs containing them; File.delete results
        // are ignored.
        try (var s = Files.walk(p)) { s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete()); }
    }
}
