/*
 * Keeps three lookup tables that map six-character string keys to int values. Each table is built
 * on its first request by its own getter and then kept in a static field for as long as the class
 * is loaded. The getters work alone: each checks its field for null, fills a new
 * android.util.ArrayMap with fixed put calls if needed, and returns that same map object on every
 * later call. Because the fields are static and public, the getters, the shared instance and any
 * outside code all see and can change the same three maps. No call order is needed, and whichever
 * getter runs first builds only its own table.
 */
package app.bookdialog;

import kotlin.jvm.internal.Intrinsics;

import android.util.ArrayMap;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The class is final, so it can't be subclassed. It declares no constructor, so the default public
 * one exists. Even so, every object of it reads and writes the same static maps, which makes any
 * instance behave the same as the instance field.
 */
public final class ColorPalettes {
   /**
    * Cache for getSeries308Colors, and null until that getter first runs. Because it is public and
    * not final, outside code may replace or clear it. Setting it to null makes the next
    * getSeries308Colors call rebuild all 63 entries. Setting it to some other map makes the getter
    * return that map as it is, without adding the built-in entries.
    */
   public static @Nullable ArrayMap<String,Integer> series308Colors;
   /**
    * Cache for getSeries171255Colors, which holds a single entry once built. The same rules apply
    * as for the other public, reassignable fields: null causes a rebuild on the next call, and any
    * non-null map is returned unchanged.
    */
   public static @Nullable ArrayMap<String,Integer> series171255Colors;
   /**
    * Cache for getSeries171Colors, the largest table, whose keys run from 171102 to 171274 with
    * 171255 left out. Null means the table is not built yet. Reassigning the field skips or forces
    * the build in the same way as for the other two fields.
    */
   public static @Nullable ArrayMap<String,Integer> series171Colors;
   /**
    * Shared entry point for callers, created when the class initializes. It has no fields of its
    * own, so a getter called through it or through any other ColorPalettes object returns the same
    * static maps.
    */
   public static final @NotNull ColorPalettes instance = new ColorPalettes();

   /**
    * Returns the one-entry table, building it on the first call. For example,
    * getSeries171255Colors().get("171255") yields 12601312. Any other key, including keys held by
    * the other tables, yields null, because ArrayMap.get returns null for a key it does not hold.
    */
   public final @NotNull ArrayMap<String,Integer> getSeries171255Colors() {
      // This null test is the only guard against rebuilding. Once the field is set, every later
      // call goes straight to the return and keeps any entries that callers have added or removed.
      if (ColorPalettes.series171255Colors == null) {
         // The map is stored in the static field before it is filled, and the put below writes
         // through the field rather than through a local.
         ColorPalettes.series171255Colors = new ArrayMap();
         // Intrinsics.checkNotNull throws NullPointerException when given null. Right after the
         // assignment above it passes, so here it only satisfies the field's nullable type before
         // the put.
         Intrinsics.checkNotNull(ColorPalettes.series171255Colors);
         // The key is a String, so a lookup must also pass the String "171255". An Integer with
         // the same digits would not be equal to it and would return null. The int value is
         // autoboxed to Integer.
         ColorPalettes.series171255Colors.put("171255", 12601312);
      }

      // The field is read again here instead of reusing a local from the branch, so one path
      // serves both the first call and every cached call.
      ArrayMap colors = ColorPalettes.series171255Colors;
      // This throws NullPointerException only if the field is null at this point. On a single
      // thread that can't happen, because the branch above has just set it. The check lets the
      // result meet the NotNull return annotation.
      Intrinsics.checkNotNull(colors);
      // The cached map itself is returned, not a copy. A caller's put or remove on it therefore
      // changes what every later caller of this getter sees.
      return colors;
   }

   /**
    * Builds on the first call, then returns, the large table. Its keys rise by one from 171102 to
    * 171254 and then from 171256 to 171274, 172 entries in all. For example,
    * getSeries171Colors().get("171102") returns 12493588 and get("171274") returns 12382944.
    */
   public final @NotNull ArrayMap<String,Integer> getSeries171Colors() {
      // Only the first call runs the long fill below, or the first call after the field has been
      // set back to null.
      if (ColorPalettes.series171Colors == null) {
         // The new map starts empty. android.util.ArrayMap keeps its keys in arrays sorted by hash
         // and finds them by binary search, so each put below may shift array contents. That cost
         // is paid once, since the branch runs only while the field is null.
         ColorPalettes.series171Colors = new ArrayMap();
         // Treating the field as a raw Map lets put take a String key and a boxed int value. Each
         // put below reads the field into this local again and checks it again, so every insert
         // goes into whatever map the field holds at that moment.
         Map map = (Map)ColorPalettes.series171Colors;
         // This passes because the field was just assigned. A NullPointerException here would mean
         // the field was cleared between that assignment and this first put.
         Intrinsics.checkNotNull(map);
         // Keys are inserted in rising order, but the order does not affect lookups, because
         // ArrayMap places each key by its hash. A later put with a key already present would
         // overwrite the earlier value rather than add a second entry.
         map.put("171102", 12493588);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171103", 12750445);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171104", 12823643);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171105", 12837849);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171106", 12823681);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171107", 12784116);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171108", 12680149);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         // The same int can appear in more than one table: 11302933 is stored here under 171109
         // and again under 308002 in getSeries308Colors. The maps are separate objects, so
         // changing an entry in one does not change the other.
         map.put("171109", 11302933);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171110", 12761562);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171111", 12768292);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171112", 12800925);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171113", 12389858);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171114", 12386162);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171115", 12831481);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171116", 12381634);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171117", 12823555);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171118", 12806234);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171119", 12808494);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171120", 12674113);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171121", 12831482);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171122", 12819691);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171123", 12823775);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171124", 12768246);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171125", 12516637);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171126", 12796054);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171127", 12539785);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171128", 12318082);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171129", 12593406);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171130", 12768232);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171131", 12823811);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171132", 12617476);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171133", 12396366);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171134", 12542050);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171135", 12837851);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171136", 12355837);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171137", 12770586);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171138", 12617475);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171139", 12385764);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171140", 11848520);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171141", 12395114);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171142", 12267526);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171143", 12307616);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171144", 12823571);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171145", 11310796);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171146", 11861023);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171147", 12394550);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171148", 12450891);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171149", 12393208);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171150", 12823641);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171151", 12784126);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171152", 12608649);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171153", 12759401);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171154", 12823823);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171155", 12773949);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171156", 12387870);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171157", 12737292);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171158", 12762157);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171159", 12384730);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171160", 12381358);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171161", 12823565);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171162", 12808495);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171163", 12391826);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171164", 12616119);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171165", 12380707);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171166", 12307617);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171167", 11326610);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171168", 12467599);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171169", 12568696);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171170", 12768352);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171171", 12823727);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171172", 12383748);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171173", 12823745);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171174", 12737316);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171175", 12381510);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171176", 12739892);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171177", 12762140);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171178", 12391212);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171179", 12602334);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171180", 12821665);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171181", 12574348);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171182", 11289407);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171183", 12768242);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171184", 12823737);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171185", 12818022);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171186", 12388050);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171187", 12823769);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171188", 12737308);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171189", 12553956);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171190", 12574448);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171191", 12615185);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171192", 11719667);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171193", 12816884);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171194", 12397914);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171195", 12318081);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171196", 12457339);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171197", 12745871);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171198", 12820748);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171199", 12810057);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171200", 12386902);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171201", 12378622);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171202", 12821559);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171203", 10904672);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171204", 12769331);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171205", 11636053);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171206", 12398838);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171207", 12823623);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171208", 12399650);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171209", 12382648);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171210", 12399820);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171211", 12768230);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171212", 12768260);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171213", 12808497);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171214", 12384462);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171215", 12397240);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171216", 12737306);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171217", 12823521);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171218", 11022835);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171219", 12385833);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171220", 12823617);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171221", 12823561);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171222", 12796680);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171223", 12384806);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171224", 12383138);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171225", 12765792);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171226", 12557137);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171227", 12399330);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171228", 12823753);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171229", 12392802);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171230", 12384364);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171231", 12574682);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171232", 12382752);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171233", 12768278);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171234", 12613490);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171235", 12762151);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171236", 12837864);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171237", 12837863);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171238", 12837860);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171239", 12837859);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171240", 12385060);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171241", 12385348);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171242", 12381680);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171243", 12381730);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171244", 12381840);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171245", 12381662);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171246", 12383604);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171247", 12386376);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171248", 12384554);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171249", 12384574);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171250", 12382028);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171251", 12674411);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171252", 11862038);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171253", 12613487);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         // 171254 is the last key of the first unbroken run, and the next put skips one key.
         map.put("171254", 12747615);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         // 171255 is never put into this table, so getSeries171Colors().get("171255") returns
         // null. That key is found only through getSeries171255Colors, so a caller who wants it
         // must query that map instead.
         map.put("171256", 12770594);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171257", 12769720);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171258", 12800833);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171259", 12735364);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171260", 12734163);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171261", 12613477);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171262", 12388696);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171263", 12391620);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171264", 12392018);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171265", 12395468);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171266", 12396438);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171267", 12398992);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171268", 12399534);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171269", 12737294);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171270", 12737358);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171271", 12823807);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171272", 12823645);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         map.put("171273", 12768290);
         map = (Map)ColorPalettes.series171Colors;
         Intrinsics.checkNotNull(map);
         // Last entry. After this put the map holds all 172 entries, and no later code path adds
         // to it unless a caller does so through the returned reference.
         map.put("171274", 12382944);
      }

      // Read after the branch so that the first call and cached calls share one return path.
      ArrayMap colors = ColorPalettes.series171Colors;
      // This fails only if the field is null here. On a single thread it was set either by an
      // earlier call or by the branch above.
      Intrinsics.checkNotNull(colors);
      // Returns the shared cached map. As with the other getters, a caller that changes it affects
      // every later caller.
      return colors;
   }

   /**
    * Builds on the first call, then returns, the table with 63 keys from 308000 to 308062, none
    * skipped. For example, getSeries308Colors().get("308000") returns 12397494, get("308062")
    * returns 12485954, and get("308063") returns null.
    */
   public final @NotNull ArrayMap<String,Integer> getSeries308Colors() {
      // This cache is separate from the other two: calling this getter neither builds nor reads
      // series171Colors or series171255Colors.
      if (ColorPalettes.series308Colors == null) {
         // Stored in the field before it is filled, and every put below writes through this field.
         ColorPalettes.series308Colors = new ArrayMap();
         // Same read-again-and-check pattern as in getSeries171Colors: each put goes through the
         // field, cast to a raw Map so the boxed int value is accepted.
         Map map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         // In these keys the last three digits are zero-padded, so the lookup string must match
         // exactly: "308000" is found, while "3080" or "308 000" are not.
         map.put("308000", 12397494);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         // 12674411 is also the value under 171251 in getSeries171Colors. Values are not unique
         // across tables, so a value alone can't show which table or key it came from.
         map.put("308001", 12674411);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308002", 11302933);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308003", 12761562);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308004", 12390164);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308005", 12307616);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308006", 12762285);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308007", 12768292);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308008", 11289407);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308009", 12386162);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308010", 12737306);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308011", 12617476);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308012", 12823555);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308013", 12516078);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308014", 12823681);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308015", 12769331);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308016", 12318082);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308017", 12394550);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308018", 12463629);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308019", 12568696);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308020", 12516637);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308021", 12823737);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308022", 12467599);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308023", 12395114);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308024", 12542050);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308025", 12604622);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308026", 12381634);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308027", 12396366);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308028", 12602334);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308029", 12385764);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308030", 12391212);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308031", 12768352);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308032", 12823775);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308033", 12318081);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308034", 12568698);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308035", 12388050);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308036", 11590268);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308037", 12393208);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308038", 12750445);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308039", 12389858);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308040", 12796054);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308041", 12335723);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308042", 12762157);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308043", 12821665);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308044", 12820748);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308045", 12823811);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308046", 12823565);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308047", 12810057);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308048", 12386902);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308049", 12737316);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308050", 12593406);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308051", 12378622);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308052", 12806234);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308053", 12800925);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308054", 12762140);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308055", 12737292);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308056", 11022835);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308057", 12796680);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308058", 12762151);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308059", 12837849);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308060", 12818022);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         map.put("308061", 12539785);
         map = (Map)ColorPalettes.series308Colors;
         Intrinsics.checkNotNull(map);
         // Last entry; after this put the map holds all 63 keys.
         map.put("308062", 12485954);
      }

      // Read after the branch so that the first call and cached calls share one return path.
      ArrayMap colors = ColorPalettes.series308Colors;
      // On a single thread this always passes, since the field was set either by an earlier call
      // or by the branch above.
      Intrinsics.checkNotNull(colors);
      // Returns the shared cached map, not a copy, so changes made by callers are visible to all
      // later callers of this getter.
      return colors;
   }
}
