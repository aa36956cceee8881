// Stand-in shop server for tests and the app start, not the real server: members' home addresses and pickup stores, the city and district table, the store table.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Seed key "addressBook": "cities" (the GET v1/addresses table: city, regions with postcode,
 * region, isServiced), "storeTypes" (typeName, addressType 2 = 7-11 or 3 = other chains,
 * deliveryType, deliveryIcon and a flat list of stores: id, name, city, region, street, address
 * after the district, isEnable) and "members" (memberId to its "consignees" and "stores"). Answers are in the app's
 * MemberConsignees, ConsigneeItem and StoreConsigneeItem shapes. Callers hold the ShopState lock.
 */
final class AddressBook {

    /** ConsigneeScope values in the URLs. */
    static final int ALL = 0;
    static final int HOME = 1;
    static final int SEVEN = 2;
    static final int CVS = 3;

    /** One member's records, in the order they were added. */
    private static final class Book {
        final List<JsonObject> consignees = new ArrayList<>();
        final List<JsonObject> stores = new ArrayList<>();
    }

    private final JsonArray cities;
    private final JsonArray storeTypes;
    /** storeNumber to the store (with its type's addressType, deliveryType and deliveryIcon). */
    private final Map<String, JsonObject> storeTable = new LinkedHashMap<>();
    private final Map<Integer, Book> books = new LinkedHashMap<>();
    private int nextId = 1;

    AddressBook(JsonObject seed) {
        JsonObject o = seed.has("addressBook") ? seed.getAsJsonObject("addressBook") : new JsonObject();
        cities = Json.array(o, "cities");
        storeTypes = Json.array(o, "storeTypes");
        for (JsonElement t : storeTypes) {
            JsonObject type = t.getAsJsonObject();
            for (JsonElement e : Json.array(type, "stores")) {
                JsonObject store = e.getAsJsonObject();
                store.addProperty("addressType", Json.integer(type, "addressType", CVS));
                store.addProperty("deliveryType", Json.integer(type, "deliveryType", 0));
                store.addProperty("deliveryIcon", Json.str(type, "deliveryIcon", ""));
                storeTable.put(Json.str(store, "id", ""), store);
            }
        }
        if (o.has("members")) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("members").entrySet()) {
                Book book = book(Integer.parseInt(e.getKey()));
                JsonObject seeded = e.getValue().getAsJsonObject();
                for (JsonElement c : Json.array(seeded, "consignees")) {
                    JsonObject in = c.getAsJsonObject();
                    addConsignee(book, in, Json.bool(in, "default", false));
                }
                for (JsonElement s : Json.array(seeded, "stores")) {
                    JsonObject in = s.getAsJsonObject();
                    addStore(book, in, Json.integer(in, "addressType", CVS), Json.bool(in, "default", false));
                }
            }
        }
    }

    private Book book(int memberId) {
        return books.computeIfAbsent(memberId, id -> new Book());
    }

    // ---- tables ---------------------------------------------------------------------------

    /** GET v1/addresses: cities with their districts and postcodes. */
    JsonArray cities() {
        return cities.deepCopy();
    }

    /**
     * GET v1/stores/storetype: each chain with its stores grouped city, district, street, in the
     * app's short field names (a, b, c).
     */
    JsonArray storeTypes() {
        JsonArray out = new JsonArray();
        for (JsonElement t : storeTypes) {
            JsonObject type = t.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("typeName", Json.str(type, "typeName", ""));
            o.addProperty("addressType", Json.integer(type, "addressType", CVS));
            o.addProperty("deliveryType", Json.integer(type, "deliveryType", 0));
            o.addProperty("deliveryIcon", Json.str(type, "deliveryIcon", ""));
            JsonArray cityStore = new JsonArray();
            for (JsonElement e : Json.array(type, "stores")) {
                JsonObject s = e.getAsJsonObject();
                JsonArray regions = group(cityStore, Json.str(s, "city", ""));
                JsonArray streets = group(regions, Json.str(s, "region", ""));
                JsonArray stores = group(streets, Json.str(s, "street", ""));
                JsonObject info = new JsonObject();
                info.addProperty("a", Json.str(s, "id", ""));
                info.addProperty("b", Json.str(s, "name", ""));
                info.addProperty("c", Json.str(s, "address", ""));
                stores.add(info);
            }
            o.add("cityStore", cityStore);
            out.add(o);
        }
        return out;
    }

    /** The "b" list of the entry named name in list ("a"), added when missing. */
    private static JsonArray group(JsonArray list, String name) {
        for (JsonElement e : list) {
            if (Json.str(e.getAsJsonObject(), "a", "").equals(name)) return e.getAsJsonObject().getAsJsonArray("b");
        }
        JsonObject o = new JsonObject();
        o.addProperty("a", name);
        o.add("b", new JsonArray());
        list.add(o);
        return o.getAsJsonArray("b");
    }

    /** The district entry (postcode, region, isServiced), or null when the city has no such district. */
    private JsonObject district(String city, String region) {
        for (JsonElement c : cities) {
            if (!Json.str(c.getAsJsonObject(), "city", "").equals(city)) continue;
            for (JsonElement r : Json.array(c.getAsJsonObject(), "regions")) {
                if (Json.str(r.getAsJsonObject(), "region", "").equals(region)) return r.getAsJsonObject();
            }
        }
        return null;
    }

    /** A store's address with its city and district, as lists and orders show it. */
    static String fullAddress(JsonObject store) {
        return Json.str(store, "city", "") + Json.str(store, "region", "") + Json.str(store, "address", "");
    }

    /** The store with this number, or null. */
    JsonObject store(String storeNumber) {
        return storeNumber == null ? null : storeTable.get(storeNumber);
    }

    // ---- the member's book ----------------------------------------------------------------

    /** GET v1/users/consignees/{type}: the lists the scope names (MemberConsignees). */
    JsonObject consignees(int memberId, int scope) {
        Book b = book(memberId);
        JsonObject o = new JsonObject();
        JsonArray home = new JsonArray();
        JsonArray seven = new JsonArray();
        JsonArray cvs = new JsonArray();
        JsonArray all = new JsonArray();
        if (scope == ALL || scope == HOME) {
            for (JsonObject c : b.consignees) {
                home.add(consigneeItem(c));
                all.add(allItem(c, false));
            }
        }
        for (JsonObject s : b.stores) {
            int type = Json.integer(s, "addressType", CVS);
            if (scope != ALL && scope != type) continue;
            (type == SEVEN ? seven : cvs).add(storeItem(s));
            all.add(allItem(s, true));
        }
        o.add("consignees", home);
        o.add("sevenStores", seven);
        o.add("cvsStore", cvs);
        o.add("allAddress", all);
        return o;
    }

    /** POST v1/users/consignee: a home address (ConsigneeItem); the first one becomes the default. */
    int addConsignee(int memberId, JsonObject in) {
        Book b = book(memberId);
        return addConsignee(b, in, Json.bool(in, "default", false) || b.consignees.isEmpty());
    }

    private int addConsignee(Book b, JsonObject in, boolean isDefault) {
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId++);
        fillConsignee(c, in);
        b.consignees.add(c);
        if (isDefault) makeDefault(b.consignees, c);
        return c.get("id").getAsInt();
    }

    /** PUT v1/users/consignee: the address with the body's id takes the body's fields. */
    void updateConsignee(int memberId, JsonObject in) {
        Book b = book(memberId);
        JsonObject c = find(b.consignees, Json.integer(in, "id", 0), "Address");
        fillConsignee(c, in);
        if (Json.bool(in, "default", false)) makeDefault(b.consignees, c);
    }

    /** Checks the fields as a delivery needs them; the postcode and service flag come from the table. */
    private void fillConsignee(JsonObject c, JsonObject in) {
        String name = Json.str(in, "name", "").trim();
        String phone = Json.str(in, "phone", "").trim();
        String city = Json.str(in, "city", "");
        String region = Json.str(in, "region", "");
        String address = Json.str(in, "address", "").trim();
        if (name.isEmpty()) throw new ApiError(400, "Please enter the consignee's name");
        checkPhone(phone);
        JsonObject district = district(city, region);
        if (district == null) throw new ApiError(400, "Unknown city or district: " + city + " " + region);
        if (address.length() < 5) throw new ApiError(400, "Please enter the full address");
        c.addProperty("name", name);
        c.addProperty("phone", phone);
        c.addProperty("city", city);
        c.addProperty("region", region);
        c.addProperty("postalCode", Json.str(district, "postcode", ""));
        c.addProperty("address", address);
        c.addProperty("isServiced", Json.bool(district, "isServiced", true));
        if (!c.has("default")) c.addProperty("default", false);
        if (!c.has("isSelect")) c.addProperty("isSelect", false);
    }

    /** POST v1/users/store/{type}: a pickup store of that chain; the first of the chain becomes the default. */
    int addStore(int memberId, int scope, JsonObject in) {
        Book b = book(memberId);
        boolean first = true;
        for (JsonObject s : b.stores) {
            if (Json.integer(s, "addressType", CVS) == scope) first = false;
        }
        return addStore(b, in, scope, Json.bool(in, "default", false) || first);
    }

    private int addStore(Book b, JsonObject in, int scope, boolean isDefault) {
        JsonObject s = new JsonObject();
        s.addProperty("id", nextId++);
        fillStore(s, in, scope);
        b.stores.add(s);
        if (isDefault) makeDefault(sameChain(b, scope), s);
        return s.get("id").getAsInt();
    }

    /** PUT v1/users/store/{type}: the store record with the body's id takes the body's fields. */
    void updateStore(int memberId, int scope, JsonObject in) {
        Book b = book(memberId);
        JsonObject s = find(b.stores, Json.integer(in, "id", 0), "Store");
        fillStore(s, in, scope);
        if (Json.bool(in, "default", false)) makeDefault(sameChain(b, scope), s);
    }

    /** The store must be one of the chain's (SEVEN for 7-11, CVS for the others) and open. */
    private void fillStore(JsonObject s, JsonObject in, int scope) {
        if (scope != SEVEN && scope != CVS) throw new ApiError(400, "Unknown store type " + scope);
        String name = Json.str(in, "name", "").trim();
        String phone = Json.str(in, "phone", "").trim();
        if (name.isEmpty()) throw new ApiError(400, "Please enter the consignee's name");
        checkPhone(phone);
        JsonObject store = store(Json.str(in, "storeNumber", ""));
        if (store == null || Json.integer(store, "addressType", CVS) != scope) {
            throw new ApiError(400, "Please choose a store");
        }
        if (!Json.bool(store, "isEnable", true)) throw new ApiError(400, "This store is closed");
        s.addProperty("name", name);
        s.addProperty("phone", phone);
        s.addProperty("storeNumber", Json.str(store, "id", ""));
        s.addProperty("addressType", scope);
        if (!s.has("default")) s.addProperty("default", false);
        if (!s.has("isSelect")) s.addProperty("isSelect", false);
    }

    private List<JsonObject> sameChain(Book b, int scope) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : b.stores) {
            if (Json.integer(s, "addressType", CVS) == scope) list.add(s);
        }
        return list;
    }

    /** DELETE v1/users/anyConsignees: [{id, isStore}]; a deleted default passes to the first left. */
    JsonObject delete(int memberId, JsonArray items) {
        Book b = book(memberId);
        for (JsonElement e : items) {
            JsonObject d = e.getAsJsonObject();
            List<JsonObject> list = Json.bool(d, "isStore", false) ? b.stores : b.consignees;
            JsonObject gone = find(list, Json.integer(d, "id", 0), "Address");
            list.remove(gone);
            if (Json.bool(gone, "default", false)) {
                List<JsonObject> rest = list == b.stores ? sameChain(b, Json.integer(gone, "addressType", CVS)) : list;
                if (!rest.isEmpty()) makeDefault(rest, rest.get(0));
            }
        }
        return consignees(memberId, ALL);
    }

    /** PUT v1/users/consignee/{id}: the address picked for the order is the selected one from now on. */
    void selectConsignee(int memberId, int id) {
        Book b = book(memberId);
        select(b.consignees, find(b.consignees, id, "Address"));
    }

    /** PUT v1/users/store/{type}/{storeId}: the same for a store of the chain. */
    void selectStore(int memberId, int scope, int id) {
        Book b = book(memberId);
        JsonObject s = find(b.stores, id, "Store");
        select(sameChain(b, scope), s);
    }

    /** The member's home address or store by id (for an order), or null. */
    JsonObject consignee(int memberId, int id) {
        for (JsonObject c : book(memberId).consignees) {
            if (c.get("id").getAsInt() == id) return c;
        }
        return null;
    }

    private static void select(List<JsonObject> list, JsonObject chosen) {
        for (JsonObject o : list) o.addProperty("isSelect", o == chosen);
    }

    private static void makeDefault(List<JsonObject> list, JsonObject chosen) {
        for (JsonObject o : list) o.addProperty("default", o == chosen);
    }

    private static JsonObject find(List<JsonObject> list, int id, String what) {
        for (JsonObject o : list) {
            if (o.get("id").getAsInt() == id) return o;
        }
        throw new ApiError(404, what + " " + id + " not found");
    }

    /** A Taiwan mobile number: 09 and eight digits. */
    static void checkPhone(String phone) {
        if (!phone.matches("09\\d{8}")) throw new ApiError(400, "Please enter a mobile number (09xxxxxxxx)");
    }

    // ---- answers in the app's shapes ----------------------------------------------------------

    private static JsonObject consigneeItem(JsonObject c) {
        JsonObject o = c.deepCopy();
        o.addProperty("delivery", "");
        o.addProperty("storeName", "");
        o.addProperty("storeAddr", "");
        o.addProperty("deliveryIcon", "");
        return o;
    }

    private JsonObject storeItem(JsonObject s) {
        JsonObject store = store(Json.str(s, "storeNumber", ""));
        JsonObject o = s.deepCopy();
        o.addProperty("storeName", Json.str(store, "name", ""));
        o.addProperty("city", Json.str(store, "city", ""));
        o.addProperty("region", Json.str(store, "region", ""));
        o.addProperty("road", Json.str(store, "street", ""));
        o.addProperty("address", fullAddress(store));
        o.addProperty("isEnable", Json.bool(store, "isEnable", true));
        o.addProperty("deliveryType", Json.integer(store, "deliveryType", 0));
        o.addProperty("deliveryIcon", Json.str(store, "deliveryIcon", ""));
        return o;
    }

    private JsonObject allItem(JsonObject r, boolean isStore) {
        JsonObject item = isStore ? storeItem(r) : consigneeItem(r);
        JsonObject o = new JsonObject();
        o.addProperty("isStore", isStore);
        o.addProperty("addressType", isStore ? Json.integer(item, "addressType", CVS) : HOME);
        o.addProperty("id", Json.integer(item, "id", 0));
        o.addProperty("default", Json.bool(item, "default", false));
        o.addProperty("name", Json.str(item, "name", ""));
        o.addProperty("address", Json.str(item, "address", ""));
        o.addProperty("deliveryType", Json.integer(item, "deliveryType", 0));
        o.addProperty("deliveryIcon", Json.str(item, "deliveryIcon", ""));
        o.addProperty("storeNumber", Json.str(item, "storeNumber", ""));
        o.addProperty("storeName", Json.str(item, "storeName", ""));
        o.addProperty("isEnable", Json.bool(item, "isEnable", true));
        o.addProperty("isServiced", Json.bool(item, "isServiced", true));
        o.addProperty("postalCode", Json.str(item, "postalCode", ""));
        o.addProperty("city", Json.str(item, "city", ""));
        o.addProperty("region", Json.str(item, "region", ""));
        o.addProperty("countryId", 0);
        o.addProperty("phone", Json.str(item, "phone", ""));
        o.addProperty("isSelected", Json.bool(item, "isSelect", false));
        return o;
    }
}
