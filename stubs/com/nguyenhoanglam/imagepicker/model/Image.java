// Stand-in for ImagePicker's Image model (the library can't be had here). One picked image,
// known by its file path.
package com.nguyenhoanglam.imagepicker.model;

public class Image {
    private final String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
