// Stands in for androidx.databinding.DataBindingComponent (databinding-runtime, not served): the
// holder of binding adapters that bindings are created with. The shipped bindings need no adapter
// instances, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
