/*
 * Stand-in for the game's online server (the one MPClient calls). It answers the eight calls on
 * 127.0.0.1 with the reply texts the client's parsers read, and keeps its state in memory:
 * players by device id with unique nicknames, the info message, the published quests (each a
 * folder of quest JSON files, served zipped as base64), downloads, ratings and deleted downloads.
 * Every reply is HTTP 200 with the outcome in the body, as the client never looks at the status.
 * Quest status "T" marks a quest published as a test version, "R" a release; version dates are
 * yyyy-MM-dd. Names and texts can't carry "_" or "|", the separators of the replies.
 *
 * Start by hand (see README): GameServer [port] [quest folder ...], by default port 8765 and every
 * folder in stubs/gameserver/quests; then point the client at it with
 * -Dxquest.serverUrl=http://127.0.0.1:8765/ (MPContext.ServerUrl).
 */
package com.lanleria.stubs.gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameServer {

    static class Player {
        String id, passcode, name;
    }

    static class Quest {
        String id, folder, status, title, cultures, author, difficulty;
        int teamSize, levelsCount, version, downloads;
        boolean paidOnly;
        String versionDate;
        byte[] archive;
    }

    private final int port;
    private HttpServer server;
    private final Random random = new Random();

    private final Map<String, Player> playersByDevice = new HashMap<>();
    private final Map<String, Player> playersById = new HashMap<>();
    private int lastPlayerId = 0;
    private int messageNum = 0;
    private String messageText;
    private boolean maintenance;
    private final Map<String, Quest> quests = new LinkedHashMap<>();
    private int lastQuestId = 100; // ids 1-5 are the game's own quests
    private final Set<String> downloads = new HashSet<>();         // playerId + "/" + questId
    private final Set<String> deletedDownloads = new HashSet<>();
    private final Map<String, Integer> ratings = new HashMap<>();  // playerId + "/" + questId -> stars

    /** Port 0 takes any free port. */
    public GameServer(int port) {
        this.port = port;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** A new message that every client holding an older one gets. */
    public synchronized void postMessage(String text) {
        messageNum++;
        messageText = clean(text);
    }

    /** While on, every login is answered "under maintenance". */
    public synchronized void setMaintenance(boolean on) {
        maintenance = on;
    }

    /**
     * Publishes the quest in the folder (aquest.aqs and level1.aql ...). Publishing the same folder
     * again makes a new version of the same quest. Returns the quest id.
     */
    public synchronized String publish(File folder) throws IOException {
        String key = folder.getCanonicalPath();
        Quest q = null;
        for (Quest e : quests.values())
            if (e.folder.equals(key)) q = e;
        if (q == null) {
            q = new Quest();
            q.id = String.valueOf(++lastQuestId);
            q.folder = key;
            quests.put(q.id, q);
        }
        JsonNode info = new ObjectMapper().readTree(new File(folder, "aquest.aqs"));
        JsonNode title = null;
        List<String> cultures = new ArrayList<>();
        for (JsonNode t : info.path("TranslatedItems")) {
            cultures.add(t.path("CultureId").asText());
            if (title == null || t.path("CultureId").asText().startsWith("en")) title = t.path("Title");
        }
        q.title = clean(title == null ? folder.getName() : title.asText());
        q.cultures = clean(String.join(",", cultures));
        q.author = clean(info.path("Author").asText());
        q.difficulty = String.valueOf(info.path("Difficulty").asInt());
        q.teamSize = info.path("SuggestedTeamSize").asInt();
        q.levelsCount = info.path("LevelsFileNames").size();
        q.paidOnly = info.path("IsPaidAppOnly").asBoolean();
        q.status = info.path("IsPublishedTest").asBoolean() && !info.path("IsPublishedRelease").asBoolean() ? "T" : "R";
        q.version++;
        q.versionDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        q.archive = zip(folder);
        return q.id;
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = folder.listFiles(File::isFile);
            Arrays.sort(files);
            for (File f : files) {
                zip.putNextEntry(new ZipEntry(f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String clean(String s) {
        return s == null ? "" : s.replace('_', ' ').replace('|', ' ');
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            reply = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
        } catch (Exception e) {
            reply = "998";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    private static boolean missing(Map<String, String> q, String... names) {
        for (String n : names)
            if (q.get(n) == null || q.get(n).isEmpty()) return true;
        return false;
    }

    synchronized String answer(String path, Map<String, String> q) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        switch (name) {
            case "gamelogin.php": {
                if (missing(q, "d", "a", "o")) return "999";
                if (maintenance) return "7";
                Player p = playersByDevice.get(q.get("d"));
                return p == null ? "9" : p.id + "_" + p.passcode + "_" + p.name;
            }
            case "createplayer.php": {
                if (missing(q, "d", "n", "t", "v")) return "999";
                String nick = q.get("n").trim();
                String bad = checkNick(nick);
                if (bad != null) return bad;
                if (nameTaken(nick, null)) return "8";
                Player p = new Player();
                p.id = String.valueOf(++lastPlayerId);
                p.passcode = passcode();
                p.name = nick;
                playersById.put(p.id, p);
                playersByDevice.put(q.get("d"), p);
                return p.id;
            }
            case "updateplayer.php": {
                if (missing(q, "i", "n")) return "999";
                Player p = playersById.get(q.get("i"));
                if (p == null) return "9";
                String nick = q.get("n").trim();
                String bad = checkNick(nick);
                if (bad != null) return bad;
                if (nameTaken(nick, p)) return "8";
                p.name = nick;
                return "1";
            }
            case "infomessages.php": {
                if (missing(q, "m")) return "999";
                int last = Integer.parseInt(q.get("m"));
                return messageNum > last ? messageNum + "_" + messageText : "5";
            }
            case "listlevels.php": {
                if (missing(q, "p", "v")) return "999";
                if (!playersById.containsKey(q.get("p"))) return "XXX_Player not found";
                if (quests.isEmpty()) return "5";
                StringBuilder sb = new StringBuilder();
                for (Quest e : quests.values()) {
                    if (sb.length() > 0) sb.append('|');
                    int count = 0, sum = 0;
                    for (Map.Entry<String, Integer> r : ratings.entrySet())
                        if (r.getKey().endsWith("/" + e.id)) {
                            count++;
                            sum += r.getValue();
                        }
                    double avg = count == 0 ? 0 : Math.round(10.0 * sum / count) / 10.0;
                    sb.append(String.join("_", e.id, e.status, e.title, e.cultures, e.author, e.difficulty,
                            String.valueOf(e.teamSize), String.valueOf(e.levelsCount), e.paidOnly ? "1" : "0", "0",
                            String.valueOf(e.version), e.versionDate, String.valueOf(e.downloads),
                            String.valueOf(count), String.valueOf(avg), "0"));
                }
                return sb.toString();
            }
            case "getlevel.php": {
                if (missing(q, "y", "j")) return "999";
                if (!playersById.containsKey(q.get("y"))) return "XXX_Player not found";
                Quest e = quests.get(q.get("j"));
                if (e == null) return "4";
                if (e.paidOnly && !"1".equals(q.get("d"))) return "XXX_This quest is for the full version only";
                String key = q.get("y") + "/" + e.id;
                // a player counts once, even when downloading again after a delete
                if (downloads.add(key) && !deletedDownloads.remove(key)) e.downloads++;
                return Base64.getEncoder().encodeToString(e.archive);
            }
            case "ratelevel.php": {
                if (missing(q, "r", "g", "h", "v")) return "999";
                int stars = Integer.parseInt(q.get("h"));
                Integer.parseInt(q.get("v"));
                if (stars < 1 || stars > 5) return "999";
                String key = q.get("r") + "/" + q.get("g");
                if (!downloads.contains(key)) return "4";
                ratings.put(key, stars);
                return "1";
            }
            case "deletedownload.php": {
                if (missing(q, "r", "g")) return "999";
                String key = q.get("r") + "/" + q.get("g");
                if (!downloads.remove(key)) return "4";
                deletedDownloads.add(key);
                return "1";
            }
            default:
                return "999";
        }
    }

    private static String checkNick(String nick) {
        if (nick.isEmpty() || nick.length() > 25 || nick.contains("_") || nick.contains("|"))
            return "XXX_Nicknames have 1 to 25 characters and no _ or |";
        return null;
    }

    private boolean nameTaken(String nick, Player except) {
        for (Player p : playersById.values())
            if (p != except && p.name.equalsIgnoreCase(nick)) return true;
        return false;
    }

    private String passcode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    public static void main(String[] args) throws IOException {
        GameServer gs = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        List<File> folders = new ArrayList<>();
        for (int i = 1; i < args.length; i++) folders.add(new File(args[i]));
        if (folders.isEmpty()) folders.addAll(Arrays.asList(new File("stubs/gameserver/quests").listFiles(File::isDirectory)));
        for (File f : folders) System.out.println("Quest " + gs.publish(f) + ": " + f);
        gs.postMessage("Welcome to the quest server.");
        gs.start();
        System.out.println("Game server stand-in at " + gs.getBaseUrl());
    }
}
