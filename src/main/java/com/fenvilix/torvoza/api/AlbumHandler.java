/*
 * Wraps the album calls of the remote API: each method builds a query string that starts with the
 * session's valtoken, sends it as a GET request through HTTPUtils, and turns any JSON reply into
 * Album objects or email lists with a single shared Gson parser. shareFile is the main path. It
 * creates an album, adds the file to it, shares it with each email, refreshes the cached user if
 * there is one, and then rereads the owner's albums to get an album with a root file. The two
 * parseAlbum overloads differ only in that the String one first unwraps an "album" key.
 */
package com.fenvilix.torvoza.api;

import com.fenvilix.torvoza.api.json.JsonResponse;
import com.fenvilix.torvoza.api.utils.CharEscapers;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class that handles albums list contribute.
 *
 */
class AlbumHandler {

    /**
     * One parser instance is shared by every static method in this class.
     */
    private static final JsonParser parser = new JsonParser();

    /**
     * Expects a top-level object with an "albums" array and returns one Album per element, in
     * array order. The key must be present, because Gson's getAsJsonArray gives null for a missing
     * member and the iterator call then fails.
     */
    protected static List<Album> listAlbums(TorvozaAPI session, String ret) throws IOException, TorvozaException {
        List<Album> list;
        JsonElement jsonElement = parser.parse(ret);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        list = new ArrayList<Album>();
        JsonArray albumsArray = jsonObject.getAsJsonArray("albums");
        Iterator<JsonElement> iterator = albumsArray.iterator();
        while (iterator.hasNext()) {
            JsonElement element = iterator.next();
            // A single non-object element aborts the whole call, so callers never get a partial
            // list.
            if (!element.isJsonObject()) {
                throw new IOException("Could not parse response");
            }
            JsonObject object = element.getAsJsonObject();
            list.add(parseAlbum(session, object));
        }
        return list;
    }

    /**
     * Sends the delete request and ignores the reply body.
     */
    static void deleteAlbum(TorvozaAPI session, String albumid) throws IOException, TorvozaException {
        StringBuffer requestParameters = new StringBuffer("valtoken=").append(session.getValtoken()).append("&albumid=").append(albumid);
        HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(Method.DELETE_ALBUM), requestParameters.toString());
    }

    /**
     * Does nothing unless the session caches its user. In that case the user object is a
     * UserCached, whose album list is reloaded so that later listOwnerAlbums calls can see albums
     * made since.
     */
    private static void refreshOwnerAlbums(TorvozaAPI session) throws IOException, TorvozaException {
        if (session.isCache()) {
            ((UserCached) session.getUser()).refreshListAlbums(false);
        }
    }

    /**
     * Passes a null message, so addAlbumShare sends no message parameter for these shares.
     */
    protected static Album shareFile(TorvozaAPI session, OwnerFile file, List<String> emails, Album.Permission permissions) throws IOException, TorvozaException {
        return shareFile(session, file, emails, permissions, null);
    }

    /**
     * Calls must run in this order: CREATE_ALBUM gives the album id, which ADD_ALBUM_FILE and each
     * share then need. With two emails, this sends 1 + 1 + 2×2 = 6 requests before the refresh.
     */
    protected static Album shareFile(TorvozaAPI session, OwnerFile file, List<String> emails, Album.Permission permissions, String message) throws IOException, TorvozaException {
        List<Album> ownerAlbums;
        StringBuffer requestParameters = new StringBuffer("valtoken=").append(session.getValtoken());
        requestParameters.append("&type=").append(file.getType().getValue());
        requestParameters.append("&name=").append(CharEscapers.escapeUriQuery(file.getName()));
        // The album type comes from the file's type through Album.Type.getByFileType.
        requestParameters.append("&albumtype=").append(Album.Type.getByFileType(file.getType()).getValue());
        // New albums are always created with secure set to 0.
        requestParameters.append("&secure=").append(0);

        JsonResponse response = HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(Method.CREATE_ALBUM), requestParameters.toString());

        // The create response carries the album under an "album" key, which the String overload of
        // parseAlbum unwraps.
        Album album = parseAlbum(session, response.getText());

        // Starts a new parameter string for the second request, which ties the file's service,
        // device, id and metadata to the new album id.
        requestParameters = new StringBuffer("valtoken=").append(session.getValtoken());
        requestParameters.append("&name=").append(CharEscapers.escapeUriQuery(file.getName()));
        requestParameters.append("&albumid=").append(album.getAlbumid());
        requestParameters.append("&serviceid=").append(file.getService().getId());
        requestParameters.append("&deviceid=").append(file.getDevice().getId());
        requestParameters.append("&filename=").append(CharEscapers.escapeUriQuery(file.getFilename()));
        requestParameters.append("&fileid=").append(file.getId());
        requestParameters.append("&type=").append(file.getType().getValue());
        requestParameters.append("&fsize=").append(file.getSize());
        requestParameters.append("&mime=").append(CharEscapers.escapeUriQuery(file.getMimetype()));
        requestParameters.append("&mtime=").append(file.getModificationTime());
        requestParameters.append("&thumbnail=").append(file.getThumbnail());
        requestParameters.append("&preview=").append(file.getPreview());
        HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(Method.ADD_ALBUM_FILE), requestParameters.toString());
        // Each email gets its own add-then-update pair of requests. An empty list creates and
        // fills the album but shares it with no one.
        for (String email : emails) {
            addAlbumShare(email, session, album.getAlbumid(), permissions, message);
        }

        // The refresh has to come before listOwnerAlbums so that a cached user's list holds the
        // album that was just created.
        refreshOwnerAlbums(session);
        ownerAlbums = session.getUser().listOwnerAlbums();
        // Swaps in the listed instance with the same id, which may carry the root file that the
        // create reply lacked. If no id matches, the parsed album is kept.
        for (Album potential : ownerAlbums) {
            if (potential.getAlbumid().equals(album.getAlbumid())) {
                album = potential;
                break;
            }
        }

        // By this point the album has already been created, filled and shared on the server, so
        // this exception does not undo those steps.
        if (album.getRoot() == null) {
            throw new TorvozaException("Error getting album with root");
        }

        return album;
    }

    /**
     * Reads the scalar fields through JsonObjectUtil and passes them to the Album constructor.
     * Root is optional: if it is absent or JSON null, the album has no root, and shareFile then
     * rejects it.
     */
    private static Album parseAlbum(TorvozaAPI session, JsonObject jsonObject) throws IOException, TorvozaException {
        String albumid = JsonObjectUtil.getAsString(jsonObject.get("albumid"));
        int albumtype = JsonObjectUtil.getAsInt(jsonObject.get("albumtype"));
        String name = JsonObjectUtil.getAsString(jsonObject.get("name"));
        String ownerid = JsonObjectUtil.getAsString(jsonObject.get("ownerid"));
        int perms = JsonObjectUtil.getAsInt(jsonObject.get("perms"));
        int secure = JsonObjectUtil.getAsInt(jsonObject.get("secure"));
        String shareid = JsonObjectUtil.getAsString(jsonObject.get("shareid"));


        Album album = new Album(session, albumid, albumtype, ownerid, name, perms, shareid, secure);

        JsonElement root = jsonObject.get("root");
        if (root != null && !root.isJsonNull()) {
            AbstractFile rootFile = FileHandler.parseSharedFile(root, session);
            album.setRoot(rootFile);
        }
        return album;
    }

    /**
     * Unwraps a reply of the form {"album": {...}} before the field-level parse.
     */
    private static Album parseAlbum(TorvozaAPI session, String ret) throws IOException, TorvozaException {
        JsonElement jsonElement = parser.parse(ret);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject = jsonObject.getAsJsonObject("album");
        return parseAlbum(session, jsonObject);
    }

    /**
     * Sends two requests with the same parameters. ADD_ALBUM_SHARE goes out first, without perms,
     * and UPDATE_ALBUM_SHARE follows with perms added. The message is sent only when it is
     * non-null and non-empty; it is not trimmed.
     */
    protected static void addAlbumShare(String email, TorvozaAPI session, String albumid, Album.Permission permissions, String message) throws IOException, TorvozaException {
        StringBuffer requestParameters = new StringBuffer("valtoken=").append(session.getValtoken());
        requestParameters.append("&albumid=").append(albumid);
        requestParameters.append("&email=").append(CharEscapers.escapeUriQuery(email));
        if (message != null && message.length() > 0) {
            requestParameters.append("&message=").append(CharEscapers.escapeUriQuery(message));
        }
        HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(Method.ADD_ALBUM_SHARE), requestParameters.toString());
        // Perms are appended only after the first request has gone out, so only the update carries
        // the permission value, which is the enum's toString().
        requestParameters.append("&perms=").append(permissions.toString());
        HTTPUtils.sendGetRequest(HTTPUtils.urlBuilder(Method.UPDATE_ALBUM_SHARE), requestParameters.toString());
    }

    /**
     * Shares with every email in one request, passing them as a single ';'-joined value. A message
     * that is blank after trim is left out, and no permission is sent.
     */
    static void addAlbumShare(Album album, List<String> emails, String message) throws IOException, TorvozaException {
        RpcParams rpcParams = new RpcParams();
        rpcParams.putValtoken(album.getSession().getValtoken());
        rpcParams.putAlbumId(album.getAlbumid());
        rpcParams.putEmail(convertToShareForm(emails));
        if (message != null && message.trim().length() > 0) {
            rpcParams.putMessage(message);
        }
        HTTPUtils.sendGetRequest(Method.ADD_ALBUM_SHARE, rpcParams);
    }

    /**
     * Also one request for all emails, joined the same way as when sharing.
     */
    public static void removeAlbumShare(Album album, List<String> deletedEmails) throws IOException, TorvozaException {
        RpcParams rpcParams = new RpcParams();
        rpcParams.putValtoken(album.getSession().getValtoken());
        rpcParams.putAlbumId(album.getAlbumid());
        rpcParams.putEmail(convertToShareForm(deletedEmails));
        HTTPUtils.sendGetRequest(Method.REMOVE_ALBUM_SHARE, rpcParams);
    }

    /**
     * Joins with ';' and then drops the trailing separator: ["a@x", "b@y"] gives "a@x;b@y", and an
     * empty list gives "".
     */
    public static String convertToShareForm(List<String> emails) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String email : emails) {
            stringBuilder.append(email);
            stringBuilder.append(';');
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    /**
     * Each entry of the reply's "shares" array must be an object holding a "user" object with an
     * "email" string. Emails are returned in reply order.
     */
    static List<String> listAlbumShares(String albumId, TorvozaAPI session) throws IOException, TorvozaException {
        RpcParams rpcParams = new RpcParams();
        rpcParams.putValtoken(session.getValtoken());
        rpcParams.putAlbumId(albumId);
        JsonResponse jsonResponse = HTTPUtils.sendGetRequest(Method.LIST_ALBUM_SHARES, rpcParams);
        JsonElement jsonElement = parser.parse(jsonResponse.getText());
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        List<String> emails = new ArrayList<String>();
        JsonArray asJsonArray = jsonObject.getAsJsonArray("shares");
        Iterator<JsonElement> iterator = asJsonArray.iterator();
        while (iterator.hasNext()) {
            JsonElement share = iterator.next();
            emails.add(share.getAsJsonObject().getAsJsonObject("user").get("email").getAsString());
        }
        return emails;
    }
}
