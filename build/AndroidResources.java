/*
 * Reads the two AAR lists, then handles each AAR once: its classes.jar is unpacked onto the main
 * or test class path, and a main AAR also has its res/ folder and R.txt extracted. Only after
 * every resource folder is collected and patched by fixIdTags can aapt link them in one run.
 * aapt's symbol table then gives the final ids, which writeR copies into each library package's R.
 * The properties file is written last and points at the manifest, the linked resources.ap_ and the
 * app package.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step for the Android parts that Maven can't do: puts each AAR's classes on the class
 * path (unzipped into target/classes, test-only AARs into target/test-classes), links the app's
 * and the AARs' resources with aapt into target/resources.ap_, writes the app's R and one R per
 * library package, and writes the test_config.properties that Robolectric reads.
 * Arguments: the project folder, the build folder and the framework-res.apk to link against.
 */
public class AndroidResources {
    /**
     * find() takes the first package="..." anywhere in the text, so the attribute's place in the
     * manifest does not matter.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    /**
     * Splits an R.txt line into kind, type, name and the rest; "int string app_name 0x7f0b0001"
     * gives int, string, app_name, 0x7f0b0001, and an int[] styleable line keeps its braces in
     * group 4.
     */
    static final Pattern SYMBOL = Pattern.compile("^(int(?:\\[\\])?) (\\w+) (\\w+) (.*)$");

    public static void main(String[] args) throws Exception {
        Path project = Path.of(args[0]).toAbsolutePath();
        Path target = Path.of(args[1]).toAbsolutePath();
        Path frameworkRes = Path.of(args[2]);
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Path aarDir = target.resolve("aar");
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);

        Set<String> mainAars = readList(target.resolve("aars-main.txt"));
        Set<String> allAars = readList(target.resolve("aars-test.txt"));
        allAars.addAll(mainAars);

        List<String> resDirs = new ArrayList<>();
        Map<String, Path> libraryRTxt = new LinkedHashMap<>();
        for (String aar : allAars) {
            Path jar = Path.of(aar);
            String name = jar.getFileName().toString().replaceAll("\\.aar$", "");
            Path out = aarDir.resolve(name);
            boolean main = mainAars.contains(aar);
            try (ZipFile zip = new ZipFile(jar.toFile())) {
                ZipEntry classesJar = zip.getEntry("classes.jar");
                if (classesJar != null) {
                    // ZipFile only opens files on disk, so the nested classes.jar is copied out to
                    // a temporary file before unzipping.
                    Path tmp = Files.createTempFile("classes", ".jar");
                    try (InputStream in = zip.getInputStream(classesJar)) {
                        Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
                    }
                    unzip(tmp, main ? classes : testClasses, "");
                    Files.delete(tmp);
                }
                if (!main) {
                    continue;
                }
                unzip(jar, out, "res/");
                ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
                ZipEntry rTxt = zip.getEntry("R.txt");
                // getSize is -1 when the size is unknown and 0 for an empty R.txt, and both skip
                // the library's R.
                if (manifest != null && rTxt != null && rTxt.getSize() > 0) {
                    String text = new String(zip.getInputStream(manifest).readAllBytes(), StandardCharsets.UTF_8);
                    Matcher m = PACKAGE.matcher(text);
                    if (m.find()) {
                        Path r = out.resolve("R.txt");
                        Files.createDirectories(out);
                        try (InputStream in = zip.getInputStream(rTxt)) {
                            Files.copy(in, r, StandardCopyOption.REPLACE_EXISTING);
                        }
                        // When two AARs declare the same package, the first in list order keeps
                        // its R.txt.
                        libraryRTxt.merge(m.group(1), r, (a, b) -> a);
                    }
                }
            }
            Path res = out.resolve("res");
            if (Files.isDirectory(res)) {
                // This must run before aapt, which reads these XML files.
                fixIdTags(res);
                resDirs.add(res.toString());
            }
        }

        Path symbols = target.resolve("symbols");
        Files.createDirectories(rDir);
        Files.createDirectories(symbols);
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes.toString(), "-J", rDir.toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "--output-text-symbols", symbols.toString(),
                "-S", project.resolve("src/main/res").toString()));
        for (String res : resDirs) {
            aapt.add("-S");
            aapt.add(res);
        }
        Path assets = project.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            aapt.add("-A");
            aapt.add(assets.toString());
        }
        Path log = target.resolve("aapt.log");
        // aapt output and errors both go to aapt.log, which is printed only when the exit code is
        // not zero.
        Process p = new ProcessBuilder(aapt).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        if (p.waitFor() != 0) {
            System.out.println(Files.readString(log));
            throw new IllegalStateException("aapt failed");
        }

        String appPackage = appPackage(project.resolve("src/main/AndroidManifest.xml"));
        Map<String, String> merged = new LinkedHashMap<>();
        // The merged map is keyed by "type name", for example "string app_name", and holds aapt's
        // full line. A repeated key keeps the later line.
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            Matcher m = SYMBOL.matcher(line);
            if (m.matches()) {
                merged.put(m.group(2) + " " + m.group(3), line);
            }
        }
        for (Map.Entry<String, Path> lib : libraryRTxt.entrySet()) {
            // aapt already wrote the R for the app's own package through -J, so a library with the
            // same package gets no second R.java.
            if (!lib.getKey().equals(appPackage)) {
                writeR(rDir, lib.getKey(), Files.readAllLines(lib.getValue()), merged);
            }
        }

        // Placed under test-classes so that it is on the test class path.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + appPackage + "\n");
    }

    /**
     * Entries are split on the platform path separator (':' or ';') and trimmed, and blank entries
     * are dropped. The set keeps the order the entries are read in.
     */
    static Set<String> readList(Path file) throws IOException {
        Set<String> out = new LinkedHashSet<>();
        if (Files.exists(file)) {
            for (String s : Files.readString(file).trim().split(java.io.File.pathSeparator)) {
                if (!s.isBlank()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    static String appPackage(Path manifest) throws IOException {
        Matcher m = PACKAGE.matcher(Files.readString(manifest));
        // A manifest without a package attribute stops the build here.
        if (!m.find()) {
            throw new IllegalStateException("no package in " + manifest);
        }
        return m.group(1);
    }

    static void unzip(Path zipFile, Path out, String prefix) throws IOException {
        try (ZipFile zip = new ZipFile(zipFile.toFile())) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                // The && binds before ||, so the META-INF test applies only with a prefix. Entry
                // names keep their prefix, so "res/values/a.xml" lands at out/res/values/a.xml.
                if (e.isDirectory() || !e.getName().startsWith(prefix) || e.getName().startsWith("META-INF/")
                        && !prefix.isEmpty()) {
                    continue;
                }
                // Without a prefix, META-INF is skipped except for META-INF/services, so
                // ServiceLoader registrations still reach the class path.
                if (prefix.isEmpty() && e.getName().startsWith("META-INF/") && !e.getName().startsWith("META-INF/services/")) {
                    continue;
                }
                Path dest = out.resolve(e.getName());
                Files.createDirectories(dest.getParent());
                try (InputStream in = zip.getInputStream(e)) {
                    Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** aapt v1 rejects {@code <id name="x"/>}; {@code <item type="id" name="x"/>} is the same resource. */
    static void fixIdTags(Path res) throws IOException {
        try (var files = Files.walk(res)) {
            // Walks every nested folder, and only files whose contents change are written back.
            // The text is a regex with no special characters, and it matches only "<id name=" with
            // one space.
            for (Path f : (Iterable<Path>) files.filter(x -> x.toString().endsWith(".xml"))::iterator) {
                String text = Files.readString(f);
                String fixed = text.replaceAll("<id name=", "<item type=\"id\" name=");
                if (!fixed.equals(text)) {
                    Files.writeString(f, fixed);
                }
            }
        }
    }

    /** One R class for a library package: its own symbols, with the values that aapt gave the app. */
    static void writeR(Path rDir, String pkg, List<String> symbols, Map<String, String> merged) throws IOException {
        // Types keep the order in which they first appear in the library's R.txt, and each becomes
        // one nested class.
        Map<String, StringBuilder> types = new LinkedHashMap<>();
        for (String line : symbols) {
            Matcher m = SYMBOL.matcher(line);
            if (!m.matches()) {
                continue;
            }
            String linked = merged.get(m.group(2) + " " + m.group(3));
            // Symbols the library lists but aapt did not link are left out of its R.
            if (linked == null) {
                continue;
            }
            Matcher v = SYMBOL.matcher(linked);
            // matches() must run before group(). Each value in merged came from a line that
            // matched SYMBOL, so the call succeeds.
            v.matches();
            // The kind and value come from aapt's line rather than the library's. "{ 0x7f010001,
            // 0x7f010002 }" becomes "0x7f010001, 0x7f010002" and is wrapped again as "{
            // 0x7f010001, 0x7f010002 }", while a plain int such as 0x7f0b0001 stays as it is.
            String value = v.group(4).replace("{", "").replace("}", "").trim();
            if (v.group(1).equals("int[]")) {
                value = "{ " + value + " }";
            }
            types.computeIfAbsent(m.group(2), k -> new StringBuilder())
                    .append("    public static ").append(v.group(1)).append(' ').append(m.group(3))
                    .append(" = ").append(value).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        }
        src.append("}\n");
        // Package com.example.lib gives rDir/com/example/lib/R.java.
        Path file = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, src.toString());
    }
}
