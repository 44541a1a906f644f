/*
 * Downloads one chart image and hands the decoded bitmap to BitmapCallbackHub. The constructor
 * picks the chart URL from the config by chart type and keeps the caller's query parameters. run
 * then gets a timestamp (server time, or device time if that fails), derives an MD5 key from it,
 * builds the request URL in urlBuffer, and issues a GET with a client whose timeouts and ports
 * come from the config. Any outcome other than a decoded bitmap is reported through
 * ChartCallbackHub, and the client's connection manager is shut down whenever a client was
 * created.
 */
package com.evvevik.imagechart.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.evvevik.imagechart.config.ImageChartConfig;
import com.evvevik.imagechart.config.holder.ConfigSingleton;
import com.evvevik.imagechart.dispatch.BitmapCallbackHub;
import com.evvevik.imagechart.dispatch.ChartCallbackHub;
import com.evvevik.imagechart.xml.ServerTimeHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.xml.sax.SAXException;

public class ChartImageTask implements Runnable {
    private String baseUrl = null;
    /**
     * Holds the text hashed for the key first and then the request URL. run relies on it being
     * empty when it starts, which the constructor ensures through resetBuffer.
     */
    private StringBuffer urlBuffer = null;

    /**
     * Extra query parameters appended after t and key. They must be non-null, since the
     * constructor reads "sid" from them and run calls size; the "sid" entry is also sent in the
     * URL like any other entry.
     */
    private HashMap<String, String> params = null;

    /**
     * widgetId, chartType and stockId go unchanged to BitmapCallbackHub.notifyImageReady along
     * with the bitmap; stockId is otherwise only used in the error log line.
     */
    private byte widgetId = -1;
    private byte chartType = -1;
    private String stockId = null;

    public ChartImageTask(byte widgetId, byte chartType, boolean lazyLoad, HashMap<String, String> params) {
        resetBuffer();

        this.params = params;
        this.widgetId = widgetId;
        this.chartType = chartType;

        if (this.params.get("sid") != null)
            stockId = this.params.get("sid");
        else
            stockId = null;

        // Chart type 2 selects oneDayChartUrl; 1 and every other value fall back to chartUrl.
        switch (chartType) {
            case 1:
                this.baseUrl = ((ImageChartConfig) ConfigSingleton.getInstance().getDescriptor()).chartUrl;
                break;
            case 2:
                this.baseUrl = ((ImageChartConfig) ConfigSingleton.getInstance().getDescriptor()).oneDayChartUrl;
                break;
            default:
                this.baseUrl = ((ImageChartConfig) ConfigSingleton.getInstance().getDescriptor()).chartUrl;
                break;
        }
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the UTF-8 bytes. If MD5 or UTF-8 is
     * unavailable it returns an empty string instead, and the request goes out with an empty key.
     */
    private String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(message.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }
        return "";
    }

    private String toHex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        for (byte b : bytes) {
            // Masking maps the signed byte to 0–255, and adding 0x100 forces a three-digit hex
            // string whose leading 1 is dropped. For example, 0x0A gives 266, then "10a", then
            // "0a"; -1 gives 511, then "1ff", then "ff".
            int i = b & 0xfF;
            buffer.append(Integer.toString(i + 0x100, 16).substring(1));
        }
        return buffer.toString();
    }

    private void resetBuffer() {
        urlBuffer = new StringBuffer();
        urlBuffer.setLength(0);
    }

    /**
     * Timeouts are in milliseconds. Any exception while configuring falls back to a plain
     * DefaultHttpClient without the configured timeouts or ports.
     */
    private HttpClient createHttpClient() {
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
            HttpConnectionParams.setConnectionTimeout(httpParams, ((ImageChartConfig) ConfigSingleton.getInstance().getDescriptor()).connectTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, ((ImageChartConfig) ConfigSingleton.getInstance().getDescriptor()).readTimeout);

            // Create and initialize scheme registry
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), ((ImageChartConfig) ConfigSingleton.getInstance().getDescriptor()).httpPort));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), ((ImageChartConfig) ConfigSingleton.getInstance().getDescriptor()).httpsPort));

            // Create an HttpClient with the ThreadSafeClientConnManager.
            ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
            return new DefaultHttpClient(cm, httpParams);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * Uses the device clock in milliseconds when the server request throws. Otherwise whatever
     * string the parse returns is used as is.
     */
    private String fetchTimestamp() {
        try {
            return fetchServerTime();
        } catch (Exception e) {
            Calendar calInstance = Calendar.getInstance();
            long millis = calInstance.getTimeInMillis();

            return String.valueOf(millis);
        }
    }

    /**
     * Parses the time XML at the fixed URL with ServerTimeHandler and returns the TimeMillis text
     * that the handler stored as its result.
     */
    private String fetchServerTime() throws IOException, SAXException {
        String url = "http://xml.quoteserver.example/Xml/StaticInfo/GetTime.ashx";

        if (url != null) {
            ServerTimeHandler handler = new ServerTimeHandler();
            String result = (String) handler.parse(url, false);

            return result;
        } else {
            Calendar calInstance = Calendar.getInstance();
            long millis = calInstance.getTimeInMillis();

            return String.valueOf(millis);
        }
    }

    @Override
    public void run() {
        HttpClient httpClient = null;
        try {
            // One timestamp feeds both the hashed key and the t parameter, so both come from the
            // same call.
            String timestamp = fetchTimestamp();
            String timeParam = "t";
            // request key: MD5 of the timestamp wrapped in a fixed prefix and suffix
            String key = md5Hex(urlBuffer.append("SECRET_PREFIX").append(timestamp).append("SECRET_SUFFIX").toString());
            String keyParam = "key";

            // Clears the hashed text before the URL is built in the same buffer; without this, the
            // key input would prefix the URL.
            urlBuffer.setLength(0);
            urlBuffer.append(this.baseUrl);
            urlBuffer.append("?");
            urlBuffer.append(timeParam);
            urlBuffer.append("=");
            urlBuffer.append(timestamp);
            urlBuffer.append("&");
            urlBuffer.append(keyParam);
            urlBuffer.append("=");
            urlBuffer.append(key);

            // Parameters follow in HashMap iteration order, with & only between entries. For
            // example, {sid=700} gives baseUrl?t=<time>&key=<hex>&sid=700.
            if (params.size() > 0) {
                urlBuffer.append("&");

                Set<String> keySet = params.keySet();
                Iterator<String> keyIterator = keySet.iterator();
                String paramKey = null;

                while (keyIterator.hasNext()) {
                    paramKey = keyIterator.next();

                    urlBuffer.append(paramKey);
                    urlBuffer.append("=");
                    urlBuffer.append(params.get(paramKey));

                    if (keyIterator.hasNext())
                        urlBuffer.append("&");
                }
            }

            httpClient = createHttpClient();
            HttpGet httpGet = new HttpGet(urlBuffer.toString());
            HttpResponse response = httpClient.execute(httpGet);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                Bitmap bitmap = null;
                // Buffering reads the whole body into memory before decoding. The options decode
                // at full size, with no bounds-only pass and a sample size of 1.
                BufferedHttpEntity entity = new BufferedHttpEntity(response.getEntity());
                BitmapFactory.Options options = new BitmapFactory.Options();

                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;

                bitmap = BitmapFactory.decodeStream(entity.getContent(), null, options);

                // A 200 response whose body does not decode is reported as progress code 100002,
                // the same code used for unexpected exceptions.
                if (bitmap != null) {
                    BitmapCallbackHub.getInstance().notifyImageReady(widgetId, chartType, stockId, bitmap);
                } else {
                    Log.e("IMAGE CHART", "Bitmap of stock:" + stockId + " for widget:" + widgetId + " is NULL");

                    ChartCallbackHub.getInstance().notifyProgress(100002);
                }
            } else {
                // Any non-200 status is forwarded as the progress value itself, e.g. 404.
                ChartCallbackHub.getInstance().notifyProgress(response.getStatusLine().getStatusCode());
            }
        } catch (ClientProtocolException cpE) {
            // ClientProtocolException and both timeout exceptions are IOException subclasses, so
            // their catches must precede the IOException one. Protocol and other I/O errors both
            // report 100001.
            cpE.printStackTrace();

            ChartCallbackHub.getInstance().notifyProgress(100001);
        } catch (ConnectTimeoutException ctE) {
            // A connect timeout calls notifyStart and a read timeout calls notifyComplete rather
            // than passing a progress code.
            ctE.printStackTrace();

            ChartCallbackHub.getInstance().notifyStart();
        } catch (SocketTimeoutException ste) {
            ste.printStackTrace();

            ChartCallbackHub.getInstance().notifyComplete();
        } catch (IOException ioE) {
            ioE.printStackTrace();

            ChartCallbackHub.getInstance().notifyProgress(100001);
        } catch (Exception e) {
            e.printStackTrace();

            ChartCallbackHub.getInstance().notifyProgress(100002);
        } finally {
            // Shuts down the manager of whichever client was created, including the fallback one.
            // It is skipped when the failure happened before the client existed.
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
    }
}
