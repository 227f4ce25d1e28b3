/*
 * Holds one integer resource id, assigned in the static block.
 */
package app.viewmodel;

public final class ViewTreeIds {
  public static final int view_tree_view_model_store_owner;

  static {
    view_tree_view_model_store_owner = 2131296881;
  }
}
