/*
 * Keeps one subject per register call, grouped in a list per tag. post copies the tag's list under
 * the lock and emits outside it. Subscribers therefore run on the posting thread without holding
 * the bus, and a register or unregister during a post only affects later posts. Posting to a tag
 * nobody registered does nothing.
 */
package com.lanbetro.tv.Carcam.common;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Tagged event bus on RxJava: register(tag, type) gives an Observable that receives every object
 * posted under that tag; unregister drops it again.
 */
public class RxBus {
    /**
     * volatile lets the double-checked creation in get hand a fully built instance to other
     * threads.
     */
    private static volatile RxBus instance;

    private final ConcurrentHashMap<Object, List<Subject>> subjects = new ConcurrentHashMap<Object, List<Subject>>();

    private RxBus() {
    }

    public static RxBus get() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Observable<T> register(Object tag, Class<T> clazz) {
        List<Subject> list = subjects.get(tag);
        if (list == null) {
            list = new ArrayList<Subject>();
            subjects.put(tag, list);
        }
        // SerializedSubject lets onNext calls from several threads reach subscribers one at a
        // time. The PublishSubject inside delivers only what is posted after a subscriber
        // subscribes.
        Subject<T, T> subject = new SerializedSubject<T, T>(PublishSubject.<T>create());
        list.add(subject);
        return subject;
    }

    public synchronized void unregister(Object tag, Observable observable) {
        List<Subject> list = subjects.get(tag);
        if (list != null) {
            // Removes only the exact Observable that register returned; any other Observable
            // leaves the list unchanged.
            list.remove(observable);
            // Dropping emptied lists keeps the map from keeping tags nobody listens to.
            if (list.isEmpty()) {
                subjects.remove(tag);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void post(Object tag, Object content) {
        List<Subject> list;
        synchronized (this) {
            List<Subject> registered = subjects.get(tag);
            if (registered == null) return;
            // The copy is taken under the lock so the loop below can run without it.
            list = new ArrayList<Subject>(registered);
        }
        for (Subject subject : list) {
            subject.onNext(content);
        }
    }
}
