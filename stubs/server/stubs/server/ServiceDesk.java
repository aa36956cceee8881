// Stand-in shop server for tests and the app start, not the real server: customer service, help centre, chat sessions and feedback.
package stubs.server;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The customer-service desk. The assistant answers from the seed's knowledge base (hot questions
 * and the help centre); a chat session about the member, one of their orders or a pre-sale product
 * is handed to the agent when one is online, else it takes messages left for later. Chat messages
 * travel over the Firebase Realtime Database at im/&lt;sig&gt;/messages, as in the app: the desk
 * listens there for what the member writes, and the agent's replies are written there, so they
 * reach the app through its own listener. Seeded from the seed's "service" section; the orders
 * are the shop's (ShopState.orders).
 */
public final class ServiceDesk {

    private static final Map<ShopState, ServiceDesk> BY_STATE = new WeakHashMap<>();

    /** One chat conversation. */
    private final class Session implements ChildEventListener {
        final int id;
        final int memberId;
        /** "member", "order" or "product", and the order or product number. */
        final String kind;
        final String subject;
        final String sig;
        final String identifier;
        final long startedAt = System.currentTimeMillis();
        boolean open = true;
        boolean matched;
        final List<JsonObject> transcript = new ArrayList<>();
        final List<JsonObject> left = new ArrayList<>();

        Session(int id, int memberId, String kind, String subject) {
            this.id = id;
            this.memberId = memberId;
            this.kind = kind;
            this.subject = subject;
            this.sig = "im-" + memberId;
            this.identifier = "m_" + memberId + "_" + id;
        }

        DatabaseReference messages() {
            return FirebaseDatabase.getInstance().getReference().child("im").child(sig).child("messages");
        }

        /** What the member and the agent write in this session, as the agent's console sees it. */
        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            Object value = snapshot.getValue(Object.class);
            if (!(value instanceof Map)) return;
            Map<?, ?> m = (Map<?, ?>) value;
            Object time = m.get("timestamp");
            if (!(time instanceof Long) || (Long) time < startedAt) return;
            JsonObject line = new JsonObject();
            String sender = String.valueOf(m.get("sender"));
            line.addProperty("from", sender.equals(identifier) ? 1 : 2);
            line.addProperty("type", m.get("type") instanceof Long ? ((Long) m.get("type")).intValue() : 0);
            line.addProperty("identifierKey", snapshot.getKey());
            line.addProperty("content", String.valueOf(m.get("message")));
            line.addProperty("createTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date((Long) time)));
            line.addProperty("serviceName", sender.equals(identifier) ? "" : agentName());
            synchronized (ServiceDesk.this) {
                transcript.add(line);
            }
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    }

    private final ShopState state;
    private final JsonObject info;
    private final JsonArray helps;
    private final List<String> hotQuestions = new ArrayList<>();
    private final JsonObject assistant;
    private final JsonObject agent;
    private final String leaveText;
    private final String leaveQaText;
    private final String closeText;
    private boolean agentOnline;
    private final Map<Integer, Session> sessions = new LinkedHashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Map<String, JsonObject> pages = new HashMap<>();

    private ServiceDesk(ShopState state) {
        this.state = state;
        JsonObject seed = state.seedSection("service");
        info = seed.has("customerService") ? seed.getAsJsonObject("customerService") : new JsonObject();
        helps = Json.array(seed, "helps");
        for (JsonElement q : Json.array(seed, "hotQuestions")) {
            if (answerOf(q.getAsString()) == null) {
                throw new IllegalArgumentException("seed hot question not in the help centre: " + q.getAsString());
            }
            hotQuestions.add(q.getAsString());
        }
        assistant = seed.has("assistant") ? seed.getAsJsonObject("assistant") : new JsonObject();
        agent = seed.has("agent") ? seed.getAsJsonObject("agent") : new JsonObject();
        agentOnline = Json.bool(agent, "online", false);
        leaveText = Json.str(seed, "leaveText", "");
        leaveQaText = Json.str(seed, "leaveQaText", "");
        closeText = Json.str(seed, "closeText", "");
        if (seed.has("pages")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("pages").entrySet()) {
                pages.put(e.getKey(), e.getValue().getAsJsonObject());
            }
        }
    }

    /** The desk of this shop (one per server). */
    public static ServiceDesk of(ShopState state) {
        synchronized (BY_STATE) {
            return BY_STATE.computeIfAbsent(state, ServiceDesk::new);
        }
    }

    private String answerOf(String question) {
        for (JsonElement group : helps) {
            for (JsonElement qa : Json.array(group.getAsJsonObject(), "value")) {
                if (question.equals(Json.str(qa.getAsJsonObject(), "question", ""))) {
                    return Json.str(qa.getAsJsonObject(), "answer", "");
                }
            }
        }
        return null;
    }

    private String agentName() {
        return Json.str(agent, "name", "");
    }

    // ---- contact and help centre ------------------------------------------------------------

    /** MemberCustomerServiceInfoItem: contact, the member's latest order and the hot questions. */
    synchronized JsonObject contact(ShopState.Member member) {
        JsonObject o = info.deepCopy();
        String latest = "";
        synchronized (state) {
            for (JsonObject order : state.orders.values()) {
                if (Json.integer(order, "memberId", 0) == member.memberId) latest = Json.str(order, "sn", "");
            }
        }
        o.addProperty("userOrderSn", latest);
        JsonArray hot = new JsonArray();
        for (String q : hotQuestions) {
            JsonObject item = new JsonObject();
            item.addProperty("question", q);
            item.addProperty("answer", answerOf(q));
            hot.add(item);
        }
        o.add("hotFAQ", hot);
        return o;
    }

    /** The help centre: categories, each a key with its questions and answers. */
    synchronized JsonArray helps() {
        return helps.deepCopy();
    }

    // ---- assistant and chat -----------------------------------------------------------------

    /**
     * AiInfoModel for a subject: the assistant's greeting and hot questions, and in sigInfo the
     * order or product card. When the member's conversation on this subject is still with the
     * agent, sigInfo is that session and isContinue is set.
     */
    synchronized JsonObject knowledgeBase(ShopState.Member member, String kind, String subject) {
        JsonObject card = card(member, kind, subject);
        if (card != null) subject = Json.str(card, kind.equals("order") ? "orderNo" : "productNo", subject);
        JsonObject o = new JsonObject();
        o.addProperty("message", Json.str(assistant, "message", ""));
        JsonArray hot = new JsonArray();
        for (String q : hotQuestions) {
            JsonObject item = new JsonObject();
            item.addProperty("question", q);
            item.addProperty("answer", answerOf(q));
            hot.add(item);
        }
        o.add("hotFAQ", hot);
        o.addProperty("assistantServiceText", Json.str(assistant, "assistantServiceText", ""));
        o.addProperty("assistantSolvedText", Json.str(assistant, "assistantSolvedText", ""));
        Session running = openSession(member.memberId, kind, subject);
        boolean going = running != null && running.matched;
        o.addProperty("isContinue", going);
        o.addProperty("serviceName", going ? agentName() : Json.str(assistant, "serviceName", ""));
        JsonObject sig = going ? login(running) : new JsonObject();
        sig.addProperty("isEnabled", true);
        sig.addProperty("isOnline", agentOnline);
        if (card != null) sig.add(kind.equals("order") ? "orderInfo" : "productInfo", card);
        o.add("sigInfo", sig);
        return o;
    }

    /** The order card (the member's own order) or the product card; null for the member subject. */
    private JsonObject card(ShopState.Member member, String kind, String subject) {
        JsonObject card = new JsonObject();
        if (kind.equals("order")) {
            JsonObject order = null;
            synchronized (state) {
                for (JsonObject o : state.orders.values()) {
                    if (Json.str(o, "sn", "").equalsIgnoreCase(subject)) order = o;   // links come lower-cased
                }
            }
            if (order == null || Json.integer(order, "memberId", 0) != member.memberId) {
                throw new ApiError(404, "Order " + subject + " not found");
            }
            JsonArray details = Json.array(order, "details");
            card.addProperty("image", details.size() > 0 ? Json.str(details.get(0).getAsJsonObject(), "image", "") : "");
            card.addProperty("orderNo", Json.str(order, "sn", ""));
            card.addProperty("count", Json.integer(order, "productQty", 0));
            card.addProperty("orderPrice", Json.integer(order, "totalAmount", 0));
            card.addProperty("paymentDisplay", Json.str(order, "paymentDisplay", ""));
            return card;
        }
        if (kind.equals("product")) {
            JsonObject p;
            synchronized (state) {
                p = state.findProduct(subject);
            }
            if (p == null) throw new ApiError(404, "Product " + subject + " not found");
            JsonArray images = Json.array(p, "images");
            card.addProperty("id", Json.integer(p, "id", 0));
            card.addProperty("productNo", Json.str(p, "productNo", ""));
            card.addProperty("name", Json.str(p, "name", ""));
            card.addProperty("image", images.size() > 0 ? images.get(0).getAsString() : "");
            card.addProperty("originPrice", Json.integer(p, "originPrice", 0));
            card.addProperty("price", Json.integer(p, "price", 0));
            card.addProperty("eventName", Json.str(p, "eventName", ""));
            card.addProperty("width", 600);
            card.addProperty("height", 800);
            return card;
        }
        return null;
    }

    private Session openSession(int memberId, String kind, String subject) {
        for (Session s : sessions.values()) {
            if (s.open && s.memberId == memberId && s.kind.equals(kind) && s.subject.equals(subject)) return s;
        }
        return null;
    }

    /**
     * POST v3/users/im/member | {orderNo} | impresale/{productNo}: the member's open conversation on
     * this subject, or a new one. Without an agent online it takes messages left for later.
     */
    synchronized JsonObject startChat(ShopState.Member member, String kind, String subject) {
        JsonObject card = card(member, kind, subject);
        if (card != null) subject = Json.str(card, kind.equals("order") ? "orderNo" : "productNo", subject);
        Session s = openSession(member.memberId, kind, subject);
        if (s == null) {
            s = new Session(sessions.size() + 1, member.memberId, kind, subject);
            sessions.put(s.id, s);
            s.messages().addChildEventListener(s);
        }
        JsonObject o = login(s);
        if (card != null) o.add(kind.equals("order") ? "orderInfo" : "productInfo", card);
        return o;
    }

    /** IMLoginModel of a session. */
    private JsonObject login(Session s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("sig", s.sig);
        o.addProperty("identifier", s.identifier);
        o.addProperty("isEnabled", true);
        o.addProperty("source", 1);
        o.addProperty("timestamp", s.startedAt);
        o.addProperty("isLeaveMsg", !agentOnline);
        o.addProperty("isOnline", agentOnline);
        o.addProperty("isContinue", s.matched);
        o.addProperty("message", agentOnline ? "" : leaveText);
        o.addProperty("leaveQaMessage", leaveQaText);
        JsonArray histories = new JsonArray();
        for (JsonObject line : s.transcript) histories.add(line.deepCopy());
        o.add("histories", histories);
        o.addProperty("currentOrderNo", s.kind.equals("order") ? s.subject : "");
        o.addProperty("currentProductNo", s.kind.equals("product") ? s.subject : "");
        return o;
    }

    private Session session(ShopState.Member member, String id) {
        Session s;
        try {
            s = sessions.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            s = null;
        }
        if (s == null || s.memberId != member.memberId) throw new ApiError(404, "No conversation " + id);
        return s;
    }

    /** GET v1/users/im/{id}: 1 while the conversation is open, 0 once ended. */
    synchronized int status(ShopState.Member member, String id) {
        return session(member, id).open ? 1 : 0;
    }

    /** PUT v2/users/im/{id}: pairs the conversation with the agent when one is online (IMCustomerModel). */
    synchronized JsonObject pair(ShopState.Member member, String id) {
        Session s = session(member, id);
        if (!s.open) throw new ApiError(400, "The conversation has ended");
        JsonObject o = new JsonObject();
        o.add("history", new JsonArray());
        o.addProperty("name", member.name);
        s.matched = agentOnline;
        o.addProperty("isMatch", s.matched);
        o.addProperty("serviceName", s.matched ? agentName() : "");
        o.addProperty("msg", s.matched ? Json.str(agent, "greeting", "") : "");
        return o;
    }

    /** DELETE v1/users/im/{id}: ends the conversation. */
    synchronized void end(ShopState.Member member, String id) {
        Session s = session(member, id);
        s.open = false;
        s.messages().removeEventListener(s);
    }

    /** POST v3/users/im/leavemsg (msgType 2 text, 3 image) and leaveqamsg (a question with the assistant's answer). */
    synchronized void leave(ShopState.Member member, JsonObject dto, boolean question) {
        Session s = session(member, Integer.toString(Json.integer(dto, "conversationId", 0)));
        JsonObject note = new JsonObject();
        if (question) {
            String q = Json.str(dto, "question", "").trim();
            if (q.isEmpty()) throw new ApiError(400, "Question is required");
            note.addProperty("msgType", 2);
            note.addProperty("msgBody", q);
        } else {
            int type = Json.integer(dto, "msgType", 0);
            String body = Json.str(dto, "msgBody", "").trim();
            if ((type != 2 && type != 3) || body.isEmpty()) throw new ApiError(400, "A text or a picture is required");
            note.addProperty("msgType", type);
            note.addProperty("msgBody", body);
        }
        s.left.add(note);
    }

    /** The agent answers the member's open conversation; the reply goes over the chat database. */
    public void agentSays(int memberId, String text) {
        Session s;
        synchronized (this) {
            s = null;
            for (Session c : sessions.values()) {
                if (c.open && c.memberId == memberId) s = c;
            }
            if (s == null) throw new IllegalStateException("member " + memberId + " has no open conversation");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", 2);
        m.put("cId", s.id);
        m.put("message", text);
        m.put("orderNo", s.kind.equals("order") ? s.subject : "");
        m.put("isRealCS", "1");
        m.put("sender", "cs_" + s.id);
        m.put("putMessage", true);
        m.put("timestamp", System.currentTimeMillis());
        s.messages().push().setValue(m);
    }

    /**
     * Agents come online or leave. Coming online, the agent takes up the conversations left in
     * leave-message mode and tells each app so over the chat database.
     */
    public void setAgentOnline(boolean online) {
        List<Session> waiting = new ArrayList<>();
        synchronized (this) {
            if (online && !agentOnline) {
                for (Session s : sessions.values()) {
                    if (s.open && !s.matched) waiting.add(s);
                }
            }
            agentOnline = online;
        }
        for (Session s : waiting) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("type", 4);
            m.put("message", agentName());
            m.put("sender", "cs_" + s.id);
            m.put("timestamp", System.currentTimeMillis());
            s.messages().push().setValue(m);
        }
    }

    /** The agent closes the member's open conversations and tells each app so over the chat database. */
    public void agentCloses(int memberId) {
        List<Session> closing = new ArrayList<>();
        synchronized (this) {
            for (Session s : sessions.values()) {
                if (s.open && s.memberId == memberId) {
                    s.open = false;
                    s.messages().removeEventListener(s);
                    closing.add(s);
                }
            }
        }
        for (Session s : closing) {
            JsonObject notice = new JsonObject();
            notice.addProperty("type", 4);
            notice.addProperty("msg", closeText);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("type", 1);
            m.put("desc", notice.toString());
            m.put("message", closeText);
            m.put("sender", "cs_" + s.id);
            m.put("timestamp", System.currentTimeMillis());
            s.messages().push().setValue(m);
        }
    }

    /** What the member wrote in their conversations, as the agent saw it, oldest first. */
    public synchronized List<String> heardFrom(int memberId) {
        List<String> out = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.memberId != memberId) continue;
            for (JsonObject line : s.transcript) {
                if (Json.integer(line, "from", 0) == 1) out.add(Json.str(line, "content", ""));
            }
        }
        return out;
    }

    /** Messages the member left while no agent was online, oldest first. */
    public synchronized List<String> leftBy(int memberId) {
        List<String> out = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.memberId != memberId) continue;
            for (JsonObject note : s.left) out.add(Json.str(note, "msgBody", ""));
        }
        return out;
    }

    /** Subjects of the member's conversations, e.g. "order A2611290003", oldest first. */
    public synchronized List<String> conversations(int memberId) {
        List<String> out = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.memberId == memberId) out.add((s.kind + " " + s.subject).trim());
        }
        return out;
    }

    // ---- feedback ---------------------------------------------------------------------------

    /** POST v1/feedback: kept with the member who sent it. */
    synchronized void feedback(ShopState.Member member, JsonObject item) {
        if (Json.str(item, "content", "").trim().isEmpty()) throw new ApiError(400, "Please enter your feedback");
        JsonObject kept = item.deepCopy();
        kept.addProperty("memberId", member.memberId);
        feedback.add(kept);
    }

    /** Feedback received, oldest first, as sent plus the sender's memberId. */
    public synchronized List<JsonObject> feedback() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : feedback) out.add(f.deepCopy());
        return out;
    }

    // ---- site pages -------------------------------------------------------------------------

    /** A page of the site (page/about, edm/..., special/..., shopping/...), or 404. */
    synchronized String page(String path) {
        JsonObject p = pages.get(path.toLowerCase(java.util.Locale.ROOT));
        if (p == null) throw new ApiError(404, "No page " + path);
        return "<!doctype html><meta charset=utf-8><title>" + escape(Json.str(p, "title", "")) + "</title><h1>"
                + escape(Json.str(p, "title", "")) + "</h1><p>" + escape(Json.str(p, "body", "")) + "</p>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
