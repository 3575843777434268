package com.otaliastudios.cameraview;

import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.size.Size;

import java.util.List;

/**
 * Hands CameraView's listeners a JPEG picture, as its camera engine does once a picture is taken;
 * Robolectric's camera takes none.
 */
public class Pictures {
    public static void deliver(CameraView cameraView, byte[] jpeg) {
        PictureResult.Stub stub = new PictureResult.Stub();
        stub.data = jpeg;
        stub.size = new Size(640, 360);
        stub.format = PictureFormat.JPEG;
        PictureResult result = new PictureResult(stub);
        List<CameraListener> listeners = cameraView.mListeners;
        for (CameraListener listener : listeners) {
            listener.onPictureTaken(result);
        }
    }
}
