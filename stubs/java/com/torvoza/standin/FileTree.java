/*
 * Part of the stand-in for the Torvoza service (see TorvozaStandIn): one folder of this machine,
 * served by one file service. It gives each file a stable, URL-safe id, describes files as the
 * service's JSON does, lists and searches them, and computes the service's media views (albums,
 * artists and genres from the songs' tags, images and videos by month) from the files themselves.
 */
package com.torvoza.standin;

import com.google.gson.JsonObject;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FileTree {

    static final int DIRECTORY = 1, ALBUM = 10, ARTIST = 11, GENRE = 12, IMAGES_BY_MONTH = 20, VIDEOS_BY_MONTH = 30;

    private static final AtomicInteger COUNTER = new AtomicInteger();
    private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();
    static {
        String[] table = {"jpg image/jpeg", "jpeg image/jpeg", "png image/png", "gif image/gif", "bmp image/bmp",
                "mp3 audio/mpeg", "m4a audio/mp4", "aac audio/aac", "wav audio/x-wav", "3gp video/3gpp",
                "mp4 video/mp4", "m4v video/x-m4v", "mov video/quicktime", "avi video/avi", "mpg video/mpeg",
                "flv video/x-flv", "txt text/plain", "html text/html", "pdf application/pdf", "zip application/zip",
                "doc application/msword", "xls application/vnd.ms-excel", "ppt application/vnd.ms-powerpoint"};
        for (String entry : table) {
            MIME_TYPES.put(entry.substring(0, entry.indexOf(' ')), entry.substring(entry.indexOf(' ') + 1));
        }
    }

    final File root;
    private final Map<String, String> idByPath = new ConcurrentHashMap<String, String>();
    private final Map<String, String> pathById = new ConcurrentHashMap<String, String>();
    /** Virtual folders: id by "type:name" and back. */
    private final Map<String, String> virtualIdByKey = new ConcurrentHashMap<String, String>();
    private final Map<String, String> virtualKeyById = new ConcurrentHashMap<String, String>();
    /** Uploaded thumbnails (tn), previews (pv) and streams (st), by file id. */
    final Map<String, Map<String, byte[]>> parts = new ConcurrentHashMap<String, Map<String, byte[]>>();
    /** Bytes received so far by the upload of each file id. */
    final Map<String, Long> received = new ConcurrentHashMap<String, Long>();

    FileTree(File root) {
        this.root = root;
    }

    /** A file or a virtual folder, as listed. */
    static class Entry {
        String id;
        String name;
        int type;
        String mimetype = "";
        long size;
        long mtime;
        File file;
        List<File> members;
        String thumbnail = "";
        String preview = "";
        String stream = "";
        String flvstream = "";
    }

    private String relative(File f) {
        String path = f.getAbsoluteFile().toPath().normalize().toString();
        String rootPath = root.getAbsoluteFile().toPath().normalize().toString();
        return path.equals(rootPath) ? "" : path.substring(rootPath.length() + 1);
    }

    String id(File f) {
        String rel = relative(f);
        if (rel.isEmpty()) {
            return "0";
        }
        String id = idByPath.get(rel);
        if (id == null) {
            synchronized (this) {
                id = idByPath.get(rel);
                if (id == null) {
                    id = "f" + COUNTER.incrementAndGet();
                    idByPath.put(rel, id);
                    pathById.put(id, rel);
                }
            }
        }
        return id;
    }

    /** @return the file of this id, or null when there is none */
    File file(String id) {
        if (id == null || id.isEmpty() || "0".equals(id)) {
            return root;
        }
        String rel = pathById.get(id);
        if (rel == null) {
            return null;
        }
        File f = new File(root, rel);
        return f.exists() ? f : null;
    }

    boolean isVirtual(String id) {
        return id != null && virtualKeyById.containsKey(id);
    }

    /** Moves the ids of a renamed or moved file and of everything under it. */
    synchronized void moved(File from, File to) {
        String oldRel = relative(from);
        String newRel = relative(to);
        for (Map.Entry<String, String> e : new ArrayList<Map.Entry<String, String>>(pathById.entrySet())) {
            String rel = e.getValue();
            if (rel.equals(oldRel) || rel.startsWith(oldRel + File.separator)) {
                String moved = newRel + rel.substring(oldRel.length());
                idByPath.remove(rel);
                idByPath.put(moved, e.getKey());
                pathById.put(e.getKey(), moved);
            }
        }
    }

    boolean contains(File ancestor, File f) {
        String a = relative(ancestor);
        String rel = relative(f);
        return a.isEmpty() || rel.equals(a) || rel.startsWith(a + File.separator);
    }

    static String mimeType(String filename) {
        int dot = filename.lastIndexOf('.');
        String type = dot < 0 ? null : MIME_TYPES.get(filename.substring(dot + 1).toLowerCase(Locale.US));
        return type == null ? "" : type;
    }

    Entry entry(File f) {
        Entry e = new Entry();
        e.file = f;
        e.id = id(f);
        e.name = f.getName();
        e.mtime = f.lastModified();
        if (f.isDirectory()) {
            e.type = DIRECTORY;
        } else {
            e.size = f.length();
            e.mimetype = mimeType(f.getName());
            Map<String, byte[]> fileParts = parts.get(e.id);
            boolean image = e.mimetype.startsWith("image/");
            if (image || (fileParts != null && fileParts.containsKey("tn"))) {
                e.thumbnail = e.id + "/tn";
            }
            if (image || (fileParts != null && fileParts.containsKey("pv"))) {
                e.preview = e.id + "/pv";
            }
            if (fileParts != null && fileParts.containsKey("st")) {
                e.stream = e.id + "/st";
            }
            // a video's Flash version is the .flv file of the same name beside it
            File flv = new File(f.getParentFile(), f.getName().replaceFirst("\\.[^.]*$", "") + ".flv");
            if (e.mimetype.startsWith("video/") && !f.equals(flv) && flv.isFile()) {
                e.flvstream = id(flv);
            }
        }
        return e;
    }

    JsonObject json(Entry e, String deviceid, String serviceid, String apiurl) {
        JsonObject o = new JsonObject();
        o.addProperty("fileid", e.id);
        o.addProperty("name", e.name);
        o.addProperty("filename", e.name);
        o.addProperty("parentid", e.file == null || e.id.equals("0") ? "0" : id(e.file.getParentFile()));
        o.addProperty("type", e.type);
        o.addProperty("mimetype", e.mimetype);
        o.addProperty("size", e.size);
        o.addProperty("mtime", e.mtime);
        o.addProperty("thumbnail", e.thumbnail);
        o.addProperty("preview", e.preview);
        o.addProperty("stream", e.stream);
        o.addProperty("streamtype", "");
        o.addProperty("flvstream", e.flvstream);
        o.addProperty("deviceid", deviceid);
        o.addProperty("serviceid", serviceid);
        if (apiurl != null) {
            o.addProperty("apiurl", apiurl);
        }
        return o;
    }

    /** The folder's files, or the members of a virtual folder. */
    List<Entry> children(String parentId) {
        List<Entry> entries = new ArrayList<Entry>();
        if (isVirtual(parentId)) {
            String key = virtualKeyById.get(parentId);
            int type = Integer.parseInt(key.substring(0, key.indexOf(':')));
            for (Entry group : virtuals(type)) {
                if (group.id.equals(parentId)) {
                    for (File member : group.members) {
                        entries.add(entry(member));
                    }
                }
            }
            return entries;
        }
        File dir = file(parentId);
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.isHidden()) {
                    entries.add(entry(f));
                }
            }
        }
        return entries;
    }

    List<Entry> allFiles() {
        List<Entry> entries = new ArrayList<Entry>();
        collect(root, entries);
        return entries;
    }

    private void collect(File dir, List<Entry> entries) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (!f.isHidden()) {
                entries.add(entry(f));
                if (f.isDirectory()) {
                    collect(f, entries);
                }
            }
        }
    }

    /** The virtual folders of one type, each with its member files. */
    List<Entry> virtuals(int type) {
        Map<String, List<File>> groups = new LinkedHashMap<String, List<File>>();
        SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
        for (Entry e : allFiles()) {
            String group = null;
            if (type == IMAGES_BY_MONTH && e.mimetype.startsWith("image/")
                    || type == VIDEOS_BY_MONTH && e.mimetype.startsWith("video/")) {
                group = month.format(new Date(e.mtime));
            } else if ((type == ALBUM || type == ARTIST || type == GENRE) && e.mimetype.startsWith("audio/")) {
                group = tag(e.file, type == ALBUM ? FieldKey.ALBUM : type == ARTIST ? FieldKey.ARTIST : FieldKey.GENRE);
            }
            if (group != null && !group.isEmpty()) {
                if (!groups.containsKey(group)) {
                    groups.put(group, new ArrayList<File>());
                }
                groups.get(group).add(e.file);
            }
        }
        List<Entry> entries = new ArrayList<Entry>();
        for (Map.Entry<String, List<File>> group : groups.entrySet()) {
            String key = type + ":" + group.getKey();
            Entry v = new Entry();
            synchronized (this) {
                v.id = virtualIdByKey.get(key);
                if (v.id == null) {
                    v.id = "v" + COUNTER.incrementAndGet();
                    virtualIdByKey.put(key, v.id);
                    virtualKeyById.put(v.id, key);
                }
            }
            v.name = group.getKey();
            v.type = type;
            v.members = group.getValue();
            for (File member : v.members) {
                v.mtime = Math.max(v.mtime, member.lastModified());
            }
            Entry first = entry(v.members.get(0));
            v.thumbnail = first.thumbnail;
            entries.add(v);
        }
        return entries;
    }

    private static String tag(File f, FieldKey key) {
        try {
            Tag tag = AudioFileIO.read(f).getTag();
            return tag == null ? null : tag.getFirst(key);
        } catch (Exception e) {
            Logger.getLogger("standin").log(Level.FINE, "No tags in " + f, e);
            return null;
        }
    }

    private static final Pattern CRITERION = Pattern.compile(
            "\\s*(name\\s+contains|name\\s*=|type\\s*=|mediatype\\s*=|ctime\\s*>=|ctime\\s*<=|ctime\\s*=)\\s*\"(.*?)\"\\s*(and|or)?",
            Pattern.CASE_INSENSITIVE);

    /**
     * Searches the whole service with a criteria text such as {@code name contains "x" and
     * mediatype="image"}; "and" binds tighter than "or". A type of a media view searches its
     * virtual folders.
     */
    List<Entry> search(String criteria) {
        List<List<String[]>> alternatives = new ArrayList<List<String[]>>();
        List<String[]> all = new ArrayList<String[]>();
        alternatives.add(all);
        Matcher m = CRITERION.matcher(criteria);
        int at = 0;
        Integer virtualType = null;
        while (at < criteria.length() && m.find(at) && m.start() == at) {
            String op = m.group(1).replaceAll("\\s+", " ").toLowerCase(Locale.US).replace(" =", "=");
            all.add(new String[] {op, m.group(2)});
            if (op.equals("type=") && Integer.parseInt(m.group(2)) >= ALBUM) {
                virtualType = Integer.parseInt(m.group(2));
            }
            if ("or".equalsIgnoreCase(m.group(3))) {
                all = new ArrayList<String[]>();
                alternatives.add(all);
            }
            at = m.end();
        }
        if (!criteria.substring(at).trim().isEmpty()) {
            throw new IllegalArgumentException("Bad search criteria: " + criteria);
        }
        List<Entry> candidates = virtualType != null ? virtuals(virtualType) : allFiles();
        List<Entry> found = new ArrayList<Entry>();
        for (Entry e : candidates) {
            for (List<String[]> conjunction : alternatives) {
                if (matches(e, conjunction)) {
                    found.add(e);
                    break;
                }
            }
        }
        return found;
    }

    private static boolean matches(Entry e, List<String[]> conjunction) {
        for (String[] c : conjunction) {
            String value = c[1];
            boolean ok;
            switch (c[0]) {
                case "name contains":
                    ok = e.name.toLowerCase(Locale.US).contains(value.toLowerCase(Locale.US));
                    break;
                case "name=":
                    ok = e.name.equals(value);
                    break;
                case "type=":
                    ok = e.type == Integer.parseInt(value);
                    break;
                case "mediatype=":
                    ok = e.mimetype.startsWith(value + "/");
                    break;
                case "ctime>=":
                    ok = e.mtime >= Long.parseLong(value);
                    break;
                case "ctime<=":
                    ok = e.mtime <= Long.parseLong(value);
                    break;
                default:
                    ok = e.mtime == Long.parseLong(value);
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sorts by "+key" or "-key" (name, mtime, mimetype, size); without one, folders first and then
     * by name.
     */
    static void sort(List<Entry> entries, String sortcrit) {
        String crit = sortcrit == null ? "" : sortcrit.trim();
        boolean descending = crit.startsWith("-");
        String key = crit.replaceFirst("^[-+]", "");
        Comparator<Entry> byName = new Comparator<Entry>() {
            public int compare(Entry a, Entry b) {
                return a.name.compareToIgnoreCase(b.name);
            }
        };
        Comparator<Entry> comparator;
        switch (key) {
            case "mtime":
                comparator = new Comparator<Entry>() {
                    public int compare(Entry a, Entry b) {
                        return Long.compare(a.mtime, b.mtime);
                    }
                };
                break;
            case "size":
                comparator = new Comparator<Entry>() {
                    public int compare(Entry a, Entry b) {
                        return Long.compare(a.size, b.size);
                    }
                };
                break;
            case "mimetype":
                comparator = new Comparator<Entry>() {
                    public int compare(Entry a, Entry b) {
                        return a.mimetype.compareTo(b.mimetype);
                    }
                };
                break;
            case "name":
                comparator = byName;
                break;
            default:
                comparator = new Comparator<Entry>() {
                    public int compare(Entry a, Entry b) {
                        return Boolean.compare(b.type == DIRECTORY, a.type == DIRECTORY);
                    }
                };
                comparator = comparator.thenComparing(byName);
        }
        Collections.sort(entries, descending ? comparator.reversed() : comparator);
    }
}
