// Stand-in for android.arch.lifecycle:livedata-core (not served by the registry).
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
