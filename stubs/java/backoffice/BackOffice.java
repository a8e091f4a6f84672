/*
 * Each route runs its handler inside answer(), which turns any exception, such as an unknown
 * product or bad input XML, into a 400 reply carrying the message. A save appends the posted Trans
 * after setting its VN to one more than the highest VN saved under the same VS, inside a lock on
 * the list. GetMaxVN, GetMaxTransId, the reprint query and the reports read that list, so each
 * call sees the saves before it. Prints.txt answers with name=value lines, and the app-pool route
 * answers with the server's own address and port.
 */
package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in back office: a small working replacement, on the JDK's HTTP server, for the
 * "MobileServices.svc" web service the app talks to and for the app-pool look-up that tells the
 * app its address. Every answer is computed from the request, from the data file
 * (stubs/backoffice.xml) and from the bills saved while it runs.
 *
 * Run: java stubs/java/backoffice/BackOffice.java [port] [data file]   (loopback, default 8080)
 */
public class BackOffice {
    static final String ROW_LIST = "Root";

    private final HttpServer server;
    private final Element data;
    /** The saved bills: each the Trans element posted, its VoucherData given a VN. */
    public final List<Element> bills = new CopyOnWriteArrayList<>();

    private BackOffice(int port, String dataFile) throws Exception {
        data = parse(Files.readAllBytes(Paths.get(dataFile)));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/MobileServices.svc/GetAllReportsMethod", ex -> answer(ex, () -> reports(query(ex))));
        server.createContext("/MobileServices.svc/DataInsertionMethod", ex -> answer(ex, () -> save(ex)));
        server.createContext("/Prints.txt", ex -> answer(ex, this::prints));
        server.createContext("/ServerServices.svc/api/CommonMstForWeb", ex -> answer(ex, () -> appPool(query(ex))));
        server.start();
    }

    public static BackOffice start(int port, String dataFile) throws Exception {
        return new BackOffice(port, dataFile);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        BackOffice office = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/backoffice.xml");
        System.out.println("Back office stand-in on 127.0.0.1:" + office.port());
    }

    // ---------------------------------------------------------------- HTTP

    interface Answer {
        Reply get() throws Exception;
    }

    static class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private void answer(HttpExchange ex, Answer answer) throws IOException {
        Reply reply;
        try {
            reply = answer.get();
        } catch (Exception e) {
            reply = new Reply(400, String.valueOf(e.getMessage()));
        }
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.body.startsWith("<") ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    static Element parse(byte[] xml) throws Exception {
        return DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml)).getDocumentElement();
    }

    static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    static Element first(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    static double num(Element e, String attribute) {
        String value = e.getAttribute(attribute);
        return value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    /** Rows of the given element name, each from name/value pairs. */
    static String rows(String element, List<Object[]> rows) {
        StringBuilder sb = new StringBuilder("<" + ROW_LIST + ">");
        for (Object[] row : rows) {
            sb.append('<').append(element);
            for (int i = 0; i < row.length; i += 2) {
                sb.append(' ').append(row[i]).append("=\"").append(escape(String.valueOf(row[i + 1]))).append('"');
            }
            sb.append("></").append(element).append(">");
        }
        return sb.append("</").append(ROW_LIST).append(">").toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    static Reply ok(String body) {
        return new Reply(200, body);
    }

    // ---------------------------------------------------------------- GetAllReportsMethod

    private Reply reports(Map<String, String> q) throws Exception {
        String transType = q.getOrDefault("transType", "");
        Element in = parse(q.getOrDefault("inputxele", "").getBytes(StandardCharsets.UTF_8));
        List<Object[]> rows = new ArrayList<>();
        switch (transType) {
            case "GetMobileLoginData":
                for (Element u : children(data, "User")) {
                    if (u.getAttribute("UserName").equals(in.getAttribute("UserName"))
                            && u.getAttribute("UserPassword").equals(in.getAttribute("UserPassword"))) {
                        rows.add(attributes(u, "UserCodeId", "BranchCodeId", "Branch", "Location", "BinId", "BranchName",
                                "CompanyName", "Address1", "Address2", "UserRoleId", "MobileNo", "UserId"));
                    }
                }
                return ok(rows("Data", rows));
            case "GetRegInfoData":
                // The licence list stands for a licence server: it registers no machine.
                return ok(rows("ClientRegData", rows));
            case "GetOptionData":
                for (Element o : children(data, "Option")) {
                    if (o.getAttribute("Module").equals(in.getAttribute("Module"))
                            && o.getAttribute("OptionName").equals(in.getAttribute("OptionName"))) {
                        rows.add(new Object[]{"Enable", o.getAttribute("Enable")});
                    }
                }
                return ok(rows("Data", rows));
            case "GetConfigurationValues":
                for (Element c : children(data, "Config")) {
                    if (c.getAttribute("MenuItemId").equals(in.getAttribute("MenuItemId"))) {
                        rows.add(attributes(c, "ColumnName", "DefaultValue"));
                    }
                }
                return ok(rows("HeaderData", rows));
            case "GetProductGroupsInTakeAway":
                for (Element g : children(data, "Group")) {
                    if (g.getAttribute("TypeId").equals(in.getAttribute("TypeId"))) {
                        rows.add(new Object[]{"Name", g.getAttribute("Name"), "Code", g.getAttribute("Code"),
                                "TypeId", g.getAttribute("TypeId"), "MstId", g.getAttribute("MstId"), "GroupId", 1,
                                "Description", g.getAttribute("Description")});
                    }
                }
                return ok(rows("Data", rows));
            case "GetProductChildsInKOT":
                for (Element g : children(data, "Group")) {
                    if (g.getAttribute("MstId").equals(in.getAttribute("MstId"))) {
                        for (Element p : children(g, "Product")) {
                            rows.add(new Object[]{"Name", p.getAttribute("Name"), "Code", p.getAttribute("Code"),
                                    "TypeId", g.getAttribute("TypeId"), "MstId", p.getAttribute("MstId"), "GroupId", 0,
                                    "Description", g.getAttribute("Name")});
                        }
                    }
                }
                return ok(rows("Data", rows));
            case "GetTakeAwayProductRates":
                for (Element line : children(in, "MstData")) {
                    Element p = product(line.getAttribute("MstId"));
                    int qty = Integer.parseInt(line.getAttribute("Qty"));
                    double rate = num(p, "Rate");
                    Element gst = gst(p.getAttribute("MstId"), rate);
                    rows.add(new Object[]{"ProductName", p.getAttribute("Name"), "Qty", qty, "Rate", rate,
                            "MstId", p.getAttribute("MstId"), "Gross", qty * rate, "Unit", p.getAttribute("Unit"),
                            "ProductType", p.getAttribute("ProductType"), "VATRate", gst == null ? 0 : num(gst, "GSTRate"),
                            "RNo", line.getAttribute("RNo"), "TaxTypeId", 0});
                }
                return ok(rows("Data", rows));
            case "GetProductGSTRatesDatabyProduct":
                for (Element line : children(in, "MstData")) {
                    Element gst = gst(line.getAttribute("MstId"), num(line, "Rate"));
                    if (gst != null) {
                        rows.add(attributes(gst, "CGSTRate", "GSTRate", "FromValue", "CessRate", "DoesNotPostToSalesAccount",
                                "STAccountIdForSales", "VATAccountIdForSales", "CessAccountIdForSales"));
                    }
                }
                return ok(rows("Data", rows));
            case "GetProductsOnSearch":
                String pattern = like(in.getAttribute("SearchItem"));
                for (Element p : children(data, "Product")) {
                    if (p.getAttribute("Name").toLowerCase().matches(pattern)) {
                        rows.add(new Object[]{"MstId", p.getAttribute("MstId"), "Name", p.getAttribute("Name"),
                                "UnitId", p.getAttribute("Unit"), "Rate", num(p, "Rate")});
                    }
                }
                return ok(rows("SearchData", rows));
            case "GetBOMDatabyMstId":
                for (Element bom : children(data, "BOM")) {
                    if (bom.getAttribute("ProductId").equals(in.getAttribute("MstId"))) {
                        for (Element item : children(bom, "Item")) {
                            rows.add(attributes(item, "ProductId", "Qty"));
                        }
                    }
                }
                return ok(rows("BOMDATA", rows));
            case "GetMaxVN":
                int max = 0;
                for (Element bill : bills) {
                    max = Math.max(max, vn(bill));
                }
                rows.add(new Object[]{"VN", max});
                return ok(rows("Data", rows));
            case "GetMaxTransId":
                String prefix = like(in.getAttribute("BranchCode"));
                long maxId = 0;
                for (Element bill : bills) {
                    String id = first(bill, "VoucherData").getAttribute("TransId");
                    if (id.matches(prefix)) {
                        maxId = Math.max(maxId, Long.parseLong(id));
                    }
                }
                rows.add(maxId == 0 ? new Object[]{"PendingId", 0} : new Object[]{"TransId", maxId, "PendingId", 0});
                return ok(rows("Data", rows));
            case "GetTablewisebillForReprint":
                Element voucher = first(in, "VoucherData");
                for (Element bill : bills) {
                    Element v = first(bill, "VoucherData");
                    if (v.getAttribute("VS").equals(voucher.getAttribute("VS")) && v.getAttribute("VN").equals(voucher.getAttribute("VN"))) {
                        Element coll = first(bill, "CollectionData");
                        for (Element line : children(bill, "ProductsData")) {
                            Element p = product(line.getAttribute("ProductId"));
                            rows.add(new Object[]{"ProductId", line.getAttribute("ProductId"), "ProductName", p.getAttribute("Name"),
                                    "Qty", line.getAttribute("Qty"), "AssVal", line.getAttribute("AssVal"),
                                    "CustomerName", coll.getAttribute("Customer"), "Rate", line.getAttribute("Rate"),
                                    "Gross", line.getAttribute("Gross"), "VAT", line.getAttribute("VAT"),
                                    "ServiceTax", line.getAttribute("ServiceTax"), "Net", line.getAttribute("Net"),
                                    "VN", v.getAttribute("VN"), "DiscRate", line.getAttribute("DiscRate"),
                                    "Disc", line.getAttribute("Disc"), "Narration1", line.getAttribute("Narration1"),
                                    "ProductType", p.getAttribute("ProductType"), "Card", coll.getAttribute("Card"),
                                    "Cash", coll.getAttribute("Cash"), "Refund", coll.getAttribute("Refund"),
                                    "VS", v.getAttribute("VS"), "Date", date(bill)});
                        }
                    }
                }
                return ok(rows("ReprintData", rows));
            case "TakeAwaySalesDetailReport":
            case "TakeAwaySalesSummaryReport":
            case "TakeAwayCollectionSummaryReport":
                return ok(rows("Data", report(transType, in.getAttribute("FromDate"), in.getAttribute("ToDate"))));
            default:
                return new Reply(400, "Unknown transType " + transType);
        }
    }

    private List<Object[]> report(String transType, String from, String to) {
        List<Object[]> rows = new ArrayList<>();
        Map<String, double[]> collection = new TreeMap<>();
        for (Element bill : bills) {
            String date = date(bill);
            if (date.compareTo(from) < 0 || date.compareTo(to) > 0) {
                continue;
            }
            Element coll = first(bill, "CollectionData");
            Element v = first(bill, "VoucherData");
            String voucherNo = v.getAttribute("VS") + " " + v.getAttribute("VN");
            if (transType.equals("TakeAwaySalesDetailReport")) {
                for (Element line : children(bill, "ProductsData")) {
                    rows.add(new Object[]{"Product", product(line.getAttribute("ProductId")).getAttribute("Name"), "Date", date,
                            "VoucherNo", voucherNo, "Qty", num(line, "Qty"), "Rate", num(line, "Rate"),
                            "Gross", num(line, "Gross"), "MobileNo", coll.getAttribute("MobileNo")});
                }
            } else if (transType.equals("TakeAwaySalesSummaryReport")) {
                Element summary = first(bill, "SummaryData");
                rows.add(new Object[]{"Date", date, "VoucherNo", voucherNo, "Qty", num(summary, "Qty"),
                        "Gross", num(summary, "Gross"), "MobileNo", coll.getAttribute("MobileNo")});
            } else {
                double[] sums = collection.computeIfAbsent(date, d -> new double[2]);
                sums[0] += num(coll, "Cash");
                sums[1] += num(coll, "Card");
            }
        }
        for (Map.Entry<String, double[]> day : collection.entrySet()) {
            rows.add(new Object[]{"Date", day.getKey(), "Cash", day.getValue()[0], "Card", day.getValue()[1]});
        }
        return rows;
    }

    private Object[] attributes(Element e, String... names) {
        Object[] row = new Object[names.length * 2];
        for (int i = 0; i < names.length; i++) {
            row[i * 2] = names[i];
            row[i * 2 + 1] = e.getAttribute(names[i]);
        }
        return row;
    }

    private Element product(String mstId) {
        for (Element p : children(data, "Product")) {
            if (p.getAttribute("MstId").equals(mstId)) {
                return p;
            }
        }
        throw new IllegalArgumentException("No product " + mstId);
    }

    /** The GST row of a product with the highest FromValue not above the rate. */
    private Element gst(String mstId, double rate) {
        Element best = null;
        for (Element g : children(data, "GST")) {
            if (g.getAttribute("MstId").equals(mstId) && num(g, "FromValue") <= rate
                    && (best == null || num(g, "FromValue") > num(best, "FromValue"))) {
                best = g;
            }
        }
        return best;
    }

    /** A SQL LIKE pattern as a regular expression over lower-case text. */
    static String like(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toLowerCase().toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        return regex.toString();
    }

    static int vn(Element bill) {
        return Integer.parseInt(first(bill, "VoucherData").getAttribute("VN"));
    }

    static String date(Element bill) {
        return first(bill, "HeaderData").getAttribute("Date");
    }

    // ---------------------------------------------------------------- DataInsertionMethod

    private Reply save(HttpExchange ex) throws Exception {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!"TakeAwaySave".equals(jsonString(body, "transType"))) {
            return new Reply(400, "Unknown transType");
        }
        Element trans = parse(jsonString(body, "inputxele").getBytes(StandardCharsets.UTF_8));
        Element voucher = first(trans, "VoucherData");
        if (!trans.getTagName().equals("Trans") || voucher == null || first(trans, "HeaderData") == null
                || first(trans, "CollectionData") == null || first(trans, "SummaryData") == null) {
            return new Reply(400, "Incomplete bill");
        }
        synchronized (bills) {
            int next = 0;
            for (Element bill : bills) {
                if (first(bill, "VoucherData").getAttribute("VS").equals(voucher.getAttribute("VS"))) {
                    next = Math.max(next, vn(bill));
                }
            }
            voucher.setAttribute("VN", String.valueOf(next + 1));
            bills.add(trans);
        }
        return ok("");
    }

    /** The string value of a key in a JSON text. */
    static String jsonString(String json, String key) {
        int at = json.indexOf("\"" + key + "\"");
        if (at < 0) {
            return null;
        }
        int i = json.indexOf('"', json.indexOf(':', at) + 1) + 1;
        StringBuilder sb = new StringBuilder();
        for (char c = json.charAt(i); c != '"'; c = json.charAt(++i)) {
            if (c == '\\') {
                c = json.charAt(++i);
                switch (c) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16)); i += 4; break;
                    default: sb.append(c);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- Prints.txt and app pool

    private Reply prints() {
        StringBuilder sb = new StringBuilder();
        Element prints = first(data, "Prints");
        for (String name : new String[]{"NoofPrintsforTakeAway", "PrinterType", "TakeAwayPrinterIP", "IsVSConfigurable"}) {
            sb.append(name).append('=').append(prints.getAttribute(name)).append('\n');
        }
        return ok(sb.toString());
    }

    private Reply appPool(Map<String, String> q) {
        if (!"GetIpPortData".equals(q.get("transType"))) {
            return new Reply(400, "Unknown transType");
        }
        List<Object[]> rows = new ArrayList<>();
        rows.add(new Object[]{"IpAddress", server.getAddress().getAddress().getHostAddress(), "PortNo", port()});
        return ok(rows("Data", rows));
    }
}
