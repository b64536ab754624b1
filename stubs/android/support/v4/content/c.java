/*
 * Stand-in for the support library's local broadcast manager (obfuscated as c): the app-wide
 * tables of receivers, by receiver (a) and by action (b), and registration into them.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;

public final class c {
    private static c instance;
    public final HashMap<BroadcastReceiver, ArrayList<a>> a = new HashMap<>();
    public final HashMap<String, ArrayList<a>> b = new HashMap<>();

    /** One registration: its filter, its receiver, and whether it was unregistered. */
    public static final class a {
        public final IntentFilter a;
        public final BroadcastReceiver b;
        public boolean c;

        a(IntentFilter filter, BroadcastReceiver receiver) {
            this.a = filter;
            this.b = receiver;
        }
    }

    public static synchronized c getInstance() {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (a) {
            a record = new a(filter, receiver);
            a.computeIfAbsent(receiver, key -> new ArrayList<>()).add(record);
            for (int i = 0; i < filter.countActions(); i++) {
                b.computeIfAbsent(filter.getAction(i), key -> new ArrayList<>()).add(record);
            }
        }
    }
}
