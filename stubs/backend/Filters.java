// Stand-in backend: classificators, categories, feeds and saved filters of stubs/backend/data.json (saved filters change in memory).
import java.util.*;
import org.json.*;

public class Filters {
    static final JSONObject BLANK = new JSONObject("{startdate:'',enddate:'',body:'',creators:'',category_id:'',mediatype_id:'1;2;3;4;5;7;81',"
            + "feed_id:'',database:'mediamonitoring',language_id:'0',country_id:'0',sentiment_id:'0',starred:'0',edited:'0'}");

    static String handle(Backend.Call c) {
        JSONObject d = Backend.data;
        Map<String, String> p = c.p;
        switch (c.obj + "/" + c.act) {
            case "classificators/read":
                return Backend.data(d.getJSONObject("classificators").getJSONArray(p.get("type")));
            case "category/read":
                if (!"flat".equals(p.get("type"))) return Backend.data(d.getJSONArray("categories"));
                JSONArray flat = new JSONArray();
                flatten(d.getJSONArray("categories"), "", flat);
                return Backend.data(flat);
            case "feeds/read":
                return Backend.data(d.getJSONArray("feeds"));
            case "filters/read":
                JSONArray rows = new JSONArray();
                for (Object o : d.getJSONArray("filters")) if (visible(((JSONObject) o).getString("filter_id"), c.username) != null) rows.put(o);
                return Backend.data(rows);
            case "filters/create":
                return save(c);
            case "filters/app_notify_change":
                JSONObject f = visible(p.get("filter_id"), c.username);
                if (f == null) return Backend.error("ERR: No such filter");
                notify(f, p);
                return "1";
        }
        return Backend.error("ERR: Unknown call");
    }

    static void flatten(JSONArray items, String dashes, JSONArray out) {
        for (Object o : items) {
            JSONObject cat = (JSONObject) o;
            out.put(new JSONObject().put("id", cat.getString("id")).put("category_name", dashes + cat.getString("category_name")));
            flatten(cat.getJSONArray("items"), dashes + "-", out);
        }
    }

    static JSONObject visible(String id, String username) {
        JSONObject f = Backend.find(Backend.data.getJSONArray("filters"), "filter_id", id);
        return f != null && (f.getString("user").isEmpty() || f.getString("user").equals(username)) ? f : null;
    }

    static String save(Backend.Call c) {
        Map<String, String> p = c.p;
        JSONArray filters = Backend.data.getJSONArray("filters");
        JSONObject f = visible(p.get("filter_id"), c.username);
        if (f == null) {
            int max = 0;
            for (Object o : filters) max = Math.max(max, Integer.parseInt(((JSONObject) o).getString("filter_id")));
            f = new JSONObject().put("filter_id", String.valueOf(max + 1)).put("user", c.username).put("app_device_id", "");
            filters.put(f);
        }
        for (String k : BLANK.keySet()) f.put(k, BLANK.get(k));
        for (String[] r : Articles.rules(p)) {
            String k = r[0].equals("pubdate") ? (r[1].equals("gte") ? "startdate" : "enddate") : r[0];
            if (BLANK.has(k)) f.put(k, r[2]);
        }
        for (String k : List.of("filter_name", "personalfilter", "autoemail", "sendemailsto", "sendonweekday", "relsendtime", "database"))
            f.put(k, p.getOrDefault(k, k.equals("autoemail") ? "false" : k.equals("database") ? "mediamonitoring" : ""));
        notify(f, p);
        return "1";
    }

    static void notify(JSONObject f, Map<String, String> p) {
        String device = p.getOrDefault("app_device_id", "");
        List<String> devices = new ArrayList<>(Arrays.asList(f.getString("app_device_id").split(", ")));
        devices.removeAll(List.of("", device));
        if ("true".equals(p.get("app_notify"))) devices.add(device);
        f.put("app_device_id", String.join(", ", devices));
    }
}
