/*
 * Packs chosen subfolders of an app folder into one ZIP in a sibling "cache" directory, sums their
 * sizes and deletes stale archives there, all on the IO dispatcher. createZipFromFolders opens one
 * ZipOutputStream and passes each relative path to addFolderToZip, which recurses into subfolders
 * and gives readable files to addFileToZip; all of them share one 8192-byte buffer. Entry names
 * start with the relative path, so the archive keeps the layout found under appFolder. Failures
 * surface as ZipUtilsException, and a partial archive is deleted before the error is rethrown.
 */
package com.telmetor.brainstem.screens.share_metadata.utils

import android.util.Log
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ZipUtils {

    private const val TAG = "ZipUtils"
    /**
     * One buffer of this size is created per archive and reused for every file copied into it.
     */
    private const val MAX_BUFFER_SIZE = 8192
    // 24 hours in milliseconds
    private const val CACHE_EXPIRY_TIME = 1000 * 60 * 60 * 24

    /**
     * Returns null when nothing was added, for example an empty path list, no listed path being an
     * existing directory, or every listed folder holding only unreadable or non-regular entries.
     */
    suspend fun createZipFromFolders(appFolder: File,
                                     zipFileName: String,
                                     foldersPaths: List<String>): File? =
        withContext(Dispatchers.IO) {
            var zipFile: File? = null
            try {
                if (!appFolder.exists() || !appFolder.isDirectory) {
                    throw ZipUtilsException("App folder does not exist or is not a directory: ${appFolder.absolutePath}")
                }

                // The cache sits beside appFolder, so an appFolder of /x/files gives /x/cache.
                val zipCacheDir = File(appFolder.parentFile, "cache")

                if (!zipCacheDir.exists()) {
                    if (!zipCacheDir.mkdirs()) {
                        throw ZipUtilsException("Failed to create cache directory: ${zipCacheDir.absolutePath}")
                    }
                }

                zipFile = File(zipCacheDir, zipFileName)

                // An archive left over under the same name is removed first, and if it cannot be
                // removed the whole call fails.
                if (zipFile.exists()) {
                    if (!zipFile.delete()) {
                        throw ZipUtilsException("Failed to delete existing ZIP file: ${zipFile.absolutePath}")
                    }
                }

                val buffer = ByteArray(MAX_BUFFER_SIZE)
                // The nested use blocks close the ZipOutputStream, which writes the archive's
                // central directory, before the length check below runs; the block's result
                // reports whether any folder added an entry.
                val success = FileOutputStream(zipFile).use { fos ->
                    BufferedOutputStream(fos).use { bos ->
                        ZipOutputStream(bos).use { zipOut ->
                            var processed = false
                            for (relativePath in foldersPaths) {
                                val fullPath = File(appFolder, relativePath)
                                // Paths that are missing or are not directories are skipped
                                // silently rather than treated as errors.
                                if (fullPath.exists() && fullPath.isDirectory) {
                                    try {
                                        val result = addFolderToZip(fullPath, relativePath, zipOut, buffer)
                                        if (result) {
                                            processed = true
                                        }
                                    } catch (e: Exception) {
                                        // A failure in any one folder aborts the whole archive
                                        // instead of producing a partial one.
                                        throw ZipUtilsException("Failed to add folder '$relativePath' to ZIP", e)
                                    }
                                }
                            }
                            processed
                        }
                    }
                }

                // An archive with no content is not kept
                if (!success || !zipFile.exists() || zipFile.length() == 0L) {
                    if (zipFile.exists()) {
                        zipFile.delete()
                    }
                    null
                } else {
                    zipFile
                }
            } catch (e: ZipUtilsException) {
                // zipFile is still null if the failure happened before the target file was chosen,
                // so deleteFile accepts null.
                deleteFile(zipFile)
                throw e
            } catch (e: Exception) {
                deleteFile(zipFile)
                throw ZipUtilsException("Unexpected error during ZIP creation", e)
            }
        }

    /**
     * Deletion here is best effort: a false result from delete is ignored and exceptions are only
     * logged, so cleanup never hides the error being rethrown.
     */
    private fun deleteFile(file: File?) {
        file?.let {
            try {
                it.delete()
            } catch (e: Exception) {
                Log.e(TAG, "Error deleting ZIP file during cleanup: ${e.message}")
            }
        }
    }

    /**
     * Returns true if the folder added at least one entry: an empty folder adds a single "name/"
     * directory entry. For example, "logs" holding only an empty "old" folder adds "logs/old/" and
     * returns true.
     */
    private fun addFolderToZip(folder: File,
                               parentFolderName: String,
                               zipOut: ZipOutputStream,
                               buffer: ByteArray): Boolean {
        try {
            // listFiles returns null on an I/O error or when the path is not a directory.
            val files = folder.listFiles()
                ?: throw ZipUtilsException("Cannot list files in folder: ${folder.absolutePath}")

            if (files.isEmpty()) {
                try {
                    zipOut.putNextEntry(ZipEntry("$parentFolderName/"))
                    zipOut.closeEntry()
                    return true
                } catch (e: IOException) {
                    throw ZipUtilsException("Failed to add empty directory entry for: $parentFolderName", e)
                }
            }

            var hasFiles = false

            for (file in files) {
                val entryName = "$parentFolderName/${file.name}"

                if (file.isDirectory) {
                    try {
                        val subFolderResult = addFolderToZip(file, entryName, zipOut, buffer)
                        if (subFolderResult) {
                            hasFiles = true
                        }
                    } catch (e: ZipUtilsException) {
                        throw ZipUtilsException("Error processing subdirectory: ${file.name}", e)
                    }
                } else if (file.isFile && file.canRead()) {
                    try {
                        addFileToZip(file, entryName, zipOut, buffer)
                        hasFiles = true
                    } catch (e: Exception) {
                        throw ZipUtilsException("Failed to add file '${file.name}' to ZIP", e)
                    }
                }
            }

            return hasFiles
        } catch (e: ZipUtilsException) {
            throw e
        } catch (e: Exception) {
            throw ZipUtilsException("Error processing folder: ${folder.absolutePath}", e)
        }
    }

    private fun addFileToZip(file: File,
                             entryName: String,
                             zipOut: ZipOutputStream,
                             buffer: ByteArray) {
        FileInputStream(file).use { fis ->
            BufferedInputStream(fis).use { bis ->
                val zipEntry = ZipEntry(entryName)
                // The timestamp and size recorded in the entry are read from the file before any
                // of its bytes are copied.
                zipEntry.time = file.lastModified()
                zipEntry.size = file.length()

                zipOut.putNextEntry(zipEntry)

                var length: Int
                // Each read returns at most 8192 bytes, so a 20000-byte file is written as 8192,
                // 8192 and 3616 bytes.
                while (bis.read(buffer).also { length = it } != -1) {
                    zipOut.write(buffer, 0, length)
                }

                zipOut.closeEntry()
            }
        }
    }

    /**
     * Adds up raw file lengths recursively, so the total is the uncompressed size, and directories
     * add nothing of their own.
     */
    private fun calculateFolderSize(folder: File): Long {
        try {
            val files = folder.listFiles()
                ?: throw ZipUtilsException("Cannot access folder: ${folder.absolutePath}")

            var size = 0L
            for (file in files) {
                size += if (file.isDirectory) {
                    calculateFolderSize(file)
                } else {
                    file.length()
                }
            }
            return size
        } catch (e: ZipUtilsException) {
            throw e
        } catch (e: Exception) {
            throw ZipUtilsException("Error calculating size for folder: ${folder.absolutePath}", e)
        }
    }

    /**
     * Missing or non-directory paths add 0. The appFolder check comes before the try, so its
     * exception is not wrapped.
     */
    suspend fun calculateTotalSize(
        appFolder: File,
        folderPaths: List<String>
    ): Long = withContext(Dispatchers.IO) {
        if (!appFolder.exists() || !appFolder.isDirectory) {
            throw ZipUtilsException("App folder does not exist or is not a directory: ${appFolder.absolutePath}")
        }

        try {
            var size = 0L
            for (relativePath in folderPaths) {
                val folder = File(appFolder, relativePath)
                if (folder.exists() && folder.isDirectory) {
                    size += calculateFolderSize(folder)
                }
            }
            return@withContext size
        } catch (e: Exception) {
            throw ZipUtilsException("Error calculating folder sizes", e)
        }
    }

    /**
     * Deletes only ".zip" files in the cache that were last modified before the expiry cutoff. The
     * first deletion that fails throws and leaves the remaining files in place.
     */
    suspend fun cleanupOldZipFiles(appFolder: File) = withContext(Dispatchers.IO) {
        try {
            val zipCacheDir = File(appFolder.parentFile, "cache")

            if (!zipCacheDir.exists()) return@withContext

            // With now = 100,000,000 ms the cutoff is 13,600,000, so a file modified at 10,000,000
            // is deleted.
            val expiryTime = System.currentTimeMillis() - CACHE_EXPIRY_TIME

            // A cache directory that cannot be listed ends the cleanup quietly.
            val oldFiles = zipCacheDir.listFiles { file ->
                file.name.endsWith(".zip") && file.lastModified() < expiryTime
            } ?: return@withContext

            for (file in oldFiles) {
                if (!file.delete()) {
                    throw ZipUtilsException("Failed to delete old ZIP file: ${file.absolutePath}")
                }
            }
        } catch (e: ZipUtilsException) {
            throw e
        } catch (e: Exception) {
            throw ZipUtilsException("Error during ZIP cleanup operation", e)
        }
    }
}
