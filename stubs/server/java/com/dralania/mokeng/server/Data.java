/*
 * Stand-in for the app's backend: used only by the tests and the start command, never in the app.
 *
 * The data file in memory: records (entity name -> its records) and routes ("METHOD /path" ->
 * payload). Writes change the records; every read resolves its payload against them again, so a
 * write shows in later reads. Access is synchronized on this object by the caller.
 *
 * A payload is plain JSON in which a string starting with '@' names records:
 *   "@Name"          one record of records.Name: in a route payload the first one, or with
 *                    "?field=param" the first whose field equals the request parameter param;
 *                    inside a record, the record of Name at the same position as the record
 *                    holding the reference (so record 2 of an order points at record 2 of its
 *                    parts);
 *   "@Name[]"        all records of Name; with "?field=param" only those whose field is empty or
 *                    equals the request parameter (when the request has it). In a route payload
 *                    (or a field of it) the list is paged by pageNumber (or pageNum), 1-based,
 *                    and pageSize; a page shorter than pageSize is the last.
 * "{base}" in a string becomes http://127.0.0.1:<port>.
 */
package com.dralania.mokeng.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Data {
    final Map<String, List<Map<String, Object>>> records = new LinkedHashMap<>();
    final Map<String, Object> routes;
    final String smsCode;
    private int nextId = 100;

    @SuppressWarnings("unchecked")
    private Data(Map<String, Object> file) {
        ((Map<String, Object>) file.get("records")).forEach((k, v) -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Object o : (List<Object>) v) l.add((Map<String, Object>) o);
            records.put(k, l);
        });
        routes = (Map<String, Object>) file.get("routes");
        smsCode = String.valueOf(file.get("smsCode"));
    }

    @SuppressWarnings("unchecked")
    static Data load(Path f) throws IOException {
        return new Data((Map<String, Object>) Json.parse(new String(Files.readAllBytes(f), StandardCharsets.UTF_8)));
    }

    String newId() {
        return String.valueOf(++nextId);
    }

    List<Map<String, Object>> list(String name) {
        return records.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The first record of name whose field equals value, or null. */
    Map<String, Object> find(String name, String field, String value) {
        if (value == null) return null;
        for (Map<String, Object> m : list(name)) if (value.equals(str(m.get(field)))) return m;
        return null;
    }

    /** The caller: the user named by the userId header, else by the token header, else the first. */
    Map<String, Object> user(BackendServer.Req r) {
        Map<String, Object> u = find("UserInfo", "id", r.header("userId"));
        if (u == null) u = find("UserInfo", "token", r.header("token"));
        return u != null ? u : list("UserInfo").get(0);
    }

    static String str(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o == null ? null : String.valueOf(o);
    }

    /** A copy of a record with its references resolved, as it is served. */
    Object resolve(Object payload, BackendServer.Req r, String base) {
        return resolve(payload, r, base, 0, true);
    }

    @SuppressWarnings("unchecked")
    private Object resolve(Object v, BackendServer.Req r, String base, int idx, boolean top) {
        if (v instanceof Some) {
            List<Object> out = new ArrayList<>();
            for (int i : page(((Some) v).positions, r)) out.add(resolve(list(((Some) v).name).get(i), r, base, i, false));
            return out;
        }
        if (v instanceof String) {
            String s = (String) v;
            if (s.startsWith("@")) {
                Object ref = ref(s, r, base, idx, top);
                if (ref != NO_REF) return ref;
            }
            return s.replace("{base}", base);
        }
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            ((Map<String, Object>) v).forEach((k, x) -> m.put(k, resolve(x, r, base, idx, top)));
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object x : (List<Object>) v) l.add(resolve(x, r, base, idx, false));
            return l;
        }
        return v;
    }

    private static final Object NO_REF = new Object();

    /** Some records of a set, by position: served like "@Name[]" (paged, references resolved). */
    static final class Some {
        final String name;
        final List<Integer> positions;

        Some(String name, List<Integer> positions) {
            this.name = name;
            this.positions = positions;
        }
    }

    private Object ref(String s, BackendServer.Req r, String base, int idx, boolean top) {
        String name = s.substring(1), field = null, param = null;
        int q = name.indexOf('?');
        if (q >= 0) {
            String[] fp = name.substring(q + 1).split("=", 2);
            field = fp[0];
            param = fp.length > 1 ? fp[1] : fp[0];
            name = name.substring(0, q);
        }
        boolean many = name.endsWith("[]");
        if (many) name = name.substring(0, name.length() - 2);
        List<Map<String, Object>> recs = records.get(name);
        if (recs == null) return NO_REF;
        String want = param != null && r.has(param) ? r.get(param) : null;
        if (!many) {
            if (recs.isEmpty()) return null;
            int at = Math.min(idx, recs.size() - 1);
            if (want != null) {
                for (int i = 0; i < recs.size(); i++) if (want.equals(str(recs.get(i).get(field)))) {
                    at = i;
                    break;
                }
            }
            return resolve(recs.get(at), r, base, at, false);
        }
        List<Integer> keep = new ArrayList<>();
        for (int i = 0; i < recs.size(); i++) {
            Object f = want == null ? null : recs.get(i).get(field);
            if (want == null || f == null || "".equals(f) || want.equals(str(f))) keep.add(i);
        }
        if (top) keep = page(keep, r);
        List<Object> out = new ArrayList<>();
        for (int i : keep) out.add(resolve(recs.get(i), r, base, i, false));
        return out;
    }

    private static <T> List<T> page(List<T> all, BackendServer.Req r) {
        String n = r.has("pageNumber") ? r.get("pageNumber") : r.get("pageNum");
        String size = r.get("pageSize");
        if (n == null || size == null) return all;
        try {
            int from = (Integer.parseInt(n) - 1) * Integer.parseInt(size);
            int to = from + Integer.parseInt(size);
            return all.subList(Math.max(0, Math.min(from, all.size())), Math.max(0, Math.min(to, all.size())));
        } catch (NumberFormatException e) {
            return all;
        }
    }
}
