/*
 * Pairs a ViewModel class with the function that builds it from CreationExtras;
 * InitializerViewModelFactory runs the function when the requested class equals clazz.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function1;

public final class ViewModelInitializer<T extends ViewModel> {
  public final Class<T> clazz;
  public final Function1<CreationExtras, T> initializer;

  public ViewModelInitializer(Class<T> cls, Function1<? super CreationExtras, ? extends T> initializer) {
    this.clazz = cls;
    this.initializer = (Function1<CreationExtras, T>) initializer;
  }
}
