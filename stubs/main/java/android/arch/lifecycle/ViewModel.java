// Stand-in for android.arch.lifecycle:viewmodel (not served by the registry): only what the
// support library 28.0.0 calls while this app runs.
package android.arch.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }
}
