/*
 * Static helpers that parse numbers with fallbacks and convert between date strings, epoch seconds
 * and relative-time labels. They also strip HTML, URL-encode and decode text, build query strings
 * and read a stream into a string. Each method stands alone with no shared state.
 */
package core.app.util;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;

import com.andatsoft.app.yougif.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class CommonUtils {
    /**
     * Integer.parseInt throws NumberFormatException for null as well as for malformed text, so
     * both cases return df.
     */
    public static int parseIntOrDefault(String number, int df){
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException ex){
            return df;
        }
    }

    public static long parseLongOrDefault(String number, long df){
        try {
            return Long.parseLong(number);
        } catch (NumberFormatException ex){
            return df;
        }
    }

    /**
     * Parses with the US locale in the given zone, or UTC when none is given, and returns whole
     * seconds since the epoch, e.g. "1970-01-01 00:01:00" with "yyyy-MM-dd HH:mm:ss" gives 60. A
     * null date or a parse failure returns 0.
     */
    public static long parseDateToEpochSeconds(String date, String format, String timeZone){
        if(date == null){
            return 0;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZone == null ? "UTC" : timeZone));
        try {
            Date realDate = simpleDateFormat.parse(date);
            return realDate.getTime()/1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static String formatDate(long timeMillis, String format){
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * Measures the age against the current clock. Up to one minute, including future times, reads
     * as just now; up to an hour it shows minutes, e.g. 150000 ms gives 2; up to a day it shows
     * hours below 12 and the today label otherwise; anything older becomes a dd/MM/yyyy date in
     * the default time zone.
     */
    public static String getRelativeTime(Context context, long epochSeconds){
        long currentMillis = System.currentTimeMillis();
        long delta = currentMillis - (epochSeconds * 1000);

        String time = null;
        if((delta - DateUtils.MINUTE_IN_MILLIS) <= 0){//< 1 minute
            time = context.getString(R.string.just_now);
        } else if((delta - DateUtils.HOUR_IN_MILLIS) <= 0){// < 60 minute
            int minute = (int)(delta/DateUtils.MINUTE_IN_MILLIS);
            time = context.getResources().getQuantityString(R.plurals.minute_ago_, minute, minute);
        } else if((delta - DateUtils.DAY_IN_MILLIS) <= 0){// < 24 giờ
            int hour = (int)(delta/DateUtils.HOUR_IN_MILLIS);
            if(hour < 12){//trong vòng 12 tiếng
                time = context.getResources().getQuantityString(R.plurals.hour_ago_, hour, hour);
            } else {
                time = context.getString(R.string.today);
            }
        } else {//trên 24 giờ
            time = formatDate(epochSeconds * 1000, "dd/MM/yyyy");
        }
        return time;
    }

    public static String stripHtml(String html){
        if(html == null){
            return null;
        }

        return Html.fromHtml(html).toString();
    }

    /**
     * Malformed percent escapes make URLDecoder throw IllegalArgumentException, and the input then
     * comes back undecoded.
     */
    public static String urlDecode(String str){
        if(str == null){
            return null;
        }

        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException ex){
            ex.printStackTrace();
        } catch (IllegalArgumentException ex2){
            ex2.printStackTrace();
        }

        return str;
    }

    public static String urlEncode(String str){
        if(str == null){
            return null;
        }

        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException ex){
            ex.printStackTrace();
        } catch (IllegalArgumentException ex2){
            ex2.printStackTrace();
        }

        return str;
    }

    /**
     * Encodes each key and value as UTF-8 form data and joins the pairs with & in the map's
     * iteration order, e.g. {q: "a b"} gives "q=a+b".
     */
    public static String buildQueryString(Map<String, String> param) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        for(Map.Entry<String,String> p : param.entrySet()){
            if(first){
                first = false;
            } else {
                sb.append("&");
            }

            sb.append(URLEncoder.encode(p.getKey(),"UTF-8"));
            sb.append("=");
            sb.append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }

        return sb.toString();
    }

    /**
     * Parses as a double, then truncates toward zero, e.g. "3.9" gives 3 and "-2.5" gives -2;
     * unparseable text returns df.
     */
    public static long parseDoubleOrDefault(String data, long df){
        double result = -1;
        try {
            result = Double.parseDouble(data);
        } catch (NumberFormatException ex){
            return df;
        }

        return (long)result;
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // InputStream.read returns -1 at end of stream, which ends the loop; the whole content
            // is held in memory before it is decoded.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
