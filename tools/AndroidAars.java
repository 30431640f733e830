import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Android resource + AAR step for an app built by plain Maven and tested under Robolectric.
 * Runs as a single-file Java program (java tools/AndroidAars.java ...): it needs only the JDK plus
 * Debian's packages aapt (which ships both aapt and aapt2) and android-framework-res.
 *
 *  1. unpacks every *.aar in AAR_FILES (put there by maven-dependency-plugin:copy-dependencies)
 *     into AARS/NAME/ (classes.jar, libs/*.jar, res/, R.txt, AndroidManifest.xml, assets/);
 *  2. extracts the classes of every classes.jar and libs/*.jar into CLASSES (target/classes), so the
 *     Kotlin and Java compilers and Surefire see them without system-scope dependencies;
 *  3. copies the app's sources (src/main/java) to OUT/src, leaving out the files named in
 *     build/left-out.txt or LEFT_OUT (one path a line, relative to src/main/java, # comments), and writes BuildConfig;
 *  4. links the app's res with every AAR's res against framework-res.apk (API 29) and writes
 *       OUT/resources.ap_         binary resource APK: Robolectric's android_resource_apk
 *       OUT/AndroidManifest.xml   Robolectric's android_merged_manifest
 *       OUT/R.txt                 the final symbol table
 *       OUT/gen/.../R.java        R of the app (whole table) and of every AAR package that has
 *                                 resources (only the symbols its own R.txt names, same ids), and of
 *                                 each package in build/r-packages.txt (the whole table)
 *
 * usage: java AndroidAars.java BASEDIR AAR_FILES AARS CLASSES OUT [LEFT_OUT]
 * env:   AAR_RES_MAX_API resource dirs qualified above -vN are left out (default 29, framework-res's level)
 *        ANDROID_FRAMEWORK_RES  default /usr/share/android-framework-res/framework-res.apk
 */
public class AndroidAars {
    static final Pattern PKG = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);
    static final Pattern API = Pattern.compile("-v(\\d+)(-|$)");
    static int maxApi;
    static int droppedDirs;

    public static void main(String[] a) throws Exception {
        Path base = Paths.get(a[0]), aarFiles = Paths.get(a[1]), aars = Paths.get(a[2]),
             classes = Paths.get(a[3]), out = Paths.get(a[4]);
        long t0 = System.currentTimeMillis();
        maxApi = Integer.parseInt(env("AAR_RES_MAX_API", "29"));
        String fw = env("ANDROID_FRAMEWORK_RES", "/usr/share/android-framework-res/framework-res.apk");
        if (!Files.exists(Paths.get(fw))) throw new IllegalStateException(fw + " missing: apt-get install aapt android-framework-res");
        Files.createDirectories(aars);
        Files.createDirectories(classes);
        Files.createDirectories(out);

        // 1 + 2: AARs
        List<Path> aarList = new ArrayList<>();
        if (Files.isDirectory(aarFiles))
            try (Stream<Path> s = Files.list(aarFiles)) { s.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(aarList::add); }
        Map<String, Path> pkgDir = new LinkedHashMap<>();     // AAR package -> unpacked dir
        List<Path> resDirs = new ArrayList<>();
        for (Path aar : aarList) {
            Path dir = aars.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
            if (!Files.exists(dir.resolve(".unpacked"))) {
                deleteTree(dir);
                unzip(aar, dir, n -> n.equals("classes.jar") || n.equals("AndroidManifest.xml") || n.equals("R.txt")
                        || (n.startsWith("libs/") && n.endsWith(".jar")) || n.startsWith("res/") || n.startsWith("assets/"));
                Files.createFile(dir.resolve(".unpacked"));
            }
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.sorted().forEach(jars::add); }
            for (Path j : jars)   // every run: a `mvn clean` or a recompile may have emptied target/classes
                unzip(j, classes, n -> !n.equals("META-INF/MANIFEST.MF") && !n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)") && !n.endsWith("module-info.class"));
            Path m = dir.resolve("AndroidManifest.xml");
            if (Files.exists(m)) {
                Matcher mm = PKG.matcher(Files.readString(m));
                if (mm.find()) pkgDir.putIfAbsent(mm.group(1), dir);
            }
            if (nonEmptyDir(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
        }

        // 3: resources
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Matcher am = PKG.matcher(Files.readString(manifest));
        if (!am.find()) throw new IllegalStateException("no package in " + manifest);
        String appPkg = am.group(1);
        pkgDir.remove(appPkg);
        Path appRes = base.resolve("src/main/res"), assets = base.resolve("src/main/assets");
        Path gen = out.resolve("gen"), rtxt = out.resolve("R.txt"), apk = out.resolve("resources.ap_");
        deleteTree(gen);
        Files.createDirectories(gen);

        {
            // compile each res dir once (an AAR's is cached beside it), then link; -R overlays: the later one wins,
            // so AARs first (reversed: the first AAR listed wins, as with aapt v1's -S order) and the app last
            List<Path> flats = new ArrayList<>();
            for (Path r : resDirs) {
                Path z = r.getParent().resolve("res-compiled.zip");
                if (!Files.exists(z)) run(List.of("aapt2", "compile", "--dir", withoutNewApiDirs(r).toString(), "-o", z.toString()), out);
                flats.add(z);
            }
            Collections.reverse(flats);
            if (nonEmptyDir(appRes)) {
                Path z = out.resolve("app-res-compiled.zip");
                Files.deleteIfExists(z);
                run(List.of("aapt2", "compile", "--dir", appRes.toString(), "-o", z.toString()), out);
                flats.add(z);
            }
            List<String> cmd = new ArrayList<>(List.of("aapt2", "link", "--auto-add-overlay", "--no-version-vectors",
                    "--manifest", manifest.toString(), "-I", fw, "--output-text-symbols", rtxt.toString(), "-o", apk.toString()));
            for (Path z : flats) { cmd.add("-R"); cmd.add(z.toString()); }
            if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
            run(cmd, out);
        }

        // R classes from the symbol table
        Map<String, String> all = readRtxt(rtxt);
        writeR(appPkg, all.values(), gen);
        int libs = 0;
        for (Map.Entry<String, Path> e : pkgDir.entrySet()) {
            Path lr = e.getValue().resolve("R.txt");
            Collection<String> lines;
            if (Files.exists(lr)) {
                Set<String> keys = readRtxt(lr).keySet();
                if (keys.isEmpty()) continue;                        // no resources: no R needed
                lines = keys.stream().filter(all::containsKey).map(all::get).collect(Collectors.toList());
            } else lines = all.values();                             // no R.txt: the whole table
            writeR(e.getKey(), lines, gen);
            libs++;
        }
        Files.copy(manifest, out.resolve("AndroidManifest.xml"), StandardCopyOption.REPLACE_EXISTING);
        for (String pkg : listFile(base.resolve("build/r-packages.txt"))) { writeR(pkg, all.values(), gen); libs++; }
        writeBuildConfig(appPkg, gen);
        copySources(base.resolve("src/main/java"), out.resolve("src"), new HashSet<>(listFile(a.length > 5 ? Paths.get(a[5]) : base.resolve("build/left-out.txt"))));
        System.out.printf("AndroidAars: %d AARs (%d with res), %d library R classes, %d res dirs above -v%d left out, %d ms%n",
                aarList.size(), resDirs.size(), libs, droppedDirs, maxApi, System.currentTimeMillis() - t0);
    }

    /** framework-res.apk is API 29: dirs qualified -v30+ may name platform resources it lacks (material 1.6 values-v31). */
    static Path withoutNewApiDirs(Path r) throws IOException {
        List<Path> drop = typeDirs(r).stream().filter(AndroidAars::tooNew).collect(Collectors.toList());
        if (drop.isEmpty()) return r;
        droppedDirs += drop.size();
        Path copy = r.getParent().resolve("res-filtered");
        deleteTree(copy);
        for (Path t : typeDirs(r)) if (!tooNew(t)) copyTree(t, copy.resolve(t.getFileName().toString()), false);
        return copy;
    }

    static boolean tooNew(Path typeDir) {
        Matcher v = API.matcher(typeDir.getFileName().toString());
        return v.find() && Integer.parseInt(v.group(1)) > maxApi;
    }

    /** "type name" -> line of an R.txt ("int anim abc_fade_in 0x7f010000", "int[] styleable X { ... }"). */
    static Map<String, String> readRtxt(Path p) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String l : Files.readAllLines(p)) {
            String[] f = l.split(" ", 4);
            if (f.length == 4) m.put(f[1] + " " + f[2], l);
        }
        return m;
    }

    static void writeR(String pkg, Collection<String> lines, Path gen) throws IOException {
        Map<String, StringBuilder> byType = new TreeMap<>();
        for (String l : lines) {
            String[] f = l.split(" ", 4);                  // int|int[]  type  name  value
            byType.computeIfAbsent(f[1], k -> new StringBuilder())
                  .append("    public static final ").append(f[0]).append(' ').append(f[2]).append(" = ").append(f[3]).append(";\n");
        }
        StringBuilder src = new StringBuilder("/* generated by tools/AndroidAars.java */\npackage ").append(pkg)
                .append(";\n\npublic final class R {\n  private R() {}\n");
        for (Map.Entry<String, StringBuilder> t : byType.entrySet())
            src.append("  public static final class ").append(t.getKey()).append(" {\n    private ").append(t.getKey())
               .append("() {}\n").append(t.getValue()).append("  }\n");
        src.append("}\n");
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, src);
    }

    static List<String> listFile(Path p) throws IOException {
        if (!Files.exists(p)) return List.of();
        return Files.readAllLines(p).stream().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).collect(Collectors.toList());
    }

    static void writeBuildConfig(String pkg, Path gen) throws IOException {
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("BuildConfig.java");
        Files.writeString(f, "/* generated by tools/AndroidAars.java */\npackage " + pkg + ";\n\npublic final class BuildConfig {\n"
                + "  public static final boolean DEBUG = true;\n  public static final String APPLICATION_ID = \"" + pkg + "\";\n"
                + "  /** isProduction for the bundled checkout SDK: a debug build talks to its sandbox */\n"
                + "  public static final Boolean cod_environment = false;\n}\n");
    }

    /** src/main/java less the left-out files, compiled from OUT/src while the tree has gaps. */
    static void copySources(Path from, Path to, Set<String> leftOut) throws IOException {
        deleteTree(to);
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String rel = from.relativize(p).toString().replace('\\', '/');
                if (leftOut.contains(rel)) continue;
                Path t = to.resolve(rel);
                Files.createDirectories(t.getParent());
                Files.copy(p, t);
            }
        }
    }

    static void run(List<String> cmd, Path out) throws Exception {
        Files.writeString(out.resolve("last-command.txt"), String.join(" \\\n  ", cmd) + "\n");
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) throw new IllegalStateException(cmd.get(0) + " failed (" + rc + "); command in " + out.resolve("last-command.txt"));
    }

    interface NameFilter { boolean accept(String name); }

    static void unzip(Path zip, Path dest, NameFilter filter) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || !filter.accept(n)) continue;
                Path t = dest.resolve(n).normalize();
                if (!t.startsWith(dest)) continue;   // zip-slip guard
                Files.createDirectories(t.getParent());
                Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static List<Path> typeDirs(Path res) throws IOException {
        try (Stream<Path> s = Files.list(res)) { return s.filter(Files::isDirectory).sorted().collect(Collectors.toList()); }
    }

    static boolean nonEmptyDir(Path p) throws IOException {
        if (!Files.isDirectory(p)) return false;
        try (Stream<Path> s = Files.list(p)) { return s.findAny().isPresent(); }
    }

    static void copyTree(Path from, Path to, boolean replace) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.collect(Collectors.toList())) {
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else if (replace) Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING); else Files.copy(p, t);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }

    static String env(String k, String d) { String v = System.getenv(k); return v == null || v.isEmpty() ? d : v; }
}
