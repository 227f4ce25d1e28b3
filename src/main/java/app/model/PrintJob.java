/*
 * Plain data holder with a title, a note and an integer rank.
 */
package app.model;

public class PrintJob {

   public String title;
   public String note;
   public int rank;
}
