// Stand-in for AndroidPdfViewer's PDFView (the library's PDF renderer is native and runs only on
// devices). The view takes a document from a stream and keeps its bytes in memory; it draws
// nothing of the document.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PDFView extends View {

    private byte[] loadedBytes;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Prepares loading a document from the stream; nothing is read until load(). */
    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    /** The bytes of the last loaded document, or null if none was loaded. */
    public byte[] getLoadedBytes() {
        return loadedBytes;
    }

    public class Configurator {
        private final InputStream stream;

        Configurator(InputStream stream) {
            this.stream = stream;
        }

        /**
         * Reads the whole stream (on the calling thread) and closes it, then keeps the bytes on
         * the view and invalidates it. A null stream, or one that fails to read, leaves nothing
         * loaded.
         */
        public void load() {
            loadedBytes = stream == null ? null : readFully(stream);
            invalidate();
        }
    }

    private static byte[] readFully(InputStream stream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                stream.close();
            } catch (IOException ignored) {
                // Nothing more to do with a stream that fails to close.
            }
        }
    }
}
