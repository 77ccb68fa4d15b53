// Stands in for androidx.databinding.DataBindingComponent, which the data binding compiler generates per
// app (an empty interface that collects binding adapters); the served databinding-runtime jars only refer to it.
package androidx.databinding;

/** The app's (empty) data binding component: no instance binding adapters. */
public interface DataBindingComponent {
}
