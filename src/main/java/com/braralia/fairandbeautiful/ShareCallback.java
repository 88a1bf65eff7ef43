package com.braralia.fairandbeautiful;

import java.io.File;

/** Receives a saved image file to share. */
public interface ShareCallback {
    void shareFile(File path);
}
