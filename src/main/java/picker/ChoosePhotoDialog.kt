package picker

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import com.zalrirex.shopping.R
import java.io.File

/**
 * The member's new photo: taken with the camera or picked from the gallery; its URI goes to
 * [onPicked] (the profile shows it).
 */
class ChoosePhotoDialog : DialogFragment() {
    private var onPicked: (String) -> Unit = {}
    private var photo: Uri? = null
    private var launched = false

    private val gallery = registerForActivityResult(ActivityResultContracts.GetContent()) { uri -> picked(uri) }
    private val camera = registerForActivityResult(ActivityResultContracts.TakePicture()) { taken -> picked(photo.takeIf { taken }) }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setItems(arrayOf(getString(R.string.camera), getString(R.string.photo))) { _, which ->
                launched = true
                if (which == 0) takePhoto() else gallery.launch("image/*")
            }
            .setNegativeButton(R.string.cancel) { _, _ -> dismissAllowingStateLoss() }
            .create()

    override fun onDismiss(dialog: android.content.DialogInterface) {
        // the camera and the gallery answer this fragment, so once launched it stays until they have (picked)
        if (!launched) super.onDismiss(dialog)
    }

    private fun takePhoto() {
        val file = File(requireContext().cacheDir, "profile_photo.jpg")
        photo = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".fileProvider", file)
        camera.launch(photo!!)
    }

    /** The photo taken or picked (null: none), then the dialog is done. */
    private fun picked(uri: Uri?) {
        uri?.let { onPicked(it.toString()) }
        dismissAllowingStateLoss()
    }

    companion object {
        fun newInstance(onPicked: (String) -> Unit) = ChoosePhotoDialog().apply { this.onPicked = onPicked }
    }
}
