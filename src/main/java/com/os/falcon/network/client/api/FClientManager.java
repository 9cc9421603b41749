/*
 * Builds one process-wide registry of handlers. It scans FCConstants.PACKAGE_TO_SCAN for
 * FAEvent-annotated types, creates each with its no-argument constructor, and lists them per event
 * name, highest priority first. It also records each event's message class, taken from the
 * handler's generic superclass.
 */
package com.os.falcon.network.client.api;

import com.os.falcon.net.sdk.api.util.LogUtil;
import com.os.falcon.network.api.message.FAEvent;
import com.os.falcon.network.api.message.FCMessageEvent;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.reflections.Reflections;

public class FClientManager {

    private static FClientManager instance;

    private final Map<String, List<FCMessageEvent>> actions = new HashMap<>();

    private final Map<String, Class> messageClasses = new HashMap<>();

    private FClientManager() {
        List<Class<?>> classes = new ArrayList<>(
                new Reflections(FCConstants.PACKAGE_TO_SCAN).getTypesAnnotatedWith(FAEvent.class, true));
        // Higher priority first
        classes.sort(Comparator.comparingInt(cls -> -cls.getAnnotation(FAEvent.class).priority()));
        // List.sort is stable, so handlers of equal priority keep the order the scan returned them
        // in.
        for (Class<?> cls : classes) {
            String event = cls.getAnnotation(FAEvent.class).name();
            try {
                actions.computeIfAbsent(event, key -> new ArrayList<>())
                        .add((FCMessageEvent) cls.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException ex) {
                LogUtil.error(ex);
                continue;
            }
            // Requires the handler's direct superclass to be parameterized: TextRecorder extends
            // Recorder<FText> yields FText. When an event has several handlers, the last one in
            // priority order sets the class.
            ParameterizedType type = (ParameterizedType) cls.getGenericSuperclass();
            messageClasses.put(event, (Class) type.getActualTypeArguments()[0]);
        }
    }

    public static synchronized FClientManager getInstance() {
        if (instance == null) {
            instance = new FClientManager();
        }
        return instance;
    }

    public Map<String, List<FCMessageEvent>> getActions() {
        return actions;
    }

    public Class getMessageClass(String event) {
        return messageClasses.get(event);
    }
}
