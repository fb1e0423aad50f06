// Stand-in replacement for the app's backend and the outside services it calls: the in-memory state
// (users, sessions, members, meters, premises, cards, deposits, Stripe tokens, referrals), seeded from
// stubs/server/seed.json when the server starts and lost when it stops.
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Holds every record in maps keyed by ID (users, members), by ESI ID (premises) or by token
 * (sessions, refresh tokens, Stripe tokens); all of them are built in the constructor from the
 * seed, and Server serializes every use by locking this object. A seed date written as a signed
 * day count such as "+30" or "-5" becomes that many days from today in Central time. Each seeded
 * password is replaced by a PBKDF2 hash with a random salt. Each seeded meter is linked to the
 * premise with its ESI ID, so premises have to be loaded before members. Access tokens last an
 * hour and are dropped when a lookup finds them expired, while refresh tokens carry no expiry.
 * lookUp matches addresses after norm uppercases them and shortens common street words, and it
 * invents a premise with a made-up ESI ID for an unlisted street in a served zip.
 */
class Store {
    static final ZoneId TZ = ZoneId.of("America/Chicago");
    static final long ACCESS_TTL_SECONDS = 3600;

    static class User {
        String id, email, password, hash, salt, phone = "", language = "en", ggStatus = "available";
        boolean agreed;
        Instant created;
        Set<String> devices = new LinkedHashSet<>();
    }

    static class Member {
        String id, userId, firstName, lastName, birthday, phone, email, recharge = "50";
        Instant created;
        boolean guest, agreement, notifyPriceAlert = true, notifyRefill = true, billing;
        String street, city, state, zip, country = "US";
        String guestZip, providedZip, homeSize = "medium", contractEnd, profileId;
        String customer, customerEmail;
        LocalDate freeUntil;
        List<Meter> meters = new ArrayList<>();
        List<Card> cards = new ArrayList<>();
        List<Deposit> deposits = new ArrayList<>();
        transient Map<String, JsonObject> payments = new HashMap<>(); // hashID -> answer given
    }

    static class Meter {
        String id, esi, mode;
        LocalDate start, end;
        Instant enrolled;
        transient Premise premise;
    }

    static class Premise {
        String esi, line1, line2 = "", city, state, zip, loadZone, premise = "premise_residential", homeSize = "medium";
        String tdsp, cycle;
    }

    static class Card {
        String id, brand, last4, expMonth, expYear, name = "", line1 = "", line2 = "", city = "", state = "", zip = "";
        boolean isDefault, declines, used;
    }

    static class Deposit {
        Instant time;
        double amount;
        String subtype, card;
    }

    static class Zip {
        String city, state, loadZone, tdsp, lat, lng;
    }

    static class Session {
        final String userId;
        final Instant expires;

        Session(String userId, Instant expires) {
            this.userId = userId;
            this.expires = expires;
        }
    }

    final JsonObject seed;
    final Map<String, Zip> zips;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Member> members = new LinkedHashMap<>();
    final Map<String, Premise> premises = new LinkedHashMap<>();
    final Map<String, Session> access = new HashMap<>();
    final Map<String, String> refresh = new HashMap<>();
    final Map<String, Card> stripeTokens = new HashMap<>();
    final Map<String, JsonObject> referrals = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 5000;

    Store(JsonObject seed) {
        this.seed = seed;
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(LocalDate.class, (JsonDeserializer<LocalDate>) (j, t, c) -> j.getAsString().matches("[+-]\\d+")
                        ? today().plusDays(Long.parseLong(j.getAsString())) : LocalDate.parse(j.getAsString()))
                .registerTypeAdapter(Instant.class, (JsonDeserializer<Instant>) (j, t, c) -> Instant.parse(j.getAsString()))
                .create();
        zips = gson.fromJson(seed.get("service_area"), new TypeToken<Map<String, Zip>>() {}.getType());
        List<Premise> ps = gson.fromJson(seed.get("premises"), new TypeToken<List<Premise>>() {}.getType());
        for (Premise p : ps) addPremise(p);
        List<User> us = gson.fromJson(seed.get("users"), new TypeToken<List<User>>() {}.getType());
        for (User u : us) {
            u.email = u.email.toLowerCase(Locale.ROOT);
            setPassword(u, u.password);
            u.password = null;
            users.put(u.id, u);
        }
        List<Member> ms = gson.fromJson(seed.get("members"), new TypeToken<List<Member>>() {}.getType());
        for (Member m : ms) {
            m.payments = new HashMap<>();
            for (Meter t : m.meters) t.premise = premises.get(t.esi);
            members.put(m.id, m);
        }
    }

    LocalDate today() {
        return LocalDate.now(TZ);
    }

    String newId(String prefix) {
        return prefix + (++nextId);
    }

    String secret(String prefix) {
        byte[] b = new byte[18];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder(prefix);
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    void addPremise(Premise p) {
        Zip z = zips.get(p.zip);
        if (p.city == null) p.city = z.city;
        if (p.state == null) p.state = z.state;
        if (p.loadZone == null) p.loadZone = z.loadZone;
        if (p.tdsp == null) p.tdsp = z.tdsp;
        if (p.cycle == null) p.cycle = String.format("%02d", 1 + Math.abs(p.esi.hashCode()) % 20);
        premises.put(p.esi, p);
    }

    // --- users, passwords and tokens

    void setPassword(User u, String password) {
        u.salt = secret("");
        u.hash = hash(password, u.salt);
    }

    boolean checkPassword(User u, String password) {
        return password != null && u.hash.equals(hash(password, u.salt));
    }

    private static String hash(String password, String salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(), 10000, 256);
            byte[] h = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            StringBuilder s = new StringBuilder();
            for (byte x : h) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    User userByEmail(String email) {
        if (email == null) return null;
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    /** Issues a new access token and a refresh token; returns {access, refresh}. */
    String[] signIn(User u) {
        String a = secret("at_"), r = secret("rt_");
        access.put(a, new Session(u.id, Instant.now().plusSeconds(ACCESS_TTL_SECONDS)));
        refresh.put(r, u.id);
        return new String[]{a, r};
    }

    String newAccessToken(String userId) {
        String a = secret("at_");
        access.put(a, new Session(userId, Instant.now().plusSeconds(ACCESS_TTL_SECONDS)));
        return a;
    }

    /** The user of a valid, unexpired access token, or null. */
    User userOfToken(String token) {
        Session s = token == null ? null : access.get(token);
        if (s == null) return null;
        if (s.expires.isBefore(Instant.now())) {
            access.remove(token);
            return null;
        }
        return users.get(s.userId);
    }

    // --- members and meters

    List<Member> membersOf(String userId, boolean guest) {
        List<Member> list = new ArrayList<>();
        for (Member m : members.values()) if (m.userId.equals(userId) && m.guest == guest) list.add(m);
        return list;
    }

    /** Where the member's meter (or guest profile) is: the zip's service area entry. */
    Zip zipOf(Member m) {
        if (m.guest) return zips.get(m.guestZip);
        if (!m.meters.isEmpty()) return zips.get(m.meters.get(0).premise.zip);
        return m.zip == null ? null : zips.get(m.zip);
    }

    /** Meter status on a given day: pending until its start date, disconnected from its end date. */
    static String status(Meter t, LocalDate day) {
        if (t.end != null && !day.isBefore(t.end)) return "disconnected";
        return day.isBefore(t.start) ? "pending_connection" : "connected";
    }

    Member memberOfEsi(String esi) {
        for (Member m : members.values())
            for (Meter t : m.meters) if (t.esi.equals(esi) && (t.end == null || t.end.isAfter(today()))) return m;
        return null;
    }

    /** Finds the member or guest profile whose meter or profile has this ID (the usage page's meterID). */
    Object[] meterById(String id) {
        for (Member m : members.values()) {
            if (m.guest && id.equals(m.profileId)) return new Object[]{m, null};
            for (Meter t : m.meters) if (t.id.equals(id)) return new Object[]{m, t};
        }
        return null;
    }

    Card defaultCard(Member m) {
        for (Card c : m.cards) if (c.isDefault) return c;
        return null;
    }

    // --- premises for the address look-up (meter-lookup/search and Places)

    static String norm(String s) {
        if (s == null) return "";
        String t = " " + s.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9 ]", " ").replaceAll("\\s+", " ").trim() + " ";
        String[][] abbrev = {{"STREET", "ST"}, {"AVENUE", "AVE"}, {"DRIVE", "DR"}, {"BOULEVARD", "BLVD"}, {"ROAD", "RD"},
                {"LANE", "LN"}, {"COURT", "CT"}, {"PARKWAY", "PKWY"}, {"APARTMENT", "APT"}, {"UNIT", "APT"}, {"#", "APT"},
                {"NORTH", "N"}, {"SOUTH", "S"}, {"EAST", "E"}, {"WEST", "W"}};
        for (String[] a : abbrev) t = t.replace(" " + a[0] + " ", " " + a[1] + " ");
        return t.trim();
    }

    /**
     * Premises at a street address in a zip. Every unit of a building is listed when no unit is given.
     * An address in the service area that the seed does not list is added as a new residential premise
     * with an ESI ID made from the address, as the grid operator's register would have it.
     */
    List<Premise> lookUp(String line1, String line2, String zip) {
        List<Premise> found = new ArrayList<>();
        String street = norm(line1), unit = norm(line2).replace("APT ", "");
        for (Premise p : premises.values()) {
            if (!p.zip.equals(zip) || !norm(p.line1).equals(street)) continue;
            if (unit.isEmpty() || norm(p.line2).replace("APT ", "").equals(unit)) found.add(p);
        }
        if (found.isEmpty() && !street.isEmpty() && zips.containsKey(zip)) {
            Premise p = new Premise();
            JsonObject tdsp = seed.getAsJsonObject("tdsps").getAsJsonObject(zips.get(zip).tdsp);
            long h = Math.abs((street + "|" + unit + "|" + zip).hashCode());
            p.esi = tdsp.get("esi_prefix").getAsString() + String.format("%015d", h * 7919L % 1000000000000000L);
            p.esi = p.esi.substring(0, 22);
            p.line1 = street;
            p.line2 = unit.isEmpty() ? "" : "APT " + unit;
            p.zip = zip;
            addPremise(p);
            found.add(p);
        }
        return found;
    }
}
