/*
 * Plain data holders with public fields and no behavior. There is a timestamped list of untyped
 * entries, plus nested records for a level, page dimensions, name pairs, text, titled groups of
 * PrintItem, name-description entries and code-message results. Three nested classes carry no
 * fields.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class PrintConfig2 {

   public long timestamp;
   public ArrayList<Object> entries;
   public static class EmptyConfig {
   }

   public static class LevelConfig {
      public int level;
   }

   public static class PageLayout {
      public String tag;
      public int width;
      public int height;
   }

   public static class NamePair {
      public String first;
      public String second;
   }

   public static class TextHolder {
      public String text;
   }

   public static class EmptyEntry {
   }

   public static class ItemGroup {
      public String title;
      public List<PrintItem> items;
   }

   public static class EmptySection {
   }

   public static class NameEntry {
      public String name;
      public String description;
   }

   public static class ResultCode {
      public int code;
      public String message;
   }

}
