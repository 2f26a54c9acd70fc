/*
 * Builds the resource side of an Android test build from library AARs. main unpacks each AAR,
 * passes its res/ through fixRes and aapt2 compile, links all compiled zips with the project's own
 * resources, then copies the generated R.java files and patches them with addRuntimeAttrs. Two
 * static sets are shared state: frameworkAttrs, filled by readFrameworkAttrs, decides what fixRes
 * and replaceUnknown keep; droppedStyleableAttrs, filled by fixRes, is saved to disk so runs that
 * skip unpacking can still patch R. A stamp file makes the unpack and compile steps run only once.
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven in generate-sources: unpacks every AAR in target/aars (classes into
 * target/classes), makes its res/ fit for Debian's aapt2, compiles it and the project's own
 * resources (src/main/res, stubs/res), and links them into target/resources.ap_ with R classes in
 * target/generated-sources/r, leaving out the packages whose R the project ships.
 * Usage: java tools/AarPrep.java TARGET_DIR FRAMEWORK_RES_APK EXTRA_PACKAGES(colon separated)
 */
public class AarPrep {
    /**
     * Set once from args[0] in main and used only there.
     */
    static Path target;
    /**
     * Filled only on a fresh run; fixRes and replaceUnknown, its only readers, also run only then.
     */
    static Set<String> frameworkAttrs = new HashSet<>();

    public static void main(String[] args) throws Exception {
        target = Paths.get(args[0]);
        String framework = args[1];
        Path classes = target.resolve("classes");
        Path work = target.resolve("aar-work");
        Path flats = target.resolve("aar-flat");
        Files.createDirectories(classes);
        Files.createDirectories(flats);
        // While this file exists, AARs are not unpacked, fixed or compiled again; their earlier
        // outputs under aar-work and aar-flat are reused.
        Path stamp = target.resolve("aar-work/.done");
        List<Path> aars;
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            // Sorting fixes the order of classes extraction, the package list and the -R arguments
            // from run to run.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        List<String> packages = new ArrayList<>();
        List<Path> libZips = new ArrayList<>();
        boolean fresh = !Files.exists(stamp);
        if (fresh) {
            readFrameworkAttrs(framework);
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = work.resolve(name);
            Path zip = flats.resolve(name + ".zip");
            if (fresh) {
                unzip(aar, dir);
                Path jar = dir.resolve("classes.jar");
                // Entries are copied with REPLACE_EXISTING, so when two jars hold the same path,
                // the one from the later AAR in sorted order wins.
                if (Files.exists(jar)) unzipClasses(jar, classes);
                Path libs = dir.resolve("libs");
                if (Files.isDirectory(libs)) {
                    try (Stream<Path> s = Files.list(libs)) {
                        for (Path l : s.collect(Collectors.toList())) unzipClasses(l, classes);
                    }
                }
            }
            // Read on every run, not only fresh ones, because the package list feeds
            // --extra-packages on each link.
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find()) packages.add(m.group(1));
            }
            Path res = dir.resolve("res");
            // A res/ that holds only empty folders is skipped, so no zip is compiled or passed to
            // the link for it.
            if (Files.isDirectory(res) && hasFiles(res)) {
                if (fresh) {
                    Path fixed = dir.resolve("res-fixed");
                    fixRes(res, fixed);
                    run("aapt2", "compile", "--dir", fixed.toString(), "-o", zip.toString());
                }
                // On a stamped run this zip is assumed to exist from the fresh run that compiled
                // it.
                libZips.add(zip);
            }
        }
        Path dropped = target.resolve("aar-work/.dropped-attrs");
        // Saved because fixRes, which fills the set, runs only on a fresh run; later runs reload
        // it here.
        if (fresh) Files.write(dropped, droppedStyleableAttrs);
        else if (Files.exists(dropped)) droppedStyleableAttrs.addAll(Files.readAllLines(dropped));
        // Written last, so a failure part way through leaves the next run fresh.
        if (fresh) Files.writeString(stamp, "ok");

        List<String> link = new ArrayList<>(List.of("aapt2", "link", "-o", target.resolve("resources.ap_").toString(),
                "-I", framework, "--manifest", "src/main/AndroidManifest.xml", "--auto-add-overlay",
                "--java", target.resolve("r-all").toString()));
        // Robolectric reads assets from the linked resource APK.
        if (Files.isDirectory(Paths.get("src/main/assets"))) { link.add("-A"); link.add("src/main/assets"); }
        for (Path z : libZips) { link.add("-R"); link.add(z.toString()); }
        // Unlike the AAR zips, the project's own resources are recompiled on every run, after the
        // library zips, so they come later among the -R arguments.
        for (String own : List.of("stubs/res", "src/main/res")) {
            if (Files.isDirectory(Paths.get(own)) && hasFiles(Paths.get(own))) {
                Path z = flats.resolve(own.replace('/', '_') + ".zip");
                // Removed first so nothing from an earlier compile is left in the zip.
                Files.deleteIfExists(z);
                run("aapt2", "compile", "--dir", own, "-o", z.toString());
                link.add("-R");
                link.add(z.toString());
            }
        }
        // The TreeSet drops duplicate packages and sorts them; args[2] adds colon-separated names.
        Set<String> extra = new TreeSet<>(packages);
        if (args.length > 2 && !args[2].isBlank()) extra.addAll(Arrays.asList(args[2].split(":")));
        link.add("--extra-packages");
        link.add(String.join(":", extra));
        // Cleared so R.java files for packages no longer linked do not survive into the copy
        // below.
        deleteTree(target.resolve("r-all"));
        Files.createDirectories(target.resolve("r-all"));
        run(link.toArray(new String[0]));

        // Copy the generated R classes, except for packages whose R the project ships itself.
        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        try (Stream<Path> s = Files.walk(target.resolve("r-all"))) {
            for (Path r : s.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList())) {
                Path rel = target.resolve("r-all").relativize(r);
                Path pkgDir = Paths.get("src/main/java").resolve(rel.getParent());
                if (shipsR(pkgDir)) continue;
                Path out = gen.resolve(rel);
                Files.createDirectories(out.getParent());
                // args[3], when given, is the path of the android-all jar that addRuntimeAttrs
                // reads ids from.
                Files.writeString(out, addRuntimeAttrs(Files.readString(r), args.length > 3 ? args[3] : null));
            }
        }
    }

    /**
     * Puts back into each styleable the android: attrs dropped for aapt2 (API 29), with the ids the
     * runtime's android.R.attr gives, so library code reading e.g. ColorStateListItem_android_lStar runs.
     */
    static String addRuntimeAttrs(String r, String androidAll) throws Exception {
        if (androidAll == null || droppedStyleableAttrs.isEmpty()) return r;
        // The null parent makes the loader find android.R$attr only in the given jar.
        Class<?> attrs = new URLClassLoader(new URL[]{Paths.get(androidAll).toUri().toURL()}, null).loadClass("android.R$attr");
        for (String pair : droppedStyleableAttrs) {
            // A pair such as Foo.Bar:lStar gives the field name Foo_Bar and the attr lStar.
            String s = pair.split(":")[0].replace('.', '_'), attr = pair.split(":")[1];
            Matcher a = Pattern.compile("int\\[] " + s + "=\\{([^}]*)}").matcher(r);
            // Skips styleables absent from this R, and ones that already have the index constant.
            if (!a.find() || r.contains(" " + s + "_android_" + attr + "=")) continue;
            List<Integer> ids = new ArrayList<>();
            // Integer.decode reads the hex literals aapt2 writes.
            for (String v : a.group(1).split(",")) if (!v.isBlank()) ids.add(Integer.decode(v.trim()));
            List<Integer> sorted = new ArrayList<>(ids);
            // The runtime id is merged in and the array sorted, as styleable arrays are ordered by
            // id and the index constants point into that order.
            sorted.add(attrs.getField(attr).getInt(null));
            Collections.sort(sorted);
            StringBuilder arr = new StringBuilder();
            for (int id : sorted) arr.append(arr.length() == 0 ? "" : ", ").append(String.format("0x%08x", id));
            r = r.substring(0, a.start(1)) + "\n      " + arr + "\n    " + r.substring(a.end(1));
            // Each old index i stood for ids.get(i); its new value is that id's position in
            // sorted. Example: ids {0x10, 0x30} plus 0x20 gives {0x10, 0x20, 0x30}, so a constant
            // 1 becomes 2, and the new attr's constant is 1.
            Matcher f = Pattern.compile("int " + s + "_(\\w+)=(\\d+);").matcher(r);
            StringBuilder sb = new StringBuilder();
            while (f.find()) f.appendReplacement(sb, "int " + s + "_" + f.group(1) + "=" + sorted.indexOf(ids.get(Integer.parseInt(f.group(2)))) + ";");
            f.appendTail(sb);
            // Declares the new index constant just before the array it indexes.
            r = sb.toString().replace("int[] " + s + "={", "int " + s + "_android_" + attr + "="
                    + sorted.indexOf(attrs.getField(attr).getInt(null)) + ";\n    public static final int[] " + s + "={");
        }
        return r;
    }

    /**
     * True when the package folder holds R.java or a nested-class file such as R$id.java.
     */
    static boolean shipsR(Path pkgDir) throws IOException {
        if (!Files.isDirectory(pkgDir)) return false;
        try (Stream<Path> s = Files.list(pkgDir)) {
            return s.anyMatch(p -> p.getFileName().toString().matches("R(\\$\\w+)?\\.java"));
        }
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    static void readFrameworkAttrs(String framework) throws Exception {
        // Errors are merged into the output, and all output is read before waitFor so the process
        // cannot block on a full pipe.
        Process p = new ProcessBuilder("aapt2", "dump", "resources", framework).redirectErrorStream(true).start();
        // Keeps the names of attr resources whose ids begin 0x0101.
        Pattern attr = Pattern.compile("resource 0x0101\\w+ attr/(\\w+)");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                Matcher m = attr.matcher(line);
                if (m.find()) frameworkAttrs.add(m.group(1));
            }
        }
        if (p.waitFor() != 0) throw new IllegalStateException("failed: aapt2 dump resources " + framework);
    }

    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    /**
     * The leading whitespace is part of the match, so removing an attribute leaves no extra space.
     */
    static final Pattern ANDROID_ATTR = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"");
    /**
     * Matches both self-closing style items and items with a body.
     */
    static final Pattern ANDROID_ITEM = Pattern.compile("<item\\s+name=\"android:(\\w+)\"[^>]*?(/>|>.*?</item>)", Pattern.DOTALL);
    static final Pattern ANDROID_DECL = Pattern.compile("<attr\\s+name=\"android:(\\w+)\"\\s*/>");
    static final Pattern STYLEABLE = Pattern.compile("<declare-styleable\\s+name=\"([^\"]+)\"\\s*>(.*?)</declare-styleable>", Pattern.DOTALL);
    /** "Styleable:attr" pairs whose android: attr API 29 lacks; the runtime (android-all) has them. */
    static Set<String> droppedStyleableAttrs = new TreeSet<>();

    /** Copies res/ leaving out -v30+ folders, macros inlined, and android: attributes API 29 lacks dropped. */
    static void fixRes(Path res, Path out) throws IOException {
        // All macros are gathered before any file is written, since a file can use a macro defined
        // in another file.
        Map<String, String> macros = new HashMap<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path f : files) {
            if (f.toString().endsWith(".xml")) {
                Matcher m = MACRO.matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
        for (Path f : files) {
            String folder = f.getParent().getFileName().toString();
            Matcher v = Pattern.compile("-v(\\d+)").matcher(folder);
            // A folder like values-night-v31 is left out; the first -v number in the folder name
            // decides.
            if (v.find() && Integer.parseInt(v.group(1)) >= 30) continue;
            Path dest = out.resolve(res.relativize(f));
            Files.createDirectories(dest.getParent());
            if (!f.toString().endsWith(".xml")) {
                Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
                continue;
            }
            String text = Files.readString(f);
            // Definitions are removed; only their uses are inlined.
            text = MACRO.matcher(text).replaceAll("");
            // Up to three passes let macros whose bodies name other macros resolve; a use is
            // replaced only when it ends at a closing quote or a tag start.
            for (int i = 0; i < 3 && text.contains("@macro/"); i++) {
                for (Map.Entry<String, String> e : macros.entrySet()) {
                    text = text.replace("@macro/" + e.getKey() + "<", e.getValue() + "<")
                            .replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"");
                }
            }
            text = replaceUnknown(text, ANDROID_ATTR, 1, "");
            text = replaceUnknown(text, ANDROID_ITEM, 1, "");
            Matcher ds = STYLEABLE.matcher(text);
            while (ds.find()) {
                Matcher d = ANDROID_DECL.matcher(ds.group(2));
                while (d.find()) if (!frameworkAttrs.contains(d.group(1))) droppedStyleableAttrs.add(ds.group(1) + ":" + d.group(1));
            }
            text = replaceUnknown(text, ANDROID_DECL, 1, "");
            Files.writeString(dest, text);
        }
    }

    /**
     * Keeps each match whose group names a framework attr and puts with in place of the rest;
     * quoteReplacement keeps $ and \ in the kept text literal.
     */
    static String replaceUnknown(String text, Pattern p, int group, String with) {
        Matcher m = p.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            boolean known = frameworkAttrs.contains(m.group(group));
            m.appendReplacement(sb, Matcher.quoteReplacement(known ? m.group() : with));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static void unzip(Path zip, Path dir) throws IOException {
        // The work folder is cleared first so files from an earlier unpack do not mix with the new
        // one.
        deleteTree(dir);
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                if (e.isDirectory()) continue;
                Path out = dir.resolve(e.getName()).normalize();
                // Entries whose path would land outside dir after normalizing are skipped.
                if (!out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzipClasses(Path jar, Path classes) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                String n = e.getName();
                // The jar's manifest and signature files describe that jar, not the merged classes
                // folder, so they are not copied.
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/.*\\.(SF|RSA|DSA)")) continue;
                Path out = classes.resolve(n).normalize();
                if (!out.startsWith(classes)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void run(String... cmd) throws Exception {
        // The tool's output goes straight to this process's console.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        String joined = String.join(" ", cmd);
        // The command in the message is cut to 200 characters, as the link command can be very
        // long.
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + joined.substring(0, Math.min(200, joined.length())));
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order deletes children before their parent, so each folder is empty
            // when deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
