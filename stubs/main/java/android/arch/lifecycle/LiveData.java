// Stand-in for android.arch.lifecycle:livedata-core (not served by the registry): a value whose
// observers hear each change while their owner is at least started.
package android.arch.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LiveData<T> {
    private final Map<Observer<? super T>, LifecycleOwner> mObservers = new LinkedHashMap<>();
    private T mData;
    private int mActiveCount;

    public void observe(final LifecycleOwner owner, final Observer<? super T> observer) {
        // The library throws when an observer is re-added for another owner; this stub ignores
        // every repeat.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED
                || mObservers.containsKey(observer)) {
            return;
        }
        mObservers.put(observer, owner);
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    removeObserver(observer);
                } else if (event == Lifecycle.Event.ON_START) {
                    changeActive(1);
                    // This stub resends a non-null value on each start; the library sends only a
                    // value the observer has not had, null included.
                    if (mData != null) {
                        observer.onChanged(mData);
                    }
                } else if (event == Lifecycle.Event.ON_STOP) {
                    changeActive(-1);
                }
            }
        });
    }

    public void removeObserver(Observer<? super T> observer) {
        LifecycleOwner owner = mObservers.remove(observer);
        if (owner != null && isActive(owner)) {
            changeActive(-1);
        }
    }

    public boolean hasActiveObservers() {
        return mActiveCount > 0;
    }

    protected void setValue(T value) {
        mData = value;
        for (Map.Entry<Observer<? super T>, LifecycleOwner> e : new ArrayList<>(mObservers.entrySet())) {
            if (isActive(e.getValue())) {
                e.getKey().onChanged(value);
            }
        }
    }

    public T getValue() {
        return mData;
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }

    private static boolean isActive(LifecycleOwner owner) {
        return owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    private void changeActive(int delta) {
        boolean wasActive = mActiveCount > 0;
        mActiveCount += delta;
        if (!wasActive && mActiveCount > 0) {
            onActive();
        } else if (wasActive && mActiveCount == 0) {
            onInactive();
        }
    }
}
