/*
 * Part of the stand-in backend (see BackendServer): one handler per endpoint that the app's jobs call,
 * reading and changing the in-memory data loaded from stubs/backend/seed.json.
 */
package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import backend.BackendServer.Upload;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The endpoints of the stand-in backend (paths under "serv/"), one method each:
 * each reads and changes the store ({@link BackendServer#data()}) and answers in the envelope.
 * Jobs are seen by their vehicle's users (user.objectId == job.objectId) and by the users of their hub
 * (user.hubId == job._hubId); trips likewise (objectId, _hubId). Keys starting with "_" are server-only.
 */
final class Api {
    private static final String PACJOB_PATH = "mobile/pacjob/";
    private static final List<String> FORMS = Arrays.asList("pacjob_card", "pacjob_card_multi");

    private final BackendServer server;
    private final JsonObject data;

    Api(BackendServer server) throws IOException {
        this.server = server;
        this.data = server.data();
        placeholders();
        server.on("authen/loginTTx", this::login);
        server.on("mobile/firebase/saveToken", r -> {
            data.getAsJsonObject("firebaseTokens").addProperty(String.valueOf(r.field("device_id")), r.field("firebase_token"));
            return ok(new JsonPrimitive(true));
        });
        server.on("mobile/firebase/deleteToken", r -> {
            data.getAsJsonObject("firebaseTokens").remove(String.valueOf(r.field("device_id")));
            return ok(new JsonPrimitive(true));
        });
        server.on("transport/getViewJob", r -> {
            job(r, "ref");
            return ok(new JsonPrimitive(r.intField("route") == 1 ? "pacjob_card_multi" : "pacjob_card"));
        });
        server.on("transport/jobCard/", this::getPacJobDoc);
        server.on(PACJOB_PATH + "getPacJobList", this::getPacJobList);
        server.on(PACJOB_PATH + "getPacJobDetailById", r -> ok(jobOut(job(r, "pac_id"))));
        server.on("mobile/object/getLastAddressByIMEI", r -> {
            JsonObject v = find(arr(data, "vehicles"), "objectIMEI", r.field("imei"));
            if (v == null) throw new Fail("OBJECT_NOT_FOUND");
            JsonObject a = new JsonObject();
            a.add("address", v.get("lastAddress"));
            a.add("latLng", v.get("objectLastPosition"));
            return ok(a);
        });
        server.on(PACJOB_PATH + "savePacJobSatisfactionRating", r -> optionValue(r, String.valueOf(r.intField("rating"))));
        server.on(PACJOB_PATH + "closePacJobZone", r -> optionValue(r, "CLOSED"));
        server.on(PACJOB_PATH + "addPacJobReJectRemarkValue", this::addRejectRemarkValue);
        server.on(PACJOB_PATH + "savePacJobProductScan", this::saveProductScan);
        server.on(PACJOB_PATH + "savePacJobZoneDriverRemark", r -> {
            JsonObject j = job(r, "pac_id");
            zone(j, r.intField("zone_id")).addProperty("zoneDriverRemark", r.field("remark"));
            return ok(jobOut(j));
        });
        server.on(PACJOB_PATH + "updatePacJobReceiverName", r -> {
            JsonObject j = job(r, "pac_id");
            zone(j, r.intField("zone_id")).addProperty("zoneReceiverName", r.field("receiver_name"));
            return ok(jobOut(j));
        });
        server.on(PACJOB_PATH + "trip/getPacJobTripDetailById", r -> ok(tripOut(trip(r))));
        server.on("mobile/tracking/saveDeviceLocation", this::trackingSaveDeviceLocation);
        server.on(PACJOB_PATH + "notificationZoneByJob", r -> {
            JsonObject ping = new JsonObject();
            ping.addProperty("objectId", r.intField("object_id"));
            ping.addProperty("objectType", r.intField("object_type"));
            ping.addProperty("location", r.field("location"));
            ping.addProperty("time", now());
            ping.add("username", r.user.get("username"));
            arr(data, "zonePings").add(ping);
            return ok(new JsonPrimitive(true));
        });
        server.on(PACJOB_PATH + "saveCheckOutJob", r -> checkout(r, false));
        server.on(PACJOB_PATH + "saveMileageAndCheckOutJob", r -> checkout(r, true));
        server.on(PACJOB_PATH + "trip/uploadPacJobTripSignature", this::uploadTripSignature);
        server.on("mobile/trip/checkPacJobByCodeForCreateTrip", this::checkPacJobByCode);
        server.on("mobile/trip/savePickedOrderAndCreateTrip", this::createTrip);
        server.on(PACJOB_PATH + "trip/checkHasDeliveringTrip", r -> {
            boolean has = false;
            for (JsonObject t : each(arr(data, "trips"))) {
                has |= num(r.user, "objectId") > 0 && num(t, "objectId") == num(r.user, "objectId") && "WORKING".equals(str(t, "status"));
            }
            JsonObject o = new JsonObject();
            o.addProperty("hasTrip", has);
            return ok(o);
        });
        server.on(PACJOB_PATH + "deletePacJobPhoto", r -> {
            JsonObject j = job(r, "pac_id");
            JsonObject a = find(arr(j, "pacjobAttach"), "attachId", r.intField("att_id"));
            if (a == null) throw new Fail("ERR_ATTACH_NOT_FOUND");
            arr(j, "pacjobAttach").remove(a);
            server.delete("images/" + str(a, "attachPath"));
            return ok(jobOut(j));
        });
        server.on(PACJOB_PATH + "checkInBreakPoint", this::checkInBreakPoint);
        server.on("transport/getHubList", r -> ok(out(arr(data, "hubs"))));
        server.on("transport/getObjectListByHubId", r -> ok(out(arr(data, "drivers"))));
        server.on(PACJOB_PATH + "getRejectRemarkList", r -> ok(out(arr(data, "rejectRemarks"))));
        server.on(PACJOB_PATH + "linehaul/createLineHaul", this::createLineHaul);
        server.on(PACJOB_PATH + "linehaul/uploadLineHaulSignature", this::uploadLineHaulSignature);
        server.on(PACJOB_PATH + "uploadOilTicketSignature", this::uploadOilTicketSignature);
        server.on(PACJOB_PATH + "uploadPacJobSignature", this::uploadPacJobSignature);
        server.on(PACJOB_PATH + "signature/getSignaturePath", r -> {
            JsonObject sig = obj(job(r, "pac_id"), "_signatures");
            if (r.field("type") == null || str(sig, r.field("type")) == null) throw new Fail("SIGNATURE_NOT_FOUND");
            JsonObject o = new JsonObject();
            o.addProperty("path", "src/images/" + str(sig, r.field("type")));
            return ok(o);
        });
        server.on(PACJOB_PATH + "uploadPacJobPhoto", this::uploadPacJobPhoto);
    }

    // ---- Login ----

    private JsonObject login(Req r) {
        JsonObject u = find(arr(data, "users"), "username", r.field("username"));
        if (u == null || !str(u, "password").equals(r.field("password"))) throw new Fail("Invalid username or password");
        JsonObject ud = (JsonObject) out(u);
        JsonObject hub = find(arr(data, "hubs"), "id", num(u, "hubId"));
        if (hub != null) {
            ud.add("hubCode", hub.get("_code"));
            ud.add("hubName", hub.get("name"));
        }
        JsonObject v = vehicle(num(u, "objectId"));
        if (v != null) ud.add("objectLicensePlate", v.get("objectName"));
        JsonObject login = new JsonObject();
        login.addProperty("token", server.issueToken(str(u, "username")));
        login.addProperty("api", "");
        login.add("userData", ud);
        return ok(login);
    }

    // ---- Jobs ----

    private JsonObject getPacJobList(Req r) {
        String name = r.field("filter_name") == null ? "" : r.field("filter_name").trim().toLowerCase();
        String status = r.field("filter_status");
        LocalDate rf = day(r.field("receive_date_from")), rt = day(r.field("receive_date_to"));
        LocalDate sf = day(r.field("shipping_date_from")), st = day(r.field("shipping_date_to"));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject j : each(arr(data, "jobs"))) {
            if (!visible(r.user, j)) continue;
            if (status != null && !status.isEmpty() && !"ALL".equals(status) && !status.equals(str(j, "status"))) continue;
            if (!name.isEmpty()) {
                boolean match = false;
                for (String k : new String[]{"transportOrderNo", "orderNo", "shipmentNo", "vendorInv", "rtNo", "rtRefNo"}) {
                    match |= str(j, k) != null && str(j, k).toLowerCase().contains(name);
                }
                if (!match) continue;
            }
            if (!within(zoneDay(j, 0), rf, rt) || !within(zoneDay(j, 1), sf, st)) continue;
            hits.add(j);
        }
        hits.sort((a, b) -> num(b, "pacId") - num(a, "pacId"));
        int page = Math.max(1, r.intField("now_page")), total = hits.size();
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * 10; i < Math.min(page * 10, total); i++) a.add(jobOut(hits.get(i)));
        JsonObject o = ok(a);
        o.addProperty("page", page);
        o.addProperty("totalPage", (total + 9) / 10);
        o.addProperty("total", total);
        return o;
    }

    private JsonObject getPacJobDoc(Req r) throws IOException {
        if (!FORMS.contains(r.rest)) throw new Fail("ERR_FORM_NOT_FOUND");
        JsonObject j = job(r, "ref");
        String rel = "jobcard/" + r.rest + "_" + num(j, "pacId") + ".pdf";
        server.store("file/" + rel, pdf("Job card (" + r.rest + ")", "Transport order: " + str(j, "transportOrderNo"),
                "Order: " + str(j, "orderNo") + "   Shipment: " + str(j, "shipmentNo"), "Status: " + str(j, "status")));
        return ok(new JsonPrimitive(rel));
    }

    private JsonObject optionValue(Req r, String value) {
        JsonObject j = job(r, "pac_id");
        JsonObject v = new JsonObject();
        v.addProperty("optionId", r.intField("pac_option_id"));
        v.addProperty("zoneId", r.intField("pac_zone_id"));
        v.addProperty("pacId", num(j, "pacId"));
        v.addProperty("value", value);
        for (Iterator<JsonElement> it = arr(j, "pacjobOptionValueList").iterator(); it.hasNext(); ) {
            JsonObject o = it.next().getAsJsonObject();
            if (num(o, "optionId") == num(v, "optionId") && num(o, "zoneId") == num(v, "zoneId")) it.remove();
        }
        arr(j, "pacjobOptionValueList").add(v);
        return ok(out(v));
    }

    private JsonObject addRejectRemarkValue(Req r) {
        JsonObject j = job(r, "pac_id");
        JsonObject reject = find(arr(data, "rejectRemarks"), "id", r.intField("reject_id"));
        if (reject == null) throw new Fail("ERR_REJECT_REMARK_NOT_FOUND");
        JsonObject v = new JsonObject();
        v.addProperty("id", nextId("pacJobRejectRemarkValueList", "id"));
        v.addProperty("pacId", num(j, "pacId"));
        v.addProperty("rejectId", num(reject, "id"));
        v.add("rejectName", reject.get("name"));
        v.addProperty("rejectRemark", r.field("reject_remark"));
        v.addProperty("returnSender", r.boolField("is_return_sender"));
        v.addProperty("addDate", now());
        arr(j, "pacJobRejectRemarkValueList").add(v);
        if (r.boolField("is_return_sender")) j.addProperty("status", "WAIT_RETURN_HUB");
        return ok(jobOut(j));
    }

    /** scan_type 1 receive from vendor (+ pick-up at WAIT_RECEIVE when sent), 2 pick-up, 3 customer receive. */
    private JsonObject saveProductScan(Req r) {
        JsonObject j = job(r, "pac_id");
        int type = r.intField("scan_type");
        if (type < 1 || type > 3) throw new Fail("ERR_INVALID_SCAN_TYPE");
        JsonArray items;
        try {
            items = new JsonParser().parse(r.field("product_list")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail("ERR_INVALID_PRODUCT_LIST");
        }
        String status = str(j, "status");
        for (JsonObject item : each(items)) {
            JsonObject p = find(arr(j, "pacjobProductList"), "productId", num(item, "productId"));
            if (p == null) continue;
            if (type == 1) {
                stamp(p, item, "productReceiveFromVendor", r.user);
                if ("WAIT_RECEIVE".equals(status) && str(item, "productPickedUpTime") != null) stamp(p, item, "productPickedUp", r.user);
            }
            if (type == 2) stamp(p, item, "productPickedUp", r.user);
            if (type == 3) stamp(p, item, "productCustomerReceive", r.user);
        }
        if (Arrays.asList("WAIT_RECEIVE", "WAIT_TO_HUB", "WAIT_PICK_UP_TO_CAR").contains(status)) {
            boolean received = true, picked = true;
            for (JsonObject p : each(arr(j, "pacjobProductList"))) {
                received &= str(p, "productReceiveFromVendorTime") != null;
                picked &= str(p, "productPickedUpTime") != null;
            }
            if (received) j.addProperty("status", picked ? "WAIT_SHIPPING" : "WAIT_PICK_UP_TO_CAR");
        }
        return ok(jobOut(j));
    }

    private static void stamp(JsonObject product, JsonObject item, String step, JsonObject user) {
        String by = str(item, step + "By"), time = str(item, step + "Time");
        product.addProperty(step + "By", by != null ? by : str(user, "name"));
        product.addProperty(step + "Time", time != null ? time : now());
    }

    private JsonObject trackingSaveDeviceLocation(Req r) {
        JsonObject ping = new JsonObject();
        ping.addProperty("objectId", r.intField("user_object_id"));
        ping.addProperty("latlng", r.field("latlng"));
        ping.addProperty("time", r.field("time"));
        ping.addProperty("deviceBrand", r.field("device_brand"));
        ping.addProperty("deviceModel", r.field("device_model"));
        ping.add("username", r.user.get("username"));
        arr(data, "trackingPings").add(ping);
        JsonObject v = vehicle(r.intField("user_object_id"));
        if (v != null && r.field("latlng") != null && !r.field("latlng").isEmpty()) {
            v.addProperty("objectLastPosition", r.field("latlng"));
            v.addProperty("objectLastTime", r.field("time") != null && !r.field("time").isEmpty() ? r.field("time") : now());
        }
        return ok(new JsonPrimitive(true));
    }

    /** A FINISHED job: closed at once when its vehicle has a mileage log, or with the given mileage. */
    private JsonObject checkout(Req r, boolean withMileage) {
        JsonObject j = job(r, "id");
        if (!withMileage) {
            if (num(j, "objectId") <= 0 || vehicle(num(j, "objectId")) == null) throw new Fail("OBJECT_NOT_FOUND");
            if (!bool(vehicle(num(j, "objectId")), "hasMileageLog")) throw new Fail("LOG_NOT_FOUND");
        }
        if (!"FINISHED".equals(str(j, "status"))) throw new Fail("ERR_PAC_JOB_NOT_FINISHED");
        if (withMileage) j.addProperty("mileageCheckOut", r.intField("mileage"));
        j.addProperty("checkoutLog", now());
        j.addProperty("_checkoutLocation", r.field("location"));
        j.addProperty("status", "CLOSED");
        return ok(jobOut(j));
    }

    private JsonObject checkInBreakPoint(Req r) {
        for (JsonObject j : each(arr(data, "jobs"))) {
            if (!visible(r.user, j)) continue;
            for (JsonObject dir : each(arr(j, "pacjobDirection"))) {
                for (JsonObject bp : each(arr(dir, "directionList"))) {
                    if (num(bp, "directionId") == r.intField("direction_id") && num(bp, "directionListOrder") == r.intField("direction_list_order")) {
                        bp.addProperty("checkInDate", now());
                        bp.addProperty("_checkInPoint", r.field("check_in_point"));
                        return ok(jobOut(j));
                    }
                }
            }
        }
        throw new Fail("ERR_BREAK_POINT_NOT_FOUND");
    }

    /** DRIVER accepts (WAIT_CONFIRM -> WAIT_RECEIVE or WAIT_TO_HUB), SENDER dates, RECEIVER signs a shipping zone. */
    private JsonObject uploadPacJobSignature(Req r) throws IOException {
        JsonObject j = job(r, "pac_id");
        String type = r.field("type");
        Upload f = r.file();
        String now = now(), path;
        if ("DRIVER".equals(type)) {
            j.addProperty("signatureDriverDate", now);
            if ("WAIT_CONFIRM".equals(str(j, "status"))) {
                j.addProperty("status", num(j, "jobMode") == 2 && num(j, "jobModeCondition") == 2 ? "WAIT_RECEIVE" : "WAIT_TO_HUB");
            }
            path = "signature/" + num(j, "pacId") + "_DRIVER" + ext(f);
        } else if ("SENDER".equals(type)) {
            j.addProperty("signatureSenderDate", now);
            path = "signature/" + num(j, "pacId") + "_SENDER" + ext(f);
        } else if ("RECEIVER".equals(type)) {
            JsonObject z = zone(j, r.intField("zone_id"));
            z.addProperty("zoneSignatureDate", now);
            z.addProperty("_signatureLatLng", r.field("latlng"));
            boolean all = true;
            for (JsonObject o : each(arr(j, "pacjobZone"))) all &= num(o, "zoneType") != 1 || str(o, "zoneSignatureDate") != null;
            if (all) {
                j.addProperty("signatureReceiverDate", now);
                j.addProperty("status", "FINISHED");
            }
            path = "signature/" + num(j, "pacId") + "_" + num(z, "zoneId") + "_RECEIVER" + ext(f);
        } else {
            throw new Fail("ERR_INVALID_TYPE");
        }
        server.store("images/" + path, f.bytes);
        obj(j, "_signatures").addProperty(type, path);
        return ok(jobOut(j));
    }

    private JsonObject uploadPacJobPhoto(Req r) throws IOException {
        JsonObject j = job(r, "pac_id");
        Upload f = r.file();
        int id = nextId("pacjobAttach", "attachId");
        JsonObject a = new JsonObject();
        a.addProperty("attachId", id);
        a.addProperty("pacId", num(j, "pacId"));
        a.addProperty("type", r.intField("photo_type"));
        a.addProperty("attachPath", "pacjob/" + num(j, "pacId") + "/" + id + ext(f));
        a.addProperty("_zoneId", r.intField("zone_id"));
        server.store("images/" + str(a, "attachPath"), f.bytes);
        arr(j, "pacjobAttach").add(a);
        return ok(jobOut(j));
    }

    /** type 1 = driver, 2 = gas-station staff. */
    private JsonObject uploadOilTicketSignature(Req r) throws IOException {
        JsonObject j = job(r, "pac_id");
        JsonObject t = find(arr(j, "pacjobOilTicketList"), "ticketId", r.intField("ticket_id"));
        if (t == null) throw new Fail("ERR_OIL_TICKET_NOT_FOUND");
        int type = r.intField("type");
        if (type != 1 && type != 2) throw new Fail("ERR_INVALID_TYPE");
        Upload f = r.file();
        server.store("images/oilticket/" + num(t, "ticketId") + "_" + type + ext(f), f.bytes);
        t.addProperty(type == 1 ? "ticketDriverSignatureDate" : "ticketStaffSignatureDate", now());
        return ok(out(t));
    }

    // ---- Trips ----

    /** START: WAIT_START_TRIP -> WORKING; END: WORKING / WAIT_END_TRIP / WAIT_END_BACK_HUB -> FINISHED;
     *  RECEIVE (hub receives): WAIT_END_TRIP / WAIT_END_BACK_HUB / FINISHED -> CHECKED. */
    private JsonObject uploadTripSignature(Req r) throws IOException {
        JsonObject t = trip(r);
        String type = r.field("type"), status = str(t, "status");
        Map<String, List<String>> from = new LinkedHashMap<>();
        from.put("START", Arrays.asList("WAIT_START_TRIP"));
        from.put("END", Arrays.asList("WORKING", "WAIT_END_TRIP", "WAIT_END_BACK_HUB"));
        from.put("RECEIVE", Arrays.asList("WAIT_END_TRIP", "WAIT_END_BACK_HUB", "FINISHED"));
        if (!from.containsKey(type)) throw new Fail("ERR_INVALID_TYPE");
        if (!from.get(type).contains(status)) throw new Fail("ERR_TRIP_STATUS_NOT_ALLOWED");
        Upload f = r.file();
        String path = "trip/" + num(t, "rtId") + "_" + type + ext(f);
        server.store("images/" + path, f.bytes);
        JsonObject sig = new JsonObject();
        sig.addProperty("date", now());
        for (String k : new String[]{"object_id", "object_IMEI", "latlng", "remark"}) sig.addProperty(k, r.field(k));
        sig.addProperty("path", path);
        obj(t, "_signatures").add(type, sig);
        t.addProperty("status", "START".equals(type) ? "WORKING" : "END".equals(type) ? "FINISHED" : "CHECKED");
        JsonObject o = ok(tripOut(t));
        o.addProperty("uploaded", true);
        o.addProperty("type", type);
        return o;
    }

    private JsonObject checkPacJobByCode(Req r) {
        String code = r.field("barcode");
        for (JsonObject j : each(arr(data, "jobs"))) {
            if (!visible(r.user, j) || code == null) continue;
            if (!code.equals(str(j, "orderNo")) && !code.equals(str(j, "transportOrderNo")) && !code.equals(str(j, "shipmentNo"))) continue;
            if (tripOf(num(j, "pacId")) != null) throw new Fail("ERR_CREATED_IN_OTHER_TRIP");
            JsonObject o = new JsonObject();
            for (String k : new String[]{"pacId", "orderNo", "transportOrderNo", "workTypeName"}) o.add(k, j.get(k));
            JsonObject c = j.getAsJsonObject("pacjobCustomer");
            if (c != null) o.addProperty("customerName", (str(c, "customerFirstName") + " " + str(c, "customerLastName")).trim());
            for (JsonObject z : each(arr(j, "pacjobZone"))) {
                if (num(z, "zoneType") == 1 && !o.has("zoneName")) o.add("zoneName", z.get("zoneName"));
            }
            return ok(o);
        }
        throw new Fail("ERR_PAC_JOB_NOT_FOUND");
    }

    /** order_list "12,7,30": a new WAIT_START_TRIP trip of the caller's vehicle with those jobs. */
    private JsonObject createTrip(Req r) {
        List<JsonObject> jobs = new ArrayList<>();
        for (String id : (r.field("order_list") == null ? "" : r.field("order_list")).split(",")) {
            if (id.trim().isEmpty()) continue;
            JsonObject j = find(arr(data, "jobs"), "pacId", id.trim());
            if (j == null || !visible(r.user, j)) throw new Fail("ERR_PAC_JOB_NOT_FOUND");
            if (tripOf(num(j, "pacId")) != null) throw new Fail("ERR_CREATED_IN_OTHER_TRIP");
            jobs.add(j);
        }
        if (jobs.isEmpty()) throw new Fail("ERR_PAC_JOB_NOT_FOUND");
        int id = 1;
        for (JsonObject t : each(arr(data, "trips"))) id = Math.max(id, num(t, "rtId") + 1);
        JsonObject t = new JsonObject();
        t.addProperty("rtId", id);
        t.addProperty("rtNo", String.format("RT-%04d", id));
        t.addProperty("status", "WAIT_START_TRIP");
        t.addProperty("objectId", num(r.user, "objectId"));
        t.add("_hubId", jobs.get(0).get("_hubId"));
        JsonArray ids = new JsonArray();
        for (JsonObject j : jobs) ids.add(num(j, "pacId"));
        t.add("_pacIds", ids);
        t.addProperty("_createDate", now());
        arr(data, "trips").add(t);
        return ok(new JsonPrimitive(true));
    }

    private JsonObject trip(Req r) {
        JsonObject t = find(arr(data, "trips"), "rtId", r.intField("rt_id"));
        int o = num(r.user, "objectId"), h = num(r.user, "hubId");
        if (t == null || !((o > 0 && num(t, "objectId") == o) || (h > 0 && num(t, "_hubId") == h))) throw new Fail("ERR_TRIP_NOT_FOUND");
        return t;
    }

    private JsonObject tripOf(int pacId) {
        for (JsonObject t : each(arr(data, "trips"))) {
            for (JsonElement id : arr(t, "_pacIds")) if (id.getAsInt() == pacId) return t;
        }
        return null;
    }

    private JsonObject tripOut(JsonObject t) {
        JsonObject o = (JsonObject) out(t);
        JsonObject v = vehicle(num(t, "objectId"));
        if (v != null) o.add("objectIMEI", v.get("objectIMEI"));
        JsonArray jobs = new JsonArray();
        for (JsonElement id : arr(t, "_pacIds")) jobs.add(jobOut(find(arr(data, "jobs"), "pacId", id.getAsInt())));
        o.add("pacjobList", jobs);
        return o;
    }

    // ---- Line hauls ----

    private JsonObject createLineHaul(Req r) {
        Set<String> codes = new LinkedHashSet<>();
        for (String c : (r.field("product_list") == null ? "" : r.field("product_list")).split(",")) if (!c.trim().isEmpty()) codes.add(c.trim());
        Map<String, JsonObject> jobOf = new LinkedHashMap<>();
        for (JsonObject j : each(arr(data, "jobs"))) {
            for (JsonObject p : each(arr(j, "pacjobProductList"))) jobOf.put(str(p, "productBarcode"), j);
        }
        JsonObject res = new JsonObject();
        JsonArray notInHub = new JsonArray();
        for (String c : codes) if (!jobOf.containsKey(c) || num(jobOf.get(c), "_hubId") != r.intField("hub_id")) notInHub.add(c);
        if (codes.stream().noneMatch(jobOf::containsKey)) {
            res.addProperty("respCode", "ERROR_PRODUCT_LIST_NOT_FOUND");
        } else if (notInHub.size() > 0) {
            res.addProperty("respCode", "ERROR_HAVE_PRODUCT_NOT_IN_SELECTED_HUB");
            res.add("barcodeList", notInHub);
        } else {
            for (String c : codes) {
                JsonObject j = jobOf.get(c);
                int total = arr(j, "pacjobProductList").size(), scanned = 0;
                for (String c2 : codes) if (jobOf.get(c2) == j) scanned++;
                if (scanned < total) {
                    res.addProperty("respCode", "ERROR_PRODUCT_UNMATCHED");
                    res.add("transportOrderNo", j.get("transportOrderNo"));
                    res.add("rentalNo", j.get("rtNo"));
                    res.addProperty("productTotal", total);
                    res.addProperty("productScanned", scanned);
                    res.addProperty("productRemain", total - scanned);
                    return ok(res);
                }
            }
            int id = 1;
            for (JsonObject lh : each(arr(data, "lineHauls"))) id = Math.max(id, num(lh, "id") + 1);
            JsonObject lh = new JsonObject();
            lh.addProperty("id", id);
            JsonArray products = new JsonArray();
            for (String c : codes) {
                JsonObject p = new JsonObject();
                p.addProperty("productBarcode", c);
                products.add(p);
            }
            lh.add("pacJobLineHaulProductList", products);
            lh.addProperty("_hubId", r.intField("hub_id"));
            lh.addProperty("_objectId", r.intField("object_id"));
            lh.addProperty("_objectType", r.intField("object_type"));
            lh.add("_createdBy", r.user.get("username"));
            lh.addProperty("_createDate", now());
            arr(data, "lineHauls").add(lh);
            res.addProperty("respCode", "OK");
        }
        return ok(res);
    }

    private JsonObject uploadLineHaulSignature(Req r) throws IOException {
        JsonObject lh = find(arr(data, "lineHauls"), "id", r.intField("lh_id"));
        if (lh == null) throw new Fail("ERR_LINE_HAUL_NOT_FOUND");
        String type = r.field("type");
        if (!"SENDER".equals(type) && !"RECEIVER".equals(type)) throw new Fail("ERR_INVALID_TYPE");
        Upload f = r.file();
        String path = "linehaul/" + num(lh, "id") + "_" + type + ext(f);
        server.store("images/" + path, f.bytes);
        lh.addProperty("SENDER".equals(type) ? "senderSignatureDate" : "receiverSignatureDate", now());
        obj(lh, "_signatures").addProperty(type, path);
        return ok(out(lh));
    }

    // ---- Store helpers ----

    private boolean visible(JsonObject user, JsonObject job) {
        int o = num(user, "objectId"), h = num(user, "hubId");
        return (o > 0 && num(job, "objectId") == o) || (h > 0 && num(job, "_hubId") == h);
    }

    /** The job named by the field, if the caller may see it, else ERR_PAC_JOB_NOT_FOUND. */
    private JsonObject job(Req r, String field) {
        JsonObject j = find(arr(data, "jobs"), "pacId", r.intField(field));
        if (j == null || !visible(r.user, j)) throw new Fail("ERR_PAC_JOB_NOT_FOUND");
        return j;
    }

    /** The zone by id; id 0 on a single-destination job = its shipping zone (zoneType 1). */
    private static JsonObject zone(JsonObject j, int id) {
        for (JsonObject z : each(arr(j, "pacjobZone"))) {
            if (id > 0 ? num(z, "zoneId") == id : num(z, "zoneType") == 1 && !bool(j, "multiDest")) return z;
        }
        throw new Fail("ERR_ZONE_NOT_FOUND");
    }

    private JsonObject vehicle(int objectId) {
        return objectId <= 0 ? null : find(arr(data, "vehicles"), "objectId", objectId);
    }

    /** The job as answered: server-only keys dropped, the vehicle's current data filled in. */
    private JsonObject jobOut(JsonObject j) {
        JsonObject o = (JsonObject) out(j);
        JsonObject v = vehicle(num(j, "objectId"));
        if (v != null) {
            for (String k : new String[]{"objectName", "objectIMEI", "objectLastPosition", "objectLastTime", "objectDriverName"}) o.add(k, v.get(k));
        }
        return o;
    }

    private int nextId(String listKey, String idKey) {
        int id = 1;
        for (JsonObject j : each(arr(data, "jobs"))) for (JsonObject o : each(arr(j, listKey))) id = Math.max(id, num(o, idKey) + 1);
        return id;
    }

    private static LocalDate zoneDay(JsonObject j, int zoneType) {
        for (JsonObject z : each(arr(j, "pacjobZone"))) {
            if (num(z, "zoneType") == zoneType && str(z, "zoneDate") != null) return LocalDate.parse(str(z, "zoneDate").substring(0, 10));
        }
        return null;
    }

    private static boolean within(LocalDate day, LocalDate from, LocalDate to) {
        if (from == null && to == null) return true;
        return day != null && (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to));
    }

    /** A filter date, "dd/MM/yyyy" (as the filter dialog keeps it) or "yyyy-MM-dd[ HH:mm:ss]"; null when empty. */
    private static LocalDate day(String v) {
        if (v == null || v.trim().isEmpty()) return null;
        try {
            return v.contains("/") ? LocalDate.parse(v.trim(), DateTimeFormatter.ofPattern("dd/MM/yyyy")) : LocalDate.parse(v.trim().substring(0, 10));
        } catch (RuntimeException e) {
            throw new Fail("ERR_INVALID_DATE");
        }
    }

    /** Placeholder images for the seeded attachments and signatures (signature dates set, no file). */
    private void placeholders() throws IOException {
        for (JsonObject j : each(arr(data, "jobs"))) {
            for (JsonObject a : each(arr(j, "pacjobAttach"))) server.store("images/" + str(a, "attachPath"), png(new Color(0x4A90D9)));
            String[][] sigs = {{"DRIVER", "signatureDriverDate"}, {"SENDER", "signatureSenderDate"}, {"RECEIVER", "signatureReceiverDate"}};
            for (String[] sg : sigs) {
                if (str(j, sg[1]) == null || str(obj(j, "_signatures"), sg[0]) != null) continue;
                String path = "signature/" + num(j, "pacId") + "_" + sg[0] + ".png";
                server.store("images/" + path, png(Color.WHITE));
                obj(j, "_signatures").addProperty(sg[0], path);
            }
        }
    }

    private static byte[] png(Color c) throws IOException {
        BufferedImage img = new BufferedImage(160, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 160, 80);
        g.setColor(Color.DARK_GRAY);
        g.drawLine(20, 60, 140, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A one-page PDF (Helvetica) with the given lines, objects and xref written by hand. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 16 Tf 72 770 Td 22 TL");
        for (String line : lines) {
            text.append(" (").append(line.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\")
                    .replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        }
        text.append(" ET");
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) pdf.append(String.format("%010d 00000 n \n", off));
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- JSON helpers ----

    static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    static JsonObject error(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        return o;
    }

    /** A copy without server-only keys ("_..." and passwords). */
    static JsonElement out(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(out(x));
            return a;
        }
        if (!e.isJsonObject()) return e;
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
            if (!x.getKey().startsWith("_") && !x.getKey().equals("password")) o.add(x.getKey(), out(x.getValue()));
        }
        return o;
    }

    /** The element of a whose key equals value (compared as strings), or null. */
    static JsonObject find(JsonArray a, String key, Object value) {
        for (JsonObject o : each(a)) if (String.valueOf(value).equals(str(o, key))) return o;
        return null;
    }

    static Iterable<JsonObject> each(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    /** The array under key, created when absent. */
    static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    /** The object under key, created when absent. */
    static JsonObject obj(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonObject()) o.add(key, new JsonObject());
        return o.getAsJsonObject(key);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int num(JsonObject o, String key) {
        String v = str(o, key);
        return v == null ? 0 : (int) Double.parseDouble(v);
    }

    static boolean bool(JsonObject o, String key) {
        return "true".equals(str(o, key));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String ext(Upload f) {
        int dot = f.filename.lastIndexOf('.');
        return dot >= 0 && f.filename.length() - dot <= 5 ? f.filename.substring(dot).toLowerCase() : ".png";
    }
}
