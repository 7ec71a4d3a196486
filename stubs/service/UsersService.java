// Stand-in for the recycling service's users.asmx, which can't be had here: an HTTP server on loopback that keeps
// its users in memory, checks each call against them, makes activation codes and passwords, "sends" each SMS by
// printing "SMS to <mobile>: <text>" (the SMS gateway is not rebuilt), and serves provinces, cities, districts,
// FAQ, news and their picture from data.txt and news.png beside it.
// Run from the project's root: java stubs/service/UsersService.java <port>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class UsersService {
    static final Path DIR = Path.of("stubs", "service");
    static final List<String[]> data = new ArrayList<>();
    static final Map<String, User> users = new HashMap<>();
    static final SecureRandom random = new SecureRandom();

    static class User {
        String name, fatherName, mobile, email, street, alley, pelak, code, password;
        int subcity;
        double latitude, longitude;
        boolean active;
    }

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(DIR.resolve("data.txt"))) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                data.add(line.split("\t"));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/users.asmx/", UsersService::call);
        server.createContext("/images/", exchange -> {
            Path picture = DIR.resolve(Path.of(exchange.getRequestURI().getPath()).getFileName());
            if (Files.isRegularFile(picture)) {
                send(exchange, 200, "image/png", Files.readAllBytes(picture));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        });
        server.start();
        System.out.println("users.asmx at http://127.0.0.1:" + args[0]);
    }

    static void call(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            p.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
        }
        String answer;
        synchronized (users) {
            answer = switch (exchange.getRequestURI().getPath().substring("/users.asmx/".length())) {
                case "UserRegisterP1" -> registerP1(p);
                case "UserRegisterP2" -> registerP2(p);
                case "NewActiveCode" -> newActiveCode(p);
                case "ActiveCode" -> activeCode(p);
                case "loginResault" -> login(p);
                case "ForgetPass" -> forgetPass(p);
                case "GetState" -> list("key5", "state", null, "State_id", "State_name");
                case "GetCity" -> list("key6", "city", p.getOrDefault("state_id", ""), "City_id", "City_name");
                case "GetSubCity" -> list("key7", "subcity", p.getOrDefault("city_id", ""), "SubCity_id", "SubCity_name");
                case "GetQuiz" -> list("key3", "quiz", null, "Quiz_title", "Quiz_desc");
                case "GetNews" -> list("key2", "news", null, "News_title", "News_date", "News_desc", "News_picture");
                case "Breaking_News" -> list("key18", "breaking", null, "News_desc");
                default -> null;
            };
        }
        if (answer == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        }
    }

    static String registerP1(Map<String, String> p) {
        String socialCode = p.getOrDefault("socialCode", ""), mobile = p.getOrDefault("Mobile", "");
        if (blank(p, "Fullname", "Fa_Name", "socialCode", "Mobile")) {
            return reg("key4", false, "همه موارد را وارد کنید");
        }
        if (!socialCode.matches("\\d{10}") || !mobile.matches("09\\d{9}")) {
            return reg("key4", false, "کد ملی یا شماره موبایل درست نیست");
        }
        if (users.containsKey(socialCode) && users.get(socialCode).active) {
            return reg("key4", false, "این کد ملی قبلا ثبت شده است");
        }
        User user = new User();
        user.name = p.get("Fullname");
        user.fatherName = p.get("Fa_Name");
        user.mobile = mobile;
        user.email = p.getOrDefault("Email", "");
        users.put(socialCode, user);
        return reg("key4", true, "مرحله اول ثبت نام انجام شد");
    }

    static String registerP2(Map<String, String> p) {
        User user = find(p.get("socialCode"), p.get("mobile"));
        String[] subcity = record("subcity", p.get("subcity_id"));
        String[] city = record("city", p.get("city_id"));
        if (user == null || user.active) {
            return point(false, "کاربری با این مشخصات در انتظار ثبت نام نیست");
        }
        if (subcity == null || city == null || !subcity[2].equals(city[1]) || !city[2].equals(p.get("state_id"))) {
            return point(false, "استان، شهر و منطقه را انتخاب کنید");
        }
        if (blank(p, "street", "pelak")) {
            return point(false, "خیابان و پلاک را وارد کنید");
        }
        try {
            user.latitude = Double.parseDouble(p.get("latitude"));
            user.longitude = Double.parseDouble(p.get("longitude"));
        } catch (RuntimeException e) {
            return point(false, "موقعیت خود را روی نقشه مشخص نمایید");
        }
        user.subcity = Integer.parseInt(subcity[1]);
        user.street = p.get("street");
        user.alley = p.getOrDefault("alley", "");
        user.pelak = p.get("pelak");
        sendCode(user);
        return point(true, "آدرس ثبت شد");
    }

    static String newActiveCode(Map<String, String> p) {
        User user = find(p.get("socialCode"), p.get("mobile"));
        if (user == null || user.active || user.code == null) {
            return reg("key19", false, "کاربری با این مشخصات در انتظار فعال سازی نیست");
        }
        sendCode(user);
        return reg("key19", true, "کد فعال سازی دوباره پیامک شد");
    }

    static String activeCode(Map<String, String> p) {
        User user = find(p.get("socialCode"), p.get("mobile"));
        if (user == null || user.active || user.code == null || !user.code.equals(p.get("pincode"))) {
            return reg("key11", false, "کد فعال سازی اشتباه است");
        }
        user.active = true;
        sendPassword(user);
        return reg("key11", true, "حساب شما فعال شد");
    }

    static String login(Map<String, String> p) {
        User user = users.get(p.getOrDefault("username2", ""));
        boolean ok = user != null && user.active && user.password.equals(p.get("password2"));
        return "{\"key1\":{\"Login_res\":" + (ok ? 1 : 0) + ",\"Login_msg\":" + quote(ok ? "خوش آمدید" : "کد ملی یا رمز عبور اشتباه است") + "}}";
    }

    static String forgetPass(Map<String, String> p) {
        User user = find(p.get("socialcode"), p.get("mobile"));
        if (user == null || !user.active) {
            return reg("key14", false, "کاربری با این کد ملی و موبایل یافت نشد");
        }
        sendPassword(user);
        return reg("key14", true, "رمز جدید پیامک شد");
    }

    static User find(String socialCode, String mobile) {
        User user = socialCode == null ? null : users.get(socialCode);
        return user != null && user.mobile.equals(mobile) ? user : null;
    }

    static void sendCode(User user) {
        user.code = String.valueOf(10000 + random.nextInt(90000));
        System.out.println("SMS to " + user.mobile + ": کد فعال سازی " + user.code);
    }

    static void sendPassword(User user) {
        user.password = String.valueOf(100000 + random.nextInt(900000));
        System.out.println("SMS to " + user.mobile + ": رمز عبور " + user.password);
    }

    static boolean blank(Map<String, String> p, String... names) {
        for (String name : names) {
            if (p.getOrDefault(name, "").isBlank()) {
                return true;
            }
        }
        return false;
    }

    static String[] record(String kind, String id) {
        for (String[] record : data) {
            if (record[0].equals(kind) && record[1].equals(id)) {
                return record;
            }
        }
        return null;
    }

    static String reg(String key, boolean ok, String message) {
        return "{\"" + key + "\":{\"Reg_res\":" + (ok ? 1 : 0) + ",\"Reg_msg\":" + quote(message) + "}}";
    }

    static String point(boolean ok, String message) {
        String points = ok ? record("point", "register")[2] : "0";
        return reg("key10", ok, message).replace("}}", ",\"Register_point\":" + points + "}}");
    }

    // the records of a kind (with a parent id: those whose second field is it), named fields after the kind's own;
    // fields named *_id are numbers
    static String list(String key, String kind, String parent, String... names) {
        StringJoiner items = new StringJoiner(",", "{\"" + key + "\":[", "]}");
        for (String[] record : data) {
            if (record[0].equals(kind) && (parent == null || record[2].equals(parent))) {
                StringJoiner item = new StringJoiner(",", "{", "}");
                for (int i = 0, field = 1; i < names.length; i++, field++) {
                    if (parent != null && field == 2) {
                        field++;
                    }
                    item.add(quote(names[i]) + ":" + (names[i].endsWith("_id") ? record[field] : quote(record[field])));
                }
                items.add(item.toString());
            }
        }
        return items.toString();
    }

    static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < ' ') {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }

    static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
