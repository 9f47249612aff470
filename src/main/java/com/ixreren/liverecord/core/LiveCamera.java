/*
 * Opens and configures an Android camera, then turns its preview frames into images that a
 * VideoEncoder transforms. open() picks the camera and fixes its preview size, format and frame
 * rate from the requested width and height. startPreview() copies each frame out of one camera
 * buffer into a pooled array and queues it. getImageFrame() takes the frames from that queue and
 * hands each replaced result to a second queue, where the preview callback reuses it. Both queues
 * are LinkedBlockingQueues, so the camera callback and the frame consumer can run on different
 * threads, and the rest of the class handles touch focus, metering, zoom and a frames-per-second
 * count.
 */
package com.ixreren.liverecord.core;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.pellatec.video.util.CameraUtil;
import com.pellatec.video.util.ColorSpaceTransform;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class LiveCamera {

    private final static String TAG = "LiveCamera";
    private final static boolean isOpenLog = false;
    // 对焦测光
    private static final int AREA_SIZE = 2000;
    /**
     * Camera.Area coordinates span -1000 to 1000 on each axis, so AREA_SIZE is that 2000-unit span
     * and AREA_HALF_SIZE is the offset that moves a 0..2000 value into it.
     */
    private static final int AREA_HALF_SIZE = AREA_SIZE / 2;
    /**
     * 1000 is the top of the Camera.Area weight range, so the single focus or metering area gets
     * full weight.
     */
    private static final int DEFAULT_AREA_WEIGHT = AREA_HALF_SIZE;

    // 数据
    private Camera camera;
    /**
     * The preview size the driver reports after configuration. It is null until open() succeeds
     * and again after close(), which makes getWidth() and getHeight() return -1.
     */
    private Camera.Size size;
    /**
     * Frames copied from the camera and waiting for getImageFrame(). The preview callback keeps at
     * most two here when nothing consumes them.
     */
    private BlockingQueue<byte[]> preQueue = new LinkedBlockingQueue<>();
    /**
     * Arrays that getImageFrame() no longer needs. The preview callback takes from here before it
     * allocates a new array.
     */
    private BlockingQueue<byte[]> oldQueue = new LinkedBlockingQueue<>();
    /**
     * The one array lent to the camera. It is handed back after every frame.
     */
    private byte[] vbuffer;
    /**
     * Scratch destination for the encoder transform. It starts empty so the first frame always
     * allocates one of the right length.
     */
    private byte[] tmp = new byte[0];
    private ColorSpaceTransform colorSpaceTransform;
    // 参数
    private int reWidth = Constant.DEF_VWIDTH;
    /**
     * These must be set through init() before open(), because setCameraPara reads them only while
     * the camera is being configured.
     */
    private int reHeight = Constant.DEF_VHEIGHT;

    // 统计帧率
    private long time;
    private int previewFrameCount;
    private int previewRate;
    private boolean reset;

    // 允许外部设置需要的宽高
    public void init(int needWidth, int needHeight) {
        this.reWidth = needWidth;
        this.reHeight = needHeight;
    }

    public int getWidth() {
        return size == null ? -1 : size.width;
    }

    public int getHeight() {
        return size == null ? -1 : size.height;
    }

    /**
     * Calling this again while a camera is open returns true and leaves the existing configuration
     * alone. The transform is sized from the size the driver accepted, not from reWidth and
     * reHeight.
     */
    public boolean open(Context context) {
        if (camera == null) {
            camera = openCamera();
            if (camera == null) {
                return false;
            }
            size = setCameraPara(context, camera);
            colorSpaceTransform = new ColorSpaceTransform(size.width, size.height);
            return true;
        } else {
            return true;
        }
    }

    public int getImageFormat() {
        Camera.Parameters cameraParameters = camera.getParameters();
        int format = cameraParameters.getPreviewFormat();
        switch (format) {
            case ImageFormat.NV21:
            case ImageFormat.YV12:
                return format;
            default:
                return format;
        }
    }

    /**
     * Cancels any focus run in progress first, then wraps the caller's callback so that a null
     * callback is allowed.
     */
    public void autoFocus(final Camera.AutoFocusCallback autoFocusCallback) {
        if (camera != null) {
            camera.cancelAutoFocus();
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (autoFocusCallback != null) {
                        autoFocusCallback.onAutoFocus(success, camera);
                    }
                }
            });
        }
    }

    /**
     * Focus and metering areas share the tap centre, but metering uses a 1.5 times larger square.
     * Example: a 600-unit focus square and a 900-unit metering square. Each area is set only when
     * the driver reports support for at least one.
     */
    public void focusOnTouch(MotionEvent event, int viewWidth, int viewHeight,
                             Camera.AutoFocusCallback autoFocusCallback) {
        if (camera != null) {
            camera.cancelAutoFocus();
            Rect focusRect = calculateTapArea(event.getX(), event.getY(),
                                              viewWidth, viewHeight, 1f);
            Rect meteringRect = calculateTapArea(event.getX(), event.getY(),
                                                 viewWidth, viewHeight, 1.5f);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(focusRect, DEFAULT_AREA_WEIGHT));
                parameters.setFocusAreas(focusAreas);
            }

            if (parameters.getMaxNumMeteringAreas() > 0) {
                List<Camera.Area> meteringAreas = new ArrayList<>();
                meteringAreas.add(new Camera.Area(meteringRect, DEFAULT_AREA_WEIGHT));
                parameters.setMeteringAreas(meteringAreas);
            }
            camera.setParameters(parameters);
            camera.autoFocus(autoFocusCallback);
        }
    }

    /**
     * Reacts only to ACTION_DOWN and uses the same small square for both focus and metering.
     * Example: a touch at x 540 in a 1080-wide view gives 540 / 1080 * 2000 - 1000 = 0, the centre
     * of the area space.
     */
    public void focusOnTouch2(MotionEvent e, int viewWidth, int viewHeight,
                              Camera.AutoFocusCallback cb) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // 传入的焦点是 View 上的相对位置，对焦区域坐标范围是 -1000 到 1000，所以要缩放
            double myTouchX = e.getX() / viewWidth * AREA_SIZE - AREA_HALF_SIZE;
            double myTouchY = e.getY() / viewHeight * AREA_SIZE - AREA_HALF_SIZE;

            // 按旋转角度换算坐标，这里旋转角度固定为 0
            double mRotate = 0;
            // With mRotate at 0, cos is 1 and sin is 0, so these lines return the scaled touch
            // point unchanged.
            int touchGodViewX = (int) Math.round(Math.cos(mRotate) * myTouchX - Math.sin(mRotate) * myTouchY);
            int touchGodViewY = (int) Math.round(Math.sin(mRotate) * myTouchX + Math.cos(mRotate) * myTouchY);

            // 限制在 -1000 到 1000 内
            touchGodViewX = Math.min(Math.max(touchGodViewX, -AREA_HALF_SIZE), AREA_HALF_SIZE);
            touchGodViewY = Math.min(Math.max(touchGodViewY, -AREA_HALF_SIZE), AREA_HALF_SIZE);

            // The area is at least 10 units on each side of the touch, so the smallest square is
            // 20 by 20.
            int halfAreaSize = (int) Math.max((e.getSize() / 2f), 10);
            // 对焦区域的范围
            Rect focusRect = new Rect(Math.max(touchGodViewX - halfAreaSize, -AREA_HALF_SIZE),
                                      Math.max(touchGodViewY - halfAreaSize, -AREA_HALF_SIZE),
                                      Math.min(touchGodViewX + halfAreaSize, AREA_HALF_SIZE),
                                      Math.min(touchGodViewY + halfAreaSize, AREA_HALF_SIZE));

            List<Camera.Area> focusAreas = new ArrayList<>();
            focusAreas.add(new Camera.Area(focusRect, DEFAULT_AREA_WEIGHT));
            Camera.Parameters params = camera.getParameters();
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

            // 设置对焦区域
            int maxFocusAreaCount = params.getMaxNumFocusAreas();
            if (maxFocusAreaCount > 0) {
                params.setFocusAreas(focusAreas);
            }

            // 设置测光区域
            int maxMeteringAreaCount = params.getMaxNumMeteringAreas();
            if (maxMeteringAreaCount > 0) {
                params.setMeteringAreas(focusAreas);
            }
            camera.setParameters(params);
            camera.autoFocus(cb);
        }
    }

    /**
     * Builds a square of 600 * coefficient units around the tap in area coordinates. Clamping the
     * left and top edges by areaSize keeps the whole square inside -1000..1000 without shrinking
     * it. Example: coefficient 1.5 gives 900, and a tap at the far left gives left = clamp(-1450,
     * -1000, 100) = -1000, so the square runs from -1000 to -100.
     */
    private Rect calculateTapArea(float x, float y, int viewWidth, int viewHeight,
                                  float coefficient) {

        float focusAreaSize = 600;
        int areaSize = (int) (focusAreaSize * coefficient);
        int centerX = (int) (x / viewWidth * AREA_SIZE - AREA_HALF_SIZE);
        int centerY = (int) (y / viewHeight * AREA_SIZE - AREA_HALF_SIZE);
        int left = clamp(centerX - areaSize / 2, -AREA_HALF_SIZE, AREA_HALF_SIZE - areaSize);
        int top = clamp(centerY - areaSize / 2, -AREA_HALF_SIZE, AREA_HALF_SIZE - areaSize);
        return new Rect(left, top, left + areaSize, top + areaSize);
    }

    // 获取当前分辨率
    public Camera.Size getResolution() {
        // Reads the preview size from the camera on each call instead of using the cached size
        // field.
        Camera.Parameters params = camera.getParameters();
        return params.getPreviewSize();
    }

    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    // 实时统计当前帧率
    private void workOutPreviewFrameRate() {
        // A reset() request is applied here on the next frame, so the counters change only on the
        // callback path.
        if (reset) {
            reset = false;
            time = System.currentTimeMillis();
            previewFrameCount = 0;
        }

        long cur = System.currentTimeMillis();
        if (cur - time > 1000) {
            time = cur;
            previewRate = previewFrameCount;
            previewFrameCount = 0;
        }

        previewFrameCount++;
    }

    public int getPreviewRate() {
        return previewRate;
    }

    /**
     * 查询终端当下合适的回调fps范围
     */
    public int[] getPreviewFpsRange() {
        // Stays {0, 0} when no camera is open. Otherwise the driver fills it with the minimum and
        // maximum in thousandths of a frame per second.
        int[] previewFps = new int[2];
        previewFps[0] = 0;
        previewFps[1] = 0;
        if (camera != null) {
            Camera.Parameters cameraParameters = camera.getParameters();
            cameraParameters.getPreviewFpsRange(previewFps);
        }
        return previewFps;
    }

    public void reset() {
        reset = true;
    }

    public void startPreview(SurfaceHolder holder) {
        if (camera != null && holder != null) {
            // A single buffer is registered, so the camera can deliver a new frame only after the
            // callback has returned it.
            vbuffer = new byte[CameraUtil.getYuvBuffer(size)];
            camera.addCallbackBuffer(vbuffer);
            camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    byte[] buffer = null;
                    // Reuses the oldest queued frame only when more than one is waiting, which
                    // drops it. Example: sizes go 0 to 1, then 1 to 2, and from then on each frame
                    // replaces one, so the queue stays at two.
                    if (preQueue.size() > 1) {
                        buffer = preQueue.poll();
                    }

                    // A pooled array is used only if its length matches the frame. Otherwise it is
                    // dropped and the next source is tried, ending in a fresh allocation.
                    if (buffer == null || buffer.length != data.length) {
                        buffer = oldQueue.poll();
                    }

                    if (buffer == null || buffer.length != data.length) {
                        buffer = new byte[data.length];
                    }

                    // The copy must happen before vbuffer is returned, since the camera writes the
                    // next frame into that same array.
                    System.arraycopy(data, 0, buffer, 0, data.length);
                    preQueue.offer(buffer);
                    workOutPreviewFrameRate();
                    camera.addCallbackBuffer(vbuffer);
                }
            });
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                // The caller reports a preview that cannot start as a camera failure.
                throw new RuntimeException(e);
            }
            camera.startPreview();
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public int getPreQueueSize() {
        return preQueue.size();
    }

    /**
     * 获取照相机图片，并交给编码器转换
     *
     * @param old     上一帧的缓存数据，如果获取到新数据，则会将old放回缓存队列
     * @param encoder 影响转换的方向效果
     * @return 缓存数据：如果没有获取到数据, 不会清空原始缓存，否则为转换后的图像数据
     */
    protected byte[] getImageFrame(byte[] old, VideoEncoder encoder) {
        byte[] bytes = preQueue.poll();

        if (bytes != null) {
            if (tmp.length != bytes.length) {
                tmp = new byte[bytes.length];
            }

            byte[] buffer = encoder.transform(bytes, tmp);
            tmp = bytes;
            if (buffer != null) {
                if (old != null) {
                    oldQueue.offer(old);
                }

                old = buffer;
            }
        }

        return old;
    }

    /**
     * 关闭照相机
     */
    public boolean close() {
        // Returns false when nothing is open. Otherwise it releases the camera and clears size, so
        // a later open() configures a fresh camera.
        if (camera == null) {
            return false;
        }

        closeCamera(camera);
        size = null;
        camera = null;
        return true;
    }

    // 查找后置摄像头
    private int findBackCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return camIdx;
            }
        }
        return -1;
    }

    // 查找前置摄像头
    private int findFrontCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return camIdx;
            }
        }
        return -1;
    }

    // 打开照相机
    private Camera openCamera() {
        int index = findBackCamera();

        if (index == -1) {
            index = findFrontCamera();
        }

        Camera camera = null;

        try {
            camera = Camera.open(index);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return camera;
    }

    // 关闭照相机
    private void closeCamera(Camera camera) {
        if (camera == null) {
            return;
        }

        // The preview callback is cleared before release so that no frame is delivered to a
        // released camera.
        camera.setPreviewCallback(null);
        camera.release();
    }

    // 对照相机进行配置
    private Camera.Size setCameraPara(Context context, Camera camera) {
        Camera.Parameters parameters = camera.getParameters();

        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        // 白平衡
        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);

        // 场景模式
        parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);

        // 选择支持的对焦模式
        List<String> focusModes = parameters.getSupportedFocusModes();

        if (focusModes != null) {
            // Preference order is auto, then continuous picture, then continuous video. If none is
            // supported, the driver's current mode is kept.
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
        }

        // 视频的设置
        parameters.setRecordingHint(true);

        // 预览格式
        List<Integer> previewSupportFormat = parameters.getSupportedPreviewFormats();
        if (previewSupportFormat != null) {
            // Takes the first supported entry that is NV21 or YV12. The default case skips every
            // other format, and the break after the switch stops at the first match. If neither
            // format appears, the preview format is left unchanged.
            for (Integer format : previewSupportFormat) {
                if (format == null) {
                    continue;
                }

                switch (format) {
                    case ImageFormat.NV21:
                        parameters.setPreviewFormat(ImageFormat.NV21);
                        break;
                    case ImageFormat.YV12:
                        parameters.setPreviewFormat(ImageFormat.YV12);
                        break;
                    default:
                        continue;
                }

                break;
            }
        }

        // 优选帧率范围
        List<int[]> previewFpsList = parameters.getSupportedPreviewFpsRange();
        int[] bfps = null;
        if (previewFpsList != null && previewFpsList.size() >= 1) {
            // 优先选最低帧率不低于 25fps 的范围
            List<int[]> fpsList = new ArrayList<>();
            for (int[] fps : previewFpsList) {
                if (fps[0] >= 25000) {
                    fpsList.add(fps);
                }
            }

            // Scores a range by how far both ends are from 25 fps, the values being in
            // thousandths. Example: [25000, 30000] scores 5000, [30000, 30000] scores 10000 and
            // [15000, 30000] scores 15000, so the first one wins.
            Comparator<int[]> wellFpsComparator = new Comparator<int[]>() {
                @Override
                public int compare(int[] left, int[] right) {
                    int standFps = 25000;
                    int leftSize = Math.abs(left[0] - standFps) + Math.abs(left[1] - standFps);
                    int rightSize = Math.abs(right[0] - standFps) + Math.abs(right[1] - standFps);
                    return leftSize - rightSize;
                }
            };

            // When no range starts at or above 25 fps, all supported ranges are sorted instead.
            if (fpsList.size() <= 0) {
                fpsList = previewFpsList;
            }

            Collections.sort(fpsList, wellFpsComparator);
            bfps = fpsList.get(0);
        }

        if (bfps != null) {
            parameters.setPreviewFpsRange(bfps[0], bfps[1]);
        }

        // 图片
        Camera.Size bestPictureSize = null;
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        // The first size whose height equals reHeight is taken. After that, any later size whose
        // width equals reWidth replaces it, whatever its height.
        for (int i = 0; i < pictureSizes.size(); i++) {
            Camera.Size tmp = pictureSizes.get(i);
            if (bestPictureSize == null) {
                // 优选高
                if (tmp.height == reHeight) {
                    bestPictureSize = tmp;
                }
            } else {
                // 优选宽
                if (tmp.width == reWidth) {
                    bestPictureSize = tmp;
                }
            }
        }

        if (bestPictureSize != null) {
            parameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);
        }

        // 预览，优先选高度一样的
        Camera.Size best = null;
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        // The first size with height reHeight starts the choice. Later sizes replace it whenever
        // their width is closer to reWidth, and their height is not checked.
        for (int i = 0; i < previewSizes.size(); i++) {
            Camera.Size tmp = previewSizes.get(i);
            if (best == null) {
                // 优选高
                if (tmp.height == reHeight) {
                    best = tmp;
                }
            } else {
                // 优选差距最小
                if (Math.abs(tmp.width - reWidth) < Math.abs(best.width - reWidth)) {
                    best = tmp;
                }
            }
        }

        // Reached only when no preview size has height reHeight.
        if (best == null) {
            best = getPreviewSize(previewSizes);
        }

        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }

        CameraUtil.adjustOrientation(context.getResources().getConfiguration(), parameters, camera);
        camera.setParameters(parameters);
        // 获取预览区域尺寸
        parameters = camera.getParameters();
        return parameters.getPreviewSize();
    }

    /**
     * 是否支持照相机设置尺寸
     *
     * @param width  宽
     * @param height 高
     */
    public boolean isSupportSize(int width, int height) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            for (Camera.Size size : previewSizes) {
                if (size.width == width && size.height == height) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sorts the list in place by width and returns the widest size not exceeding reWidth, or the
     * narrowest if every size is wider. Example: widths 640, 1280 and 1920 with reWidth 1280 give
     * 1280, and with reWidth 320 they give 640.
     */
    private Camera.Size getPreviewSize(List<Camera.Size> previewSizes) {
        // 准备有序数据
        Collections.sort(previewSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                return lhs.width - rhs.width;
            }
        });

        int find = 0;
        for (int i = 0; i < previewSizes.size(); i++) {
            Camera.Size tmp = previewSizes.get(i);
            if (tmp.width > reWidth) {
                break;
            }
            find = i;
        }

        return previewSizes.get(find);
    }

    /**
     * The zoom helpers return false or 0 when no camera is open. Otherwise they read or write the
     * live parameters.
     */
    public boolean isZoomSupported() {
        if (camera == null) {
            return false;
        }

        return camera.getParameters().isZoomSupported();
    }

    public int getMaxZoom() {
        if (camera == null) {
            return 0;
        }

        return camera.getParameters().getMaxZoom();
    }

    public boolean setZoom(int zoom) {
        if (camera == null) {
            return false;
        }

        Camera.Parameters parameters = camera.getParameters();
        parameters.setZoom(zoom);
        camera.setParameters(parameters);
        return true;
    }

    public boolean startSmoothZoom(int zoom) {
        if (camera == null) {
            return false;
        }

        // Passes the target to the driver's smooth zoom as is. True means only that a camera was
        // open, not that the zoom finished.
        camera.startSmoothZoom(zoom);
        return true;
    }

    public int getZoom() {
        if (camera == null) {
            return 0;
        }

        Camera.Parameters parameters = camera.getParameters();
        return parameters.getZoom();
    }

}
