package app.viewmodel;

import app.json.AppUtils;

public final class MutableCreationExtras extends CreationExtras {
  @Override
  public <T> T get(Key<T> key) {
    // Unchecked cast. put only stores values typed by their key.
    return (T) this.map.get(key);
  }

  public final <T> void put(Key<T> key, T extra) {
    this.map.put(key, extra);
  }

  /**
   * Copies the entries of initialExtras, so later puts here do not add to it.
   */
  public MutableCreationExtras(CreationExtras initialExtras) {
    AppUtils.checkParameterNotNull(initialExtras, "initialExtras");
    this.map.putAll(initialExtras.map);
  }

  public MutableCreationExtras() {
    this(Empty.INSTANCE);
  }
}
