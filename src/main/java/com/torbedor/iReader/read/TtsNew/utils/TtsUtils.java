/*
 * Static helpers for the text-to-speech reader: speed labels and slider conversions, unzipping
 * packages, the saved playback record, a daily tip counter, duration formatting and rounded cover
 * bitmaps. The playback record is a TTSSaveBean stored as JSON under the "sp_tts_all" key of
 * SPHelperTemp. createTtsBean builds it, saveTtsBean writes it, getValidTtsBean reads it back and
 * clearTtsBean empties it. The tip counter lives under "key_day_tts_tips_new" as
 * "date-count-firstShowMillis"; shouldShowTipAndRecord checks it through shouldShowDailyTips and
 * then advances it with recordDailyTip. The choice of speed labels depends on the Android version,
 * fixed at class load, and on the TTS plug-in version, read from preferences on each call.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TtsHelper;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.FontHelper;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class TtsUtils {
    /**
     * Used by shouldShowDailyTips to turn elapsed milliseconds into whole days (24 × 3600 × 1000).
     */
    public static final long millisPerDay = 86400000;  // 毫秒-天
    /**
     * Shared one-decimal pattern used by formatSpeed, so a value of 1.28 prints as "1.3".
     */
    public static DecimalFormat speedFormat = new DecimalFormat("0.0");

    /**
     * Keys are speed progress values and values are the labels shown; getSpeedLabels picks this
     * table or the legacy one.
     */
    public static SparseArray<String> speedLabels = new SparseArray<String>();
    /**
     * Holds the same seven steps as speedLabels but never gains the 2.5X and 3.0X entries; it
     * serves plug-ins older than version 376.
     */
    public static SparseArray<String> legacySpeedLabels = new SparseArray<String>();

    /**
     * The keys shared by both label tables, in ascending order. getSpeedLabel snaps unknown speeds
     * to the nearest of these, so snapping never picks 125 or 150.
     */
    private static final int[] speedSteps = new int[]{1, 20, 50, 58, 73, 83, 100};

    static {
        speedLabels.put(1, "0.5X");
        legacySpeedLabels.put(1, "0.5X");
        speedLabels.put(20, "0.75X");
        legacySpeedLabels.put(20, "0.75X");
        speedLabels.put(50, "1.0X");
        legacySpeedLabels.put(50, "1.0X");
        speedLabels.put(58, "1.25X");
        legacySpeedLabels.put(58, "1.25X");
        speedLabels.put(73, "1.5X");
        legacySpeedLabels.put(73, "1.5X");
        speedLabels.put(83, "1.75X");
        legacySpeedLabels.put(83, "1.75X");
        speedLabels.put(100, "2.0X");
        legacySpeedLabels.put(100, "2.0X");
        // 6.0及以上才提供更高倍速
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            speedLabels.put(125, "2.5X");
            speedLabels.put(150, "3.0X");
        }
    }

    /**
     * 格式化倍速
     */
    private static String formatSpeed(int progress) {
        // Two linear pieces that meet at progress 50, which gives 1.0. Progress 0 gives (0 + 5) /
        // 10 = 0.5, progress 100 gives (18 - 3 + 5) / 10 = 2.0, and progress 60 gives 1.28,
        // printed as "1.3".
        if (progress <= 50) {
            return speedFormat.format((progress * 5.0 / 50 + 5) / 10);
        } else {
            return speedFormat.format((progress * 9.0 / 50 - 3 + 5) / 10);
        }
    }

    /**
     * Chunk size for the copy loop in unzipFile.
     */
    public static final int bufferSize = 8192;

    /**
     * 解压缩功能
     * filePath：文件的路径
     * out_path：解压缩的路径
     * overwrite：如果重复是否需要覆盖
     *
     * @return true 代表 根据zip包解压缩子文件全部成功，否则只要有一项失败，就代表false
     */
    public static boolean unzipFile(String filePath, String out_path, boolean isOverwrite) {
        // Each entry is reduced to its last path segment and written directly under out_path, so
        // "a/b/c.txt" lands at out_path/c.txt, and entries with the same file name in different
        // folders share one target. The result is true only if no error occurred and at least one
        // entry was written or already present. An empty archive, or one that cannot be opened,
        // returns false.
        InputStream inputStream = null;
        ZipInputStream zipInputStream = null;
        ZipEntry zipEntry;
        String strEntry;
        boolean fileExist, takeExist = false;
        boolean success = true;//代表 根据zip包解压缩子文件是否完全成功

        byte[] buffer = new byte[bufferSize];
        try {
            File file = new File(filePath);
            inputStream = new FileInputStream(file);
            zipInputStream = new ZipInputStream(inputStream);
            takeExist = false;// 子文件，zip包内是否有子文件
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                strEntry = zipEntry.getName();

                try {
                    // Directory entries end in "/" and split drops the trailing empty piece, so
                    // "a/b/" yields "b" and becomes the directory out_path/b.
                    if (strEntry.contains("/")) {
                        String[] relPath = strEntry.split("/");
                        strEntry = relPath[relPath.length - 1];//提取最后一个文件名
                    }
                    File entryFile = new File(out_path + File.separator + strEntry);
                    if (!zipEntry.isDirectory()) {//是文件
                        fileExist = entryFile.exists();
                        // When isOverwrite is false and the file exists, the entry is skipped
                        // and the existing file is kept.
                        if (!isOverwrite && fileExist) {
                            takeExist = true;
                            continue;
                        }
                        // When overwriting, the old file is replaced by an empty one, which the
                        // copy loop below then fills.
                        if (isOverwrite && fileExist) {
                            entryFile.delete();
                            entryFile.createNewFile();
                        }
                        if (!fileExist) {
                            // Creates out_path itself when it is missing, since entries never keep
                            // deeper folders.
                            entryFile.getParentFile().mkdirs();
                            entryFile.createNewFile();
                        }

                        FileOutputStream fileOutputStream = new FileOutputStream(entryFile);
                        int len;
                        try {
                            // ZipInputStream.read returns -1 at the end of the current entry, not
                            // of the archive, so this loop copies exactly one entry.
                            while ((len = zipInputStream.read(buffer, 0, bufferSize)) != -1) {
                                fileOutputStream.write(buffer, 0, len);
                            }
                        } finally {
                            fileOutputStream.close();
                        }

                    } else {//是目录
                        if (!entryFile.exists()) {
                            entryFile.mkdirs();
                        }
                    }
                    // Also reached for directory entries, so an archive that holds only folders
                    // still counts as having content.
                    takeExist = true;// zip包内有文件
                } catch (IOException e) {
                    LOG.e(e);
                    success = false;//发现zip包内有一个文件解压失败，则全部失败
                    break;
                }
            }
        } catch (Exception e) {
            success = false;
            LOG.e(e);
        } finally {
            try {
                if (zipInputStream != null) {
                    zipInputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                LOG.e(e);
            }
        }
        return success && takeExist;
    }

    /** No downloaded font is in use (the reading settings name no font file). */
    public static boolean isFontDownLoadPathNull() {
        return FontHelper.getFontPath() == null;
    }

    /**
     * Writes an empty string instead of removing the key, and getValidTtsBean treats an empty
     * string as no record. The log line includes the caller's stack trace.
     */
    public static void clearTtsBean() {
        LOG.D("TTS_check", "clearTTSBean  " + " \n" + Log.getStackTraceString(new Throwable()));
        SPHelperTemp.getInstance().setString("sp_tts_all", "");
    }

    public static TTSSaveBean getValidTtsBean() {
        // Returns null when nothing was saved. A record whose book file no longer exists is erased
        // here, so a non-null result pointed at an existing file when it was checked.
        if (TextUtils.isEmpty(SPHelperTemp.getInstance().getString("sp_tts_all", ""))) {
            return null;
        }
        TTSSaveBean ttsSaveBean = JSON.parseObject(SPHelperTemp.getInstance().getString("sp_tts_all", ""), TTSSaveBean.class);
        if (ttsSaveBean != null && !FILE.isExist(ttsSaveBean.getFilePath())) {
            //本地文件已被删除，则清除本地记录的 tts 信息
            clearTtsBean();
            LOG.D("TTS_check", "本地文件已被删除，则清除本地记录的 tts 信息 ");
            return null;
        }
        return ttsSaveBean;
    }

    /**
     * 获取LinkedHashMap最后一个entry
     */
    public static <K, V> Map.Entry<K, V> getLastEntry(LinkedHashMap<K, V> map) {
        // Walks the entry set to its end, so the cost grows with the map's size. Returns the last
        // entry in iteration order, or null for an empty map.
        Map.Entry<K, V> lastEntry = null;
        Iterator<Map.Entry<K, V>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            lastEntry = iterator.next();
        }
        return lastEntry;
    }

    /**
     * Divides by 220 and rounds half up, reversing scaleByRate: 1100 gives 5, and 330 (1.5) gives
     * 2.
     */
    public static int roundByTwoTwenty(int i) {
        return (int) Math.round(i / 220.0);
    }

    /**
     * Multiplies by 220 (0.22 × 1000) and rounds away the floating-point error, so 5 gives 1100.
     */
    public static int scaleByRate(int i) {
        return (int) Math.round(i * 0.22 * 1000);
    }

    public static SparseArray<String> getSpeedLabels() {
        // A missing version reads as 0, which is below 376 and selects the legacy table.
        float ttsVersion = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0f);
        return ttsVersion < 376f ? legacySpeedLabels : speedLabels;
    }

    /**
     * 获取倍速文案，不在档位中时取最接近的档位并同步到阅读配置
     */
    public static String getSpeedLabel(int speed) {
        SparseArray<String> labels = getSpeedLabels();
        if (labels.get(speed) != null) {
            return labels.get(speed);
        }
        // An unknown speed snaps to the nearest step, and a tie keeps the lower step because the
        // comparison is strict. For example, 65 is 7 from 58 and 8 from 73, so it becomes 58,
        // shown as "1.25X". A speed of 54 is 4 from both 50 and 58, so it stays at 50.
        int nearestIndex = 0;
        float minDiff = Math.abs(speed - speedSteps[0]);
        for (int i = 1; i < speedSteps.length; i++) {
            float diff = Math.abs(speed - speedSteps[i]);
            if (diff < minDiff) {
                nearestIndex = i;
                minDiff = diff;
            }
        }
        // Side effect: the reading config's TTS speed is changed to the snapped step, so later
        // calls find an exact key in the table.
        ConfigMgr.getInstance().getReadConfig().changeTTSSpeedTo(speedSteps[nearestIndex]);
        return labels.get(speedSteps[nearestIndex]);
    }

    /**
     * 毫秒转为分钟
     */
    public static int toMinutes(long millis) {
        // Truncates toward zero: 119999 ms gives 1 minute.
        return (int) (millis / 60000);
    }

    /**
     * Public entry to the progress-to-multiplier formula in formatSpeed.
     */
    public static String formatSpeedText(int i) {
        return formatSpeed(i);
    }

    /**
     * 判断是否是在主线程
     *
     * @return 结果
     */
    public static boolean isMainThread() {
        // myLooper is null on a thread without a looper, so such a thread compares unequal and
        // yields false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * 是否是6.0及以下
     *
     * @return isLegacyAndroid
     */
    public static boolean isLegacyAndroid() {
        // Includes API 23 itself, the same level at which the static block adds the 2.5X and 3.0X
        // labels.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.M;
    }


    public static boolean shouldShowDailyTips(String bookPath, int bookId) {
        // Books that TtsHelper does not report as TTS books never get the tip.
        if (!TtsHelper.isTtsBook(bookPath, bookId)) {
            return false;
        }
        String ttsTipsRecord = SPHelperTemp.getInstance().getString("key_day_tts_tips_new", "");
        // No record means the tip has never been shown, so it is shown.
        if (TextUtils.isEmpty(ttsTipsRecord)) {
            return true;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String nowTime = sdf.format(new Date(System.currentTimeMillis()));

            // recordDailyTip writes the record as "yyyyMMdd-count-firstShowMillis".
            String[] ttsTips = ttsTipsRecord.split("-");
            long startShowTime = Long.parseLong(ttsTips[2]); //初次展示的时间
            // Counts whole days since the first display, truncated. The tip runs while this value
            // is 0 through 6, a seven-day window, and then stops for good.
            long startFromTime = (System.currentTimeMillis() - startShowTime) / millisPerDay;
            if (startFromTime > 6) {
                return false;
            }

            String recordTime = ttsTips[0];
            int count = Integer.parseInt(ttsTips[1]);
            // Within the window, a new calendar day always shows the tip; on the same day it shows
            // until the count reaches 3.
            return !nowTime.equals(recordTime) || count < 3;
        }
    }

    public static boolean shouldShowTipAndRecord(ReadBook readBook) {
        if (readBook == null || readBook.getBookItem() == null || TextUtils.isEmpty(readBook.getBookItem().mFile)) {
            return false;
        }
        // Checking and recording happen together here, so each true result counts as one display.
        boolean shouldShow = shouldShowDailyTips(readBook.getBookItem().mFile, readBook.getBookItem().mBookID);
        if (shouldShow) {
            recordDailyTip();
        }
        return shouldShow;
    }

    /**
     * Record today's display count and the first display time
     */
    private static void recordDailyTip() {
        // Keeps the first-display time unchanged and counts displays per day. A record dated today
        // with count 2 is rewritten with count 3. A record dated any other day is rewritten with
        // today's date and count 1.
        int count;
        String startTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String nowTime = sdf.format(new Date(System.currentTimeMillis()));
        String ttsTipsRecord = SPHelperTemp.getInstance().getString("key_day_tts_tips_new", "");
        if (TextUtils.isEmpty(ttsTipsRecord)) {
            count = 1;
            startTime = String.valueOf(System.currentTimeMillis());
        } else {
            String[] ttsTips = ttsTipsRecord.split("-");
            String recordTime = ttsTips[0];
            count = 1;
            if (nowTime.equals(recordTime)) {
                count = Integer.parseInt(ttsTips[1]) + 1;
            }
            startTime = ttsTips[2];
        }
        SPHelperTemp.getInstance().setString("key_day_tts_tips_new", nowTime + "-" + count + "-" + startTime);
    }

    /**
     * 格式化 时：分：秒（00：00：00）
     *
     * @param millis 毫秒
     * @return String
     */
    public static StringBuilder formatDurationHms(long millis) {
        StringBuilder contentBuilder = new StringBuilder();
        // Truncates to whole seconds first and leaves hours uncapped: 3725000 ms gives "01:02:05",
        // and 100 hours gives "100:00:00".
        long time = millis / 1000;
        long h = time / 3600;//1000 * 3600 = 一个小时的毫秒数
        if (h < 10) {
            contentBuilder.append(0).append(h);
        } else {
            contentBuilder.append(h);
        }
        contentBuilder.append(":");
        int m = (int) ((time % 3600) / 60);
        if (m < 10) {
            contentBuilder.append(0).append(m);
        } else {
            contentBuilder.append(m);
        }
        contentBuilder.append(":");
        int s = (int) (time % 60);
        if (s < 10) {
            contentBuilder.append(0).append(s);
        } else {
            contentBuilder.append(s);
        }
        return contentBuilder;
    }

    /**
     * 格式化 分：秒（00：00）
     *
     * @param millis 毫秒
     * @return String
     */
    public static StringBuilder formatDurationMs(long millis) {
        StringBuilder contentBuilder = new StringBuilder();

        // Minutes are not folded into hours, so 3725000 ms gives "62:05".
        int minute = (int) (millis / (1000 * 60));//1000 * 60 = 一分钟的毫秒数
        int second = (int) ((millis / 1000) % 60);
        if (minute < 10) {
            contentBuilder.append(0).append(minute);
        } else {
            contentBuilder.append(minute);
        }
        contentBuilder.append(":");
        if (second < 10) {
            contentBuilder.append(0).append(second);
        } else {
            contentBuilder.append(second);
        }
        return contentBuilder;
    }

    public static void saveTtsBean(TTSSaveBean ttsSaveBean) {
        // Replaces the single saved record under the key that getValidTtsBean reads.
        SPHelperTemp.getInstance().setString("sp_tts_all", JSON.toJSON(ttsSaveBean).toString());
    }

    /**
     * 设置TextView描边宽度
     *
     * @param textView textView
     * @param width    描边宽度
     */
    public static void setTextStrokeWidth(TextView textView, float width) {
        if (textView == null || textView.getPaint() == null) {
            return;
        }
        // Negative widths are clamped to 0. With FILL_AND_STROKE the stroke is drawn together with
        // the fill, which thickens the glyphs by this width.
        if (width < 0) {
            width = 0;
        }
        textView.getPaint().setStrokeWidth(width);
        textView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public static String formatHours(long millis) {
        // Converts milliseconds to hours with one decimal, rounding half up: 5400000 ms gives
        // "1.5".
        DecimalFormat df = new DecimalFormat("0.0");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(millis / 1000f / 3600);
    }

    public static TTSSaveBean createTtsBean(
            int bookID, String filePath, String curPosition,
            int curChapterIndex, String curChapterName,
            boolean isForbid, String bookCoverPath) {
        // Only builds the bean; saveTtsBean must be called to persist it.
        TTSSaveBean ttsSaveBean = new TTSSaveBean();
        ttsSaveBean.setBookID(bookID);
        ttsSaveBean.setFilePath(filePath);
        ttsSaveBean.setCurChapterIndex(curChapterIndex);
        ttsSaveBean.setCurPositon(curPosition);
        ttsSaveBean.setCurChapterName(curChapterName);
        ttsSaveBean.setForbid(isForbid);
        ttsSaveBean.setBookCoverPath(bookCoverPath);
        return ttsSaveBean;
    }

    /** Whether book can be listened to: it is open and can be read aloud on the device. */
    public static boolean canListen(ReadBook book) {
        // The null checks are needed here because hasNoLocalTts returns false, meaning "has local
        // TTS", for a null book.
        return book != null && book.getBookItem() != null && !hasNoLocalTts(book);
    }

    /**
     * 当前书籍没有本地TTS资源
     */
    public static boolean hasNoLocalTts(ReadBook readBook) {
        if (readBook == null || readBook.getBookItem() == null) {
            return false;
        }

        // True when TtsHelper finds no local TTS for the book's file and ID.
        return !TtsHelper.hasLocalTts(
                readBook.getBookItem().mFile,
                readBook.getBookItem().mBookID);
    }

    /**
     * 合并数组
     */
    public static <T> T[] concatArrays(T[] first, T[] second) {
        // When either array is null the other is returned as is, not copied. Otherwise the result
        // keeps the runtime element type of first through Arrays.copyOf.
        if (first == null) return second;
        if (second == null) return first;
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static int progressToIndex(int progress) {
        // Maps the slider stops 0, 25, 50 and 75 to indexes 0 to 3; any other value, including
        // 100, gives 4.
        if (progress == 0) {
            return 0;
        } else if (progress == 25) {
            return 1;
        } else if (progress == 50) {
            return 2;
        } else if (progress == 75) {
            return 3;
        } else {
            return 4;
        }
    }

    public static int speedToProgress(float speed) {
        int progress;
        // Uses exact comparisons, which match because 0.5, 0.75, 1.0 and 1.25 are exactly
        // representable in binary. Any speed not listed, such as 1.5, maps to 100. Chained with
        // progressToIndex, 0.75 gives progress 25 and then index 1.
        if (speed == 0.5) {
            progress = 0;
        } else if (speed == 0.75) {
            progress = 25;
        } else if (speed == 1.0f) {
            progress = 50;
        } else if (speed == 1.25) {
            progress = 75;
        } else {
            progress = 100;
        }
        return progress;
    }

    /**
     * 裁切为 1:1 的圆角图
     *
     * @param bitmap bitmap
     * @param radius 需大于1, 小于1时，暂时视为不需要裁切圆角
     * @return Roundedcorner Bitmap
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap, int radius) {
        if (radius <= 1) { //小于1时，暂时视为不需要裁切圆角
            return bitmap;
        }
        try {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            if (bitmapWidth > 0 && bitmapHeight > 0) {
                int squareLength = Math.min(bitmapWidth, bitmapHeight); //以最小短边为正方形边长
                // 以最短边为对象建立正方形区域的bitmap
                Bitmap circleBitmap = Bitmap.createBitmap(squareLength, squareLength, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(circleBitmap);
                Paint paint = new Paint();
                // 在Bitmap中的矩形区域 裁剪 bitmap
                int x = (bitmapWidth - squareLength) / 2;
                int y = (bitmapHeight - squareLength) / 2;
                Rect rectSrc = new Rect(x, y, squareLength + x, squareLength + y); //[x, y] 为裁剪后的左上角
                Rect rectDst = new Rect(0, 0, squareLength, squareLength);
                paint.setAntiAlias(true);
                RectF rectF = new RectF(rectDst);
                // The rounded rectangle is drawn first as a mask. With SRC_IN, the bitmap drawn
                // next keeps only the pixels inside the mask, which leaves the corners
                // transparent.
                canvas.drawRoundRect(rectF, radius, radius, paint); //圆角像素
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, rectSrc, rectDst, paint);
                return circleBitmap;
            }
            // A source with zero width or height yields null. An exception in the try returns the
            // bitmap as passed in, so a null input returns null.
            bitmap = null;
        } catch (Exception ignored) {

        }
        return bitmap;
    }

    /**
     * 裁剪 并 转为圆角
     *
     * @param bitmap bitmap
     * @param radius 圆角像素
     * @param width  目标宽度
     * @param height 目标高度
     * @return Rounded Bitmap
     */
    public static Bitmap cropRoundedBitmap(Bitmap bitmap, int radius, int width, int height) {
        if (radius <= 1) { //小于1时，暂时视为不需要裁切圆角
            return bitmap;
        }
        try {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // 按预设长宽比例，在原图中居中裁切最大区域
            if (bitmapWidth > 0 && bitmapHeight > 0 && width > 0 && height > 0) {
                // Keeps the full height when the source is relatively wider and the full width
                // when it is relatively taller, and never scales to width x height. A 400x200
                // source with a 100x100 target becomes a 200x200 crop at x = 100. A 200x400 source
                // with a 100x50 target becomes a 200x100 crop at y = 150.
                float widthHeightRate = bitmapWidth * 1.0f / bitmapHeight;  //原始图片长宽比例
                float whRate = width * 1.0f / height; //预定需要的长宽比例
                int realWidth = bitmapWidth;
                int realHeight = bitmapHeight;
                if (widthHeightRate > whRate) {
                    //超出预设比例，裁切后以最宽为准，不缩放；
                    realWidth = (int) (((bitmapHeight * 1.0f / height) * width));
                } else if (widthHeightRate < whRate) {
                    //超出预设比例，裁切后以最窄为准，不缩放；
                    realHeight = (int) (((bitmapWidth * 1.0f / width) * height));
                }
                // 以裁切后的长宽建立bitmap
                Bitmap circleBitmap = Bitmap.createBitmap(realWidth, realHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(circleBitmap);
                Paint paint = new Paint();
                // 在Bitmap中的矩形区域 裁剪 bitmap
                int x = (bitmapWidth - realWidth) / 2;
                int y = (bitmapHeight - realHeight) / 2;
                Rect rectSrc = new Rect(x, y, realWidth + x, realHeight + y); //[x, y] 为裁剪后的左上角
                Rect rectDst = new Rect(0, 0, realWidth, realHeight);
                paint.setAntiAlias(true);
                RectF rectF = new RectF(rectDst);
                // Same mask-then-SRC_IN composition as toRoundedBitmap.
                canvas.drawRoundRect(rectF, radius, radius, paint); //圆角像素
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, rectSrc, rectDst, paint);
                return circleBitmap;
            }
            // Non-positive source or target sizes yield null; an exception in the try returns the
            // input unchanged.
            bitmap = null;
        } catch (Exception ignored) {

        }
        return bitmap;
    }

}
