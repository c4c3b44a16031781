/*
 * The implementations shown start their work and return at once, delivering the text later through
 * postReadingProcess.
 */
package com.misabex.speedreaderpro.lib.bookFileReading.interfaces;

import android.app.Activity;
import android.support.annotation.NonNull;

import java.io.File;

public interface BookReader {
    void readBook(@NonNull File file, @NonNull Activity activity, @NonNull PostReadingProcess postReadingProcess);
}
