// Stand-in replacement for the app's backend (https://app.powerco.example/api/v1/...): every POST
// endpoint the app calls, answered from the in-memory state. Success is HTTP 200 with a JSON object;
// errors carry {"error": .., "code": .., "message": ..}; 401 is only for a missing, unknown or expired
// access token.
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.util.List;

/**
 * Routes each request path to a handler that reads and changes the records held in store and
 * builds a Gson reply. Every failure is raised by throwing what Json.fail returns, so a handler
 * stops at its first failed check; most handlers run all their checks before they change anything.
 */
class Api {
    final Store store;
    final Calc calc;

    Api(Store store, Calc calc) {
        this.store = store;
        this.calc = calc;
    }

    /**
     * The healthcheck is answered for any HTTP method, before the POST check. The next four paths
     * need no token. Every other path passes auth first, so an unknown path sent without a valid
     * token gets 401, not 404. Ownership helpers are called as arguments, before the handler body
     * runs. For example, billed(member(u, b)) first rejects a foreign memberID and only then a
     * member without billing.
     */
    JsonObject handle(Server.Req r, String path) {
        if (path.equals("users/healthcheck")) return Json.obj("status", "ok");
        if (!r.method.equals("POST")) throw Json.fail(405, 12, "method not allowed");
        JsonObject b = r.json();
        switch (path) {
            case "users/signin": return signIn(b);
            case "users/signup": return signUp(b);
            case "users/password/forgot": return forgot(b);
            case "users/token/refresh": return refresh(b);
        }
        // Reached only when the first switch returned nothing. Its result is the caller for every
        // owner check below.
        Store.User u = auth(r);
        switch (path) {
            case "users": return userJson(self(u, b));
            case "users/update": return updateUser(self(u, b), b);
            case "users/registerdevice": return registerDevice(u, b);
            case "users/signout": return signOut(u, r, b);
            case "members/create": return createMember(self(u, b), b);
            case "members/update": return updateMember(member(u, b), b);
            case "members/get": return memberJson(member(u, b));
            case "members/get_all": return allMembers(self(u, b), false);
            case "griddyguest/get_all": return allMembers(self(u, b), true);
            case "griddyguest/create": return createGuest(self(u, b));
            case "griddyguest/update": return updateGuest(guest(u, b), b);
            case "meter/get_meter": case "griddyguest/get_meter": return meters(member(u, b));
            case "meter/meters": return enrolMeter(u, member(u, b), b);
            case "meter-lookup/search": return lookUp(b);
            case "billing/create": return createBilling(member(u, b));
            case "billing/account": return billingAccount(billed(member(u, b)));
            case "billing/summary": case "griddyguest/billing/summary": return summary(member(u, b), b);
            case "billing/addfunds": return addFunds(billed(member(u, b)), b);
            case "billing/get_account_deposits": return deposits(billed(member(u, b)), b);
            case "payment/enroll": return enrol(member(u, b), b);
            case "payment/add_card": return addCard(member(u, b), b);
            case "payment/list_cards": return listCards(customer(member(u, b)));
            case "payment/update_card": return updateCard(customer(member(u, b)), b);
            case "payment/update_card_info": return updateCardInfo(card(customer(member(u, b)), b), b);
            case "payment/remove_card": return removeCard(customer(member(u, b)), b);
            case "analytics/savings": case "griddyguest/analytics/savings": return calc.savings(member(u, b));
            case "analytics/total_savings": return totalSavings();
            case "insights/getnow": return insight(b);
            default: throw Json.fail(404, 12, "no such endpoint: " + path);
        }
    }

    // --- access checks

    Store.User auth(Server.Req r) {
        // Trims the header, then removes a "Bearer" prefix in any letter case: "  bearer abc "
        // becomes "abc". A header without the prefix is used whole as the token, and a missing
        // header passes null to store.userOfToken.
        String h = r.header("Authorization");
        String token = h == null ? null : h.trim().replaceFirst("(?i)^bearer\\s+", "");
        Store.User u = store.userOfToken(token);
        if (u == null) throw Json.fail(401, 16, "access token missing, unknown or expired");
        return u;
    }

    /**
     * userID is optional. When it is given, it must equal the caller's own id, and a mismatch
     * answers 404 rather than a refusal, so another user's id looks like it does not exist.
     */
    static Store.User self(Store.User u, JsonObject b) {
        String id = Json.str(b, "userID");
        if (id != null && !id.equals(u.id)) throw Json.fail(404, 5, "no record found");
        return u;
    }

    /**
     * An unknown memberID and a member owned by another user give the same 404.
     */
    Store.Member member(Store.User u, JsonObject b) {
        Store.Member m = store.members.get(Json.str(b, "memberID"));
        if (m == null || !m.userId.equals(u.id)) throw Json.fail(404, 5, "no record found for member " + Json.str(b, "memberID"));
        return m;
    }

    /**
     * Ownership is checked first, so a foreign member gives 404 before the 400 for not being a
     * guest.
     */
    Store.Member guest(Store.User u, JsonObject b) {
        Store.Member m = member(u, b);
        if (!m.guest) throw Json.fail(400, 9, "member is not a guest profile");
        return m;
    }

    /**
     * The billing flag is set only by billing/create, so billing endpoints answer 404 until that
     * call.
     */
    static Store.Member billed(Store.Member m) {
        if (!m.billing) throw Json.fail(404, 5, "no record found: no billing account for member " + m.id);
        return m;
    }

    /**
     * The customer id is set by payment/enroll or payment/add_card.
     */
    static Store.Member customer(Store.Member m) {
        if (m.customer == null) throw Json.fail(404, 5, "no record found: no payment customer for member " + m.id);
        return m;
    }

    /**
     * Linear scan of this member's cards only. A missing cardID matches nothing and reports "card
     * null".
     */
    static Store.Card card(Store.Member m, JsonObject b) {
        String id = Json.str(b, "cardID");
        for (Store.Card c : m.cards) if (c.id.equals(id)) return c;
        throw Json.fail(404, 5, "no record found: card " + id);
    }

    /**
     * Keeps only the first 10 characters, so "2021-03-01T05:00:00Z" parses as 2021-03-01. A null
     * value throws inside the try, so it also ends as 400 with code 3.
     */
    static LocalDate date(String v, String key) {
        try {
            return LocalDate.parse(v.length() > 10 ? v.substring(0, 10) : v);
        } catch (RuntimeException e) {
            throw Json.fail(400, 3, key + " must be a date like 2021-03-01");
        }
    }

    // --- users

    JsonObject tokens(Store.User u) {
        // store.signIn returns the access token first and the refresh token second. The same reply
        // shape serves sign-in and sign-up.
        String[] t = store.signIn(u);
        return Json.obj("access_token", t[0], "refresh_token", t[1], "userID", u.id, "gg_status", u.ggStatus, "email", u.email);
    }

    /**
     * An unknown email is reported (404) before the password is checked (400, code 7).
     */
    JsonObject signIn(JsonObject b) {
        Store.User u = store.userByEmail(Json.str(b, "email"));
        if (u == null) throw Json.fail(404, 5, "no account exists for this email");
        if (!store.checkPassword(u, Json.str(b, "password"))) throw Json.fail(400, 7, "email and password do not match");
        return tokens(u);
    }

    /**
     * Length is measured on the trimmed text, but the digit test runs on the whole string.
     * "abcdefg1" passes, "abc1" is too short, and "abcdefghi" fails for having no digit.
     */
    static void checkPasswordRule(String p) {
        if (p == null || p.trim().length() < 8 || p.trim().length() > 20 || !p.matches(".*\\d.*"))
            throw Json.fail(400, 3, "password must be 8 to 20 characters long and contain a number");
    }

    /**
     * Checks run in this order: email format, existing user (409), password rule, agreement. No
     * user is stored until all of them pass. The email is stored trimmed and lowercased, and
     * language keeps the User default unless one is sent.
     */
    JsonObject signUp(JsonObject b) {
        String email = Json.str(b, "email");
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw Json.fail(400, 3, "a valid email is required");
        if (store.userByEmail(email) != null) throw Json.fail(409, 6, "a user with this email or phone already exists");
        checkPasswordRule(Json.str(b, "password"));
        if (!Json.bool(b, "agreed", false)) throw Json.fail(400, 3, "the member agreement must be accepted");
        Store.User u = new Store.User();
        u.id = store.newId("u_");
        u.email = email.trim().toLowerCase();
        u.agreed = true;
        if (Json.str(b, "language") != null) u.language = Json.str(b, "language");
        u.created = Instant.now();
        store.setPassword(u, Json.str(b, "password"));
        store.users.put(u.id, u);
        return tokens(u);
    }

    /**
     * Only logs the request; no reset token or record is created.
     */
    JsonObject forgot(JsonObject b) {
        Store.User u = store.userByEmail(Json.str(b, "email"));
        if (u == null) throw Json.fail(404, 5, "no account exists for this email");
        Server.log("password reset for " + u.email);
        return Json.obj("success", true, "message", "A password reset link was sent to " + u.email);
    }

    /**
     * Answers with a new access token only. The refresh token stays in store.refresh and can be
     * used again.
     */
    JsonObject refresh(JsonObject b) {
        String userId = store.refresh.get(Json.str(b, "token"));
        if (userId == null) throw Json.fail(401, 16, "refresh token unknown or revoked");
        return Json.obj("access_token", store.newAccessToken(userId));
    }

    static JsonObject userJson(Store.User u) {
        return Json.obj("userID", u.id, "email", u.email, "phone", u.phone, "gg_status", u.ggStatus, "language", u.language);
    }

    /**
     * All checks come before any assignment, so a rejected request changes nothing. The current
     * password is verified whenever it is sent, even without new_password. An email held by the
     * caller's own record is not a conflict.
     */
    JsonObject updateUser(Store.User u, JsonObject b) {
        String email = Json.str(b, "email"), phone = Json.str(b, "phone"), password = Json.str(b, "password"), next = Json.str(b, "new_password");
        if (password != null && !store.checkPassword(u, password)) throw Json.fail(400, 7, "the current password is not correct");
        if (next != null) {
            if (password == null) throw Json.fail(400, 3, "the current password is required");
            checkPasswordRule(next);
        }
        if (email != null) {
            if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw Json.fail(400, 3, "a valid email is required");
            Store.User other = store.userByEmail(email);
            if (other != null && other != u) throw Json.fail(409, 6, "a user with this email or phone already exists");
        }
        // Non-digits are stripped before counting: "(512) 555-0100" becomes "5125550100", which is
        // also the stored form.
        if (phone != null && !phone.replaceAll("\\D", "").matches("\\d{10}")) throw Json.fail(400, 3, "phone must have 10 digits");
        if (email != null) u.email = email.trim().toLowerCase();
        if (phone != null) u.phone = phone.replaceAll("\\D", "");
        if (next != null) store.setPassword(u, next);
        if (Json.str(b, "language") != null) u.language = Json.str(b, "language");
        return userJson(u);
    }

    /**
     * Each entry has the form "platform:hwID"; a missing platform gives "null:" followed by the
     * id. The reply reports how many entries the user now has.
     */
    JsonObject registerDevice(Store.User u, JsonObject b) {
        String hw = Json.str(b, "hwID");
        if (hw == null || hw.isEmpty()) throw Json.fail(400, 3, "hwID is required");
        u.devices.add(Json.str(b, "platform") + ":" + hw);
        return Json.obj("success", true, "devices", u.devices.size());
    }

    /**
     * The refresh token is dropped only if it belongs to the caller. The access token removed is
     * the one in the header, which auth has already proved present.
     */
    JsonObject signOut(Store.User u, Server.Req r, JsonObject b) {
        String rt = Json.str(b, "refresh_token");
        if (rt != null && u.id.equals(store.refresh.get(rt))) store.refresh.remove(rt);
        store.access.remove(r.header("Authorization").trim().replaceFirst("(?i)^bearer\\s+", ""));
        return Json.obj("success", true);
    }

    // --- members

    JsonObject memberJson(Store.Member m) {
        // created_date is formatted in UTC by Calc.UTC. The address object is always present, with
        // each part passed through Json.nz.
        JsonObject o = Json.obj("memberID", m.id, "userID", m.userId, "first_name", m.firstName, "last_name", m.lastName,
                "birthday", m.birthday, "phone", m.phone, "email", m.email, "recharge_dollars", m.recharge,
                "created_date", m.created == null ? null : Calc.UTC.format(m.created), "member_agreement", m.agreement,
                "notify_price_alert", m.notifyPriceAlert, "notify_refill", m.notifyRefill,
                "address", Json.obj("street_address", Json.nz(m.street), "city", Json.nz(m.city), "state", Json.nz(m.state),
                        "postal_code", Json.nz(m.zip), "country", Json.nz(m.country)));
        // est_top_off_date appears only for members with billing, and only when the ledger gives a
        // next top-off date.
        if (m.billing) {
            Calc.Ledger l = calc.ledger(m);
            if (l.nextTopOff != null) o.addProperty("est_top_off_date", l.nextTopOff.toString());
        }
        // zip_code stays null until the user has provided a zip. Before that, the default guest
        // zip is still in use, but only its settlement point is shown.
        if (m.guest) {
            Store.Zip z = store.zips.get(m.guestZip);
            Json.put(o, "zip_code", m.providedZip == null ? null : m.guestZip, "provided_zip_code", m.providedZip, "home_size", m.homeSize,
                    "contract_end_date", m.contractEnd, "profileID", m.profileId, "settlement_point", z.loadZone);
        }
        return o;
    }

    /**
     * Partial update: only keys present in the body change the member. A birthday goes through
     * date(), so "1990-05-04T00:00:00Z" is stored as "1990-05-04".
     */
    void setMemberFields(Store.Member m, JsonObject b) {
        String v;
        if ((v = Json.str(b, "first_name")) != null) m.firstName = v;
        if ((v = Json.str(b, "last_name")) != null) m.lastName = v;
        if ((v = Json.str(b, "birthday")) != null) m.birthday = date(v, "birthday").toString();
        if ((v = Json.str(b, "phone")) != null) m.phone = v.replaceAll("\\D", "");
        if ((v = Json.str(b, "email")) != null) m.email = v;
        // Must be whole digits from 10 to 25000. "50" is accepted, while "50.00" and "5" are
        // rejected. The value is stored as the string sent.
        if ((v = Json.str(b, "recharge_dollars")) != null) {
            if (!v.matches("\\d+") || Integer.parseInt(v) < 10 || Integer.parseInt(v) > 25000)
                throw Json.fail(400, 3, "recharge_dollars must be whole dollars from 10 to 25000");
            m.recharge = v;
        }
        // b.has is used so that an explicit false can switch a flag off. The third argument is the
        // fallback given to Json.bool.
        if (b.has("member_agreement")) m.agreement = Json.bool(b, "member_agreement", false);
        if (b.has("notify_price_alert")) m.notifyPriceAlert = Json.bool(b, "notify_price_alert", true);
        if (b.has("notify_refill")) m.notifyRefill = Json.bool(b, "notify_refill", true);
        if (b.has("address") && b.get("address").isJsonObject()) {
            JsonObject a = b.getAsJsonObject("address");
            if ((v = Json.str(a, "street_address")) != null) m.street = v;
            if ((v = Json.str(a, "city")) != null) m.city = v;
            if ((v = Json.str(a, "state")) != null) m.state = v;
            if ((v = Json.str(a, "postal_code")) != null) m.zip = v;
            if ((v = Json.str(a, "country")) != null) m.country = v;
        }
    }

    /**
     * Email, phone and recharge start from the user and the seed default, then any body fields
     * override them.
     */
    JsonObject createMember(Store.User u, JsonObject b) {
        Store.Member m = new Store.Member();
        m.id = store.newId("m_");
        m.userId = u.id;
        m.email = u.email;
        m.phone = u.phone;
        m.created = Instant.now();
        m.recharge = store.seed.get("default_recharge_dollars").getAsString();
        setMemberFields(m, b);
        store.members.put(m.id, m);
        // Creating a member moves gg_status from active to converted and from available to
        // unavailable; other states stay as they are.
        u.ggStatus = u.ggStatus.equals("active") ? "converted" : u.ggStatus.equals("available") ? "unavailable" : u.ggStatus;
        return memberJson(m);
    }

    JsonObject updateMember(Store.Member m, JsonObject b) {
        setMemberFields(m, b);
        return memberJson(m);
    }

    JsonObject allMembers(Store.User u, boolean guest) {
        JsonArray a = new JsonArray();
        for (Store.Member m : store.membersOf(u.id, guest)) a.add(memberJson(m));
        return Json.obj("Members", a);
    }

    /**
     * Repeat calls return the first existing guest profile instead of making another. The profile
     * id is derived from the member id, for example "gp_m_…".
     */
    JsonObject createGuest(Store.User u) {
        List<Store.Member> existing = store.membersOf(u.id, true);
        Store.Member g = existing.isEmpty() ? new Store.Member() : existing.get(0);
        if (existing.isEmpty()) {
            g.id = store.newId("m_");
            g.userId = u.id;
            g.guest = true;
            g.email = u.email;
            g.created = Instant.now();
            g.guestZip = store.seed.get("default_guest_zip").getAsString();
            g.homeSize = null;
            g.profileId = "gp_" + g.id;
            setGuestAddress(g);
            store.members.put(g.id, g);
        }
        // Only an "available" status turns "active"; other states stay unchanged.
        if (u.ggStatus.equals("available")) u.ggStatus = "active";
        return memberJson(g);
    }

    /**
     * City and state come from the zips table entry for guestZip, and the street is left blank.
     */
    void setGuestAddress(Store.Member g) {
        Store.Zip z = store.zips.get(g.guestZip);
        g.street = "";
        g.city = z.city;
        g.state = z.state;
        g.zip = g.guestZip;
    }

    /**
     * At least one of the three fields is required.
     */
    JsonObject updateGuest(Store.Member g, JsonObject b) {
        String v;
        if (Json.str(b, "home_size") == null && Json.str(b, "zip_code") == null && Json.str(b, "contract_end_date") == null)
            throw Json.fail(400, 3, "give home_size, zip_code or contract_end_date");
        if ((v = Json.str(b, "home_size")) != null) {
            if (!v.matches("small|medium|large")) throw Json.fail(400, 3, "home_size must be small, medium or large");
            g.homeSize = v;
        }
        // A 5-digit zip missing from store.zips is kept as providedZip, while guestZip falls back
        // to the seed default. For example, "99999" is reported as provided, but the address and
        // settlement point come from the default zip.
        if ((v = Json.str(b, "zip_code")) != null) {
            if (!v.matches("\\d{5}")) throw Json.fail(400, 3, "zip_code must have 5 digits");
            g.providedZip = v;
            g.guestZip = store.zips.containsKey(v) ? v : store.seed.get("default_guest_zip").getAsString();
            setGuestAddress(g);
        }
        if ((v = Json.str(b, "contract_end_date")) != null) g.contractEnd = date(v, "contract_end_date").toString();
        return memberJson(g);
    }

    // --- meters

    JsonObject meterJson(Store.Member m, Store.Meter t) {
        // Residential premises are class and tier "residential"; every other premise is
        // "commercial", with tier "tier 1". Start and end dates are local dates written as
        // midnight UTC timestamps.
        Store.Premise p = t.premise;
        String cls = p.premise.equals("premise_residential") ? "residential" : "commercial";
        String tier = p.premise.equals("premise_residential") ? "residential" : "tier 1"; // business meters: the app reads "tier N"
        return Json.obj("ID", t.id, "meterID", t.esi, "memberID", m.id, "settlement_point", p.loadZone,
                "status", Json.obj("status", Store.status(t, store.today())), "enrollment_date", Calc.UTC.format(t.enrolled),
                "start_date", t.start + "T00:00:00Z", "end_date", t.end == null ? null : t.end + "T00:00:00Z",
                "membership_rate", calc.membershipRate(p.premise), "rate_class", cls, "griddy_rate_class", cls,
                "tier_name", tier, "tier_pending", false, "enroll_mode", t.mode,
                "service_address", Json.obj("line_one", p.line1, "line_two", p.line2, "city", p.city, "state", p.state,
                        "country", "US", "postal_code", p.zip, "time_zone_name", Store.TZ.getId()));
    }

    /**
     * A guest gets one synthetic meter built from its profile and calc.guestSite, with an empty
     * meterID and status "connected". A non-guest gets one entry per enrolled meter, and having
     * none is a 404.
     */
    JsonObject meters(Store.Member m) {
        JsonArray a = new JsonArray();
        if (m.guest) {
            Store.Zip z = store.zips.get(m.guestZip);
            Calc.Site s = calc.guestSite(m);
            a.add(Json.obj("ID", m.profileId, "meterID", "", "memberID", m.id, "settlement_point", z.loadZone,
                    "status", Json.obj("status", "connected"), "enrollment_date", Calc.UTC.format(m.created),
                    "start_date", s.start + "T00:00:00Z", "membership_rate", calc.membershipRate("premise_residential"),
                    "rate_class", "residential", "griddy_rate_class", "residential", "tier_name", "residential", "tier_pending", false,
                    "service_address", Json.obj("line_one", "", "line_two", "", "city", z.city, "state", z.state, "country", "US",
                            "postal_code", m.guestZip, "time_zone_name", Store.TZ.getId())));
        } else for (Store.Meter t : m.meters) a.add(meterJson(m, t));
        if (a.size() == 0) throw Json.fail(404, 5, "no record found: member " + m.id + " has no meter");
        return Json.obj("meters", a);
    }

    /**
     * Checks run in this order: guest, unknown ESI (404), ESI held by another member (409).
     * Re-enrolling a meter the member already holds answers success and changes nothing.
     */
    JsonObject enrolMeter(Store.User u, Store.Member m, JsonObject b) {
        if (m.guest) throw Json.fail(400, 9, "a guest profile cannot enrol a meter");
        String esi = Json.str(b, "meterID");
        Store.Premise p = store.premises.get(esi);
        if (p == null) throw Json.fail(404, 5, "no record found: meter " + esi);
        Store.Member owner = store.memberOfEsi(esi);
        if (owner != null && owner != m) throw Json.fail(409, 6, "meter " + esi + " is already enrolled");
        if (owner == m) return Json.obj("success", true);
        // Any enrollMode other than "movein", including a missing one, is treated as a switch.
        String mode = "movein".equals(Json.str(b, "enrollMode")) ? "movein" : "switch";
        String date = Json.str(b, "requestedStartDate");
        LocalDate today = store.today();
        // With no date given, a move-in starts tomorrow and a switch starts in three days: on
        // 2021-03-01 these are 03-02 and 03-04. Today itself is accepted, while an earlier date is
        // rejected.
        LocalDate start = date == null || date.isEmpty() ? today.plusDays(mode.equals("movein") ? 1 : 3) : date(date, "requestedStartDate");
        if (start.isBefore(today)) throw Json.fail(400, 3, "requestedStartDate is in the past");
        Store.Meter t = new Store.Meter();
        t.id = store.newId("prof_");
        t.esi = esi;
        t.mode = mode;
        t.start = start;
        t.enrolled = Instant.now();
        t.premise = p;
        m.meters.add(t);
        // The member's address is filled from the premise only while the member has no street.
        if (m.street == null || m.street.isEmpty()) {
            m.street = (p.line1 + " " + p.line2).trim();
            m.city = p.city;
            m.state = p.state;
            m.zip = p.zip;
        }
        return Json.obj("success", true, "meterID", esi, "start_date", start.toString());
    }

    JsonObject lookUp(JsonObject b) {
        String line1 = Json.str(b, "line1"), zip = Json.str(b, "postal_code");
        if (line1 == null || zip == null) throw Json.fail(400, 3, "line1 and postal_code are required");
        zip = zip.trim();
        JsonArray a = new JsonArray();
        // A zip missing from store.zips is not an error: the reply is 200 with supported_geography
        // false and an empty list.
        if (!store.zips.containsKey(zip)) return Json.obj("supported_geography", false, "meters", a);
        for (Store.Premise p : store.lookUp(line1, Json.str(b, "line2"), zip)) {
            // DUNS and station details are read from the seed's tdsps entry named by the premise.
            JsonObject tdsp = store.seed.getAsJsonObject("tdsps").getAsJsonObject(p.tdsp);
            Store.Member owner = store.memberOfEsi(p.esi);
            // open_service_orders reads "enrolled" when any member already holds the ESI.
            // supported_meter is "false" only for large non-residential premises.
            a.add(Json.obj("esi", p.esi, "duns", tdsp.get("duns").getAsString(), "meter_read_cycle", p.cycle,
                    "status", "Active", "premise", p.premise, "power_region", "ERCOT", "station_code", tdsp.get("station_code").getAsString(),
                    "station_name", tdsp.get("station_name").getAsString(), "metered", "Y", "open_service_orders", owner == null ? "" : "enrolled",
                    "polr_customer_class", p.premise.equals("premise_residential") ? "residential" : "small_non_residential",
                    "supported_meter", String.valueOf(!p.premise.equals("premise_large_non_residential")), "tdsp_ams_indicator", "AMSR", "switch_hold", "false", "load_zone", p.loadZone,
                    "address", Json.obj("line1", p.line1, "line2", p.line2, "state", p.state, "city", p.city, "postal_code", p.zip, "country", "US")));
        }
        return Json.obj("supported_geography", true, "meters", a);
    }

    // --- billing

    JsonObject billingAccount(Store.Member m) {
        // top_off parses m.recharge as a number. The pending balance is always "0.00".
        Calc.Ledger l = calc.ledger(m);
        return Json.obj("memberID", m.id, "account_balance", Calc.money(l.balance), "account_pending_balance", "0.00",
                "est_top_off_date", l.nextTopOff == null ? null : l.nextTopOff.toString(), "top_off", Calc.money(Double.parseDouble(m.recharge)));
    }

    /**
     * Guests get 400; a second call gets 409. Otherwise this sets the flag that billed() checks
     * and returns the new account.
     */
    JsonObject createBilling(Store.Member m) {
        if (m.guest) throw Json.fail(400, 9, "a guest profile has no billing account");
        if (m.billing) throw Json.fail(409, 6, "billing account already exists for member " + m.id);
        m.billing = true;
        return billingAccount(m);
    }

    /**
     * A missing or non-numeric month or year makes parseInt throw, which becomes 400. Only the
     * month's range is checked here.
     */
    JsonObject summary(Store.Member m, JsonObject b) {
        int month, year;
        try {
            month = Integer.parseInt(Json.str(b, "month"));
            year = Integer.parseInt(Json.str(b, "year"));
        } catch (RuntimeException e) {
            throw Json.fail(400, 3, "month and year are required");
        }
        if (month < 1 || month > 12) throw Json.fail(400, 3, "month must be 1 to 12");
        return calc.statement(m, year, month);
    }

    /**
     * hashID is a repeat key: a repeated hashID returns the stored first answer and adds no
     * deposit, even if the amount differs.
     */
    JsonObject addFunds(Store.Member m, JsonObject b) {
        String hashId = Json.str(b, "hashID");
        if (hashId == null || hashId.isEmpty()) throw Json.fail(400, 3, "hashID is required");
        if (m.payments.containsKey(hashId)) return m.payments.get(hashId);
        double amount;
        try {
            // Rounded to cents before the range check: "0.999" becomes 1.00 and passes, and
            // "25000.004" becomes 25000.00 and passes.
            amount = Math.round(Double.parseDouble(Json.str(b, "new_payment_amount")) * 100) / 100.0;
        } catch (RuntimeException e) {
            throw Json.fail(400, 3, "new_payment_amount must be a number");
        }
        if (amount < 1 || amount > 25000) throw Json.fail(400, 3, "The amount must be between $1 and $25,000.");
        Store.Card c = card(customer(m), Json.obj("cardID", Json.str(b, "payment_methodID")));
        LocalDate today = store.today();
        // A card is good through the end of its expiry month. For expiry 3/2021 the limit is
        // 2021-04-01, so a payment on 2021-03-31 passes and one on 2021-04-01 fails.
        if (LocalDate.of(Integer.parseInt(c.expYear), Integer.parseInt(c.expMonth), 1).plusMonths(1).isBefore(today.plusDays(1)))
            throw Json.fail(402, 9, "Your card has expired.");
        if (c.declines) throw Json.fail(402, 9, "Your card was declined.");
        boolean initial = Json.bool(b, "initial_payment", false);
        Store.Deposit d = new Store.Deposit();
        d.time = Instant.now();
        d.amount = amount;
        d.subtype = initial ? "topoff" : "manual_deposit";
        d.card = c.brand + " " + c.last4;
        m.deposits.add(d);
        // The balance is read after the deposit is added, so it includes this payment.
        JsonObject answer = Json.obj("memberID", m.id, "account_balance", Calc.money(calc.ledger(m).balance),
                "account_pending_balance", "0.00", "initial_payment", initial, "amount", Calc.money(amount));
        m.payments.put(hashId, answer);
        return answer;
    }

    JsonObject deposits(Store.Member m, JsonObject b) {
        // Limit and page are forced to at least 1, with defaults of 25 and 1. For example, with 30
        // deposits, limit 25 and page 2, items 25 to 29 are returned and has_next is false.
        int limit = Math.max(1, Json.num(b, "limit", 25)), page = Math.max(1, Json.num(b, "page", 1));
        List<Store.Deposit> all = calc.ledger(m).deposits;
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
            Store.Deposit d = all.get(i);
            a.add(Json.obj("created", Calc.localDay(d.time).toString(), "amount", Calc.money(d.amount), "type_name", "deposit",
                    "subtype_name", d.subtype, "subtype_description", d.card == null ? "" : d.card));
        }
        return Json.obj("deposits", a, "has_next", all.size() > page * limit, "page", page, "total", all.size());
    }

    // --- payment

    JsonObject enrol(Store.Member m, JsonObject b) {
        if (m.guest) throw Json.fail(400, 9, "a guest profile cannot enrol in payment");
        // The customer id is made only once and is cut to 18 characters. A repeat call keeps the
        // id and may only replace the email.
        if (m.customer == null) m.customer = store.secret("cus_").substring(0, 18);
        if (Json.str(b, "emailAddress") != null) m.customerEmail = Json.str(b, "emailAddress");
        return Json.obj("result", Json.obj("isSuccess", true, "customerID", m.customer));
    }

    JsonObject addCard(Store.Member m, JsonObject b) {
        Store.Card c = store.stripeTokens.get(Json.str(b, "stripeToken"));
        // Each stripe token works once. It is checked before the guest check, so a guest sending a
        // bad token gets code 3 rather than 9.
        if (c == null || c.used) throw Json.fail(400, 3, "stripeToken is unknown or already used");
        if (m.guest) throw Json.fail(400, 9, "a guest profile cannot hold cards");
        if (m.customer == null) m.customer = store.secret("cus_").substring(0, 18);
        c.used = true;
        // The first card always becomes the default. A new default clears the flag on every other
        // card.
        boolean isDefault = Json.bool(b, "is_default", false) || m.cards.isEmpty();
        if (isDefault) for (Store.Card o : m.cards) o.isDefault = false;
        c.isDefault = isDefault;
        m.cards.add(c);
        return Json.obj("cardID", c.id, "default", c.isDefault);
    }

    static JsonObject listCards(Store.Member m) {
        JsonArray a = new JsonArray();
        for (Store.Card c : m.cards)
            a.add(Json.obj("CardID", c.id, "cardType", c.brand, "lastFour", c.last4, "expirationMonth", c.expMonth,
                    "expirationYear", c.expYear, "default", c.isDefault, "name", c.name,
                    "address", Json.obj("lineOne", c.line1, "lineTwo", c.line2, "city", c.city, "state", c.state, "postalCode", c.zip)));
        return Json.obj("card", a);
    }

    /**
     * Without set_as_default, this only returns the card list.
     */
    static JsonObject updateCard(Store.Member m, JsonObject b) {
        Store.Card c = card(m, b);
        if (Json.bool(b, "set_as_default", false)) {
            for (Store.Card o : m.cards) o.isDefault = false;
            c.isDefault = true;
        }
        return listCards(m);
    }

    JsonObject updateCardInfo(Store.Card c, JsonObject b) {
        String month = Json.str(b, "expirationMonth"), year = Json.str(b, "expirationYear"), zip = Json.str(b, "postalCode");
        // Sending either month or year requires both as numbers. A two-digit year gets 2000 added,
        // so "24" becomes 2024. Values are stored without leading zeros, so "03" becomes "3". The
        // expiry rule is the same as in addFunds.
        if (month != null || year != null) {
            int mo, yr;
            try {
                mo = Integer.parseInt(month);
                yr = Integer.parseInt(year);
            } catch (RuntimeException e) {
                throw Json.fail(400, 3, "expirationMonth and expirationYear must be numbers");
            }
            if (yr < 100) yr += 2000;
            if (mo < 1 || mo > 12 || LocalDate.of(yr, mo, 1).plusMonths(1).isBefore(store.today().plusDays(1)))
                throw Json.fail(400, 3, "the expiry date must be in the future");
            c.expMonth = String.valueOf(mo);
            c.expYear = String.valueOf(yr);
        }
        // The postal code is replaced as sent.
        if (zip != null) c.zip = zip;
        return Json.obj("cardID", c.id, "success", true);
    }

    JsonObject removeCard(Store.Member m, JsonObject b) {
        Store.Card c = card(m, b);
        // A default card can be removed only when it is the last card, and the last card cannot be
        // removed while the member has billing. A single card on a member without billing can be
        // removed.
        if (c.isDefault && m.cards.size() > 1) throw Json.fail(400, 9, "make another card the default before removing this one");
        if (m.cards.size() == 1 && m.billing) throw Json.fail(400, 9, "an account needs at least one card");
        m.cards.remove(c);
        return Json.obj("success", true, "cardID", c.id);
    }

    // --- analytics and insight

    JsonObject totalSavings() {
        // Starts from the seed base and adds the savings of each non-guest member with meters,
        // counting negative savings as zero.
        double sum = store.seed.get("company_savings_base").getAsDouble();
        for (Store.Member m : store.members.values()) if (!m.guest && !m.meters.isEmpty()) sum += Math.max(0, calc.totalSavings(m));
        return Json.obj("residential", Json.obj("savings", Calc.money(sum)));
    }

    JsonObject insight(JsonObject b) {
        String sp = Json.str(b, "settlement_point");
        // Unknown settlement points answer 404 before calc.insight runs.
        if (!calc.knownPoint(sp)) throw Json.fail(404, 5, "no record found for settlement point " + sp);
        return calc.insight(sp);
    }
}
