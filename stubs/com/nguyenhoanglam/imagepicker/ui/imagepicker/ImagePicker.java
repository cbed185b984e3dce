// Stand-in for ImagePicker (the library can't be had here). Instead of the library's own gallery
// screen it opens the system's image-pick intent from the fragment, and reads the picked images
// back from the result intent.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.util.ArrayList;

public class ImagePicker {

    private static final int REQUEST_CODE = 0x1A51;

    private final Fragment fragment;
    private boolean multipleMode;

    private ImagePicker(Fragment fragment) {
        this.fragment = fragment;
    }

    public static ImagePicker with(Fragment fragment) {
        return new ImagePicker(fragment);
    }

    public ImagePicker setMultipleMode(boolean multipleMode) {
        this.multipleMode = multipleMode;
        return this;
    }

    /** Accepted and ignored: the system picker offers no camera entry that could be turned on or off. */
    public ImagePicker setShowCamera(boolean showCamera) {
        return this;
    }

    /** Opens the system image picker; the result comes to the fragment's onActivityResult. */
    public void start() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        if (multipleMode) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /** True for a successful result, with data, of a pick started by start(). */
    public static boolean shouldHandleResult(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null;
    }

    /** The picked images (the uris' paths); empty when there is no data. */
    public static ArrayList<Image> getImages(Intent data) {
        ArrayList<Image> images = new ArrayList<>();
        if (data == null) return images;
        ClipData clip = data.getClipData();
        if (clip != null && clip.getItemCount() > 0) {
            for (int i = 0; i < clip.getItemCount(); i++) addImage(images, clip.getItemAt(i).getUri());
        } else {
            addImage(images, data.getData());
        }
        return images;
    }

    private static void addImage(ArrayList<Image> images, Uri uri) {
        if (uri != null && uri.getPath() != null) images.add(new Image(uri.getPath()));
    }
}
