// Stand-in for the third-party e-sign provider's server: a small working one on the JDK's HttpServer,
// at the address UrlProperties-dev.properties names; it checks the AES sign and keeps contracts, signers and messages in memory.
package stub.esign;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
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

import kd.bos.util.AESUtils;

public class SignProviderServer {

    /**
     * 地址配置，端口与各接口路径都取自这里
     */
    public static final String URL_RESOURCE = "UrlProperties-dev.properties";

    private static final String[] NODES = {"create", "upload", "sign", "msg", "file", "revoke"};

    private static final String DOWNLOAD_PATH = "/esign/download/";

    private static final String HAND_SIGN_PATH = "/esign/handsign";

    private static final Map<Integer, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put(0, "成功");
        MESSAGES.put(101, "调用异常, 请联系系统管理员");
        MESSAGES.put(107, "数据解密出错");
        MESSAGES.put(108, "数据转JSON错误");
        MESSAGES.put(109, "业务数据未按约定格式传入");
        MESSAGES.put(110, "nonce验证不匹配");
        MESSAGES.put(114, "请求参数错误");
        MESSAGES.put(1017, "获取手签链接失败");
        MESSAGES.put(1020, "合同上传失败");
        MESSAGES.put(1021, "参数不合法, 手签时需要用户");
        MESSAGES.put(1022, "参数不合法, 暂支持单用户手签");
        MESSAGES.put(1024, "该用户不存在");
        MESSAGES.put(1026, "notifyUrl不合法");
        MESSAGES.put(1032, "合同还未上传，请先上传");
        MESSAGES.put(1034, "合同不可重复上传，请重新创建合同或直接签署");
        MESSAGES.put(1042, "合同撤销失败");
        MESSAGES.put(1043, "未上传的合同不需要撤销");
        MESSAGES.put(1047, "链接地址不能为空");
        MESSAGES.put(1048, "手机号和用户ID不能同时为空");
    }

    private final HttpServer server;

    private final int port;

    /**
     * kdAppId -> uuid
     */
    private final Map<String, String> apps = new ConcurrentHashMap<>();

    /**
     * kdAppId + "/" + contractNo -> 合同
     */
    private final Map<String, Contract> contracts = new ConcurrentHashMap<>();

    /**
     * 下载令牌 -> 合同
     */
    private final Map<String, Contract> downloads = new ConcurrentHashMap<>();

    private final List<Message> messages = new CopyOnWriteArrayList<>();

    private SignProviderServer(Properties urls) throws IOException {
        Map<String, String> paths = new HashMap<>();
        int urlPort = -1;
        for (String node : NODES) {
            URI uri = URI.create(urls.getProperty(node, ""));
            if (uri.getPort() <= 0 || (urlPort > 0 && uri.getPort() != urlPort)) {
                throw new IllegalStateException(URL_RESOURCE + ": " + node + " needs the one common port");
            }
            urlPort = uri.getPort();
            paths.put(node, uri.getPath());
        }
        this.port = urlPort;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (Map.Entry<String, String> path : paths.entrySet()) {
            String node = path.getKey();
            server.createContext(path.getValue(), exchange -> handleNode(exchange, node));
        }
        server.createContext(DOWNLOAD_PATH, this::handleDownload);
    }

    /**
     * 在 UrlProperties-dev.properties 的端口上启动
     */
    public static SignProviderServer start() {
        Properties urls = new Properties();
        try (InputStream in = SignProviderServer.class.getClassLoader().getResourceAsStream(URL_RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException(URL_RESOURCE + " not on the classpath");
            }
            urls.load(in);
            SignProviderServer provider = new SignProviderServer(urls);
            provider.server.start();
            return provider;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return port;
    }

    /**
     * 登记服务商认识的应用
     */
    public void register(String kdAppId, String uuid) {
        apps.put(kdAppId, uuid);
    }

    /**
     * 发给某用户的签署短信，按发送顺序
     */
    public List<Message> getMessages(String userId) {
        List<Message> result = new ArrayList<>();
        for (Message message : messages) {
            if (message.getUserId().equals(userId)) {
                result.add(message);
            }
        }
        return result;
    }

    /**
     * 某应用下的合同，没有则 null
     */
    public Contract getContract(String kdAppId, String contractNo) {
        return contracts.get(kdAppId + "/" + contractNo);
    }

    private void handleNode(HttpExchange exchange, String node) throws IOException {
        try {
            String method = "file".equals(node) ? "GET" : "POST";
            if (!method.equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            JSONObject reply;
            try {
                reply = answer(exchange, node);
            } catch (RuntimeException e) {
                reply = reply(101, null);
            }
            byte[] bytes = JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private void handleDownload(HttpExchange exchange) throws IOException {
        try {
            String token = exchange.getRequestURI().getPath().substring(DOWNLOAD_PATH.length());
            Contract contract = downloads.get(token);
            if (!"GET".equals(exchange.getRequestMethod()) || contract == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] file = contract.getFile();
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.getResponseHeaders().set("Content-Disposition",
                    "attachment; filename*=UTF-8''" + encode(contract.getFileName()).replace("+", "%20"));
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * 校验应用、签文与 nonce 后分派到各接口
     */
    private JSONObject answer(HttpExchange exchange, String node) throws IOException {
        Map<String, String> query = rawQuery(exchange.getRequestURI().getRawQuery());
        String kdAppId = decode(query.get("kdAppId"));
        String nonce = decode(query.get("nonce"));
        String uuid = kdAppId == null ? null : apps.get(kdAppId);
        if (uuid == null || isEmpty(nonce) || !"AES".equals(decode(query.get("signType")))) {
            return reply(114, null);
        }
        // 签文：create 为 multipart 字段，file 为未解码的 query 参数，其余为 JSON body
        String sign;
        Map<String, Part> parts = null;
        if ("create".equals(node)) {
            parts = multipart(readBody(exchange), exchange.getRequestHeaders().getFirst("Content-Type"));
            if (parts == null) {
                return reply(114, null);
            }
            sign = parts.containsKey("sign") ? parts.get("sign").text() : null;
        } else if ("file".equals(node)) {
            sign = query.get("sign");
        } else {
            JSONObject body;
            try {
                body = JSON.parseObject(new String(readBody(exchange), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                return reply(108, null);
            }
            sign = body == null ? null : body.getString("sign");
        }
        if (isEmpty(sign)) {
            return reply(114, null);
        }
        String plain;
        try {
            String key = Base64.getEncoder().encodeToString(uuid.getBytes(StandardCharsets.UTF_8));
            plain = AESUtils.decrypt(URLDecoder.decode(sign, "UTF-8"), key);
        } catch (RuntimeException e) {
            return reply(107, null);
        }
        JSONObject signData;
        try {
            signData = JSON.parseObject(plain);
        } catch (RuntimeException e) {
            return reply(108, null);
        }
        if (signData == null || !nonce.equals(signData.getString("nonce"))) {
            return reply(110, null);
        }
        JSONObject data = signData.getJSONObject("data");
        if (data == null) {
            return reply(109, null);
        }
        synchronized (this) {
            switch (node) {
                case "create":
                    return create(kdAppId, data, parts);
                case "upload":
                    return upload(kdAppId, data);
                case "sign":
                    return handSign(kdAppId, data);
                case "msg":
                    return message(data);
                case "file":
                    return file(kdAppId, data);
                default:
                    return revoke(kdAppId, data);
            }
        }
    }

    /**
     * 创建合同：同编号再创建即替换（可重新上传）
     */
    private JSONObject create(String kdAppId, JSONObject data, Map<String, Part> parts) {
        String contractNo = data.getString("contractNo");
        String templateId = data.getString("templateID");
        Part file = parts.get("file");
        if (isEmpty(contractNo) || isEmpty(templateId) || file == null) {
            return reply(114, null);
        }
        String fileName = parts.containsKey("fileName") ? parts.get("fileName").text() : file.fileName;
        if (isEmpty(fileName)) {
            return reply(114, null);
        }
        contracts.put(kdAppId + "/" + contractNo, new Contract(contractNo, templateId, fileName, file.content));
        return reply(0, null);
    }

    /**
     * 上传合同：只可一次，记下签署人与回调地址
     */
    private JSONObject upload(String kdAppId, JSONObject data) {
        String contractNo = data.getString("contractNo");
        List<String> userIds = strings(data.getJSONArray("userIds"));
        Boolean selfSign = data.getBoolean("selfSign");
        String notifyUrl = data.getString("notifyUrl");
        if (isEmpty(contractNo) || userIds.isEmpty() || selfSign == null) {
            return reply(114, null);
        }
        if (!isEmpty(notifyUrl) && !notifyUrl.startsWith("http://") && !notifyUrl.startsWith("https://")) {
            return reply(1026, null);
        }
        Contract contract = getContract(kdAppId, contractNo);
        if (contract == null) {
            return reply(1020, null);
        }
        if (contract.uploaded) {
            return reply(1034, null);
        }
        contract.signers = Collections.unmodifiableList(userIds);
        contract.selfSign = selfSign;
        contract.needHandSign = Boolean.TRUE.equals(data.getBoolean("needHandSign"));
        contract.notifyUrl = notifyUrl;
        contract.uploaded = true;
        return reply(0, null);
    }

    /**
     * 手签地址：仅已上传未撤销的合同、单个已登记的签署人
     */
    private JSONObject handSign(String kdAppId, JSONObject data) {
        String contractNo = data.getString("contractNo");
        List<String> userIds = strings(data.getJSONArray("userIds"));
        if (isEmpty(contractNo)) {
            return reply(114, null);
        }
        if (userIds.isEmpty()) {
            return reply(1021, null);
        }
        if (userIds.size() > 1) {
            return reply(1022, null);
        }
        Contract contract = getContract(kdAppId, contractNo);
        if (contract == null || !contract.uploaded) {
            return reply(1032, null);
        }
        if (contract.revoked) {
            return reply(1017, null);
        }
        String userId = userIds.get(0);
        if (!contract.signers.contains(userId)) {
            return reply(1024, null);
        }
        JSONObject result = new JSONObject();
        result.put("handSignUrl", baseUrl() + HAND_SIGN_PATH + "?contractNo=" + encode(contractNo)
                + "&userId=" + encode(userId));
        return reply(0, result);
    }

    /**
     * 发送签署短信：记下发给该用户的消息
     */
    private JSONObject message(JSONObject data) {
        String url = data.getString("url");
        String userId = data.getString("userId");
        String msg = data.getString("msg");
        if (isEmpty(url)) {
            return reply(1047, null);
        }
        if (isEmpty(userId)) {
            return reply(1048, null);
        }
        if (isEmpty(msg)) {
            return reply(114, null);
        }
        messages.add(new Message(userId, msg, url));
        return reply(0, null);
    }

    /**
     * 签署文件：已上传的合同给出一次性生成的下载地址
     */
    private JSONObject file(String kdAppId, JSONObject data) {
        String contractNo = data.getString("contractNo");
        if (isEmpty(contractNo)) {
            return reply(114, null);
        }
        Contract contract = getContract(kdAppId, contractNo);
        if (contract == null || !contract.uploaded) {
            return reply(1032, null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        downloads.put(token, contract);
        JSONObject sealInfo = new JSONObject();
        sealInfo.put("downloadUrl", baseUrl() + DOWNLOAD_PATH + token);
        JSONObject item = new JSONObject();
        item.put("sealInfo", sealInfo);
        JSONArray result = new JSONArray();
        result.add(item);
        return reply(0, result);
    }

    /**
     * 撤销：仅已上传的合同，且只一次
     */
    private JSONObject revoke(String kdAppId, JSONObject data) {
        String contractNo = data.getString("contractNo");
        if (isEmpty(contractNo)) {
            return reply(114, null);
        }
        Contract contract = getContract(kdAppId, contractNo);
        if (contract == null || !contract.uploaded) {
            return reply(1043, null);
        }
        if (contract.revoked) {
            return reply(1042, null);
        }
        contract.revoked = true;
        return reply(0, null);
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    private static JSONObject reply(int code, Object data) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("msg", MESSAGES.get(code));
        reply.put("data", data);
        return reply;
    }

    private static List<String> strings(JSONArray array) {
        List<String> result = new ArrayList<>();
        if (array != null) {
            for (Object value : array) {
                if (value != null && !value.toString().isEmpty()) {
                    result.add(value.toString());
                }
            }
        }
        return result;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * query 参数，值保持原样（未解码）
     */
    private static Map<String, String> rawQuery(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return result;
    }

    private static String decode(String s) {
        try {
            return s == null ? null : URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");

    private static final Pattern FILE_NAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    /**
     * multipart/form-data 按字段名拆开，不是 multipart 则 null
     */
    private static Map<String, Part> multipart(byte[] body, String contentType) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
            return null;
        }
        Matcher boundary = BOUNDARY.matcher(contentType);
        if (!boundary.find()) {
            return null;
        }
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            start += 2;
            int end = indexOf(body, nextDelimiter, start);
            int headersEnd = indexOf(body, headerEnd, start);
            if (end < 0 || headersEnd < 0 || headersEnd > end) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            for (String header : headers.split("\r\n")) {
                if (header.toLowerCase().startsWith("content-disposition:")) {
                    String disposition = header.substring(header.indexOf(':') + 1);
                    Matcher name = NAME.matcher(disposition);
                    Matcher fileName = FILE_NAME.matcher(disposition);
                    if (name.find()) {
                        parts.put(name.group(1), new Part(fileName.find() ? fileName.group(1) : null,
                                Arrays.copyOfRange(body, headersEnd + headerEnd.length, end)));
                    }
                }
            }
            pos = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static class Part {
        private final String fileName;
        private final byte[] content;

        Part(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    /**
     * 服务商保存的合同
     */
    public static class Contract {
        private final String contractNo;
        private final String templateId;
        private final String fileName;
        private final byte[] file;
        private volatile List<String> signers = Collections.emptyList();
        private volatile Boolean selfSign;
        private volatile boolean needHandSign;
        private volatile String notifyUrl;
        private volatile boolean uploaded;
        private volatile boolean revoked;

        Contract(String contractNo, String templateId, String fileName, byte[] file) {
            this.contractNo = contractNo;
            this.templateId = templateId;
            this.fileName = fileName;
            this.file = file;
        }

        public String getContractNo() {
            return contractNo;
        }

        public String getTemplateId() {
            return templateId;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getFile() {
            return file.clone();
        }

        public List<String> getSigners() {
            return signers;
        }

        public Boolean getSelfSign() {
            return selfSign;
        }

        public boolean isNeedHandSign() {
            return needHandSign;
        }

        public String getNotifyUrl() {
            return notifyUrl;
        }

        public boolean isUploaded() {
            return uploaded;
        }

        public boolean isRevoked() {
            return revoked;
        }
    }

    /**
     * 发给用户的签署短信
     */
    public static class Message {
        private final String userId;
        private final String msg;
        private final String url;

        Message(String userId, String msg, String url) {
            this.userId = userId;
            this.msg = msg;
            this.url = url;
        }

        public String getUserId() {
            return userId;
        }

        public String getMsg() {
            return msg;
        }

        public String getUrl() {
            return url;
        }
    }
}
