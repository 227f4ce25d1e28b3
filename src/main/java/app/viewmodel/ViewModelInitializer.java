package app.viewmodel;

import androidx.lifecycle.ViewModel;

import app.functions.UnaryFunction;

public final class ViewModelInitializer<T extends ViewModel> {
  public final Class<T> clazz;
  public final UnaryFunction<CreationExtras, T> initializer;

  public ViewModelInitializer(Class<T> cls, UnaryFunction<? super CreationExtras, ? extends T> initializer) {
    this.clazz = cls;
    // Unchecked but sound cast: a function that accepts any supertype of CreationExtras and
    // returns a subtype of T can be used as CreationExtras to T.
    this.initializer = (UnaryFunction<CreationExtras, T>) initializer;
  }
}
