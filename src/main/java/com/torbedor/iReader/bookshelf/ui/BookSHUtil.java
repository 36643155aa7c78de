/*
 * Holds the SQL text used to read shelf items, folders and book lists from the shelfitem, booklist
 * and book_ext tables, with sort-mode and shelf-size constants and small view helpers. Queries
 * that take a class bind it through a single ? parameter. The helpers remove views from their
 * parents now or on a later handler pass, test touch movement against the system slop, and check
 * grid positions and item types. Several fields are read from the application context during class
 * initialization, so that context must exist before the class is first used.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.Config.ConfigMgr;

public class BookSHUtil {
   
   /**
    * Keeps shelf rows whose type is neither 3 nor 4 and whose order is not 100000000, in ascending
    * order.
    */
   public static final String  SQL_SHELF_ITEMS_ORDERED        = "select * from shelfitem where shelfItemType <> 3"
                                                                    + " and shelfItemType <> 4"
                                                                    + " and shelfItemOrder <> 100000000 order by shelfItemOrder";

   /**
    * Left joins keep shelf rows with no matching booklist or book_ext row, filling those columns
    * with null; rows come in their in-folder order.
    */
   public static final String  SQL_FOLDER_ITEMS               = "select * from shelfitem x "
                                                                    + " left join booklist y "
                                                                    + " on x.shelfItemId= y.id"
                                                                    + " left join book_ext z "
                                                                    + " on y.id= z.book_list_id where shelfItemType = 3"
                                                                    + " and shelfItemType <> 4"
                                                                    + " and shelfItemOrder <> 100000000 order by shelfItemOrderInFolder";

   /**
    * Same as the folder query, narrowed to the shelfItemClass bound to the ? parameter.
    */
   public static final String  SQL_FOLDER_ITEMS_BY_CLASS      = "select * from shelfitem x "
                                                                    + " left join booklist y "
                                                                    + " on x.shelfItemId= y.id"
                                                                    + " left join book_ext z "
                                                                    + " on y.id= z.book_list_id where shelfItemType = 3"
                                                                    + " and shelfItemType = 3"
                                                                    + " and shelfItemOrder <> 100000000 and shelfItemClass=? order by shelfItemOrderInFolder";

   public static final int     TYPE_BOOK                      = 1;
   
   /**
    * Concatenation yields shelfItemType == 1; SQLite treats == as equality.
    */
   public static final String  SQL_BOOK_SHELF_ITEMS           = "select * from shelfitem where shelfItemType == "
                                                                    + TYPE_BOOK
                                                                    + " order by shelfItemOrder";
   /**
    * The bare shelfItemOrder condition is true only for a non-zero, non-null value, so rows with
    * order 0 are dropped along with types 3, 4 and 6.
    */
   public static final String  SQL_SHELF_NOT_FOLDER           = "select * from shelfitem x "
                                                                    + " left join booklist y "
                                                                    + " on x.shelfItemId=y.id"
                                                                    + " left join book_ext z "
                                                                    + " on y.id= z.book_list_id where shelfItemType <> 3"
                                                                    + " and shelfItemType <> 4"
                                                                    + " and shelfItemType <> 6"
                                                                    + " and shelfItemOrder order by shelfItemOrder"; 

   /**
    * sortpinyin comes from booklist.ext_txt3 for type 1 rows and from the shelf row's
    * item_ext_txt1 otherwise; only types 1 and 2 are read.
    */
   public static final String  SQL_SORTED_SHELF_BY_PINYIN     = " select shelfItemId , "
                                                                    + "shelfItemType , "
                                                                    + "shelfItemClass , "
                                                                    + "id , "
                                                                    + "name , "
                                                                    + " case when shelfItemType = 1"
                                                                    + " then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin "
                                                                    + " from  (select * from shelfitem where shelfItemType == 1"
                                                                    + " or shelfItemType == 2"
                                                                    + " )  a "
                                                                    + " left join booklist b "
                                                                    + " on shelfItemId == id order by "
                                                                    + " sortpinyin ";

   /**
    * Type descending puts type 2 rows ahead of type 1 rows, each group ordered by sortpinyin.
    */
   public static final String  SQL_SORTED_SHELF_BY_TYPE_PINYIN     = " select shelfItemId , "
      + "shelfItemType , "
      + "shelfItemClass , "
      + "id , "
      + "name , "
      + " case when shelfItemType = 1"
      + " then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin "
      + " from  (select * from shelfitem where shelfItemType == 1"
      + " or shelfItemType == 2"
      + " )  a "
      + " left join booklist b "
      + " on shelfItemId == id order by "
      + "shelfItemType desc " + " , "
      + " sortpinyin ";
   
   /**
    * Same columns and rows as the pinyin query with no ORDER BY, so row order is left to SQLite.
    */
   private static final String SQL_SORTED_SHELF_NO_ORDER      = " select shelfItemId , "
   																 + "shelfItemType , "
                                                                    + "shelfItemClass , "
                                                                    + "id , "
                                                                    + "name , "
                                                                    + " case when shelfItemType = 1"
                                                                    + " then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin "
                                                                    + " from  (select * from shelfitem where shelfItemType == 1"
                                                                    + " or shelfItemType == 2"
                                                                    + " )  a "
                                                                    + " left join booklist b "
                                                                    + " on shelfItemId == id";

   /**
    * One more than SHELF_ITEM_LIMIT: 16 + 1 = 17.
    */
   public final static int     MAX_SHELF_COUNT                = 16 + 1;

   public final static int     SHELF_ITEM_LIMIT               = 16;

   public final static int     DEFAULT_SORT_MODE              = 1;
   
   public final static String  CURRENT_SORT_KEY               = "currentSort";
   
   /**
    * Type 1 rows whose booklist bookid is 0, ordered by ext_txt3; a row with no booklist match has
    * a null bookid and is filtered out.
    */
   public static final String SQL_UNFILED_BOOKS             = " select shelfItemId , "
   	 + "shelfItemType , "
	 + "shelfItemClass , "
	 + "id , "
	 + "name , ext_txt3 from "
	 + " (select * from shelfitem where shelfItemType == 1"
	 + " )  a "
	 + " left join booklist b "
	 + " on shelfItemId == id where bookid == 0 order by ext_txt3";
   
    public static final String SQL_SHELF_FOLDERS = "select  * from shelfitem where shelfItemType == 2";
    
    /**
     * Rows in the bound class with bookid 0, excluding type 13.
     */
    public static final String SQL_FREE_BOOKLIST_BY_CLASS = "select id , name , bookid from booklist where class == ? "
        + " and bookid == 0 "
        + " and type != 13"
        + " order by ext_txt3";

    /**
     * Built once at class load from the update version and the package name, so each package and
     * version gets its own key.
     */
    public static final String UPDATE_RESULT_KEY = "update_result" + Device.APP_UPDATE_VERSION + APP.getAppContext().getPackageName();
    
    /**
     * The CASE in the WHERE keeps type 1 rows only when bookid is non-zero and keeps every type 2
     * row.
     */
    public static final String SQL_SORTED_SHELF_WITH_BOOKS = " select shelfItemId , "
    	 + "shelfItemType , "
         + "shelfItemClass , "
         + "id , "
         + "name , "
         + " case when shelfItemType = 1"
         + " then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin "
         + " from  (select * from shelfitem where shelfItemType == 1"
         + " or shelfItemType == 2"
         + " )  a "
         + " left join booklist b "
         + " on shelfItemId == id where "
         + " case when shelfItemType = 1"
         + " then bookid != 0 else shelfItemType == 2"
         + " end "
         + " order by "
         + " sortpinyin ";

    /**
     * Ordered by ext_txt3 with the most recently read first among equal values; the next query
     * swaps these priorities.
     */
    public static final String SQL_BOOKLIST_BY_CLASS_ORDERED = "select id , name , ext_txt3 from booklist where class == ? "
    	+ " order by ext_txt3 , readlasttime desc ";
    public static final String SQL_BOOKLIST_BY_CLASS_TIME = "select id , name , readlasttime from booklist where class == ? "
    	+ " order by readlasttime desc "
    	+ " , ext_txt3";
    
    public static final String SQL_BOOKS_IN_CLASS = "select id , name , bookid from booklist where class == ? "
    	+ " and bookid != 0 "
        + " order by ext_txt3";
    
    public static final String SQL_SHELF_BOOKS_AND_FOLDERS = "select * from shelfitem where shelfItemType == 1"
    	+ " OR shelfItemType == 2";
    
    /**
     * For folders, time is a correlated subquery giving the newest readlasttime among booklist
     * rows whose class equals the folder's shelfItemClass. A folder with no such rows gets null,
     * which SQLite sorts last under DESC; ties fall back to sortpinyin.
     */
    public static final String SQL_SORTED_SHELF_BY_TIME = " select shelfItemId , "
        + "shelfItemType , "
        + "shelfItemClass , "
        + "id , "
        + " case when shelfItemType = 1"
        + " then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin , "
        + "case when shelfItemType = 1"
        + " then  b.readlasttime else ( select readlasttime from booklist where class = shelfItemClass order by readlasttime desc  limit 1 offset 0 ) end as time "
        + " from  (select * from shelfitem where shelfItemType == 1"
        + " or shelfItemType == 2"
        + " )  a "
        + " left join booklist b "
        + " on shelfItemId == id order by "
        + " time desc , "
        + "sortpinyin";
    
    public static void removeOpenBookView(View openBookView) {
        removeFromParent(openBookView);
    }

    public static boolean isTimeSort() {
    	// Sort mode 3 selects time ordering; DEFAULT_SORT_MODE is 1.
    	return ConfigMgr.getInstance().getReadConfig().mBookShelfSortMode == 3;
    }
   
   public static boolean isAnimationEnabled = true;

   /**
    * Read once at class load, in pixels scaled for the device density.
    */
   public static final int     TOUCH_SLOP         = ViewConfiguration
                                                        .get(APP.getAppContext())
                                                        .getScaledTouchSlop();
   static public boolean isClickWithinSlop(float fromX, float fromY,
         float toX, float toY) {
      // Despite their names, these are true when movement on that axis exceeds the slop.
      boolean withinX = Math.abs(fromX - toX) > TOUCH_SLOP;
      boolean withinY = Math.abs(fromY - toY) > TOUCH_SLOP;
      // True only when neither axis moved more than the slop: with a slop of 8, (0,0) to (5,8)
      // counts as a click and (0,0) to (0,9) does not.
      return !(withinX || withinY);
   }

   static public void removeViewLater(final View view) {
      // Posted to the application handler, so the removal runs later on that handler's thread and
      // the Runnable holds the view until then.
      IreaderApplication.getInstance().getHandler().post(new Runnable() {

         @Override
         public void run() {
            
            removeFromParent(view);
         }
      });
   }

   static public void removeFromParent(View view) {
      if (view == null)
         return;

      // The parent must be a ViewGroup or null; any other ViewParent makes this cast throw
      // ClassCastException.
      ViewGroup par = (ViewGroup) view.getParent();

      if (par != null)
         par.removeView(view);
   }

   public static float distance(float thisX, float thisY, float thatX,
         float thatY) {
      // Euclidean distance: (0,0) to (3,4) gives 5.
      return (float) Math.sqrt((thisX - thatX) * (thisX - thatX)
            + (thisY - thatY) * (thisY - thatY));
   }

   /** The grid cell an ad was placed in (the adapter that places one sets it); -1: no ad cell. */
   public static int sAdPosition = -1;

   /** Whether grid cell position holds the shelf's ad. */
   public static boolean isAdPosition(int position) {
      // The >= 0 test keeps the -1 default from matching, so position -1 is never an ad cell.
      return sAdPosition >= 0 && position == sAdPosition;
   }

   /**
    * Accepts exactly 0, 1, 2 and 5; any other value, such as 3 or 4, returns false.
    */
   public static boolean isSupportedType(int type) {
      if (type == 5
            || type == 2
            || type == 1
            || type == 0) {
         return true;
      }
      return false;
   }
}
