/*
 * Takes a JSON request string from the engine side and routes it to one of sixteen feature
 * handlers by its class field. Each handler is built with this object as its ICallEngine, so
 * replies from any feature come back through the callEngine method that a concrete subclass
 * supplies. Logger, Configuration and Analytics are reached by reflection on the method name; the
 * rest expose their own executeNative switch. The static helpers build the reply envelope and make
 * the reflective calls.
 */
package com.galvivo.plugin;

import com.galvivo.ResultAPI;

import java.lang.reflect.Method;

import org.json.JSONObject;

abstract public class HivePlugin implements ICallEngine {

    /**
     * Every handler is created once per plugin instance and shares this instance as its reply
     * channel.
     */
    private Configuration configuration = new Configuration(this);
    private Analytics analytics = new Analytics(this);
    private SocialHive socialHive = new SocialHive(this);
    private SocialFacebook socialFacebook = new SocialFacebook(this);
    private SocialGoogle socialGoogle = new SocialGoogle(this);
    private Promotion promotion = new Promotion(this);
    private Push push = new Push(this);
    private Logger logger = new Logger(this);
    private PlatformHelper platforHelper = new PlatformHelper(this);
    private AuthV4 authV4 = new AuthV4(this);
    private ProviderGoogle providerGoogle = new ProviderGoogle(this);
    private IAPV4 iapV4 = new IAPV4(this);
    private SocialV4 socialV4 = new SocialV4(this);
    private DataStore dataStore = new DataStore(this);
    private MatchMaking matchMaking = new MatchMaking(this);
    private Chat chat = new Chat(this);

    /**
     * Returns what the handler returns synchronously. A parse error, an unknown class or any
     * exception while dispatching yields "".
     */
    public String executeNative(String callNative) {
        try {
            JSONObject jsonObject = new JSONObject(callNative);
            String clazz = jsonObject.optString("class");
            String method = jsonObject.optString("method");
            String targetObject = jsonObject.optString("targetObject");

            if ("Logger".equals(clazz)) {
                // The method field names a public method that is called with (targetObject, the
                // full request). A non-String result fails the cast, which is caught and gives "".
                return (String) invokeMethod(logger, method, new Object[] {targetObject, jsonObject});
            }
            else if ("Configuration".equals(clazz)) {
                return (String) invokeMethod(configuration, method, new Object[] {targetObject, jsonObject});
            }
            else if ("Analytics".equals(clazz)) {
                return (String) invokeMethod(analytics, method, new Object[] {targetObject, jsonObject});
            }
            else if ("SocialHive".equals(clazz)) {
                return socialHive.executeNative(method, targetObject, jsonObject);
            }
            else if ("SocialFacebook".equals(clazz)) {
                return socialFacebook.executeNative(method, targetObject, jsonObject);
            }
            else if ("SocialGoogle".equals(clazz)) {
                return socialGoogle.executeNative(method, targetObject, jsonObject);
            }
            else if ("Promotion".equals(clazz)) {
                return promotion.executeNative(method, targetObject, jsonObject);
            }
            else if ("Push".equals(clazz)) {
                return push.executeNative(method, targetObject, jsonObject);
            }
            else if ("PlatformHelper".equals(clazz)) {
                return platforHelper.executeNative(method, targetObject, jsonObject);
            }
            else if ("AuthV4".equals(clazz)) {
                return authV4.executeNative(method, targetObject, jsonObject);
            }
            else if ("ProviderGoogle".equals(clazz)) {
                return providerGoogle.executeNative(method, targetObject, jsonObject);
            }
            else if ("IAPV4".equals(clazz)) {
                return iapV4.executeNative(method, targetObject, jsonObject);
            }
            else if ("AuthV4Helper".equals(clazz)) {
                // AuthV4Helper has no field of its own and is reached through the AuthV4 handler's
                // helper member.
                return authV4.helper.executeNative(method, targetObject, jsonObject);
            }
            else if ("SocialV4".equals(clazz)) {
                return socialV4.executeNative(method, targetObject, jsonObject);
            }
            else if ("DataStore".equals(clazz)) {
                return dataStore.executeNative(method, targetObject, jsonObject);
            }
            else if ("MatchMaking".equals(clazz)) {
                return matchMaking.executeNative(method, targetObject, jsonObject);
            }
            else if ("Chat".equals(clazz)) {
                return chat.executeNative(method, targetObject, jsonObject);
            }
        } catch (Exception e) {
            // Do nothing. Fail silently if there is any problem.
        }
        return "";
    }

    /**
     * handler is copied with opt, so its JSON type is kept. Because put with null removes the
     * name, a request without a handler gives a reply without one.
     */
    public static JSONObject createResponse(ResultAPI resultAPI, JSONObject jsonObject) {
        JSONObject responseJsonObject = new JSONObject();
        try {
            responseJsonObject.put("class", jsonObject.optString("class"));
            responseJsonObject.put("method", jsonObject.optString("method"));
            responseJsonObject.put("handler", jsonObject.opt("handler"));
            if (resultAPI != null) {
                responseJsonObject.put("resultAPI", resultAPI.toJson());
            }
        } catch (Exception ignore) {

        }
        return responseJsonObject;
    }

    /**
     * Invokes the first public method whose name matches, inherited methods included, without
     * checking parameter types. Overloads therefore resolve to whichever one getMethods lists
     * first. Returns null for void methods and "" when nothing matches or anything throws.
     */
    public static Object invokeMethod(String className, String methodName, Object [] methodParams)
    {
        try {
            Class<?> c = Class.forName(className);
            Method[] methods = c.getMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(methodName)) {
                    if (methods[i].getReturnType().getName().equals("void")) {
                        methods[i].invoke(null, methodParams);
                        return null;
                    } else {
                        return methods[i].invoke(null, methodParams);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Works like the static form but looks up the runtime class of object and invokes on that
     * instance. A null object throws inside the try and yields "".
     */
    public static Object invokeMethod(Object object, String methodName, Object [] methodParams)
    {
        try {
            Class<?> c = object.getClass();
            Method[] methods = c.getMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(methodName)) {
                    if (methods[i].getReturnType().getName().equals("void")) {
                        methods[i].invoke(object, methodParams);
                        return null;
                    } else {
                        return methods[i].invoke(object, methodParams);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

}
