/*
 * Keeps one shared list of event-class and listener pairs. post matches an event with isInstance,
 * so a listener registered for TaskEvent also hears every subclass. Matches are gathered under the
 * lock and called after it, on the posting thread, so a listener may register or unregister while
 * handling an event.
 */
package com.qq.e.comm.plugin.stream.task;

import com.qq.e.comm.plugin.stream.task.event.TaskEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each posted event to every listener registered for the event's class.
 */
public class EventDispatcher {
    public interface Listener {
        void onEvent(TaskEvent event);
    }

    private static final EventDispatcher instance = new EventDispatcher();
    /**
     * Each entry is {event class, listener}; registering the same listener twice for a class calls
     * it twice per post.
     */
    private final List<Object[]> registrations = new ArrayList<>();

    public static EventDispatcher getInstance() {
        return instance;
    }

    public synchronized void register(Class<? extends TaskEvent> eventClass, Listener listener) {
        registrations.add(new Object[]{eventClass, listener});
    }

    public synchronized void unregister(Listener listener) {
        // Walking backwards keeps a removal from skipping the next entry; every pair holding this
        // listener, compared by identity, is removed.
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i)[1] == listener) {
                registrations.remove(i);
            }
        }
    }

    public void post(TaskEvent event) {
        List<Listener> listeners = new ArrayList<>();
        synchronized (this) {
            for (Object[] registration : registrations) {
                if (((Class<?>) registration[0]).isInstance(event)) {
                    listeners.add((Listener) registration[1]);
                }
            }
        }
        for (Listener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
