// Stand-in replacement for the outside web services the app (and its library stand-ins) call, and for
// the backend's web pages: Google Places autocomplete and details (from the premises the server knows),
// Stripe's card tokens (Luhn check, expiry in the future), the DarkSky forecast (computed from latitude,
// longitude and time), the SaaSquatch referral PUT (recorded) and widget page, Iterable's in-app
// messages, the static demo files, the usage page, the statement export and the legal pages.
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers HTTP requests for several outside services and web pages from the shared Store and Calc.
 * Each handler checks the path, and for some the method and a key, then returns a JSON or HTML Res
 * with that service's error shape when they don't match; otherwise it builds the answer from
 * stored premises, seed data or Calc's figures. places() collapses premises to one entry per
 * normalized street line and zip under a pl_ key, and both Places endpoints look places up there.
 * Stripe tokens are put in store.stripeTokens and referral records in store.referrals, which the
 * widget GET reads back.
 */
class Outside {
    final Store store;
    final Calc calc;

    Outside(Store store, Calc calc) {
        this.store = store;
        this.calc = calc;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String title(String s) {
        StringBuilder b = new StringBuilder();
        for (String w : s.toLowerCase(Locale.ROOT).split(" "))
            if (!w.isEmpty()) b.append(b.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return b.toString();
    }

    // --- Google Places

    /** One place per street address (the units of a building share it), as Google lists them. */
    Map<String, Store.Premise> places() {
        Map<String, Store.Premise> m = new LinkedHashMap<>();
        for (Store.Premise p : store.premises.values()) m.putIfAbsent("pl_" + p.esi, p);
        Map<String, Store.Premise> byStreet = new LinkedHashMap<>();
        for (Map.Entry<String, Store.Premise> e : m.entrySet()) byStreet.putIfAbsent(Store.norm(e.getValue().line1) + e.getValue().zip, e.getValue());
        Map<String, Store.Premise> out = new LinkedHashMap<>();
        for (Store.Premise p : byStreet.values()) out.put("pl_" + p.esi, p);
        return out;
    }

    static String description(Store.Premise p) {
        return title(p.line1) + ", " + title(p.city) + ", " + p.state + ", USA";
    }

    Server.Res places(Server.Req r) {
        // Any non-empty key is accepted, whereas Google rejects keys it does not know.
        if (r.query.getOrDefault("key", "").isEmpty()) return Server.Res.json(200, Json.obj("status", "REQUEST_DENIED", "error_message", "You must use an API key."));
        if (r.path.endsWith("/place/autocomplete/json")) {
            String[] words = r.query.getOrDefault("input", "").toLowerCase(Locale.ROOT).split("[^a-z0-9]+");
            JsonArray predictions = new JsonArray();
            for (Map.Entry<String, Store.Premise> e : places().entrySet()) {
                String d = description(e.getValue()) + " " + e.getValue().zip;
                List<String> tokens = List.of(d.toLowerCase(Locale.ROOT).split("[^a-z0-9]+"));
                boolean all = true;
                for (String w : words) if (!w.isEmpty() && tokens.stream().noneMatch(t -> t.startsWith(w))) all = false;
                if (all && predictions.size() < 5)
                    predictions.add(Json.obj("description", description(e.getValue()), "place_id", e.getKey(),
                            "reference", "ref_" + e.getKey().substring(3), "types", Json.array("street_address", "geocode")));
            }
            return Server.Res.json(200, Json.obj("predictions", predictions, "status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS"));
        }
        if (r.path.endsWith("/place/details/json")) {
            String ref = r.query.containsKey("reference") ? r.query.get("reference").replaceFirst("^ref_", "pl_") : r.query.getOrDefault("place_id", "");
            Store.Premise p = places().get(ref);
            if (p == null) return Server.Res.json(200, Json.obj("status", "NOT_FOUND", "html_attributions", new JsonArray()));
            Store.Zip z = store.zips.get(p.zip);
            String number = p.line1.split(" ")[0], route = title(p.line1.substring(number.length()).trim());
            JsonArray c = new JsonArray();
            c.add(component(number, number, "street_number"));
            c.add(component(route, route, "route"));
            c.add(component(title(p.city), title(p.city), "locality", "political"));
            // The state's long name is always Texas whatever p.state holds, while Google gives the
            // name of the address's own state.
            c.add(component("Texas", p.state, "administrative_area_level_1", "political"));
            c.add(component("United States", "US", "country", "political"));
            c.add(component(p.zip, p.zip, "postal_code"));
            JsonObject result = Json.obj("address_components", c, "formatted_address", title(p.line1) + ", " + title(p.city) + ", " + p.state + " " + p.zip + ", USA",
                    "geometry", Json.obj("location", Json.obj("lat", Double.parseDouble(z.lat), "lng", Double.parseDouble(z.lng))),
                    "place_id", ref, "types", Json.array("street_address"));
            return Server.Res.json(200, Json.obj("result", result, "status", "OK", "html_attributions", new JsonArray()));
        }
        return Server.Res.json(404, Json.obj("status", "INVALID_REQUEST"));
    }

    static JsonObject component(String longName, String shortName, String... types) {
        return Json.obj("long_name", longName, "short_name", shortName, "types", Json.array(types));
    }

    // --- Stripe

    static JsonObject stripeError(String type, String code, String param, String message) {
        return Json.obj("error", Json.obj("type", type, "code", code, "param", param, "message", message));
    }

    static boolean luhn(String n) {
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    static String brand(String n) {
        if (n.startsWith("4")) return "Visa";
        if (n.matches("^(5[1-5]|2[2-7]).*")) return "MasterCard";
        if (n.matches("^3[47].*")) return "American Express";
        if (n.matches("^(6011|65|64[4-9]).*")) return "Discover";
        if (n.matches("^(30[0-5]|36|38).*")) return "Diners Club";
        if (n.matches("^35.*")) return "JCB";
        return "Unknown";
    }

    Server.Res stripe(Server.Req r) {
        if (!r.path.equals("/v1/tokens") || !r.method.equals("POST"))
            return Server.Res.json(404, stripeError("invalid_request_error", "resource_missing", null, "Unrecognized request URL."));
        String auth = r.header("Authorization");
        // Only a Bearer header with a pk_ key passes here, whereas Stripe also accepts secret keys
        // and HTTP Basic authentication with the key as user name.
        if (auth == null || !auth.trim().matches("(?i)bearer\\s+pk_\\S+"))
            return Server.Res.json(401, stripeError("invalid_request_error", null, null, "Invalid API Key provided."));
        Map<String, String> f = r.form();
        String number = f.getOrDefault("card[number]", "").replaceAll("[\\s-]", "");
        if (!number.matches("\\d{12,19}") || !luhn(number))
            return Server.Res.json(402, stripeError("card_error", "incorrect_number", "number", "Your card number is incorrect."));
        int month, year;
        try {
            month = Integer.parseInt(f.get("card[exp_month]").trim());
            year = Integer.parseInt(f.get("card[exp_year]").trim());
        } catch (RuntimeException e) {
            return Server.Res.json(402, stripeError("card_error", "invalid_expiry_month", "exp_month", "Your card's expiration date is incomplete."));
        }
        if (year < 100) year += 2000;
        if (month < 1 || month > 12)
            return Server.Res.json(402, stripeError("card_error", "invalid_expiry_month", "exp_month", "Your card's expiration month is invalid."));
        if (LocalDate.of(year, month, 1).plusMonths(1).isBefore(store.today().plusDays(1)))
            return Server.Res.json(402, stripeError("card_error", "invalid_expiry_year", "exp_year", "Your card's expiration year is invalid."));
        String cvc = f.get("card[cvc]");
        if (cvc != null && !cvc.matches("\\d{3,4}"))
            return Server.Res.json(402, stripeError("card_error", "invalid_cvc", "cvc", "Your card's security code is invalid."));
        Store.Card c = new Store.Card();
        c.id = store.secret("card_").substring(0, 29);
        c.brand = brand(number);
        c.last4 = number.substring(number.length() - 4);
        c.expMonth = String.valueOf(month);
        c.expYear = String.valueOf(year);
        c.name = f.getOrDefault("card[name]", "");
        c.line1 = f.getOrDefault("card[address_line1]", "");
        c.line2 = f.getOrDefault("card[address_line2]", "");
        c.city = f.getOrDefault("card[address_city]", "");
        c.state = f.getOrDefault("card[address_state]", "");
        c.zip = f.getOrDefault("card[address_zip]", "");
        c.declines = store.seed.getAsJsonArray("declining_cards").contains(new com.google.gson.JsonPrimitive(number));
        String id = store.secret("tok_").substring(0, 28);
        store.stripeTokens.put(id, c);
        // funding is always credit and country always US, unlike Stripe, which reports both from
        // the card number.
        JsonObject card = Json.obj("id", c.id, "object", "card", "brand", c.brand, "last4", c.last4, "exp_month", month, "exp_year", year,
                "funding", "credit", "country", "US", "name", c.name.isEmpty() ? null : c.name, "address_line1", nullIfEmpty(c.line1),
                "address_line2", nullIfEmpty(c.line2), "address_city", nullIfEmpty(c.city), "address_state", nullIfEmpty(c.state),
                "address_zip", nullIfEmpty(c.zip), "cvc_check", cvc == null ? null : "unchecked");
        // livemode is always false, while Stripe sets it true for requests made with a live key.
        return Server.Res.json(200, Json.obj("id", id, "object", "token", "type", "card", "card", card, "client_ip", r.remote,
                "created", Instant.now().getEpochSecond(), "livemode", false, "used", false));
    }

    static String nullIfEmpty(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    // --- DarkSky

    Server.Res weather(Server.Req r) {
        String[] parts = r.path.split("/");
        // The key segment only has to be non-empty, whereas DarkSky refuses keys it does not know.
        if (parts.length != 4 || !parts[1].equals("forecast") || parts[2].isEmpty())
            return Server.Res.json(404, Json.obj("code", 404, "error", "Not Found"));
        // A third comma-separated value is ignored, while DarkSky treats it as a time and answers
        // for that moment.
        String[] ll = parts[3].split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(ll[0]);
            lng = Double.parseDouble(ll[1]);
        } catch (RuntimeException e) {
            return Server.Res.json(400, Json.obj("code", 400, "error", "The given location is invalid."));
        }
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) return Server.Res.json(400, Json.obj("code", 400, "error", "The given location is invalid."));
        // Every units value other than si gives Fahrenheit with a us flag, unlike DarkSky, where
        // ca, uk2 and auto can also give Celsius.
        return Server.Res.json(200, Calc.weather(lat, lng, "si".equals(r.query.get("units"))));
    }

    // --- SaaSquatch

    Server.Res referral(Server.Req r) {
        String[] p = r.path.split("/");
        // PUT /api/v1/<alias>/open/account/<accountId>/user/<userId>
        if (r.method.equals("PUT") && p.length == 9 && p[4].equals("open") && p[5].equals("account") && p[7].equals("user")) {
            JsonObject body = r.json();
            JsonObject rec = store.referrals.computeIfAbsent(p[8], k -> Json.obj("id", p[8], "accountId", p[6], "referralCode", code(body, p[8])));
            for (String k : body.keySet()) rec.add(k, body.get(k));
            rec.addProperty("tenantAlias", p[3]);
            rec.addProperty("updated", Instant.now().toString());
            Server.log("referral recorded for user " + p[8] + ": " + body);
            return Server.Res.json(200, rec);
        }
        // GET /a/<alias>/widgets/mobilewidget?userId=..
        if (r.method.equals("GET") && p.length == 5 && p[1].equals("a") && p[4].equals("mobilewidget")) {
            String userId = r.query.getOrDefault("userId", "");
            JsonObject rec = store.referrals.get(userId);
            String name = (r.query.getOrDefault("firstName", "") + " " + r.query.getOrDefault("lastName", "")).trim();
            String code = rec != null ? rec.get("referralCode").getAsString() : code(Json.obj("firstName", r.query.get("firstName"), "lastName", r.query.get("lastName")), userId);
            String body = "<p>" + esc(name.isEmpty() ? "Member" : name) + ", share your link and you both get a credit when a friend joins.</p>"
                    + "<p>Your referral code: <b>" + esc(code) + "</b></p><p>Your link: https://app.referralsaasquatch.com/r/" + esc(code) + "</p>"
                    + "<p>Account: " + (rec != null && rec.has("referredBy") ? "active in the referral programme" : "not yet active in the referral programme") + "</p>";
            return Server.Res.html(200, page("Refer a friend", body));
        }
        return Server.Res.json(404, Json.obj("statusCode", 404, "message", "Not found"));
    }

    static String code(JsonObject body, String userId) {
        String first = Json.nz(Json.str(body, "firstName")).replaceAll("[^A-Za-z]", ""), last = Json.nz(Json.str(body, "lastName")).replaceAll("[^A-Za-z]", "");
        String base = (first + (last.isEmpty() ? "" : last.substring(0, 1))).toUpperCase(Locale.ROOT);
        return (base.isEmpty() ? "MEMBER" : base) + Math.abs(userId.hashCode() % 1000);
    }

    // --- Iterable

    Server.Res iterable(Server.Req r) {
        if (!r.path.equals("/api/inApp/getMessages")) return Server.Res.json(404, Json.obj("code", "NotFound", "msg", "Not found"));
        // Any non-empty Api-Key passes, whereas Iterable rejects keys it does not know.
        if (r.header("Api-Key") == null || r.header("Api-Key").isEmpty())
            return Server.Res.json(401, Json.obj("code", "BadApiKey", "msg", "Invalid API key"));
        Store.User u = store.userByEmail(r.query.get("email"));
        JsonArray list = new JsonArray();
        if (u != null) {
            int count = Integer.parseInt(r.query.getOrDefault("count", "100"));
            for (int i = 0; i < store.seed.getAsJsonArray("news").size() && list.size() < count; i++) {
                JsonObject n = store.seed.getAsJsonArray("news").get(i).getAsJsonObject();
                Instant created = Instant.parse(n.get("created").getAsString());
                if (created.isBefore(u.created == null ? Instant.EPOCH : u.created.minusSeconds(90L * 86400))) continue;
                list.add(Json.obj("messageId", n.get("messageId").getAsString(), "createdAt", created.toEpochMilli(),
                        "inboxMetadata", Json.obj("title", n.get("title").getAsString(), "subtitle", n.get("subtitle").getAsString()),
                        "customPayload", Json.obj("category", n.get("category").getAsString())));
            }
        }
        return Server.Res.json(200, Json.obj("inAppMessages", list));
    }

    // --- static demo files, usage page, statement export, legal pages

    Server.Res demo(Server.Req r) {
        String name = r.path.replaceFirst("^/data/app_demo_data/", "").replaceFirst("\\.json$", "");
        JsonObject demo = store.seed.getAsJsonObject("demo");
        if (!r.path.startsWith("/data/app_demo_data/") || !demo.has(name)) return Server.Res.html(404, page("Not found", ""));
        return Server.Res.json(200, demo.getAsJsonObject(name));
    }

    Server.Res usagePage(Server.Req r) {
        if (!r.path.startsWith("/usage_v2")) return Server.Res.html(404, page("Not found", ""));
        Object[] found = store.meterById(r.query.getOrDefault("meterID", ""));
        if (found == null || !((Store.Member) found[0]).userId.equals(r.query.get("userID")))
            return Server.Res.html(200, page("Usage", "<p>No usage was found for this meter.</p>"));
        Store.Member m = (Store.Member) found[0];
        Calc.Site s = found[1] == null ? calc.guestSite(m) : calc.site(m, (Store.Meter) found[1]);
        StringBuilder rows = new StringBuilder("<table><tr><th>Day</th><th>kWh</th><th>Cost</th><th>Average price</th></tr>");
        LocalDate today = store.today();
        double kwh = 0, cost = 0;
        for (LocalDate d = today.minusDays(30); d.isBefore(today); d = d.plusDays(1)) {
            Calc.Day day = calc.day(s, d);
            if (day.kwh == 0) continue;
            kwh += day.kwh;
            cost += day.total();
            rows.append("<tr><td>").append(d).append("</td><td>").append(String.format("%.1f", day.kwh)).append("</td><td>$")
                    .append(Calc.money(day.total())).append("</td><td>").append(String.format("%.1f\u00a2", day.total() / day.kwh * 100)).append("</td></tr>");
        }
        rows.append("</table>");
        String head = "<p>Meter " + esc(found[1] == null ? m.profileId : ((Store.Meter) found[1]).esi) + " (" + esc(r.query.get("meterStatus"))
                + (found[1] == null ? ", estimated for a " + esc(calc.guestSite(m).size) + " home in " + esc(m.guestZip) : "") + ")</p>"
                + (kwh == 0 ? "<p>No usage yet.</p>" : "<p>Last 30 days: " + String.format("%.0f", kwh) + " kWh, $" + Calc.money(cost) + "</p>" + rows);
        return Server.Res.html(200, page("Usage", head));
    }

    Server.Res export(Server.Req r) {
        String[] p = r.path.split("/"); // /sup/<memberID>/<year>-<month>
        Store.User u = store.userOfToken(r.query.get("token"));
        if (u == null) return Server.Res.html(401, page("Statement", "<p>Your session has expired. Sign in to the app again.</p>"));
        Store.Member m = p.length == 4 ? store.members.get(p[2]) : null;
        if (m == null || !m.userId.equals(u.id) || !p[3].matches("\\d{4}-\\d{1,2}")) return Server.Res.html(404, page("Statement", "<p>No statement found.</p>"));
        String[] ym = p[3].split("-");
        int year = Integer.parseInt(ym[0]), month = Integer.parseInt(ym[1]);
        if (month < 1 || month > 12) return Server.Res.html(404, page("Statement", "<p>No statement found.</p>"));
        JsonObject st = calc.statement(m, year, month);
        StringBuilder b = new StringBuilder("<p>" + esc(m.firstName) + " " + esc(m.lastName) + ", " + esc(m.street) + ", " + esc(m.city) + " " + esc(m.zip) + "</p>");
        b.append("<p>Usage: ").append(st.get("kwh_used").getAsString()).append(" kWh. All-in rate: ").append(st.get("allin_rate_ckwh").getAsString())
                .append("\u00a2/kWh. Total: $").append(st.get("total_amount").getAsString()).append("</p><table>");
        for (int i = 0; i < st.getAsJsonArray("group_items").size(); i++) {
            JsonObject g = st.getAsJsonArray("group_items").get(i).getAsJsonObject();
            b.append("<tr><th>").append(esc(g.get("name").getAsString())).append("</th><th>$").append(g.get("amount_dollars").getAsString()).append("</th></tr>");
            for (int j = 0; j < g.getAsJsonArray("line_items").size(); j++) {
                JsonObject l = g.getAsJsonArray("line_items").get(j).getAsJsonObject();
                b.append("<tr><td>").append(esc(l.get("name").getAsString())).append("</td><td>$").append(l.get("amount_dollars").getAsString()).append("</td></tr>");
            }
        }
        b.append("</table><p>Balance: $").append(st.get("begining_account_balance").getAsString()).append(" at the start, $")
                .append(st.get("ending_account_balance").getAsString()).append(" at the end.</p>");
        return Server.Res.html(200, page("Statement " + year + "-" + month, b.toString()));
    }

    Server.Res legal(Server.Req r) {
        return Server.Res.html(200, page("Terms and policies", "<p>These are the terms of service and the privacy policy of "
                + esc(r.host) + ". This page stands in for the published one.</p>"));
    }
}
