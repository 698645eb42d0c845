/*
 * Stand-in for com.ralvotix.proxyserver.RandomAccessFileWrapper of the vendor video proxy (no
 * source or artifact here): the cache file of a video, whose failures are told apart from network
 * failures as a FileException.
 */
package com.ralvotix.proxyserver;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

class RandomAccessFileWrapper {
    final RandomAccessFile randomAccessFile;

    RandomAccessFileWrapper(File file, String mode) throws FileException {
        try {
            randomAccessFile = new RandomAccessFile(file, mode);
        } catch (IOException | SecurityException e) {
            throw new FileException(e);
        }
    }

    final void seek(long position) throws FileException {
        try {
            randomAccessFile.seek(position);
        } catch (IOException e) {
            throw new FileException(e);
        }
    }

    /**
     * Returns the bytes read, or -1 at the current end of the file.
     */
    final int read(byte[] buffer) throws FileException {
        try {
            return randomAccessFile.read(buffer);
        } catch (IOException e) {
            throw new FileException(e);
        }
    }

    final void write(byte[] buffer, int length) throws FileException {
        try {
            randomAccessFile.write(buffer, 0, length);
        } catch (IOException e) {
            throw new FileException(e);
        }
    }

    static class FileException extends Exception {
        FileException(Throwable cause) {
            super(cause);
        }
    }
}
