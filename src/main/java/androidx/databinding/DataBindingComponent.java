package androidx.databinding;

// Written by the data binding compiler in a Gradle build: one getter per binding adapter class
// with instance methods. The app declares no binding adapters, so it has none.
public interface DataBindingComponent {
}
