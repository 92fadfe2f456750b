/*
 * Uploads a batch of image Uris to one gallery as a started, unbound foreground service.
 * onStartCommand reads the gallery id and Uri list from the intent, posts a progress notification,
 * then uploadFiles reads every file's bytes and sends one uploadGalleryPhoto request per file.
 * Each request ends in onUploadSuccess or onUploadFailure. Both share uploadedCount and filePaths
 * to update progress and decide when to stop. Status goes out as local broadcasts carrying the
 * gallery id, and as notifications on the channel chosen in onCreate.
 */
package com.norrinor.core.services

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.norrinor.core.R
import com.norrinor.core.di.CommonInjector
import com.norrinor.core.extensions.applySchedulers
import com.norrinor.core.network.NorrinorAPI
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.security.InvalidParameterException
import javax.inject.Inject

class UploadImageService : Service() {


	@Suppress("unused")
	override fun onCreate() {
		super.onCreate()
		CommonInjector.getComponent().inject(this)
		// channelId already holds "global" from its initializer, because initializers run before
		// onCreate. On API 26 and up it becomes the first existing channel whose id contains
		// "misc", or stays "global" if none matches or the manager is unavailable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			channelId = (getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)
							?.notificationChannels
							?.firstOrNull { channel ->
								channel.id.contains("misc")
							}
							?.id ?: "global"
		}
	}

	/**
	 * Filled by the inject call in onCreate, which has to run before uploadFiles touches it.
	 */
	@field:Inject
	lateinit var norrinorApi: NorrinorAPI

	private var galleryId: Int = 0

	/**
	 * Counts finished requests, whether they succeeded or failed, so a batch reaches
	 * filePaths.size even when some uploads fail.
	 */
	private var uploadedCount: Int = 0
	private var filePaths: List<Uri> = listOf()

	/**
	 * Deferred until first use, which comes after the service has its context attached.
	 */
	private val notificationManagerLazy = lazy {
		getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
	}

	private val localBroadcastManagerLazy = lazy {
		LocalBroadcastManager.getInstance(applicationContext)
	}
	private var channelId: String = "global"

	private val localBroadcastManager by localBroadcastManagerLazy

	private val notificationManager: NotificationManager by notificationManagerLazy

	override fun onBind(intent: Intent?): IBinder? {
		return null
	}

	/**
	 * Every broadcast carries the current galleryId and one of the BROADCAST_STATUS_* codes.
	 */
	private fun broadcastStatus(status: Int) = localBroadcastManager.sendBroadcast(
		Intent(BROADCAST_ACTION)
			.putExtra(BROADCAST_GALLERY_ID, galleryId)
			.putExtra(BROADCAST_STATUS, status)
	)

	@Suppress("DEPRECATION")
	private fun buildNotification(): Notification {
		// Progress is uploadedCount out of filePaths.size; after 1 of 3 files the text reads "1 /
		// 3" and the bar sits at 1 of max 3.
		return NotificationCompat.Builder(this, channelId)
			.setOngoing(true)
			.setContentTitle(getString(R.string.upload_in_progress_title))
			.setSmallIcon(android.R.drawable.stat_sys_upload)
			.setContentText("$uploadedCount / ${filePaths.size}")
			.setProgress(filePaths.size, uploadedCount, false)
			.build()
	}

	override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
		// A missing gallery id defaults to 0 and is rejected below. A missing list makes the !!
		// throw before any check runs.
		galleryId = intent.getIntExtra(EXTRA_GALLERY_ID, 0)
		filePaths = intent.getParcelableArrayListExtra<Uri>(EXTRA_FILENAMES)!!
		if (galleryId == 0)
			throw InvalidParameterException("GalleryId must not be 0!")
		if (filePaths.isEmpty())
			throw InvalidParameterException("No file to upload!")
		Log.d(TAG, "Starting upload file service\n${filePaths.size} files to upload")
		// Goes foreground before any work starts, showing "0 / N".
		startForeground(NOTIFICATION_UPLOAD_PROGRESS, buildNotification())
		uploadFiles()
		// If the process is killed, the system does not recreate the service to resume the batch.
		return Service.START_NOT_STICKY
	}

	/**
	 * Reads every file fully into memory first. If any Uri fails to open, this broadcasts FAILED,
	 * stops the service and returns an empty list from the whole function, so no file is uploaded.
	 */
	private fun readFileBytes(): List<ByteArray> {
		val result: MutableList<ByteArray> = mutableListOf()
		filePaths.forEach { uri ->
			val stream = try {
				applicationContext.contentResolver.openInputStream(uri)!!
			} catch (e: Exception) {
				broadcastStatus(BROADCAST_STATUS_FAILED)
				e.printStackTrace()
				stopSelf()
				return emptyList()
			}
			stream.use {
				result += it.readBytes()
			}
		}

		return result
	}

	@Suppress("DEPRECATION")
	private fun showErrorNotification() {
		notificationManager.cancel(NOTIFICATION_UPLOAD_PROGRESS)
		NotificationCompat.Builder(this, channelId)
			.setOngoing(true)
			.setContentTitle(getString(R.string.upload_error_title))
			.setContentText(getString(R.string.upload_error_message))
			.setOngoing(false)
			.setSmallIcon(android.R.drawable.stat_notify_error)
			.let { builder ->
				notificationManager.notify(NOTIFICATION_UPLOAD_ERROR, builder.build())
			}
	}

	@Suppress("DEPRECATION")
	private fun showSuccessNotification() {
		notificationManager.cancel(NOTIFICATION_UPLOAD_PROGRESS)
		NotificationCompat.Builder(this, channelId)
			.setOngoing(true)
			.setContentTitle(getString(R.string.upload_success_title))
			.setContentText(getString(R.string.upload_success_message, uploadedCount))
			.setOngoing(false)
			.setSmallIcon(android.R.drawable.stat_sys_upload_done)
			.let { builder ->
				notificationManager.notify(NOTIFICATION_SUCCESS, builder.build())
			}
	}

	private fun uploadFiles() {
		Log.d(TAG, "Uploading files...")
		broadcastStatus(BROADCAST_STATUS_STARTED)
		// All requests are dispatched in this loop without waiting for one another, so they may
		// complete in any order. Every file's bytes are held in memory before the first request is
		// built. Each part is sent as "image.jpg" with type image/jpeg, whatever the source file
		// was.
		readFileBytes().forEach { fileBytes ->
			val image = MultipartBody.Part.createFormData(
				name = "image",
				filename = "image.jpg",
				body = fileBytes.toRequestBody("image/jpeg".toMediaTypeOrNull(), byteCount = fileBytes.size)
			)
			norrinorApi.uploadGalleryPhoto(galleryId, image)
				.applySchedulers()
				.subscribe(
					{ onUploadSuccess() },
					::onUploadFailure
				)
		}
	}

	private fun onUploadSuccess() {
		uploadedCount += 1
		Log.d(TAG, "UPLOAD #$uploadedCount SUCCESSFUL")
		// With 3 files, the third completion stops the service (a failed one too, see
		// onUploadFailure). The FINISHED broadcast and the success notification are sent first.
		if (uploadedCount >= filePaths.size) {
			broadcastStatus(BROADCAST_STATUS_FINISHED)
			showSuccessNotification()
			stopSelf()
		} else {
			updateProgressNotification()
		}
	}

	private fun onUploadFailure(err: Throwable?) {
		// With 3 files where the second fails and the third succeeds, the third completion still
		// sends FINISHED and a success notification counting 3. If the failure is the last to
		// complete, this method stops the service without FINISHED.
		uploadedCount += 1
		updateProgressNotification()
		Log.e(TAG, "UPLOAD #$uploadedCount FAILED. Reason: ${err?.message}")
		broadcastStatus(BROADCAST_STATUS_FAILED)
		// This cancels the progress notification; a later successful completion posts it again
		// through updateProgressNotification.
		showErrorNotification()
		if (uploadedCount >= filePaths.size) stopSelf()
	}

	private fun updateProgressNotification() {
		notificationManager.notify(NOTIFICATION_UPLOAD_PROGRESS, buildNotification())
	}

	companion object {
		const val EXTRA_GALLERY_ID = "gallery_id"
		const val EXTRA_FILENAMES = "filenames"

		/**
		 * Distinct ids let the progress, success and error notifications be replaced or cancelled
		 * independently.
		 */
		private const val NOTIFICATION_UPLOAD_PROGRESS = 1567
		private const val NOTIFICATION_SUCCESS = 1569
		private const val NOTIFICATION_UPLOAD_ERROR = 1568

		const val BROADCAST_ACTION = "upload_image_broadcast"
		const val BROADCAST_STATUS = "broadcast_action"
		const val BROADCAST_GALLERY_ID = "gallery_id"
		const val BROADCAST_STATUS_STARTED = 0
		const val BROADCAST_STATUS_FINISHED = 1
		const val BROADCAST_STATUS_FAILED = 2

		private const val TAG = "ENJUploadImageService"

		/**
		 * Uses startService; the service moves itself to the foreground in onStartCommand. The
		 * list is copied into an ArrayList because the Parcelable list extra requires one.
		 */
		fun start(activity: Activity, filePaths: List<Uri>, galleryId: Int) {
			activity.startService(
				Intent(activity, UploadImageService::class.java).apply {
					putParcelableArrayListExtra(EXTRA_FILENAMES, ArrayList(filePaths))
					putExtra(EXTRA_GALLERY_ID, galleryId)
				}
			)
		}
	}

}
