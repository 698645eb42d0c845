/*
 * Turns calls on the TTEventDefinition interface into analytics events. init() installs a dynamic
 * proxy whose handler reads the called method's annotations. The handler fills a JSONObject with a
 * log-type flag, the stored A/B test value and the annotated arguments, then passes it with the
 * event name to TTAppLog.getInstance().event. Annotation lookups are cached per Method in two
 * static maps, so reflection runs once per method. init() must run before events(), or events()
 * throws.
 */
package com.dalviza.melribex.bytedance.applog;

import android.text.TextUtils;

import com.dalviza.melribex.util.Prefs;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class TTEventUtils {
    public static final String TAG = "TTEventUtils";
    private static final String PARAM_FG_LOG_TYPE = "fg_log_type";
    private static final String PARAM_ABTEST_PARTICIPATION = "ttabtestparticipation";
    private static final int FG_LOG_TYPE_SAVE_TO_ES = 1;
    private static TTEventUtils INSTANCE;
    private static TTEventDefinition ttEvents;
    // Must accept null values: methods without @TTEvent are cached as null
    private static Map<Object, Object> eventAnnotationCache = Collections.synchronizedMap(new HashMap<>());
    /**
     * Holds, per Method, an array parallel to its parameters with the chosen annotation or null in
     * each slot; the arrays themselves are never null.
     */
    private static Map<Object, Object> paramsAnnotationCache = new ConcurrentHashMap<>();

    public static TTEventUtils getInstance() {
        if (INSTANCE == null) {
            synchronized (TTEventUtils.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TTEventUtils();
                }
            }
        }

        return INSTANCE;
    }

    public TTEventDefinition events() {
        if (ttEvents == null) {
            throw new RuntimeException("you should init the TTEventDefinition before use");
        }

        return ttEvents;
    }

    public void init() {
        ttEvents = (TTEventDefinition) Proxy.newProxyInstance(TTEventDefinition.class
                .getClassLoader(), new Class<?>[]{TTEventDefinition.class}, (proxy, method, args) -> {
            // Methods without @TTEvent, or with an empty name, send nothing; the handler returns
            // null for every call.
            TTEvent ttEvent = parseTTEvent(method);
            if (ttEvent != null) {
                String eventName = ttEvent.value();
                if (!TextUtils.isEmpty(eventName)) {
                    JSONObject params = new JSONObject();

                    boolean saveToES = method.isAnnotationPresent(TTLogType.class);
                    if (saveToES) {
                        params.put(PARAM_FG_LOG_TYPE, FG_LOG_TYPE_SAVE_TO_ES);
                    }

                    // Put before the arguments, so a @TTParams key with the same name overwrites
                    // it.
                    String abTestParticipation = Prefs.getByteDanceAbTestParticipation();
                    if (!TextUtils.isEmpty(abTestParticipation)) {
                        params.put(PARAM_ABTEST_PARTICIPATION, abTestParticipation);
                    }

                    Annotation[] paramsAnnotations = parseParamsAnnotation(method);
                    // For @TTEvent("x") m(@TTParams("id") String id, @TTJsonObjectParams String
                    // extra) called as m("42", "{\"a\":1}"), params gets id=42 and a=1. A method
                    // without parameters gives an empty array, so a null args is never indexed.
                    for (int n = 0; n < paramsAnnotations.length; n++) {
                        Annotation annotation = paramsAnnotations[n];
                        Object arg = args[n];
                        // Unannotated parameters and null arguments add no key.
                        if (annotation != null && arg != null) {
                            if (annotation instanceof TTParams) {
                                params.put(((TTParams) annotation).value(), arg);
                            } else if (annotation instanceof TTJsonObjectParams
                                    && arg instanceof String) {
                                // A non-String argument is ignored; a string that is not a JSON
                                // object throws JSONException, and no event is sent.
                                JSONObject jsonObject = new JSONObject((String) arg);
                                Iterator<String> iterator = jsonObject.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();

                                    params.put(key, jsonObject.get(key));
                                }
                            }
                        }
                    }

                    TTAppLog.getInstance().event(eventName, params);
                }
            }
            return null;
        });
    }

    private static TTEvent parseTTEvent(final Method m) {
        if (!eventAnnotationCache.containsKey(m)) {
            for (Annotation i : m.getAnnotations()) {
                if (i.annotationType().equals(TTEvent.class)) {
                    eventAnnotationCache.put(m, i);
                    return (TTEvent) i;
                }
            }
            eventAnnotationCache.put(m, null);
            return null;
        } else {
            return (TTEvent) eventAnnotationCache.get(m);
        }
    }

    /**
     * If a parameter carries both annotations, the one later in its list wins. Two threads that
     * miss the cache together compute equal arrays, and the last put stays.
     */
    private static Annotation[] parseParamsAnnotation(final Method m) {
        Annotation[] paramsAnnotations = null;
        if (paramsAnnotationCache.containsKey(m)) {
            paramsAnnotations = (Annotation[]) paramsAnnotationCache.get(m);
        } else {
            Annotation[][] paramsAnnotationMatrix = m.getParameterAnnotations();
            paramsAnnotations = new Annotation[paramsAnnotationMatrix.length];
            for (int n = 0; n < paramsAnnotationMatrix.length; n++) {
                if (paramsAnnotationMatrix[n] != null) {
                    for (int i = 0; i < paramsAnnotationMatrix[n].length; i++) {
                        if (paramsAnnotationMatrix[n][i] instanceof TTParams
                            || paramsAnnotationMatrix[n][i] instanceof TTJsonObjectParams) {
                            paramsAnnotations[n] = paramsAnnotationMatrix[n][i];
                        }
                    }
                }
            }

            paramsAnnotationCache.put(m, paramsAnnotations);
        }

        return paramsAnnotations;
    }

    /**
     * Runtime retention lets the proxy read these annotations by reflection; value is the event
     * name.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface TTEvent {
        String value();
    }

    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface TTParams {
        String value();
    }

    /**
     * Only String arguments are used: their top-level JSON keys are merged into params,
     * overwriting any earlier keys.
     */
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    @interface TTJsonObjectParams {
    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface TTLogType {
    }
}
