/*
 * Builds request URLs from parameter maps whose values may name static methods of
 * ParamNativeMethod. resolveDynamicValue calls such a method by reflection and falls back to the
 * name itself. The append, build and resolve methods pass each value through it unless retainList,
 * keyed by the raw value, supplies a replacement. URLs holding "{pg" or "{nm" tokens are filled in
 * place by replaceMapTokens or replaceNamedTokens instead of having a query appended.
 */
package core.app.util;

import core.app.api.ParamNativeMethod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlParams {
    /**
     * A name with exactly one underscore, such as "a_b", calls a("b"), passing the part after the
     * underscore as the String argument; any other name calls a no-argument method with the full
     * name. The result is turned into text with "" +, so a null result becomes "null". A missing
     * method, an access failure or an exception thrown inside the method returns funcName
     * unchanged.
     */
    private static String resolveDynamicValue(String funcName){
        try{
            String[] splits = funcName != null && funcName.contains("_") ? funcName.split("_") : null;

            if(!(splits != null && splits.length == 2)){
                splits = null;
            }

            String methodName = splits != null ? splits[0] : funcName;
            String timeFormat = splits != null ? splits[1] : null;

            Method method = null;
            if(timeFormat != null){
                method = ParamNativeMethod.class.getMethod(methodName, String.class);
                return "" + method.invoke(null, timeFormat);
            } else {
                method = ParamNativeMethod.class.getMethod(methodName);
                return "" + method.invoke(null);
            }
        }
        catch (NoSuchMethodException ex){
        } catch (InvocationTargetException e) {
        } catch (IllegalAccessException e) {
        }

        return funcName;
    }

    /**
     * Values are appended as given, without URL encoding, e.g. "a?b=1" with {c: "2"} gives
     * "a?b=1&c=2".
     */
    public static String appendParams(String url, Map<String, String> params){
        if(params == null || params.size() < 1){
            return url;
        }

        // Token URLs get their values substituted from the map, and no query is appended.
        if(url.contains("{pg")) {
            return replaceMapTokens(url, params, "pg");
        }

        boolean hasQuery = url.contains("&") || url.contains("?");

        StringBuilder sb = new StringBuilder();
        sb.append(url);

        if(hasQuery && !url.endsWith("&") && !url.endsWith("?")){
            sb.append("&");
        }

        for(Map.Entry<String, String> item: params.entrySet()){
            sb.append(item.getKey());
            sb.append("=");
            sb.append(item.getValue());
            sb.append("&");
        }

        // Removes the & left after the last pair; params is non-empty here, so that & is always
        // present.
        if(sb.length() > 1){
            sb.deleteCharAt(sb.length() - 1);
        };

        return sb.toString();
    }

    /**
     * Same layout as appendParams, but each value is looked up in retainList first and otherwise
     * resolved through resolveDynamicValue.
     */
    public static String appendParamsWithDynamic(String url, Map<String, String> params, Map<String, String> retainList){
        if(params == null){
            return url;
        }

        if(params.size() < 1){
            return url;
        }

        if(url.contains("{nm")) {
            return replaceNamedTokens(url, params, "nm");
        }

        boolean hasQuery = url.contains("&") || url.contains("?");

        StringBuilder sb = new StringBuilder();
        sb.append(url);

        if(hasQuery && !url.endsWith("&") && !url.endsWith("?")){
            sb.append("&");
        }

        for(Map.Entry<String, String> item: params.entrySet()){
            sb.append(item.getKey());
            sb.append("=");

            String value = retainList != null ? retainList.get(item.getValue()) : null;
            if(value != null){
                sb.append(value);
            } else {
                sb.append(resolveDynamicValue(item.getValue()));
            }

            sb.append("&");
        }

        if(sb.length() > 1){
            sb.deleteCharAt(sb.length() - 1);
        };

        return sb.toString();
    }

    /**
     * Returns only the pairs, with no leading ? or &; a null or empty map gives an empty string.
     */
    public static String buildQuery(Map<String, String> params, Map<String, String> retainList){
        if(params == null){
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for(Map.Entry<String, String> item: params.entrySet()){
            sb.append(item.getKey());
            sb.append("=");

            String value = retainList != null ? retainList.get(item.getValue()) : null;
            if(value != null){
                sb.append(value);
            } else {
                sb.append(resolveDynamicValue(item.getValue()));
            }

            sb.append("&");
        }

        if(sb.length() > 1){
            sb.deleteCharAt(sb.length() - 1);
        };

        return sb.toString();
    }

    /**
     * Copies into a new map only the entries whose value ParamNativeMethod.isDynamicValueFunc
     * rejects, leaving the input untouched.
     */
    public static Map<String, String> filterStatic(Map<String, String> params){
        if(params == null){
            return null;
        }

        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> item : params.entrySet()){
            if(!ParamNativeMethod.isDynamicValueFunc(item.getValue())){
                result.put(item.getKey(), item.getValue());
            }
        }

        return result;
    }

    /**
     * The pattern takes the brace and the prefix, then the shortest run up to the next closing
     * brace, so "{pgpage}" yields the key "page" and is replaced by params.get("page"). Tokens
     * whose key is absent stay in the URL, and String.replace swaps every copy of a token.
     */
    public static String replaceMapTokens(String url, Map<String, String> params, String prefix){
        if(url.contains("{" + prefix)) {
            Pattern pattern = Pattern.compile("\\{" + prefix + "+.+?\\}");
            Matcher matcher = pattern.matcher(url);

            while (matcher.find()) {
                String text = matcher.group();
                if (text == null || text.length() <= 1) {
                    continue;
                }

                String funcText = text.substring(prefix.length() + 1, text.length() - 1);
                String value = params.get(funcText);

                if (value != null) {
                    url = url.replace("{" + prefix + funcText + "}", value);
                }
            }
        }

        return url;
    }

    /**
     * Works like replaceMapTokens but resolves the token's inner name through resolveDynamicValue,
     * which never returns null here, so an unresolvable "{nmfoo}" becomes plain "foo".
     */
    public static String replaceNamedTokens(String url, Map<String, String> params, String prefix){
        if(url.contains("{" + prefix)) {
            Pattern pattern = Pattern.compile("\\{" + prefix + "+.+?\\}");
            Matcher matcher = pattern.matcher(url);

            while (matcher.find()) {
                String text = matcher.group();
                if (text == null || text.length() <= 1) {
                    continue;
                }

                String funcText = text.substring(prefix.length() + 1, text.length() - 1);
                String value = resolveDynamicValue(funcText);

                if (value != null) {
                    url = url.replace("{" + prefix + funcText + "}", value);
                }
            }
        }

        return url;
    }

    /**
     * Overwrites each value in place with its retainList replacement or its resolved result; only
     * existing keys are written, so the map's size does not change.
     */
    public static void resolveMapValues(Map<String, String> params, Map<String, String> retainList){
        if(params == null){
            return;
        }

        for (Map.Entry<String, String> item: params.entrySet()){
            String value = retainList != null ? retainList.get(item.getValue()) : null;
            if(value == null){
                value = "" + resolveDynamicValue(item.getValue());
            }

            params.put(item.getKey(), value);
        }
    }
}
