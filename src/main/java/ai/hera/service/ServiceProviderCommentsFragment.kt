/*
 * Shows a paged list of comments for a service provider, with a form for posting a new comment
 * that can carry a photo. The list is filled by CommentsAdapter through CommentsLoader. A post
 * goes through commentStore, whose CommentSender reads selectedImagePath, encodes that photo as a
 * base64 JPEG and sends it with the text. A photo comes either from the camera, which writes to
 * photoFile and is then turned upright from its EXIF orientation, or from the gallery, whose URI
 * is resolved to a file path after a storage permission check. onRefresh wires the views and the
 * send callback and runs again after each send, so sendComment must fill commentStore before
 * calling it.
 */
package ai.hera.service

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.LinearLayoutManager
import android.util.Base64
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import ai.hera.ErrorHandler
import ai.hera.api.HeraApiService
import ai.hera.client.R
import ai.hera.comment.CommentViewHolder
import ai.hera.dialogs.LoadingDialog
import ds.violin.v1.AppGlobals
import ds.violin.v1.activity.BaseListActivity
import ds.violin.v1.app.violin.PlayingViolin
import ds.violin.v1.app.violin.RecyclerAttacher
import ds.violin.v1.data.AsyncLoader
import ds.violin.v1.http.Task
import ds.violin.v1.model.ListRequest
import ds.violin.v1.model.entity.Loader
import ds.violin.v1.model.modeling.Modeling
import ds.violin.v1.util.common.BitmapUtil
import ds.violin.util.Logger
import ds.violin.v1.util.common.PathResolver
import ds.violin.util.hideKeyboard
import ds.violin.util.showToast
import ds.violin.v1.view.RecyclerViewHolder
import ds.violin.v1.view.binding.Screens
import ds.violin.v1.widget.ListAdapter
import org.json.simple.JSONArray
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable

/**
 * The list view, empty view and loading view that the base list screen drives are the ids given by
 * the overrides below.
 */
class ServiceProviderCommentsFragment : BaseListActivity(), Screens {
    private var hasLoadedComments = false
    private var isLoading = false
    /**
     * Path of the photo attached to the next comment, or null for none. It is set by camera and
     * gallery results, cleared by resetForm and the remove-photo menu item, and read by
     * CommentSender when sending.
     */
    private var selectedImagePath: String? = null
    /**
     * Epoch time in milliseconds until which updatePhotoPreview retries a failed decode. A camera
     * result sets it to three seconds ahead, and the initial 0 allows no retries.
     */
    private var photoDeadline = 0L
    /**
     * Provider record whose "_id" keys both the comment query and each posted comment. If it was
     * not restored from saved state, the first onRefresh takes it from ServiceProviderActivity.
     */
    private var model: Modeling<*, *>? = null
    override var screenName: String = "service_entry_fragment"
    override val layoutId: Int? = R.layout.service_provider_comments_fragment
    override val listViewId: Int = R.id.lv_comments
    override val emptyViewId: Int? = R.id.list_empty
    override val loadingViewId: Int? = R.id.loading

    /**
     * Paging past the first page is allowed only while hasLoadedComments is true.
     */
    override fun canLoadMore(): Boolean {
        return hasLoadedComments
    }

    override fun canRefresh(): Boolean {
        return isLoading
    }

    override fun restoreViolinState(savedInstanceState: Bundle) {
        super.restoreViolinState(savedInstanceState)
        // Reads back the keys written by saveViolinState. The model and comment are cast to
        // non-null types, so a bundle without them throws here.
        model = savedInstanceState.get("model_id") as Modeling<*, *>
        commentText = savedInstanceState.get("comment") as String
        selectedImagePath = savedInstanceState.get("selected_image_path") as String?
    }

    override fun saveViolinState(outState: Bundle) {
        super.saveViolinState(outState)
        // The cast to Serializable succeeds only if the Modeling instance implements Serializable.
        outState.putSerializable("model_id", model as Serializable)
        outState.putSerializable("comment", commentText)
        outState.putSerializable("selected_image_path", selectedImagePath)
    }

    /**
     * A non-null error goes to ErrorHandler together with the list adapter, and only while a
     * context is attached. A null error falls back to the base handling.
     */
    override fun onError(throwable: Throwable?) {
        if (throwable != null) {
            val context = context
            if (context != null) {
                ErrorHandler.showError(context, throwable, screenName, adapter!!)
            }
        } else {
            super.onError(throwable)
        }
    }

    /**
     * Runs on first setup, on each sendComment and again after every successful send, so the steps
     * below are guarded to avoid rebuilding the adapter or spinner tint.
     */
    override fun onRefresh() {
        if (model == null) {
            model = (violinActivity as ServiceProviderActivity).model
        }

        // Registers the completion for the "send_comment" entity backed by commentStore. The
        // saving dialog is dismissed and the keyboard hidden whether or not the post failed.
        loadEntity("send_comment", commentStore) { entity, throwable ->
            dismissByTag("LOADING_DIALOG")
            hideKeyboard(context!!, findViewById(R.id.et_comment)!!)
            if (throwable != null) {
                val context = context
                if (context != null) {
                    ErrorHandler.showError(context, throwable, "send_comment", commentStore)
                }
            } else {
                // On success the form is cleared, the comment pager is stopped and invalidated,
                // and onRefresh runs again so the list reloads with the new comment in it.
                showToast(violinActivity as Context, R.string.service_provider_comments_sent)
                resetForm()
                (adapter as CommentsAdapter).interrupt()
                (adapter as CommentsAdapter).invalidate()
                onRefresh()
            }
        }

        // The loading spinner gets the primary tint only on the first setup.
        if (!isInitialized) {
            val progressImage = findViewById(R.id.loading_progress_bar) as ProgressBar
            val drawable = progressImage.indeterminateDrawable
            drawable.setColorFilter(ContextCompat.getColor(violinActivity as Context, R.color.primary), PorterDuff.Mode.SRC_IN)
        }

        // The adapter and layout attacher are created once and reused by later refreshes.
        if (adapter == null) {
            adapter = CommentsAdapter(this)
            itemListener = RecyclerAttacher(LinearLayoutManager(violinActivity as Activity))
        }

        val btnTakePhoto = findViewById(R.id.btn_take_photo) as ImageButton
        // Tapping the photo button opens the context menu built in onCreateContextMenu. The button
        // is visible only when the device reports a camera feature.
        registerForContextMenu(btnTakePhoto)
        bindValueTo(View.OnClickListener { (violinActivity as Activity).openContextMenu(btnTakePhoto) }, btnTakePhoto, Screens.ON_CLICK, this)
        bindValueTo((violinActivity as Context).packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA), btnTakePhoto, Screens.VISIBILITY, this)

        bindValue(View.OnClickListener { sendComment() }, R.id.btn_send, Screens.ON_CLICK, this, rootView!!)

        val drawable = (findViewById(R.id.btn_send) as ImageView).drawable
        DrawableCompat.setTint(drawable, ContextCompat.getColor(violinActivity as Context, R.color.primary))

        // The preview is redrawn on every refresh, so a selectedImagePath restored from state
        // shows its photo again.
        updatePhotoPreview()
        super.onRefresh()

        // While a send is still in flight, the saving dialog is shown again; the send callback
        // above dismisses it.
        if (commentStore.isLoading()) {
            (showDialog(LoadingDialog::class.java, "LOADING_DIALOG") as LoadingDialog).setMessage(getString(R.string.saving_comment))
        }
    }

    /**
     * Puts the selected photo into the photo button, decoded at the button's measured size, or the
     * camera icon when no photo is selected.
     */
    private fun updatePhotoPreview() {
        val btnTakePhoto = findViewById(R.id.btn_take_photo) as ImageView
        if (selectedImagePath != null) {
            if (btnTakePhoto.measuredHeight == 0) {
                // the button has not been measured yet, try again later
                Handler().post { updatePhotoPreview() }
            } else {
                val bitmap = BitmapUtil.decodeSampled(selectedImagePath!!, btnTakePhoto.measuredWidth, btnTakePhoto.measuredHeight)
                // Example: after a camera result at time T, photoDeadline is T+3000, so a failing
                // decode is retried every 100 ms, about 30 times. A gallery pick does not renew
                // the deadline, so its failed decode is retried only while an earlier camera
                // deadline is still running.
                if (bitmap != null) {
                    btnTakePhoto.scaleType = ImageView.ScaleType.CENTER_CROP
                    btnTakePhoto.setImageBitmap(bitmap)
                } else if (photoDeadline > System.currentTimeMillis()) {
                    // the image could not be decoded yet, keep retrying until photoDeadline
                    Handler().postDelayed({ updatePhotoPreview() }, 100)
                }
            }
        } else {
            // With no photo, CENTER_INSIDE keeps the icon whole instead of cropped.
            btnTakePhoto.setImageResource(R.drawable.ic_take_photo)
            btnTakePhoto.scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
    }

    /**
     * Runs after a successful send. The text is emptied through the binding so the bound value and
     * the view agree.
     */
    private fun resetForm() {
        bindValue("", R.id.et_comment, Screens.TEXT, this, rootView!!)
        (findViewById(R.id.btn_take_photo) as ImageView).setImageResource(R.drawable.ic_take_photo)
        selectedImagePath = null
    }

    override fun onContextItemSelected(item: MenuItem?): Boolean {
        // Item ids are the same string resource ids used as titles in onCreateContextMenu, so both
        // methods must keep them in step.
        return when (item?.itemId) {
            R.string.take_photo -> {
                startCameraIntent()
                true
            }

            R.string.select_from_gallery -> {
                startGalleryIntent()
                true
            }

            R.string.remove_photo -> {
                selectedImagePath = null
                updatePhotoPreview()
                true
            }

            else -> super.onContextItemSelected(item)
        }
    }

    /**
     * Gallery and camera are always offered. "Remove photo" is offered only while a photo is
     * selected.
     */
    override fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        menu!!.setHeaderTitle(R.string.select_photo_method)
        menu.add(0, R.string.select_from_gallery, 0, R.string.select_from_gallery)
        menu.add(0, R.string.take_photo, 0, R.string.take_photo)
        if (selectedImagePath != null) {
            menu.add(0, R.string.remove_photo, 0, R.string.remove_photo)
        }
    }

    private fun startGalleryIntent() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        // The chooser result comes back under pickImageRequestCode and is handled in
        // onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), pickImageRequestCode)
    }

    /**
     * Asks a camera app to write the full-size photo into photoFile through a FileProvider URI.
     * Its authority, the package name plus ".fileprovider", must match a provider declared for the
     * app. Any old file is deleted first. If no camera app resolves, nothing happens, and any
     * failure is only logged.
     */
    private fun startCameraIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            if (takePictureIntent.resolveActivity((violinActivity as Context).packageManager) != null) {
                val photoFile = photoFile
                if (photoFile.exists()) {
                    photoFile.delete()
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(violinActivity as Context, (violinActivity as Context).packageName + ".fileprovider", photoFile))
                startActivityForResult(takePictureIntent, cameraRequestCode)
            }
        } catch (e: Throwable) {
            Logger.logException(e)
        }
    }

    /**
     * Fills commentStore from the current text and the provider id. It then starts a new send by
     * removing the old "send_comment" entity and calling onRefresh, which loads it again through
     * CommentSender. Empty text sends nothing, though commentStore has already been cleared.
     */
    private fun sendComment() {
        commentStore.clear()
        val commentEditText = findViewById(R.id.et_comment) as TextView
        commentText = commentEditText.text.toString()
        if (commentText.isNotEmpty()) {
            commentStore.put("serviceProviderId", model!!["_id"])
            commentStore.put("text", commentText)
            removeEntityById("send_comment")
            onRefresh()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Any?) {
        if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK) {
            // The camera file is rotated in place before the preview. The deadline lets the
            // preview retry a failed decode for up to three seconds.
            photoDeadline = System.currentTimeMillis() + 3000
            selectedImagePath = photoFile.toString()
            rotateImageIfNeeded(selectedImagePath!!)
            updatePhotoPreview()
        } else if (requestCode == pickImageRequestCode && resultCode == Activity.RESULT_OK) {
            // A gallery result carries a content URI in the Intent's data. That URI is resolved to
            // a file path by saveSelectedImage.
            val fullPhotoUri = (data as Intent).data
            if (fullPhotoUri != null) {
                saveSelectedImage(fullPhotoUri)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Decodes the selected file sampled to the screen size, recompresses it as JPEG at quality 80
     * and returns base64 text. Base64.DEFAULT wraps lines at 76 characters. A failed decode throws
     * at image!!, and CommentSender catches that.
     */
    private fun encodeSelectedImage(): String? {
        return if (selectedImagePath != null) {
            val image = BitmapUtil.decodeSampled(selectedImagePath!!, AppGlobals.App.widthPixels, AppGlobals.App.heightPixels)
            val stream = ByteArrayOutputStream()
            image!!.compress(Bitmap.CompressFormat.JPEG, 80, stream)
            Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
        } else {
            null
        }
    }

    private fun saveSelectedImage(fullPhotoUri: Uri) {
        // The returned flag gates the path resolution below. If the permission is asked for
        // instead, the callback re-enters this method once the first grant result is
        // PERMISSION_GRANTED.
        val hasPermission = (this as PlayingViolin).checkPermissions(permissionKey, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)) { permissions, grantResults ->
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    saveSelectedImage(fullPhotoUri)
                } catch (se: SecurityException) { }
            }
        }
        try {
            if (hasPermission) {
                // The preview and the encoding read files by path, so the URI is turned into one.
                // A null result clears any earlier selection without updating the preview, and any
                // error is swallowed.
                selectedImagePath = PathResolver.resolvePath(violinActivity as Context, fullPhotoUri)
                if (selectedImagePath != null) {
                    updatePhotoPreview()
                }
            }
        } catch (e: Throwable) { }
    }

    /**
     * Rewrites the camera file upright when its EXIF orientation maps to 90, 180 or 270 degrees.
     * It decodes the file at full size, rotates it with a Matrix and saves it over the same path
     * as JPEG at quality 70. For example, ORIENTATION_ROTATE_90 gives 90, so a 4000x3000 image
     * becomes 3000x4000.
     */
    private fun rotateImageIfNeeded(imagePath: String) {
        var image: Bitmap?
        try {
            val ei = ExifInterface(imagePath)
            val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            val rotationAngle = orientationToDegrees(orientation)
            if (rotationAngle != 0) {
                val optionsDest = BitmapFactory.Options()
                optionsDest.inJustDecodeBounds = false
                image = BitmapFactory.decodeFile(imagePath, optionsDest)
                val matrix = Matrix()
                matrix.postRotate(rotationAngle.toFloat())
                val rotatedBitmap = Bitmap.createBitmap(image, 0, 0, image.width, image.height, matrix, true)
                saveBitmap(rotatedBitmap, imagePath)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Helper method to convert exif orientation to rotation degrees.
     *
     * @param orientation exif interface orientation
     * @return integer degrees
     */
    private fun orientationToDegrees(orientation: Int): Int {
        // Mirrored orientations such as FLIP_HORIZONTAL, TRANSPOSE and TRANSVERSE fall to 0 and
        // leave the file as it is.
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            else -> 0
        }
    }

    /**
     * Helper method to save bitmap to a file.
     *
     * @param bitmap input bitmap to save
     * @param path   destination path where to save bitmap
     */
    private fun saveBitmap(bitmap: Bitmap, path: String) {
        // Overwrites the file at path. IO errors are printed rather than thrown, so callers get no
        // signal of a failed save. The stream is closed in finally whether or not compress
        // succeeded.
        val file = File(path)
        var fOut: FileOutputStream? = null
        try {
            fOut = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut)
            fOut.flush()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            if (fOut != null) {
                try {
                    fOut!!.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    companion object {
        /**
         * The request codes tell camera and gallery results apart in onActivityResult.
         * photoFileName is the single camera file, overwritten by each capture.
         */
        const val pickImageRequestCode = 1967
        const val cameraRequestCode = 1893
        const val photoFileName = "spcf.jpg"
        const val permissionKey = "DS_Ask_Storage_Ask_Perimission_"
    }

    /**
     * Holds the fields of the comment being sent and also serves as the request body. imgSrc, once
     * added, stays in it until sendComment clears it for the next post.
     */
    val commentStore = ListRequest(CommentSender())
    private var commentText = ""

    /**
     * Recomputed on each access in the app-specific external Pictures directory, so it needs
     * violinActivity to be attached.
     */
    val photoFile: File
        get() = File((violinActivity as Context).getExternalFilesDir(Environment.DIRECTORY_PICTURES), photoFileName)

    /**
     * Fetches the provider's comments with the loader's params plus service_provider_id. The
     * response body goes to the adapter as a JSONArray, and a body of another type fails the cast
     * and is reported as an error.
     */
    inner class CommentsLoader : AsyncLoader("service_provider_comments"), Loader {
        private var request: Task? = null

        override fun load(completion: (Any?, Throwable?) -> Unit) {
            params["service_provider_id"] = model!!["_id"] as String
            request = HeraApiService().request("get_comments", params)
            request!!.execute { response, throwable: Throwable? ->
                if (throwable != null) {
                    completion(null, throwable)
                } else {
                    try {
                        completion(response!!.body as JSONArray, null)
                    } catch (e: Throwable) {
                        completion(null, e)
                    }
                }
            }
        }

        // Cancels the HTTP task in flight as well as the base loader.
        override fun interrupt() {
            if (request != null) {
                request!!.interrupt()
            }
            super.interrupt()
        }
    }

    /**
     * Adds the selected photo as a data URI under imgSrc, then posts commentStore. If encoding
     * fails, it shows a toast and completes with that error without sending anything.
     */
    inner class CommentSender : AsyncLoader("send_comment_entity") {
        private var request: Task? = null
        override fun load(completion: (Any?, Throwable?) -> Unit) {
            var imgSrc: String? = null
            if (selectedImagePath != null) {
                try {
                    imgSrc = encodeSelectedImage()
                } catch (e: Throwable) {
                    showToast(violinActivity as Context, R.string.service_provider_comments_send_error)
                    completion(null, e)
                    return
                }
            }
            if (imgSrc != null) {
                commentStore.put("imgSrc", "data:image/jpeg;base64,$imgSrc")
            }

            request = HeraApiService().request("send_comment", commentStore)
            request!!.execute { response, throwable: Throwable? ->
                if (throwable != null) {
                    completion(null, throwable)
                } else {
                    try {
                        completion(response!!.body, null)
                    } catch (e: Throwable) {
                        completion(null, e)
                    }
                }
            }
        }

        override fun interrupt() {
            if (request != null) {
                request!!.interrupt()
            }
            super.interrupt()
        }
    }

    /**
     * Pages comments through CommentsLoader with pageSize 50 and maxCommentsCount 500, which is
     * ten full pages, and renders each comment with CommentViewHolder.
     */
    inner class CommentsAdapter(on: PlayingViolin) : ListAdapter(on, CommentsLoader()) {
        override val maxCommentsCount:Int? = 500
        override val pageSize = 50

        override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
            return CommentViewHolder(host, parent)
        }
    }
}
