// Build step run by Maven (exec, generate-sources): unpacks the AARs, puts their classes into the
// output folder, patches their resources for Debian's aapt v1, runs aapt to make the app's R and the
// resource package, writes an R class per library package with the app's ids, and writes the files
// Robolectric reads (test_config.properties, robolectric-deps.properties).
// Usage: java build/PrepareAndroid.java <basedir> <buildDir> <framework-res.apk> <android-all.jar>
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class PrepareAndroid {
    /**
     * The app's own package. It is written as Robolectric's custom package, and writeLibraryRs
     * skips any library whose manifest declares this same package.
     */
    static final String APP_PACKAGE = "com.vellerex.intrudercatcher";

    /**
     * Order matters here. The AARs are unpacked and patched before aapt is handed their
     * res-patched folders, and writeLibraryRs reads the R.txt that aapt writes, so it must run
     * after aapt.
     */
    public static void main(String[] args) throws Exception {
        // args[0] is the project base and args[1] the build folder. args[2] is passed to aapt as
        // -I, and args[3] is written into robolectric-deps.properties. Fewer than four arguments
        // throws ArrayIndexOutOfBoundsException.
        Path base = Paths.get(args[0]), build = Paths.get(args[1]);
        Path classes = build.resolve("classes"), rDir = build.resolve("generated-sources/r");
        Path appRes = base.resolve("src/main/res"), manifest = base.resolve("src/main/AndroidManifest.xml");
        Files.createDirectories(classes);
        List<Path> libs = new ArrayList<>();
        try (Stream<Path> s = Files.list(build.resolve("aars"))) {
            // The AARs are sorted by file name, so they are unpacked and handed to aapt as -S
            // folders in the same order on every run.
            for (Path aar : s.sorted().collect(Collectors.toList())) {
                // Each AAR is unpacked into aar/<name without .aar>; for example aars/foo-1.0.aar
                // goes to aar/foo-1.0.
                Path dir = build.resolve("aar").resolve(aar.getFileName().toString().replace(".aar", ""));
                unzip(aar, dir);
                // Every AAR's classes.jar is unpacked into the one shared classes folder. A later
                // AAR's entry with the same name overwrites an earlier one.
                if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), classes);
                // A library is added to libs even without res, so writeLibraryRs still looks at
                // its R.txt and manifest.
                if (Files.exists(dir.resolve("res"))) patchTree(dir.resolve("res"), dir.resolve("res-patched"));
                libs.add(dir);
            }
        }
        Path apk = build.resolve("resources.ap_"), symbols = build.resolve("aapt");
        Files.createDirectories(rDir);
        Files.createDirectories(symbols);
        // -f overwrites old output and -m makes package folders under the -J folder.
        // --auto-add-overlay lets the extra -S folders add resources the app's own res does not
        // have. --output-text-symbols writes R.txt into the aapt folder, and the app's res is the
        // first -S.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", args[2], "-J", rDir.toString(),
                "--output-text-symbols", symbols.toString(), "-F", apk.toString(), "-S", appRes.toString()));
        for (Path lib : libs) {
            if (Files.exists(lib.resolve("res-patched"))) { cmd.add("-S"); cmd.add(lib.resolve("res-patched").toString()); }
        }
        // inheritIO sends aapt's output to the Maven log. A non-zero exit stops the build before
        // any R class or properties file is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        writeLibraryRs(libs, symbols.resolve("R.txt"), rDir);
        Path testRes = build.resolve("generated-test-resources/android");
        Files.createDirectories(testRes.resolve("com/android/tools"));
        write(testRes.resolve("com/android/tools/test_config.properties"),
                "android_resource_apk=" + apk + "\nandroid_merged_manifest=" + manifest
                        + "\nandroid_custom_package=" + APP_PACKAGE + "\n");
        // The colons in the key are escaped because an unescaped colon separates key from value in
        // a properties file. The line maps that Robolectric artifact to the jar given in args[3].
        write(testRes.resolve("robolectric-deps.properties"),
                "org.robolectric\\:android-all\\:15-robolectric-14663667-2=" + args[3] + "\n");
    }

    // One R class per library package, holding the symbols of the library's R.txt with the app's ids.
    static void writeLibraryRs(List<Path> libs, Path appSymbols, Path rDir) throws IOException {
        // Each R.txt line is "javaType type name value", split into at most four fields so a
        // styleable value like "{ 0x7f010001, 0x7f010002 }" stays whole. For example "int[]
        // styleable Foo { 0x7f010001 }" maps key "styleable Foo" to "int[] { 0x7f010001 }".
        // Shorter lines are skipped.
        Map<String, String> ids = new HashMap<>();
        for (String line : Files.readAllLines(appSymbols)) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) ids.put(f[1] + " " + f[2], f[0] + " " + f[3]);
        }
        // Sorted maps and sets keep the output stable and put all keys of one type next to each
        // other. The class-grouping loop below depends on that.
        Map<String, Set<String>> packages = new TreeMap<>();
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        for (Path lib : libs) {
            if (!Files.exists(lib.resolve("R.txt")) || !Files.exists(lib.resolve("AndroidManifest.xml"))) continue;
            // The manifest is decoded with the platform default charset, and only the first
            // package="..." attribute is used.
            Matcher m = pkg.matcher(new String(Files.readAllBytes(lib.resolve("AndroidManifest.xml"))));
            if (!m.find() || m.group(1).equals(APP_PACKAGE)) continue;
            // Two AARs with the same package share one set and give one R class.
            Set<String> keys = packages.computeIfAbsent(m.group(1), k -> new TreeSet<>());
            for (String line : Files.readAllLines(lib.resolve("R.txt"))) {
                String[] f = line.split(" ", 4);
                // A library symbol is kept only if the app's R.txt also has it, and its Java type
                // and value are taken from the app's table.
                if (f.length == 4 && ids.containsKey(f[1] + " " + f[2])) keys.add(f[1] + " " + f[2]);
            }
        }
        for (Map.Entry<String, Set<String>> e : packages.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\npublic final class R {\n");
            // open is the inner class now being written. A new type closes it and opens the next,
            // so keys "attr a", "attr b", "id c" give class attr {a, b} followed by class id {c}.
            String open = null;
            for (String key : e.getValue()) {
                String[] k = key.split(" ");
                if (!k[0].equals(open)) {
                    if (open != null) sb.append("}\n");
                    sb.append("public static final class ").append(k[0]).append(" {\n");
                    open = k[0];
                }
                String[] v = ids.get(key).split(" ", 2);
                sb.append("public static final ").append(v[0]).append(' ').append(k[1]).append(" = ")
                        .append(v[1]).append(";\n");
            }
            // This closes the last inner class. A package with no kept symbols still gets an empty
            // R class.
            if (open != null) sb.append("}\n");
            // For example, package androidx.core is written to <rDir>/androidx/core/R.java.
            Path out = rDir.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            write(out, sb.append("}\n").toString());
        }
    }

    // aapt v1 rejects some newer resource syntax of the AARs: a patched copy of each res folder.
    static void patchTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // The file keeps its path below the folder, so res/values/values.xml becomes
                // res-patched/values/values.xml.
                Path out = to.resolve(from.relativize(p).toString());
                Files.createDirectories(out.getParent());
                // Files that are not XML, such as images, are copied byte for byte.
                if (!p.toString().endsWith(".xml")) { Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING); continue; }
                String x = new String(Files.readAllBytes(p), "UTF-8");
                // The rewrites run in this order. A self-closing <id name="x"/> becomes <item
                // type="id" name="x"/>. The format attribute is removed from <attr> elements
                // naming an android: attribute, whether it comes after or before the name. A
                // percentage dimen becomes a fraction item, so <dimen name="w">50%</dimen> becomes
                // <item name="w" type="fraction">50%</item>.
                x = x.replaceAll("<id name=(\"[^\"]*\")\\s*/>", "<item type=\"id\" name=$1/>")
                        .replaceAll("(<attr name=\"android:[^\"]*\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1")
                        .replaceAll("<dimen name=(\"[^\"]*\")>(-?[0-9.]+%)</dimen>", "<item name=$1 type=\"fraction\">$2</item>");
                // This applies only in folders whose names start with layout. A quoted "@id/title"
                // becomes "@+id/title", so the layout itself declares that id.
                if (p.getParent().getFileName().toString().startsWith("layout")) x = x.replace("\"@id/", "\"@+id/");
                write(out, x);
            }
        }
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip.toFile()))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // normalize folds "." and ".." parts of the entry name into the path.
                Path out = to.resolve(e.getName()).normalize();
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                // Copying from the ZipInputStream reads only the current entry, up to its end.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void write(Path p, String text) throws IOException {
        // Files.write with no options creates the file, or truncates an existing one.
        Files.write(p, text.getBytes("UTF-8"));
    }
}
