/*
 * Builds ViewModels from a fixed array of class-keyed initializer functions. create runs every
 * entry whose class equals the requested one, passing the given extras, and keeps the last result.
 * If nothing matched, or the last match yielded a non-ViewModel, it throws
 * IllegalArgumentException naming the class.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import app.text.TextBuilder;

import app.json.AppUtils;

public final class InitializerViewModelFactory implements ViewModelProvider.Factory {
  public final ViewModelInitializer<?>[] initializers;

  @Override
  public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
    ViewModel viewModel = null;
    ViewModelInitializer<?>[] initializers = this.initializers;
    int size = initializers.length;
    // the last matching initializer wins
    for (int i = 0; i < size; i++) {
      if (AppUtils.objectsEqual(initializers[i].clazz, modelClass)) {
        Object invoke = initializers[i].initializer.invoke(extras);
        // A result that is not a ViewModel becomes null and replaces any earlier match.
        T t = (T) (invoke instanceof ViewModel ? invoke : null);
        viewModel = t;
      }
    }
    if (viewModel != null) {
      return (T) viewModel;
    }
    throw new IllegalArgumentException(TextBuilder.builderOf("No initializer set for given class ").append(modelClass.getName()).toString());
  }

  public InitializerViewModelFactory(ViewModelInitializer<?>... initializers) {
    // A null array is rejected; the array is then stored as given.
    AppUtils.checkParameterNotNull(initializers, "initializers");
    this.initializers = initializers;
  }
}
