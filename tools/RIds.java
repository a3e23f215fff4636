// Single-file Java program (run with `java tools/RIds.java ...`, JDK 11+).
//   gen    <R.java> <public.xml out> <res dir>...  : write aapt <public> entries pinning each R.java id that res/ defines
//   verify <hand R.java> <aapt R.java>             : fail unless aapt's generated R carries exactly the same values
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

public class RIds {
    static final Pattern TOKEN = Pattern.compile(
        "class\\s+(\\w+)\\s*\\{"                                      // 1: class name
        + "|int\\s*\\[\\s*\\]\\s*(\\w+)\\s*=\\s*(?:new\\s+int\\s*\\[\\s*\\]\\s*)?\\{([^}]*)\\}\\s*;"   // 2,3: int[] name = [new int[]] {...};
        + "|int\\s+(\\w+)\\s*=\\s*(-?(?:0[xX][0-9a-fA-F]+|\\d+))\\s*;" // 4,5: int name = value;
        + "|(\\})");                                                   // 6: closing brace

    /** "type/name" -> value ("styleable/X" -> "[a, b]" for arrays). Order kept. */
    static Map<String, String> parse(Path file) throws Exception {
        String src = Files.readString(file)
            .replaceAll("(?s)/\\*.*?\\*/", " ").replaceAll("//[^\\n]*", " ");
        Map<String, String> out = new LinkedHashMap<>();
        Deque<String> classes = new ArrayDeque<>();
        Matcher m = TOKEN.matcher(src);
        while (m.find()) {
            if (m.group(1) != null) classes.push(m.group(1));
            else if (m.group(6) != null) { if (!classes.isEmpty()) classes.pop(); }
            else if (m.group(2) != null) {
                List<Long> vals = new ArrayList<>();
                for (String v : m.group(3).split(",")) if (!v.isBlank()) vals.add(num(v.trim()));
                out.put(classes.peek() + "/" + m.group(2), vals.toString());
            } else {
                out.put(classes.peek() + "/" + m.group(4), String.valueOf(num(m.group(5))));
            }
        }
        return out;
    }

    static long num(String s) {
        return s.startsWith("0x") || s.startsWith("0X") ? Long.parseLong(s.substring(2), 16) : Long.parseLong(s);
    }

    /** "type/name" (R field form) of every resource that the res dirs define; layouts' @+id are pinned anyway. */
    static final Set<String> DEFINED = new HashSet<>();

    /** R field names have '.' mangled to '_'; recover the real resource name from the res dirs. */
    static Map<String, String> realNames(List<Path> resDirs) throws Exception {
        Map<String, String> real = new HashMap<>();
        Pattern valuesTag = Pattern.compile("<(string-array|integer-array|array|item|attr|string|color|dimen|style|bool|integer|drawable)\\s[^>]*?\\bname\\s*=\\s*\"([^\"]+)\"([^>]*)>");
        Pattern nameAttr = Pattern.compile("<(\\w[\\w-]*)\\s[^>]*?\\bname\\s*=\\s*\"([^\"]+)\"");
        for (Path res : resDirs) {
            try (var files = Files.walk(res)) {
                for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    String dir = f.getParent().getFileName().toString();
                    String base = f.getFileName().toString();
                    if (dir.startsWith("values")) {
                        Matcher v = valuesTag.matcher(Files.readString(f));
                        while (v.find()) {
                            String type = v.group(1).endsWith("array") ? "array" : v.group(1);
                            Matcher t = Pattern.compile("type\\s*=\\s*\"(\\w+)\"").matcher(v.group(3));
                            if (type.equals("item") && t.find()) type = t.group(1);
                            DEFINED.add(type + "/" + v.group(2).replace('.', '_'));
                        }
                        Matcher m = nameAttr.matcher(Files.readString(f));
                        while (m.find()) if (m.group(2).contains(".")) real.put(m.group(2).replace('.', '_'), m.group(2));
                    } else {
                        String n = base.endsWith(".9.png") ? base.substring(0, base.length() - 6) : base.replaceFirst("\\.[^.]*$", "");
                        DEFINED.add(dir.replaceFirst("-.*", "") + "/" + n.replace('.', '_'));
                        if (n.contains(".")) real.put(n.replace('.', '_'), n);
                    }
                }
            }
        }
        return real;
    }

    public static void main(String[] a) throws Exception {
        if (a.length >= 3 && a[0].equals("gen")) {
            Map<String, String> ids = parse(Paths.get(a[1]));
            List<Path> resDirs = new ArrayList<>();
            for (int i = 3; i < a.length; i++) resDirs.add(Paths.get(a[i]));
            Map<String, String> real = realNames(resDirs);
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<!-- GENERATED at build time from " + a[1] + " by tools/RIds.java. Do not edit. -->\n<resources>\n");
            int n = 0;
            for (var e : ids.entrySet()) {
                String type = e.getKey().substring(0, e.getKey().indexOf('/'));
                String name = e.getKey().substring(type.length() + 1);
                if (type.equals("styleable")) continue;  // not a resource type: arrays follow from attr ids
                if (!type.equals("id") && !DEFINED.contains(e.getKey())) continue;  // aapt fails on a public that res/ lacks
                // aapt checks <public> before it sees layouts' @+id, so ids must be defined in values too
                if (type.equals("id")) sb.append(String.format("    <item type=\"id\" name=\"%s\" />%n", name));
                sb.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />%n",
                        type, real.getOrDefault(name, name), Long.parseLong(e.getValue())));
                n++;
            }
            sb.append("</resources>\n");
            Path out = Paths.get(a[2]);
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.toString());
            System.out.println("RIds: wrote " + n + " <public> entries to " + out);
        } else if (a.length == 3 && a[0].equals("verify")) {
            Map<String, String> hand = parse(Paths.get(a[1])), gen = parse(Paths.get(a[2]));
            List<String> problems = new ArrayList<>();
            for (var e : hand.entrySet()) {
                String g = gen.get(e.getKey());
                if (g == null) continue;  // R.java names more than res/ defines
                if (!g.equals(e.getValue())) problems.add("R." + e.getKey().replace('/', '.') + " hand=" + show(e.getValue()) + " aapt=" + show(g));
            }
            // Resources that R.java does not name get free ids from aapt; code can't use them by R, XML can.
            for (String k : gen.keySet()) if (!hand.containsKey(k)) System.out.println("RIds verify: WARNING not in hand-kept R.java: R." + k.replace('/', '.') + " = " + show(gen.get(k)));
            if (!problems.isEmpty()) {
                problems.forEach(p -> System.err.println("RIds verify: " + p));
                System.exit(1);
            }
            System.out.println("RIds verify: OK, " + hand.size() + " constants identical in " + a[1] + " and " + a[2]);
        } else {
            System.err.println("usage: gen <R.java> <public.xml> <resdir>... | verify <hand R.java> <aapt R.java>");
            System.exit(2);
        }
    }

    static String show(String v) {
        if (v.startsWith("[")) {  // styleable array: show as hex
            StringBuilder b = new StringBuilder("{");
            for (String x : v.substring(1, v.length() - 1).split(",\\s*")) if (!x.isEmpty()) b.append(b.length() > 1 ? ", " : "").append(String.format("0x%08x", Long.parseLong(x)));
            return b.append("}").toString();
        }
        long n = Long.parseLong(v);
        return n < 0x01000000L ? String.valueOf(n) : String.format("0x%08x", n);  // styleable index vs resource id
    }
}
