// Stand-in backend: the user's analytics graph items (filters readgraph) and each graph's data, counted from the matching articles.
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.*;
import org.json.*;

public class GraphsApi {
    static String handle(Backend.Call c) {
        JSONObject d = Backend.data;
        Map<String, String> p = c.p;
        if (c.act.equals("readgraph")) {
            JSONArray items = new JSONArray();
            for (Object o : d.getJSONArray("graph_items")) if (((JSONObject) o).getString("user").equals(c.username)) items.put(o);
            return Backend.data(items);
        }
        String type = p.getOrDefault("type", "timeline"), by = p.getOrDefault("groupby", type.equals("timeline") ? "date" : "source");
        Map<String, String> base = new HashMap<>(p);
        base.remove("filter_id");
        List<JSONObject> rows = new ArrayList<>();
        String series = "filter[filters][0][filters][";
        for (int i = 0; i == 0 || p.containsKey(series + i + "][filters][0][field]"); i++) {
            Map<String, String> q = new HashMap<>(base);
            String name = null;
            for (int m = 0; p.containsKey(series + i + "][filters][" + m + "][field]"); m++) {
                String rule = series + i + "][filters][" + m + "]", field = p.get(rule + "[field]"), slot = "filter[filters][" + (100 + m) + "]";
                if (field.equals("seriesname")) name = p.get(rule + "[value]");
                else for (String k : new String[]{"[field]", "[operator]", "[value]"}) q.put(slot + k, p.get(rule + k));
            }
            List<JSONObject> found = Articles.matching(q, c.username);
            if (type.equals("piechart") && name != null) {
                rows.add(row(name, found, null));
                continue;
            }
            Map<String, List<JSONObject>> groups = new TreeMap<>();
            for (JSONObject a : found) for (String g : groups(a, by, p)) groups.computeIfAbsent(g, k -> new ArrayList<>()).add(a);
            for (String g : groups.keySet()) rows.add(type.equals("sentiment1") ? tonality(g, groups.get(g)) : row(g, groups.get(g), name));
        }
        if ("true".equals(p.get("removezerovalues"))) rows.removeIf(r -> r.getInt("articlecount") == 0);
        if (type.equals("sourcetop")) {
            rows.sort(Comparator.comparing((JSONObject r) -> r.getInt("articlecount")).reversed());
            rows = rows.subList(0, Math.min(10, rows.size()));
        }
        return Backend.data(rows);
    }

    static List<String> groups(JSONObject a, String by, Map<String, String> p) {
        JSONObject cl = Backend.data.getJSONObject("classificators");
        LocalDate day = LocalDate.parse(a.getString("publisheddate"));
        switch (by) {
            case "date":
                String t = p.getOrDefault("datetype", "");
                return List.of(t.equals("week") ? day.with(DayOfWeek.MONDAY).toString() : t.equals("month") ? day.toString().substring(0, 7)
                        : t.equals("year") ? day.toString().substring(0, 4) : day.toString());
            case "category":
                List<String> names = new ArrayList<>();
                for (Object top : Backend.data.getJSONArray("categories")) {
                    JSONObject cat = (JSONObject) top;
                    JSONArray level = p.getOrDefault("category_id", "").isEmpty() ? new JSONArray().put(cat)
                            : cat.getString("id").equals(p.get("category_id")) ? cat.getJSONArray("items") : new JSONArray();
                    for (Object o : level)
                        if (a.getJSONArray("categories").toList().contains(((JSONObject) o).getString("id"))) names.add(((JSONObject) o).getString("category_name"));
                }
                return names;
            case "mediatype": case "country":
                return List.of(Backend.find(cl.getJSONArray(by), "id", a.getString(by + "_id")).getString("name"));
            case "language":
                return List.of(a.getString("language_name"));
            default:
                return List.of(a.getString("feed_title"));
        }
    }

    static JSONObject row(String name, List<JSONObject> found, String series) {
        int audience = 0;
        for (JSONObject a : found) audience += a.optInt("auditorium");
        return new JSONObject().put("name", name).put("articlecount", found.size()).put("auditorium", audience).putOpt("seriesname", series);
    }

    static JSONObject tonality(String name, List<JSONObject> found) {
        double[] n = new double[3];
        for (JSONObject a : found) {
            int s = List.of("11", "12", "10").indexOf(a.getString("sentiment_id"));
            if (s >= 0) n[s]++;
        }
        double all = Math.max(1, n[0] + n[1] + n[2]), pos = Math.round(n[0] * 1000 / all) / 10.0, neutr = Math.round(n[1] * 1000 / all) / 10.0;
        return new JSONObject().put("name", name).put("pos", pos).put("neutr", neutr).put("neg", n[2] == 0 ? 0 : Math.round((100 - pos - neutr) * 10) / 10.0);
    }
}
