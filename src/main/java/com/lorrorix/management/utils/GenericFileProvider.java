package com.lorrorix.management.utils;

import android.support.v4.content.FileProvider;

/**
 * {@link FileProvider} subclass used to share files through content URIs.
 **/

public class GenericFileProvider extends FileProvider {
}
