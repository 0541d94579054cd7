// Stand-in for the game's server: a small HTTP server on loopback answering the game's paths
// and the Mayhem user and session-key paths, over the one park kept in Park.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Serves the game on 127.0.0.1. Every path is answered with HTTP 200; the game reads errors from
 * the body, as {"error":{"code","field","type"}}, and any path that changes nothing it keeps gets
 * the plain success body. The game finds the server through the system property themepark.server
 * (for example http://127.0.0.1:PORT/).
 */
public final class GameServer {
    /** The success body: at least three characters, no leading digits, no "error". */
    static final String OK = "{\"ok\":\"1\"}";

    /**
     * The running server, or null once stopped; start and stop change it only while holding the
     * class lock.
     */
    private static HttpServer server;
    /**
     * The single park all game paths work on. It is made as Park("1") by the first non-Mayhem
     * request, dropped by start and replaced by destroydata.
     */
    private static Park park;
    // The oldest client version served, from the system property themepark.minclientversion.
    private static String minClientVersion = "0";
    // Mayhem users by the synergy user id each was created for.
    private static final HashMap<String, String> users = new HashMap<String, String>();

    /** Starts the server on the given port of 127.0.0.1 (0 picks a free one) and returns the port. */
    public static synchronized int start(int port) throws IOException {
        // A second start replaces the running server instead of failing on it, and clearing users
        // and park makes each start begin with no Mayhem users and a fresh park.
        stop();
        users.clear();
        park = null;
        // Read only here, so a changed property takes effect at the next start.
        minClientVersion = System.getProperty("themepark.minclientversion", "0");
        // Backlog 0 lets the system choose its default queue length.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", GameServer::handle);
        server.start();
        // The port actually bound, which is how callers learn the free port chosen when 0 was
        // passed.
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            // A delay of 0 closes at once, without waiting for exchanges in progress.
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        // An optional first argument is the port; without one a free port is used and printed.
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Game server stand-in on http://127.0.0.1:" + port + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads the whole body before answering, so form fields split over several reads arrive
        // complete.
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        String body = bytes.toString("UTF-8");
        // Taken as sent: Mayhem's "//mh/..." would otherwise read as a host name.
        String target = exchange.getRequestURI().toString();
        // Only the first '?' splits path from query, so a second '?' stays part of the query text.
        int mark = target.indexOf('?');
        String path = mark < 0 ? target : target.substring(0, mark);
        String query = mark < 0 ? null : target.substring(mark + 1);
        String reply;
        // The same lock as start and stop, so requests change park and users one at a time and
        // never while the server is being replaced.
        synchronized (GameServer.class) {
            try {
                // Leading slashes are stripped, so "//mh/users" and "/mh/users" both give
                // "mh/users" and reach mayhem.
                reply = answer(path.replaceAll("^/+", ""), parameters(query), body);
            } catch (RuntimeException e) {
                // A missing path segment or a number that will not parse ends up here, so the game
                // still gets HTTP 200 with an error body of code 400.
                reply = error(400, "request", e.toString());
            }
        }
        byte[] out = reply.getBytes("UTF-8");
        // Mayhem's XML replies start with '<'; everything else, including Mayhem's sysstat reply,
        // is sent as JSON.
        exchange.getResponseHeaders().set("Content-Type", reply.startsWith("<") ? "text/xml" : "application/json");
        // The full length is known because the reply is built before any header is sent.
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /**
     * Query or form fields, taken as sent: the game does not encode them, and base64 values keep
     * their '+'. A body's fields may be separated by '&' or by new lines.
     */
    private static HashMap<String, String> parameters(String text) {
        HashMap<String, String> map = new HashMap<String, String>();
        // A missing query gives an empty map, so lookups return null rather than failing.
        if (text != null) {
            // Splitting on '&' or newline lets one parser read both query strings and
            // newline-separated bodies; a repeated name keeps its last value.
            for (String pair : text.split("[&\n]")) {
                int eq = pair.indexOf('=');
                // A piece with no '=' or an empty name, such as "flag" or "=x", is skipped.
                if (eq > 0) {
                    // Trimming also removes the '\r' of CRLF line ends in a body.
                    map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return map;
    }

    static String error(int code, String field, String type) {
        StringBuilder out = new StringBuilder("{\"error\":{");
        Park.append(out, "code", "" + code);
        Park.append(out, "field", field);
        Park.append(out, "type", type);
        return out.append("}}").toString();
    }

    /** Whether dotted version a is below b, part by part ("1.0.0" < "1.2"); a missing part is 0. */
    static boolean older(String a, String b) {
        // Example: "1.0.0" against "1.2" compares 1 with 1, then 0 with 2, and returns true; equal
        // versions return false. A part that is not a number throws, and handle turns that into a
        // 400 body.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // An empty part, as in "1..2", counts as 0, like a missing one.
            int u = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int v = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (u != v) {
                return u < v;
            }
        }
        return false;
    }

    private static String answer(String path, HashMap<String, String> query, String body) {
        // "cash/500" splits into ["cash","500"]; an empty path gives [""], which reaches the
        // default case.
        String[] s = path.split("/");
        String first = s[0];
        // Mayhem paths are answered before the park check, so they never create a park.
        if (first.equals("mh")) {
            return mayhem(s, query, parameters(body));
        }
        if (park == null) {
            park = new Park("1");
        }
        Park p = park;
        // The body is parsed as form fields for every game path, though only some read them.
        HashMap<String, String> form = parameters(body);
        // Only the locale case uses the last segment, as the image name.
        String last = s[s.length - 1];
        switch (first) {
            case "themeuser":
                return p.themeUser();
            case "fullpark":
                return p.fullPark();
            case "cash":
                // Any signed amount is added, so "cash/-200" takes 200 away.
                p.cash += Long.parseLong(s[1]);
                return OK;
            case "xpprogress":
                p.addXp(Integer.parseInt(s[1]));
                return OK;
            case "supertickets":
                p.superTickets += Integer.parseInt(s[1]);
                return OK;
            case "setparkoffice":
                p.parkOfficeString = s[1];
                return OK;
            case "scriptvariables":
                p.scriptVariables = s[1];
                return OK;
            case "musicvolume":
                p.musicVolume = Integer.parseInt(s[1]);
                // The path carries music in segment 1 and effects in segment 3; segment 2 is not
                // read.
                p.sfxVolume = Integer.parseInt(s[3]);
                return OK;
            case "setfriendinteraction":
                p.friendInteractionDataString = body;
                return OK;
            case "sentinvite":
                // Each invite lowers the count by one but never below 0.
                p.remainingFriendInvites = Math.max(0, p.remainingFriendInvites - 1);
                return OK;
            case "userwentoffline":
                // Stored in seconds, the same unit as the lastlogin and timepassed paths.
                p.offlineTimestamp = System.currentTimeMillis() / 1000;
                // the day's bonus was reported in the session that ends here
                p.dailyBonusCash = 0;
                p.dailyBonusSuperTickets = 0;
                return OK;
            case "lastlogin":
                // not the game's: a test sets when the player last logged in (seconds)
                p.userLastLogin = Long.parseLong(s[1]);
                return OK;
            case "timepassed":
                // not the game's: a test lets the park's timers run on by that many seconds
                p.timePassed(Long.parseLong(s[1]));
                return OK;
            case "checkversionandroid":
                // Example: with themepark.minclientversion "1.2", a client sending "1.1" gets the
                // 426 UpdateRequired body and "1.2" gets OK.
                return older(s[1], minClientVersion) ? error(426, "clientversion", "UpdateRequired") : OK;
            case "startgame":
                p.startPark();
                return OK;
            case "destroydata":
                // Only the park is replaced; Mayhem users and the minimum client version stay.
                park = new Park("1");
                return OK;
            case "unlock":
                // upgrades, microactions, parkoffice and sell are unlockStates bits 1, 0, 2 and 3.
                int bit = List.of("microactions", "upgrades", "parkoffice", "sell").indexOf(s[1]);
                // Example: "unlock/sell" gives index 3 and sets bit value 8; "unlock/microactions"
                // sets 1. Any other name goes to lockMenu.
                if (bit >= 0) {
                    p.unlockStates |= 1 << bit;
                } else {
                    p.lockMenu(s[1]);
                }
                return OK;
            case "build":
                // Segment 1 picks the step and segment 3 is the instance's local id; any word
                // other than start or finish completes the build.
                if (s[1].equals("start")) {
                    p.buildStart(s[3], form.get("slotID"), form.get("instanceType"), form.get("entityID"),
                        "true".equals(form.get("usingvoucher")));
                } else if (s[1].equals("finish")) {
                    p.skip(s[3], "buildSkipCost", "buildTime");
                } else {
                    p.completeBuild(s[3]);
                }
                return OK;
            case "upgrade":
                if (s[1].equals("start")) {
                    p.upgradeStart(s[3]);
                } else if (s[1].equals("finish")) {
                    p.skip(s[3], "upgradeSkipCost", "upgradeTime");
                } else {
                    // Any word other than start or finish sets the instance's state to 4.
                    p.setState(s[3], 4);
                }
                return OK;
            case "nurture":
                // finish: profiteering skipped for tickets; complete: a staff member's wages paid
                if (s[1].equals("finish")) {
                    p.skip(s[3], "profiteeringSkipCost", "nurtureTime");
                } else {
                    // A missing balanceMultiplier counts as 1.
                    p.nurture(s[3], Double.parseDouble(form.getOrDefault("balanceMultiplier", "1")));
                }
                return OK;
            case "nurturebatch":
                for (String id : form.getOrDefault("localObjectIds", "").split(",")) {
                    p.nurture(id, Double.parseDouble(form.getOrDefault("balanceMultiplier", "1")));
                }
                return OK;
            case "sell":
                // Credits the entity's sellPrice, or 0 when it has none, then drops the world
                // instance with that local id.
                p.cash += Park.value(p.entityOf(s[1]), "sellPrice", 0);
                p.entries.remove(p.find("WorldInstance", "localId", s[1]));
                return OK;
            case "gesture":
                p.cash += Park.value(p.entityOf(s[1]), "perfectGestureReward", 0);
                return OK;
            case "emptytrash":
                // Credits the trash reward minus the emptying cost; a reward of 100 and a cost of
                // 20 add 80.
                p.cash += p.configInt("TrashCollectRewardCash") - p.configInt("EmptyTrashCost");
                p.addXp(p.configInt("TrashCollectRewardXP"));
                return OK;
            case "cleanuppuke":
                p.cash += p.configInt("PukeCleanUpRewardCash");
                p.addXp(p.configInt("PukeCleanUpRewardXP"));
                return OK;
            case "moveto":
                // The instance id is segment 3 and the target is segment 1, so the arguments go in
                // the reverse of path order.
                p.moveTo(s[3], s[1]);
                return OK;
            case "collectivenurture": {
                // A helper's round (multiplied by the park rank sent); the nurtured instances as
                // world instance children of Resources.
                List<Park.Entry> list = new ArrayList<Park.Entry>();
                for (String id : form.getOrDefault("localids", "").split(",")) {
                    // The park rank sent is the multiplier; ids with no world instance are
                    // nurtured but left out of the reply.
                    p.nurture(id, Double.parseDouble(form.getOrDefault("parkrank", "1")));
                    Park.Entry instance = p.find("WorldInstance", "localId", id);
                    if (instance != null) {
                        list.add(p.served(instance));
                    }
                }
                return Park.resources(list);
            }
            case "slotlicense":
                for (String id : s[1].split(",")) {
                    // Only whole numbers, optionally negative, are licensed: "3,x,-2" licenses 3
                    // and -2 and skips x.
                    if (id.matches("-?\\d+")) {
                        p.licenseSlot(false, id);
                    }
                }
                return OK;
            case "themeslot":
                // A slot that licenseSlot refuses gets 409 before any early-unlock cost is
                // charged.
                if (!p.licenseSlot(true, s[1])) {
                    return error(409, "themeslot", "AlreadyExists");
                }
                if ("true".equals(form.get("early"))) {
                    // An early unlock is paid in super tickets only after the slot was licensed.
                    p.superTickets -= p.unlockEarlyCost(s[1]);
                }
                return OK;
            case "create":
                // Path create/LOCAL/_/SLOT/_/ENTITY: the entity is paid for, and any statue with
                // the same local id is replaced, not duplicated.
                p.pay(p.find("Entity", "entityId", s[5]));
                p.entries.remove(p.find("ThemeStatue", "localId", s[1]));
                p.entries.add(new Park.Entry("ThemeStatue", "localId", s[1], "slotId", s[3], "entityId", s[5]));
                return OK;
            case "swap": {
                Park.Entry statue = p.find("ThemeStatue", "localId", s[1]);
                // An unknown statue is neither charged nor changed.
                if (statue != null) {
                    p.pay(p.find("Entity", "entityId", s[3]));
                    statue.fields.put("entityId", s[3]);
                }
                return OK;
            }
            case "eaward":
            case "qaward": {
                // an early unlock (eaward) costs the entity's unlockCost in tickets
                if (first.equals("eaward")) {
                    p.superTickets -= Park.value(p.find("Entity", "entityId", s[1]), "unlockCost", 0);
                }
                String[] labels = s[1].split(",");
                String[] types = s[3].split(",");
                // Labels and types pair by position; when types run out the last one is reused, so
                // labels a,b,c with types X,Y give c the type Y. Licences already held are left
                // alone.
                for (int i = 0; i < labels.length; i++) {
                    if (p.find("EntityLicense", "entityId", labels[i]) == null) {
                        p.entries.add(new Park.Entry("EntityLicense", "entityId", labels[i], "instanceType", types[Math.min(i, types.length - 1)]));
                    }
                }
                return OK;
            }
            case "onetimepurchase":
                // a park office part, charged its price the first time
                if (p.find("OneTimePurchase", "oneTimePurchaseId", s[1]) == null) {
                    p.pay(p.find("Entity", "entityId", s[1]));
                    p.entries.add(new Park.Entry("OneTimePurchase", "oneTimePurchaseId", s[1], "entityId", s[1]));
                }
                return OK;
            case "hire":
                // a paid hire (no friend, "-1") of any but the first slot costs the slot's HireAdvisorSTCost
                if (s[3].equals("-1") && !s[1].equals("0")) {
                    // The slot number indexes the config list, so slot 2 costs its third value.
                    p.superTickets -= p.configInts("HireAdvisorSTCost")[Integer.parseInt(s[1])];
                }
                // At most one staff member per position: any earlier one is removed first.
                p.entries.remove(p.find("StaffMember", "positionId", s[1]));
                p.entries.add(new Park.Entry("StaffMember", "positionId", s[1], "employeeId", s[3]));
                return OK;
            case "remove":
                // the slot is free again (an employeeId of "-1" is a hire without a friend, a paid one)
                p.entries.remove(p.find("StaffMember", "positionId", s[1]));
                return OK;
            case "alluserhiredhandymans":
                return p.hiredHandymen();
            case "hireahandyman": {
                String[] handyman = p.handyman(s[3]);
                // An unknown handyman gets 404 and nothing is hired.
                if (handyman == null) {
                    return error(404, "entity", "NotFound");
                }
                p.hireHandyman(handyman, "true".equals(form.get("usingvoucher")));
                StringBuilder out = new StringBuilder("{");
                // Index 1 of the handyman record is returned as its entityLocalId.
                Park.append(out, new Park.Entry("UserHiredHandyman", "status", "1", "entityLocalId", handyman[1]));
                return out.append('}').toString();
            }
            case "switchhandymantorestingstate":
                p.restHandyman();
                return OK;
            case "removehiredhandyman":
                // Drops every hired handyman whose entityLocalId equals segment 3.
                p.hired.removeIf(entry -> entry.get("entityLocalId").equals(s[3]));
                return OK;
            case "start":
                for (String id : s[1].split(",")) {
                    // New quests start in state 1 with zeroed params; quests already present are
                    // not reset.
                    if (p.find("Quest", "localQuestID", id) == null) {
                        p.entries.add(new Park.Entry("Quest", "localQuestID", id, "questState", "1", "param1", "0", "param2", "0", "param3", "0"));
                    }
                }
                return OK;
            case "setstate": {
                String[] ids = s[1].split(",");
                String[] states = s[3].split(",");
                // Ids and states pair by position, and quest creates an unknown id in state 0
                // before its state is set. With fewer states than ids the loop throws after
                // applying the earlier pairs, giving a 400 body.
                for (int i = 0; i < ids.length; i++) {
                    quest(p, ids[i]).fields.put("questState", states[i]);
                }
                return OK;
            }
            case "update": {
                // Path update/ID/_/P1/_/P2/_/P3; the quest is created first if missing.
                Park.Entry quest = quest(p, s[1]);
                quest.fields.put("param1", s[3]);
                quest.fields.put("param2", s[5]);
                quest.fields.put("param3", s[7]);
                return OK;
            }
            case "savedscript":
                p.saveScripts(body);
                return OK;
            case "redeem":
                return redeem(p, s[1], body, form);
            case "getallfreepurchases": {
                List<Park.Entry> list = new ArrayList<Park.Entry>();
                for (String sellId : p.freePurchases) {
                    // Each free sell id is listed under the same themepark.mtx. prefix that the
                    // product lists use.
                    list.add(new Park.Entry("UserInAppPurchase", "productId", "themepark.mtx." + sellId));
                }
                return Park.resources(list);
            }
            case "allvisiblemtxitemsv2":
            case "retreiveinapppurchases": {
                List<Park.Entry> list = new ArrayList<Park.Entry>();
                // Product field 0 is the sell id, field 1 the image name and field 2 the redeem
                // command; the two paths list the same products with different fields.
                for (String[] product : Park.PRODUCTS) {
                    list.add(first.equals("retreiveinapppurchases")
                        ? new Park.Entry("InAppPurchase", "providerProductId", "themepark.mtx." + product[0], "redeemCommand", product[2])
                        : new Park.Entry("InAppPurchase", "productId", "themepark.mtx." + product[0], "imageName", product[1]));
                }
                return Park.resources(list);
            }
            case "tickers": {
                List<Park.Entry> list = new ArrayList<Park.Entry>();
                for (String[] ticker : Park.TICKERS) {
                    list.add(new Park.Entry("Ticker", "ID", ticker[0], "type", ticker[1], "title", ticker[2], "url", ticker[3],
                        "message", ticker[4]));
                }
                return Park.resources(list);
            }
            case "purchasebuyback": {
                StringBuilder out = new StringBuilder("{");
                // These bonuses are zeroed by userwentoffline, so after it this reply shows 0 for
                // cash and tickets.
                Park.append(out, new Park.Entry("ThemeUser", "dailyBonusCash", "" + p.dailyBonusCash,
                    "dailyBonusSuperTickets", "" + p.dailyBonusSuperTickets, "dailyBonusVoucher", "" + p.dailyBonusVoucher));
                return out.append('}').toString();
            }
            case "locale": {
                // The images held are the loading image and the store items' tiles, at version 1
                // with their PNG data; another name has none: version -1 is never newer than the
                // game's copy.
                Park.Entry image = new Park.Entry("ImageData", "imageId", last, "imageName", last, "locale", s[1],
                    "device", s[3], "version", "-1");
                // Images are served for "loading" and for any product's image name; every other
                // name keeps version -1 and carries no data.
                if (last.equals("loading") || Arrays.stream(Park.PRODUCTS).anyMatch(product -> product[1].equals(last))) {
                    image.fields.put("version", "1");
                    image.fields.put("imageData", Base64.getEncoder().encodeToString(placeholderImage(last)));
                }
                StringBuilder out = new StringBuilder("{");
                Park.append(out, image);
                return out.append('}').toString();
            }
            default:
                return OK;
        }
    }

    /** A plain placeholder for a served image: 240x160, one colour taken from its name, the name written on it. */
    private static byte[] placeholderImage(String name) {
        BufferedImage image = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // The hue is the low 8 bits of the name's hash over 256, so it stays below 1; a value of
        // 128 gives hue 0.5. Equal names always get the same colour.
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 256f, 0.6f, 0.5f));
        g.fillRect(0, 0, 240, 160);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        // The text baseline at y 88 puts 24-point text about midway down the 160-pixel image.
        g.drawString(name, 16, 88);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            // Rethrown unchecked, so handle reports a failed encode as a 400 body instead of
            // dropping the request.
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    /**
     * Finds a quest by id or adds it with state 0 and zeroed params, so setstate and update can
     * target quests the game never started.
     */
    private static Park.Entry quest(Park p, String id) {
        Park.Entry quest = p.find("Quest", "localQuestID", id);
        if (quest == null) {
            quest = new Park.Entry("Quest", "localQuestID", id, "questState", "0", "param1", "0", "param2", "0", "param3", "0");
            p.entries.add(quest);
        }
        return quest;
    }

    /** Vouchers, free items and Play receipts; each can be redeemed once, the second time is 409. */
    private static String redeem(Park p, String what, String body, HashMap<String, String> form) {
        String key;
        String sellId = null;
        if (what.equals("free")) {
            // The greedy pattern removes everything up to the last dot: a body
            // "themepark.mtx.100001" gives sell id "100001" and key "free:100001".
            sellId = body.trim().replaceAll(".*\\.", "");
            key = "free:" + sellId;
        } else if (what.equals("playstore")) {
            // The whole signed receipt is the key, so the same receipt sent twice is refused the
            // second time.
            key = "receipt:" + form.get("signedData");
            sellId = Park.receiptSellId(form.getOrDefault("signedData", ""));
        } else {
            key = "voucher:" + what;
        }
        // Set.add returns false for a key already held, so a repeat gets 409 and grants nothing;
        // the key is stored before the product is applied.
        if (!p.redeemed.add(key)) {
            return error(409, what, "AlreadyRedeemed");
        }
        // Vouchers only record their key here; free items and receipts also apply their product,
        // and only free items are listed again by getallfreepurchases.
        if (sellId != null) {
            p.applyProduct(sellId);
            if (what.equals("free")) {
                p.freePurchases.add(sellId);
            }
        }
        return OK;
    }

    /** Mayhem: user look-up and creation, and the session key with its expiry (d:h:m:s), as XML. */
    private static String mayhem(String[] s, HashMap<String, String> query, HashMap<String, String> form) {
        if (s.length >= 2 && s[1].equals("sysstat")) {
            return "{\"mayhemVersion\":\"1.0.1\"}";
        }
        if (s.length == 2 && s[1].equals("users")) {
            // A form value wins over the query; only a form value can create a user, so a lookup
            // by query alone of an unknown id gets the 404 XML.
            String appUserId = form.containsKey("applicationUserId") ? form.get("applicationUserId") : query.get("applicationUserId");
            String id = users.get(appUserId);
            if (id == null && form.containsKey("applicationUserId")) {
                // Ids count from 1 by the number of users, so the first user created gets URI
                // /users/1.
                id = "" + (users.size() + 1);
                users.put(appUserId, id);
            }
            return id == null ? "<error code=\"404\"/>" : "<user><URI>/users/" + id + "</URI></user>";
        }
        // Path mh/users/ID/token, for a known id only; each call gives a new random session key,
        // valid for one day (1:00:00:00).
        if (s.length == 4 && s[1].equals("users") && s[3].equals("token") && users.containsValue(s[2])) {
            return "<token><sessionKey>" + UUID.randomUUID() + "</sessionKey><expirationDate>1:00:00:00</expirationDate></token>";
        }
        // Any other Mayhem path, including a token for an unknown user, gets the 404 XML.
        return "<error code=\"404\"/>";
    }
}
