// Stand-in for the interface the data-binding compiler generates for each app (no generator runs in this build).
package androidx.databinding;

/**
 * The app declares no binding adapters, so the generated component has no getters.
 */
public interface DataBindingComponent {
}
