/*
 * Stand-in for the utility back-end the app talks to: the SOAP services (Auth/Activate, ihd2.asmx, the V3 stack's
 * /soap/mdm and /soap/api, MobileAlerts and push Alerts) and the plain HTTP(S) resources (outage map feed, bill PDFs,
 * utility logos, payment/add-account/web UI pages). JDK only; answers from seed.xml, kept in memory while it runs.
 */
package com.galnozo.myusage.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public final class StubServer {
    static final String ENV11 = "http://schemas.xmlsoap.org/soap/envelope/", PW = "changeit";
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final Set<String> SOAP_PATHS = Set.of("/api/prod/3/Auth", "/ws/ihd2.asmx", "/soap/mdm/ihd", "/soap/mdm/",
            "/soap/api", "/soap/", "/api/prod/3/MobileAlerts", "/api/prod/3/Alerts");
    static final String PAY = "https://www.myusage.com", MAP = "https://www.meterportal.example";
    /** The add-funds page: the app opens it in its own web view only on a payments host. */
    static final String PAY_HOST = "https://www.myusagepayments.example";
    static final String KEY = "stubserver.running";
    /** Each contact method's default time window: sent with the alert types, and given to a subscription created without times. */
    static final String DEFAULT_FROM = "08:00", DEFAULT_TO = "20:00";
    static Element db;
    /** The SOAP path of the request being dispatched: the V3 stack's /soap/api or the legacy services. */
    static String endpoint;

    static final class Fault extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fault(String m) { super(m); }
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    /**
     * Starts both listeners (idempotent, also across class loaders such as Robolectric's sandboxes: the running
     * instance is kept in the system properties); returns once they accept connections. Data is reloaded from the seed.
     */
    public static void start() throws Exception {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(KEY) != null) return;
            db = load();
            SSLContext tls = tls();
            // Any loopback address (-Dstubserver.address), so that several checkouts can each run their own server.
            String address = System.getProperty("stubserver.address", "127.0.0.1");
            HttpServer h = HttpServer.create(new InetSocketAddress(address, Integer.getInteger("stubserver.httpPort", 80)), 64);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(address, Integer.getInteger("stubserver.httpsPort", 443)), 64);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            for (HttpServer x : List.of(h, s)) {
                x.createContext("/", StubServer::handle);
                x.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
                x.start();
            }
            // The hosts file the app's JVM uses (-Djdk.net.hosts.file): the app's hosts at this server's address.
            Files.writeString(path("stubserver.dir", "target/stubserver").resolve("hosts"),
                    Files.readString(path("stubserver.hosts", "stubs/server/hosts")).replace("127.0.0.1", address));
            System.getProperties().put(KEY, (Runnable) () -> { h.stop(0); s.stop(0); });
            System.out.println("stub server ready: http " + h.getAddress() + ", https " + s.getAddress());
        }
    }

    public static void stop() {
        synchronized (System.getProperties()) {
            Object r = System.getProperties().remove(KEY);
            if (r != null) ((Runnable) r).run();
        }
    }

    // ---------------------------------------------------------------- set-up: seed, hosts, key pair

    static Path path(String prop, String def) { return Paths.get(System.getProperty(prop, def)).toAbsolutePath(); }

    static Element load() throws Exception {
        Path f = path("stubserver.seed", "stubs/server/com/galnozo/myusage/stubserver/seed.xml");
        InputStream in = Files.exists(f) ? Files.newInputStream(f) : StubServer.class.getResourceAsStream("seed.xml");
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        LocalDateTime now = LocalDateTime.now().withNano(0);
        for (Element e : desc(root, null)) {
            if (!e.hasAttribute("daysAgo")) continue;
            e.setAttribute(e.getTagName().equals("payment") ? "Posted" : "DateTime",
                    now.minusDays(Long.parseLong(e.getAttribute("daysAgo"))).withHour(9).withMinute(30).withSecond(0).format(TS));
            e.removeAttribute("daysAgo");
        }
        return root;
    }

    static List<String> hosts() throws IOException {
        Set<String> names = new LinkedHashSet<>();
        for (String line : Files.readAllLines(path("stubserver.hosts", "stubs/server/hosts"))) {
            String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < w.length; i++) names.add(w[i]);
        }
        return new ArrayList<>(names);
    }

    /** Key pair for every host of the hosts file, made by keytool into target/stubserver, with the app's trust store. */
    static SSLContext tls() throws Exception {
        Path dir = path("stubserver.dir", "target/stubserver"), ks = dir.resolve("server.p12"), ts = dir.resolve("truststore.p12");
        Path hostsFile = path("stubserver.hosts", "stubs/server/hosts");
        if (!Files.exists(ks) || !Files.exists(ts) || Files.getLastModifiedTime(ks).compareTo(Files.getLastModifiedTime(hostsFile)) < 0) {
            Files.createDirectories(dir);
            Files.deleteIfExists(ks);
            Files.deleteIfExists(ts);
            List<String> names = hosts();
            String san = "SAN=ip:127.0.0.1";
            for (String n : names) san += ",dns:" + n;
            Path cer = dir.resolve("server.cer");
            keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + names.get(0), "-ext", san, "-keystore", ks.toString(), "-storetype", "PKCS12",
                    "-storepass", PW, "-keypass", PW);
            keytool("-exportcert", "-alias", "stub", "-keystore", ks.toString(), "-storepass", PW, "-file", cer.toString());
            keytool("-J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE", "-J-Dkeystore.pkcs12.macAlgorithm=NONE", "-importcert", "-noprompt", "-alias", "stub", "-file", cer.toString(), "-keystore", ts.toString(),
                    "-storetype", "PKCS12", "-storepass", PW);
        }
        KeyStore k = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ks)) { k.load(in, PW.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(k, PW.toCharArray());
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(kmf.getKeyManagers(), null, null);
        return c;
    }

    static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool"));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    // ---------------------------------------------------------------- XML helpers

    static String ln(Node n) { return n.getLocalName() != null ? n.getLocalName() : n.getNodeName().replaceFirst(".*:", ""); }

    static List<Element> kids(Element e, String tag) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (tag == null || tag.equals(ln(n)))) l.add((Element) n);
        return l;
    }

    static List<Element> desc(Element e, String tag) {
        List<Element> l = new ArrayList<>();
        for (Element k : kids(e, null)) {
            if (tag == null || tag.equals(ln(k))) l.add(k);
            l.addAll(desc(k, tag));
        }
        return l;
    }

    static Element first(Element e, String tag) { List<Element> l = desc(e, tag); return l.isEmpty() ? null : l.get(0); }

    static String at(Element e, String n) { return e == null ? "" : e.getAttribute(n); }

    static double num(Element e, String n, double def) { return e.hasAttribute(n) ? Double.parseDouble(e.getAttribute(n)) : def; }

    static Map<String, String> attrs(Element e) {
        Map<String, String> m = new LinkedHashMap<>();
        NamedNodeMap a = e.getAttributes();
        for (int i = 0; i < a.getLength(); i++) m.put(a.item(i).getNodeName(), a.item(i).getNodeValue());
        return m;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** An element; with no inner content it is written self-closing (ksoap2 then reads it as a SoapObject). */
    static String el(String tag, String inner, Map<String, String> attrs) {
        StringBuilder b = new StringBuilder("<").append(tag);
        attrs.forEach((k, v) -> b.append(' ').append(k).append("=\"").append(esc(v)).append('"'));
        return inner.isEmpty() ? b.append("/>").toString() : b.append('>').append(inner).append("</").append(tag).append('>').toString();
    }

    static String el(String tag, String inner, String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put(kv[i], kv[i + 1]);
        return el(tag, inner, m);
    }

    static String tx(String tag, String text) { return "<" + tag + ">" + esc(text) + "</" + tag + ">"; }

    static String f2(double d) { return String.format(Locale.US, "%.2f", d); }

    static Element add(Element parent, String tag, Map<String, String> attrs) {
        Element e = parent.getOwnerDocument().createElement(tag);
        attrs.forEach(e::setAttribute);
        parent.appendChild(e);
        return e;
    }

    // ---------------------------------------------------------------- look-ups by token / ids

    static String need(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.isEmpty()) throw new Fault("Missing field: " + k);
        return v;
    }

    static Element device(Map<String, String> p) {
        String t = need(p, "token");
        for (Element u : desc(db, "utility")) if (t.equals(at(u, "token"))) return u;
        throw new Fault("Invalid or expired token");
    }

    static Element account(Element dev, Map<String, String> p) {
        String id = need(p, "AccountID");
        for (Element a : kids(dev, "account")) if (id.equals(at(a, "AccountID"))) return a;
        throw new Fault("Unknown AccountID " + id);
    }

    static Element alertAccount(Map<String, String> p) {
        String t = need(p, "token");
        for (Element a : desc(db, "account")) if (t.equals(at(a, "alert"))) return a;
        throw new Fault("Invalid or expired token");
    }

    static Element meter(Element dev, String id) {
        for (Element m : desc(dev, "meter")) if (id.equals(at(m, "PAMSMeterID")) || id.equals(at(m, "MeterID"))) return m;
        throw new Fault("Unknown meter " + id);
    }

    static Element anyAccount(String id) {
        for (Element a : desc(db, "account")) if (id.equals(at(a, "AccountID"))) return a;
        return null;
    }

    // ---------------------------------------------------------------- usage, money

    static double temp(LocalDate d, int h) {
        double season = -Math.cos(2 * Math.PI * (d.getDayOfYear() - 15) / 365.0);
        return Math.round(num(db, "tempMean", 65) + num(db, "tempSwing", 15) * season + 7 * Math.sin(2 * Math.PI * (h - 9) / 24.0)
                + Math.floorMod(d.toEpochDay() * 37 + 11, 9) - 4);
    }

    static double use(Element m, LocalDate d, int h) {
        LocalDateTime now = LocalDateTime.now();
        if (d.isAfter(now.toLocalDate()) || d.equals(now.toLocalDate()) && h > now.getHour()) return 0;
        String[] shape = (m.hasAttribute("shape") ? at(m, "shape") : at(db, "shape")).trim().split("\\s+");
        double w = 1 + 0.02 * Math.abs(temp(d, h) - 68) + 0.05 * (Math.floorMod(d.toEpochDay() * 13 + h, 7) - 3) / 3;
        return Math.round(num(m, "scale", 1) * Double.parseDouble(shape[h]) * w * 100) / 100.0;
    }

    static double dayUse(Element m, LocalDate d) {
        double s = 0;
        for (int h = 0; h < 24; h++) s += use(m, d, h);
        return s;
    }

    static double rate(Element m) { return num(m, "rate", num(db, "rate", 0.12)); }

    /** usage of the first meter, usage charge of all meters, misc, tax, total for one day */
    static double[] day(Element a, LocalDate d) {
        List<Element> ms = kids(a, "meter");
        double charge = 0;
        for (Element m : ms) charge += dayUse(m, d) * rate(m);
        double misc = d.isAfter(LocalDate.now()) ? 0 : num(db, "fixed", 0.5), tax = (charge + misc) * num(db, "tax", 0.07);
        return new double[] {ms.isEmpty() ? 0 : dayUse(ms.get(0), d), charge, misc, tax, charge + misc + tax};
    }

    static double paid(Element a, LocalDate d) {
        double s = 0;
        for (Element p : kids(a, "payment")) if (LocalDateTime.parse(at(p, "Posted"), TS).toLocalDate().equals(d)) s += num(p, "Amount", 0);
        return s;
    }

    static boolean prepaid(Element a) { return "true".equals(at(a, "IsPrepaid")); }

    static LocalDate ledgerStart() { return LocalDate.now().minusDays(60); }

    /** prepaid: credit left; postpaid: amount owed; over the days before {@code upto} */
    static double balance(Element a, LocalDate upto) {
        double b = num(a, "open", 0);
        for (LocalDate d = ledgerStart(); d.isBefore(upto); d = d.plusDays(1)) b += (prepaid(a) ? 1 : -1) * (paid(a, d) - day(a, d)[4]);
        return b;
    }

    static double total(Element a, LocalDate from, LocalDate to) {
        double s = 0;
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) s += day(a, d)[4];
        return s;
    }

    // ---------------------------------------------------------------- GetAccount

    static String accountXml(Element dev, Element a) {
        String id = at(a, "AccountID"), util = at(dev, "code"), tok = at(a, "alert");
        LocalDate today = LocalDate.now(), month = today.withDayOfMonth(1);
        boolean pre = prepaid(a);
        double bal = balance(a, today.plusDays(1));
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : List.of("DisplayUsageInDollars", "DisplayTemperature", "DisplayPayment", "DisplayOutage", "DisplayHourly",
                "DisplayRate", "OutageElectricExtraInfo", "DisplayBillData", "DisplayAutoPay", "eBillScreenEnabled", "eBillScreenEnableBoth"))
            m.put(k, "true");
        m.putAll(Map.of("DisplayTemperatureBy", "F", "AlertVersion", "3", "OutageWaterSelect", "false", "OutageGasSelect", "false",
                "eBillPrintDisable", "false", "UtilityRef", util, "AccountStatus", "Active", "IsPrimary", "true", "Language", "en-us"));
        m.put("OutageURL", MAP + "/outage/" + util + "/");
        m.put("DisplayOutageMapURL", MAP + "/outage/" + util + "/");
        m.put("RetailPaymentURL", PAY + "/retail/" + id);
        m.put("AlertToken", tok);
        m.put("MUStackToken", tok);
        for (String k : List.of("MUHomePath", "MUHistoryPath", "MUAlertsPath", "MUAlertHistoryPath", "MUPaymentHistoryPath"))
            m.put(k, k.substring(2, k.length() - 4).toLowerCase(Locale.US));
        for (String k : List.of("isMigrated", "migratePlayStoreUrl", "migrateAppStoreUrl", "migrateIconUrl", "migrateForceBy",
                "migrateMessage", "migrateAppName", "successMigrateMessage", "successMigrateLogoutMessage"))
            m.put(k, k.equals("isMigrated") ? "false" : "");
        attrs(a).forEach((k, v) -> { if (!Set.of("open", "alert", "msg").contains(k)) m.put(k, v); });
        StringBuilder bills = new StringBuilder(), tx = new StringBuilder(), usages = new StringBuilder(), meters = new StringBuilder(), alerts = new StringBuilder();
        LocalDate due = today;
        double last = 0;
        if (!pre) for (int k = 3; k >= 1; k--) {
            LocalDate from = month.minusMonths(k), to = from.plusMonths(1).minusDays(1);
            due = to.plusDays(21);
            last = total(a, from, to);
            bills.append(el("Bill", "", "BillDate", to.plusDays(1).atStartOfDay().format(TS), "DueDate", due.atStartOfDay().format(TS),
                    "BillTotal", f2(last), "PDFURL", PAY + "/bills/" + id + "/" + from.toString().substring(0, 7) + ".pdf"));
        }
        double running = balance(a, today.minusDays(29)), sign = pre ? 1 : -1;
        for (LocalDate d = today.minusDays(29); !d.isAfter(today); d = d.plusDays(1)) {
            double[] v = day(a, d);
            double p = paid(a, d), t = 0;
            running += sign * (p - v[4]);
            for (int h = 0; h < 24; h++) t += temp(d, h);
            tx.append(el("Transaction", "", "Day", d.atStartOfDay().format(TS), "Temperature", String.valueOf(Math.round(t / 24)),
                    "UsageAmount", String.valueOf(Math.round(v[0])), "UsageRate", String.valueOf(rate(kids(a, "meter").get(0))),
                    "UsageTotal", f2(v[1]), "MiscTotal", f2(v[2]), "Tax", f2(v[3]), "Total", f2(v[4]), "PaymentTotal", f2(p), "Balance", f2(pre ? -running : running)));
        }
        for (Element mt : kids(a, "meter")) {
            Map<String, String> ma = new LinkedHashMap<>();
            for (String k : List.of("PAMSMeterID", "MeterID", "Service", "UOM", "LocationLat", "LocationLon"))
                if (mt.hasAttribute(k)) ma.put(k, at(mt, k));
            ma.put("Status", mt.hasAttribute("Status") ? at(mt, "Status") : "Active");
            meters.append(el("Meter", "", ma));
            double reading = num(mt, "reading", 10000);
            for (LocalDate from = month.minusMonths(2), to = from; !from.isAfter(today); from = from.plusDays(1), to = from) {
                double amount = 0, tsum = 0, hi = -999, lo = 999, cdd = 0, hdd = 0;
                for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
                    double dt = 0;
                    for (int h = 0; h < 24; h++) { double t = temp(d, h); dt += t; hi = Math.max(hi, t); lo = Math.min(lo, t); }
                    amount += dayUse(mt, d);
                    tsum += dt;
                    cdd += Math.max(0, dt / 24 - 65);
                    hdd += Math.max(0, 65 - dt / 24);
                }
                reading += amount;
                long n = to.toEpochDay() - from.toEpochDay() + 1;
                usages.append(el("Usage", "", "PAMSMeterID", at(mt, "PAMSMeterID"), "Create", to.atStartOfDay().format(TS),
                        "From", from.atStartOfDay().format(TS), "To", to.atStartOfDay().format(TS), "UsageReading", String.valueOf(Math.round(reading)),
                        "UsageAmount", String.valueOf(Math.round(amount)), "UsageRate", String.valueOf(rate(mt)), "UsageTotal", f2(amount),
                        "TemperatureAvg", f2(tsum / n / 24), "TemperatureHigh", f2(hi), "TemperatureLow", f2(lo), "TemperatureCDD", f2(cdd), "TemperatureHDD", f2(hdd)));
            }
        }
        StringBuilder orders = new StringBuilder();
        for (Element o : kids(a, "order")) {
            Map<String, String> om = new LinkedHashMap<>(Map.of("PAMSMeterID", at(kids(a, "meter").get(0), "PAMSMeterID"), "Type", at(o, "Type"),
                    "Create", at(o, "DateTime"), "Status", at(o, "Status")));
            if (at(o, "Status").equals("Completed")) om.put("Complete", at(o, "DateTime"));
            orders.append(el("Order", "", om));
        }
        for (Element h : kids(a, "history"))
            alerts.append(el("Alert", "", "Type", at(h, "AlertType"), "To", at(h, "Destination"), "Status", at(h, "Status"), "Complete", at(h, "DateTime")));
        double toDate = total(a, month, today), avg = total(a, today.minusDays(7), today.minusDays(1)) / 7;
        double projected = toDate / today.getDayOfMonth() * today.lengthOfMonth();
        m.put("Balance", f2(bal));
        m.put("CISBalance", f2(bal));
        m.put("UnpaidBalance", f2(pre ? 0 : Math.max(0, bal)));
        m.put("CISCurrentCharges", f2(last));
        m.put("CISPastDue", f2(pre ? 0 : Math.max(0, bal - last - toDate)));
        m.put("RecoveryPercent", "0");
        m.put("DaysLeft", String.valueOf(pre ? Math.max(0, (long) (bal / avg)) : Math.max(0, due.toEpochDay() - today.toEpochDay())));
        m.put("EstBillToDate", f2(toDate));
        m.put("EstBillLow", f2(projected * 0.9));
        m.put("EstBillHigh", f2(projected * 1.1));
        m.put("DueDate", due.atStartOfDay().format(TS));
        String msg = a.hasAttribute("msg") ? tx("Message", at(a, "msg")) : "";
        return el("Account", el("Meters", meters.toString()) + el("Orders", orders.toString()) + el("Transactions", tx.toString()) + el("Usages", usages.toString())
                + el("Alerts", alerts.toString()) + el("Messages", msg) + el("Bills", bills.toString()), m);
    }

    // ---------------------------------------------------------------- SOAP

    static Map<String, String> params(Element op) {
        Map<String, String> p = new LinkedHashMap<>();
        for (Element k : kids(op, null)) if (kids(k, null).isEmpty()) p.put(ln(k), k.getTextContent().trim());
        return p;
    }

    static String result(String op, String inner) { return el(op + "Result", inner); }

    static String dispatch(String op, Element req, Map<String, String> p) {
        switch (op) {
            case "Activate": return activate(first(req, "User"));
            case "GetAccount": {
                StringBuilder b = new StringBuilder();
                Element dev = device(p);
                for (Element a : kids(dev, "account")) b.append(accountXml(dev, a));
                return result(op, el("Accounts", b.toString()));
            }
            case "GetIntervalData": return intervals(p);
            case "GetPaymentData": {
                Element a = account(device(p), p);
                List<Element> ps = kids(a, "payment");
                ps.sort((x, y) -> at(y, "Posted").compareTo(at(x, "Posted")));
                StringBuilder b = new StringBuilder();
                for (Element x : ps) b.append(el("Payment", "", "Posted", at(x, "Posted"), "Amount", at(x, "Amount")));
                return result(op, el("Payments", b.toString()));
            }
            case "GetPaymentURL": return result(op, esc(PAY_HOST + "/pay/" + at(account(device(p), p), "AccountID")));
            case "GetPaymentURL2": return result(op, esc(PAY + "/autopay/" + at(account(device(p), p), "AccountID")));
            case "GetEbillData": {
                need(p, "DeviceName");
                // stored as the app sends them (true/false, Y/N); read back as the codes the app reads (1/0)
                Map<String, String> m = attrs(kids(account(device(p), p), "ebill").get(0));
                for (String k : List.of("eBillEnabled", "Print", "eBillPushEnabled")) m.put(k, List.of("true", "Y").contains(m.get(k)) ? "1" : "0");
                return el(op + "Result", "", m);
            }
            case "UpdateEbillData": {
                Element e = kids(account(device(p), p), "ebill").get(0);
                for (String k : List.of("eBillEnabled", "Print", "eBillPushEnabled")) need(p, k);
                if ("true".equals(p.get("eBillEnabled")) && !p.getOrDefault("eBillEmail", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                    return result(op, "false");
                for (String k : List.of("eBillEnabled", "eBillEmail", "Print", "eBillPushEnabled", "eBillPushDevice"))
                    e.setAttribute(k, p.getOrDefault(k, ""));
                return result(op, "true");
            }
            case "ReportOutageV2": {
                Element dev = device(p), m = meter(dev, need(p, "PAMSMeterID"));
                add((Element) m.getParentNode(), "report", Map.of("meter", at(m, "PAMSMeterID"), "Comment", p.getOrDefault("Comment", ""),
                        "picture", String.valueOf(p.getOrDefault("Picture", "").length()), "time", LocalDateTime.now().withNano(0).format(TS)));
                return "<" + op + "Result xsi:type=\"xsd:string\">Success</" + op + "Result>";
            }
            case "PushRegister": case "PushUnRegister": {
                List<Element> as = new ArrayList<>();
                for (Element a : desc(db, "account")) if (at(a, "alert").equals(p.get("token"))) as.add(a);
                if (as.isEmpty()) as = kids(device(p), "account");
                // the V3 stack registers its own accounts (its /soap/api), the legacy Alerts service the others
                for (Element a : as) if (at((Element) a.getParentNode(), "stack").startsWith("https") != endpoint.equals("/soap/api")) throw new Fault("Invalid or expired token");
                for (Element a : as) push(op, a, p);
                return result(op, "success");
            }
            case "GetAddAccountURL": device(p); return result(op, esc(MAP + "/addaccount/" + p.get("token")));
            case "UpdateConsumerRating": return rating(first(req, "User"));
            case "GetAlertType": alertAccount(p); return result(op, alertTypes());
            case "GetSubscription": return result(op, subscriptions(alertAccount(p)));
            case "GetContact": {
                StringBuilder b = new StringBuilder();
                for (Element c : kids(alertAccount(p), "contact")) { Map<String, String> m = attrs(c); m.remove("DeviceId"); b.append(el("Contact", "", m)); }
                return result(op, b.toString());
            }
            case "GetAlertHistory": return result(op, history(alertAccount(p), first(req, "Filter")));
            case "CreateSubscription": case "EditSubscription": case "DeleteSubscription": return result(op, subscription(op, alertAccount(p), req));
            case "CreateContact": case "EditContact": case "DeleteContact": return result(op, contact(op, alertAccount(p), first(req, "Contact")));
            default: throw new Fault("Unknown operation " + op);
        }
    }

    static String activate(Element user) {
        String name = at(user, "UserName"), pw = at(user, "Password");
        if (name.isEmpty() || pw.isEmpty())
            return result("Activate", tx("Status", "Error") + tx("Message", "UserName and Password are required") + tx("GenericMessage", "Please enter your user name and password."));
        for (Element l : kids(db, "login")) {
            if (!l.getAttribute("user").equalsIgnoreCase(name) || !pw.equals(at(l, "password"))) continue;
            if ("true".equals(at(l, "reset")))
                return result("Activate", tx("Status", "Success") + tx("ResetPasswordURL", "https://www.portal.example/password/forgot/?view=mobile&email="
                        + URLEncoder.encode(name, StandardCharsets.UTF_8)));
            StringBuilder b = new StringBuilder();
            for (Element u : kids(l, "utility"))
                b.append(el("MobileDevice", tx("Utility", at(u, "code")) + tx("StackURL", at(u, "stack")) + tx("Token", at(u, "token"))
                        + tx("ConsumerRating", at(u, "ConsumerRating"))));
            return result("Activate", tx("Status", "Success") + el("MobileDevices", b.toString()));
        }
        return result("Activate", tx("Status", "Error") + tx("Message", "Invalid user name or password") + tx("GenericMessage", "The user name or password is incorrect."));
    }

    static String intervals(Map<String, String> p) {
        Element m = meter(device(p), need(p, "PAMSMeterID"));
        String ld = need(p, "LastDay");
        LocalDate from;
        try {
            from = ld.length() > 10 ? LocalDateTime.parse(ld, TS).toLocalDate() : LocalDate.parse(ld);
        } catch (RuntimeException e) {
            throw new Fault("Bad LastDay " + ld);
        }
        StringBuilder b = new StringBuilder();
        for (LocalDate d = from; !d.isAfter(LocalDate.now()) && d.isBefore(from.plusDays(7)); d = d.plusDays(1)) {
            Map<String, String> t = new LinkedHashMap<>(), u = new LinkedHashMap<>();
            for (int h = 0; h < 24; h++) {
                t.put(String.format("Hour%02d", h), String.valueOf((long) temp(d, h)));
                u.put(String.format("I%02d", h), String.valueOf(use(m, d, h)));
            }
            b.append(el("Interval", el("Temperature", "", t) + el("IntervalData", "", u), "Day", d.atStartOfDay().format(TS)));
        }
        return result("GetIntervalData", el("Intervals", b.toString()));
    }

    /** PushRegister/PushUnRegister for one account (the token may be its alert token or the activation token). */
    static void push(String op, Element a, Map<String, String> p) {
        String dev = need(p, "DeviceId");
        for (Element e : kids(a, "push")) if (dev.equals(at(e, "DeviceId"))) a.removeChild(e);
        for (Element e : kids(a, "contact")) if (dev.equals(at(e, "DeviceId"))) a.removeChild(e);
        if (op.equals("PushRegister")) {
            String token = need(p, "PushToken");
            add(a, "push", p).removeAttribute("token");
            add(a, "contact", Map.of("Id", nextId("contact"), "Type", "Push", "Name", p.getOrDefault("DeviceName", dev), "Destination",
                    p.getOrDefault("DeviceName", dev), "PushToken", token, "DeviceId", dev, "Activated", "1", "Enabled", "1", "Editable", "1", "Stopped", "0"));
        }
    }

    static String rating(Element user) {
        String r = at(user, "Rating"), name = at(user, "UserName"), util = at(user, "UtilityCode");
        for (Element l : kids(db, "login"))
            for (Element u : kids(l, "utility"))
                if (l.getAttribute("user").equalsIgnoreCase(name) && util.equals(at(u, "code"))) {
                    if (!r.matches("[1-5]")) return result("UpdateConsumerRating", tx("Status", "Error") + tx("Message", "Rating must be 1 to 5"));
                    u.setAttribute("ConsumerRating", r);
                    return result("UpdateConsumerRating", tx("Status", "Success") + tx("Message", "Thank you for your rating"));
                }
        return result("UpdateConsumerRating", tx("Status", "Error") + tx("Message", "Unknown user or utility"));
    }

    static String nextId(String tag) {
        long max = (long) num(db, "last-" + tag, 0);
        for (Element e : desc(db, tag)) max = Math.max(max, Long.parseLong(at(e, "Id")));
        db.setAttribute("last-" + tag, String.valueOf(max + 1));
        return String.valueOf(max + 1);
    }

    static Element alertType(String id) {
        for (Element t : kids(db, "alertType")) if (at(t, "Id").equals(id)) return t;
        return null;
    }

    static String alertTypes() {
        StringBuilder b = new StringBuilder();
        for (Element t : kids(db, "alertType")) {
            StringBuilder cm = new StringBuilder();
            for (String k : List.of("Email", "Phone", "SMS", "Push"))
                cm.append(el(k, "", "DefaultFrom", DEFAULT_FROM, "DefaultTo", DEFAULT_TO, "MaxSubscription", "5"));
            String par = t.hasAttribute("pId") ? el("Parameters", el("Parameter", "", "Id", at(t, "pId"), "DataType", at(t, "pType"), "Name", at(t, "pName"),
                    "Currency", t.hasAttribute("pCurrency") ? at(t, "pCurrency") : null, "MaxThreshold", at(t, "pMax"), "MinThreshold", at(t, "pMin"))) : "";
            b.append(el("AlertType", el("ContactMethods", cm.toString()) + par, "Id", at(t, "Id"), "Name", at(t, "Name"),
                    "IsMeterSpecific", at(t, "IsMeterSpecific"), "IsTimeEditable", at(t, "IsTimeEditable")));
        }
        return b.toString();
    }

    static String subscriptions(Element a) {
        StringBuilder b = new StringBuilder();
        for (Element s : kids(a, "subscription")) {
            Map<String, String> m = new LinkedHashMap<>();
            for (String k : List.of("Id", "DefinitionId", "Name", "NotBefore", "NotAfter", "Days", "Enabled", "Default", "Editable", "DisabledReason", "ActivationNumber"))
                if (s.hasAttribute(k)) m.put(k, at(s, k));
            StringBuilder in = new StringBuilder();
            for (Element c : kids(a, "contact"))
                if (at(c, "Id").equals(at(s, "ContactId")))
                    in.append(el("Contact", "", "Id", at(c, "Id"), "Name", at(c, "Name"), "Destination", at(c, "Destination"), "Type", at(c, "Type"),
                            "Deleted", "0", "Enabled", at(c, "Enabled")));
            Element t = alertType(at(s, "DefinitionId"));
            if (t != null) {
                in.append(el("Definition", "", "Name", at(t, "Name"), "Identifier", at(t, "Name").replace(" ", ""), "Enabled", "1"));
                if (t.hasAttribute("pId")) in.append(el("Parameter", "", "Id", at(t, "pId"), "Name", at(t, "pName"), "Value", s.hasAttribute("pValue") ? at(s, "pValue") : at(t, "pMin")));
            }
            if (s.hasAttribute("MeterNumber")) in.append(el("Meter", "", "MeterNumber", at(s, "MeterNumber"), "ServiceType", at(s, "ServiceType")));
            b.append(el("Subscription", in.toString(), m));
        }
        return b.toString();
    }

    static String subscription(String op, Element a, Element req) {
        List<Element> subs = desc(req, "Subscription");
        if (subs.isEmpty()) throw new Fault("Missing field: Subscription");
        for (Element r : subs) {
            Element s = null;
            for (Element x : kids(a, "subscription"))
                if (r.hasAttribute("Id") ? at(x, "Id").equals(at(r, "Id")) : !op.startsWith("Create") && at(x, "DefinitionId").equals(at(r, "DefinitionId")) && "1".equals(at(x, "Default"))) s = x;
            if (op.startsWith("Delete")) {
                if (s == null) return el("Subscription", "", "Result", "not found");
                a.removeChild(s);
                continue;
            }
            String err = null;
            if (op.startsWith("Create") && alertType(at(r, "DefinitionId")) == null) err = "Unknown alert definition";
            else if (!op.startsWith("Create") && s == null) err = "Subscription not found";
            else if (r.hasAttribute("ContactId") && !at(r, "ContactId").isEmpty() && kids(a, "contact").stream().noneMatch(c -> at(c, "Id").equals(at(r, "ContactId"))))
                err = "Unknown contact";
            if (err != null) return el("Subscription", "", "Result", "failure", "Reason", err);
            if (s == null) s = add(a, "subscription", Map.of("Id", nextId("subscription"), "DefinitionId", at(r, "DefinitionId"),
                    "Name", at(alertType(at(r, "DefinitionId")), "Name"), "Enabled", "1", "Default", "0", "Editable", "1"));
            for (String k : List.of("Name", "Enabled", "ContactId", "NotBefore", "NotAfter", "Days"))
                if (r.hasAttribute(k)) s.setAttribute(k, at(r, k));
            Element par = first(r, "Parameter"), mt = first(r, "Meter");
            if (par != null && par.hasAttribute("Value")) s.setAttribute("pValue", at(par, "Value"));
            if (mt != null) { s.setAttribute("MeterNumber", at(mt, "MeterNumber")); s.setAttribute("ServiceType", at(mt, "ServiceType")); }
            if (op.startsWith("Create") && !s.hasAttribute("NotBefore") && !s.hasAttribute("NotAfter")) { s.setAttribute("NotBefore", DEFAULT_FROM); s.setAttribute("NotAfter", DEFAULT_TO); }
        }
        return el("Subscription", "", "Result", "success");
    }

    static String contact(String op, Element a, Element r) {
        if (r == null) throw new Fault("Missing field: Contact");
        Element c = null;
        for (Element x : kids(a, "contact")) if (at(x, "Id").equals(at(r, "Id"))) c = x;
        if (!op.startsWith("Create") && c == null) return el("Contact", "", "Result", "failure", "Reason", "Contact not found");
        if (op.startsWith("Delete")) {
            a.removeChild(c);
            return el("Contact", "", "Result", "success");
        }
        String type = r.hasAttribute("Type") ? at(r, "Type") : at(c, "Type"), dest = r.hasAttribute("Destination") ? at(r, "Destination") : at(c, "Destination");
        String err = null;
        if (!List.of("Email", "Phone", "SMS", "Push").contains(type)) err = "Unknown contact type";
        else if (at(r, "Name").trim().isEmpty()) err = "Name is required";
        else if (type.equals("Email") && !dest.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) err = "Enter a valid email address";
        else if ((type.equals("Phone") || type.equals("SMS")) && dest.replaceAll("\\D", "").length() < 10) err = "Enter a 10 digit phone number";
        if (err != null)
            return op.startsWith("Create") ? el("Contact", el("InvalidInput", tx("Name", err)), "Result", "failure", "Reason", err)
                    : el("Contact", "", "Result", "failure", "Reason", err);
        if (c == null) c = add(a, "contact", Map.of("Id", nextId("contact"), "Activated", "1", "Enabled", "1", "Editable", "1", "Stopped", "0"));
        c.setAttribute("Type", type);
        c.setAttribute("Name", at(r, "Name"));
        c.setAttribute("Destination", dest);
        if (r.hasAttribute("Enabled")) c.setAttribute("Enabled", at(r, "Enabled"));
        return el("Contact", "", "Result", "success", "Id", at(c, "Id"));
    }

    static LocalDate day(String s) {
        return s.contains("/") ? LocalDate.parse(s, DateTimeFormatter.ofPattern("M/d/yyyy")) : LocalDate.parse(s.substring(0, 10));
    }

    static String history(Element a, Element filter) {
        LocalDate from = filter == null || at(filter, "DateFrom").isEmpty() ? LocalDate.MIN : day(at(filter, "DateFrom"));
        LocalDate to = filter == null || at(filter, "DateTo").isEmpty() ? LocalDate.MAX : day(at(filter, "DateTo"));
        int count = filter == null || at(filter, "Count").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(at(filter, "Count"));
        List<Element> hs = kids(a, "history");
        hs.sort((x, y) -> at(y, "DateTime").compareTo(at(x, "DateTime")));
        StringBuilder b = new StringBuilder();
        for (Element h : hs) {
            LocalDate d = day(at(h, "DateTime"));
            if (d.isBefore(from) || d.isAfter(to) || count-- <= 0) continue;
            b.append(el("AlertHistory", "", attrs(h)));
        }
        return b.toString();
    }

    static void soap(HttpExchange x, byte[] body) throws IOException {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        String envNs = "http://www.w3.org/2003/05/soap-envelope", out;
        int status = 200;
        try {
            Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
            envNs = d.getDocumentElement().getNamespaceURI();
            Element op = kids(kids(d.getDocumentElement(), "Body").get(0), null).get(0);
            String name = ln(op), ns = op.getNamespaceURI() == null ? "" : op.getNamespaceURI();
            String res;
            synchronized (StubServer.class) { endpoint = x.getRequestURI().getPath(); res = dispatch(name, op, params(op)); }
            out = "<" + name + "Response xmlns=\"" + esc(ns) + "\">" + res + "</" + name + "Response>";
        } catch (Fault e) {
            status = 500;
            out = ENV11.equals(envNs) ? "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + esc(e.getMessage()) + "</faultstring></soap:Fault>"
                    : "<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">"
                    + esc(e.getMessage()) + "</soap:Text></soap:Reason></soap:Fault>";
        } catch (Exception e) {
            send(x, 400, "text/plain", ("Bad request: " + e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + envNs
                + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + out + "</soap:Body></soap:Envelope>";
        send(x, status, (ENV11.equals(envNs) ? "text/xml" : "application/soap+xml") + "; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- plain HTTP(S)

    static void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            byte[] body = x.getRequestBody().readAllBytes();
            if (x.getRequestMethod().equals("POST") && SOAP_PATHS.contains(path)) soap(x, body);
            else if (x.getRequestMethod().equals("POST") && path.startsWith("/v1/projects/")) firebase(x, path);
            else if (x.getRequestMethod().equals("POST") && path.equals("/remote-config")) setRemoteConfig(x, new String(body, StandardCharsets.UTF_8));
            else if (x.getRequestMethod().equals("GET")) get(x, path, query(x.getRequestURI().getRawQuery()));
            else if (x.getRequestMethod().equals("POST") && path.startsWith("/addaccount/")) get(x, path, query(new String(body, StandardCharsets.UTF_8)));
            else send(x, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(x, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            x.close();
        }
    }

    // ---------------------------------------------------------------- Firebase installations and remote config

    /** The remote config parameters the app fetches; a test sets them with POST /remote-config (name=value lines). */
    static final Map<String, String> REMOTE_CONFIG = new LinkedHashMap<>();

    static void firebase(HttpExchange x, String path) throws IOException {
        String json;
        // Any project path is accepted here, and no API key or refresh token is checked, whereas
        // the Firebase services refuse a request without a valid API key, and authTokens:generate
        // also needs the installation's refresh token in the Authorization header.
        if (path.endsWith("/installations")) {
            String fid = "f" + UUID.randomUUID().toString().replace("-", "").substring(0, 21);
            json = "{\"name\":\"" + path.substring(4) + "/" + fid + "\",\"fid\":\"" + fid + "\",\"refreshToken\":\"r-" + fid
                    + "\",\"authToken\":{\"token\":\"a-" + fid + "\",\"expiresIn\":\"604800s\"}}";
        } else if (path.endsWith("/authTokens:generate")) {
            json = "{\"token\":\"a-" + UUID.randomUUID() + "\",\"expiresIn\":\"604800s\"}";
        } else if (path.endsWith(":fetch")) {
            StringBuilder entries = new StringBuilder();
            synchronized (REMOTE_CONFIG) {
                REMOTE_CONFIG.forEach((k, v) -> entries.append(entries.length() == 0 ? "" : ",").append('"').append(k).append("\":\"")
                        .append(v.replace("\\", "\\\\").replace("\"", "\\\"")).append('"'));
            }
            json = "{\"state\":\"UPDATE\",\"entries\":{" + entries + "},\"templateVersion\":\"1\"}";
        } else {
            send(x, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(x, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    static void setRemoteConfig(HttpExchange x, String body) throws IOException {
        synchronized (REMOTE_CONFIG) {
            for (String line : body.split("\n")) {
                String[] kv = line.split("=", 2);
                if (kv.length == 2) REMOTE_CONFIG.put(kv[0].trim(), kv[1].trim());
            }
        }
        send(x, 204, "text/plain", new byte[0]);
    }

    static Map<String, String> query(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q != null) for (String kv : q.split("&")) {
            String[] p = kv.split("=", 2);
            m.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    static void send(HttpExchange x, int status, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) x.getResponseBody().write(b);
    }

    static void page(HttpExchange x, String title, String html) throws IOException {
        send(x, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static void get(HttpExchange x, String path, Map<String, String> q) throws Exception {
        String[] s = path.substring(1).split("/");
        synchronized (StubServer.class) {
            Element a = s.length > 1 ? anyAccount(s[1]) : null;
            if (s[0].equals("outage") && s.length == 3 && s[2].equals("index.php") && "get_viewer_data".equals(q.get("action"))) {
                send(x, 200, "application/json", outageJson(s[1]).getBytes(StandardCharsets.UTF_8));
            } else if (s[0].equals("bills") && a != null && s.length == 3 && s[2].matches("\\d{4}-\\d{2}\\.pdf")) {
                LocalDate from = LocalDate.parse(s[2].substring(0, 7) + "-01"), to = from.plusMonths(1).minusDays(1);
                List<String> lines = new ArrayList<>(List.of("Statement for " + at(a, "Name"), "Account " + at(a, "AccountID"), "Period " + from + " to " + to));
                for (Element m : kids(a, "meter")) {
                    double usage = 0;
                    for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) usage += dayUse(m, d);
                    lines.add(at(m, "Service") + " meter " + at(m, "MeterID") + ": " + Math.round(usage) + " " + at(m, "UOM"));
                }
                lines.add("Amount due $" + f2(total(a, from, to)) + " by " + to.plusDays(21));
                send(x, 200, "application/pdf", pdf(lines.toArray(new String[0])));
            } else if (path.startsWith("/static/images/logo/mobile/") && path.endsWith(".png")
                    && desc(db, "utility").stream().anyMatch(u -> path.endsWith("/" + at(u, "code") + ".png"))) {
                send(x, 200, "image/png", logo(path));
            } else if ((s[0].equals("pay") || s[0].equals("autopay")) && a != null) {
                String msg = "";
                if (s[0].equals("pay") && q.getOrDefault("amount", "").matches("\\d+(\\.\\d{1,2})?")) {
                    add(a, "payment", Map.of("Posted", LocalDateTime.now().withNano(0).format(TS), "Amount", f2(Double.parseDouble(q.get("amount")))));
                    msg = "<p>Payment of $" + f2(Double.parseDouble(q.get("amount"))) + " received.</p>";
                }
                page(x, (s[0].equals("pay") ? "Add funds" : "Auto-pay") + " - " + at(a, "Name"), msg + "<p>Account " + at(a, "AccountID")
                        + ", balance $" + f2(balance(a, LocalDate.now().plusDays(1))) + "</p>" + (s[0].equals("pay")
                        ? "<form><input name=\"amount\" inputmode=\"decimal\"><button>Pay</button></form>" : ""));
            } else if (s[0].equals("addaccount") && s.length == 2) {
                page(x, "Add an account", addAccount(s[1], q.getOrDefault("AccountID", ""))
                        + "<form method=\"post\"><input name=\"AccountID\" inputmode=\"numeric\"><button>Add account</button></form>");
            } else if (List.of("s", "alerts", "webui", "retail", "addaccount", "password", "register", "data_deletion", "privacy", "api").contains(s[0])) {
                page(x, a != null ? at(a, "Name") : path, "<p>" + esc(path) + "</p>");
            } else {
                send(x, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** The add-account page's form: the utility's account of that number that no login holds yet joins the token's login. */
    static String addAccount(String token, String id) {
        if (id.isEmpty()) return "";
        Element dev = device(Map.of("token", token));
        for (Element u : kids(db, "utility"))
            for (Element a : kids(u, "account"))
                if (at(u, "code").equals(at(dev, "code")) && id.equals(at(a, "AccountID"))) {
                    dev.appendChild(a);
                    return "<p>Account " + esc(id) + " added.</p>";
                }
        return "<p>No account " + esc(id) + " to add.</p>";
    }

    static String outageJson(String util) {
        StringBuilder o = new StringBuilder(), t = new StringBuilder();
        int calls = 0, lastHour = 0;
        for (Element e : kids(db, "outage")) {
            if (!util.equals(at(e, "utility"))) continue;
            calls += (int) num(e, "calls", 0);
            o.append(o.length() == 0 ? "" : ",").append(outage(num(e, "lat", 0), num(e, "lon", 0), num(e, "r", 0.01), at(e, "title"), at(e, "detail"),
                    at(e, "affected"), at(e, "crews"), at(e, "requested")));
        }
        for (Element u : desc(db, "utility")) {
            if (!util.equals(at(u, "code"))) continue;
            for (Element r : desc(u, "report")) {
                calls++;
                if (LocalDateTime.parse(at(r, "time"), TS).isAfter(LocalDateTime.now().minusHours(1))) lastHour++;
                Element m = meter(u, at(r, "meter"));
                o.append(o.length() == 0 ? "" : ",").append(outage(num(m, "LocationLat", 30.33), num(m, "LocationLon", -81.65), 0.003,
                        "Reported outage " + at(m, "MeterID"), at(r, "Comment"), "1", "0", "1"));
            }
        }
        for (Element e : kids(db, "truck"))
            if (util.equals(at(e, "utility")))
                t.append(t.length() == 0 ? "" : ",").append("{\"Lat\":").append(at(e, "Lat")).append(",\"Lon\":").append(at(e, "Lon"))
                        .append(",\"VehicleName\":").append(js(at(e, "VehicleName"))).append('}');
        return "{\"outages\":[" + o + "],\"call_summary\":{\"customer_calls\":" + calls + ",\"calls_last_hour\":" + lastHour + "},\"trucks\":[" + t + "]}";
    }

    static String outage(double lat, double lon, double r, String... fields) {
        StringBuilder b = new StringBuilder("{\"boundary\":[");
        for (int i = 0; i <= 8; i++)
            b.append(i == 0 ? "" : ",").append(String.format(Locale.US, "[%.5f,%.5f]", lat + r * Math.sin(i * Math.PI / 4), lon + r * Math.cos(i * Math.PI / 4)));
        b.append("],\"fieldvalue\":[");
        for (int i = 0; i < fields.length; i++) b.append(i == 0 ? "" : ",").append(js(fields[i]));
        return b.append("]}").toString();
    }

    static String js(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }

    /** A one-page PDF (Helvetica text) with the xref offsets computed. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 56 760 Td 22 TL");
        for (String l : lines) text.append(" (").append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        text.append(" ET");
        String[] obj = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        List<Integer> offs = new ArrayList<>();
        for (int i = 0; i < obj.length; i++) {
            offs.add(b.length());
            b.append(i + 1).append(" 0 obj\n").append(obj[i]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(obj.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offs) b.append(String.format("%010d 00000 n \n", o));
        b.append("trailer\n<< /Size ").append(obj.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static byte[] logo(String path) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xffffff));
        g.fillOval(4, 4, 88, 88);
        g.setColor(Color.WHITE);
        g.fillRect(30, 42, 36, 12);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
