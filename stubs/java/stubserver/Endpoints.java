/*
 * Part of the stand-in for the app's server, which can't be had (see StubServer and the README):
 * its data, loaded from seed.json, and the endpoints that read and change it.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.selteza.entejilla.Support.NativeController;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The stub server's data and endpoints. Tables are lists of JSONObject rows, loaded from
 * seed.json; every handler reads and changes them, so writes show in later reads. Text that the
 * app sends and reads as base64 is stored plain and re-encoded on the way out.
 */
class Endpoints {
    static final String NO_RESULT = "No Result. Check your details and try again";
    /** Endpoints whose reply goes out as plain JSON, because their screen reads it so. */
    static final Set<String> PLAIN_REPLIES = Collections.singleton("getPdfReport");

    interface Handler {
        JSONObject handle(JSONObject request) throws Exception;
    }

    private final Map<String, Handler> mainEndpoints = new HashMap<>();
    private final Map<String, Handler> sarkarEndpoints = new HashMap<>();
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Set<String> seedImages = new HashSet<>();
    private final Map<String, String> otps = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final NativeController nativeController = new NativeController();
    private final Path files;
    private JSONObject appVersion;

    Endpoints(Path files) throws Exception {
        this.files = files;
        loadSeed();
        mainEndpoints.put("getDistrictLists", this::getDistrictLists);
        mainEndpoints.put("getHomeData", this::getHomeData);
        mainEndpoints.put("getCategory", this::getCategory);
        mainEndpoints.put("getDistMaster", this::getDistMaster);
        mainEndpoints.put("getEvents", this::getEvents);
        mainEndpoints.put("event_likes", this::eventLikes);
        mainEndpoints.put("getOfficeList", this::getOfficeList);
        mainEndpoints.put("searchOffice", this::searchOffice);
        mainEndpoints.put("getMoreContacts", this::getMoreContacts);
        mainEndpoints.put("getLatestReview", this::getLatestReview);
        mainEndpoints.put("getLatestReviewFilter_old", this::getLatestReviewFilter);
        mainEndpoints.put("saveRating", this::saveRating);
        mainEndpoints.put("registerMobile", this::registerMobile);
        mainEndpoints.put("verifyOtp", this::verifyOtp);
        mainEndpoints.put("registerUser", this::registerUser);
        mainEndpoints.put("getCollectorsDesk", request -> notices(request, true));
        mainEndpoints.put("getAdminCollectorsDesk", request -> notices(request, false));
        mainEndpoints.put("getStatusColDesk", this::getStatusColDesk);
        mainEndpoints.put("addColDeskNotice", this::addColDeskNotice);
        mainEndpoints.put("manageCollectorsDesk", this::manageCollectorsDesk);
        mainEndpoints.put("getOpenForum", request -> complaints(request, "t", null));
        mainEndpoints.put("getMyComplaints", request -> complaints(request, "", text(request, "user_id")));
        mainEndpoints.put("getAdminOpenForum", request -> complaints(request, "", null));
        mainEndpoints.put("saveFeedBack", this::saveFeedBack);
        mainEndpoints.put("getStatus", this::getStatus);
        mainEndpoints.put("updateStatus", this::updateStatus);
        mainEndpoints.put("makeOpenForumPublic", this::makeOpenForumPublic);
        mainEndpoints.put("getPdfReport", this::getPdfReport);
        sarkarEndpoints.put("getCategories", this::getCategories);
        sarkarEndpoints.put("getPersonalDetails", this::getPersonalDetails);
        sarkarEndpoints.put("searchPerson", this::searchPerson);
    }

    boolean has(boolean sarkar, String name) {
        return (sarkar ? sarkarEndpoints : mainEndpoints).containsKey(name);
    }

    /** Runs endpoint {@code name} of the main or the Sarkar Diary base (see has). */
    synchronized JSONObject call(boolean sarkar, String name, JSONObject request) throws Exception {
        Handler handler = (sarkar ? sarkarEndpoints : mainEndpoints).get(name);
        if (sarkar && !(text(request, "user_name").equals(nativeController.Getvalue(13))
                && text(request, "password").equals(nativeController.Getvalue(14)))) {
            return fail("Invalid user name or password");
        }
        return handler.handle(request);
    }

    boolean isSeedImage(String path) {
        return seedImages.contains(path);
    }

    // ---------------------------------------------------------------- districts, home, office types

    private JSONObject getDistrictLists(JSONObject request) throws JSONException {
        JSONArray districts = new JSONArray();
        for (JSONObject district : rows("districts")) {
            JSONObject item = copy(district, "district_code", "district_name", "title_image_url", "theme_code");
            item.put("side_menus", district.getJSONArray("side_menus"));
            item.put("side_menu_ids", menuIds(district.getJSONArray("side_menus")));
            item.put("home_menus", district.getJSONArray("home_menus"));
            item.put("home_menu_ids", menuIds(district.getJSONArray("home_menus")));
            item.put("other_links", district.getJSONArray("other_links"));
            districts.put(item);
        }
        JSONObject reply = ok(districts);
        JSONObject user = find("users", "mobile", text(request, "mobile"));
        boolean admin = user != null && !text(user, "usertype").equals("1");
        reply.put("is_admin", admin ? "true" : "false");
        if (admin) {
            reply.put("UserArray", copy(user, "district_code", "usertype"));
        }
        return reply;
    }

    /** "1,2,3" for three menus, JSON null for none (the screen then skips the menu list). */
    private static Object menuIds(JSONArray menus) {
        StringBuilder ids = new StringBuilder();
        for (int i = 1; i <= menus.length(); i++) {
            ids.append(i == 1 ? "" : ",").append(i);
        }
        return menus.length() == 0 ? JSONObject.NULL : ids.toString();
    }

    /** The office types that have at least one office in the district. */
    private JSONArray officeTypes(String districtCode) throws JSONException {
        JSONArray types = new JSONArray();
        for (JSONObject type : rows("office_types")) {
            for (JSONObject office : rows("offices")) {
                if (text(office, "type_id").equals(text(type, "type_id")) && text(office, "district_code").equals(districtCode)) {
                    types.put(copy(type, "type_id", "display_name", "image_url"));
                    break;
                }
            }
        }
        return types;
    }

    private JSONObject getHomeData(JSONObject request) throws JSONException {
        JSONArray types = officeTypes(text(request, "district_code"));
        if (types.length() == 0) {
            return noResult();
        }
        JSONArray description = new JSONArray();
        description.put(new JSONObject().put("office_types_array", types));
        description.put(new JSONObject().put("app_version", new JSONArray().put(appVersion)));
        return ok(description);
    }

    private JSONObject getCategory(JSONObject request) throws JSONException {
        JSONArray types = officeTypes(text(request, "district_code"));
        return types.length() == 0 ? noResult() : ok(new JSONArray().put(new JSONObject().put("office_types_array", types)));
    }

    private JSONObject getDistMaster(JSONObject request) throws JSONException {
        JSONArray districts = new JSONArray();
        for (JSONObject district : rows("districts")) {
            districts.put(copy(district, "district_code", "district_name"));
        }
        JSONArray departments = new JSONArray();
        for (JSONObject type : rows("office_types")) {
            departments.put(new JSONObject().put("type_id", text(type, "type_id")).put("type_name", text(type, "display_name")));
        }
        return new JSONObject().put("Status", "true").put("Districts", districts).put("Departs", departments);
    }

    // ---------------------------------------------------------------- events

    private JSONObject getEvents(JSONObject request) throws JSONException {
        String userId = text(request, "user_id");
        JSONArray events = new JSONArray();
        for (JSONObject event : rows("events")) {
            if (!text(event, "district_code").equals(text(request, "district_code"))) {
                continue;
            }
            JSONObject item = copy(event, "event_id", "name", "description", "mobile", "address", "is_video", "video_url", "url", "location_url");
            int likes = 0;
            boolean liked = false;
            for (JSONObject like : rows("event_likes")) {
                if (text(like, "event_id").equals(text(event, "event_id"))) {
                    likes++;
                    liked |= !userId.isEmpty() && text(like, "user_id").equals(userId);
                }
            }
            events.put(item.put("likes", String.valueOf(likes)).put("is_liked", liked ? "t" : "f"));
        }
        return events.length() == 0 ? noResult() : ok(events);
    }

    /** Toggles the user's like of the event. */
    private JSONObject eventLikes(JSONObject request) throws JSONException {
        String eventId = text(request, "event_id");
        String userId = text(request, "user_id");
        if (find("events", "event_id", eventId) == null || find("users", "user_id", userId) == null) {
            return noResult();
        }
        for (Iterator<JSONObject> likes = rows("event_likes").iterator(); likes.hasNext(); ) {
            JSONObject like = likes.next();
            if (text(like, "event_id").equals(eventId) && text(like, "user_id").equals(userId)) {
                likes.remove();
                return ok("You unliked the event");
            }
        }
        rows("event_likes").add(new JSONObject().put("event_id", eventId).put("user_id", userId));
        return ok("You liked the event");
    }

    // ---------------------------------------------------------------- offices and contacts

    private static final String[] OFFICE_KEYS = {"office_name", "type_id", "office_id", "address", "phone", "mobile", "email",
            "services", "location_urls", "latitude", "longitude", "name_of_head", "head_designation", "pio_name", "pio_designation",
            "pio_contact", "apio_name", "apio_designation", "apio_contact", "appellete_authority_name",
            "appellete_authority_designation", "appellete_authority_contact", "website_url", "image_url"};

    private JSONObject officeList(List<JSONObject> offices) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject office : offices) {
            list.put(copy(office, OFFICE_KEYS));
        }
        return list.length() == 0 ? noResult() : ok(new JSONArray().put(new JSONObject().put("office_details_array", list)));
    }

    private JSONObject getOfficeList(JSONObject request) throws JSONException {
        List<JSONObject> offices = new ArrayList<>();
        for (JSONObject office : rows("offices")) {
            if (text(office, "district_code").equals(text(request, "district_code")) && text(office, "type_id").equals(text(request, "type_id"))) {
                offices.add(office);
            }
        }
        return officeList(offices);
    }

    /** Offices of the district (any type) whose name contains the text, in any case. */
    private JSONObject searchOffice(JSONObject request) throws JSONException {
        String search = text(request, "search_text").toLowerCase(Locale.ROOT);
        List<JSONObject> offices = new ArrayList<>();
        for (JSONObject office : rows("offices")) {
            if (!search.isEmpty() && text(office, "district_code").equals(text(request, "district_code"))
                    && text(office, "office_name").toLowerCase(Locale.ROOT).contains(search)) {
                offices.add(office);
            }
        }
        return officeList(offices);
    }

    private JSONObject getMoreContacts(JSONObject request) throws JSONException {
        List<JSONObject> contacts = new ArrayList<>();
        for (JSONObject contact : rows("contacts")) {
            if (text(contact, "office_id").equals(text(request, "office_id"))) {
                contacts.add(copy(contact, "contact_id", "office_id", "contact_name", "contact_mobile", "contact_landline",
                        "contact_email", "designation", "services"));
            }
        }
        List<JSONObject> page = page(contacts, request);
        return page.isEmpty() ? noResult() : ok(new JSONArray(page));
    }

    // ---------------------------------------------------------------- reviews

    private JSONObject reviewJson(JSONObject review) throws JSONException {
        JSONObject user = find("users", "user_id", text(review, "user_id"));
        JSONObject item = copy(review, "id", "rateno", "entrydt", "agree_concent");
        item.put("ratetext", encode(text(review, "ratetext")));
        item.put("username", text(user, "name")).put("user_image", text(user, "user_image")).put("user_mobile", text(user, "mobile"));
        item.put("offDetails", text(find("offices", "office_id", text(review, "office_id")), "office_name"));
        JSONArray replies = review.optJSONArray("replies");
        return item.put("replies", replies == null ? new JSONArray() : replies);
    }

    private static int bucket(JSONObject review) {
        return Math.round(Float.parseFloat(text(review, "rateno")));
    }

    private JSONArray reviewPage(List<JSONObject> reviews, JSONObject request) throws JSONException {
        JSONArray page = new JSONArray();
        for (JSONObject review : page(newestFirst(reviews, "id"), request)) {
            page.put(reviewJson(review));
        }
        return page;
    }

    /** An office's reviews, newest first, with their total and average (an office without any has "0" of each, Status "true"). */
    private JSONObject getLatestReview(JSONObject request) throws JSONException {
        if (find("offices", "office_id", text(request, "office_id")) == null) {
            return noResult();
        }
        List<JSONObject> reviews = new ArrayList<>();
        float sum = 0;
        for (JSONObject review : rows("reviews")) {
            JSONObject office = find("offices", "office_id", text(review, "office_id"));
            if (text(review, "office_id").equals(text(request, "office_id")) && matches(text(request, "district_code"), text(office, "district_code"))) {
                reviews.add(review);
                sum += Float.parseFloat(text(review, "rateno"));
            }
        }
        JSONObject reply = ok(reviewPage(reviews, request)).put("RateCount", reviews.size());
        return reply.put("Average Rating", reviews.isEmpty() ? "0" : String.format(Locale.US, "%.1f", sum / reviews.size()));
    }

    /** Reviews filtered by district, office type and rating, with totals over the whole filtered set. */
    private JSONObject getLatestReviewFilter(JSONObject request) throws JSONException {
        List<JSONObject> reviews = new ArrayList<>();
        Set<String> offices = new HashSet<>();
        int[] counts = new int[6];
        for (JSONObject review : rows("reviews")) {
            JSONObject office = find("offices", "office_id", text(review, "office_id"));
            if (matches(text(request, "sel_dist"), text(office, "district_code")) && matches(text(request, "sel_categ"), text(office, "type_id"))
                    && matches(text(request, "sel_rate"), String.valueOf(bucket(review)))) {
                reviews.add(review);
                offices.add(text(review, "office_id"));
                counts[Math.max(0, Math.min(5, bucket(review)))]++;
            }
        }
        JSONArray rates = new JSONArray();
        for (int rate = 1; rate <= 5; rate++) {
            if (counts[rate] > 0) {
                rates.put(new JSONObject().put("rateno", String.valueOf(rate)).put("count", String.valueOf(counts[rate]))
                        .put("perc", Math.round(counts[rate] * 100f / reviews.size())));
            }
        }
        return ok(reviewPage(reviews, request)).put("RateCount", reviews.size())
                .put("RatedOfficeCount", String.valueOf(offices.size())).put("ResultRates", rates);
    }

    private JSONObject saveRating(JSONObject request) throws JSONException {
        JSONObject office = find("offices", "office_id", text(request, "office_id"));
        if (office == null || find("users", "user_id", text(request, "user_id")) == null) {
            return noResult();
        }
        float rate;
        try {
            rate = Float.parseFloat(text(request, "rate_no"));
        } catch (NumberFormatException e) {
            rate = 0;
        }
        if (rate < 1 || rate > 5) {
            return fail("Please Choose a Rating");
        }
        JSONObject review = new JSONObject().put("id", nextId("reviews", "id")).put("office_id", text(office, "office_id"))
                .put("user_id", text(request, "user_id")).put("rateno", rate == (int) rate ? String.valueOf((int) rate) : String.valueOf(rate))
                .put("ratetext", decode(text(request, "review_desc"))).put("agree_concent", text(request, "isAgree").equals("true") ? "t" : "f")
                .put("entrydt", now()).put("replies", new JSONArray());
        rows("reviews").add(review);
        return ok("Thank you. Your review has been posted.");
    }

    // ---------------------------------------------------------------- registration

    private JSONObject registerMobile(JSONObject request) throws JSONException {
        String mobile = text(request, "mobile");
        if (!mobile.matches("[0-9]{10}")) {
            return fail("Please enter valid mobile number");
        }
        String otp = String.valueOf(100000 + random.nextInt(900000));
        otps.put(mobile, otp);
        return ok("OTP sent");
    }

    /** The code last sent to the mobile number, which its owner reads in the SMS. */
    synchronized String otpSentTo(String mobile) {
        return otps.get(mobile);
    }

    private JSONObject verifyOtp(JSONObject request) throws JSONException {
        String mobile = text(request, "mobile");
        if (!otps.containsKey(mobile) || !otps.get(mobile).equals(text(request, "otp"))) {
            return fail("Invalid OTP");
        }
        otps.remove(mobile);
        return ok("OTP verified");
    }

    /** Adds or updates the user with this mobile; a picture sent along is stored and served under uploads/. */
    private JSONObject registerUser(JSONObject request) throws Exception {
        String mobile = text(request, "mobile");
        if (mobile.isEmpty()) {
            return fail("Mobile number is missing");
        }
        JSONObject user = find("users", "mobile", mobile);
        boolean added = user == null;
        if (added) {
            user = new JSONObject().put("user_id", nextId("users", "user_id")).put("mobile", mobile).put("user_image", "")
                    .put("usertype", "1").put("district_code", "");
            rows("users").add(user);
        }
        user.put("name", text(request, "name")).put("email", text(request, "email"));
        String image = text(request, "image");
        if (!image.isEmpty()) {
            String path = "uploads/" + text(user, "user_id") + ".png";
            Files.createDirectories(files.resolve("uploads"));
            Files.write(files.resolve(path), Base64.getMimeDecoder().decode(image));
            user.put("user_image", path);
        }
        JSONObject details = copy(user, "name", "email", "mobile", "user_id");
        details.put("user_image", text(user, "user_image").isEmpty() ? JSONObject.NULL : text(user, "user_image"));
        return ok(added ? "Registration completed successfully" : "Profile updated successfully")
                .put("Details", new JSONArray().put(details));
    }

    // ---------------------------------------------------------------- collector's desk notices

    private static JSONObject noticeJson(JSONObject notice) throws JSONException {
        return copy(notice, "newsid", "title", "description", "entrydt", "isurl", "url", "isimage", "image", "is_visible");
    }

    /** The district's notices, newest first: only visible ones for the public board, all for the admin. */
    private JSONObject notices(JSONObject request, boolean visibleOnly) throws JSONException {
        List<JSONObject> notices = new ArrayList<>();
        for (JSONObject notice : newestFirst(rows("notices"), "newsid")) {
            if (matches(text(request, "district_code"), text(notice, "district_code")) && (!visibleOnly || text(notice, "is_visible").equals("t"))) {
                notices.add(noticeJson(notice));
            }
        }
        List<JSONObject> page = page(notices, request);
        return page.isEmpty() ? noResult() : ok(new JSONArray(page));
    }

    private JSONObject getStatusColDesk(JSONObject request) throws JSONException {
        JSONObject notice = find("notices", "newsid", text(request, "feedback_id"));
        return notice == null ? noResult() : ok(new JSONArray().put(noticeJson(notice)));
    }

    /** Adds a notice, or edits the title and text of the one whose id is sent. */
    private JSONObject addColDeskNotice(JSONObject request) throws JSONException {
        String id = text(request, "feedback_id");
        JSONObject notice = id.isEmpty() ? null : find("notices", "newsid", id);
        if (!id.isEmpty() && notice == null) {
            return noResult();
        }
        if (notice == null) {
            String district = text(request, "district_code");
            notice = new JSONObject().put("newsid", nextId("notices", "newsid"))
                    .put("district_code", district.isEmpty() ? text(find("users", "user_id", text(request, "user_id")), "district_code") : district)
                    .put("user_id", text(request, "user_id")).put("entrydt", now()).put("isurl", "f").put("url", "")
                    .put("isimage", "f").put("image", "").put("is_visible", "t");
            rows("notices").add(notice);
        }
        notice.put("title", text(request, "title")).put("description", decode(text(request, "description")));
        return ok(id.isEmpty() ? "Notice added successfully" : "Notice updated successfully");
    }

    /** Flips the notice between shown and hidden. */
    private JSONObject manageCollectorsDesk(JSONObject request) throws JSONException {
        JSONObject notice = find("notices", "newsid", text(request, "feedback_id"));
        if (notice == null) {
            return noResult();
        }
        boolean visible = !text(notice, "is_visible").equals("t");
        notice.put("is_visible", visible ? "t" : "f");
        return ok(visible ? "Notice is now shown to the public" : "Notice is now hidden from the public");
    }

    // ---------------------------------------------------------------- complaints (open forum)

    private JSONObject complaintJson(JSONObject complaint) throws JSONException {
        JSONObject user = find("users", "user_id", text(complaint, "user_id"));
        JSONObject item = copy(complaint, "feedback_id", "user_id", "entry_date_time", "is_approved", "status");
        item.put("remarks", encode(text(complaint, "remarks"))).put("description", encode(text(complaint, "remarks")));
        return item.put("name", text(user, "name")).put("image", text(user, "user_image"));
    }

    /** Complaints of the district, newest first; approved "t" keeps only public ones, a user id (null: any) only that user's. */
    private JSONObject complaints(JSONObject request, String approved, String userId) throws JSONException {
        if (userId != null && userId.isEmpty()) {
            return noResult();
        }
        List<JSONObject> complaints = new ArrayList<>();
        for (JSONObject complaint : newestFirst(rows("complaints"), "feedback_id")) {
            if (matches(text(request, "district_code"), text(complaint, "district_code")) && matches(approved, text(complaint, "is_approved"))
                    && (userId == null || userId.equals(text(complaint, "user_id")))) {
                complaints.add(complaintJson(complaint));
            }
        }
        List<JSONObject> page = page(complaints, request);
        return page.isEmpty() ? noResult() : ok(new JSONArray(page)).put("Count", complaints.size());
    }

    private JSONObject saveFeedBack(JSONObject request) throws JSONException {
        JSONObject user = find("users", "user_id", text(request, "user_id"));
        String message = decode(text(request, "open_forum_message")).trim();
        if (user == null || message.isEmpty()) {
            return fail(user == null ? "Please login to post a complaint" : "Please enter your complaint");
        }
        String district = text(request, "district_code");
        rows("complaints").add(new JSONObject().put("feedback_id", nextId("complaints", "feedback_id")).put("user_id", text(user, "user_id"))
                .put("district_code", district.isEmpty() ? text(user, "district_code") : district).put("remarks", message)
                .put("entry_date_time", now()).put("is_approved", "f").put("status", "PENDING"));
        return ok("Your complaint has been registered");
    }

    /** The complaint as its first row, then each status update; every row carries the complaint's is_approved. */
    private JSONObject getStatus(JSONObject request) throws JSONException {
        JSONObject complaint = find("complaints", "feedback_id", text(request, "feedback_id"));
        if (complaint == null) {
            return noResult();
        }
        JSONObject author = find("users", "user_id", text(complaint, "user_id"));
        JSONArray rows = new JSONArray().put(new JSONObject().put("status_id", "0").put("feedback_id", text(complaint, "feedback_id"))
                .put("description", encode(text(complaint, "remarks"))).put("status", "PENDING").put("u_name", text(author, "name"))
                .put("mobile", text(author, "mobile")).put("status_time", text(complaint, "entry_date_time"))
                .put("is_approved", text(complaint, "is_approved")));
        for (JSONObject status : rows("statuses")) {
            if (text(status, "feedback_id").equals(text(complaint, "feedback_id"))) {
                JSONObject officer = find("users", "user_id", text(status, "user_id"));
                rows.put(copy(status, "status_id", "feedback_id", "status", "status_time").put("description", encode(text(status, "description")))
                        .put("u_name", text(officer, "name")).put("mobile", text(officer, "mobile")).put("is_approved", text(complaint, "is_approved")));
            }
        }
        return ok(rows);
    }

    private JSONObject updateStatus(JSONObject request) throws JSONException {
        JSONObject complaint = find("complaints", "feedback_id", text(request, "feedback_id"));
        if (complaint == null) {
            return noResult();
        }
        rows("statuses").add(new JSONObject().put("status_id", nextId("statuses", "status_id")).put("feedback_id", text(complaint, "feedback_id"))
                .put("user_id", text(request, "user_id")).put("status", text(request, "status"))
                .put("description", decode(text(request, "description"))).put("status_time", now()));
        complaint.put("status", text(request, "status"));
        return ok("Status updated successfully");
    }

    /** Flips the complaint between public and private. */
    private JSONObject makeOpenForumPublic(JSONObject request) throws JSONException {
        JSONObject complaint = find("complaints", "feedback_id", text(request, "feedback_id"));
        if (complaint == null) {
            return noResult();
        }
        boolean approved = !text(complaint, "is_approved").equals("t");
        complaint.put("is_approved", approved ? "t" : "f");
        return ok(approved ? "Complaint is now public" : "Complaint is now hidden from the public");
    }

    // ---------------------------------------------------------------- rating report (PDF)

    /** Writes a PDF of the ratings of a department or district over a period, and answers its path. */
    private JSONObject getPdfReport(JSONObject request) throws Exception {
        boolean department = text(request, "stype").equals("Department Wise");
        String code = text(request, "sub_data");
        JSONObject subject = department ? find("office_types", "type_id", code) : find("districts", "district_code", code);
        Date[] period = period(request);
        List<JSONObject> reviews = new ArrayList<>();
        for (JSONObject review : newestFirst(rows("reviews"), "id")) {
            JSONObject office = find("offices", "office_id", text(review, "office_id"));
            Date when = parseDate(text(review, "entrydt"), "yyyy-MM-dd HH:mm:ss");
            if (text(office, department ? "type_id" : "district_code").equals(code) && when != null
                    && !when.before(period[0]) && when.before(period[1])) {
                reviews.add(review);
            }
        }
        if (subject == null || reviews.isEmpty()) {
            return noResult();
        }
        String path = "reports/report-" + System.currentTimeMillis() + "-" + random.nextInt(1000) + ".pdf";
        Files.createDirectories(files.resolve("reports"));
        String title = (department ? "Department: " + text(subject, "display_name") : "District: " + text(subject, "district_name"))
                + ", " + text(request, "speriod");
        RatingReport.write(files.resolve(path), title, reviewRows(reviews));
        return ok("Report generated").put("file_url", path);
    }

    private List<String[]> reviewRows(List<JSONObject> reviews) {
        List<String[]> lines = new ArrayList<>();
        for (JSONObject review : reviews) {
            lines.add(new String[] {text(review, "entrydt"), text(find("offices", "office_id", text(review, "office_id")), "office_name"),
                    text(review, "rateno"), text(find("users", "user_id", text(review, "user_id")), "name"), text(review, "ratetext")});
        }
        return lines;
    }

    /** [from, to) of the requested period; a custom period runs from dfrom to the end of dto (dd/MM/yyyy). */
    private static Date[] period(JSONObject request) {
        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DAY_OF_MONTH, 1);
        String period = text(request, "speriod");
        if (period.equals("Last Week")) {
            from.add(Calendar.DAY_OF_MONTH, -7);
        } else if (period.equals("Last Month")) {
            from.add(Calendar.MONTH, -1);
        } else if (period.equals("Last Year")) {
            from.add(Calendar.YEAR, -1);
        } else {
            Date start = parseDate(text(request, "dfrom"), "dd/MM/yyyy");
            Date end = parseDate(text(request, "dto"), "dd/MM/yyyy");
            from.setTime(start == null ? new Date(0) : start);
            if (end != null) {
                to.setTime(end);
                to.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        return new Date[] {from.getTime(), to.getTime()};
    }

    // ---------------------------------------------------------------- Sarkar Diary

    private JSONObject getCategories(JSONObject request) throws JSONException {
        JSONArray categories = new JSONArray();
        for (JSONObject category : rows("sd_categories")) {
            categories.put(copy(category, "cat_id", "cat_name", "has_sub_category", "3"));
        }
        return categories.length() == 0 ? noResult() : ok(categories);
    }

    private static JSONObject personJson(JSONObject person) throws JSONException {
        JSONObject item = copy(person, "p_id", "name", "designation", "address", "email", "office_number", "epabx",
                "residence_number", "mobile", "fax", "website");
        JSONArray areas = new JSONArray();
        JSONArray names = person.optJSONArray("working_areas");
        for (int i = 0; names != null && i < names.length(); i++) {
            areas.put(new JSONObject().put("working_area_name", names.getString(i)));
        }
        return item.put("has_working_area", areas.length() > 0 ? "true" : "false").put("working_areas", areas);
    }

    private JSONArray persons(String key, String value) throws JSONException {
        JSONArray persons = new JSONArray();
        for (JSONObject person : rows("sd_persons")) {
            if (text(person, key).equals(value)) {
                persons.put(personJson(person));
            }
        }
        return persons;
    }

    /** The category's people, grouped by sub-category when it has them. */
    private JSONObject getPersonalDetails(JSONObject request) throws JSONException {
        JSONObject category = find("sd_categories", "cat_id", text(request, "cat_id"));
        if (category == null) {
            return noResult();
        }
        boolean grouped = text(category, "has_sub_category").equals("true");
        JSONArray groups = new JSONArray();
        if (grouped) {
            for (JSONObject sub : rows("sd_subcategories")) {
                JSONArray details = persons("sub_cat_id", text(sub, "sub_cat_id"));
                if (text(sub, "cat_id").equals(text(category, "cat_id")) && details.length() > 0) {
                    groups.put(new JSONObject().put("sub_cat_name", text(sub, "sub_cat_name")).put("details", details));
                }
            }
        } else if (persons("cat_id", text(category, "cat_id")).length() > 0) {
            groups.put(new JSONObject().put("cat_name", text(category, "cat_name")).put("details", persons("cat_id", text(category, "cat_id"))));
        }
        return groups.length() == 0 ? noResult() : ok(groups).put("Has_subcategory", grouped ? "true" : "false");
    }

    /** People whose name contains the text (any case), grouped by category in the getPersonalDetails shape. */
    private JSONObject searchPerson(JSONObject request) throws JSONException {
        String search = text(request, "search_text").toLowerCase(Locale.ROOT);
        JSONArray groups = new JSONArray();
        for (JSONObject category : rows("sd_categories")) {
            JSONArray found = new JSONArray();
            for (JSONObject person : rows("sd_persons")) {
                if (!search.isEmpty() && text(person, "cat_id").equals(text(category, "cat_id"))
                        && text(person, "name").toLowerCase(Locale.ROOT).contains(search)) {
                    found.put(personJson(person));
                }
            }
            if (found.length() > 0) {
                groups.put(new JSONObject().put("cat_name", text(category, "cat_name")).put("details", found));
            }
        }
        return groups.length() == 0 ? noResult() : ok(groups);
    }

    // ---------------------------------------------------------------- helpers

    private void loadSeed() throws Exception {
        JSONObject seed;
        try (InputStream in = Endpoints.class.getResourceAsStream("seed.json")) {
            seed = new JSONObject(new String(StubServer.readAll(in), StandardCharsets.UTF_8));
        }
        for (Iterator<String> keys = seed.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONArray array = seed.optJSONArray(key);
            if (array != null) {
                List<JSONObject> rows = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    rows.add(array.getJSONObject(i));
                }
                tables.put(key, rows);
            }
        }
        appVersion = seed.getJSONObject("app_version");
        collectImages(seed);
    }

    /** Remembers every seed text that names an image, so GET can answer it with a generated PNG. */
    private void collectImages(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                collectImages(((JSONObject) value).get(keys.next()));
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                collectImages(((JSONArray) value).get(i));
            }
        } else if (value instanceof String && ((String) value).matches("[A-Za-z0-9/_.-]+\\.(png|jpg)")) {
            seedImages.add((String) value);
        }
    }

    private List<JSONObject> rows(String table) {
        List<JSONObject> rows = tables.get(table);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(table, rows);
        }
        return rows;
    }

    private JSONObject find(String table, String key, String value) {
        for (JSONObject row : rows(table)) {
            if (!value.isEmpty() && text(row, key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private String nextId(String table, String key) {
        int max = 0;
        for (JSONObject row : rows(table)) {
            max = Math.max(max, Integer.parseInt(text(row, key)));
        }
        return String.valueOf(max + 1);
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows, final String idKey) {
        List<JSONObject> sorted = new ArrayList<>(rows);
        sorted.sort((a, b) -> Integer.parseInt(text(b, idKey)) - Integer.parseInt(text(a, idKey)));
        return sorted;
    }

    /** The rows from "offset", at most "limit" of them (defaults 0 and 50). */
    private static List<JSONObject> page(List<JSONObject> rows, JSONObject request) {
        int offset = number(text(request, "offset"), 0);
        int limit = number(text(request, "limit"), 50);
        if (offset >= rows.size() || limit <= 0) {
            return new ArrayList<>();
        }
        return rows.subList(Math.max(0, offset), Math.min(rows.size(), Math.max(0, offset) + limit));
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A filter value matches everything when it is "", "all" or "All", else only an equal value. */
    private static boolean matches(String filter, String value) {
        return filter.isEmpty() || filter.equalsIgnoreCase("all") || filter.equals(value);
    }

    /** The trimmed text of a key; "" for a missing key, a JSON null or a missing row. */
    static String text(JSONObject row, String key) {
        if (row == null || row.isNull(key)) {
            return "";
        }
        return row.optString(key, "").trim();
    }

    private static JSONObject copy(JSONObject row, String... keys) throws JSONException {
        JSONObject copy = new JSONObject();
        for (String key : keys) {
            copy.put(key, text(row, key));
        }
        return copy;
    }

    private static JSONObject ok(Object description) throws JSONException {
        return new JSONObject().put("Status", "true").put("Description", description);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("Status", "false").put("Description", message);
    }

    private static JSONObject noResult() throws JSONException {
        return fail(NO_RESULT);
    }

    private static String encode(String plain) {
        return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
    }

    /** Base64 as the app sends it (Android DEFAULT: line breaks every 76 characters) to plain text. */
    private static String decode(String base64) {
        return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static Date parseDate(String text, String pattern) {
        try {
            return text.isEmpty() ? null : new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
