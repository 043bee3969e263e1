// Stand-in for the third-party e-sign provider's server: a small working one on the JDK's HttpServer,
// at the address UrlProperties-dev.properties names; it checks the AES sign and keeps contracts, signers and messages in memory.
package stub.esign;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.cache.TempFileCache;
import kd.bos.util.AESUtils;

public class SignProviderServer {

    private static final String DOWNLOAD_PATH = "/esign/download/";

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");

    private static final Pattern NAME = Pattern.compile("; name=\"([^\"]*)\"");

    private final HttpServer server;

    private final String baseUrl;

    /**
     * kdAppId -> uuid
     */
    private final Map<String, String> apps = new ConcurrentHashMap<>();

    /**
     * kdAppId + "/" + contractNo -> 合同；下载令牌 -> 合同
     */
    private final Map<String, Contract> contracts = new ConcurrentHashMap<>();

    private final Map<String, Contract> downloads = new ConcurrentHashMap<>();

    /**
     * 发出的签署短信：userId: msg url
     */
    public final List<String> messages = new CopyOnWriteArrayList<>();

    private SignProviderServer() throws IOException {
        Properties urls = new Properties();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("UrlProperties-dev.properties")) {
            urls.load(in);
        }
        int port = URI.create(urls.getProperty("create")).getPort();
        baseUrl = "http://127.0.0.1:" + port;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (String node : urls.stringPropertyNames()) {
            server.createContext(URI.create(urls.getProperty(node)).getPath(), exchange -> handle(exchange, node));
        }
        server.createContext(DOWNLOAD_PATH, this::download);
    }

    /**
     * 在 UrlProperties-dev.properties 的端口上启动
     */
    public static SignProviderServer start() {
        try {
            SignProviderServer provider = new SignProviderServer();
            provider.server.start();
            return provider;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * 登记服务商认识的应用
     */
    public void register(String kdAppId, String uuid) {
        apps.put(kdAppId, uuid);
    }

    /**
     * 某应用下的合同，没有则 null
     */
    public Contract getContract(String kdAppId, String contractNo) {
        return contracts.get(kdAppId + "/" + contractNo);
    }

    private void handle(HttpExchange exchange, String node) throws IOException {
        JSONObject reply;
        try {
            reply = answer(exchange, node);
        } catch (RuntimeException e) {
            reply = reply(101, null);
        }
        send(exchange, "application/json;charset=UTF-8",
                JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue).getBytes(UTF_8));
    }

    private void download(HttpExchange exchange) throws IOException {
        Contract contract = downloads.get(exchange.getRequestURI().getPath().substring(DOWNLOAD_PATH.length()));
        if (contract == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        } else {
            send(exchange, "application/octet-stream", contract.file);
        }
    }

    /**
     * 校验应用、签文与 nonce 后做各接口的事
     */
    private JSONObject answer(HttpExchange exchange, String node) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        String kdAppId = query.get("kdAppId");
        String nonce = query.get("nonce");
        String uuid = kdAppId == null ? null : apps.get(kdAppId);
        // 签文：create 为 multipart 字段，file 为 query 参数，其余为 JSON body
        Map<String, String> parts = "create".equals(node) ? multipart(exchange) : null;
        String sign = parts != null ? parts.get("sign") : "file".equals(node) ? query.get("sign")
                : JSON.parseObject(new String(TempFileCache.readAll(exchange.getRequestBody()), UTF_8)).getString("sign");
        if (uuid == null || nonce == null || sign == null || !"AES".equals(query.get("signType"))) {
            return reply(114, null);
        }
        JSONObject signData;
        try {
            signData = JSON.parseObject(AESUtils.decrypt(URLDecoder.decode(sign, "UTF-8"),
                    Base64.getEncoder().encodeToString(uuid.getBytes(UTF_8))));
        } catch (IllegalArgumentException e) {
            return reply(107, null);
        }
        if (!nonce.equals(signData.getString("nonce"))) {
            return reply(110, null);
        }
        JSONObject data = signData.getJSONObject("data");
        String contractNo = data.getString("contractNo");
        Contract contract = getContract(kdAppId, contractNo);
        boolean uploaded = contract != null && contract.uploaded;
        switch (node) {
            case "create":
                String templateId = data.getString("templateID");
                if (contractNo == null || templateId == null || parts.get("file") == null || parts.get("fileName") == null) {
                    return reply(114, null);
                }
                // 同编号再创建即替换
                contracts.put(kdAppId + "/" + contractNo, new Contract(templateId, parts.get("fileName"),
                        parts.get("file").getBytes(ISO_8859_1)));
                return reply(0, null);
            case "upload":
                String notifyUrl = data.getString("notifyUrl");
                if (contract == null) {
                    return reply(1020, null);
                } else if (uploaded) {
                    return reply(1034, null);
                } else if (notifyUrl != null && !notifyUrl.matches("https?://.*")) {
                    return reply(1026, null);
                }
                contract.signers = data.getJSONArray("userIds").toJavaList(String.class);
                contract.notifyUrl = notifyUrl;
                contract.uploaded = true;
                return reply(0, null);
            case "sign":
                List<String> userIds = data.getJSONArray("userIds").toJavaList(String.class);
                if (!uploaded) {
                    return reply(1032, null);
                } else if (contract.revoked) {
                    return reply(1017, null);
                } else if (userIds.size() != 1) {
                    return reply(1022, null);
                } else if (!contract.signers.contains(userIds.get(0))) {
                    return reply(1024, null);
                }
                return reply(0, new JSONObject().fluentPut("handSignUrl", baseUrl + "/esign/handsign?contractNo="
                        + URLEncoder.encode(contractNo, "UTF-8") + "&userId=" + URLEncoder.encode(userIds.get(0), "UTF-8")));
            case "msg":
                if (data.getString("url") == null) {
                    return reply(1047, null);
                } else if (data.getString("userId") == null) {
                    return reply(1048, null);
                }
                messages.add(data.getString("userId") + ": " + data.getString("msg") + " " + data.getString("url"));
                return reply(0, null);
            case "file":
                if (!uploaded) {
                    return reply(1032, null);
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                downloads.put(token, contract);
                JSONObject sealInfo = new JSONObject().fluentPut("downloadUrl", baseUrl + DOWNLOAD_PATH + token);
                return reply(0, new JSONArray().fluentAdd(new JSONObject().fluentPut("sealInfo", sealInfo)));
            default:
                if (!uploaded) {
                    return reply(1043, null);
                } else if (contract.revoked) {
                    return reply(1042, null);
                }
                contract.revoked = true;
                return reply(0, null);
        }
    }

    private static JSONObject reply(int code, Object data) {
        return new JSONObject().fluentPut("code", code).fluentPut("msg", code == 0 ? "成功" : "失败").fluentPut("data", data);
    }

    /**
     * multipart/form-data 的字段，按 ISO-8859-1 一字节一字符拆开，文本字段转回 UTF-8
     */
    private static Map<String, String> multipart(HttpExchange exchange) throws IOException {
        Matcher boundary = BOUNDARY.matcher(exchange.getRequestHeaders().getFirst("Content-Type"));
        boundary.find();
        String body = new String(TempFileCache.readAll(exchange.getRequestBody()), ISO_8859_1);
        Map<String, String> parts = new HashMap<>();
        for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part);
            if (headersEnd > 0 && name.find() && name.start() < headersEnd) {
                String value = part.substring(headersEnd + 4, part.length() - 2);
                parts.put(name.group(1), "file".equals(name.group(1)) ? value : new String(value.getBytes(ISO_8859_1), UTF_8));
            }
        }
        return parts;
    }

    private static void send(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * 服务商保存的合同
     */
    public static class Contract {
        public final String templateId;
        public final String fileName;
        public final byte[] file;
        public List<String> signers;
        public String notifyUrl;
        public boolean uploaded;
        public boolean revoked;

        Contract(String templateId, String fileName, byte[] file) {
            this.templateId = templateId;
            this.fileName = fileName;
            this.file = file;
        }
    }
}
