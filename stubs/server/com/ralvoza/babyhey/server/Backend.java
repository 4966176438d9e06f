// Stand-in for the app's backend (the /babyhey server): its state, loaded from data.json, and every
// endpoint's answer, computed from that state and the request.
package com.ralvoza.babyhey.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.TIMFriendGenderType;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class Backend {
    static final String BASE = "http://203.0.113.10/babyhey/";
    static final long MIN = 60_000L, DAY = 86_400_000L;
    static final int ROWS = 6;
    static final String AVATAR = "\u5934\u50cf", DEFAULT_ALBUM = "\u9ed8\u8ba4\u76f8\u518c"; // the two fixed albums
    static final String[] INFO = {"selfSignature", "language", "weight", "height", "sex", "emotion", "country",
            "city", "education", "job", "income"};
    static final String LOGIN = "Please log in first", POOR = "Not enough gold";

    static class Row { int id, minutesAgo; long time; }
    static class Member extends Row {
        String phone, password, countryId, nick, timIdentifier, idCode, wxOpenid, faceBookid;
        int gender, age, goldCoin, grade, vipDays, online;
        double longitude, latitude;
        boolean pinned;
        long endDate, topTime;
        List<Integer> memes = new ArrayList<>();
        Map<String, String> info = new HashMap<>();
    }
    static class Photo extends Row { String path; }
    static class Album extends Row { int userId; String name; List<Photo> photos = new ArrayList<>(); }
    static class Comment extends Row { int userId; String content; }
    static class News extends Row {
        int userId; String words;
        List<String> photos = new ArrayList<>();
        List<Integer> likes = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
    }
    static class Rel extends Row { int userId, targetId; }
    static class GiftType { String id, name; }
    static class Gift extends Row { String typeId; int worth; }
    static class GiftRecord extends Row { int fromId, toId, giftId; }
    static class Meme extends Row { String name; int worth, isFree, counts; }
    static class Good extends Row { int type, num; String name, amount; }
    static class State {
        int topPrice, nextId;
        List<Member> members; List<Album> albums; List<News> news;
        List<Rel> favorites, visits, collections;
        List<GiftType> giftTypes; List<Gift> gifts; List<GiftRecord> giftRecords;
        List<Meme> memes; List<Good> goods;
        transient Map<String, byte[]> uploads = new HashMap<>();
    }

    static final class Part { String name, filename; byte[] data; }
    static final class Req {
        final JsonObject j; final List<Part> files;
        Req(JsonObject j, List<Part> files) { this.j = j; this.files = files; }
        boolean has(String k) { return j.has(k) && !j.get(k).isJsonNull(); }
        String s(String k) { return s(k, ""); }
        String s(String k, String d) {
            try {
                String v = has(k) ? j.get(k).getAsString() : null;
                return v == null || v.isEmpty() ? d : v;
            } catch (RuntimeException e) { return d; }
        }
        int i(String k, int d) {
            try { return (int) Double.parseDouble(s(k, "" + d)); } catch (NumberFormatException e) { return d; }
        }
        double d(String k) {
            try { return Double.parseDouble(s(k, "0")); } catch (NumberFormatException e) { return 0; }
        }
        Part file(String name) {
            return files.stream().filter(p -> name.equals(p.name)).findFirst().orElse(null);
        }
    }

    static State st;

    static synchronized void reset() {
        try (Reader in = new InputStreamReader(Backend.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            st = new Gson().fromJson(in, State.class);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server: cannot read data.json", e);
        }
        st.uploads = new HashMap<>();
        long t = now();
        List<Row> all = new ArrayList<>(st.members);
        all.addAll(st.albums); st.albums.forEach(a -> all.addAll(a.photos));
        all.addAll(st.news); st.news.forEach(n -> all.addAll(n.comments));
        Stream.of(st.favorites, st.visits, st.collections, st.gifts, st.giftRecords, st.memes, st.goods).forEach(all::addAll);
        for (Row x : all) { x.time = t - x.minutesAgo * MIN; st.nextId = Math.max(st.nextId, x.id + 1); }
        for (Member m : st.members) {
            m.endDate = m.vipDays == 0 ? 0 : t + m.vipDays * DAY;
            m.topTime = m.pinned ? t - m.id : 0;
            fixedAlbums(m);
        }
    }

    static long now() { return System.currentTimeMillis(); }
    static int next() { return st.nextId++; }
    static String url(String path) { return BASE + path; }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }
    static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> m = map("ret", 1, "msg", msg);
        if (data != null) m.put("data", data);
        return m;
    }
    static Map<String, Object> fail(String msg) { return map("ret", 0, "msg", msg); }

    static Map<String, Object> page(List<?> rows, Req r, int size) {
        size = Math.max(1, r.i("row", size));
        int p = Math.max(1, r.i("page", 1)), n = rows.size();
        List<?> sub = rows.subList(Math.min(n, (p - 1) * size), Math.min(n, p * size));
        return map("page", p, "totalPage", Math.max(1, (n + size - 1) / size), "resultList", new ArrayList<>(sub));
    }

    static <T extends Row> T find(List<T> l, int id) {
        for (T x : l) if (x.id == id) return x;
        return null;
    }
    static Member first(Predicate<Member> p) { return st.members.stream().filter(p).findFirst().orElse(null); }
    static Member byTim(String tim) { return first(m -> tim.equals(m.timIdentifier)); }
    static Meme memeByName(String name) { return st.memes.stream().filter(e -> e.name.equals(name)).findFirst().orElse(null); }
    static Rel rel(List<Rel> l, int from, int to) {
        for (Rel x : l) if (x.userId == from && x.targetId == to) return x;
        return null;
    }
    static Rel newRel(List<Rel> l, int from, int to) {
        Rel x = new Rel();
        x.id = next(); x.userId = from; x.targetId = to; x.time = now();
        l.add(x);
        return x;
    }
    static <T extends Row> List<T> newest(List<T> l) {
        List<T> c = new ArrayList<>(l);
        c.sort((a, b) -> Long.compare(b.time, a.time));
        return c;
    }
    static Set<Integer> ids(String csv) {
        return Arrays.stream(csv.split("[,;\\s]+")).filter(s -> s.matches("-?\\d+")).map(Integer::valueOf).collect(Collectors.toSet());
    }
    static boolean removeIds(List<? extends Row> l, String csv) {
        Set<Integer> s = ids(csv);
        return l.removeIf(x -> s.contains(x.id));
    }

    static List<Album> albums(Member m) {
        return st.albums.stream().filter(a -> a.userId == m.id).collect(Collectors.toList());
    }
    static List<Photo> photosOf(Member m) {
        List<Photo> l = new ArrayList<>();
        albums(m).forEach(a -> l.addAll(a.photos));
        return newest(l);
    }
    static void fixedAlbums(Member m) {
        for (String name : new String[]{AVATAR, DEFAULT_ALBUM}) {
            if (albums(m).stream().noneMatch(a -> a.name.equals(name))) {
                Album a = new Album();
                a.id = next(); a.userId = m.id; a.name = name; a.time = now();
                st.albums.add(a);
            }
        }
    }
    static String head(Member m) {
        for (Album a : albums(m))
            if (a.name.equals(AVATAR) && !a.photos.isEmpty()) return url(newest(a.photos).get(0).path);
        return url("img/head/" + m.id + ".png");
    }
    /** A member's profile as the IM service holds it, by IM identifier: the app sets its IM birthday to its age. */
    static synchronized Map<String, Object> imAccount(String tim) {
        Member m = byTim(tim);
        return m == null ? null : map("nick", m.nick, "faceUrl", head(m), "birthday", (long) m.age,
                "gender", m.gender == 1 ? TIMFriendGenderType.Female : TIMFriendGenderType.Male);
    }
    static String cover(Member m) {
        List<Photo> l = photosOf(m);
        return l.isEmpty() ? head(m) : url(l.get(0).path);
    }
    static boolean vip(Member m) { return m.grade >= 1 && m.endDate > now(); }
    static String info(Member m, String k) { return m.info.getOrDefault(k, ""); }

    static double[] at(Member me, Req r) {
        double lon = r.d("longitude"), lat = r.d("latitude");
        if (lon == 0 && lat == 0 && me != null) return new double[]{me.longitude, me.latitude};
        return new double[]{lon, lat};
    }
    static double distance(Member m, double[] at) {
        if (at[0] == 0 && at[1] == 0 || m.longitude == 0 && m.latitude == 0) return 0;
        double la1 = Math.toRadians(at[1]), la2 = Math.toRadians(m.latitude), dl = Math.toRadians(m.longitude - at[0]);
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
        return Math.round(2 * 6_371_000 * Math.asin(Math.sqrt(h)));
    }

    static Map<String, Object> card(Member m, double[] at) {
        return map("id", m.id, "nick", m.nick, "age", m.age, "gender", m.gender, "grade", m.grade,
                "country", info(m, "country"), "headImage", head(m), "smallUrl", head(m),
                "selfSignature", info(m, "selfSignature"), "isOnline", m.online, "timIdentifier", m.timIdentifier,
                "distance", distance(m, at), "timestamp", m.time);
    }
    static Map<String, Object> relCard(Rel x, int other, double[] at, String key) {
        Member o = find(st.members, other);
        if (o == null) return null;
        Map<String, Object> c = card(o, at);
        c.put(key, x.id);
        c.put("timestamp", x.time);
        return c;
    }
    static Map<String, Object> user(Member m) {
        Map<String, Object> u = map("id", m.id, "nick", m.nick, "headImage", head(m), "age", m.age, "gender", m.gender,
                "goldCoin", m.goldCoin, "grade", m.grade, "endDate", m.endDate, "timIdentifier", m.timIdentifier,
                "genSignature", UUID.nameUUIDFromBytes(("babyhey:" + m.timIdentifier).getBytes(StandardCharsets.UTF_8)).toString(),
                "idCode", m.idCode, "photos", photosOf(m).size());
        for (String k : INFO) u.put(k, info(m, k));
        return u;
    }
    static List<Object> photoList(Member m) {
        return photosOf(m).stream().map(p -> map("url", url(p.path))).collect(Collectors.toList());
    }
    static Map<String, Object> emojItem(Meme e, Member viewer) {
        return map("id", e.id, "name", e.name, "worth", e.worth, "isbuy", viewer != null && viewer.memes.contains(e.id) ? 1 : 0,
                "isFree", e.isFree, "img", url("emoj/" + e.name + "/1.gif"), "zipPath", url("emoj/" + e.name + ".zip"),
                "counts", e.counts);
    }
    static Map<String, Object> login(Member m) {
        m.online = 1;
        m.time = now();
        List<Object> memes = m.memes.stream().map(id -> find(st.memes, id)).filter(Objects::nonNull)
                .map(e -> emojItem(e, m)).collect(Collectors.toList());
        return map("user", user(m), "photoList", photoList(m), "memeList", memes);
    }
    static void locate(Member m, Req r) {
        if (r.d("longitude") != 0 || r.d("latitude") != 0) { m.longitude = r.d("longitude"); m.latitude = r.d("latitude"); }
    }
    static void apply(Member m, Req r) {
        if (r.has("nick")) m.nick = r.s("nick");
        m.age = r.i("age", m.age);
        m.gender = r.i("gender", m.gender);
        for (String k : INFO) if (r.has(k)) m.info.put(k, r.s(k));
    }
    static Member create(Req r) {
        Member m = new Member();
        m.id = next(); m.time = now(); m.age = 18;
        m.nick = "User" + (100000 + m.id);
        m.timIdentifier = "babyhey_" + m.id;
        m.idCode = String.valueOf(100000 + m.id);
        apply(m, r);
        st.members.add(m);
        fixedAlbums(m);
        return m;
    }
    static Map<String, Object> fresh(News n, int viewer) {
        Member a = find(st.members, n.userId);
        return map("id", n.id, "userId", n.userId, "nick", a.nick, "grade", a.grade, "gender", a.gender, "age", a.age,
                "country", info(a, "country"), "timestamp", n.time, "words", n.words, "zan", n.likes.size(),
                "isZan", n.likes.contains(viewer) ? 1 : 0, "comment", n.comments.size(),
                "photoList", n.photos.stream().map(Backend::url).toArray(String[]::new), "headUrl", head(a));
    }
    static Map<String, Object> albumRow(Album a) {
        return map("id", a.id, "name", a.name, "count", a.photos.size(),
                "faceUrl", a.photos.isEmpty() ? "" : url(newest(a.photos).get(0).path));
    }
    static Map<String, Object> giftRow(Gift g) {
        return map("id", g.id, "worth", g.worth, "img", url("img/gift/" + g.id + ".png"));
    }
    static String store(int userId, int id, Part f) {
        String n = f.filename == null ? "" : f.filename;
        String ext = n.contains(".") ? n.substring(n.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "jpg";
        String path = "upload/" + userId + "/" + id + "." + ext;
        st.uploads.put(path, f.data);
        return path;
    }
    static Map<String, Object> give(Member from, Member to, Gift g) {
        if (from == null || to == null) return fail("User not found");
        if (g == null) return fail("Gift not found");
        if (from.goldCoin < g.worth) return fail(POOR);
        from.goldCoin -= g.worth;
        GiftRecord x = new GiftRecord();
        x.id = next(); x.fromId = from.id; x.toId = to.id; x.giftId = g.id; x.time = now();
        st.giftRecords.add(x);
        return ok("Gift sent", map("goldCoin", from.goldCoin));
    }

    /** Answers a JSON endpoint; null when the path is none of them. */
    static synchronized Object api(String p, Req r) {
        Member me = find(st.members, r.i("userId", -1));
        switch (p) {
            case "": // version check (WelcomeActivity.updateApp): ret is read as a String
                return map("ret", "0", "msg", "No update available");
            case "login/login": {
                String cc = r.s("countryId", "86");
                Member m = first(x -> r.s("phone").equals(x.phone) && cc.equals(x.countryId));
                if (m == null) return fail("This phone number is not registered");
                if (!r.s("passWord").equals(m.password)) return fail("Wrong password");
                locate(m, r);
                return ok("Login successful", login(m));
            }
            case "login/checkWxOrFbRegister": {
                boolean wx = r.i("tip", 2) == 1;
                String id = r.s(wx ? "wxOpenid" : "faceBookid");
                Member m = id.isEmpty() ? null : first(x -> id.equals(wx ? x.wxOpenid : x.faceBookid));
                if (m == null) return ok("Not registered yet", map("isRegister", 0));
                Map<String, Object> d = login(m);
                d.put("isRegister", 1);
                return ok("Login successful", d);
            }
            case "login/register": {
                String cc = r.s("countryId", "86");
                if (r.s("phone").isEmpty() || r.s("password").isEmpty()) return fail("Phone number and password are required");
                if (first(x -> r.s("phone").equals(x.phone) && cc.equals(x.countryId)) != null)
                    return fail("This phone number is already registered");
                Member m = create(r);
                m.phone = r.s("phone"); m.countryId = cc; m.password = r.s("password");
                return ok("Registration successful", null);
            }
            case "login/forgetPassword": {
                String cc = r.s("countryId", "86");
                Member m = first(x -> r.s("phone").equals(x.phone) && cc.equals(x.countryId));
                if (m == null) return fail("This phone number is not registered");
                if (r.s("password").isEmpty()) return fail("Please enter a new password");
                m.password = r.s("password");
                return ok("Password reset", null);
            }
            case "login/perfectInfo": {
                boolean wx = "wx".equals(r.s("thirdType"));
                String id = r.s("openId");
                if (id.isEmpty() || r.s("nick").isEmpty()) return fail("Account id and nickname are required");
                if (first(x -> id.equals(wx ? x.wxOpenid : x.faceBookid)) != null) return fail("This account is already registered");
                Member m = create(r);
                if (wx) m.wxOpenid = id; else m.faceBookid = id;
                return ok("Registration successful", login(m));
            }
            case "user/getVipUser": {
                List<Object> rows = st.members.stream().filter(m -> m.topTime > 0 || vip(m))
                        .sorted(Comparator.comparingLong((Member m) -> -m.topTime).thenComparingInt(m -> m.id))
                        .map(m -> card(m, at(me, r))).collect(Collectors.toList());
                return ok("OK", page(rows, r, Math.max(1, rows.size())));
            }
            case "user/recommendUserList": {
                double[] at = at(me, r);
                Comparator<Member> order = r.i("tip", 1) == 2 ? Comparator.comparingDouble(m -> distance(m, at))
                        : Comparator.comparingInt((Member m) -> -m.grade).thenComparingLong(m -> -m.time);
                List<Object> rows = st.members.stream().filter(m -> m != me).sorted(order)
                        .map(m -> card(m, at)).collect(Collectors.toList());
                return ok("OK", page(rows, r, ROWS));
            }
            case "user/searchUser": {
                String q = r.s("search").trim().toLowerCase(Locale.ROOT);
                int g = r.i("gender", 0), min = r.i("minAge", 0), max = r.i("maxAge", 200);
                String country = r.s("country");
                List<Object> rows = newest(st.members).stream().filter(m -> m != me
                                && (q.isEmpty() || m.nick.toLowerCase(Locale.ROOT).contains(q) || q.equals(m.idCode))
                                && m.age >= min && m.age <= max && (g != 1 && g != 2 || m.gender == g)
                                && (country.isEmpty() || country.equals(info(m, "country"))))
                        .map(m -> card(m, at(me, r))).collect(Collectors.toList());
                return ok("OK", page(rows, r, ROWS));
            }
            case "user/setTop": {
                if (me == null) return fail(LOGIN);
                if (me.goldCoin < st.topPrice) return fail(POOR);
                me.goldCoin -= st.topPrice;
                me.topTime = now();
                return ok("Pinned to the top", map("goldCoin", me.goldCoin));
            }
            case "user/getEncounters": {
                if (me == null) return fail(LOGIN);
                int g = r.i("gender", 0), min = r.i("minAge", 18);
                List<Object> rows = newest(st.members).stream().filter(m -> m != me && m.age >= min
                                && (g != 1 && g != 2 || m.gender == 3 - g) && rel(st.favorites, me.id, m.id) == null)
                        .map(m -> card(m, at(me, r))).collect(Collectors.toList());
                return ok("OK", page(rows, r, 20));
            }
            case "user/addFavoriteUser": {
                Member t = find(st.members, r.i("favoriteId", -1));
                if (me == null || t == null || t == me) return fail("User not found");
                if (rel(st.favorites, me.id, t.id) == null) newRel(st.favorites, me.id, t.id);
                return ok("Liked", null);
            }
            case "user/getFavoriteUser": {
                if (me == null) return fail(LOGIN);
                int type = r.i("type", 1);
                double[] at = at(me, r);
                List<Object> rows = new ArrayList<>();
                for (Rel f : newest(st.favorites)) {
                    if (f.userId == me.id && (type == 1 || type == 3 && rel(st.favorites, f.targetId, me.id) != null))
                        rows.add(relCard(f, f.targetId, at, "favoriteId"));
                    else if (type == 2 && f.targetId == me.id) rows.add(relCard(f, f.userId, at, "favoriteId"));
                }
                rows.removeIf(Objects::isNull);
                return ok("OK", page(rows, r, ROWS));
            }
            case "user/deleteFavorites":
                return removeIds(st.favorites, r.s("ids")) ? ok("Deleted", null) : fail("Nothing to delete");
            case "user/getOneUserById": {
                Member t = r.has("toIdentifier") ? byTim(r.s("toIdentifier")) : find(st.members, r.i("userId", -1));
                Member v = r.has("fromIdentifier") ? byTim(r.s("fromIdentifier")) : find(st.members, r.i("loginId", -1));
                if (t == null) return fail("User not found");
                if (v != null && v != t) {
                    Rel x = rel(st.visits, v.id, t.id);
                    if (x == null) newRel(st.visits, v.id, t.id); else x.time = now();
                }
                Map<String, Object> c = map("id", t.id, "nick", t.nick, "faceUrl", cover(t), "headImage", head(t),
                        "idCode", t.idCode, "gender", t.gender, "age", t.age, "grade", t.grade,
                        "timIdentifier", t.timIdentifier, "isCollect", v != null && rel(st.collections, v.id, t.id) != null ? 1 : 0,
                        "photoList", photoList(t));
                for (String k : INFO) c.put(k, info(t, k));
                return ok("OK", c);
            }
            case "news/getNewsList": {
                int uid = r.i("userId", -1), tip = r.i("tip", 0);
                List<Object> rows = newest(st.news).stream().filter(n -> tip != 2 || n.userId == uid)
                        .map(n -> fresh(n, uid)).collect(Collectors.toList());
                return ok("OK", page(rows, r, ROWS));
            }
            case "news/publishNews": {
                if (me == null) return fail(LOGIN);
                if (r.s("content").trim().isEmpty() && r.files.isEmpty()) return fail("Please write something or add a photo");
                News n = new News();
                n.id = next(); n.userId = me.id; n.words = r.s("content"); n.time = now();
                for (Part f : r.files) n.photos.add(store(me.id, next(), f));
                st.news.add(n);
                return ok("Published", null);
            }
            case "news/doZanNews": {
                News n = find(st.news, r.i("newsId", -1));
                if (me == null || n == null) return fail("Post not found");
                boolean like = r.i("tip", 1) != 2; // the app sends isZan + 1
                n.likes.remove((Integer) me.id);
                if (like) n.likes.add(me.id);
                return ok(like ? "Liked" : "Like removed", null);
            }
            case "news/getNewsDetail": {
                News n = find(st.news, r.i("newsId", -1));
                if (n == null) return fail("Post not found");
                List<Object> comments = new ArrayList<>(), likers = new ArrayList<>();
                for (Comment c : n.comments) {
                    Member a = find(st.members, c.userId);
                    comments.add(map("nick", a.nick, "gender", a.gender, "age", a.age,
                            "country", info(a, "country"), "timestamp", c.time, "content", c.content, "headUrl", head(a)));
                }
                for (int id : n.likes) {
                    Member a = find(st.members, id);
                    if (a != null) likers.add(map("id", a.id, "nick", a.nick, "headImage", head(a)));
                }
                return ok("OK", map("comment", n.comments.size(), "words", n.words, "zan", n.likes.size(),
                        "commentVoList", comments, "userList", likers));
            }
            case "news/doCommentNews": {
                News n = find(st.news, r.i("newsId", -1));
                if (me == null || n == null) return fail("Post not found");
                if (r.s("words").trim().isEmpty()) return fail("Please enter a comment");
                Comment c = new Comment();
                c.id = next(); c.userId = me.id; c.content = r.s("words"); c.time = now();
                n.comments.add(c);
                return ok("Comment posted", null);
            }
            case "news/deleteNews":
                return removeIds(st.news, r.s("newsId")) ? ok("Deleted", null) : fail("Post not found");
            case "personal/getUserAlbums": {
                Member o = find(st.members, r.i("userId", -1));
                if (o == null) return fail("User not found");
                return ok("OK", albums(o).stream().map(Backend::albumRow).collect(Collectors.toList()));
            }
            case "personal/addAlbums": {
                if (me == null) return fail(LOGIN);
                if (r.s("name").trim().isEmpty()) return fail("Please enter an album name");
                Album a = new Album();
                a.id = next(); a.userId = me.id; a.name = r.s("name"); a.time = now();
                st.albums.add(a);
                return ok("Album created", null);
            }
            case "personal/deleteAlbums":
                return removeIds(st.albums, r.s("ids")) ? ok("Deleted", null) : fail("Album not found");
            case "personal/getAlbumPhoto": {
                Album a = find(st.albums, r.i("albumId", -1));
                if (a == null) return fail("Album not found");
                List<Object> rows = newest(a.photos).stream().map(x -> map("id", x.id, "photoUrl", url(x.path)))
                        .collect(Collectors.toList());
                return ok("OK", page(rows, r, ROWS));
            }
            case "personal/addAlbumPhotos": {
                Album a = find(st.albums, r.i("albumId", -1));
                Part f = r.file("albumPhotos");
                if (a == null) return fail("Album not found");
                if (f == null || f.data.length == 0) return fail("No photo received");
                Photo x = new Photo();
                x.id = next(); x.path = store(a.userId, x.id, f); x.time = now();
                a.photos.add(x);
                return ok("Upload successful", null);
            }
            case "personal/doUpdateUser":
                if (me == null) return fail(LOGIN);
                apply(me, r);
                return ok("Saved", null);
            case "personal/doCollectUser": {
                Member t = find(st.members, r.i("collectId", -1));
                if (me == null || t == null) return fail("User not found");
                if (rel(st.collections, me.id, t.id) == null) newRel(st.collections, me.id, t.id);
                return ok("Collected", null);
            }
            case "personal/updatePassword":
                if (me == null) return fail(LOGIN);
                if (!r.s("oldPassword").equals(me.password)) return fail("The old password is wrong");
                if (r.s("newPassword").isEmpty()) return fail("Please enter a new password");
                me.password = r.s("newPassword");
                return ok("Password changed", null);
            case "personal/getUserVisitorsOrCollections": {
                if (me == null) return fail(LOGIN);
                boolean visitors = r.i("tip", 1) == 1;
                double[] at = at(me, r);
                List<Object> rows = new ArrayList<>();
                for (Rel x : newest(visitors ? st.visits : st.collections)) {
                    if (visitors && x.targetId == me.id) rows.add(relCard(x, x.userId, at, "visitorId"));
                    if (!visitors && x.userId == me.id) rows.add(relCard(x, x.targetId, at, "visitorId"));
                }
                rows.removeIf(Objects::isNull);
                return ok("OK", page(rows, r, ROWS));
            }
            case "personal/deleteUserVisitors":
                return removeIds(r.i("tip", 1) == 1 ? st.visits : st.collections, r.s("ids")) ? ok("Deleted", null) : fail("Nothing to delete");
            case "vip/getMyGifts": {
                if (me == null) return fail(LOGIN);
                boolean received = r.i("tip", 1) == 1;
                List<Object> rows = new ArrayList<>();
                for (GiftRecord x : newest(st.giftRecords)) {
                    if ((received ? x.toId : x.fromId) != me.id) continue;
                    Gift g = find(st.gifts, x.giftId);
                    rows.add(map("fromNick", find(st.members, x.fromId).nick, "worth", g.worth, "imgUrl", url("img/gift/" + g.id + ".png")));
                }
                return ok("OK", page(rows, r, ROWS));
            }
            case "vip/getGifts": {
                String type = r.s("typeId");
                List<Object> rows = st.gifts.stream().filter(g -> type.isEmpty() ? !"trueGift".equals(g.typeId) : type.equals(g.typeId))
                        .map(Backend::giftRow).collect(Collectors.toList());
                Map<String, Object> d = page(rows, r, ROWS);
                d.put("giftTypeList", st.giftTypes.stream().map(t -> map("id", t.id, "name", t.name)).collect(Collectors.toList()));
                return ok("OK", d);
            }
            case "vip/sendGift":
                return give(me, find(st.members, r.i("receiveId", -1)), find(st.gifts, r.i("ids", -1)));
            case "vip/giveGift": {
                Member from = byTim(r.s("fromAccount")), to = byTim(r.s("toAccount"));
                if (r.i("tip", 1) != 2) return give(from, to, find(st.gifts, r.i("ids", -1)));
                Meme e = find(st.memes, r.i("ids", -1));
                if (from == null || to == null) return fail("User not found");
                if (e == null) return fail("Sticker pack not found");
                if (to.memes.contains(e.id)) return fail("They already have this sticker pack");
                if (from.goldCoin < e.worth) return fail(POOR);
                from.goldCoin -= e.worth;
                to.memes.add(e.id);
                return ok("Sticker pack sent", map("goldCoin", from.goldCoin));
            }
            case "vip/getMemes": {
                List<Object> rows = st.memes.stream().map(e -> emojItem(e, me)).collect(Collectors.toList());
                Map<String, Object> d = page(rows, r, ROWS); // EmojBean reads "page" as the number of pages
                return ok("OK", map("page", d.get("totalPage"), "resultList", d.get("resultList")));
            }
            case "vip/buyMeme": {
                Meme e = find(st.memes, r.i("memeId", -1));
                if (me == null) return fail(LOGIN);
                if (e == null) return fail("Sticker pack not found");
                if (me.memes.contains(e.id)) return fail("Already bought");
                int price = e.isFree == 1 && me.grade == 2 ? 0 : e.worth;
                if (me.goldCoin < price) return fail(POOR);
                me.goldCoin -= price;
                me.memes.add(e.id);
                return ok("Purchase successful", map("count", me.goldCoin));
            }
            case "vip/getMyMemes": {
                if (me == null) return fail(LOGIN);
                List<Object> rows = me.memes.stream().map(id -> find(st.memes, id)).filter(Objects::nonNull)
                        .map(e -> map("name", e.name, "worth", e.worth, "img", url("emoj/" + e.name + "/1.gif"),
                                "zipPath", url("emoj/" + e.name + ".zip"), "count", e.counts)).collect(Collectors.toList());
                return ok("OK", page(rows, r, ROWS));
            }
            case "user/getGoods": // 1 = gold offers, 2 = VIP offers; url is the payment page
                return ok("OK", st.goods.stream().filter(g -> g.type == r.i("type", 2)).map(g -> map("id", g.id, "name", g.name,
                        "num", g.num, "amount", g.amount, "url", url("paypal/pay/" + g.id + ".html"))).collect(Collectors.toList()));
            case "paypal/ExpressCheckout": // billing: no payment service here, every order stays unpaid
                return fail("Payment unavailable: the order is unpaid");
            default:
                return null;
        }
    }

    /** Bytes served by GET: uploads, emoji packs (zip and GIFs) and placeholder images; null if none. */
    static synchronized byte[] media(String p) throws java.io.IOException {
        if (p.startsWith("upload/")) return st.uploads.get(p);
        if (p.startsWith("emoj/")) {
            String rest = p.substring(5);
            if (rest.endsWith(".zip")) {
                Meme e = memeByName(rest.substring(0, rest.length() - 4));
                return e == null ? null : StandInServer.zip("emoj/" + e.name, e.counts);
            }
            int s = rest.indexOf('/');
            Meme e = s < 0 ? null : memeByName(rest.substring(0, s));
            String n = rest.substring(s + 1).replace(".gif", "");
            if (e == null || !n.matches("\\d+") || Integer.parseInt(n) < 1 || Integer.parseInt(n) > e.counts) return null;
            return StandInServer.image(p, 64);
        }
        if (p.matches("paypal/pay/\\d+\\.html")) { // billing: no payment service here, the order stays unpaid
            Good g = find(st.goods, Integer.parseInt(p.replaceAll("\\D", "")));
            return g == null ? null : ("<html><body><h3>" + g.name + " - " + g.amount + "</h3><p>Payment service unavailable."
                    + " The order is unpaid.</p></body></html>").getBytes(StandardCharsets.UTF_8);
        }
        return p.startsWith("img/") ? StandInServer.image(p, 240) : null;
    }
}
