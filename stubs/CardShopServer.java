package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's two servers, which cannot be had here: the account host (login.php,
 * register.php) and the card shop (data.php, buy.php, upload/). A small working shop kept in
 * memory: accounts, sessions, a catalogue with stock, purchases, and a placeholder image for each
 * picture name. Start it with: java stubs/CardShopServer.java [port] [balance of a new account]
 */
public class CardShopServer {
    static final SecureRandom RANDOM = new SecureRandom();

    static class Account {
        String phone, pwd, name, token, key;
        long balance;
        List<String> purchases = new ArrayList<>();
    }

    static class Card {
        String category, name, img, nameEn, nameEn2, info, priceEn;
        long price;
        Deque<String> stock = new ArrayDeque<>();
    }

    final HttpServer server;
    final long newBalance;
    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, Account> sessions = new HashMap<>();
    final Map<String, String> categories = new LinkedHashMap<>();
    final List<Card> cards = new ArrayList<>();

    public CardShopServer(int port, long newBalance) throws IOException {
        this.newBalance = newBalance;
        card("Zain", "Zain 5000", 5000, "Zain top-up", "Dial *101*code# to top up", 3);
        card("Zain", "Zain 10000", 10000, "Zain top-up", "Dial *101*code# to top up", 3);
        card("Asiacell", "Asiacell 5000", 5000, "Asiacell top-up", "Dial *133*code# to top up", 3);
        card("PUBG", "PUBG 60 UC", 1500, "PUBG Mobile", "Redeem at midasbuy", 3);
        card("Steam", "Steam 20 USD", 30000, "Steam wallet", "Redeem in the Steam client", 0);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    void card(String category, String name, long price, String nameEn, String info, int stock) {
        categories.putIfAbsent(category, category.toLowerCase() + ".png");
        Card card = new Card();
        card.category = category;
        card.name = name;
        card.img = categories.get(category);
        card.price = price;
        card.nameEn = nameEn;
        card.nameEn2 = name;
        card.info = info;
        card.priceEn = String.format("%,d IQD", price);
        for (int i = 0; i < stock; i++) {
            card.stock.add(String.valueOf(10000000000000L + (RANDOM.nextLong() & Long.MAX_VALUE) % 90000000000000L));
        }
        cards.add(card);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> in = form(exchange.getRequestURI().getRawQuery());
        in.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String reply = path.equals("/api/login.php") ? login(in)
                : path.equals("/api/register.php") ? register(in)
                : path.equals("/api/data.php") ? data(in, sessions.get(in.get("token")))
                : path.equals("/api/buy.php") ? buy(in) : null;
        byte[] body = reply != null ? reply.getBytes(StandardCharsets.UTF_8)
                : path.startsWith("/api/upload/") ? image(path.substring("/api/upload/".length())) : null;
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", reply != null ? "application/json; charset=utf-8" : "image/png");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public String register(Map<String, String> in) {
        String phone = in.getOrDefault("phone", ""), pwd = in.getOrDefault("pwd", "");
        if (phone.isEmpty() || pwd.isEmpty()) {
            return json("status", "Phone and password are required");
        }
        if (accounts.containsKey(phone)) {
            return json("status", "This phone is already registered");
        }
        Account account = new Account();
        account.phone = phone;
        account.pwd = pwd;
        account.name = "Agent " + phone;
        account.balance = newBalance;
        accounts.put(phone, account);
        return session(account);
    }

    public String login(Map<String, String> in) {
        Account account = accounts.get(in.getOrDefault("phone", ""));
        if (account == null || !account.pwd.equals(in.get("pwd"))) {
            return json("status", "Wrong phone or password");
        }
        return session(account);
    }

    // A new token and key replace the account's old ones, which stop working.
    String session(Account account) {
        sessions.remove(account.token);
        account.token = secret();
        account.key = secret();
        sessions.put(account.token, account);
        return json("status", "2", "name", account.name, "phone", account.phone, "balance", String.valueOf(account.balance),
                "img", "profile.png", "key", account.key, "token", account.token);
    }

    String data(Map<String, String> in, Account account) {
        String loggedOut = "[" + json("status", "incorrect login details") + "," + json("message", "Please log in again") + "]";
        String expired = "[" + json("status", "1", "message", "Please log in again") + "]";
        List<String> rows = new ArrayList<>();
        if (in.containsKey("Home")) {
            if (account == null) {
                return loggedOut;
            }
            int id = 0;
            for (Map.Entry<String, String> category : categories.entrySet()) {
                rows.add(json("status", "1", "id", String.valueOf(++id), "img", category.getValue(), "name", category.getKey()));
            }
        } else if (in.containsKey("MyProfile")) {
            if (account == null) {
                return expired;
            }
            rows.add(json("status", "2", "Home_nav", "Home", "MyCards_nav", "My cards", "Settings_nav", "Settings",
                    "Home_title", "Card shop", "Cards_title", "Cards", "MyCards_title", "My cards",
                    "Balance", String.valueOf(account.balance)));
        } else if (in.containsKey("Cards")) {
            if (account == null) {
                return loggedOut;
            }
            for (Card card : cards) {
                if (card.category.equals(in.get("Cards"))) {
                    rows.add(json("status", "1", "name", card.name, "price", String.valueOf(card.price), "img", card.img,
                            "count", String.valueOf(card.stock.size())));
                }
            }
            if (rows.isEmpty()) {
                rows.add(json("status", "No such category"));
            }
        } else if (in.containsKey("MyCards")) {
            if (account == null) {
                return expired;
            }
            rows.addAll(account.purchases);
        }
        return "[" + String.join(",", rows) + "]";
    }

    String buy(Map<String, String> in) {
        Account account = sessions.get(in.get("token"));
        if (account == null || !account.key.equals(in.get("key"))) {
            return "[" + json("status", "1", "message", "Your session has ended, please log in again") + "]";
        }
        Card card = null;
        for (Card each : cards) {
            if (each.name.equals(in.get("card_name"))) {
                card = each;
            }
        }
        String error = card == null ? "5 No such card"
                : card.stock.isEmpty() ? "4 This card is out of stock"
                : account.balance < card.price ? "3 Your balance is too low for this card" : null;
        if (error != null) {
            return "[" + json("status", error.substring(0, 1)) + "," + json("message", error.substring(2)) + "]";
        }
        account.balance -= card.price;
        account.purchases.add(json("id", String.valueOf(account.purchases.size() + 1), "card", card.name,
                "price", String.valueOf(card.price), "date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
                "name_en", card.nameEn, "name_en2", card.nameEn2, "info", card.info, "price_en", card.priceEn,
                "agent", account.name, "img", card.img, "number_card", card.stock.poll()));
        String message = "You bought " + card.name;
        session(account);
        return "[" + json("status", "2", "token", account.token, "key", account.key,
                "balance", String.valueOf(account.balance), "message", message) + "]";
    }

    // One solid disc on a clear ground, in a colour of the picture's own name.
    static byte[] image(String name) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.7f, 0.8f));
        g.fillOval(8, 8, 80, 80);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    static String secret() {
        return String.format("%016x", RANDOM.nextLong());
    }

    static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    // A JSON object of string values, from names and values in turn.
    static String json(String... pairs) {
        StringJoiner object = new StringJoiner(",", "{", "}");
        for (int i = 0; i < pairs.length; i += 2) {
            object.add(quote(pairs[i]) + ":" + quote(pairs[i + 1]));
        }
        return object.toString();
    }

    static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        CardShopServer shop = new CardShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Long.parseLong(args[1]) : 25000);
        System.out.println("Card shop stand-in on http://127.0.0.1:" + shop.port());
    }
}
