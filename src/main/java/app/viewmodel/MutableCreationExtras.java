/*
 * CreationExtras whose key-to-value map can still change after construction. The constructor
 * copies every entry of the given extras into this object's own map, and put adds or replaces one
 * key. The no-argument form starts from the empty instance.
 */
package app.viewmodel;

import androidx.lifecycle.viewmodel.CreationExtras;

import app.json.AppUtils;

public final class MutableCreationExtras extends CreationExtras {
  @Override
  public <T> T get(Key<T> key) {
    return (T) getMap$lifecycle_viewmodel_release().get(key);
  }

  public final <T> void put(Key<T> key, T extra) {
    getMap$lifecycle_viewmodel_release().put(key, extra);
  }

  public MutableCreationExtras(CreationExtras initialExtras) {
    AppUtils.checkParameterNotNull(initialExtras, "initialExtras");
    getMap$lifecycle_viewmodel_release().putAll(initialExtras.getMap$lifecycle_viewmodel_release());
  }

  public MutableCreationExtras() {
    this(CreationExtras.Empty.INSTANCE);
  }
}
