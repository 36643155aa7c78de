/*
 * Shows an image inside the rich-text editor as a span that paints, depending on its load state,
 * the picture, a spinner with status text, a reload icon with failure text, or a path-error
 * message. Both constructors run initSpan, which builds the paints and texts and sizes the bitmap
 * and view from the editor width. It then checks the local file for an image that is not yet
 * uploaded, or downloads it by URL for one that is. The download callback and the failure and
 * loaded setters change state, stop the spinner and notify spanListener so the host redraws. draw
 * reads state to choose what to paint and records the reload hit area, which onTouchDown and
 * onClick test later.
 */
package com.vellelor.cata.zyts.imgspan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.core.download.UploadTask;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.extension.view.MaterialProgressDrawable;
import com.torbedor.iReader.ui.view.widget.editor.bean.ImgInsertInfo;
import com.torbedor.iReader.uploadicon.UploadIconUtil;

/**
 * Relies on the base class for spanRect, editorWidth, spanListener and updateBounds, and reports
 * its own size through getWidth and getHeight.
 */
public class EditorImageSpan extends BaseEditorSpan {

    private static final int STATE_UPLOADING = 1; // 上传中
    private static final int STATE_UPLOAD_FAILED = 2; // 上传失败
    private static final int STATE_LOADED = 3; // 加载完毕
    private static final int STATE_DOWNLOADING = 4;
    private static final int STATE_DOWNLOAD_FAILED = 5;
    /**
     * state starts at 0, which matches none of these values, so draw paints nothing until one is
     * assigned.
     */
    private static final int STATE_PATH_ERROR = 6; //路径错误

    /**
     * GAP_SIZE separates an icon from its text, ICON_SIZE is the spinner's square side, and
     * PADDING_V extends the reload hit area above and below the icon.
     */
    private static final int GAP_SIZE;
    private static final int ICON_SIZE;
    private static final int PADDING_V;

    static {
        GAP_SIZE = Util.dipToPixel2(8);
        ICON_SIZE = Util.dipToPixel2(16);
        PADDING_V = Util.dipToPixel2(5);
    }

    private int state;

    private UploadTask uploadTask; //上传任务

    private String uploadingText; //文本展示
    private String uploadFailText; //文本展示
    private String downloadingText; //文本展示
    private String downloadFailText; //文本展示
    private String pathErrorText; //文本展示
    private String loadFailText;    //文本展示

    /**
     * Each width is the whole icon-plus-gap-plus-text group (or text alone for the path error),
     * used to centre that group horizontally in draw.
     */
    private int uploadTextWidth;
    private int uploadFailWidth;
    private int downloadTextWidth;
    private int downloadFailWidth;
    private int pathErrorTextWidth;
    // 展示状态text
    private String statusText;

    private int textHeight; //文本高度

    /**
     * Filled only while drawing a failed state, so until the first such draw it is empty and
     * isReloadHit never matches.
     */
    private Rect reloadRect; // 刷新点击区域

    private Paint backgroundPaint;
    private Paint bitmapPaint;
    private Paint textPaint;

    /**
     * Assigned only by the download callback, and drawn only when not null and not recycled.
     */
    private Bitmap contentBitmap;
    private MaterialProgressDrawable progressDrawable;
    private Drawable.Callback drawableCallback;
    private Drawable reloadIcon;


    // 图片及控件尺寸
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * The view is at least 100dp square and grows to the scaled bitmap size, so small images are
     * centred on a background fill.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Stays null when the editor width was not known at init time.
     */
    private Rect bitmapBounds;

    // 上传的图片节点信息
    private ImgInsertInfo imageInfo;
    // 本地cache路径
    private String localCachePath;


    /**
     * A span built from a raw path is always treated as a new image, so it takes the upload texts
     * and the local-file check.
     */
    public EditorImageSpan(String path, String circleId) {
        imageInfo = new ImgInsertInfo();
        imageInfo.mLocalPath = path;
        imageInfo.mCircleId = circleId;
        initSpan(true);
    }

    /**
     * An already uploaded image takes the download texts and fetches showImgurl; any other image
     * goes through the local-file path.
     */
    public EditorImageSpan(ImgInsertInfo info) {
        imageInfo = info;
        initSpan(!info.isUploaded());
    }

    /**
     * Returns false and sets the path-error state when the path is empty or missing; otherwise
     * copies the file into the cache only when localCachePath does not already equal the source
     * path, keyed by the path's hash code.
     */
    private boolean resolveLocalFile() {
        if (StringUtil.isEmpty(imageInfo.mLocalPath) || !FILE.isExist(imageInfo.mLocalPath)) {
            state = STATE_PATH_ERROR;
            return false;
        } else {
            if (StringUtil.isEmpty(localCachePath) || !localCachePath.equals(imageInfo.mLocalPath)) {
                String image = imageInfo.mLocalPath;
                localCachePath = UploadIconUtil.copyToCache(image, String.valueOf(image.hashCode()));
            }
            return true;
        }
    }

    /**
     * The result is discarded, so the only visible effect is the path-error state for a missing
     * file.
     */
    private void checkLocalFile() {
        if (!resolveLocalFile()) {
            return;
        }
    }


    @Override
    public int getSpanKind() {
        return TYPE_IMAGE;
    }

    @Override
    public int getSpanType() {
        return TYPE_IMAGE;
    }

    /**
     * The base class gets the touch first; only when it declines does a press inside the reload
     * area count as handled.
     */
    @Override
    public boolean onTouchDown(int x, int y) {
        boolean ret = super.onTouchDown(x, y);
        if (!ret) {
            ret = isReloadHit(x, y);
        }
        return ret;
    }

    /**
     * A click on the reload area re-checks the local file after an upload failure, or restarts the
     * download after a download failure.
     */
    @Override
    public boolean onClick(int x, int y) {
        boolean ret = super.onClick(x, y);
        if (!ret) {
            ret = isReloadHit(x, y);
            if (ret) {
                if (STATE_UPLOAD_FAILED == state) {
                    checkLocalFile();
                } else if (STATE_DOWNLOAD_FAILED == state) {
                    startDownload();
                }
            }
        }
        return ret;
    }

    /**
     * Every branch paints drawContent first, then overlays the state's indicator centred in the
     * view; coordinates are relative to the span's own origin.
     */
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        if (STATE_LOADED == state) { //已加载完成
            drawContent(canvas);
        } else if (STATE_UPLOADING == state || STATE_DOWNLOADING == state) {
            drawContent(canvas);
            int width;
            if (STATE_UPLOADING == state) {
                width = uploadTextWidth; //文本宽度
            } else {
                width = downloadTextWidth; //文本宽度
            }
            int startX = 0;
            // When the group is wider than the view it starts at the left edge instead of a
            // negative offset; for example a 300px view with a 200px group gives startX 50.
            if (getWidth() > width) {
                startX = (getWidth() - width) / 2;
            }
            int startY = (getHeight() - ICON_SIZE) / 2;
            canvas.save();
            canvas.translate(startX, startY);
            progressDrawable.draw(canvas);
            // Moves past the icon and gap, then down so the text box is centred on the icon;
            // subtracting the negative ascent turns that top into the baseline drawText needs.
            canvas.translate(GAP_SIZE + ICON_SIZE, (ICON_SIZE - textHeight) / 2 - textPaint.ascent());
            canvas.drawText(STATE_UPLOADING == state ? uploadingText : downloadingText, 0, 0, textPaint);
            canvas.restore();
        } else if (STATE_UPLOAD_FAILED == state || STATE_DOWNLOAD_FAILED == state) {
            drawContent(canvas);
            int width;
            if (STATE_UPLOAD_FAILED == state) {
                width = uploadFailWidth; //文本宽度
            } else {
                width = downloadFailWidth; //文本宽度
            }
            int startX = 0;
            if (getWidth() > width) {
                startX = (getWidth() - width) / 2;
            }

            int startY = (getHeight() - reloadIcon.getIntrinsicHeight()) / 2;
            canvas.save();
            canvas.translate(startX, startY);
            // The hit area is stored in span coordinates by adding spanRect's origin, spans the
            // full group width, and is padded by PADDING_V above and below the icon.
            reloadRect.left = spanRect.left + startX;
            reloadRect.top = spanRect.top + startY - PADDING_V;
            reloadRect.right = reloadRect.left + width;
            reloadRect.bottom = reloadRect.top + reloadIcon.getIntrinsicHeight() + PADDING_V * 2;
            reloadIcon.draw(canvas);
            canvas.translate(reloadIcon.getIntrinsicWidth() + GAP_SIZE, (reloadIcon.getIntrinsicHeight() - textHeight) / 2 - textPaint.ascent());
            canvas.drawText(statusText, 0, 0, textPaint);
            canvas.restore();
        } else if (STATE_PATH_ERROR == state) {
            drawContent(canvas);
            int startX = 0;
            if (getWidth() > pathErrorTextWidth) {
                startX = (getWidth() - pathErrorTextWidth) / 2;
            }
            // The text is centred vertically by its font-metric height, and the ascent shift again
            // converts its top to a baseline.
            int startY = (getHeight() - textHeight) / 2;
            canvas.save();
            canvas.translate(startX, startY - textPaint.ascent());
            canvas.drawText(pathErrorText, 0, 0, textPaint);
            canvas.restore();
        }
    }

    /**
     * The picture is drawn only in upload and loaded states with a usable bitmap; the downloading
     * and failed-download states always get a plain background.
     */
    private void drawContent(Canvas canvas) {
        if ((STATE_UPLOADING == state || STATE_UPLOAD_FAILED == state || STATE_LOADED == state)
                && null != contentBitmap && !contentBitmap.isRecycled()) {
            // Not-yet-loaded states draw the bitmap faint (alpha 0x26 of 0xFF) so the overlay
            // stays readable.
            bitmapPaint.setAlpha(STATE_LOADED == state ? 0xFF : 0x26);
            int diffWidth = viewWidth - bitmapWidth;
            int diffHeight = viewHeight - bitmapHeight;
            if (diffWidth == 0 && diffHeight == 0) {
                canvas.drawBitmap(contentBitmap, null, bitmapBounds, bitmapPaint);
            } else {
                canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
                canvas.save();
                // The bitmap is centred by half the size differences; a 300x300 view with a
                // 200x150 bitmap shifts it by 50 and 75.
                canvas.translate(diffWidth / 2, diffHeight / 2);
                canvas.drawBitmap(contentBitmap, null, bitmapBounds, bitmapPaint);
                canvas.restore();
            }
        } else {
            canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        }
    }


    /**
     * Sets up the spinner as an ICON_SIZE square in the theme font colour with a 2dp stroke.
     */
    private void initProgress() {
        progressDrawable = new MaterialProgressDrawable(APP.getAppContext());
        progressDrawable.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.theme_color_font));
        progressDrawable.setColorSchemeColors(ThemeManager.getInstance().getColor(R.color.theme_color_font));
        int strokeWidthSize = Util.dipToPixel2(2);
        // The ring radius is half the icon side less both stroke widths, which keeps the stroke
        // inside the bounds.
        progressDrawable.setSizeParameters(ICON_SIZE, ICON_SIZE,
                (ICON_SIZE - strokeWidthSize * 2) / 2,
                strokeWidthSize, 0, 0);
        progressDrawable.setAlpha(0xFF);
        progressDrawable.setBounds(0, 0, ICON_SIZE, ICON_SIZE);
        // Each spinner invalidation is forwarded as a span change so the host redraws; scheduling
        // requests are ignored.
        drawableCallback = new Drawable.Callback() {
            @Override
            public void invalidateDrawable(@NonNull Drawable drawable) {
                if (null != spanListener) {
                    spanListener.onSpanChanged(EditorImageSpan.this);
                }
            }

            @Override
            public void scheduleDrawable(@NonNull Drawable drawable, @NonNull Runnable runnable, long when) {
            }

            @Override
            public void unscheduleDrawable(@NonNull Drawable drawable, @NonNull Runnable runnable) {
            }
        };
        progressDrawable.setCallback(drawableCallback);
    }

    /**
     * Derives the displayed bitmap size and the view size, reading pixel dimensions from the file
     * for a new image and from imageInfo otherwise.
     */
    private void initBitmap(boolean init) {
        int minBitmapWidth = Util.dipToPixel2(134);
        viewWidth = Util.dipToPixel2(100);
        viewHeight = viewWidth;
        // init w\h
        if (editorWidth <= 0) {
            // Without a known editor width the view keeps its 100dp default and no bitmap bounds
            // are created.
            return;
        }
        if (init && !StringUtil.isEmpty(imageInfo.mLocalPath) && FILE.isExist(imageInfo.mLocalPath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only outWidth and outHeight are read from the options after decoding; they are
            // copied into imageInfo for later use.
            BitmapFactory.decodeFile(imageInfo.mLocalPath, options);
            bitmapWidth = options.outWidth;
            bitmapHeight = options.outHeight;
            imageInfo.width = bitmapWidth;
            imageInfo.height = bitmapHeight;
        } else if (!init && imageInfo != null) {
            bitmapWidth = imageInfo.width;
            bitmapHeight = imageInfo.height;
        }
        int maxBitmapWidth = editorWidth - BaseEditorSpan.HORIZONTAL_PADDING * 2;
        int maxBitmapHeight = maxBitmapWidth * 16 / 9;
        // Images between the minimum and the maximum width are stretched to the maximum width;
        // with a 1000px maximum, 400px minimum and a 600x3000 image this gives 1000x5000, which
        // the next step caps to 355x1777 (1000*16/9).
        if (bitmapWidth > minBitmapWidth && bitmapWidth < maxBitmapWidth) {
            bitmapHeight = (int) (bitmapHeight / ((float) bitmapWidth / maxBitmapWidth));
            bitmapWidth = maxBitmapWidth;
        }
        if (bitmapHeight > maxBitmapHeight) {
            bitmapWidth = (int) (bitmapWidth / ((float) bitmapHeight / maxBitmapHeight));
            bitmapHeight = maxBitmapHeight;
        }
        // Images wider than the maximum are scaled down to it, keeping the aspect ratio.
        if (bitmapWidth > maxBitmapWidth) {
            bitmapHeight = (int) (bitmapHeight / ((float) bitmapWidth / maxBitmapWidth));
            bitmapWidth = maxBitmapWidth;
        }
        if (viewWidth < bitmapWidth) {
            viewWidth = bitmapWidth;
        }
        if (viewHeight < bitmapHeight) {
            viewHeight = bitmapHeight;
        }
        bitmapBounds = new Rect(0, 0, bitmapWidth, bitmapHeight);
    }

    /**
     * Order matters: the cache copy runs before the file is measured, and initBitmap sets
     * viewWidth before the text widths compare against getWidth.
     */
    private void initSpan(boolean init) {
        //cache图片资源
        copyToCache(init);
        //init paint
        backgroundPaint = new Paint();
        backgroundPaint.setColor(APP.getResources().getColor(R.color.color_fff5f5f5));
        bitmapPaint = new Paint();
        textPaint = new Paint();
        textPaint.setTextSize(Util.dipToPixel2(13));
        textPaint.setAntiAlias(true);
        textPaint.setColor(APP.getResources().getColor(R.color.color_A6222222));
        // textHeight is bottom minus top of the font metrics, the full line box used for vertical
        // centring.
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        textHeight = (int) (fontMetrics.bottom - fontMetrics.top); //文本高度
        if (init) {
            uploadingText = APP.getString(R.string.editor_zyimgspan_uploading);
            uploadFailText = APP.getString(R.string.editor_zyimgspan_uploadfail);
            pathErrorText = APP.getString(R.string.editor_zyimgspan_path_error);
        } else {
            downloadingText = APP.getString(R.string.editor_zyimgspan_downloading);
            downloadFailText = APP.getString(R.string.editor_zyimgspan_downloadfail);
        }
        loadFailText = APP.getString(R.string.editor_zyimgspan_loadfailsimple);
        //init progress
        initProgress();
        //init reload icon
        reloadIcon = APP.getResources().getDrawable(R.drawable.zyeditor_span_reload);
        int size = Util.dipToPixel2(20);
        reloadIcon.setBounds(0, 0, size, size);
        //resolve路径是否存在，已经初始化控件大小
        initBitmap(init);
        //计算需要
        if (init) {
            // When the failure text plus icon is wider than the view, the shorter load-fail text
            // replaces it and the width is measured again.
            uploadTextWidth = ICON_SIZE + GAP_SIZE + (int) textPaint.measureText(uploadingText);
            statusText = uploadFailText;
            uploadFailWidth = reloadIcon.getIntrinsicWidth() + GAP_SIZE + (int) textPaint.measureText(statusText);
            if (uploadFailWidth > getWidth()) { //过长，换用短文本
                statusText = loadFailText;
                uploadFailWidth = reloadIcon.getIntrinsicWidth() + GAP_SIZE + (int) textPaint.measureText(statusText);
            }
            pathErrorTextWidth = (int) textPaint.measureText(pathErrorText);

        } else {
            downloadTextWidth = ICON_SIZE + GAP_SIZE + (int) textPaint.measureText(downloadingText);
            statusText = downloadFailText;
            downloadFailWidth = reloadIcon.getIntrinsicWidth() + GAP_SIZE + (int) textPaint.measureText(statusText);
            if (downloadFailWidth > getWidth()) { //过长，换用短文本
                statusText = loadFailText;
                downloadFailWidth = reloadIcon.getIntrinsicWidth() + GAP_SIZE + (int) textPaint.measureText(statusText);
            }

        }


        // Runs once viewWidth and viewHeight are final so the bounds use the real size.
        updateBounds();

        // Created last; draw fills it in later.
        reloadRect = new Rect();

        // 是否是异步上传
        if (init) {
            // A new image only has its local file checked here; an uploaded one starts its
            // download.
            checkLocalFile();
        } else { // 下载
            startDownload();
        }
    }

    /**
     * Stops the spinner, marks the upload failed and asks the host to redraw.
     */
    private void setUploadFailed() {
        progressDrawable.stop();
        state = STATE_UPLOAD_FAILED;

        // The cached copy is deleted only when it is not the file imageInfo points to, so the
        // span's own source is kept.
        if (StringUtil.isEmpty(localCachePath) || !localCachePath.equals(imageInfo.mLocalPath)) {
            // 不是缓存区的文件删除掉
            FILE.delete(localCachePath);
        }
        if (null != spanListener) {
            spanListener.onSpanChanged(this);
        }
    }

    /**
     * Stops the spinner and switches to full-opacity drawing of the bitmap before notifying the
     * listener.
     */
    private void setLoaded() {
        progressDrawable.stop();
        state = STATE_LOADED;

        if (null != spanListener) {
            spanListener.onSpanChanged(this);
        }
    }

    /**
     * Acts only for a new image at the default path: it copies the file under a time-salted key,
     * deletes the original, and points mLocalPath at the copy.
     */
    private void copyToCache(boolean init) {
        if (init && !StringUtil.isEmpty(imageInfo.mLocalPath) && UploadIconUtil.DEFAULT_PATH.equals(imageInfo.mLocalPath)  //默认路径
                && FILE.isExist(imageInfo.mLocalPath)) {
            //拷贝到缓存区
            String key = imageInfo.mLocalPath + System.currentTimeMillis();
            // Adding the current time to the key gives each copy a distinct cache name even for
            // the same source path.
            localCachePath = UploadIconUtil.copyToCache(imageInfo.mLocalPath, String.valueOf(key.hashCode()));
            // On success mLocalPath equals localCachePath, so resolveLocalFile skips a second
            // copy; on failure the cache path is cleared and the original stays.
            if (FILE.isExist(localCachePath)) {
                //复制成功
                FILE.deleteFileSafe(imageInfo.mLocalPath);
                imageInfo.mLocalPath = localCachePath;
            } else {
                localCachePath = "";
            }
        }
    }

    /**
     * Stops the spinner, records the download failure, which enables the reload area, and notifies
     * the listener.
     */
    private void setDownloadFailed() {
        progressDrawable.stop();
        state = STATE_DOWNLOAD_FAILED;
        if (null != spanListener) {
            spanListener.onSpanChanged(this);
        }
    }

    /**
     * Hits count only in a failed state and strictly inside the rectangle, so points on its edges
     * miss.
     */
    private boolean isReloadHit(int x, int y) {
        if (STATE_UPLOAD_FAILED == state || STATE_DOWNLOAD_FAILED == state) {
            return x > reloadRect.left && x < reloadRect.right
                    && y > reloadRect.top && y < reloadRect.bottom;
        } else {
            return false;
        }
    }

    /**
     * A missing info or empty URL fails at once without starting the spinner.
     */
    private void startDownload() {
        if (imageInfo == null || StringUtil.isEmpty(imageInfo.showImgurl)) {
            setDownloadFailed();
            return;
        }
        progressDrawable.start();
        state = STATE_DOWNLOADING;
        // The cache key comes from the URL and is compared in the callback to match the response
        // to this request.
        String key = PluginRely.getDownloadFullIconPathHashCode(imageInfo.showImgurl);
        VolleyLoader.getInstance().get(imageInfo.showImgurl, key, new ImageListener() {

            @Override
            public void onErrorResponse(ErrorVolley error) {
                setDownloadFailed();
            }

            @Override
            public void onResponse(ImageContainer response, boolean loading) { //图片下载回调
                // A response is accepted only with a live bitmap whose cache key equals this
                // request's key, ignoring case; anything else marks the download failed.
                if (null != response.mBitmap && !response.mBitmap.isRecycled() && response.mCacheKey.equalsIgnoreCase(key)) {
                    contentBitmap = response.mBitmap;
                    setLoaded();
                } else {
                    setDownloadFailed();
                }
            }
        });
    }

    /**
     * Size reported to the layout is the view size, not the bitmap size.
     */
    @Override
    public int getHeight() {
        return viewHeight;
    }

    @Override
    public int getWidth() {
        return viewWidth;
    }

    /**
     * Only an uploading span cancels its upload task and stops the spinner; other states need no
     * cleanup here.
     */
    public void delete() {
        if (STATE_UPLOADING == state) { //如果去删除本option，先去取消上传任务
            if (null != uploadTask) {
                uploadTask.cancel();
            }
            if (null != progressDrawable) {
                progressDrawable.stop();
            }
        }
    }

    /**
     * Returns the span's own info object, so changes to it affect this span.
     */
    public ImgInsertInfo getImageInfo() {
        return imageInfo;
    }
}
