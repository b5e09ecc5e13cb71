/*
 * Runs the edit-profile screen: it builds a list of profile rows and sends each row tap to one of
 * four places, which are a photo options dialog, the display-name screen, the change-password
 * screen or a fragment that edits one field. A new photo moves through several steps: permission
 * check, camera or gallery, onActivityResult, a square UCrop crop into croppedImageUri, a JPEG
 * re-encode, and then an Rx upload on the IO thread that updates preferences and refreshes the
 * list. State is shared across callbacks. pickFromCamera and pickFromGallery let a permission
 * result resume the chosen action, and cameraImageUri carries the capture target from takePhoto to
 * the result. Back navigation either pops or hides the field fragment before it finishes the
 * activity. Sign out closes the socket, clears preferences and notifications, and restarts at the
 * introduction screen.
 */
package org.galsavik.meet.dashboard.view.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.core.common.ui.MessageUtils
import app.main.core.common.utils.AppLogger
import app.main.core.common.utils.ErrorLogger
import app.main.core.common.utils.UserPreferences
import app.main.core.dashboard.ui.home.BaseDashboardActivity
import app.main.core.dashboard.view.activity.LogoutNegativeClickListener
import app.main.core.dashboard.view.activity.LogoutPositiveClickListener
import app.main.core.dashboard.view.activity.RemovePhotoClickListener
import app.main.core.dashboard.view.activity.adapter.ProfileFieldsAdapter
import app.main.core.dashboard.view.activity.fragment.ProfileDataFragment
import app.main.core.dashboard.view.activity.interfaces.listener.OnAboutItemClickListener
import app.main.core.network.AnalyticsTracker
import app.main.core.network.NetworkUtility
import app.main.core.network.UploadProfilePicCall
import app.main.core.network.model.UploadPicResponse
import app.code.main.socket.client.manager.SocketManager
import com.galsavik.rilconferences.R
import com.yalantis.ucrop.UCrop
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import media.image.util.bitmap.ImageUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.galsavik.meet.authentication.viewmodels.AuthViewModel
import meet.app.core.dashboard.view.model.tabs.DashboardTabsRefreshHolder
import org.galsavik.meet.common.customview.ProgressAnimDialog
import org.galsavik.meet.common.utilities.HelperUtility
import org.galsavik.meet.introduction.views.IntroductionActivity
import retrofit2.HttpException
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.HashMap

/**
 * Implements the adapter's row callback (onRowClicked) and onFeatureUnavailable, which is why
 * ProfileFieldsAdapter receives this activity twice in onCreate.
 */
@SuppressLint("CheckResult")
class NewEditProfileActivity : BaseDashboardActivity(),
    OnAboutItemClickListener,
    ProfileFieldsAdapter.ProfileFieldsListener {

    var progressDialog: ProgressAnimDialog? = null
    /**
     * Set by takePhoto to the content URI of the capture file and read when the camera result
     * arrives. If it is null when a camera result arrives, the result branch shows a "could not
     * capture" toast instead of cropping.
     */
    var cameraImageUri: Uri? = null
    /**
     * Kept as a field so that each option's click handler inside the dialog can dismiss the dialog
     * before acting.
     */
    var optionsDialog: AlertDialog? = null
    /**
     * Created in onCreate, and several methods dereference it with !!, so it must not be used
     * before onCreate runs.
     */
    var userPreferences: UserPreferences? = null
    var aboutRecyclerView: RecyclerView? = null
    var signOutButton: Button? = null
    var closeText: TextView? = null
    var profileAdapter: ProfileFieldsAdapter? = null
    /**
     * Fixed cache file that UCrop writes its output to and onActivityResult reads back. Each crop
     * overwrites the same file.
     */
    var croppedImageUri: Uri? = null
    /**
     * Row labels. The same list instance is handed to the adapter, so rows added later appear only
     * after notifyDataSetChanged. Positions are 0 photo and 1 display name, then either password
     * at 2 with department, job title and location at 3 to 5, or those three at 2 to 4.
     */
    val menuItems:MutableList<String> = mutableListOf()
    val authViewModel : AuthViewModel by viewModels()

    override fun getLayoutResId(): Int = R.layout.activity_new_edit_profile

    /**
     * The three codes below tell apart the results that arrive in onActivityResult and
     * onRequestPermissionsResult.
     */
    val pickPhotoRequestCode = 1
    val takePhotoRequestCode = 2
    val permissionRequestCode = 200
    /**
     * Each photo option sets one of these two flags true and the other false, so once permissions
     * are granted exactly the action the user picked is resumed.
     */
    var pickFromGallery = false
    var pickFromCamera = false
    /**
     * Row count when the password row is present: photo, name, password, department, job title and
     * location make 6. Without the password row the count is 5, and onRowClicked uses this to pick
     * its index mapping.
     */
    val expectedItemCount = 6
    /**
     * Sent as an analytics attribute and changed to "GALLERY" or "CAMERA" in onActivityResult.
     */
    var photoSource = "false"
    /**
     * A result for this code refreshes only row 1 (display name), whatever the result code.
     */
    var editNameRequestCode = 300

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!resources.getBoolean(R.bool.isTablet)) {
            // We will only allow portrait orientation on mobile devices
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Must exist before the menu-building checks below read the email and the id set.
        userPreferences = UserPreferences(this)

        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        if (supportActionBar != null) {
            supportActionBar?.setHomeAsUpIndicator(R.mipmap.back_arrow)
            supportActionBar?.setHomeButtonEnabled(true)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        closeText = findViewById<View>(R.id.close_text) as TextView?
        closeText?.text = getString(R.string.edit_profile)

        aboutRecyclerView = findViewById(R.id.aboutRecyclerView)
        // The adapter is built while menuItems is still empty. The rows added below are shown by
        // the notifyDataSetChanged call that follows them.
        profileAdapter = ProfileFieldsAdapter(this, this, menuItems)
        val layoutManager = LinearLayoutManager(this)
        aboutRecyclerView?.layoutManager = layoutManager
        aboutRecyclerView?.adapter = profileAdapter
        signOutButton = findViewById(R.id.sign_out_button)

        menuItems.add(getString(R.string.profile_photo))
        menuItems.add(getString(R.string.display_name))
        // The password row is added only when the email is non-empty, the email is not in the
        // stored id set, and either the "is_sso_login" flag is false or the user is corporate. The
        // flag defaults to true, so a missing key hides the row for non-corporate users. Example:
        // email set, not in the set, key absent, not corporate gives a 5-row list.
        if (!TextUtils.isEmpty(userPreferences?.getEmailId()) &&
            !HelperUtility.isPresentInSet(
                userPreferences?.getIdSet(), userPreferences?.getEmailId()
            )
        ) {
            if (!UserPreferences.sharedPreferences.getBoolean("is_sso_login", true) ||
                userPreferences!!.isCorporateUser()
            ) {
                menuItems.add(getString(R.string.update_password))
            }
        }
        menuItems.add(getString(R.string.department))
        menuItems.add(getString(R.string.job_title))
        menuItems.add(getString(R.string.location))
        profileAdapter?.notifyDataSetChanged()
        // The crop destination is fixed once here; startCrop and onActivityResult both depend on
        // it being non-null.
        croppedImageUri = Uri.fromFile(File(this.cacheDir, "croppedImage"))

        trackEvent("Profile Screen", "success")

        // Hides the keyboard, then asks for confirmation only when online. When offline it shows a
        // no-internet alert and no confirmation.
        signOutButton?.setOnClickListener {
            HelperUtility.hideKeyboard(it)
            if (HelperUtility.isInternetConnected(this)) {
                val logoutMessage = getString(R.string.logout_popup_message)
                val builder = AlertDialog.Builder(this)
                builder.setTitle("")
                builder.setMessage(logoutMessage)
                builder.setPositiveButton(
                    getString(R.string.dialog_button_yes),
                    LogoutPositiveClickListener(this, true)
                )
                builder.setNegativeButton(
                    getString(R.string.dialog_button_no),
                    LogoutNegativeClickListener(this)
                )
                // Not cancelable, so the dialog closes only through the yes or no button.
                builder.setCancelable(false)
                builder.show()
            } else {
                MessageUtils.showAlert(this,resources.getString(R.string.no_internet))
            }
        }

        AnalyticsTracker.getInstance().trackScreen("Edit Profile")
    }

    /**
     * Undoes the most recent navigation step. If the back stack has entries, it pops through the
     * "profileDataFragment" entry inclusively and restores the title. Otherwise, if the field
     * container is visible, it shows the list and sign-out button again. In any other case it
     * finishes the activity.
     */
    fun navigateBack(){
        try {
            // Hides the soft keyboard first. Any exception is only printed so that navigation
            // still proceeds.
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val fm: FragmentManager = supportFragmentManager
        with(fm) {
            // openProfileDataFragment commits without addToBackStack, so the count is zero after a
            // field is opened there and the visibility branch below handles that case.
            if (backStackEntryCount != 0) {
                closeText?.text = getString(R.string.edit_profile)
                supportFragmentManager.popBackStack(
                    "profileDataFragment",
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            } else {
                // Cast without a null check, so the layout must contain frag_container.
                val frameLayoutProfileData = findCachedView(R.id.frag_container) as FrameLayout
                val frameLayoutProfileDataVisibility = frameLayoutProfileData.visibility
                if (frameLayoutProfileDataVisibility == View.VISIBLE) {
                    // Rebinds the rows so that values edited in the fragment are shown when the
                    // list comes back.
                    profileAdapter?.notifyDataSetChanged()
                    signOutButton?.visibility = View.VISIBLE
                    aboutRecyclerView?.visibility =
                        View.VISIBLE
                    findCachedView(R.id.frag_container)?.visibility =
                        View.GONE
                } else {
                    finish()
                }
            }
        }
    }

    /**
     * System back follows the same path as the toolbar up arrow.
     */
    override fun onBackPressed() {
        navigateBack()
    }

    /**
     * Passes the field label as the "title" argument and adds the fragment under the tag
     * "profileDataFragment". It then hides the list and sign-out button and shows the container,
     * which is the state navigateBack checks to reverse it.
     */
    fun openProfileDataFragment(fieldToUpdate: String) {
        val profileFragment: Fragment = ProfileDataFragment()
        val bundle = Bundle()
        bundle.putString("title", fieldToUpdate)
        profileFragment.arguments = bundle
        supportFragmentManager.beginTransaction()
            .add(R.id.frag_container, profileFragment, "profileDataFragment").commit()
        signOutButton?.visibility = View.GONE
        aboutRecyclerView?.visibility = View.GONE
        findCachedView(R.id.frag_container)?.visibility = View.VISIBLE
    }

    /**
     * Lazily created map from view id to view. Entries live as long as the activity.
     */
    var viewCache: HashMap<Int, View>? = null
    /**
     * On a miss it calls findViewById and stores the result. A stored null still reads back as a
     * miss, so an id that is not found is searched again on each call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View>()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Steps run in order: disconnect the socket if connected, mark the user logged out and the
     * session inactive, clear preferences, remove notifications, log analytics, then restart at
     * the introduction screen.
     */
    fun signOut() {
        if (SocketManager.getInstance().isConnected) {
            SocketManager.getInstance().disconnect()
        }
        pre.setLoggedIn(false)
        pre.setSessionActive(false)
        pre.clear()
        try {
            val notificationManager =
                this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // On API 26 and above it deletes every notification channel one by one. Below 26 it
            // cancels all notifications instead. Exceptions are logged so the sign out continues.
            if (Build.VERSION.SDK_INT >= 26) {
                val notificationChannels = notificationManager.notificationChannels
                if (notificationChannels != null) {
                    for (i in notificationChannels.indices) {
                        notificationManager.deleteNotificationChannel(notificationChannels[i].id)
                    }
                }
            } else {
                notificationManager.cancelAll()
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
        // Wrapped separately so an analytics failure cannot stop the navigation that follows.
        try {
            AnalyticsTracker.getInstance().trackEvent(
                "Edit Profile",
                "Sign Out",
                "success",
                "app_event",
                "/api/logout/", "",
                ""
            )
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
        // finishAffinity closes this task's activities. The three flags then start the
        // introduction screen as the root of a fresh task, so back cannot return to the profile.
        finishAffinity()
        val introIntent = Intent(this, IntroductionActivity::class.java)
        introIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(introIntent)
    }

    /**
     * Row 0 opens the photo options dialog, and row 1 either explains that corporate names are
     * locked or opens EditDisplayNameActivity for a result. Other rows are mapped through
     * menuItems.size because the password row shifts the positions.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onRowClicked(index: Int) {
        when (index) {
            0 -> {
                val alertDialogBuilder = AlertDialog.Builder(this)
                val dialogView =
                    layoutInflater.inflate(R.layout.profile_pic_options, null, false)
                val takePhotoOption = dialogView.findViewById<TextView>(R.id.option_take_photo)
                val choosePhotoOption = dialogView.findViewById<TextView>(R.id.option_choose_photo)
                val removePhotoOption = dialogView.findViewById<TextView>(R.id.option_remove_photo)
                removePhotoOption.visibility = View.GONE
                // The remove option is shown only when the preferences report an existing profile
                // picture.
                if (pre.hasProfilePicture()) {
                    removePhotoOption.visibility = View.VISIBLE
                } else {
                    removePhotoOption.visibility = View.GONE
                }
                // Dismisses the dialog and then either opens the camera at once or requests all
                // three permissions under permissionRequestCode. In the second case
                // onRequestPermissionsResult resumes through pickFromCamera.
                takePhotoOption.setOnClickListener {
                    pickFromCamera = true
                    pickFromGallery = false
                    optionsDialog?.dismiss()
                    if (hasCameraAndStoragePermissions(this@NewEditProfileActivity)) {
                        takePhoto()
                    } else {
                        ActivityCompat.requestPermissions(
                            this@NewEditProfileActivity,
                            arrayOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ), permissionRequestCode
                        )
                    }
                }
                // Works the same way as the camera option, but resumes through pickFromGallery and
                // openGallery.
                choosePhotoOption.setOnClickListener {
                    pickFromGallery = true
                    pickFromCamera = false
                    optionsDialog?.dismiss()
                    if (hasCameraAndStoragePermissions(this@NewEditProfileActivity)) {
                        openGallery()
                    } else {
                        ActivityCompat.requestPermissions(
                            this@NewEditProfileActivity,
                            arrayOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ), permissionRequestCode
                        )
                    }
                }
                removePhotoOption.setOnClickListener {
                    optionsDialog?.dismiss()
                    val items = arrayOf(resources?.getString(R.string.confirm_remove_profile_picture))
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("")
                    // The confirmation text is shown as a single list item whose click does
                    // nothing. The yes button hands the removal to RemovePhotoClickListener.
                    builder.setItems(items, DialogInterface.OnClickListener { _, _ -> })
                        .setPositiveButton(
                            getString(R.string.dialog_button_yes),
                            RemovePhotoClickListener(this)
                        )
                        .setNegativeButton(
                            getString(R.string.dialog_button_no),
                            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                        )
                    builder.create()
                    builder.setCancelable(false)
                    builder.show()
                }
                alertDialogBuilder.setView(dialogView)
                optionsDialog = alertDialogBuilder.create()
                optionsDialog?.show()
            }
            1 -> {
                // Corporate users get a message that the name cannot be edited, and no editor
                // opens.
                if (userPreferences!!.isCorporateUser()) {
                    val message =
                        getString(R.string.display_name_cannot_be_edited_in_corporate_ID)
                    val builder =
                        androidx.appcompat.app.AlertDialog.Builder(
                            ContextThemeWrapper(
                                this,
                                R.style.AlertDialogCustom1
                            )
                        )
                    builder.setMessage(message)
                    builder.setPositiveButton(
                        getString(R.string.dialog_button_ok),
                        DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                    )
                    builder.create()
                    builder.setCancelable(false)
                    builder.show()
                } else {
                    trackEvent("Display Name", "success")
                    val renameIntent = Intent(this, EditDisplayNameActivity::class.java)
                    // The result comes back under editNameRequestCode, and onActivityResult then
                    // refreshes row 1.
                    startActivityForResult(renameIntent, editNameRequestCode)
                }
            }
            else -> {
                // The row positions shift when the "update password" row is shown
                val fieldToUpdate: String = if (menuItems.size == expectedItemCount) {
                    // Example: with 6 rows, index 3 gives "Department"; with 5 rows, index 2 gives
                    // "Department". The fragment receives these fixed English labels, not the
                    // localized row text.
                    when (index) {
                        2 -> {
                            // Index 2 is the password row only in the six-row layout. The email
                            // test is checked again: if it passes, ChangePasswordActivity opens;
                            // otherwise a coming-soon dialog is shown.
                            if (!TextUtils.isEmpty(userPreferences?.getEmailId()) &&
                                !HelperUtility.isPresentInSet(
                                    userPreferences?.getIdSet(), userPreferences?.getEmailId()
                                )
                            ) {
                                val changePasswordIntent =
                                    Intent(this, ChangePasswordActivity::class.java)
                                startActivity(changePasswordIntent)
                                return
                            }
                            MessageUtils.showMessageDialog(
                                supportFragmentManager,
                                getString(R.string.coming_soon)
                            )
                            return
                        }
                        3 -> "Department"
                        4 -> "Job Title"
                        5 -> "Location"
                        7, 8 -> {
                            MessageUtils.showMessageDialog(supportFragmentManager, getString(R.string.coming_soon))
                            return
                        }
                        9 -> {
                            if (!TextUtils.isEmpty(userPreferences?.getEmailId()) &&
                                !HelperUtility.isPresentInSet(
                                    userPreferences?.getIdSet(), userPreferences?.getEmailId()
                                )
                            ) {
                                MessageUtils.showMessageDialog(supportFragmentManager, getString(R.string.coming_soon))
                            }
                            return
                        }
                        else -> return
                    }
                } else {
                    when (index) {
                        2 -> "Department"
                        3 -> "Job Title"
                        4 -> "Location"
                        6, 7 -> {
                            MessageUtils.showMessageDialog(supportFragmentManager, getString(R.string.coming_soon))
                            return
                        }
                        8 -> {
                            if (!TextUtils.isEmpty(userPreferences?.getEmailId()) &&
                                !HelperUtility.isPresentInSet(
                                    userPreferences?.getIdSet(), userPreferences?.getEmailId()
                                )
                            ) {
                                MessageUtils.showMessageDialog(supportFragmentManager, getString(R.string.coming_soon))
                            }
                            return
                        }
                        else -> return
                    }
                }
                // Reached only for department, job title or location, because every other branch
                // returns before this line.
                openProfileDataFragment(fieldToUpdate)
            }
        }
    }

    /**
     * Creates profilepic.png in the app's external Pictures directory if it is missing. It wraps
     * the file in a FileProvider URI so the camera app can write to it, with read and write
     * grants. The URI is stored in cameraImageUri for the result. Each capture reuses the same
     * file.
     */
    fun takePhoto() {
        trackEvent("Take Photo", "success")
        try {
            Thread.sleep(1000)
        } catch (e: InterruptedException) {
            AppLogger.log("profile picture captured ", "" + e.toString())
        }
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        val context = applicationContext
        val applicationContext = applicationContext
        val storageDir = applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val photoTemp = File(storageDir, "profilepic.png")
        // A failure to create the file is only printed, and the camera is still launched with the
        // URI.
        if (!photoTemp.exists()) {
            try {
                photoTemp.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        cameraImageUri = FileProvider.getUriForFile(context, "com.galsavik.rilconferences.fileprovider", photoTemp)
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
        startActivityForResult(takePictureIntent, takePhotoRequestCode)
    }

    fun openGallery() {
        trackEvent("Choose Photo", "success")
        val pickPhotoIntent =
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // Starts the picker only if some activity can handle ACTION_PICK. Otherwise nothing
        // happens and no message is shown.
        if (pickPhotoIntent.resolveActivity(packageManager) != null) {
            startActivityForResult(pickPhotoIntent, pickPhotoRequestCode)
        }
    }
    /**
     * The first if/else chain handles gallery, camera and name-edit results. The try block after
     * it runs for every result and handles the crop outcome that UCrop delivers to this activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == pickPhotoRequestCode && resultCode == RESULT_OK) {
            // A gallery result without data is ignored. Otherwise the picked URI goes straight to
            // cropping.
            data?.let {
                AnalyticsTracker.getInstance().trackEvent(
                    "Change Profile Photo", "Choose Photo", "Take Photo Clicked", "Error", "success",
                    "", "", photoSource, getString(R.string.picture_clicked)
                )
                val selectedImageURI = data.data
                photoSource = "GALLERY"
                startCrop(selectedImageURI)
            }
        } else if (requestCode == takePhotoRequestCode && resultCode == RESULT_OK) {
            try {
                // The capture is decoded only to confirm that the file holds an image. It uses
                // MediaStore.getBitmap below API 28 and ImageDecoder from 28 on. Cropping then
                // reads from the URI, not from this bitmap.
                val bitmapPhoto: Bitmap? = if (cameraImageUri != null) {
                    AnalyticsTracker.getInstance().trackEvent(
                        "Change Profile Photo", "Take Photo", "Take Photo Clicked", "Error", "success",
                        "", "", photoSource, getString(R.string.picture_clicked)
                    )
                    photoSource = "CAMERA"
                    if (Build.VERSION.SDK_INT < 28) {
                        MediaStore.Images.Media.getBitmap(
                            contentResolver,
                            cameraImageUri
                        )
                    } else {
                        val source = ImageDecoder.createSource(contentResolver, cameraImageUri!!)
                        ImageDecoder.decodeBitmap(source)
                    }
                } else {
                    AnalyticsTracker.getInstance().trackEvent(
                        "Change Profile Photo", "Take Photo", "Take Photo Clicked", "Error", "app_exception",
                        "", "", photoSource, getString(R.string.picture_clicked)
                    )
                    MessageUtils.makeToast(
                        this,
                        getString(R.string.oops_could_not_capture)
                    ).show()
                    return
                }
                if (bitmapPhoto != null) {
                    startCrop(cameraImageUri)
                } else {
                    MessageUtils.makeToast(
                        this,
                        getString(R.string.oops_could_not_capture)
                    ).show()
                }
            } catch (e: Exception) {
                AnalyticsTracker.getInstance().trackEvent(
                    "Change Profile Photo", "Take Photo", "Take Photo Clicked", "Error", "app_exception",
                    "", "", photoSource, getString(R.string.picture_clicked)
                )
                trackEvent("Profile Photo Added", "Error")
                MessageUtils.makeToast(
                    this,
                    getString(R.string.oops_could_not_capture)
                ).show()
            }
        } else if (requestCode == editNameRequestCode) {
            profileAdapter?.notifyItemChanged(1)
        }
        try {
            // Request code 69 with RESULT_OK loads the crop output, writes it as a new JPEG and
            // uploads that file. The success event is logged as soon as the upload starts, before
            // the server replies.
            if (resultCode == RESULT_OK && requestCode == 69) {
                if (croppedImageUri != null) {                                                                                      //if we have cropped photo, upload it
                    val resultImageUrl = ImageUtils.getBitmapFromUri(croppedImageUri, this)
                    val imagePath = saveBitmapToFile(resultImageUrl)
                    // A file that could not be written is not uploaded; the catch below tells the user.
                    if (imagePath.isEmpty()) throw IOException("cropped image not saved")
                    uploadProfilePicture(imagePath)
                    trackEvent("Profile Photo Added", "success")
                } else {
                    MessageUtils.showToast(
                        this,
                        getString(R.string.upload_fail)
                    )
                }
            } else if (resultCode == 96) {
                MessageUtils.showToast(
                    this,
                    getString(R.string.upload_fail)
                )
                data?.let{
                    val error = UCrop.getError(it)
                    if (error is HttpException) {
                        AnalyticsTracker.getInstance().trackEvent(
                            "Edit Profile", "Profile Photo", "Profile Photo Clicked", "Error", "api_failure",
                            "/api/profilepic", error.code().toString(), photoSource, getString(R.string.picture_clicked)
                        )
                        trackEvent("Profile Photo Added", "Error")
                    }
                }
            }
        } catch (e: Exception) {
            MessageUtils.makeToast(
                this,
                getString(R.string.oops_could_not_capture)
            ).show()
            e.printStackTrace()
        }
    }

    /**
     * Resumes the chosen photo action only when grantResults is non-empty and the first three
     * results are granted, matching the three permissions requested together.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED
                && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                if (pickFromCamera) {
                    takePhoto()
                }
                if (pickFromGallery) {
                    openGallery()
                }
            } else {
                // showRationale is true only if all three permissions would show a rationale. If
                // any one would not (for example, camera true but storage false), the dialog
                // offering the settings screen appears.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val showRationale = shouldShowRequestPermissionRationale(
                        Manifest.permission.CAMERA
                    )
                            && shouldShowRequestPermissionRationale(
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                            && shouldShowRequestPermissionRationale(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    if (!showRationale) {
                        val message = getString(R.string.allow_permissions)
                        val dialogClickListener =
                            DialogInterface.OnClickListener { _, _ ->
                                val intent =
                                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                // A "package" URI with this package name makes the settings intent
                                // open this app's details page.
                                val uri: Uri =
                                    Uri.fromParts("package", packageName, null)
                                intent.data = uri
                                startActivity(intent)
                            }
                        val builder =
                            androidx.appcompat.app.AlertDialog.Builder(this)
                        builder.setMessage(message)
                            .setPositiveButton(
                                getString(R.string.sso_button_ok),
                                dialogClickListener
                            )
                            .setNegativeButton(getString(R.string.cancel), null).create()
                            .show()
                    }
                }
            }
        }
    }

    /**
     * Test if we can use the camera.
     *
     * @param activity context containing the permissions.
     * @return whether or not we have the permissions
     */
    fun hasCameraAndStoragePermissions(activity: NewEditProfileActivity): Boolean {
        // || binds more loosely than &&, so this reads as below API 23, or else all three
        // permissions granted. Below API 23 the method returns true without checking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
                && activity.checkSelfPermission(
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
                && activity.checkSelfPermission(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Dismisses only when the dialog exists and is showing, and logs any exception instead of
     * throwing.
     */
    fun dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog?.isShowing!!) {
                progressDialog?.dismiss()
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    /**
     * A null image does nothing. Colors are set only on API 23 and above, where
     * Context.getColor(int) exists. The crop is fixed to a 1:1 aspect ratio, and the result
     * returns to onActivityResult.
     */
    fun startCrop(imageUri: Uri?) {
        if (imageUri != null) {
            val options = UCrop.Options()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                options.setStatusBarColor(getColor(R.color.action_bar_color))
                options.setActiveControlsWidgetColor(getColor(R.color.White))
                options.setToolbarColor(getColor(R.color.action_bar_color))
                options.setToolbarWidgetColor(getColor(R.color.White))
            }
            options.setToolbarTitle(getString(R.string.edit_photo))
            croppedImageUri?.let {
                UCrop.of(imageUri, it)
                    .withOptions(options)
                    .withAspectRatio(1f, 1f)
                    .start(this)
            }
        }
    }

    fun uploadProfilePicture(imagePath: String) {
        if (HelperUtility.isInternetConnected(this)) {
            val networkUtility = NetworkUtility.getInstance(this)
            val imageFile = File(imagePath)
            val reqFile = imageFile.asRequestBody("image/*".toMediaTypeOrNull())
            val body =
                MultipartBody.Part.createFormData("file", imageFile.name, reqFile)

            Observable.fromCallable(UploadProfilePicCall(networkUtility, body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ _: UploadPicResponse ->
                    pre.setProfilePicUpdated(true)
                    pre.setProfilePicUpdateTime(System.currentTimeMillis().toString())
                    profileAdapter?.notifyDataSetChanged()
                    DashboardTabsRefreshHolder.getInstance().thumbnailMutableLiveData.value = true
                    val file = File(imagePath)
                    if (file.exists()) {
                        file.delete()
                    }
                    AnalyticsTracker.getInstance().trackEvent(
                        "Edit Profile", "Change Profile Photo", "success", "app_event",
                        "/api/my_profile/uploadPic", "", ""
                    )
                    sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(File(imagePath))
                        )
                    )
                }, { error: Throwable? ->
                    pre.setProfilePicUpdated(false)
                    if (error is HttpException) {
                        val errorCode = error.code().toString()
                        AnalyticsTracker.getInstance().trackEvent(
                            "Edit Profile", "Change Profile Photo", "Error", "api_failure",
                            "/api/my_profile/uploadPic", errorCode, ""
                        )
                        AppLogger.log("profilePicture", "updateUserImage()--> " + error.localizedMessage)
                    } else {
                        AnalyticsTracker.getInstance().trackEvent(
                            "Edit Profile", "Change Profile Photo", "Error", "app_exception",
                            "", "", ""
                        )
                        AppLogger.log("profilePicture", "updateUserImage()--> " + error?.localizedMessage)
                    }
                })
        }
    }

    /**
     * The user id is taken from the stored user id, falling back to the email. If both are empty
     * the method returns before the map is finished.
     */
    fun trackEvent(eventName: String, success: String) {
        val attributeMap = HashMap<String, String>()
        attributeMap["eventName"] = eventName
        attributeMap["success"] = success
        if(!TextUtils.isEmpty(pre?.getUserId())){
            attributeMap["userId"] = pre?.getUserId() ?: ""
        } else {
            if(TextUtils.isEmpty(pre?.getEmailId())){
                return
            }
            attributeMap["userId"] = pre?.getEmailId() ?: ""
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 70 in memory, then writes it to appmedia under the
     * app's external files directory as "<millis>.jpg" and registers it with the media scanner. It
     * returns the absolute path, or an empty string on IOException, which onActivityResult treats
     * as failure.
     */
    fun saveBitmapToFile(image: Bitmap): String {
        val bytes = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.JPEG, 70, bytes)
        val destinationDirectory =
            getExternalFilesDir(null).toString() + "/appmedia"
        val fileDirectory = File(destinationDirectory)
        if (!fileDirectory.exists()) {
            fileDirectory.mkdirs()
        }
        try {
            var currentTime = Calendar.getInstance().getTimeInMillis().toString()
            currentTime += ".jpg"
            val file = File(fileDirectory, currentTime)
            // If two saves fall in the same millisecond, createNewFile returns false and the
            // stream below overwrites the existing file.
            file.createNewFile()
            val outputStream = FileOutputStream(file)
            outputStream.use { it.write(bytes.toByteArray()) }
            MediaScannerConnection.scanFile(
                this,
                arrayOf(
                    file.path
                ),
                arrayOf("image/jpeg"), null
            )
            return file.absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * The up arrow runs navigateBack, and the call still falls through to super, whose result is
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                navigateBack()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the coming-soon dialog whatever the action flag is.
     */
    override fun onFeatureUnavailable(action: Boolean) {
        MessageUtils.showMessageDialog(supportFragmentManager, getString(R.string.coming_soon))
    }
}
