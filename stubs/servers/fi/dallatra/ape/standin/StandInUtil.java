package fi.dallatra.ape.standin;

/*
 * Helpers of the server stand-ins (stubs/servers): files of stubs/servers/data, the placeholders
 * in them, base64, gzip and XML. Part of the stand-ins for the app's outside servers; see
 * StandIns.
 */

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

final class StandInUtil {

    static final String DATETIME = "yyyy-MM-dd HH:mm:ss";

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\{(now([+-]\\d+)?|today|carReg|carId)\\}\\}");

    private StandInUtil() {
    }

    /**
     * stubs/servers of this checkout: the system property standin.dir when set, else found from the
     * working directory upwards.
     */
    static File baseDir() {
        String dir = System.getProperty("standin.dir");
        if (dir != null)
            return new File(dir);
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File candidate = new File(d, "stubs/servers");
            if (new File(candidate, "data").isDirectory())
                return candidate;
        }
        throw new IllegalStateException("stubs/servers not found from " + System.getProperty("user.dir") + " (set -Dstandin.dir)");
    }

    static File dataFile(String name) {
        return new File(new File(baseDir(), "data"), name);
    }

    static String readData(String name) throws IOException {
        return new String(Files.readAllBytes(dataFile(name).toPath()), StandardCharsets.UTF_8);
    }

    static String datetime(Date date) {
        return new SimpleDateFormat(DATETIME).format(date);
    }

    /**
     * Fills the placeholders of a data file: {{now+N}} / {{now-N}} / {{now}} the time N minutes from
     * now (yyyy-MM-dd HH:mm:ss), {{today}} the date, {{carReg}} and {{carId}} the session's car.
     */
    static String fill(String template, String carReg, int carId) {
        Matcher m = PLACEHOLDER.matcher(template);
        StringBuffer sb = new StringBuffer();
        long now = System.currentTimeMillis();
        while (m.find()) {
            String value;
            if (m.group(1).startsWith("now")) {
                long minutes = m.group(2) == null ? 0 : Long.parseLong(m.group(2).replace("+", ""));
                value = datetime(new Date(now + minutes * 60000L));
            } else if (m.group(1).equals("today")) {
                value = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now));
            } else if (m.group(1).equals("carReg")) {
                value = carReg == null ? "" : carReg;
            } else {
                value = String.valueOf(carId);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static String b64(String text) {
        return b64(text.getBytes(StandardCharsets.UTF_8));
    }

    static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    static String unb64(String text) {
        return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
    }

    static byte[] gzip(String text) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(bos);
            gz.write(text.getBytes(StandardCharsets.UTF_8));
            gz.close();
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String inflate(byte[] deflated) throws IOException {
        return new String(new InflaterInputStream(new ByteArrayInputStream(deflated)).readAllBytes(), StandardCharsets.UTF_8);
    }

    static Document parseXml(String xml) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            return dbf.newDocumentBuilder().parse(new InputSource(new java.io.StringReader(xml)));
        } catch (Exception e) {
            throw new IllegalArgumentException("not XML: " + e.getMessage(), e);
        }
    }

    /** The element as an XML text of its own, without declaration. */
    static String toXml(Node node) {
        try {
            java.io.StringWriter sw = new java.io.StringWriter();
            javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(node), new StreamResult(sw));
            return sw.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Element name to text of the leaf elements under root, in document order (first one wins). */
    static Map<String, String> leafTexts(Element root) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        NodeList all = root.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (e.getElementsByTagName("*").getLength() == 0 && !fields.containsKey(e.getTagName()))
                fields.put(e.getTagName(), e.getTextContent());
        }
        return fields;
    }

    static String childText(Element parent, String tag) {
        NodeList nl = parent.getElementsByTagName(tag);
        return nl.getLength() == 0 ? "" : nl.item(0).getTextContent();
    }

    static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static double number(String s) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (Exception e) {
            return 0;
        }
    }
}
