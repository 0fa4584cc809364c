// Stand-in backend: the articles of stubs/backend/data.json with the users' stars, comments, tags and sent mails (in memory).
import java.time.LocalDate;
import java.util.*;
import java.util.regex.*;
import org.json.*;

public class Articles {
    static final List<JSONObject> all = new ArrayList<>();
    static final JSONArray outbox = new JSONArray();
    static final Pattern RULE = Pattern.compile("filter\\[filters\\]\\[(\\d+)\\]\\[field\\]");

    static void load() {
        JSONObject d = Backend.data;
        for (Object o : d.getJSONArray("articles")) {
            JSONObject a = (JSONObject) o, feed = Backend.find(d.getJSONArray("feeds"), "feed_id", a.getString("feed_id"));
            for (String k : feed.keySet()) a.put(k, feed.get(k));
            a.put("publisheddate", Backend.today.minusDays(a.getInt("day")).toString());
            a.put("language_name", Backend.find(d.getJSONObject("classificators").getJSONArray("language"), "id", a.getString("language_id")).getString("name"));
            all.add(a);
        }
        all.sort(Comparator.comparing((JSONObject a) -> a.getString("publisheddate") + a.getString("publishedtime") + a.getString("id")).reversed());
    }

    static String handle(Backend.Call c) {
        Map<String, String> p = c.p;
        if (c.obj.equals("tags")) {
            JSONArray rows = new JSONArray();
            for (Object o : Backend.data.getJSONArray("tags")) {
                JSONObject t = (JSONObject) o;
                if (t.getString("user").equals(c.username)) rows.put(new JSONObject().put("keywordid", t.getString("id")).put("keywordname", t.getString("name")));
            }
            return Backend.data(rows);
        }
        if (c.act.equals("read") && !p.containsKey("id")) return list(c);
        JSONObject a = Backend.find(all, "id", p.getOrDefault("id", ""));
        if (a == null) return Backend.error("ERR: No such article");
        switch (c.act) {
            case "read":
                return Backend.data(new JSONArray().put(full(a, c.username, "1".equals(p.get("showrelevant")))));
            case "setstar":
                List<Object> stars = a.getJSONArray("starred_by").toList();
                stars.remove(c.username);
                if ("1".equals(p.get("enabled"))) stars.add(c.username);
                a.put("starred_by", stars);
                return a.getString("id");
            case "editcomment":
                if (c.user.getJSONObject("permissions").getInt("canaddeditowncomment") != 1) return Backend.error("ERR: No permission");
                a.getJSONObject("comments").put(c.username, p.getOrDefault("body", ""));
                return "1";
            case "send":
                outbox.put(new JSONObject(p).put("user", c.username));
                return "1";
        }
        String tagId = p.getOrDefault("tagid", "");
        JSONObject tag = Backend.find(Backend.data.getJSONArray("tags"), "id", tagId);
        if (tag == null || !tag.getString("user").equals(c.username)) return Backend.error("ERR: Not your tag");
        JSONArray keywords = a.getJSONArray("keywords");
        JSONObject kw = Backend.find(keywords, "id", tagId);
        if (c.act.equals("addtag")) {
            if (kw == null) keywords.put(new JSONObject().put("id", Integer.parseInt(tagId)).put("sentiment_value", 0).put("effectiveness", 0));
            return tagId;
        }
        if (kw == null) return Backend.error("ERR: Tag not on article");
        if (c.act.equals("edittag")) {
            kw.put("sentiment_value", Integer.parseInt(p.getOrDefault("sentiment_id", "0")));
            return "";
        }
        for (int i = keywords.length() - 1; i >= 0; i--) if (keywords.get(i) == kw) keywords.remove(i);
        return "1";
    }

    static String list(Backend.Call c) {
        List<JSONObject> found = matching(c.p, c.username);
        int skip = Math.min(Integer.parseInt(c.p.getOrDefault("skip", "0")), found.size());
        int end = Math.min(skip + Integer.parseInt(c.p.getOrDefault("take", "30")), found.size());
        JSONArray rows = new JSONArray();
        for (JSONObject a : found.subList(skip, end)) rows.put("1".equals(c.p.get("full")) ? full(a, c.username, false) : row(a, c.username));
        return new JSONObject().put("total", found.size()).put("data", rows).toString();
    }

    static JSONObject row(JSONObject a, String username) {
        String s = a.getString("sentiment_id");
        return new JSONObject(a, "id", "title", "publisheddate", "publishedtime", "feed_title", "mediatype_id")
                .put("starred", a.getJSONArray("starred_by").toList().contains(username) ? "1" : "0")
                .put("sp", s.equals("11")).put("sneut", s.equals("12")).put("sn", s.equals("10"));
    }

    static JSONObject full(JSONObject a, String username, boolean related) {
        JSONObject f = new JSONObject(a.toString()), r = row(a, username);
        for (String k : r.keySet()) f.put(k, r.get(k));
        f.remove("starred_by");
        f.remove("comments");
        f.put("customercomment", a.getJSONObject("comments").optString(username, null)); // absent without a comment
        for (Object o : f.getJSONArray("keywords")) {
            JSONObject k = (JSONObject) o;
            k.put("name", Backend.find(Backend.data.getJSONArray("tags"), "id", k.optString("id")).getString("name")).put("metainfo", k.optString("metainfo"));
        }
        if (related) {
            JSONArray rel = new JSONArray();
            for (JSONObject b : all)
                if (b != a && rel.length() < 3 && b.getString("database").equals(a.getString("database"))
                        && b.getJSONArray("categories").similar(a.getJSONArray("categories"))) rel.put(row(b, username));
            f.put("relevantarticles", rel);
        }
        return f;
    }

    static List<String[]> rules(Map<String, String> p) {
        List<String[]> rules = new ArrayList<>();
        for (String k : p.keySet()) {
            Matcher m = RULE.matcher(k);
            if (!m.matches()) continue;
            String slot = "filter[filters][" + m.group(1) + "]";
            rules.add(new String[]{p.get(k), p.getOrDefault(slot + "[operator]", "eq"), p.getOrDefault(slot + "[value]", "")});
        }
        return rules;
    }

    static List<JSONObject> matching(Map<String, String> p, String username) {
        List<String[]> rules = new ArrayList<>();
        JSONObject saved = Filters.visible(p.get("filter_id"), username);
        if (saved != null) for (String k : Filters.BLANK.keySet()) rules.add(new String[]{k, "eq", saved.getString(k)});
        rules.addAll(rules(p));
        if (p.containsKey("database")) rules.add(new String[]{"database", "eq", p.get("database")});
        String db = "mediamonitoring";
        for (String[] r : rules) {
            if (r[0].equals("database") && !r[2].isEmpty()) db = r[2];
            if (r[0].equals("allitems")) db = "extendedmonitoring";
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject a : all)
            if ((db.equals("extendedmonitoring") || a.getString("database").equals(db)) && rules.stream().allMatch(r -> ok(a, r[0], r[1], r[2], username))) found.add(a);
        return found;
    }

    static boolean ok(JSONObject a, String field, String op, String v, String username) {
        if (v.isEmpty() || v.equals("0")) return true;
        String low = v.toLowerCase();
        LocalDate day = LocalDate.parse(a.getString("publisheddate"));
        switch (field) {
            case "pubdate": case "startdate": case "enddate":
                String[] d = v.split("\\D+");
                int c = day.compareTo(LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2])));
                return field.equals("enddate") || op.equals("lte") ? c <= 0 : c >= 0;
            case "history":
                return !day.isBefore(Backend.today.minusDays(Integer.parseInt(v)));
            case "body":
                return (a.getString("title") + " " + a.getString("body").replaceAll("<[^>]*>", " ")).toLowerCase().contains(low);
            case "creators":
                return a.getJSONArray("creators").toList().stream().anyMatch(x -> x.toString().toLowerCase().startsWith(low));
            case "starred":
                return a.getJSONArray("starred_by").toList().contains(username);
            case "edited":
                return !a.getJSONObject("comments").optString(username).isEmpty();
            case "category_id":
                return a.getJSONArray("categories").toList().stream().anyMatch(x -> anyOf(v, x.toString()));
            case "sentiment_id":
                if (v.startsWith("notset")) return a.getString(field).isEmpty();
            default:
                return field.equals("database") || !a.has(field) || anyOf(v, a.getString(field));
        }
    }

    static boolean anyOf(String values, String x) {
        return Arrays.asList(values.split("[;,]")).contains(x);
    }
}
