/*
 * Plain data holders for a labeled, sized page with untyped extras, plus nested detail and keyed
 * item-list records.
 */
package app.model;

import java.util.List;

public class PrintPage {
    public String label;
    public int size;
    public List<Object> extras;

   public static class PageDetail {
      public String path;
      public String name;
      public int count;
      public String type;
      public String value;
   }

   public static class PageItems {
      public String key;
      public List<PrintItem> items;
   }
}
