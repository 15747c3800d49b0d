// Stand-in for the Hera client API backend (HeraApiService.baseUrl): the app's endpoints served on loopback from its own data.
package ai.hera.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked", "serial"})
public class HeraApiServer {
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final int PAGE = 50, DAYS = 14, STEP = 30;

    static class Fail extends RuntimeException {
        final int status;
        final String code;

        Fail(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final HttpServer http;
    private final ZoneId zone = ZoneId.systemDefault();
    private final Map<String, List<JSONObject>> requests = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private JSONObject state;
    private int seq;

    private HeraApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/api/", this::handle);
    }

    public static HeraApiServer start(int port) throws IOException {
        HeraApiServer server = new HeraApiServer(port);
        server.reset();
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Back to the seed data; forgets the requests received and the uploaded images. */
    public synchronized void reset() throws IOException {
        try (InputStream in = HeraApiServer.class.getResourceAsStream("/hera-api-seed.json")) {
            state = (JSONObject) JSONValue.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", baseUrl()));
        }
        requests.clear();
        uploads.clear();
        for (JSONObject a : list("appointments")) {
            ZonedDateTime t = LocalDate.now(zone).plusDays(num(a.remove("day"))).atStartOfDay(zone).plusMinutes(num(a.remove("time")));
            a.put("fromTime", ISO.format(t));
            a.put("discount", discount(provider(a.get("serviceProviderId")), t));
        }
        for (JSONObject c : list("comments")) c.put("created", ISO.format(Instant.now().minusSeconds(3600 * num(c.remove("ago")))));
    }

    /** The live data: providers, categories, users, ratings, comments, appointments, rows. */
    public synchronized JSONObject state() {
        return state;
    }

    /** Requests received for an endpoint name (e.g. "setAppointment"), oldest first: {method, name, args, token, body}. */
    public synchronized List<JSONObject> requests(String name) {
        return new ArrayList<>(requests.getOrDefault(name, new ArrayList<>()));
    }

    public synchronized JSONObject lastRequest(String name) {
        List<JSONObject> list = requests.get(name);
        return list == null ? null : list.get(list.size() - 1);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object answer;
        String path = ex.getRequestURI().getRawPath().substring("/api/".length());
        try {
            if (path.startsWith("img/")) {
                sendImage(ex, path.substring(4).replace(".png", ""));
                return;
            }
            int p = path.indexOf('(');
            String name = p < 0 ? path : path.substring(0, p);
            Map<String, String> args = parse(p < 0 ? null : path.substring(p + 1, path.lastIndexOf(')')), ",");
            String token = parse(ex.getRequestURI().getRawQuery(), "&").get("access_token");
            Object body = "POST".equals(ex.getRequestMethod())
                    ? JSONValue.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : null;
            synchronized (this) {
                requests.computeIfAbsent(name, k -> new ArrayList<>())
                        .add(obj("method", ex.getRequestMethod(), "name", name, "args", new JSONObject(args), "token", token, "body", body));
                JSONObject user = find("users", "token", token);
                if (user == null) throw new Fail(401, "UNAUTHORIZED", "Unknown access token");
                answer = answer(name, args, body instanceof JSONObject ? (JSONObject) body : new JSONObject(), user);
            }
        } catch (Fail f) {
            status = f.status;
            answer = obj("error", obj("message", f.getMessage(), "type", status == 401 ? "OAuthException" : "ApiError", "code", f.code));
        } catch (RuntimeException e) {
            status = 400;
            answer = obj("error", obj("message", String.valueOf(e), "type", "ApiError", "code", "BAD-REQUEST"));
        }
        send(ex, status, "application/json; charset=utf-8", JSONValue.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
    }

    private Object answer(String name, Map<String, String> args, JSONObject body, JSONObject user) {
        switch (name) {
            case "discovery":
                return discovery(user, dbl(args.get("longitude")), dbl(args.get("latitude")));
            case "searchServiceProviders":
                return search(user, String.valueOf(body.getOrDefault("text", "")).toLowerCase(),
                        (Number) body.get("longitude"), (Number) body.get("latitude"));
            case "getFavourites": {
                JSONArray out = new JSONArray();
                for (Object id : (JSONArray) user.get("favourites")) out.add(row(provider(id), user, null, null));
                return out;
            }
            case "setFavourite": {
                Object id = provider(body.get("serviceProviderId")).get("_id");
                boolean active = Boolean.TRUE.equals(body.get("active"));
                JSONArray favourites = (JSONArray) user.get("favourites");
                favourites.remove(id);
                if (active) favourites.add(id);
                return obj("serviceProviderId", id, "active", active);
            }
            case "getServiceProviderDetails":
                return array(details(provider(args.get("serviceProviderId")), user));
            case "getComments":
                return comments(provider(args.get("serviceProviderId")).get("_id"), (int) num(args.getOrDefault("page", "0")));
            case "addComment":
                return addComment(user, body);
            case "getPossibleIntervals":
                return intervals(args.getOrDefault("serviceIds", "").replaceAll("[\\[\\]\\s]", "").split(","));
            case "setAppointment":
                return book(user, body);
            case "getAppointments": {
                JSONArray out = new JSONArray();
                for (JSONObject a : list("appointments")) if (user.get("_id").equals(a.get("userId"))) out.add(appointment(a));
                out.sort(Comparator.comparing(a -> (String) ((JSONObject) a).get("fromTime")));
                return out;
            }
            case "deleteAppointment": {
                JSONObject a = find("appointments", "_id", body.get("appointmentId"));
                if (a == null || !user.get("_id").equals(a.get("userId"))) throw new Fail(404, "NOT-FOUND", "No such appointment");
                list("appointments").remove(a);
                return appointment(a);
            }
            case "setRating":
                return rate(user, body);
            case "getPersonalInfo":
                return profile(user);
            case "setPersonalInfo":
                for (Object k : body.keySet())
                    if (!List.of("_id", "token", "favourites", "devices").contains(k)) user.put(k, body.get(k));
                return profile(user);
            case "registerDevice": {
                JSONArray devices = (JSONArray) user.get("devices");
                devices.removeIf(d -> ((JSONObject) d).get("deviceToken").equals(body.get("deviceToken")));
                JSONObject device = obj("os", body.get("os"), "deviceToken", body.get("deviceToken"), "enabled", body.get("enabled"));
                devices.add(device);
                return device;
            }
            default:
                throw new Fail(404, "NOT-FOUND", "Unknown endpoint " + name);
        }
    }

    // discovery: provider rows, one row per category, and the seed's feature rows, nearest first
    private JSONArray discovery(JSONObject user, Double lng, Double lat) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : list("providers")) rows.add(row(p, user, lng, lat));
        for (JSONObject c : list("categories")) {
            JSONArray ids = new JSONArray();
            for (JSONObject p : list("providers")) if (((JSONArray) p.get("categories")).contains(c.get("_id"))) ids.add(p.get("_id"));
            rows.add(feature(obj("_id", c.get("_id"), "type", "category", "name", c.get("name"), "imageURL", c.get("imageURL"), "providers", ids), user, lng, lat));
        }
        for (JSONObject r : list("rows")) {
            JSONObject row = feature(r, user, lng, lat);
            if (row != null) rows.add(row);
        }
        return sorted(rows);
    }

    private JSONObject feature(JSONObject seed, JSONObject user, Double lng, Double lat) {
        JSONObject d = new JSONObject(seed);
        for (String k : List.of("_id", "type", "providers", "users", "userId")) d.remove(k);
        JSONArray refs = new JSONArray();
        boolean interested = false;
        Double nearest = null;
        for (Object id : (JSONArray) seed.getOrDefault("providers", new JSONArray())) {
            JSONObject p = provider(id);
            interested |= ((JSONArray) user.get("favourites")).contains(id);
            Double dist = distance(p, lng, lat);
            if (dist != null && (nearest == null || dist < nearest)) nearest = dist;
            refs.add(obj("_id", id, "name", p.get("name"), "imageURL", p.get("avatar"), "distance", dist));
        }
        refs.sort(Comparator.comparing(r -> (Double) ((JSONObject) r).get("distance"), Comparator.nullsLast(Comparator.naturalOrder())));
        d.put("serviceProviders", refs);
        d.put("interested", interested);
        if (nearest != null) d.put("distance", nearest);
        if (seed.get("userId") != null) {
            JSONObject u = find("users", "_id", seed.get("userId"));
            d.put("peopleName", u.get("firstName") + " " + u.get("lastName"));
            d.put("imageURL", u.get("avatar"));
        }
        if (seed.get("users") != null) {
            JSONArray people = new JSONArray();
            for (Object id : (JSONArray) seed.get("users")) {
                JSONObject u = find("users", "_id", id);
                if (u != user) people.add(obj("_id", id, "name", u.get("firstName") + " " + u.get("lastName"), "imageURL", u.get("avatar")));
            }
            if (people.isEmpty()) return null;
            d.put("people", people);
            d.put("name", ((JSONObject) people.get(0)).get("name"));
        }
        return obj("_id", seed.get("_id"), "type", seed.get("type"), "name", d.get("name"), "data", d);
    }

    private JSONArray search(JSONObject user, String text, Number lng, Number lat) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : list("providers")) {
            StringBuilder words = new StringBuilder((String) p.get("name"));
            for (Object c : (JSONArray) p.get("categories")) words.append('\n').append(find("categories", "_id", c).get("name"));
            for (JSONObject s : (List<JSONObject>) p.get("services")) words.append('\n').append(s.get("name"));
            if (words.toString().toLowerCase().contains(text))
                rows.add(row(p, user, lng == null ? null : lng.doubleValue(), lat == null ? null : lat.doubleValue()));
        }
        if (lng == null) rows.sort(Comparator.comparing(r -> (String) r.get("name")));
        return sorted(rows);
    }

    private JSONArray sorted(List<JSONObject> rows) {
        rows.sort(Comparator.comparing(r -> (Double) ((JSONObject) r.get("data")).get("distance"), Comparator.nullsLast(Comparator.naturalOrder())));
        JSONArray out = new JSONArray();
        out.addAll(rows);
        return out;
    }

    // a provider row: "offer" when it has time-of-day discounts, else "service-provider" (listing itself as its provider)
    private JSONObject row(JSONObject p, JSONObject user, Double lng, Double lat) {
        JSONObject d = info(p, user);
        boolean offer = !((JSONArray) p.get("dynamicPrices")).isEmpty();
        if (!offer) {
            d.put("imageURL", p.get("avatar"));
            d.put("serviceProviders", array(obj("_id", p.get("_id"), "name", p.get("name"), "imageURL", p.get("avatar"))));
        }
        if (lng != null) d.put("distance", distance(p, lng, lat));
        return obj("_id", p.get("_id"), "type", offer ? "offer" : "service-provider", "name", p.get("name"), "data", d);
    }

    private JSONObject info(JSONObject p, JSONObject user) {
        JSONObject d = obj("_id", p.get("_id"), "name", p.get("name"), "avatar", p.get("avatar"), "address", p.get("address"),
                "location", p.get("location"), "openingHours", p.get("openingHours"), "dynamicPrices", p.get("dynamicPrices"),
                "minPrice", price(p, minPrice(p)), "isOpen", isOpen(p), "interested", ((JSONArray) user.get("favourites")).contains(p.get("_id")));
        JSONArray categories = new JSONArray();
        for (Object c : (JSONArray) p.get("categories")) {
            JSONObject cat = find("categories", "_id", c);
            categories.add(obj("_id", c, "name", cat.get("name")));
        }
        d.put("categories", categories);
        Long rating = rating(p.get("_id"));
        if (rating != null) d.put("rating", rating);
        return d;
    }

    private JSONObject details(JSONObject p, JSONObject user) {
        JSONObject d = info(p, user);
        JSONArray services = new JSONArray();
        for (JSONObject s : (List<JSONObject>) p.get("services"))
            services.add(obj("_id", s.get("_id"), "name", s.get("name"), "duration", s.get("duration"), "price", price(p, num(s.get("price")))));
        d.put("services", services);
        long maxDiscount = 0;
        for (JSONObject dp : (List<JSONObject>) p.get("dynamicPrices")) maxDiscount = Math.max(maxDiscount, num(dp.get("discount")));
        JSONObject pricing = obj("hasDynamicPrice", maxDiscount > 0, "price", price(p, minPrice(p)));
        if (maxDiscount > 0) pricing.put("dynamicPrice", price(p, minPrice(p) * (100 - maxDiscount) / 100));
        d.put("pricing", pricing);
        return d;
    }

    private JSONArray comments(Object providerId, int page) {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject c : list("comments")) if (providerId.equals(c.get("serviceProviderId"))) all.add(c);
        all.sort(Comparator.comparing(c -> (String) ((JSONObject) c).get("created")).reversed());
        JSONArray out = new JSONArray();
        for (int i = page * PAGE; i >= 0 && i < Math.min(all.size(), (page + 1) * PAGE); i++) out.add(comment(all.get(i)));
        return out;
    }

    private JSONObject comment(JSONObject c) {
        JSONObject u = find("users", "_id", c.get("userId"));
        return obj("_id", c.get("_id"), "userFullName", u.get("firstName") + " " + u.get("lastName"), "userAvatar", u.get("avatar"),
                "image", c.get("image"), "text", c.get("text"), "created", c.get("created"));
    }

    private JSONObject addComment(JSONObject user, JSONObject body) {
        String text = (String) body.get("text"), img = (String) body.get("imgSrc");
        if (text == null || text.isBlank()) throw new Fail(400, "BAD-REQUEST", "Empty comment");
        JSONObject c = obj("_id", "x" + ++seq, "serviceProviderId", provider(body.get("serviceProviderId")).get("_id"),
                "userId", user.get("_id"), "text", text, "created", ISO.format(Instant.now()));
        if (img != null) {
            uploads.put("up" + seq, Base64.getMimeDecoder().decode(img.substring(img.indexOf(',') + 1)));
            c.put("image", baseUrl() + "img/up" + seq + ".png");
        }
        list("comments").add(c);
        return comment(c);
    }

    private JSONObject rate(JSONObject user, JSONObject body) {
        Object id = provider(body.get("serviceProviderId")).get("_id");
        long rate = num(body.get("rate"));
        if (rate < 0 || rate > 100) throw new Fail(400, "BAD-REQUEST", "Rate must be 0..100");
        list("ratings").removeIf(r -> id.equals(r.get("serviceProviderId")) && user.get("_id").equals(r.get("userId")));
        list("ratings").add(obj("userId", user.get("_id"), "serviceProviderId", id, "rate", rate));
        return obj("serviceProviderId", id, "rating", rating(id));
    }

    private JSONObject profile(JSONObject user) {
        JSONObject out = new JSONObject(user);
        for (String k : List.of("token", "favourites", "devices")) out.remove(k);
        return out;
    }

    // booking: free slots every STEP minutes over the next DAYS days, within opening hours, clear of booked appointments
    private JSONArray intervals(String[] serviceIds) {
        List<JSONObject> services = services(List.of(serviceIds));
        JSONObject p = (JSONObject) services.get(0).get("provider");
        long duration = duration(services);
        JSONArray out = new JSONArray();
        for (int day = 0; day < DAYS; day++) {
            LocalDate date = LocalDate.now(zone).plusDays(day);
            long[] hours = hours(p, date);
            for (long m = hours == null ? 0 : hours[0]; hours != null && m + duration <= hours[1]; m += STEP) {
                ZonedDateTime t = date.atStartOfDay(zone).plusMinutes(m);
                if (t.isAfter(ZonedDateTime.now(zone)) && free(p, t, duration))
                    out.add(obj("fromTime", ISO.format(t), "toTime", ISO.format(t.plusMinutes(duration)), "discount", discount(p, t)));
            }
        }
        return out;
    }

    private JSONObject book(JSONObject user, JSONObject body) {
        List<JSONObject> services = services((List<Object>) body.getOrDefault("serviceIds", new JSONArray()));
        JSONObject p = (JSONObject) services.get(0).get("provider");
        ZonedDateTime t = Instant.from(ISO.parse((String) body.get("fromTime"))).atZone(zone);
        if (t.isBefore(ZonedDateTime.now(zone))) throw new Fail(400, "PAST_TIME", "The interval has finished");
        if (!free(p, t, duration(services))) throw new Fail(409, "NOT-AVAILABLE", "The interval is not available");
        JSONArray ids = new JSONArray();
        for (JSONObject s : services) ids.add(s.get("_id"));
        JSONObject a = obj("_id", "x" + ++seq, "userId", user.get("_id"), "serviceProviderId", p.get("_id"), "serviceIds", ids,
                "fromTime", ISO.format(t), "discount", discount(p, t));
        list("appointments").add(a);
        return appointment(a);
    }

    private JSONObject appointment(JSONObject a) {
        JSONObject p = provider(a.get("serviceProviderId"));
        List<JSONObject> services = services((List<Object>) a.get("serviceIds"));
        JSONArray out = new JSONArray();
        long total = 0, discount = num(a.get("discount"));
        for (JSONObject s : services) {
            total += num(s.get("price"));
            out.add(obj("_id", s.get("_id"), "name", s.get("name"), "duration", s.get("duration"), "price", price(p, num(s.get("price")))));
        }
        JSONObject sp = info(p, find("users", "_id", a.get("userId")));
        return obj("_id", a.get("_id"), "serviceProviderId", p.get("_id"), "fromTime", a.get("fromTime"), "services", out,
                "serviceProvider", sp, "discount", discount, "price", price(p, total), "discountPrice", price(p, total * (100 - discount) / 100));
    }

    private List<JSONObject> services(List<?> ids) {
        List<JSONObject> out = new ArrayList<>();
        for (Object id : ids)
            for (JSONObject p : list("providers"))
                for (JSONObject s : (List<JSONObject>) p.get("services"))
                    if (s.get("_id").equals(id)) {
                        if (!out.isEmpty() && out.get(0).get("provider") != p) throw new Fail(400, "BAD-REQUEST", "Services of several providers");
                        JSONObject copy = new JSONObject(s);
                        copy.put("provider", p);
                        out.add(copy);
                    }
        if (out.isEmpty() || out.size() != ids.size()) throw new Fail(404, "NOT-FOUND", "Unknown service in " + ids);
        return out;
    }

    private long duration(List<JSONObject> services) {
        long total = 0;
        for (JSONObject s : services) total += num(s.get("duration"));
        return total;
    }

    private boolean free(JSONObject p, ZonedDateTime t, long duration) {
        long[] hours = hours(p, t.toLocalDate());
        long m = t.getHour() * 60 + t.getMinute();
        if (hours == null || m < hours[0] || m + duration > hours[1]) return false;
        for (JSONObject a : list("appointments")) {
            if (!p.get("_id").equals(a.get("serviceProviderId"))) continue;
            ZonedDateTime start = Instant.from(ISO.parse((String) a.get("fromTime"))).atZone(zone);
            ZonedDateTime end = start.plusMinutes(duration(services((List<Object>) a.get("serviceIds"))));
            if (t.isBefore(end) && start.isBefore(t.plusMinutes(duration))) return false;
        }
        return true;
    }

    // opening hours of a day as {from, to} minutes, null when closed; dailySchedules days are 0 = Sunday .. 6
    private long[] hours(JSONObject p, LocalDate date) {
        JSONObject oh = (JSONObject) p.get("openingHours");
        if (Boolean.TRUE.equals(oh.get("onEveryDay"))) return new long[]{num(oh.get("fromTime")), num(oh.get("toTime"))};
        for (JSONObject d : (List<JSONObject>) oh.get("dailySchedules"))
            if (num(d.get("day")) == date.getDayOfWeek().getValue() % 7) return new long[]{num(d.get("fromTime")), num(d.get("toTime"))};
        return null;
    }

    private boolean isOpen(JSONObject p) {
        ZonedDateTime now = ZonedDateTime.now(zone);
        long[] hours = hours(p, now.toLocalDate());
        long m = now.getHour() * 60 + now.getMinute();
        return hours != null && hours[0] <= m && m <= hours[1];
    }

    private long discount(JSONObject p, ZonedDateTime t) {
        long m = t.getHour() * 60 + t.getMinute(), best = 0;
        for (JSONObject d : (List<JSONObject>) p.get("dynamicPrices"))
            if (num(d.get("fromTime")) <= m && m < num(d.get("toTime"))) best = Math.max(best, num(d.get("discount")));
        return best;
    }

    private Long rating(Object providerId) {
        long sum = 0, n = 0;
        for (JSONObject r : list("ratings"))
            if (providerId.equals(r.get("serviceProviderId"))) {
                sum += num(r.get("rate"));
                n++;
            }
        return n == 0 ? null : Math.round((double) sum / n);
    }

    private long minPrice(JSONObject p) {
        long min = Long.MAX_VALUE;
        for (JSONObject s : (List<JSONObject>) p.get("services")) min = Math.min(min, num(s.get("price")));
        return min;
    }

    private static JSONObject price(JSONObject p, long value) {
        return obj("value", value, "currency", p.get("currency"));
    }

    // metres between the provider and the given point, null without a point
    private static Double distance(JSONObject p, Double lng, Double lat) {
        if (lng == null || lat == null) return null;
        JSONArray c = (JSONArray) ((JSONObject) p.get("location")).get("coordinates");
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(((Number) c.get(1)).doubleValue());
        double dLa = la2 - la1, dLo = Math.toRadians(((Number) c.get(0)).doubleValue() - lng);
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return (double) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    private JSONObject provider(Object id) {
        JSONObject p = find("providers", "_id", id);
        if (p == null) throw new Fail(404, "NOT-FOUND", "No such service provider " + id);
        return p;
    }

    private JSONObject find(String key, String field, Object value) {
        for (JSONObject o : list(key)) if (value != null && value.equals(o.get(field))) return o;
        return null;
    }

    private List<JSONObject> list(String key) {
        return (List<JSONObject>) state.get(key);
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.put(kv[i], kv[i + 1]);
        return o;
    }

    private static JSONArray array(Object item) {
        JSONArray a = new JSONArray();
        a.add(item);
        return a;
    }

    private static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o));
    }

    private static Double dbl(String s) {
        return s == null ? null : Double.valueOf(s);
    }

    private static Map<String, String> parse(String text, String separator) {
        Map<String, String> out = new HashMap<>();
        if (text != null)
            for (String pair : text.split(separator)) {
                int eq = pair.indexOf('=');
                if (eq > 0) out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return out;
    }

    // images: uploaded comment pictures, else a solid square whose colour comes from the name
    private void sendImage(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = uploads.get(name);
        }
        if (bytes == null) {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
            for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            bytes = out.toByteArray();
        }
        send(ex, 200, "image/png", bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
