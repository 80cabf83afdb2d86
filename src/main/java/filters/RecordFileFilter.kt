package filters

import java.io.File
import java.io.FileFilter

/**
 * Accepts the zipped records uploadRecord saves: "<record file name>.json.zip".
 */
class RecordFileFilter : FileFilter {
    override fun accept(file: File): Boolean = file.isFile && file.name.endsWith(".json.zip")
}
