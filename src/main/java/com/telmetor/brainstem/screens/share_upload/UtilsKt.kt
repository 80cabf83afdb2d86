/*
 * Recordings are saved as zip files in an "outbox" folder under the device files directory,
 * uploaded through the wallet connection when data sharing is enabled, and moved to an "uploaded"
 * folder on success. uploadRecord builds a new record from a measurement segment, zips it, then
 * uploads the uncompressed JSON bytes. uploadItem re-reads the first entry of an existing outbox
 * zip and uploads that. Both paths check the sharing flag only after the zip exists, so a
 * recording that is not shared stays in the outbox. getUploadItems parses outbox file names into
 * display rows, and moveFile does the relocation for both upload paths.
 */
package com.telmetor.brainstem.screens.share_upload

import android.util.Log
import com.telmetor.brainstem.common.algo.MeasureSegment
import com.telmetor.brainstem.common.crypto.WalletConnectivity
import com.telmetor.brainstem.common.networking.model.RecordData
import com.telmetor.brainstem.common.networking.model.RecordTypes
import com.telmetor.brainstem.common.networking.model.toJsonData
import com.telmetor.brainstem.screens.common.MessageDispatcher
import com.telmetor.brainstem.screens.peaq.tools.PeaqUtilities
import com.telmetor.brainstem.screens.share_metadata.MetaDataRepository
import com.telmetor.brainstem.services.DeviceService
import filters.RecordFileFilter
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * activity is a record type code, and metrics is passed to the builder even when null.
 */
suspend fun uploadRecord(activity: String, segment: MeasureSegment, metrics: Map<String, Any?>?) {
	
	val activityName = RecordTypes.typeToName(activity)
	val context = "Utils/$activity"
	
	Log.d(context, "uploadRecording(): Uploading record");
	
	// build the record and make sure it is valid
	val recordData = RecordData.Builder()
		.recordType(recordType = activity)
		.segment(segment = segment)
		.metrics(metrics = metrics)
		.build()
	// A null result means the builder rejected the input, so nothing is written or uploaded.
	if (recordData == null)
	{
		val err = "RecordData is null"
		Log.e(context, "uploadRecording(): $err");
		MessageDispatcher.showDialog("$activityName recording discarded!", "Recording data is invalid")
		return
	}
	// generate name of the file
	val filename = recordData.generateFilename()
	// If JSON conversion yields null, an empty payload is zipped and later uploaded.
	val data = recordData.toJsonData() ?: ByteArray(0)
	
	// record content as text
	val content = String(data)
	
	// build a zip file
	
	var zipFile = try {
		val outboxDir = File(DeviceService.getFilesDir(), "outbox")
		outboxDir.mkdirs()
		
		var zipFile = File(outboxDir, "$filename.zip")
		// An existing zip with the same name is kept unchanged, and the returned File still points
		// to it.
		if (!zipFile.exists())
			ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile))).use { zipStream ->
				val zipEntry = ZipEntry("$filename")
				zipStream.putNextEntry(zipEntry)
				zipStream.write(content.toByteArray())
				zipStream.closeEntry()
			}
		
		zipFile
	} catch (e: Exception) {
		MessageDispatcher.showMessage("Error", "Failed to save zipped file: ${e.message}")
		null
	}
	
	// check upload permission for share data
	val metaData = MetaDataRepository.loadMetaData()
	if(!metaData.isShareDataEnabled)
	{
		Log.d("share_upload/Utils", "calculateSleepMetrics: Data sharing is disabled");
		MessageDispatcher.showDialog("Data sharing is disabled", "Your recording is not shared.\nYou can try uploading it later in the Upload Manager after sharing is enabled.")
		return
	}
	
	// upload recorded/generated data
	val walletOpResult = WalletConnectivity.instance.uploadRecordedData(filename, data, encrypt = true)
	val (state, props) = walletOpResult
	if (props.hasError) {
		val err = props.error
		Log.e(context, "uploadRecording(): Upload state: $state, $err");
		MessageDispatcher.showDialog(
			"Sorry, ${activityName} upload failed",
			"Description: $err.\n" +
					"No worries! You can try uploading it later in the Upload Manager."
		)
	}
	else
	{
		// move zip file to "uploaded" folder
		moveFile(zipFile, DeviceService.getFilesDir(), "uploaded")
		// show the user the uploading results
		MessageDispatcher.showDialog("$activityName recording", "Upload was successful")
		// report the recording duration
		var durationSecs = 0
		var timeline = segment.timestamps
		if (timeline != null && timeline.size != 0) {
			// The span is read as milliseconds, e.g. 1000 to 91000 gives 90 seconds.
			val startTs: Long = timeline.first()
			val endTs: Long = timeline.last()
			val durationTicks = endTs - startTs
			// The span is divided as a float and then truncated, so 1500 ms gives 1 second; a
			// single timestamp gives 0.
			durationSecs = (durationTicks / 1000.0f).toInt()
		}
		PeaqUtilities.uploadRecord(activity, durationSecs)
	}
}

/**
 * onSuccess runs only when the upload succeeds and the outbox file is moved.
 */
suspend fun uploadItem(item: UploadItem, onSuccess: () -> Unit) {
	
	// name of the file to upload
	val filename = item.fileName
	
	// get activity name
	val activityName = item.activityName
	
	// load to-be-uploaded record
	val file = getOutboxFile(item.fileName)
	// Only the first zip entry is read. An archive with no entries yields an empty payload, which
	// is still uploaded, and a missing file throws out of this function.
	val data = ZipInputStream(FileInputStream(file)).use {
		if(it.getNextEntry() == null)
			return@use ByteArray(0)
		
		val bos = ByteArrayOutputStream()
		val ba = ByteArray(1024)
		while (true) {
			val r = it.read(ba)
			// read returns -1 at the end of the entry; a return of 0 also ends the loop.
			if (r <= 0)
				break
			bos.write(ba, 0, r)
		}
		bos.toByteArray()
	}

	// check upload permission for share data
	val metaData = MetaDataRepository.loadMetaData()
	if(!metaData.isShareDataEnabled)
	{
		Log.d("share_upload/Utils", "calculateSleepMetrics: Data sharing is disabled");
		MessageDispatcher.showDialog("Data sharing is disabled", "Your recording is not shared.\nYou can upload it later in the Upload Manager after sharing is enabled.")
		return
	}
	
	// upload recorded/generated data
	val walletOpResult = WalletConnectivity.instance.uploadRecordedData(filename, data, encrypt = true)
	val (state, props) = walletOpResult
	if (props.hasError) {
		val err = props.error
		Log.e("Utils/uploadRecording", "uploadRecording(): Upload state: $state, $err");
		MessageDispatcher.showDialog(
			title = "Error while upload attempt",
			message = "Upload error: $err.",
		)
	}
	else
	{
		// move file to uploaded folder
		if (moveFile(file, DeviceService.getFilesDir(), "uploaded")) {
			// notify the caller
			onSuccess()
		}
		// report the recording duration
		var durationMins = try {
			// duration is read as minutes, so "90" gives 5400 seconds; non-numeric text gives 0.
			item.duration.toFloat()
		} catch (e: NumberFormatException) {
			0f
		}
		var durationSecs = (durationMins * 60).toInt()
		var activity = item.activityName
		// Keeps only the leading run of letters from the label, so "Walk recording" becomes "Walk"
		// before it is mapped back to a type code.
		for (i in activity.indices) {
			val char = activity[i]
			if (!char.isLetter()) {
				activity = activity.substring(0, i)
				break
			}
		}
		val activityType = RecordTypes.nameToType(activity)
		MessageDispatcher.showDialog("Upload Manager", "$activityName upload succeed")
		PeaqUtilities.uploadRecord(activityType, durationSecs)
	}
}

/**
 * Returns true only when the file ends up in targetDir/targetName; a null or missing source
 * returns false with no message.
 */
fun moveFile(file: File?, targetDir: File?, targetName: String) : Boolean {
	if (file == null || !file.exists()) {
		return false
	}
	
	return try {
		// target folder
		val targetFolder = File(targetDir, targetName)
		targetFolder.mkdirs() // Create folder if it doesn't exist
		
		// create a target file object
		val targetFile = File(targetFolder, file.name)
		
		// check if the file already exists
		if (targetFile.exists()) {
			// An existing target is removed first, because copyTo without overwrite throws when
			// the target exists. The result of delete is not checked.
			targetFile.delete()
		}
		
		// attempt to rename (move) the file
		val success = file.renameTo(targetFile)
		if (!success) {
			// if rename fails, copy the content and delete the old file
			file.copyTo(targetFile)
			val deleted = file.delete()
			if (!deleted) {
				MessageDispatcher.showMessage("Error", "Failed to delete uploaded file: ${file.name}")
				return false
			}
		}
		
		true
		
	} catch (e: Exception) {
		// Any exception, including a failed copy, is shown to the user and reported as false.
		MessageDispatcher.showMessage("Error", "Failed to move file: ${e.message}")
		false
	}
}

fun getUploadItems(): List<UploadItem> {
	val outboxDir = File(DeviceService.getFilesDir(), "outbox")
	outboxDir.mkdirs()
	// listFiles returns null on an I/O error, which leaves the list empty.
	val folderItems = outboxDir.listFiles(RecordFileFilter())
	val items = mutableListOf<UploadItem>()
	
	folderItems?.forEach { it ->
		val fileName = it.name
		class RecordFileInfo(
			val activity: String,
			val durationMins: String,
			val deviceId: String,
			val deviceName: String,
			val date: Date
		)
		val info = try {
			/**
			 * Expects
			 * Record_<activity>_<yyyy-MM-dd>_<HHmmss>_<durationMins>_<deviceName>_<deviceId>.json.zip,
			 * as RecordData.generateFilename writes it; activity, duration and deviceName cannot
			 * contain underscores.
			 */
			val pattern = """Record_([^_]+)_(\d{4}-\d{2}-\d{2})_(\d{6})_([^_]+)_([^_]+)_([a-zA-Z0-9]+)\.json\.zip""".toRegex()
			var match = pattern.find(fileName)
			if (match != null)
			{
				val activity = match.groupValues[1]
				val date = match.groupValues[2]
				val time = match.groupValues[3]
				val durationMins = match.groupValues[4]
				val deviceName = match.groupValues[5]
				val deviceId = match.groupValues[6]
				
				val combinedDateTime = "${date}_${time}"
				// The date is parsed in the default locale and time zone; a parse failure is
				// caught below and turns the file into a placeholder row.
				val format = SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.getDefault())
				val parsedDate = format.parse(combinedDateTime) ?: throw ParseException("Could not parse date: $combinedDateTime", 0)
				
				RecordFileInfo(activity, durationMins, deviceId, deviceName, parsedDate)
			}
			else
			{
				null
			}
		} catch (e: Exception) {
			println("Error parsing filename: ${e.message}")
			null
		}
		
		var item = if(info != null)
		{
			// compose a name
			val typeName = RecordTypes.typeToName(info.activity)
			// Upper-cases only the first character of the type name.
			val name = typeName.substring(0, 1).uppercase(Locale.ROOT) + typeName.substring(1)
			
			val d = try {
				info.durationMins.toFloat()
			} catch (e: NumberFormatException) {
				0f
			}
			
			// Minutes are truncated and split, e.g. 135.5 gives 135, shown as "2 hours 15
			// minutes"; 60 gives "1 hour" and 0 gives "0 minutes".
			val dInt = d.toInt()
			val hours = dInt / 60
			val mins = dInt % 60
			
			val hoursStr = if (hours == 1) "hour" else "hours"
			val minsStr = if (mins == 1) "minute" else "minutes"
			val duration = if (hours > 0 && mins > 0) "$hours $hoursStr $mins $minsStr"
								else if (hours > 0) "$hours $hoursStr"
								else "$mins $minsStr"
			
			UploadItem(
				it.name,
				"$name recording",
				Date(it.lastModified()),
				duration,
				"${info.deviceName}-${info.deviceId}"
			)
		}
		else
		{
			// A name that does not match still adds a row, with empty fields and the current time,
			// so it sorts near the top.
			UploadItem("", "", Date(), "", "")
		}
		
		items += item
	}
	
	// sort by newest first
	return items.sortedByDescending { it.uploadDate }
}

/**
 * Existence of the file is not checked, so callers may receive a path that does not exist.
 */
fun getOutboxFile(filename: String): File {
	val outboxDir = File(DeviceService.getFilesDir(), "outbox")
	outboxDir.mkdirs()
	return File(outboxDir, filename)
}

/**
 * The folder is created on first access and then cached for the process.
 */
private val uploadedDir: File by lazy {
	// create missing directories
	val dir = File(DeviceService.getFilesDir(), "uploaded")
	if (!dir.exists()) {
		dir.mkdirs()
	}
	dir
}

private val outboxDir: File by lazy {
	// create missing directories
	val dir = File(DeviceService.getFilesDir(), "outbox")
	if (!dir.exists()) {
		dir.mkdirs()
	}
	dir
}
