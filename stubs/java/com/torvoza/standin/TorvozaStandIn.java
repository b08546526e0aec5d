/*
 * Stand-in for the Torvoza service, which cannot be had here: a small HTTP server that speaks its
 * JSON RPC protocol (GET /svc/api/json/<method>?..., errors as {"HB-EXCEPTION":{ecode,message}}),
 * serves and takes file bytes under /svc/files/, takes print jobs and answers upgrade checks. It
 * keeps its state in memory; each device's file service serves a real folder of this machine.
 * It is also the licence server's stand-in, and refuses every licence. Start it with main(), or
 * in-process with start() and the add... methods.
 */
package com.torvoza.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class TorvozaStandIn {

    /** An error answer: {"HB-EXCEPTION":{"ecode":ecode,"message":message}}. */
    static class Failure extends RuntimeException {
        final int ecode;

        Failure(int ecode, String message) {
            super(message);
            this.ecode = ecode;
        }
    }

    public static class Account {
        final String userid;
        final String email;
        final String password;
        final boolean validated;
        final List<Device> devices = new CopyOnWriteArrayList<Device>();
        final Set<String> links = Collections.synchronizedSet(new LinkedHashSet<String>());

        Account(String userid, String email, String password, boolean validated) {
            this.userid = userid;
            this.email = email;
            this.password = password;
            this.validated = validated;
        }
    }

    public static class Device {
        final String id;
        final String name;
        final String type;
        final Account owner;
        final List<Service> services = new CopyOnWriteArrayList<Service>();

        Device(String id, String name, String type, Account owner) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.owner = owner;
        }
    }

    public static class Service {
        public final String id;
        final String name;
        final String type;
        final Device device;
        /** The folder it serves; for a printer, where its jobs are kept. */
        public final File folder;
        final FileTree tree;
        volatile boolean online = true;

        Service(String id, String name, String type, Device device, File folder) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.device = device;
            this.folder = folder;
            this.tree = new FileTree(folder);
        }
    }

    static class Album {
        final String id;
        final int albumtype;
        final String name;
        final Account owner;
        final Set<String> emails = Collections.synchronizedSet(new LinkedHashSet<String>());
        volatile int perms;
        volatile Service service;
        volatile String rootId;

        Album(String id, int albumtype, String name, Account owner) {
            this.id = id;
            this.albumtype = albumtype;
            this.name = name;
            this.owner = owner;
        }
    }

    private final AtomicInteger counter = new AtomicInteger();
    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, Account> sessions = new ConcurrentHashMap<String, Account>();
    private final Map<String, Service> services = new ConcurrentHashMap<String, Service>();
    private final Map<String, Album> albums = new ConcurrentHashMap<String, Album>();
    /** Public links: token to "serviceid/fileid". */
    private final Map<String, String> publicLinks = new ConcurrentHashMap<String, String>();
    private final Map<String, JsonObject> progress = new ConcurrentHashMap<String, JsonObject>();
    /** Feature commands (transcode requests) as received. */
    public final List<Map<String, String>> featureCommands = new CopyOnWriteArrayList<Map<String, String>>();
    private final String latestVersion;
    private HttpServer server;
    private String root;

    /**
     * @param latestVersion the newest software version, which checkUpgrade offers
     */
    public TorvozaStandIn(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    /**
     * Listens on this machine's loopback; port 0 takes a free one.
     */
    public TorvozaStandIn start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/svc/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        root = "http://localhost:" + server.getAddress().getPort() + "/svc/";
        return this;
    }

    /** The service root, e.g. http://localhost:8080/svc/. */
    public String getRoot() {
        return root;
    }

    /** Points the client library at this server. */
    public void setProperties() {
        System.setProperty("torvoza.service.root", root);
        System.setProperty("torvoza.sharedfiles.url", root + "files/");
        System.setProperty("torvoza.upgrade.url", root + "xconnect");
    }

    public Account addAccount(String email, String password) {
        Account account = new Account("u" + counter.incrementAndGet(), email, password, true);
        accounts.put(email.toLowerCase(), account);
        return account;
    }

    /**
     * Adds a device with one service for each folder: a file service of the folder (for a cloud
     * "xce:cloud", a PC "xce:pppc" or another device), or, for "xce:printer", a printer whose jobs
     * are kept in the folder. Returns the first service.
     */
    public Service addDevice(Account account, String name, String type, File... folders) {
        Device device = new Device("d" + counter.incrementAndGet(), name, type, account);
        boolean printer = "xce:printer".equals(type);
        for (File folder : folders) {
            folder.mkdirs();
            Service service = new Service("s" + counter.incrementAndGet(), printer ? name : name + " " + folder.getName(),
                    printer ? "xce:printer" : "xce:plugfs:" + folder.getName(), device, folder);
            device.services.add(service);
            services.put(service.id, service);
        }
        account.devices.add(device);
        return device.services.get(0);
    }

    /** Shares a printer with another account, as a printer album. */
    public void sharePrinter(Service printer, String email) {
        Album album = new Album("a" + counter.incrementAndGet(), 10002, printer.name, printer.device.owner);
        album.service = printer;
        album.rootId = "0";
        album.emails.add(email.toLowerCase());
        albums.put(album.id, album);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().substring("/svc/".length());
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("files/")) {
                files(exchange, path.substring("files/".length()).split("/"));
            } else if (path.startsWith("link/")) {
                String[] target = publicLinks.getOrDefault(path.substring("link/".length()), "/").split("/");
                Service service = target.length < 2 ? null : services.get(target[0]);
                File file = service == null ? null : service.tree.file(target[1]);
                if (file == null || file.isDirectory()) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    sendFile(exchange, Files.readAllBytes(file.toPath()), FileTree.mimeType(file.getName()));
                }
            } else if (path.matches("(api|print|xconnect)/json/\\w+")) {
                JsonObject answer = rpc(path.substring(path.lastIndexOf('/') + 1), params);
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Failure f) {
            JsonObject error = new JsonObject();
            error.addProperty("ecode", f.ecode);
            error.addProperty("message", f.getMessage());
            JsonObject body = new JsonObject();
            body.add("HB-EXCEPTION", error);
            send(exchange, 400, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Decodes each query value once. */
    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Sends bytes, or the part a "Range: bytes=a-b" header asks for. */
    private static void sendFile(HttpExchange exchange, byte[] data, String type) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d*-\\d*") && data.length > 0) {
            String[] ends = range.substring(6).split("-", -1);
            int from = ends[0].isEmpty() ? data.length - Integer.parseInt(ends[1]) : Integer.parseInt(ends[0]);
            int to = ends[0].isEmpty() || ends[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(ends[1]), data.length - 1);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            byte[] part = new byte[to - from + 1];
            System.arraycopy(data, from, part, 0, part.length);
            send(exchange, 206, type, part);
        } else {
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            send(exchange, 200, type, data);
        }
    }

    /**
     * /svc/files/valtoken/deviceid/serviceid/fileid[/tn|pv|st|filename]: GET downloads, PUT
     * uploads the file or one of its parts.
     */
    private void files(HttpExchange exchange, String[] p) throws IOException {
        if (p.length < 4) {
            throw new Failure(804, "No file given");
        }
        Account account = session(p[0]);
        Service service = service(p[1], p[2]);
        File file = access(account, service, p[3], "PUT".equals(exchange.getRequestMethod()));
        String part = p.length > 4 && p[4].matches("tn|pv|st") ? p[4] : null;
        if ("PUT".equals(exchange.getRequestMethod())) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[65536];
            try (InputStream in = exchange.getRequestBody()) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                    service.tree.received.merge(p[3], (long) n, Long::sum);
                }
            }
            if (part != null) {
                service.tree.parts.computeIfAbsent(p[3], k -> new ConcurrentHashMap<String, byte[]>())
                        .put(part, bytes.toByteArray());
            } else {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bytes.writeTo(out);
                }
            }
            send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data;
        Map<String, byte[]> parts = service.tree.parts.get(p[3]);
        if (part != null && parts != null && parts.containsKey(part)) {
            data = parts.get(part);
        } else if (part == null && exchange.getRequestHeaders().getFirst("Range") == null) {
            // a whole file is streamed, so a large one starts at once
            exchange.getResponseHeaders().set("Content-Type", FileTree.mimeType(file.getName()));
            exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
            return;
        } else if (part == null || FileTree.mimeType(file.getName()).startsWith("image/") && !"st".equals(part)) {
            data = Files.readAllBytes(file.toPath());
        } else {
            throw new Failure(804, "No such part: " + part);
        }
        sendFile(exchange, data, "tn".equals(part) || "pv".equals(part) ? "image/jpeg" : FileTree.mimeType(file.getName()));
    }

    // ---------------------------------------------------------------- access

    private Account session(String valtoken) {
        Account account = valtoken == null ? null : sessions.get(valtoken);
        if (account == null) {
            throw new Failure(606, "Not authorized");
        }
        return account;
    }

    private Service service(String deviceid, String serviceid) {
        Service service = serviceid == null ? null : services.get(serviceid);
        if (service == null) {
            throw new Failure(802, "No such service: " + serviceid);
        }
        if (!service.device.id.equals(deviceid)) {
            throw new Failure(801, "No such device: " + deviceid);
        }
        return service;
    }

    /** Albums shared with the account that are on this service. */
    private List<Album> sharedWith(Account account, Service service) {
        List<Album> found = new ArrayList<Album>();
        for (Album album : albums.values()) {
            if (album.emails.contains(account.email.toLowerCase()) && album.service == service) {
                found.add(album);
            }
        }
        return found;
    }

    private File access(Account account, Service service, String fileid) {
        return access(account, service, fileid, false);
    }

    /**
     * @param change whether the file is to be changed, which only a share with upload perms allows
     * @return the file of this id, which the account owns or which is in an album shared with it
     */
    private File access(Account account, Service service, String fileid, boolean change) {
        File file = service.tree.file(fileid);
        if (file == null) {
            throw new Failure(804, "No such file: " + fileid);
        }
        if (service.device.owner != account) {
            boolean shared = false;
            for (Album album : sharedWith(account, service)) {
                File root = service.tree.file(album.rootId);
                shared |= root != null && service.tree.contains(root, file) && (!change || album.perms == 1);
            }
            if (!shared) {
                throw new Failure(805, "No permission");
            }
        }
        return file;
    }

    private String apiurl() {
        return root + "api/";
    }

    // ---------------------------------------------------------------- JSON

    private JsonObject userJson(Account account) {
        JsonObject email = new JsonObject();
        email.addProperty("address", account.email);
        email.addProperty("validated", account.validated ? 1 : 0);
        email.addProperty("default", 1);
        JsonArray emails = new JsonArray();
        emails.add(email);
        JsonObject user = new JsonObject();
        user.addProperty("userid", account.userid);
        user.addProperty("screenname", account.email.substring(0, account.email.indexOf('@')));
        user.addProperty("email", account.email);
        user.add("emails", emails);
        JsonObject answer = new JsonObject();
        answer.add("user", user);
        return answer;
    }

    private JsonObject serviceJson(Service service) {
        JsonObject o = new JsonObject();
        o.addProperty("serviceid", service.id);
        o.addProperty("deviceid", service.device.id);
        o.addProperty("type", service.type);
        o.addProperty("name", service.name);
        o.addProperty("version", "1.0 - 3.2");
        o.addProperty("sclass", 0);
        o.addProperty("msgpending", 0);
        o.addProperty("flags", "");
        o.addProperty("online", service.online ? 1 : 0);
        o.addProperty("onlan", 0);
        o.addProperty("apiurl", apiurl());
        o.addProperty("space", service.folder.getUsableSpace() + "/" + service.folder.getTotalSpace());
        return o;
    }

    private JsonObject deviceJson(Device device) {
        JsonObject o = new JsonObject();
        o.addProperty("deviceid", device.id);
        o.addProperty("name", device.name);
        o.addProperty("version", "1.0");
        o.addProperty("flags", "");
        o.addProperty("ownerid", device.owner.userid);
        o.addProperty("type", device.type);
        // the licence server's stand-in: no licence is ever paid
        o.addProperty("authorized", 0);
        JsonArray list = new JsonArray();
        for (Service service : device.services) {
            list.add(serviceJson(service));
        }
        o.add("services", list);
        return o;
    }

    private JsonObject fileJson(Service service, File file, String apiurl) {
        return service.tree.json(service.tree.entry(file), service.device.id, service.id, apiurl);
    }

    private JsonObject albumJson(Album album) {
        JsonObject o = new JsonObject();
        o.addProperty("albumid", album.id);
        o.addProperty("albumtype", album.albumtype);
        o.addProperty("name", album.name);
        o.addProperty("ownerid", album.owner.userid);
        o.addProperty("perms", album.perms);
        o.addProperty("secure", 0);
        o.addProperty("shareid", album.id);
        File rootFile = album.service == null ? null : album.service.tree.file(album.rootId);
        if (rootFile != null) {
            JsonObject rootJson = fileJson(album.service, rootFile, apiurl());
            if ("0".equals(album.rootId)) {
                rootJson.addProperty("name", album.name);
            }
            o.add("root", rootJson);
        }
        return o;
    }

    private static JsonObject page(List<FileTree.Entry> entries, Map<String, String> p, Service service, String apiurl) {
        int maxcount = p.containsKey("maxcount") ? Integer.parseInt(p.get("maxcount")) : 100;
        int page = p.containsKey("pageoffset") ? Integer.parseInt(p.get("pageoffset")) : 0;
        FileTree.sort(entries, p.get("sortcrit"));
        JsonArray files = new JsonArray();
        for (int i = page * maxcount; i < Math.min(entries.size(), (page + 1) * maxcount); i++) {
            files.add(service.tree.json(entries.get(i), service.device.id, service.id, apiurl));
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalcount", entries.size());
        o.add("files", files);
        return o;
    }

    private static JsonObject single(String key, com.google.gson.JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject single(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private Album album(Map<String, String> p) {
        Album album = albums.get(String.valueOf(p.get("albumid")));
        if (album == null) {
            throw new Failure(700, "No such album: " + p.get("albumid"));
        }
        return album;
    }

    private static List<String> emails(String joined) {
        List<String> emails = new ArrayList<String>();
        for (String email : joined == null ? new String[0] : joined.split(";")) {
            if (!email.trim().isEmpty()) {
                emails.add(email.trim().toLowerCase());
            }
        }
        return emails;
    }

    // ---------------------------------------------------------------- RPC

    JsonObject rpc(String method, Map<String, String> p) {
        switch (method) {
            case "loginUser": {
                Account account = accounts.get(String.valueOf(p.get("email")).toLowerCase());
                if (account == null || !account.password.equals(p.get("password"))) {
                    throw new Failure(606, "Wrong email or password");
                }
                if (!account.validated) {
                    throw new Failure(811, "Email not validated");
                }
                String valtoken = UUID.randomUUID().toString().replace("-", "");
                sessions.put(valtoken, account);
                JsonObject answer = userJson(account);
                answer.addProperty("valtoken", valtoken);
                return answer;
            }
            case "getUser":
                return userJson(session(p.get("valtoken")));
            case "createUser": {
                String email = p.get("email");
                if (email == null || !email.contains("@") || p.get("password") == null) {
                    throw new Failure(700, "Email and password are needed");
                }
                if (accounts.containsKey(email.toLowerCase())) {
                    throw new Failure(806, "Email is taken");
                }
                Account account = new Account("u" + counter.incrementAndGet(), email, p.get("password"), false);
                accounts.put(email.toLowerCase(), account);
                String valtoken = UUID.randomUUID().toString().replace("-", "");
                sessions.put(valtoken, account);
                return single("valtoken", valtoken);
            }
            case "verifyAuthCode":
                throw new Failure(805, "Licence refused");
            case "checkUpgrade": {
                String upgurl = compareVersions(String.valueOf(p.get("swversion")), latestVersion) < 0
                        ? root + "download/torvoza-" + latestVersion : "";
                return single("upgurl", upgurl);
            }
            default:
                return rpc(method, p, session(p.get("valtoken")));
        }
    }

    private JsonObject rpc(String method, Map<String, String> p, Account account) {
        switch (method) {
            case "listDevices": {
                JsonArray list = new JsonArray();
                for (Device device : account.devices) {
                    list.add(deviceJson(device));
                }
                return single("devices", list);
            }
            case "getDevice": {
                for (Service service : services.values()) {
                    if (service.device.id.equals(p.get("deviceid"))
                            && (service.device.owner == account || !sharedWith(account, service).isEmpty())) {
                        return single("device", deviceJson(service.device));
                    }
                }
                throw new Failure(801, "No such device");
            }
            case "listServices": {
                JsonArray list = new JsonArray();
                for (Device device : account.devices) {
                    for (Service service : device.services) {
                        if (p.get("deviceid") == null || p.get("deviceid").equals(device.id)) {
                            list.add(serviceJson(service));
                        }
                    }
                }
                return single("services", list);
            }
            case "registerDevice": {
                for (Device device : account.devices) {
                    if (device.id.equals(p.get("devtoken"))) {
                        return new JsonObject();
                    }
                }
                throw new Failure(801, "No such device: " + p.get("devtoken"));
            }
            case "ejectService": {
                Service service = service(p.get("deviceid"), p.get("serviceid"));
                if (service.device.owner != account) {
                    throw new Failure(805, "No permission");
                }
                service.online = false;
                return new JsonObject();
            }
            case "featureCommand":
                featureCommands.add(new LinkedHashMap<String, String>(p));
                return new JsonObject();
            case "listOwnerAlbums":
            case "listSharedAlbums": {
                JsonArray list = new JsonArray();
                for (Album album : albums.values()) {
                    boolean mine = album.owner == account;
                    boolean shared = album.emails.contains(account.email.toLowerCase());
                    if (method.equals("listOwnerAlbums") ? mine : shared) {
                        list.add(albumJson(album));
                    }
                }
                return single("albums", list);
            }
            case "createAlbum": {
                String type = String.valueOf(p.get("albumtype"));
                int albumtype = type.matches("\\d+") ? Integer.parseInt(type) : "SINGLE_FILE".equals(type) ? 10001 : 1;
                Album album = new Album("a" + counter.incrementAndGet(), albumtype, String.valueOf(p.get("name")), account);
                albums.put(album.id, album);
                return single("album", albumJson(album));
            }
            case "addAlbumFile": {
                Album album = album(p);
                Service service = service(p.get("deviceid"), p.get("serviceid"));
                access(account, service, p.get("fileid"));
                album.service = service;
                album.rootId = p.get("fileid");
                return new JsonObject();
            }
            case "addAlbumShare":
            case "updateAlbumShare": {
                Album album = album(p);
                if (album.owner != account) {
                    throw new Failure(805, "Not the album's owner");
                }
                album.emails.addAll(emails(p.get("email")));
                if (p.containsKey("perms")) {
                    album.perms = "upload".equals(p.get("perms")) ? 1 : 0;
                }
                return new JsonObject();
            }
            case "removeAlbumShare": {
                Album album = album(p);
                List<String> removed = emails(p.get("email"));
                if (album.owner != account && !removed.equals(Collections.singletonList(account.email.toLowerCase()))) {
                    throw new Failure(805, "Only the owner removes others");
                }
                album.emails.removeAll(removed);
                return new JsonObject();
            }
            case "deleteAlbum": {
                Album album = album(p);
                if (album.owner != account) {
                    throw new Failure(805, "Not the album's owner");
                }
                albums.remove(album.id);
                return new JsonObject();
            }
            case "listAlbumShares": {
                JsonArray list = new JsonArray();
                for (String email : new ArrayList<String>(album(p).emails)) {
                    list.add(single("user", single("email", email)));
                }
                return single("shares", list);
            }
            case "listAlbumFiles": {
                Album album = album(p);
                if (album.service == null) {
                    return page(new ArrayList<FileTree.Entry>(), p, null, null);
                }
                return page(album.service.tree.children(album.rootId), p, album.service, apiurl());
            }
            case "listShares": {
                JsonArray list = new JsonArray();
                for (String link : new ArrayList<String>(account.links)) {
                    String[] ids = link.split("/");
                    JsonObject share = new JsonObject();
                    share.addProperty("deviceid", ids[0]);
                    share.addProperty("serviceid", ids[1]);
                    share.addProperty("fileid", ids[2]);
                    list.add(share);
                }
                return single("shares", list);
            }
            case "printFile":
                return print(p, account);
            default:
                return fileRpc(method, p, account, service(p.get("deviceid"), p.get("serviceid")));
        }
    }

    private JsonObject fileRpc(String method, Map<String, String> p, Account account, Service service) {
        String apiurl = service.device.owner == account ? null : apiurl();
        switch (method) {
            case "listFiles": {
                String parentid = p.getOrDefault("parentid", "0");
                if (!service.tree.isVirtual(parentid)) {
                    access(account, service, parentid);
                } else if (service.device.owner != account) {
                    throw new Failure(805, "No permission");
                }
                List<FileTree.Entry> entries = service.tree.children(parentid);
                if (p.get("searchcrit") != null) {
                    Set<String> found = new HashSet<String>();
                    for (FileTree.Entry e : service.tree.search(p.get("searchcrit"))) {
                        found.add(e.id);
                    }
                    entries.removeIf(e -> !found.contains(e.id));
                }
                return page(entries, p, service, apiurl);
            }
            case "searchFiles":
                access(account, service, "0");
                return page(service.tree.search(String.valueOf(p.get("searchcrit"))), p, service, apiurl);
            case "getFile": {
                if (p.get("fileid") != null) {
                    return single("file", fileJson(service, access(account, service, p.get("fileid")), apiurl));
                }
                File file = new File(service.folder, String.valueOf(p.get("filename"))).toPath().normalize().toFile();
                if (!file.exists() || !service.tree.contains(service.folder, file)) {
                    throw new Failure(809, "No such path: " + p.get("filename"));
                }
                return single("file", fileJson(service, access(account, service, service.tree.id(file)), apiurl));
            }
            case "createFile": {
                File parent = access(account, service, p.getOrDefault("parentid", "0"), true);
                String name = String.valueOf(p.get("filename"));
                if (name.isEmpty() || name.contains("/") || name.equals("..") || !parent.isDirectory()) {
                    throw new Failure(700, "Bad name: " + name);
                }
                File file = new File(parent, name);
                try {
                    if ("1".equals(p.get("type"))) {
                        if (!file.isDirectory() && !file.mkdir()) {
                            throw new Failure(700, "Cannot create " + name);
                        }
                    } else {
                        new FileOutputStream(file).close();
                    }
                } catch (IOException e) {
                    throw new Failure(700, "Cannot create " + name + ": " + e);
                }
                if (p.get("mtime") != null) {
                    file.setLastModified(Long.parseLong(p.get("mtime")));
                }
                String fileid = service.tree.id(file);
                service.tree.parts.remove(fileid);
                service.tree.received.remove(fileid);
                JsonObject json = fileJson(service, file, apiurl);
                if (p.get("mimetype") != null) {
                    json.addProperty("mimetype", p.get("mimetype"));
                }
                return single("file", json);
            }
            case "removeFile": {
                File file = access(account, service, p.get("fileid"), true);
                if (file.equals(service.folder)) {
                    throw new Failure(805, "The root cannot be removed");
                }
                delete(file);
                return single("progressid", done(0));
            }
            case "moveFile": {
                File file = access(account, service, p.get("fileid"), true);
                File dir = p.get("parentid") != null ? access(account, service, p.get("parentid"), true) : file.getParentFile();
                File target = new File(dir, String.valueOf(p.get("name")));
                if (target.exists() || !dir.isDirectory() || !file.renameTo(target)) {
                    throw new Failure(700, "Cannot move to " + target.getName());
                }
                service.tree.moved(file, target);
                return single("file", fileJson(service, target, apiurl));
            }
            case "copyFile": {
                File file = access(account, service, p.get("fileid"));
                Service destination = service(p.get("dstdeviceid"), p.get("dstserviceid"));
                File dir = access(account, destination, p.get("dstfileid"), true);
                try {
                    copy(file, new File(dir, file.getName()));
                } catch (IOException e) {
                    throw new Failure(700, "Copy failed: " + e);
                }
                return single("progressid", done(file.length()));
            }
            case "transferProgress": {
                JsonObject state = progress.get(String.valueOf(p.get("progressid")));
                if (state == null) {
                    throw new Failure(700, "No such progress");
                }
                return state;
            }
            case "uploadProgress": {
                access(account, service, p.get("fileid"));
                JsonObject o = new JsonObject();
                o.addProperty("offset", service.tree.received.getOrDefault(p.get("fileid"), 0L));
                return o;
            }
            case "enableShare": {
                access(account, service, p.get("fileid"));
                String token = UUID.randomUUID().toString().replace("-", "");
                publicLinks.put(token, service.id + "/" + p.get("fileid"));
                account.links.add(service.device.id + "/" + service.id + "/" + p.get("fileid"));
                return single("url", root + "link/" + token);
            }
            case "disableShare": {
                access(account, service, p.get("fileid"));
                publicLinks.values().remove(service.id + "/" + p.get("fileid"));
                account.links.remove(service.device.id + "/" + service.id + "/" + p.get("fileid"));
                return new JsonObject();
            }
            default:
                throw new Failure(700, "Unknown method: " + method);
        }
    }

    /**
     * Fetches the file from its download URL and keeps it in the printer's folder, beside a
     * job-N.json of the options.
     */
    private JsonObject print(Map<String, String> p, Account account) {
        Service printer = service(p.get("deviceid"), p.get("serviceid"));
        boolean shared = false;
        for (Album album : albums.values()) {
            shared |= album.service == printer && album.albumtype == 10002
                    && album.emails.contains(account.email.toLowerCase());
        }
        if (!"xce:printer".equals(printer.type) || (printer.device.owner != account && !shared)) {
            throw new Failure(805, "Not a printer of this user");
        }
        int job = counter.incrementAndGet();
        String name = p.getOrDefault("filename", "file").replaceAll("[/\\\\]", "_");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(String.valueOf(p.get("filedurl"))).openConnection();
            if (connection.getResponseCode() != 200) {
                throw new Failure(804, "Cannot fetch " + p.get("filedurl"));
            }
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, new File(printer.folder, "job-" + job + "-" + name).toPath());
            }
            JsonObject options = new JsonObject();
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (!e.getKey().equals("valtoken")) {
                    options.addProperty(e.getKey(), e.getValue());
                }
            }
            Files.write(new File(printer.folder, "job-" + job + ".json").toPath(),
                    options.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new Failure(700, "Printing failed: " + e);
        }
        return single("jobid", String.valueOf(job));
    }

    private String done(long size) {
        String id = "p" + counter.incrementAndGet();
        JsonObject state = new JsonObject();
        state.addProperty("done", 1);
        state.addProperty("totalsize", size);
        state.addProperty("copiedsize", size);
        progress.put(id, state);
        return id;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File child : from.listFiles()) {
                copy(child, new File(to, child.getName()));
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int xi = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int yi = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (xi != yi) {
                return Integer.compare(xi, yi);
            }
        }
        return 0;
    }

    /**
     * Usage: [--port N] [--latest VERSION] then, for each account, --account EMAIL:PASSWORD
     * followed by its devices: --cloud DIR, --pc DIR, --printer DIR; --share-printer EMAIL shares
     * the last printer.
     */
    public static void main(String[] args) throws IOException {
        int port = 8080;
        String latest = "1.0";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--latest")) {
                latest = args[i + 1];
            }
        }
        TorvozaStandIn standIn = new TorvozaStandIn(latest).start(port);
        Account account = null;
        Service printer = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            String value = args[i + 1];
            switch (args[i]) {
                case "--account":
                    account = standIn.addAccount(value.substring(0, value.indexOf(':')), value.substring(value.indexOf(':') + 1));
                    break;
                case "--cloud":
                    standIn.addDevice(account, "Cloud", "xce:cloud", new File(value));
                    break;
                case "--pc":
                    standIn.addDevice(account, "PC", "xce:pppc", new File(value));
                    break;
                case "--printer":
                    printer = standIn.addDevice(account, "Printer", "xce:printer", new File(value));
                    break;
                case "--share-printer":
                    standIn.sharePrinter(printer, value);
                    break;
                default:
            }
        }
        System.out.println("Torvoza stand-in listening at " + standIn.getRoot());
    }
}
