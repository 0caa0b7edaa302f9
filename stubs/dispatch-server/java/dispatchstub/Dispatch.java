// Stand-in for the dispatch server (not the real server): one driver's state and the answer to
// each request, built from the data file and from what the app sends.
package dispatchstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The driver's state on the stand-in server and the answer to each request type. Answers use the
 * app's short keys (marshall/JsonObject.FieldNames); the caller adds "id" and "rid". A refused
 * request answers an error message ("mg" type 3). Every entry point holds this object's lock.
 */
final class Dispatch {
    // Driver status codes, model/Driver.java
    static final int NOT_LOGGED_IN = 0, OFFLINE = 1, FREE = 2, BUSY = 3, PAUSED = 6;
    // Order status codes, model/Order.java
    private static final int DRIVES_TO_CLIENT = 4, DRIVER_AWAITS = 5, DRIVER_LATES = 6, DRIVING_WITH_CLIENT = 7,
            ARCHIVED = 10, BOOKED = 12, WAITING_FOR_PAYMENT = 19;
    private static final int PAYMENT_CARD = 3, CARD_NOT_PAID = 2, CARD_PAID = 3;
    private static final int ORDER_STAT_PAGE_SIZE = 20;
    private static final List<String> PROPOSAL_KEYS = List.of("opt", "ope", "opdtp", "opc", "oece");
    private static final List<String> FILTER_KEYS = List.of("dofid", "dofn", "dofa", "dofac", "dofrt", "dofpf", "dofpk", "dofcc", "dofst");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");

    /** A request the state does not allow; its text goes back as an error message. */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refused(String message) {
            super(message, null, false, false);
        }
    }

    private final ObjectNode data;
    private final ObjectNode driver;
    private int status = NOT_LOGGED_IN;
    // Starts at the clock so that a restarted stand-in never sends an older version than an app still holds.
    private long version = System.currentTimeMillis();
    private String daft;
    private ObjectNode executing, home, location;
    private Integer sectorId;
    private final Map<Integer, List<String>> queues = new LinkedHashMap<>();
    private final ArrayNode ordersOnAir, preliminaryOrders, reservedOrders, completedOrders, carClasses, orderFilters;
    private final ArrayNode sentMessages = DispatchServer.JSON.createArrayNode();
    private final Map<Long, ObjectNode> proposals = new LinkedHashMap<>();
    private final ObjectNode messages, balance, withdrawal, paymentCards, priority;
    private final ObjectNode prefs = o();
    private long priorityUntil, nextId;
    private String clientVersion = "ad-1.0", pendingPhone, phoneToken, personalCard;
    private int profilePhotoBytes;

    Dispatch(ObjectNode data) {
        this.data = data;
        driver = copy(data, "driver");
        daft = driver.path("daft").asText("NONE");
        ordersOnAir = list("ordersOnAir");
        preliminaryOrders = list("preliminaryOrders");
        reservedOrders = list("reservedOrders");
        completedOrders = list("completedOrders");
        carClasses = list("carClasses");
        orderFilters = list("orderFilters");
        messages = copy(data, "messages");
        for (String kind : List.of("common", "personal", "notice", "request")) messages.withArrayProperty(kind);
        balance = copy(data, "balance");
        withdrawal = copy(data, "withdrawal");
        paymentCards = copy(data, "paymentCards");
        paymentCards.withArrayProperty("pcd");
        priority = copy(data, "priority");
        for (JsonNode s : list("sectors")) {
            List<String> q = new ArrayList<>();
            data.path("sectorQueues").path(s.path("id").asText()).forEach(c -> q.add(c.asText()));
            queues.put(s.path("id").asInt(), q);
        }
        for (ArrayNode l : List.of(ordersOnAir, preliminaryOrders, reservedOrders, completedOrders, orderFilters))
            l.forEach(n -> nextId = Math.max(nextId, Math.max(n.path("id").asLong(), n.path("dofid").asLong())));
        messages.forEach(l -> l.forEach(n -> nextId = Math.max(nextId, n.path("id").asLong())));
        nextId++;
    }

    /** The answer to one request, by the request's name. */
    synchronized ObjectNode answer(String request, ObjectNode p) {
        try {
            String error = data.path("errors").path(request).asText(null);
            check(error == null, error);
            return dispatch(request, p);
        } catch (Refused e) {
            return error(e.getMessage());
        } catch (RuntimeException e) {
            return error(request + ": " + e);
        }
    }

    static ObjectNode error(String text) {
        ObjectNode b = o();
        b.putObject("mg").put("ty", 3).put("te", text);
        return b;
    }

    private ObjectNode dispatch(String request, ObjectNode p) {
        switch (request) {
            case "login": return login(p);
            case "postLogin": {
                prefs.set("device", p);
                ObjectNode b = o().set("dofs", filters());
                b.set("sccs", o().set("cc", carClasses.deepCopy()));
                if (data.has("masterPassPrefs")) b.set("mpp", data.get("masterPassPrefs"));
                if (paymentCards.has("pag")) b.set("pc", paymentCards.deepCopy()); // the card aggregator enables top-ups
                return b;
            }
            case "getStatus": return dataLists(status(), s(p, "additionalDataRequests"));
            case "getData": return dataLists(o(), s(p, "requestedData"));
            case "sectors": return dataLists(o(), "sectors");
            case "toOnline":
                takePrefs(p, "clientVersion", "protocolVersion", "appFeatureSet", "financialPhoneAuthorizedToken");
                if (status == OFFLINE) setStatus(FREE);
                return status();
            case "logout":
                check(status != BUSY, "A driver with an order cannot go offline");
                leaveQueue();
                setStatus(OFFLINE);
                return status();
            case "pause":
                check(status == FREE, "Only a free driver can pause");
                setStatus(PAUSED);
                return status();
            case "unpause":
                check(status == PAUSED, "The driver is not paused");
                setStatus(FREE);
                return status();
            case "toSector": return toSector(integer(p, "sectorId"));
            case "leaveSector":
                check(sectorId != null, "The driver is in no sector queue");
                leaveQueue();
                changed();
                return status();
            case "downInQueue": {
                check(sectorId != null, "The driver is in no sector queue");
                List<String> q = queues.get(sectorId);
                int i = q.indexOf(callsign());
                check(i < q.size() - 1, "The driver is already last in the queue");
                q.add(i + 1, q.remove(i));
                changed();
                return status();
            }
            case "getSectorQueue": {
                int id = integer(p, "sectorId");
                ObjectNode scq = o().put("id", id).put("nm", sector(id).path("nm").asText());
                queues.get(id).forEach(scq.putArray("dq")::add);
                return o().set("scq", scq);
            }
            case "acceptOrder": return acceptOrder(p);
            case "rejectOrder":
                proposals.remove(number(p, "orderId"));
                return o();
            case "bookPreliminary": {
                long id = number(p, "orderId");
                ObjectNode order = find(preliminaryOrders, id);
                check(order != null && tokenMatches(order, p), "The order is no longer available");
                remove(preliminaryOrders, id);
                ObjectNode booked = order.deepCopy().put("os", BOOKED);
                reservedOrders.add(booked);
                return o().put("opoi", id).set("nro", booked);
            }
            case "toWaitingStatus":
                executing(p, DRIVES_TO_CLIENT, DRIVER_LATES).put("os", DRIVER_AWAITS);
                return status();
            case "toDrivingStatus":
                executing(p, DRIVES_TO_CLIENT, DRIVER_AWAITS, DRIVER_LATES).put("os", DRIVING_WITH_CLIENT);
                return status();
            case "finishRide": {
                ObjectNode eo = executing(p, DRIVING_WITH_CLIENT).put("os", WAITING_FOR_PAYMENT);
                if (eo.path("opm").asInt() == PAYMENT_CARD) eo.put("ocps", CARD_NOT_PAID);
                return status();
            }
            case "requestOrderCardPayment": {
                ObjectNode eo = executing(p, WAITING_FOR_PAYMENT);
                check(eo.path("opm").asInt() == PAYMENT_CARD, "The order is not paid by card");
                eo.put("ocps", CARD_PAID);
                return status();
            }
            case "submitOrderExtras": {
                ObjectNode eo = executing(p);
                if (s(p, "toll") != null) eo.withObjectProperty("oex").put("oet", s(p, "toll"));
                for (JsonNode pick : p.path("extras")) {
                    for (JsonNode e : eo.path("oex").path("oece")) {
                        boolean on = pick.path("oces").asBoolean();
                        if (e.path("ocei").asInt() != pick.path("ocei").asInt() || !e.path("ocee").asBoolean() || e.path("oces").asBoolean() == on) continue;
                        ((ObjectNode) e).put("oces", on);
                        String mod = e.path("ocem").asText(); // the price includes the selected extras ("+" adds, "-" takes off)
                        BigDecimal v = money(e.path("ocev"));
                        if (mod.equals("+") || mod.equals("-")) eo.put("op", money(eo.path("op")).add(on == mod.equals("+") ? v : v.negate()).setScale(2).toPlainString());
                    }
                }
                return status();
            }
            case "submitLateTime":
                check(integer(p, "time") > 0, "Enter the minutes");
                executing(p, DRIVES_TO_CLIENT, DRIVER_LATES).put("os", DRIVER_LATES);
                return status();
            case "submitRouteDistance": {
                String km = required(p, "routeDistance");
                executing(p, DRIVING_WITH_CLIENT).put("omd", km).withObjectProperty("oex").put("oerd", km);
                return status();
            }
            case "submitIdle": executing(p).withObjectProperty("oex").put("oeit", required(p, "idle")); return status();
            case "submitIntownAdditionalDist": executing(p).withObjectProperty("oex").put("oeid", required(p, "intownAdditionalDist")); return status();
            case "submitOuttownAdditionalDist": executing(p).withObjectProperty("oex").put("oeod", required(p, "outtownAdditionalDist")); return status();
            case "acceptPreliminary":
            case "rejectPreliminary": {
                long id = number(p, "orderId");
                check(find(reservedOrders, id) != null && tokenMatches(find(reservedOrders, id), p), "The order is no longer yours");
                if (request.equals("acceptPreliminary")) return o();
                remove(reservedOrders, id);
                return o().put("oroi", id);
            }
            case "completeOrder": return completeOrder(p);
            case "requestClientLocation": {
                ObjectNode eo = executing(p);
                JsonNode at = eo.has("cpc") ? eo.get("cpc") : eo.get("ofc");
                check(point(at) != null, "The client's location is not known");
                return o().set("cl", at);
            }
            case "requestOrderRoute": return orderRoute(p);
            case "getOrderStat": {
                int from = (s(p, "pageNumber") == null ? 0 : integer(p, "pageNumber")) * ORDER_STAT_PAGE_SIZE;
                ObjectNode b = o();
                ArrayNode co = b.putArray("co");
                for (int i = from; i < Math.min(completedOrders.size(), from + ORDER_STAT_PAGE_SIZE); i++) co.add(completedOrders.get(i).deepCopy());
                return b;
            }
            case "sendMessage": {
                check(s(p, "messageText") != null, "The message is empty");
                sentMessages.add(p.deepCopy().put("id", nextId++).put("mdt", System.currentTimeMillis()));
                return o();
            }
            case "deleteMessage": {
                long id = number(p, "messageId");
                messages.forEach(l -> remove((ArrayNode) l, id));
                return o().set("dmgs", o().arrayNode().add(id));
            }
            case "getBalance": return o().set("db", balance.deepCopy());
            case "getWithdrawalInfo": return o().set("wi", withdrawal.deepCopy());
            case "addToBalance": {
                BigDecimal amount = amount(p);
                checkCard(p);
                book(amount, "Top-up from card");
                return two("bdb", briefBalance(), "pc", paymentCards.deepCopy());
            }
            case "requestWithdrawal": {
                BigDecimal amount = amount(p);
                checkCard(p);
                check(amount.compareTo(money(balance.path("bl"))) <= 0, "The balance is too low");
                book(amount.negate(), "Withdrawal to card");
                withdrawal.withArrayProperty("wh").insert(0, o().put("dt", now()).put("st", "Pending")
                        .put("am", amount.toPlainString()).put("cr", data.path("startupInfo").path("ci").path("cccr").asText("")));
                return two("bdb", briefBalance(), "wi", withdrawal.deepCopy());
            }
            case "requestFinancialPhoneConfirmCode":
                pendingPhone = required(p, "financialPhone");
                DispatchServer.log("SMS to " + pendingPhone + ": code " + data.path("financialPhoneCode").asText());
                return o();
            case "confirmFinancialPhone":
                check(required(p, "financialPhone").equals(pendingPhone)
                        && data.path("financialPhoneCode").asText().equals(s(p, "financialPhoneVerificationCode")), "Wrong confirmation code");
                phoneToken = "fpat-" + UUID.randomUUID();
                return o().put("fpat", phoneToken);
            case "getPaymentCards": return o().set("pc", paymentCards.deepCopy());
            case "syncPaymentCards": return syncPaymentCards(p);
            case "deletePaymentCards": {
                Set<String> ids = new HashSet<>();
                p.path("paymentCards").forEach(c -> ids.add(text(c, "pce", "externalId")));
                ArrayNode pcd = (ArrayNode) paymentCards.get("pcd");
                for (int i = pcd.size() - 1; i >= 0; i--) if (ids.contains(pcd.get(i).path("pce").asText())) pcd.remove(i);
                return o().set("pc", paymentCards.deepCopy());
            }
            case "getMasterPassToken":
                required(p, "masterPassAction");
                return o().set("mpt", o().put("mpt", "mpt-" + UUID.randomUUID()));
            case "registerWfpCard":
                return o().set("wfppd", o().put("wfppu", data.path("wfpPaymentUrl").asText() + "?ref=" + UUID.randomUUID()));
            case "submitPersonalPaymentCard":
                personalCard = required(p, "personalPaymentCardNumber");
                return o();
            case "requestTemporalPriority": {
                check(priority.path("dpitpa").asBoolean(), "Temporal priority is not available");
                check(priorityUntil <= System.currentTimeMillis(), "Temporal priority is already on");
                book(money(priority.path("dpitpc")).negate(), "Temporal priority");
                priorityUntil = System.currentTimeMillis() + 1000L * data.path("temporalPrioritySeconds").asLong();
                return two("dpi", priority(), "bdb", briefBalance());
            }
            case "changeFilter": {
                String type = required(p, "autoprocessingFilterType");
                check(type.equals("NONE") || type.equals("TO_HOME_LOCATION"), "Unknown filter type " + type);
                check(type.equals("NONE") || home != null, "Set the home location first");
                daft = type;
                changed();
                return status();
            }
            case "submitHomeLocation": {
                double[] at = point(p.get("location"));
                check(at != null, "No location given");
                home = o().put("lat", at[0]).put("lng", at[1]);
                changed();
                return status();
            }
            case "sendProfilePhoto":
                profilePhotoBytes = Base64.getDecoder().decode(required(p, "profilePhoto")).length;
                return o();
            case "getSelectedCarClasses": return o().set("sccs", o().set("cc", carClasses.deepCopy()));
            case "submitSelectedCarClasses": {
                Set<Integer> ids = new HashSet<>();
                p.path("selectedCarClassIds").forEach(i -> ids.add(i.asInt()));
                check(!ids.isEmpty(), "Choose at least one car class");
                carClasses.forEach(c -> ((ObjectNode) c).put("ccs", ids.contains(c.path("id").asInt())));
                return o().set("sccs", o().set("cc", carClasses.deepCopy()));
            }
            case "saveOrderFilter": return saveOrderFilter(p.path("orderFilter"));
            case "deleteOrderFilter": orderFilters.remove(filterIndex(p)); return o().set("dofs", filters());
            case "activateOrderFilter": ((ObjectNode) orderFilters.get(filterIndex(p))).put("dofa", true); return o().set("dofs", filters());
            case "deactivateOrderFilter": ((ObjectNode) orderFilters.get(filterIndex(p))).put("dofa", false); return o().set("dofs", filters());
            case "updatePrefs":
                takePrefs(p, "useGpsTaximeter", "useGpsForSectorAssigning", "useOrderToFieldForSectorAssigning");
                return o();
            case "sendCurrentLocation":
            case "updateRoute":
                lastLocation(s(p, "locationData"));
                return o();
            default: return o();
        }
    }

    private ObjectNode login(ObjectNode p) {
        check(callsign().equals(s(p, "driverCallsign")) && driver.path("password").asText().equals(s(p, "password")),
                "Wrong callsign or password");
        check(!data.has("dsName") || data.path("dsName").asText().equalsIgnoreCase(s(p, "dsName")),
                "Unknown dispatch service " + s(p, "dsName"));
        if (s(p, "clientVersion") != null) clientVersion = s(p, "clientVersion");
        takePrefs(p, "protocolVersion", "appFeatureSet", "deviceId", "useGpsTaximeter", "useGpsForSectorAssigning",
                "useOrderToFieldForSectorAssigning", "financialPhoneAuthorizedToken");
        if (status == NOT_LOGGED_IN) setStatus(OFFLINE);
        return status().set("si", startupInfo());
    }

    private ObjectNode toSector(int id) {
        sector(id);
        check(status == FREE || status == PAUSED, status == BUSY ? "A driver with an order cannot join a queue" : "Go online first");
        if (sectorId == null || sectorId != id) {
            leaveQueue();
            queues.get(id).add(callsign());
            sectorId = id;
            changed();
        }
        return status();
    }

    private ObjectNode acceptOrder(ObjectNode p) {
        long id = number(p, "orderId");
        check(executing == null, "The driver already has an order");
        check(status == FREE || status == PAUSED, "Go online first");
        ObjectNode order = proposals.containsKey(id) ? proposals.get(id) : find(ordersOnAir, id);
        if (order == null) order = find(reservedOrders, id);
        check(order != null && tokenMatches(order, p), "The order is no longer available");
        proposals.remove(id);
        ObjectNode b = o();
        if (remove(ordersOnAir, id)) b.put("oooai", id);
        if (remove(preliminaryOrders, id)) b.put("opoi", id);
        if (remove(reservedOrders, id)) b.put("oroi", id);
        executing = order.deepCopy();
        executing.remove(PROPOSAL_KEYS);
        executing.withObjectProperty("oex"); // the app reads the extras of every executing order (DriverFragment)
        executing.put("os", DRIVES_TO_CLIENT);
        if (s(p, "time") != null) executing.put("ost", LocalTime.now().plusMinutes(integer(p, "time")).format(HH_MM));
        leaveQueue();
        setStatus(BUSY);
        return b.setAll(status());
    }

    private ObjectNode completeOrder(ObjectNode p) {
        ObjectNode eo = executing(p, DRIVING_WITH_CLIENT, WAITING_FOR_PAYMENT);
        check(eo.path("ocps").asInt() != CARD_NOT_PAID, "The client has not paid by card yet");
        String statusId = required(p, "completionStatusId");
        boolean known = false;
        for (JsonNode cs : data.path("startupInfo").path("cs")) known |= cs.path("id").asText().equals(statusId);
        check(known, "Unknown completion status " + statusId);
        completedOrders.insert(0, eo.put("os", ARCHIVED));
        executing = null;
        setStatus(FREE);
        return status();
    }

    private ObjectNode orderRoute(ObjectNode p) {
        long id = number(p, "orderId");
        ObjectNode order = executing != null && executing.path("id").asLong() == id ? executing : proposals.get(id);
        for (ArrayNode l : List.of(ordersOnAir, preliminaryOrders, reservedOrders)) if (order == null) order = find(l, id);
        check(order != null, "Unknown order " + id);
        String type = required(p, "routeType");
        check(List.of("fromOrder", "toClient", "toPickup").contains(type), "Unknown route type " + type);
        List<double[]> points = new ArrayList<>();
        p.path("waypoints").forEach(w -> addPoint(points, w));
        addPoint(points, order.get("ofc"));
        if (type.equals("fromOrder")) {
            order.path("oppc").forEach(w -> addPoint(points, w));
            addPoint(points, order.get("otc"));
        }
        check(points.size() >= 2, "Not enough points for a route");
        return o().set("or", o().put("oid", id).put("oro", polyline(points)).put("ort", type));
    }

    private ObjectNode syncPaymentCards(ObjectNode p) {
        String aggregator = required(p, "paymentAggregator");
        ArrayNode pcd = (ArrayNode) paymentCards.get("pcd");
        for (int i = pcd.size() - 1; i >= 0; i--) if (pcd.get(i).path("pca").asText().equals(aggregator)) pcd.remove(i);
        for (JsonNode c : p.path("paymentCards")) {
            String pca = text(c, "pca", "paymentAggregator");
            pcd.add(o().put("pca", pca.isEmpty() ? aggregator : pca).put("pcn", text(c, "pcn", "title"))
                    .put("pcm", text(c, "pcm", "name")).put("pce", text(c, "pce", "externalId")));
        }
        return o().set("pc", paymentCards.deepCopy());
    }

    private ObjectNode saveOrderFilter(JsonNode f) {
        check(f.isObject() && s((ObjectNode) f, "dofn") != null, "The filter needs a name");
        ObjectNode clean = o().put("dofa", false).put("dofac", false);
        for (String k : FILTER_KEYS) if (f.hasNonNull(k)) clean.set(k, f.get(k));
        long id = f.path("dofid").asLong();
        if (id == 0) {
            orderFilters.add(clean.put("dofid", nextId++));
        } else {
            int i = indexOf(orderFilters, "dofid", id);
            check(i >= 0, "Unknown filter " + id);
            orderFilters.set(i, clean);
        }
        return o().set("dofs", filters());
    }

    /** A server-initiated packet for a console shortcut; see DispatchServer.command. */
    synchronized ObjectNode command(String line) {
        String[] w = line.trim().split("\\s+", 2);
        String arg = w.length > 1 ? w[1].trim() : "";
        switch (w[0]) {
            case "propose": {
                String[] a = arg.split("\\s+");
                long id = Long.parseLong(a[0]);
                ObjectNode order = find(ordersOnAir, id);
                for (ArrayNode l : List.of(preliminaryOrders, reservedOrders)) if (order == null) order = find(l, id);
                check(order != null, "No order " + id + " on air, preliminary or reserved");
                ObjectNode proposal = order.deepCopy().put("opt", a.length > 1 ? Integer.parseInt(a[1]) : 2);
                if (order.path("oex").has("oece")) proposal.set("oece", order.path("oex").get("oece")); // a proposal lists its extras itself
                proposals.put(id, proposal);
                return o().set("po", o().arrayNode().add(proposal));
            }
            case "neworder": {
                long id = nextId++;
                ObjectNode order = copy(data, "newOrder").put("id", id).put("oat", "tok" + id);
                if (!arg.isEmpty()) order.put("of", arg);
                ordersOnAir.add(order);
                return o().set("nooa", order.deepCopy());
            }
            case "message": {
                check(!arg.isEmpty(), "usage: message <text>");
                ObjectNode m = o().put("id", nextId++).put("ty", 5).put("te", arg).put("mfm", "Dispatcher")
                        .put("mdt", System.currentTimeMillis());
                messages.withArrayProperty("personal").add(m);
                return o().set("mg", m.deepCopy());
            }
            case "payment": { // the dispatcher changes the payment type (opm) of the driver's order
                check(executing != null, "The driver has no order");
                executing.put("opm", Integer.parseInt(arg));
                changed();
                return status();
            }
            case "logout":
                leaveQueue();
                setStatus(NOT_LOGGED_IN);
                return o().put("lof", true);
            case "queue": { // the sector's queue changes on the server (others come and go, the driver is placed or taken out)
                String[] a = arg.split("\\s+");
                int id = Integer.parseInt(a[0]);
                sector(id);
                List<String> q = List.of(a).subList(1, a.length);
                if (q.contains(callsign())) leaveQueue();
                else if (sectorId != null && sectorId == id) sectorId = null;
                queues.get(id).clear();
                queues.get(id).addAll(q);
                if (q.contains(callsign())) sectorId = id;
                changed();
                return status();
            }
            default:
                throw new Refused("unknown command; use propose <orderId> [proposalType], neworder [from address], "
                        + "message <text>, queue <sectorId> [callsign...], payment <type>, logout, or a JSON packet");
        }
    }

    synchronized int driverStatus() {
        return status;
    }

    /** A copy of the whole state, for tests and the console. */
    synchronized ObjectNode snapshot() {
        ObjectNode s = o().put("status", status).put("drv", version).put("daft", daft).put("profilePhotoBytes", profilePhotoBytes);
        s.set("eo", executing);
        s.set("dr", driverJson());
        s.set("ordersOnAir", ordersOnAir);
        s.set("preliminaryOrders", preliminaryOrders);
        s.set("reservedOrders", reservedOrders);
        s.set("completedOrders", completedOrders);
        s.set("proposals", o().arrayNode().addAll(proposals.values()));
        s.set("sectors", sectors());
        s.set("messages", messages);
        s.set("sentMessages", sentMessages);
        s.set("balance", balance);
        s.set("withdrawal", withdrawal);
        s.set("orderFilters", orderFilters);
        s.set("carClasses", carClasses);
        s.set("paymentCards", paymentCards);
        s.set("priority", priority());
        s.set("prefs", prefs);
        s.set("location", location);
        s.put("financialPhone", phoneToken == null ? null : pendingPhone).put("personalPaymentCard", personalCard);
        return s.deepCopy();
    }

    // ---- answer fragments -------------------------------------------------------------------

    /** "dr" always, with "eo" while an order is assigned: a "dr" without "eo" clears the app's order. */
    private ObjectNode status() {
        ObjectNode b = o().set("dr", driverJson());
        if (executing != null) b.set("eo", executing.deepCopy());
        return b;
    }

    private ObjectNode driverJson() {
        ObjectNode d = o().put("id", driver.path("id").asInt()).put("drv", version).put("dcs", callsign())
                .put("ds", status).put("daft", daft);
        if (driver.has("drt")) d.set("drt", driver.get("drt"));
        if (sectorId != null) d.put("dsp", queues.get(sectorId).indexOf(callsign()) + 1).set("dsc", sector(sectorId));
        if (home != null) d.set("dhl", home);
        return d;
    }

    private ObjectNode startupInfo() {
        ObjectNode si = copy(data, "startupInfo");
        if (!si.has("ccv")) si.put("ccv", clientVersion);
        ArrayNode cc = si.putArray("cc");
        carClasses.forEach(c -> cc.add(((ObjectNode) c.deepCopy()).without("ccs")));
        si.set("dpi", priority());
        si.put("fpv", phoneToken != null);
        if (personalCard != null) si.put("ppcn", personalCard);
        return si;
    }

    private ObjectNode dataLists(ObjectNode b, String requested) {
        for (String item : requested == null ? new String[0] : requested.trim().split("\\s+")) {
            switch (item) {
                case "ordersOnAir": b.set("ooa", ordersOnAir.deepCopy()); break;
                case "preliminaryOrders": b.set("pro", preliminaryOrders.deepCopy()); break;
                case "reservedOrders": b.set("ro", reservedOrders.deepCopy()); break;
                case "sectors": b.set("scs", sectors()); break;
                case "commonMessages": b.set("cmgs", messages.get("common").deepCopy()); break;
                case "personalMessages": b.set("pmgs", messages.get("personal").deepCopy()); break;
                case "noticeMessages": b.set("nmgs", messages.get("notice").deepCopy()); break;
                case "requestMessages": b.set("rmgs", messages.get("request").deepCopy()); break;
                default: break;
            }
        }
        return b;
    }

    /** A sector as the app reads it, its driver count taken from the queue. */
    private ObjectNode sector(int id) {
        for (JsonNode s : data.path("sectors")) {
            if (s.path("id").asInt() == id) return ((ObjectNode) s.deepCopy()).put("dc", queues.get(id).size());
        }
        throw new Refused("Unknown sector " + id);
    }

    private ArrayNode sectors() {
        ArrayNode a = o().arrayNode();
        queues.keySet().forEach(id -> a.add(sector(id)));
        return a;
    }

    private ObjectNode filters() {
        ObjectNode dofs = o().set("dof", orderFilters.deepCopy());
        ArrayNode dost = dofs.putArray("dost");
        data.path("sectors").forEach(s -> dost.add(o().put("id", s.path("id").asInt()).put("nm", s.path("nm").asText())));
        return dofs;
    }

    private ObjectNode priority() {
        long left = Math.max(0, priorityUntil - System.currentTimeMillis()) / 1000;
        return priority.deepCopy().put("dpitpr", (int) left);
    }

    private ObjectNode briefBalance() {
        return o().put("bl", balance.path("bl").asText());
    }

    // ---- state changes ----------------------------------------------------------------------

    private void setStatus(int newStatus) {
        if (status != newStatus) {
            status = newStatus;
            changed();
        }
    }

    private void changed() {
        version++;
    }

    private void leaveQueue() {
        if (sectorId != null) queues.get(sectorId).remove(callsign());
        sectorId = null;
    }

    /** Adds a signed amount to the balance and its history; the balance may not fall under "mpb". */
    private void book(BigDecimal delta, String comment) {
        BigDecimal now = money(balance.path("bl")).add(delta);
        check(delta.signum() >= 0 || now.compareTo(money(balance.path("mpb"))) >= 0, "The balance is too low");
        balance.put("bl", now.setScale(2).toPlainString());
        balance.withArrayProperty("bh").insert(0, o().put("dt", now()).put("cm", comment)
                .put("dlt", (delta.signum() >= 0 ? "+" : "") + delta.setScale(2).toPlainString()));
    }

    private ObjectNode executing(ObjectNode p, int... allowedStatuses) {
        check(executing != null, "The driver has no order");
        check(s(p, "orderId") == null || number(p, "orderId") == executing.path("id").asLong(), "Not the driver's order");
        boolean allowed = allowedStatuses.length == 0;
        for (int st : allowedStatuses) allowed |= executing.path("os").asInt() == st;
        check(allowed, "Not possible while the order has status " + executing.path("os").asInt());
        return executing;
    }

    private int filterIndex(ObjectNode p) {
        int i = indexOf(orderFilters, "dofid", number(p, "orderFilterId"));
        check(i >= 0, "Unknown filter " + s(p, "orderFilterId"));
        return i;
    }

    private void checkCard(ObjectNode p) {
        check(indexOf((ArrayNode) paymentCards.get("pcd"), "pce", required(p, "cardId")) >= 0, "Unknown card " + s(p, "cardId"));
    }

    private void takePrefs(ObjectNode p, String... keys) {
        for (String k : keys) if (s(p, k) != null) prefs.put(k, s(p, k));
    }

    /** locationData: Base64 of 28-byte records {i64 time, f32 lat, lng, speed, bearing, accuracy} (util/GeoUtil). */
    private void lastLocation(String locationData) {
        if (locationData == null) return;
        ByteBuffer b = ByteBuffer.wrap(Base64.getDecoder().decode(locationData));
        if (b.remaining() < 28) return;
        b.position(b.limit() / 28 * 28 - 28);
        location = o().put("time", b.getLong()).put("lat", b.getFloat()).put("lng", b.getFloat());
    }

    // ---- helpers ----------------------------------------------------------------------------

    private String callsign() {
        return driver.path("dcs").asText();
    }

    private static boolean tokenMatches(JsonNode order, ObjectNode p) {
        String token = s(p, "acceptToken");
        return token == null || !order.hasNonNull("oat") || order.get("oat").asText().equals(token);
    }

    private static ObjectNode find(ArrayNode list, long id) {
        int i = indexOf(list, "id", id);
        return i < 0 ? null : (ObjectNode) list.get(i);
    }

    private static boolean remove(ArrayNode list, long id) {
        int i = indexOf(list, "id", id);
        if (i >= 0) list.remove(i);
        return i >= 0;
    }

    private static int indexOf(ArrayNode list, String key, Object value) {
        for (int i = 0; i < list.size(); i++) if (list.get(i).path(key).asText().equals(String.valueOf(value))) return i;
        return -1;
    }

    private static double[] point(JsonNode n) {
        if (n == null) return null;
        JsonNode lat = n.has("lat") ? n.get("lat") : n.get("latitude"), lng = n.has("lng") ? n.get("lng") : n.get("longitude");
        return lat != null && lng != null && lat.isNumber() && lng.isNumber() ? new double[] {lat.asDouble(), lng.asDouble()} : null;
    }

    private static void addPoint(List<double[]> points, JsonNode n) {
        double[] at = point(n);
        if (at != null && (points.isEmpty() || !java.util.Arrays.equals(points.get(points.size() - 1), at))) points.add(at);
    }

    /** Google's encoded polyline (precision 1e-5), which OrderRoute.getRoute decodes. */
    static String polyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[] {lat - lastLat, lng - lastLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                for (; v >= 0x20; v >>= 5) sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static String now() {
        return LocalDateTime.now().format(DATE);
    }

    private static BigDecimal money(JsonNode n) {
        return new BigDecimal(n.asText("0").isEmpty() ? "0" : n.asText("0"));
    }

    private static BigDecimal amount(ObjectNode p) {
        BigDecimal amount = new BigDecimal(required(p, "amount"));
        check(amount.signum() > 0, "The amount must be positive");
        return amount;
    }

    /** A param as text; the app sends every scalar as a string, and null, "" and "null" count as missing. */
    static String s(ObjectNode p, String key) {
        JsonNode v = p.get(key);
        return v == null || v.isNull() || v.asText().isEmpty() || v.asText().equals("null") ? null : v.asText();
    }

    private static String required(ObjectNode p, String key) {
        String v = s(p, key);
        check(v != null, "Missing parameter " + key);
        return v;
    }

    private static long number(ObjectNode p, String key) {
        return Long.parseLong(required(p, key).trim());
    }

    private static int integer(ObjectNode p, String key) {
        return Integer.parseInt(required(p, key).trim());
    }

    private static String text(JsonNode n, String key, String beanKey) {
        return n.path(key).asText(n.path(beanKey).asText(""));
    }

    private static void check(boolean ok, String message) {
        if (!ok) throw new Refused(message);
    }

    private ArrayNode list(String key) {
        JsonNode n = data.get(key);
        return n instanceof ArrayNode ? ((ArrayNode) n).deepCopy() : o().arrayNode();
    }

    private static ObjectNode copy(JsonNode from, String key) {
        JsonNode n = from.get(key);
        return n instanceof ObjectNode ? ((ObjectNode) n).deepCopy() : o();
    }

    private static ObjectNode two(String k1, JsonNode v1, String k2, JsonNode v2) {
        ObjectNode b = o();
        b.set(k1, v1);
        b.set(k2, v2);
        return b;
    }

    static ObjectNode o() {
        return DispatchServer.JSON.createObjectNode();
    }
}
