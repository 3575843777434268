/*
 * Full-screen photo capture screen that returns the saved picture's path to its caller. onCreate
 * sets the CameraView up for silent still pictures with pinch zoom, tap focus and auto flash. It
 * picks a picture size through the nested CameraSizeSelector, using the screen aspect ratio and
 * the stored size setting. The capture button calls takePicture, and the listener writes the
 * result to a timestamped JPEG in the app's files directory. A successful write sets the result
 * and finishes. The camera is opened in onResume, closed in onPause and destroyed in onDestroy.
 */
package com.velbedex.geocollect.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.velbedex.geocollect.appconstants.AppConstant;
import com.velbedex.geocollect.R;
import com.velbedex.geocollect.util.ScreensUtil;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.size.Size;
import com.otaliastudios.cameraview.size.SizeSelector;
import com.otaliastudios.cameraview.size.SizeSelectors;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraActivity extends Activity implements View.OnClickListener {
    public static final String REQUEST_PHOTO_PATH_OUTPUT = "REQUEST_PHOTO_PATH_OUTPUT";
    public static final String REQUEST_KEY_MULTIPLE_CAPTURE = "REQUEST_KEY_MULTIPLE_CAPTURE";
    /**
     * Passed to setResult as the result code instead of RESULT_OK, so the caller must compare
     * against this value before reading the photo path.
     */
    public static final int REQUEST_CODE_OUTPUT = 3101;

    private CameraView cameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_act);

        findViewById(R.id.imgCameraCapture).setOnClickListener(this);
        cameraView = (CameraView) findViewById(R.id.cameraView);

        cameraView.setAudio(Audio.OFF);
        cameraView.setPlaySounds(false);
        cameraView.setMode(Mode.PICTURE);
        cameraView.setKeepScreenOn(true);

        cameraView.mapGesture(Gesture.PINCH, GestureAction.ZOOM);
        cameraView.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS);

        if (isSupportFlash()) {
            cameraView.setFlash(Flash.AUTO);
        }

        ScreensUtil sUtil = new ScreensUtil(this);
        CameraSizeSelector sizeSelector = new CameraSizeSelector(sUtil.getWidth(), sUtil.getHeight());

        int imageHeight = AppConstant.DEFAULT_IMAGE_SIZE_HEIGHT;
        int imageWidth = AppConstant.DEFAULT_IMAGE_SIZE_WIDTH;

        try {
            // The setting is read as HEIGHTxWIDTH, so 1920x1080 gives height 1920 and width 1080.
            // A value without exactly two parts keeps the defaults. A non-number in the second
            // part leaves the height already replaced.
            String imageSetting = Prefs.getString(AppConstant.SETTING_IMAGE_SIZE, AppConstant.DEFAULT_IMAGE_SIZE);
            String[] imageSizes = imageSetting.split("x");
            if (imageSizes.length == 2) {
                imageHeight = Integer.parseInt(imageSizes[0]);
                imageWidth = Integer.parseInt(imageSizes[1]);
            }
        } catch (Exception er) {
            Log.e(AppConstant.LOG_KEY, er.toString());
        }

        // Only the product of these two values is used when ranking sizes, so swapping height and
        // width changes nothing.
        sizeSelector.setDesiredPictureHeight(imageHeight);
        sizeSelector.setDesiredPictureWidth(imageWidth);
        cameraView.setPictureSize(sizeSelector);

        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onCameraError(@NonNull CameraException exception) {
                super.onCameraError(exception);
                cameraView.close();
                Toast.makeText(CameraActivity.this, "Xảy ra lỗi truy cập máy ảnh !", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                super.onPictureTaken(result);

                // Names the file by date and time to the second and places it in the app's
                // internal files directory.
                SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault());
                String picturePath = getFilesDir() + File.separator + dateFormat.format(new Date()) + ".jpg";

                // toFile writes in the background and hands the callback null when writing failed;
                // then a toast is shown and the screen stays open for another shot.
                result.toFile(new File(picturePath), file -> {
                    if (file == null) {
                        Toast.makeText(CameraActivity.this, "Không lưu được ảnh !", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent outputIntent = new Intent();
                    outputIntent.putExtra(REQUEST_PHOTO_PATH_OUTPUT, file.getAbsolutePath());
                    setResult(REQUEST_CODE_OUTPUT, outputIntent);
                    finish();
                });
            }
        });
    }

    /**
     * Opening here and closing in onPause releases the camera whenever the screen is not in the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        cameraView.open();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraView.destroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgCameraCapture) {
            cameraView.takePicture();
        }
    }

    private boolean isSupportFlash() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Keeps picture sizes whose width-to-height ratio is within ratioDelta of the screen's,
     * ordered by how close their pixel count is to the desired width times height. If none pass,
     * it falls back to the library's biggest-size selector.
     */
    static class CameraSizeSelector implements SizeSelector {

        private int targetHeight;
        private int targetWidth;

        private int desiredPictureWidth = 1080;
        private int desiredPictureHeight = 1920;
        /**
         * Largest allowed gap between a size's ratio and the screen ratio. For example, a
         * 1080x2340 screen gives 0.46, so 4000x3000 (1.33) passes but 1920x1080 (1.78) is dropped.
         */
        private float ratioDelta = 1f;
        /**
         * Puts the size closest in area to the desired size first. With a desired 1080x1920
         * (2,073,600 pixels), 1920x1080 differs by 0 and comes before 1280x720, which differs by
         * 1,152,000; equal differences compare as 0.
         */
        private Comparator<Size> sizeComparator = (s1, s2) -> {
            int current = s1.getWidth() * s1.getHeight();
            int next = s2.getWidth() * s2.getHeight();
            int desiredPictureSize = desiredPictureWidth * desiredPictureHeight;

            int bigDiff = Math.abs((next - desiredPictureSize)) - Math.abs((current - desiredPictureSize));
            if (bigDiff < 0) {
                return 1;
            }

            return (Math.abs((next - desiredPictureSize)) == Math.abs((current - desiredPictureSize))) ? 0 : -1;
        };

        CameraSizeSelector(int targetWidth, int targetHeight) {
            this.targetHeight = targetHeight;
            this.targetWidth = targetWidth;
        }

        void setDesiredPictureHeight(int desiredPictureHeight) {
            this.desiredPictureHeight = desiredPictureHeight;
        }

        void setDesiredPictureWidth(int desiredPictureWidth) {
            this.desiredPictureWidth = desiredPictureWidth;
        }

        @Override
        public List<Size> select(List<Size> source) {
            return selectWithFilters(source);
        }

        /**
         * Returns the filtered, sorted list, or the biggest sizes from the full input when no size
         * passes the ratio filter.
         */
        private List<Size> selectWithFilters(List<Size> input) {
            List<Size> results = getSizes(input);

            if (!results.isEmpty()) {
                return results;
            } else {
                return SizeSelectors.biggest().select(input);
            }
        }

        private List<Size> getSizes(List<Size> input) {
            List<Size> output = new ArrayList<>();

            for (Size size : input) {
                float ratio = (float) size.getWidth() / (float) size.getHeight();
                float targetRatio = (float) targetWidth / (float) targetHeight;

                if ((Math.abs(targetRatio - ratio) > ratioDelta)) {
                    continue;
                }

                output.add(size);
            }

            Collections.sort(output, sizeComparator);

            return output;
        }

    }
}
