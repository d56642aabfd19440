package camera;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * A STAND-IN for the WiFi camera, not the camera itself: a small HTTP server, JDK only, for runs
 * and tests on this machine. It serves a folder as the camera's card (DCIM/PHOTO, DCIM/MOVIE,
 * DCIM/100MEDIA) and keeps the camera's mode, settings and WiFi state in memory. It answers the
 * commands the app sends, "?custom=1&cmd=N[&par=V]", with small XML replies, from its own state
 * and files. Requests come in proxy form (the app's JVM runs with http.proxyHost=127.0.0.1 and
 * http.proxyPort=PORT) and carry raw backslashes, so it reads request lines itself.
 *
 * By hand: java stubs/camera/CameraStandIn.java PORT CARD_FOLDER [MODEL_ID]
 */
public class CameraStandIn implements Closeable {
    public static final int CMD_SET_MODE = 3001;
    public static final int CMD_WIFI_NAME = 3003;
    public static final int CMD_WIFI_PASSWORD = 3004;
    public static final int CMD_FORMAT = 3010;
    public static final int CMD_RESET = 3011;
    public static final int CMD_GET_SETTINGS = 3014;
    public static final int CMD_GET_FILE_LIST = 3015;
    public static final int CMD_GET_SD_FREE_SPACE = 3017;
    public static final int CMD_GET_MODEL_ID = 3035;
    public static final int CMD_THUMBNAIL = 4001;
    public static final int CMD_DELETE = 4003;
    public static final int CMD_WIFI_OFF = 9018;

    /**
     * Free space is worked out as this fixed 16 GiB less the bytes of the files in the three
     * folders, so it ignores the real size and contents of the folder's disk, whereas a camera
     * reports the free space of the card actually inserted.
     */
    public static final long CARD_CAPACITY = 16L << 30;
    public static final String[] FOLDERS = {"PHOTO", "MOVIE", "100MEDIA"};

    /** Each option setting: its default index and its number of options. */
    private static final int[][] OPTIONS = {
            {2002, 0, 5}, {2003, 1, 4}, {2004, 0, 2}, {2007, 0, 2}, {2008, 1, 2},
            {1002, 0, 8}, {1005, 0, 3}, {1007, 0, 5}, {2005, 6, 13}, {3025, 0, 2}, {3007, 0, 5}};

    private final ServerSocket server;
    private final File card;
    private final String modelId;
    private final Map<Integer, Integer> settings = new LinkedHashMap<>();
    private final Map<Integer, String> texts = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<Integer> refused = new ArrayList<>();
    private int mode = 1;
    private boolean isWifiOn = true;

    public CameraStandIn(int port, File card, String modelId) throws IOException {
        this.card = card;
        this.modelId = modelId;
        for (String folder : FOLDERS)
            new File(card, "DCIM/" + folder).mkdirs();
        resetSettings();
        texts.put(CMD_WIFI_NAME, "CAMERA");
        texts.put(CMD_WIFI_PASSWORD, "12345678");

        // The server binds only to the loopback address, so only clients on this machine can reach
        // it, unlike the camera, which the app reaches over the camera's WiFi network.
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "camera-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws Exception {
        CameraStandIn camera = new CameraStandIn(Integer.parseInt(args[0]), new File(args[1]),
                args.length > 2 ? args[2] : "UPC-700W");
        System.out.println("Camera stand-in on 127.0.0.1:" + args[0] + ", card " + camera.card.getAbsolutePath());
        Thread.currentThread().join();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public synchronized Integer getSetting(int cmd) {
        return settings.get(cmd);
    }

    public synchronized String getText(int cmd) {
        return texts.get(cmd);
    }

    public synchronized int getMode() {
        return mode;
    }

    public synchronized boolean isWifiOn() {
        return isWifiOn;
    }

    /** From now on the camera answers cmd with a failure, as a busy camera does. */
    public synchronized void refuse(int cmd) {
        refused.add(cmd);
    }

    /** Every request line received, in order. */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    private synchronized void resetSettings() {
        for (int[] option : OPTIONS)
            settings.put(option[0], option[1]);
        // The app offers this model no photo resolution 0, so it starts on 1.
        if ("Campark".equals(modelId))
            settings.put(1002, 1);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                Thread worker = new Thread(() -> serve(socket));
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String line = in.readLine();
            if (line == null)
                return;
            requests.add(line);
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            }

            String[] parts = line.split(" ");
            String target = parts.length > 1 ? parts[1] : "/";
            // Proxy form: http://host/path?query.
            if (target.startsWith("http://")) {
                int slash = target.indexOf('/', 7);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int q = target.indexOf('?');
            String path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), StandardCharsets.UTF_8);
            Map<String, String> query = new HashMap<>();
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0)
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            respond(s.getOutputStream(), path, query);
        } catch (Exception e) {
            // The client went away; nothing to answer.
        }
    }

    private void respond(OutputStream out, String path, Map<String, String> query) throws IOException {
        Integer cmd = null;
        try {
            cmd = Integer.valueOf(query.get("cmd"));
        } catch (RuntimeException e) {
            // Not a command: a file or a folder.
        }

        File file = new File(card, path);
        if (cmd != null && cmd == CMD_THUMBNAIL) {
            send(out, file.isFile() ? "200 OK" : "404 Not Found", "image/jpeg", file.isFile() ? thumbnail(file) : new byte[0]);
        } else if (cmd != null) {
            send(out, "200 OK", "text/xml", command(cmd, query).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/DCIM/") && file.isDirectory()) {
            send(out, "200 OK", "text/html", listing(path, file).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/DCIM/") && file.isFile()) {
            send(out, "200 OK", "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            send(out, "404 Not Found", "text/plain", new byte[0]);
        }
    }

    private static void send(OutputStream out, String status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private synchronized String command(int cmd, Map<String, String> query) {
        String par = query.get("par");
        StringBuilder extra = new StringBuilder();
        int status = 0;
        try {
            if (refused.contains(cmd))
                throw new IllegalStateException("busy");
            switch (cmd) {
                case CMD_SET_MODE:
                    int newMode = Integer.parseInt(par);
                    if (newMode < 0 || newMode > 2)
                        throw new IllegalArgumentException();
                    mode = newMode;
                    break;
                case CMD_WIFI_NAME:
                case CMD_WIFI_PASSWORD:
                    if (par == null || par.isEmpty())
                        throw new IllegalArgumentException();
                    texts.put(cmd, par);
                    break;
                case CMD_FORMAT:
                    for (String folder : FOLDERS)
                        for (File f : files(folder))
                            f.delete();
                    break;
                case CMD_RESET:
                    resetSettings();
                    break;
                case CMD_GET_SETTINGS:
                    for (Map.Entry<Integer, Integer> setting : settings.entrySet())
                        extra.append("<Setting><Cmd>").append(setting.getKey()).append("</Cmd><Value>")
                                .append(setting.getValue()).append("</Value></Setting>\n");
                    // The text settings have no option index.
                    for (Integer text : texts.keySet())
                        extra.append("<Setting><Cmd>").append(text).append("</Cmd><Value>-1</Value></Setting>\n");
                    break;
                case CMD_GET_FILE_LIST:
                    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
                    for (String folder : FOLDERS)
                        for (File f : files(folder))
                            extra.append("<File><Name>").append(f.getName()).append("</Name><Path>A:\\DCIM\\")
                                    .append(folder).append('\\').append(f.getName()).append("</Path><Size>")
                                    .append(f.length()).append("</Size><TimeCode>").append(f.lastModified() / 1000)
                                    .append("</TimeCode><Time>").append(timeFormat.format(new Date(f.lastModified())))
                                    .append("</Time></File>\n");
                    break;
                case CMD_GET_SD_FREE_SPACE:
                    long used = 0;
                    for (String folder : FOLDERS)
                        for (File f : files(folder))
                            used += f.length();
                    extra.append("<Value>").append((CARD_CAPACITY - used) / 1024).append("</Value>\n");
                    break;
                case CMD_GET_MODEL_ID:
                    extra.append("<Value>").append(modelId).append("</Value>\n");
                    break;
                case CMD_DELETE:
                    // str is the card path, e.g. A:\DCIM\PHOTO\x.JPG.
                    String str = query.get("str");
                    File target = new File(card, str.substring(str.indexOf('\\')).replace('\\', '/'));
                    if (!target.getCanonicalPath().startsWith(card.getCanonicalPath()) || !target.delete())
                        throw new IllegalArgumentException();
                    break;
                case CMD_WIFI_OFF:
                    isWifiOn = false;
                    break;
                default:
                    int[] option = option(cmd);
                    int index = Integer.parseInt(par);
                    if (index < 0 || index >= option[2])
                        throw new IllegalArgumentException();
                    settings.put(cmd, index);
            }
        } catch (RuntimeException | IOException e) {
            status = -1;
            extra.setLength(0);
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status
                + "</Status>\n" + extra + "</Function>\n";
    }

    private static int[] option(int cmd) {
        for (int[] option : OPTIONS)
            if (option[0] == cmd)
                return option;
        throw new IllegalArgumentException("unknown command " + cmd);
    }

    private File[] files(String folder) {
        File[] list = new File(card, "DCIM/" + folder).listFiles(File::isFile);
        if (list == null)
            return new File[0];
        Arrays.sort(list);
        return list;
    }

    /** The folder's HTML listing: one row per file, its name in bold, then size and time cells. */
    private String listing(String path, File folder) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        StringBuilder html = new StringBuilder("<html><head><title>Index of " + path + "</title></head><body>\n<table>\n");
        File[] list = folder.listFiles(File::isFile);
        Arrays.sort(list);
        for (File f : list) {
            long size = f.length();
            String sizeText = size < (1 << 20) ? size / 1024 + "KB" : String.format(Locale.US, "%.1fMB", size / 1048576.0);
            String link = path.replaceAll("/$", "") + "/" + f.getName();
            html.append("<tr><td><a href=\"").append(link).append("\"><b>").append(f.getName()).append("</b></a>")
                    .append("<td align=right> ").append(sizeText)
                    .append("<td align=right>").append(timeFormat.format(new Date(f.lastModified())))
                    .append("\n<td align=right><a href=\"").append(link).append("?del=1\">Remove</a>\n</tr>\n");
        }
        return html.append("</table>\n</body></html>\n").toString();
    }

    /** A photo scaled down to 160 pixels wide; a video, or a photo that won't decode, gives a grey frame. */
    private static byte[] thumbnail(File file) throws IOException {
        BufferedImage image = null;
        try {
            image = ImageIO.read(file);
        } catch (IOException e) {
            // Not an image.
        }
        int height = image == null ? 120 : Math.max(1, image.getHeight() * 160 / image.getWidth());
        BufferedImage thumb = new BufferedImage(160, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        if (image != null) {
            g.drawImage(image, 0, 0, 160, height, null);
        } else {
            g.setColor(java.awt.Color.GRAY);
            g.fillRect(0, 0, 160, height);
        }
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", bytes);
        return bytes.toByteArray();
    }
}
