package androidx.databinding;

/**
 * Stand-in for the DataBindingComponent interface that the data-binding compiler generates per app
 * (it is in no served artifact). The app declares no binding adapters that need a component, so it is empty.
 */
public interface DataBindingComponent {
}
