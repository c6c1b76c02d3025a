/*
 * Stand-in for the app's back end (the server behind network/WebApi), which can't be had here:
 * a small working replacement on the JDK's HttpServer with in-memory state; see the class comment.
 */
package com.sybetro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's back end, the server behind the addresses in network/WebApi (the JSON
 * calls under /api/... and the multipart /UserProfile/SetUserProfile), plus the pad audio files it
 * names. Plain JDK HttpServer on 127.0.0.1 with in-memory state: users, settings, pad logs, exam
 * papers and attempts, device tokens and payment orders. Content (levels, sutras, gathas, pads,
 * languages, learning methods, sponsors, about-us texts, notice board, competitions, the exam question
 * bank) is read from data.json next to this file; pad audio and sponsor images are served from the
 * files they name.
 * Every call answers HTTP 200 with a JSON object whose Status is "1" with Errortext on failure and
 * "0" on success.
 */
public class StubServer {

    /**
     * Folder holding data.json and the audio files, relative to the working directory.
     */
    static final Path DATA_DIR = Paths.get("stubs", "com", "sybetro", "stubserver");

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final String[] PROFILE_KEYS = {"FullName", "Email", "Mobile", "Address", "Dob", "Country",
            "Education", "ReligiousStudy", "ParentMobile"};

    private final HttpServer server;
    private final JsonObject data;
    private final JsonObject settings;

    /**
     * Users keyed by lower-case user name.
     */
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, JsonObject> papers = new HashMap<>();
    private final Map<String, JsonObject> attempts = new HashMap<>();
    private final Map<String, JsonObject> orders = new HashMap<>();
    private final List<String> outbox = new ArrayList<>();
    private int lastId;

    /**
     * One account: LoginData fields without Aboutus, the password and the user's progress.
     */
    private static class User {
        JsonObject info = new JsonObject();
        String password;
        final List<JsonObject> padLogs = new ArrayList<>();
        /**
         * Scopes of passed exams: "S" + SutraId or "L" + Levelid.
         */
        final Set<String> passed = new HashSet<>();
        /**
         * Ids of stored exam attempts, newest first.
         */
        final List<String> history = new ArrayList<>();
        final Map<String, JsonObject> tokens = new HashMap<>();
        byte[] picture;
    }

    private StubServer(int port) throws IOException {
        data = JsonParser.parseString(Files.readString(DATA_DIR.resolve("data.json"))).getAsJsonObject();
        settings = data.getAsJsonObject("Settings");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server on 127.0.0.1; port 0 takes a free port.
     */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Starts the server on the port given as the first argument (default 0) and prints its base URL.
     */
    public static void main(String[] args) throws IOException {
        StubServer stubServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("http://127.0.0.1:" + stubServer.port());
    }

    //-------------START :: Transport-----------------
    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            byte[] body = exchange.getRequestBody().readAllBytes();
            JsonObject answer = null;
            if (path.startsWith("/media/")) {
                serveMedia(exchange, path);
                return;
            } else if (path.equals("/UserProfile/SetUserProfile")) {
                answer = setUserProfile(exchange.getRequestHeaders().getFirst("Content-Type"), body, base);
            } else if (path.startsWith("/api/")) {
                answer = answer(path, params(exchange.getRequestURI().getRawQuery(), body), base);
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Query values (form-decoded, the text "null" read as empty) merged with a JSON body.
     */
    private static JsonObject params(String query, byte[] body) {
        JsonObject params = body.length > 0
                ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.addProperty(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    value.equals("null") ? "" : value);
        }
        return params;
    }

    /**
     * Serves /media/audio/pad_PADID.EXT from the pad's audio file, /media/sponsor/FILE from a sponsor's
     * image file and /media/profile/USERID from the uploaded picture.
     */
    private void serveMedia(HttpExchange exchange, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/media/audio/pad_") && name.contains(".")) {
            JsonObject pad = find(pads(), "PadId", name.substring(4, name.lastIndexOf('.')));
            if (pad != null) {
                send(exchange, 200, "audio/wav", Files.readAllBytes(DATA_DIR.resolve(str(pad, "Audiofile"))));
                return;
            }
        } else if (path.startsWith("/media/sponsor/") && find(data.getAsJsonArray("Sponser"), "ImagePath", name) != null) {
            send(exchange, 200, "image/png", Files.readAllBytes(DATA_DIR.resolve(name)));
            return;
        } else if (path.startsWith("/media/profile/")) {
            for (User user : users.values()) {
                if (str(user.info, "UserId").equals(name) && user.picture != null) {
                    send(exchange, 200, "image/jpeg", user.picture);
                    return;
                }
            }
        }
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }
    //-------------END :: Transport-----------------

    /**
     * Routes one /api call. Sign-up and forgot-password need no log-in; every other call checks
     * UserName and Password. Returns null for an unknown path.
     */
    private JsonObject answer(String path, JsonObject in, String base) {
        if (path.equals("/api/Signup/Setsignup")) {
            return signUp(in, base);
        } else if (path.equals("/api/Password/GetForgetPassword")) {
            return forgetPassword(in);
        }
        User user = authenticate(in);
        if (user == null) {
            return fail("Invalid username or password");
        }
        switch (path) {
            case "/api/Login/GetLogin":
            case "/api/UserProfile/GetUserProfile":
                return loginData(user, base);
            case "/api/Password/ChangePassword":
                if (str(in, "NewPassword").isEmpty()) {
                    return fail("New password is required");
                }
                user.password = str(in, "NewPassword");
                return ok();
            case "/api/Setting/GetSettings":
                return getSettings(user, base);
            case "/api/Setting/SetSettings":
                return setSettings(user, in);
            case "/api/Levels/GetLevels":
                return getLevels(user);
            case "/api/Sutra/GetSutra":
                return getSutra(user, str(in, "LevelId"));
            case "/api/Gatha/GetGatha":
                return getGatha(user, str(in, "SutraId"), base);
            case "/api/PadLog/SetPadLog":
                return setPadLog(user, in);
            case "/api/Exam/GetExam":
                return getExam(user, str(in, "Type"), str(in, "TypeId"));
            case "/api/Exam/SetExamHistory":
                return setExamHistory(user, in.getAsJsonArray("Exam").get(0).getAsJsonObject());
            case "/api/Exam/GetExamScore":
                return getExamScore(user, str(in, "ExamId"));
            case "/api/Exam/GetExamHistory":
                return page("Exam", examHistory(user), in);
            case "/api/Token/SetToken":
                JsonObject token = new JsonObject();
                token.addProperty("TokenId", str(in, "TokenId"));
                token.addProperty("DeviceType", str(in, "DeviceType"));
                user.tokens.put(str(in, "DeviceId"), token);
                return ok();
            case "/api/Paytm/GetPaytmSetting":
                return getPaytmSetting(user, base);
            case "/api/Paytm/SetPaytmSettings":
                return setPaytmSettings(user, in);
            case "/api/Competition/GetUpComingCompetitionList":
                return page("Competition", upcomingCompetitions(), in);
            case "/api/Noticeboard/GetNoticeboard":
                JsonObject notice = ok();
                notice.add("Noticeboard", data.get("Noticeboard").deepCopy());
                return notice;
            default:
                return null;
        }
    }

    //-------------START :: Users-----------------
    private User authenticate(JsonObject in) {
        User user = users.get(str(in, "UserName").toLowerCase());
        return user != null && user.password.equals(str(in, "Password")) ? user : null;
    }

    /**
     * Stores a new user with the default settings; the user name must be free.
     */
    private JsonObject signUp(JsonObject in, String base) {
        for (String key : new String[]{"email", "username", "password", "fullName", "mobile"}) {
            if (str(in, key).isEmpty()) {
                return fail("All fields are required");
            }
        }
        if (users.containsKey(str(in, "username").toLowerCase())) {
            return fail("Username already exists");
        }
        User user = new User();
        user.password = str(in, "password");
        user.info.addProperty("UserId", String.valueOf(++lastId));
        user.info.addProperty("Username", str(in, "username"));
        for (String key : PROFILE_KEYS) {
            user.info.addProperty(key, "");
        }
        user.info.addProperty("Email", str(in, "email"));
        user.info.addProperty("FullName", str(in, "fullName"));
        user.info.addProperty("Mobile", str(in, "mobile"));
        user.info.addProperty("Language", str(settings, "Language"));
        user.info.addProperty("LearningMethod", str(settings, "LearningMethod"));
        user.info.addProperty("RepeatCounter", str(settings, "RepeatCounter"));
        user.info.addProperty("RegistrationDate", new SimpleDateFormat(DATE_FORMAT).format(new Date()));
        user.info.addProperty("ProfilePic", "");
        user.info.addProperty("Paytm", "False");
        users.put(str(in, "username").toLowerCase(), user);
        return loginData(user, base);
    }

    private JsonObject loginData(User user, String base) {
        JsonObject info = user.info.deepCopy();
        if (user.picture != null) {
            info.addProperty("ProfilePic", base + "/media/profile/" + str(info, "UserId"));
        }
        info.add("Aboutus", data.get("Aboutus").deepCopy());
        JsonObject answer = ok();
        answer.add("LoginData", info);
        return answer;
    }

    /**
     * Needs a user whose name and e-mail both match; the reminder goes to the outbox, as no mail
     * service is at hand.
     */
    private JsonObject forgetPassword(JsonObject in) {
        User user = users.get(str(in, "UserName").toLowerCase());
        if (user == null || !str(user.info, "Email").equalsIgnoreCase(str(in, "Email"))) {
            return fail("No user with this user name and e-mail");
        }
        outbox.add(str(user.info, "Email") + ": password reminder for " + str(user.info, "Username"));
        return ok();
    }

    /**
     * Multipart profile update: text parts named like LoginData keys (with UserName and Password),
     * and a file part for the picture.
     */
    private JsonObject setUserProfile(String contentType, byte[] body, String base) {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
        JsonObject in = new JsonObject();
        byte[] picture = null;
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            byte[] value = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, headerEnd).contains("filename=")) {
                picture = value;
            } else {
                in.addProperty(name, new String(value, StandardCharsets.UTF_8));
            }
        }
        User user = authenticate(in);
        if (user == null) {
            return fail("Invalid username or password");
        }
        for (String key : PROFILE_KEYS) {
            if (in.has(key)) {
                user.info.addProperty(key, str(in, key));
            }
        }
        if (picture != null && picture.length > 0) {
            user.picture = picture;
        }
        return loginData(user, base);
    }
    //-------------END :: Users-----------------

    //-------------START :: Settings-----------------
    /**
     * Languages and learning methods with the user's choice as the one IsSelected "True"; every
     * method carries the user's repeat counter; each sponsor's ImagePath becomes this server's
     * /media/sponsor/FILE.
     */
    private JsonObject getSettings(User user, String base) {
        JsonObject answer = ok();
        answer.addProperty("NoofFreeDays", settings.get("NoofFreeDays").getAsInt());
        answer.add("LearningMethod", selected("LearningMethod", "LearningMethodID", str(user.info, "LearningMethod")));
        for (JsonElement method : answer.getAsJsonArray("LearningMethod")) {
            method.getAsJsonObject().addProperty("RepeartCounter", str(user.info, "RepeatCounter"));
        }
        answer.add("Language", selected("Language", "LanguageID", str(user.info, "Language")));
        answer.add("Sponser", data.get("Sponser").deepCopy());
        for (JsonElement sponsor : answer.getAsJsonArray("Sponser")) {
            sponsor.getAsJsonObject().addProperty("ImagePath", base + "/media/sponsor/" + str(sponsor.getAsJsonObject(), "ImagePath"));
        }
        return answer;
    }

    private JsonArray selected(String list, String idKey, String id) {
        JsonArray items = data.getAsJsonArray(list).deepCopy();
        for (JsonElement item : items) {
            item.getAsJsonObject().addProperty("IsSelected", flag(str(item.getAsJsonObject(), idKey).equals(id)));
        }
        return items;
    }

    /**
     * Takes a known language and learning method id and a positive repeat counter; anything else
     * keeps the stored value.
     */
    private JsonObject setSettings(User user, JsonObject in) {
        if (find(data.getAsJsonArray("Language"), "LanguageID", str(in, "LanguageID")) != null) {
            user.info.addProperty("Language", str(in, "LanguageID"));
        }
        if (find(data.getAsJsonArray("LearningMethod"), "LearningMethodID", str(in, "LearningMethodID")) != null) {
            user.info.addProperty("LearningMethod", str(in, "LearningMethodID"));
        }
        if (str(in, "RepeartCounter").matches("0*[1-9][0-9]{0,8}")) {
            user.info.addProperty("RepeatCounter", String.valueOf(Integer.parseInt(str(in, "RepeartCounter"))));
        }
        return ok();
    }
    //-------------END :: Settings-----------------

    //-------------START :: Content and progress-----------------
    private JsonObject getLevels(User user) {
        JsonArray levels = new JsonArray();
        for (JsonObject level : list(data.getAsJsonArray("Levels"), null, null)) {
            JsonObject copy = level.deepCopy();
            copy.addProperty("TotalSutra", String.valueOf(list(data.getAsJsonArray("Sutra"), "LevelId", str(level, "Levelid")).size()));
            copy.addProperty("CompleteFlag", flag(levelDone(user, str(level, "Levelid"))));
            levels.add(copy);
        }
        JsonObject answer = ok();
        answer.add("Levels", levels);
        return answer;
    }

    private JsonObject getSutra(User user, String levelId) {
        JsonArray sutras = new JsonArray();
        for (JsonObject sutra : list(data.getAsJsonArray("Sutra"), "LevelId", levelId)) {
            JsonObject copy = sutra.deepCopy();
            copy.addProperty("CompleteFlag", flag(sutraDone(user, str(sutra, "SutraId"))));
            sutras.add(copy);
        }
        JsonObject answer = ok();
        answer.add("Sutra", sutras);
        return answer;
    }

    /**
     * Gathas of the sutra with their pads; each pad's Audiofile becomes this server's
     * /media/audio/pad_PADID.EXT.
     */
    private JsonObject getGatha(User user, String sutraId, String base) {
        JsonArray gathas = new JsonArray();
        for (JsonObject gatha : list(data.getAsJsonArray("Gatha"), "SutraId", sutraId)) {
            JsonObject copy = gatha.deepCopy();
            copy.addProperty("CompleteFlag", flag(gathaDone(user, gatha)));
            JsonArray pads = new JsonArray();
            for (JsonObject pad : list(gatha.getAsJsonArray("Pad"), null, null)) {
                JsonObject padCopy = pad.deepCopy();
                String file = str(pad, "Audiofile");
                padCopy.addProperty("Audiofile", base + "/media/audio/pad_" + str(pad, "PadId") + file.substring(file.lastIndexOf('.')));
                padCopy.addProperty("CompleteFlag", flag(padDone(user, str(pad, "PadId"))));
                pads.add(padCopy);
            }
            copy.add("Pad", pads);
            gathas.add(copy);
        }
        JsonObject answer = ok();
        answer.add("Gatha", gathas);
        return answer;
    }

    /**
     * Stores the logs of known pads, once each (a resent log is not added again).
     */
    private JsonObject setPadLog(User user, JsonObject in) {
        JsonArray logs = in.has("PadLog") ? in.getAsJsonArray("PadLog") : new JsonArray();
        for (JsonElement element : logs) {
            JsonObject log = element.getAsJsonObject().deepCopy();
            log.remove("id");
            if (find(pads(), "PadId", str(log, "PadId")) != null && !user.padLogs.contains(log)) {
                user.padLogs.add(log);
            }
        }
        return ok();
    }

    /**
     * A pad is learned when one of its logs has a Result over 20.
     */
    private boolean padDone(User user, String padId) {
        for (JsonObject log : user.padLogs) {
            if (str(log, "PadId").equals(padId) && str(log, "Result").matches("[0-9.]+")
                    && Double.parseDouble(str(log, "Result")) > 20) {
                return true;
            }
        }
        return false;
    }

    private boolean gathaDone(User user, JsonObject gatha) {
        for (JsonObject pad : list(gatha.getAsJsonArray("Pad"), null, null)) {
            if (!padDone(user, str(pad, "PadId"))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A sutra is complete once all its gathas are and its exam was passed.
     */
    private boolean sutraDone(User user, String sutraId) {
        for (JsonObject gatha : list(data.getAsJsonArray("Gatha"), "SutraId", sutraId)) {
            if (!gathaDone(user, gatha)) {
                return false;
            }
        }
        return user.passed.contains("S" + sutraId);
    }

    /**
     * A level is complete once all its sutras are and its exam was passed.
     */
    private boolean levelDone(User user, String levelId) {
        for (JsonObject sutra : list(data.getAsJsonArray("Sutra"), "LevelId", levelId)) {
            if (!sutraDone(user, str(sutra, "SutraId"))) {
                return false;
            }
        }
        return user.passed.contains("L" + levelId);
    }

    private List<JsonObject> pads() {
        List<JsonObject> pads = new ArrayList<>();
        for (JsonObject gatha : list(data.getAsJsonArray("Gatha"), null, null)) {
            pads.addAll(list(gatha.getAsJsonArray("Pad"), null, null));
        }
        return pads;
    }
    //-------------END :: Content and progress-----------------

    //-------------START :: Exams-----------------
    /**
     * A paper of the bank's questions for level (Type "L") or sutra (Type "S") TypeId, with the
     * answer key kept here: sequence rows shuffled, jodka meanings shuffled, CorrectAns sent empty.
     * An unknown level or sutra gets one exam with no questions.
     */
    private JsonObject getExam(User user, String type, String typeId) {
        JsonObject level = type.equals("L") ? find(data.getAsJsonArray("Levels"), "Levelid", typeId) : null;
        JsonObject sutra = type.equals("S") ? find(data.getAsJsonArray("Sutra"), "SutraId", typeId) : null;
        if (sutra != null) {
            level = find(data.getAsJsonArray("Levels"), "Levelid", str(sutra, "LevelId"));
        }
        String examId = "P-" + (++lastId);
        JsonObject exam = new JsonObject();
        exam.addProperty("ExamId", examId);
        exam.addProperty("ExamName", sutra != null ? str(sutra, "SutraName") : str(level, "Name"));
        exam.addProperty("ExamFullName", sutra != null ? str(level, "Name") + " - " + str(sutra, "SutraName") : str(level, "Name"));
        exam.addProperty("TimeLimit", str(settings, "TimeLimit"));
        for (String key : new String[]{"ExamScore", "StartTime", "EndTime", "TopScore", "TopScorer"}) {
            exam.addProperty(key, "");
        }
        exam.addProperty("ExamType", type);
        exam.addProperty("ExamTypeId", typeId);
        exam.addProperty("TotalPage", 0);
        JsonArray questions = new JsonArray();
        for (JsonObject question : level == null ? new ArrayList<JsonObject>() : bank(type + typeId)) {
            JsonObject served = question.deepCopy();
            served.remove("Scope");
            List<JsonObject> answers = list(served.getAsJsonArray("Answer"), null, null);
            List<String> centers = new ArrayList<>();
            for (JsonObject answer : answers) {
                centers.add(str(answer, "CenterAns"));
            }
            if (str(question, "QuestionTypeId").equals("2")) {
                Collections.shuffle(answers);
            } else if (str(question, "QuestionTypeId").equals("1")) {
                Collections.shuffle(centers);
            }
            JsonArray servedAnswers = new JsonArray();
            for (int i = 0; i < answers.size(); i++) {
                JsonObject answer = answers.get(i);
                answer.addProperty("Id", String.valueOf(i + 1));
                answer.addProperty("LeftAns", str(answer, "LeftAns"));
                answer.addProperty("CenterAns", str(question, "QuestionTypeId").equals("2") ? "" : centers.get(i));
                answer.addProperty("RightAns", str(answer, "RightAns"));
                answer.addProperty("CorrectAns", "");
                answer.addProperty("UserAnswer", "");
                answer.addProperty("IsDeleted", "False");
                servedAnswers.add(answer);
            }
            served.add("Answer", servedAnswers);
            questions.add(served);
        }
        exam.add("QuestionList", questions);
        JsonObject paper = new JsonObject();
        paper.addProperty("UserId", str(user.info, "UserId"));
        paper.addProperty("Scope", type + typeId);
        papers.put(examId, paper);
        JsonObject answer = ok();
        JsonArray exams = new JsonArray();
        exams.add(exam);
        answer.add("Exam", exams);
        return answer;
    }

    private List<JsonObject> bank(String scope) {
        return list(data.getAsJsonArray("Questions"), "Scope", scope);
    }

    /**
     * Grades a submitted paper against the bank: a sequence row is right when the row at that
     * position is the bank's row there; a jodka row when UserAnswer is its own meaning; a right/wrong
     * or incorrect-option row when UserAnswer is the bank's CorrectAns (case ignored). Stores the
     * attempt as submitted and, over PassMark percent, the pass.
     */
    private JsonObject setExamHistory(User user, JsonObject submitted) {
        JsonObject paper = papers.get(str(submitted, "ExamId"));
        if (paper == null || !str(paper, "UserId").equals(str(user.info, "UserId"))) {
            return fail("Unknown exam");
        }
        JsonArray results = new JsonArray();
        int totalScore = 0;
        int totalCount = 0;
        for (JsonObject question : bank(str(paper, "Scope"))) {
            List<JsonObject> given = new ArrayList<>();
            for (JsonObject answered : list(submitted.getAsJsonArray("QuestionList"), null, null)) {
                if (str(answered, "QuestionId").equals(str(question, "QuestionId"))) {
                    given = list(answered.getAsJsonArray("Answer"), null, null);
                }
            }
            List<JsonObject> key = list(question.getAsJsonArray("Answer"), null, null);
            int score = 0;
            for (int i = 0; i < key.size(); i++) {
                String answerId = str(key.get(i), "AnswerID");
                if (str(question, "QuestionTypeId").equals("2")) {
                    score += i < given.size() && str(given.get(i), "AnswerID").equals(answerId) ? 1 : 0;
                } else {
                    JsonObject row = find(given, "AnswerID", answerId);
                    String right = str(key.get(i), str(question, "QuestionTypeId").equals("1") ? "CenterAns" : "CorrectAns");
                    score += row != null && str(row, "UserAnswer").equalsIgnoreCase(right) ? 1 : 0;
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("Question", str(question, "QuestionName"));
            result.addProperty("ScoreCount", score);
            result.addProperty("QuestionCount", key.size());
            results.add(result);
            totalScore += score;
            totalCount += key.size();
        }
        double percentage = totalCount == 0 ? 0 : Math.round(10000.0 * totalScore / totalCount) / 100.0;
        for (JsonElement result : results) {
            result.getAsJsonObject().addProperty("TotalScoreCount", totalScore);
            result.getAsJsonObject().addProperty("TotalQuestionCount", totalCount);
            result.getAsJsonObject().addProperty("Percentage", percentage);
            result.getAsJsonObject().addProperty("ExamTime", duration(str(submitted, "StartTime"), str(submitted, "EndTime")));
        }
        String attemptId = "H-" + (++lastId);
        JsonObject attempt = submitted.deepCopy();
        attempt.addProperty("ExamId", attemptId);
        attempt.addProperty("ExamScore", String.valueOf(Math.round(percentage)));
        JsonObject record = new JsonObject();
        record.addProperty("UserId", str(user.info, "UserId"));
        record.add("Exam", attempt);
        record.add("Result", results);
        attempts.put(attemptId, record);
        user.history.add(0, attemptId);
        if (percentage > settings.get("PassMark").getAsDouble()) {
            user.passed.add(str(paper, "Scope"));
        }
        JsonObject stored = new JsonObject();
        stored.addProperty("ExamId", attemptId);
        stored.addProperty("ExamScore", str(attempt, "ExamScore"));
        JsonArray exams = new JsonArray();
        exams.add(stored);
        JsonObject answer = ok();
        answer.add("Exam", exams);
        return answer;
    }

    private JsonObject getExamScore(User user, String attemptId) {
        JsonObject record = attempts.get(attemptId);
        if (record == null || !str(record, "UserId").equals(str(user.info, "UserId"))) {
            return fail("Unknown exam");
        }
        JsonObject answer = ok();
        answer.add("Result", record.get("Result").deepCopy());
        return answer;
    }

    private List<JsonObject> examHistory(User user) {
        List<JsonObject> exams = new ArrayList<>();
        for (String attemptId : user.history) {
            exams.add(attempts.get(attemptId).getAsJsonObject("Exam"));
        }
        return exams;
    }

    /**
     * EndTime minus StartTime as HH:mm:ss; "00:00:00" when either is missing.
     */
    private static String duration(String start, String end) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
            long seconds = Math.max(0, (format.parse(end).getTime() - format.parse(start).getTime()) / 1000);
            return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        } catch (ParseException e) {
            return "00:00:00";
        }
    }
    //-------------END :: Exams-----------------

    //-------------START :: Payment and competitions-----------------
    /**
     * Creates a pending order of the configured amount for the user.
     */
    private JsonObject getPaytmSetting(User user, String base) {
        String orderId = "ORD-" + str(user.info, "UserId") + "-" + (++lastId);
        JsonObject paytm = data.getAsJsonObject("Paytm").deepCopy();
        JsonObject order = new JsonObject();
        order.addProperty("UserId", str(user.info, "UserId"));
        order.addProperty("Amount", str(paytm, "Amount"));
        orders.put(orderId, order);
        paytm.addProperty("OrderId", orderId);
        paytm.addProperty("CustId", str(user.info, "UserId"));
        paytm.addProperty("Email", str(user.info, "Email"));
        paytm.addProperty("MobileNo", str(user.info, "Mobile"));
        paytm.addProperty("PaytmChecksumUrl", base + "/paytm/generateChecksum");
        paytm.addProperty("PaytmVerifyChecksumUrl", base + "/paytm/verifyChecksum");
        JsonObject answer = ok();
        answer.add("Paytm", paytm);
        return answer;
    }

    /**
     * Records the reported transaction on the user's order; no payment happens and the user stays
     * unpaid.
     */
    private JsonObject setPaytmSettings(User user, JsonObject in) {
        JsonObject order = orders.get(str(in, "OrderId"));
        if (order == null || !str(order, "UserId").equals(str(user.info, "UserId"))) {
            return fail("Unknown order");
        }
        JsonObject transaction = in.deepCopy();
        transaction.remove("UserName");
        transaction.remove("Password");
        order.add("Transaction", transaction);
        return ok();
    }

    /**
     * Competitions not yet ended, by start time.
     */
    private List<JsonObject> upcomingCompetitions() {
        String now = new SimpleDateFormat(DATE_FORMAT).format(new Date());
        List<JsonObject> competitions = new ArrayList<>();
        for (JsonObject competition : list(data.getAsJsonArray("Competition"), null, null)) {
            if (str(competition, "EndDateTime").compareTo(now) >= 0) {
                competitions.add(competition.deepCopy());
            }
        }
        competitions.sort(Comparator.comparing(competition -> str(competition, "StartDateTime")));
        return competitions;
    }
    //-------------END :: Payment and competitions-----------------

    //-------------START :: Helpers-----------------
    /**
     * Page Pageno (from 1) of PageSize items under key, with TotalPage.
     */
    private JsonObject page(String key, List<JsonObject> items, JsonObject in) {
        int size = settings.get("PageSize").getAsInt();
        int pageNo = str(in, "Pageno").matches("[0-9]{1,9}") ? Integer.parseInt(str(in, "Pageno")) : 1;
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, (pageNo - 1) * size); i < Math.min(items.size(), pageNo * size); i++) {
            page.add(items.get(i));
        }
        JsonObject answer = ok();
        answer.addProperty("TotalPage", (items.size() + size - 1) / size);
        answer.add(key, page);
        return answer;
    }

    /**
     * The objects of array whose field equals value (all when field is null), in Seqno order.
     */
    private static List<JsonObject> list(Iterable<? extends JsonElement> array, String field, String value) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : array == null ? new JsonArray() : array) {
            if (field == null || str(element.getAsJsonObject(), field).equals(value)) {
                items.add(element.getAsJsonObject());
            }
        }
        items.sort(Comparator.comparingInt(item -> str(item, "Seqno").matches("[0-9]{1,9}") ? Integer.parseInt(str(item, "Seqno")) : 0));
        return items;
    }

    private static JsonObject find(Iterable<? extends JsonElement> array, String field, String value) {
        List<JsonObject> items = list(array, field, value);
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * The text of a key, "" when absent or null.
     */
    private static String str(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static String flag(boolean value) {
        return value ? "True" : "False";
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("Status", "0");
        answer.addProperty("Errortext", "");
        return answer;
    }

    private static JsonObject fail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Status", "1");
        answer.addProperty("Errortext", message);
        return answer;
    }
    //-------------END :: Helpers-----------------
}
