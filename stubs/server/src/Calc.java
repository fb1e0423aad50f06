// Stand-in replacement for the app's backend and the outside services it calls: the figures it
// computes. Wholesale prices per settlement point and hour, a site's daily usage, the daily charges and
// the prepaid balance they draw down (with automatic top-offs), monthly statements, savings against the
// average rate, the price insight and the weather are all worked out here from the seed's parameters,
// the stored state and the clock, the same way each time for the same inputs.
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * Builds its figures from the seed, the Store's state and the clock, using the keyed hash in noise
 * for variation, so the same keys and the same date give the same results. Hourly prices feed
 * daily prices and each site's Day of usage, charges and taxes. period sums Days over finished
 * days, and ledger replays deposits against daily totals to get balances and top-offs. statement
 * and savings combine those sums with averageRate, while the price insight and the weather are
 * built around the current clock hour.
 */
class Calc {
    static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(Store.TZ);

    final Store store;
    final JsonObject seed;

    Calc(Store store) {
        this.store = store;
        this.seed = store.seed;
    }

    /** A deterministic number in [0,1) for two keys. */
    static double noise(long a, long b) {
        long x = a * 0x9E3779B97F4A7C15L + b * 0xBF58476D1CE4E5B9L;
        x ^= x >>> 31;
        x *= 0x94D049BB133111EBL;
        x ^= x >>> 29;
        return (x >>> 11) * 0x1.0p-53;
    }

    static double season(ZonedDateTime t) {
        return Math.cos(2 * Math.PI * (t.getDayOfYear() - 200) / 365.0); // 1 in mid-July, -1 in mid-January
    }

    static String money(double v) {
        return String.format("%.2f", Math.round(v * 100) / 100.0 + 0.0);
    }

    // --- wholesale prices

    boolean knownPoint(String sp) {
        return sp != null && seed.getAsJsonObject("prices").has(sp);
    }

    /** Real-time price in cents per kWh at a settlement point for the hour starting at epoch hour h. */
    double price(String sp, long h) {
        JsonObject p = seed.getAsJsonObject("prices").getAsJsonObject(sp);
        ZonedDateTime t = Instant.ofEpochSecond(h * 3600).atZone(Store.TZ);
        double s = season(t), hour = t.getHour();
        double shape = Math.exp(-Math.pow(hour - 17, 2) / 8) * (1 + 0.8 * Math.max(s, 0)) - 0.5 * Math.exp(-Math.pow(hour - 4, 2) / 6);
        long key = sp.hashCode();
        double v = p.get("base").getAsDouble() * (1 + 0.2 * s) + p.get("peak").getAsDouble() * shape + 0.9 * (noise(key, h) - 0.5);
        if (noise(key * 31 + 7, h) > 0.996) v += 10 + 40 * noise(key * 17, h); // a scarcity hour now and then
        return Math.max(0.2, Math.round(v * 100) / 100.0);
    }

    static long hourOf(Instant t) {
        return t.getEpochSecond() / 3600;
    }

    double dayPrice(String sp, LocalDate d) {
        long h0 = d.atStartOfDay(Store.TZ).toEpochSecond() / 3600;
        double sum = 0;
        for (int i = 0; i < 24; i++) sum += price(sp, h0 + i);
        return sum / 24;
    }

    // --- sites: a member's meter or a guest's profile, and what a day there costs

    static class Site {
        String key, sp, tdsp, size, premise;
        LocalDate start, end, freeUntil;
    }

    Site site(Store.Member m, Store.Meter t) {
        Site s = new Site();
        s.key = t.esi;
        s.sp = t.premise.loadZone;
        s.tdsp = t.premise.tdsp;
        s.size = t.premise.homeSize;
        s.premise = t.premise.premise;
        s.start = t.start;
        s.end = t.end;
        s.freeUntil = m.freeUntil;
        return s;
    }

    Site guestSite(Store.Member g) {
        Store.Zip z = store.zips.get(g.guestZip);
        Site s = new Site();
        s.key = g.profileId;
        s.sp = z.loadZone;
        s.tdsp = z.tdsp;
        s.size = g.homeSize == null ? "medium" : g.homeSize;
        s.premise = "premise_residential";
        s.start = store.today().minusYears(1).withDayOfMonth(1);
        return s;
    }

    List<Site> sites(Store.Member m) {
        List<Site> list = new ArrayList<>();
        if (m.guest) list.add(guestSite(m));
        else for (Store.Meter t : m.meters) list.add(site(m, t));
        return list;
    }

    String membershipRate(String premise) {
        return seed.getAsJsonObject("membership_rates").get(premise).getAsString();
    }

    static class Day {
        double kwh, energy, tdspFixed, tdspKwh, membership, taxes;
        double[] tax;

        double beforeTax() {
            return energy + tdspFixed + tdspKwh + membership;
        }

        double total() {
            return beforeTax() + taxes;
        }

        void add(Day o) {
            kwh += o.kwh;
            energy += o.energy;
            tdspFixed += o.tdspFixed;
            tdspKwh += o.tdspKwh;
            membership += o.membership;
            taxes += o.taxes;
            for (int i = 0; i < tax.length; i++) tax[i] += o.tax[i];
        }
    }

    JsonArray taxes() {
        return seed.getAsJsonArray("taxes");
    }

    Day emptyDay() {
        Day d = new Day();
        d.tax = new double[taxes().size()];
        return d;
    }

    boolean active(Site s, LocalDate d) {
        return !d.isBefore(s.start) && (s.end == null || d.isBefore(s.end));
    }

    /** Usage and charges of one day at a site (zero when the site is not active that day). */
    Day day(Site s, LocalDate d) {
        Day r = emptyDay();
        if (!active(s, d)) return r;
        double base = seed.getAsJsonObject("kwh_per_day").get(s.premise.equals("premise_residential") ? s.size : s.premise).getAsDouble();
        double se = season(d.atStartOfDay(Store.TZ));
        r.kwh = Math.round(base * (1 + 0.45 * se + 0.1 * se * se) * (0.85 + 0.3 * noise(s.key.hashCode(), d.toEpochDay())) * 10) / 10.0;
        int days = d.lengthOfMonth();
        JsonObject tdsp = seed.getAsJsonObject("tdsps").getAsJsonObject(s.tdsp);
        r.energy = r.kwh * dayPrice(s.sp, d) / 100;
        r.tdspFixed = tdsp.get("fixed").getAsDouble() / days;
        r.tdspKwh = r.kwh * tdsp.get("per_kwh").getAsDouble() / 100;
        boolean free = s.freeUntil != null && !d.isAfter(s.freeUntil);
        r.membership = free ? 0 : Double.parseDouble(membershipRate(s.premise)) / days;
        for (int i = 0; i < r.tax.length; i++) {
            r.tax[i] = r.beforeTax() * taxes().get(i).getAsJsonObject().get("rate").getAsDouble();
            r.taxes += r.tax[i];
        }
        return r;
    }

    /** Usage and charges of a member (all its sites) for the days from..to inclusive, before today. */
    Day period(List<Site> sites, LocalDate from, LocalDate to) {
        Day sum = emptyDay();
        LocalDate last = to.isBefore(store.today()) ? to : store.today().minusDays(1);
        for (LocalDate d = from; !d.isAfter(last); d = d.plusDays(1))
            for (Site s : sites) sum.add(day(s, d));
        return sum;
    }

    // --- the prepaid balance

    static class Ledger {
        double balance;
        List<Store.Deposit> deposits = new ArrayList<>(); // stored ones and automatic top-offs, newest first
        TreeMap<LocalDate, Double> dayStart = new TreeMap<>();
        LocalDate nextTopOff;
    }

    /**
     * Replays the member's account from its first day: deposits are credited, each finished day's
     * charges are debited, and when the balance falls below the threshold the member's recharge amount
     * is charged to the default card (a top-off) unless that card is declined. Then the days ahead are
     * projected to find the estimated next top-off.
     */
    Ledger ledger(Store.Member m) {
        Ledger l = new Ledger();
        List<Site> sites = sites(m);
        LocalDate today = store.today(), first = today;
        List<Store.Deposit> stored = new ArrayList<>(m.deposits);
        stored.sort(Comparator.comparing(x -> x.time));
        for (Store.Deposit x : stored) if (localDay(x.time).isBefore(first)) first = localDay(x.time);
        for (Site s : sites) if (s.start.isBefore(first)) first = s.start;
        double threshold = seed.get("topoff_threshold").getAsDouble(), recharge = Double.parseDouble(m.recharge);
        Store.Card card = store.defaultCard(m);
        double bal = 0;
        int next = 0;
        for (LocalDate d = first; ; d = d.plusDays(1)) {
            if (!d.isAfter(today)) {
                l.dayStart.put(d, bal);
                while (next < stored.size() && !localDay(stored.get(next).time).isAfter(d)) {
                    bal += stored.get(next).amount;
                    l.deposits.add(stored.get(next++));
                }
            }
            if (d.equals(today)) l.balance = bal;
            if (d.isAfter(today.plusDays(90))) break;
            double charge = 0;
            for (Site s : sites) charge += day(s, d).total();
            bal -= charge;
            if (bal < threshold && charge > 0) {
                if (!d.isBefore(today)) {
                    l.nextTopOff = d;
                    break;
                }
                if (card != null && !card.declines && m.billing) {
                    Store.Deposit t = new Store.Deposit();
                    t.time = d.atTime(23, 30).atZone(Store.TZ).toInstant();
                    t.amount = recharge;
                    t.subtype = "topoff";
                    t.card = card.brand + " " + card.last4;
                    l.deposits.add(t);
                    bal += recharge;
                }
            }
        }
        l.deposits.sort(Comparator.comparing((Store.Deposit x) -> x.time).reversed());
        return l;
    }

    static LocalDate localDay(Instant t) {
        return t.atZone(Store.TZ).toLocalDate();
    }

    double balanceAt(Ledger l, LocalDate d) {
        if (!d.isBefore(store.today())) return l.balance;
        java.util.Map.Entry<LocalDate, Double> e = l.dayStart.floorEntry(d);
        return e == null ? 0 : e.getValue();
    }

    // --- savings against the average rate

    /** The average residential rate (cents/kWh) for a month; a 12-month rolling average where none is published. */
    double[] averageRate(LocalDate month) {
        JsonObject eia = seed.getAsJsonObject("average_rates");
        String key = month.toString().substring(0, 7);
        if (eia.has(key)) return new double[]{eia.get(key).getAsDouble(), 0};
        double sum = 0;
        int n = 0;
        for (LocalDate m = month.minusMonths(12); m.isBefore(month); m = m.plusMonths(1)) {
            String k = m.toString().substring(0, 7);
            if (eia.has(k)) {
                sum += eia.get(k).getAsDouble();
                n++;
            }
        }
        return new double[]{n == 0 ? 13.5 : sum / n, 1};
    }

    double taxRate() {
        double r = 0;
        for (int i = 0; i < taxes().size(); i++) r += taxes().get(i).getAsJsonObject().get("rate").getAsDouble();
        return r;
    }

    /** The savings answer: one entry per month with usage, oldest first, and the totals. */
    JsonObject savings(Store.Member m) {
        List<Site> sites = sites(m);
        LocalDate today = store.today(), first = today;
        for (Site s : sites) if (s.start.isBefore(first)) first = s.start;
        JsonArray monthly = new JsonArray();
        double kwh = 0, ours = 0, avg = 0;
        for (LocalDate mo = first.withDayOfMonth(1); mo.isBefore(today); mo = mo.plusMonths(1)) {
            Day d = period(sites, mo, mo.plusMonths(1).minusDays(1));
            if (d.kwh <= 0) continue;
            double[] rate = averageRate(mo);
            double avgCost = d.kwh * rate[0] / 100, avgTax = avgCost * taxRate();
            kwh += d.kwh;
            ours += d.total();
            avg += avgCost + avgTax;
            monthly.add(Json.obj("period", mo.toString(), "usage", String.format("%.0f", d.kwh),
                    "savings", money(avgCost + avgTax - d.total()), "griddy_costs", money(d.beforeTax()),
                    "griddy_taxes", money(d.taxes), "griddy_all_in_costs", money(d.total()),
                    "griddy_allin_rate", String.format("%.1f", d.total() / d.kwh * 100),
                    "eia_rate", String.format("%.1f", rate[0]), "eia_costs", money(avgCost), "eia_taxes", money(avgTax),
                    "eia_allin_rate", String.format("%.1f", rate[0] * (1 + taxRate())),
                    "eia_tax_cpkwh", String.format("%.2f", rate[0] * taxRate()), "is_rolling_avg", rate[1] > 0));
        }
        JsonObject totals = Json.obj("savings", money(avg - ours), "griddy_costs", money(ours), "eia_costs", money(avg),
                "griddy_allin_rate", String.format("%.1f", kwh > 0 ? ours / kwh * 100 : 0),
                "eia_allin_rate", String.format("%.1f", kwh > 0 ? avg / kwh * 100 : 0));
        return Json.obj("hide_savings", monthly.size() == 0 || avg - ours <= 0, "totals", totals, "monthly", monthly);
    }

    double totalSavings(Store.Member m) {
        return Double.parseDouble(savings(m).getAsJsonObject("totals").get("savings").getAsString());
    }

    // --- the monthly statement

    JsonObject statement(Store.Member m, int year, int month) {
        LocalDate from = LocalDate.of(year, month, 1), to = from.plusMonths(1).minusDays(1);
        List<Site> sites = sites(m);
        Day d = period(sites, from, to);
        double[] rate = averageRate(from);
        double toCompare = d.kwh * rate[0] * (1 + taxRate()) / 100;
        JsonArray groups = new JsonArray();
        String end = UTC.format(to.atTime(23, 59, 59).atZone(Store.TZ));
        groups.add(group("Wholesale Electricity", "wholesale_energy_cost", "Energy at the real-time wholesale price", d.energy,
                line("Energy", "energy", d.energy, end, String.format("%.0f kWh", d.kwh))));
        groups.add(group("Delivery", "tdsp_cost", "Charges of the poles and wires company", d.tdspFixed + d.tdspKwh,
                line("Delivery fixed charge", "tdsp_fixed", d.tdspFixed, end, ""),
                line("Delivery per kWh", "tdsp_kwh", d.tdspKwh, end, "")));
        groups.add(group("Membership", "membership_fee", "Monthly membership", d.membership,
                line("Membership", "membership", d.membership, end, "")));
        JsonObject[] taxLines = new JsonObject[d.tax.length];
        for (int i = 0; i < d.tax.length; i++)
            taxLines[i] = line(taxes().get(i).getAsJsonObject().get("name").getAsString(), "tax", d.tax[i], end, "");
        groups.add(group("Taxes & fees", "taxes_fees", "Taxes and regulatory fees", d.taxes, taxLines));
        JsonObject result = Json.obj("year", String.valueOf(year), "month", String.valueOf(month),
                "allin_rate_ckwh", String.format("%.1f", d.kwh > 0 ? d.total() / d.kwh * 100 : 0),
                "kwh_used", String.format("%.0f", d.kwh), "total_amount", money(d.total()),
                "projected_annual_savings_dollars", String.format("%.0f", Math.max(0, (toCompare - d.total()) * 12)),
                "rate_to_compare_ckwh", String.format("%.1f", rate[0] * (1 + taxRate())), "rate_to_compare", money(toCompare),
                "free_membership_expiration", Json.obj("has_free_months", m.freeUntil != null && !m.freeUntil.isBefore(store.today()),
                        "date", m.freeUntil == null ? null : m.freeUntil.toString()),
                "group_items", groups);
        if (m.guest) {
            result.addProperty("begining_account_balance", "0.00");
            result.addProperty("ending_account_balance", "0.00");
            return result;
        }
        Ledger l = ledger(m);
        List<JsonObject> adjustments = new ArrayList<>();
        double sum = 0;
        for (Store.Deposit x : l.deposits) {
            LocalDate day = localDay(x.time);
            if (day.isBefore(from) || day.isAfter(to)) continue;
            sum += x.amount;
            adjustments.add(0, line(x.subtype, x.subtype, x.amount, UTC.format(x.time), x.card == null ? "" : x.card));
        }
        groups.add(group("adjustments", "adjustments", "Deposits and top-offs", sum, adjustments.toArray(new JsonObject[0])));
        result.addProperty("begining_account_balance", money(balanceAt(l, from)));
        result.addProperty("ending_account_balance", money(balanceAt(l, to.plusDays(1))));
        return result;
    }

    static JsonObject group(String name, String type, String description, double amount, JsonObject... lines) {
        JsonArray a = new JsonArray();
        Arrays.stream(lines).forEach(a::add);
        return Json.obj("name", name, "type", type, "description", description, "amount_dollars", money(amount), "line_items", a);
    }

    static JsonObject line(String name, String type, double amount, String date, String sub) {
        return Json.obj("name", name, "item_type", type, "amount_dollars", money(amount), "date", date, "sub_discription", sub);
    }

    // --- the price insight

    /** Percentile (0..100) of a price among the settlement point's hourly prices of the last 30 days: low is good value. */
    int valueScore(String sp, long hour, double p) {
        int below = 0;
        for (long h = hour - 720; h < hour; h++) if (price(sp, h) < p) below++;
        return (int) Math.round(below * 100.0 / 720);
    }

    JsonObject insight(String sp) {
        Instant now = Instant.now();
        long hour = hourOf(now);
        long interval = now.getEpochSecond() / 300 * 300;
        double rt = Math.max(0.2, price(sp, hour) + 0.4 * (noise(sp.hashCode() + 3, interval) - 0.5));
        double[] next = new double[24];
        for (int i = 0; i < 24; i++) next[i] = price(sp, hour + 1 + i);
        double mean = Arrays.stream(next).average().orElse(0), high = Arrays.stream(next).max().orElse(0), low = Arrays.stream(next).min().orElse(0);
        double sd = Math.sqrt(Arrays.stream(next).map(v -> (v - mean) * (v - mean)).sum() / 24);
        JsonObject nowJson = point(sp, hour, rt, mean, high, low, sd);
        nowJson.addProperty("date_local_tz", LOCAL.format(Instant.ofEpochSecond(interval)));
        nowJson.addProperty("price_type", "rt");
        JsonArray forecast = new JsonArray();
        for (int i = 0; i < 24; i++) {
            JsonObject f = point(sp, hour + 1 + i, next[i], mean, high, low, sd);
            f.addProperty("price_type", "forecast");
            f.addProperty("price_displaying", String.format("%.1f", next[i]));
            f.addProperty("price_displaying_sign", "\u00a2");
            forecast.add(f);
        }
        int wait = (int) (interval + 300 - now.getEpochSecond()) + 15;
        return Json.obj("seconds_until_refresh", wait, "now", nowJson, "forecast", forecast);
    }

    JsonObject point(String sp, long hour, double p, double mean, double high, double low, double sd) {
        Instant t = Instant.ofEpochSecond(hour * 3600);
        return Json.obj("date", UTC.format(t), "date_local_tz", LOCAL.format(t), "hour_num", String.valueOf(t.atZone(Store.TZ).getHour()),
                "price_ckwh", String.format("%.2f", p), "value_score", String.valueOf(valueScore(sp, hour, p)),
                "settlement_point", sp, "mean_price_ckwh", String.format("%.2f", mean), "diff_mean_ckwh", String.format("%.2f", p - mean),
                "high_ckwh", String.format("%.2f", high), "low_ckwh", String.format("%.2f", low), "std_dev_ckwh", String.format("%.2f", sd));
    }

    // --- the weather

    /** Temperature (degrees F) and sky at a place and hour, from latitude, season, local solar time and the day's pattern. */
    static JsonObject weatherPoint(double lat, double lng, long epochHour, boolean si) {
        Instant t = Instant.ofEpochSecond(epochHour * 3600);
        ZonedDateTime z = t.atZone(ZoneOffset.UTC);
        double solarHour = ((z.getHour() + lng / 15) % 24 + 24) % 24;
        LocalDate solarDay = z.plusMinutes((long) (lng * 4)).toLocalDate();
        long place = Math.round(lat * 10) * 100000 + Math.round(lng * 10);
        double dayAnomaly = 12 * (noise(place, solarDay.toEpochDay()) - 0.5), cloud = noise(place + 1, solarDay.toEpochDay());
        double temp = 100 - Math.abs(lat) - 0.55 * Math.abs(lat) * Math.cos(2 * Math.PI * (z.getDayOfYear() - 15) / 365.0)
                - 9 * Math.cos(2 * Math.PI * (solarHour - 4) / 24) * (1 - 0.5 * cloud) + dayAnomaly;
        boolean day = solarHour >= 6.5 && solarHour < 19;
        boolean rain = cloud > 0.85 && noise(place + 2, epochHour) < 0.6;
        String icon = rain ? "rain" : cloud > 0.7 ? "cloudy" : cloud > 0.4 ? (day ? "partly-cloudy-day" : "partly-cloudy-night") : (day ? "clear-day" : "clear-night");
        if (si) temp = (temp - 32) * 5 / 9;
        return Json.obj("time", t.getEpochSecond(), "icon", icon, "temperature", Math.round(temp * 100) / 100.0);
    }

    static JsonObject weather(double lat, double lng, boolean si) {
        long hour = hourOf(Instant.now());
        JsonArray hourly = new JsonArray();
        for (int i = 0; i <= 48; i++) hourly.add(weatherPoint(lat, lng, hour + i, si));
        JsonObject current = weatherPoint(lat, lng, hour, si);
        // The current point keeps the temperature and icon of the whole hour and only its time is
        // set to now, whereas DarkSky reports conditions for the moment of the request.
        current.addProperty("time", Instant.now().truncatedTo(ChronoUnit.SECONDS).getEpochSecond());
        // The timezone is always America/Chicago whatever the latitude and longitude, unlike
        // DarkSky, which names the zone of the requested location.
        return Json.obj("latitude", lat, "longitude", lng, "timezone", "America/Chicago", "currently", current,
                "hourly", Json.obj("data", hourly), "flags", Json.obj("units", si ? "si" : "us"));
    }
}
