/*
 * Lets the user view and replace an avatar or device picture. The image passed in is shown in a
 * square view; the menu button asks for permissions and opens a picker. A chosen photo goes
 * through the camera or album, then the system crop, then upload. The uploaded URL is saved
 * through PersonalViewModel for type 1 or DeviceViewModel for type 2, or posted on the event bus
 * for type 3. initSubscribe observes both view models' results and closes the screen on success,
 * while the photo file and crop Uri live in the companion object between activity results.
 */
package com.obmerix.commonui.personal

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.permissionx.guolindev.PermissionX
import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.home.viewmodel.DeviceViewModel
import com.obmerix.commonui.personal.viewmodel.PersonalViewModel
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.dialog.CameraWindow
import com.obmerix.commonutils.dialog.PromptDialog
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.network.CameraResult
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.ImageUploadUtils
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.OnCameraListener
import com.obmerix.commonutils.utils.PublicUtils
import java.io.File
import kotlinx.android.synthetic.main.activity_modify_avatar.*

/**
 * <pre>
 *     desc   ：修改头像
 * </pre>
 */
class ModifyAvatarActivity : BaseActivity() {

    // Lazy, so each view model is only created on first use, after the activity exists; both use
    // the same ViewModelFactory(this).
    private val personalViewModel: PersonalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this)).get(PersonalViewModel::class.java)
    }

    private val deviceViewModel: DeviceViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this)).get(DeviceViewModel::class.java)
    }

    // Path or URL from the intent; when empty, initData loads nothing, so an upload failure leaves
    // the view blank.
    private var avatar = ""

    // Device identifier sent with every modifyDeviceInfo call; start defaults it to an empty
    // string.
    private var mac = ""

    // 1：用户信息  2：设备信息 3:添加用户信息
    private var type = -1

    companion object {

        /**
         * These request codes tell onActivityResult which of the camera, album and crop steps has
         * returned.
         */
        private const val CAMERA = 100
        private const val PHOTO_ALBUM = 101
        private const val TAILOR = 102
        /**
         * Companion fields outlive any single activity instance: the photo file is set before the
         * camera opens and read back on the CAMERA result, and the crop Uri is set when cropping
         * starts and read on the TAILOR result.
         */
        private var inputPhotoFile: File? = null
        private var tailorUri: Uri? = null

        /**
         * avatar 头像path
         * type 1:个人信息 2:设备信息
         */
        fun start(context: Context, avatar: String, type: Int, mac: String = "") {
            val intent = Intent(context, ModifyAvatarActivity::class.java)
            intent.putExtra("avatar", avatar)
            intent.putExtra("type", type)
            intent.putExtra("mac", mac)
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId(): Int = R.layout.activity_modify_avatar

    override fun init() {
        avatar = intent.getStringExtra("avatar") ?: ""
        mac = intent.getStringExtra("mac") ?: ""
        // Falls back to 1 when the extra is missing, so the -1 initial value is replaced on every
        // launch.
        type = intent.getIntExtra("type", 1)
    }

    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        backImg.setImageResource(R.drawable.back_white)
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
        // Types 1 and 3 get the avatar title; 2 and any other value get the device picture title.
        titleTv.text = when (type) {
            1, 3 -> getString(R.string.log_in_register_avatar)
            else -> getString(R.string.public_module_device_picture)
        }
        titleTv.setTextColor(ContextCompat.getColor(this, R.color.white))

        baseMenuView.visibility = View.VISIBLE
        menuImg.setImageResource(R.drawable.more_img)

        // Width and height are both set to the screen width, so the preview area is a full-width
        // square.
        val screenWidth = PublicUtils.getScreenWidth(this)
        avatar_img.layoutParams.width = screenWidth
        avatar_img.layoutParams.height = screenWidth
        avatar_img.requestLayout()
        avatar_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
    }

    override fun initData() {
        if (!TextUtils.isEmpty(avatar)) {
            // 加载图片
            Glide.with(this).load(avatar).into(avatar_img)
        }
    }

    override fun initListener() {
        baseMenuView.setOnClickListener {
            // Permissions are requested on every menu tap; the picker opens only when all are
            // granted, otherwise a prompt lists the denied ones and both of its callbacks are
            // empty.
            PermissionX.init(this).permissions(PublicUtils.getPhotographPermission()).request { allGranted, _, deniedList ->
                if (allGranted) {
                    showSelectorPopup()
                } else {
                    val dialog = PromptDialog(this)
                    dialog.setTitle(getString(R.string.public_module_hint))
                    dialog.setContent(String.format(getString(R.string.public_module_denied_permissions_des),
                        PublicUtils.getDeniedPermissionsStr(this, deniedList)))
                    dialog.isShowCancel(true)
                    dialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                        override fun onCancel() {
                        }

                        override fun onConfirm() {}
                    })
                    dialog.show()
                }
            }
        }
    }

    private fun showSelectorPopup() {
        val window = CameraWindow(this, false, type != 3, object : CameraWindow.CameraWindowCall {
            override fun windowCall(type: Int) {
                when (type) {
                    0 -> {
                        /**
                         * 需要SD卡
                         */
                        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                            inputPhotoFile = PublicUtils.startCameraPicCut(this@ModifyAvatarActivity, CAMERA)
                        } else {
                            Kit.showErrorToast("no SD card")
                            return
                        }
                    }
                    1 -> {
                        /**
                         * 从相册中去获取
                         */
                        PublicUtils.startImageCapture(this@ModifyAvatarActivity, PHOTO_ALBUM)
                    }
                    // Option 3 sends a modify request with empty fields and a fixed last argument
                    // instead of an uploaded URL; for type 3 neither branch matches, so nothing
                    // happens.
                    3 -> {
                        when (this@ModifyAvatarActivity.type) {
                            1 -> {
                                personalViewModel.modifyUserInfo("", "",
                                    ""
                                    , "", "",
                                    "",
                                    "6")
                            }
                            2 -> {
                                deviceViewModel.modifyDeviceInfo(mac,
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "2")
                            }
                        }
                    }
                }
            }
        })
        window.showAtLocation(baseMenuView, Gravity.BOTTOM, 0, 0)
    }

    //进行系统裁剪
    @SuppressLint("UnsupportedChromeOsCameraSystemFeature")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 拍照
        if (requestCode == CAMERA && resultCode == Activity.RESULT_OK) {

            // If no photo file was recorded, the camera result is ignored and no crop starts.
            val photoFile = inputPhotoFile ?: return
            // The authority is the package name plus ".provider"; FileProvider throws if no
            // provider with that authority is declared.
            val uri = FileProvider.getUriForFile(
                this, "$packageName.provider", photoFile)

            tailorUri = PublicUtils.startPhotoZoom(this@ModifyAvatarActivity, uri, TAILOR)
        } else if (requestCode == PHOTO_ALBUM && resultCode == Activity.RESULT_OK && data != null) {
            tailorUri = PublicUtils.startPhotoZoom(this@ModifyAvatarActivity, data.data!!, TAILOR)
        } else if (requestCode == TAILOR && resultCode == Activity.RESULT_OK) {
            PublicUtils.getPhotoZoomResult(this@ModifyAvatarActivity, tailorUri, object : OnCameraListener {
                override fun success(result: CameraResult) {
                    // The view is only touched on the UI thread; a null bitmap skips both the
                    // preview and the upload, while a null path becomes an empty string.
                    runOnUiThread { setImage(result.path ?: "", result.bitmap ?: return@runOnUiThread) }
                }
            })
        }
    }

    // 设置头像
    private fun setImage(path: String, bitmap: Bitmap) {
        // The new image is shown before the upload finishes; uploadFail clears it and reloads the
        // original avatar.
        avatar_img.setImageBitmap(bitmap)
        uploading(path)
    }

    //  图片上传
    private fun uploading(imagePath: String) {
        ImageUploadUtils(this, "ModifyAvatarActivity").imageUpload(imagePath, object : ImageUploadUtils.UploadSingleCallBack {
            override fun uploadSuccess(imageUrl: String?) {
                // Unlike uploadFail, this callback does not switch to the UI thread; type 3 posts
                // the URL for the registration flow and closes without calling any view model.
                when (type) {
                    1 -> personalViewModel.modifyUserInfo("", "",
                        ""
                        , "", "",
                        imageUrl ?: "",
                        "")
                    2 -> deviceViewModel.modifyDeviceInfo(mac, "",
                        "",
                        "", "",
                        "",
                        "",
                        imageUrl ?: "",
                        "")
                    3 -> {
                        BusUtils.post(CommonEvent(CommonEvent.REGISTER_PERSONAL_AVATAR, imageUrl))
                        finish()
                    }
                }

            }

            // Reverts the preview: clearing it first means that, if avatar is empty, initData
            // loads nothing and the view stays blank.
            override fun uploadFail() {
                runOnUiThread {
                    avatar_img.setImageDrawable(null)
                    initData()
                    Kit.showErrorToast(R.string.public_module_fail_to_edit)
                }
            }
        }).oss()
    }


    override fun initSubscribe() {
        //设置个人信息
        personalViewModel.modifyUserInfoResult.observe(this, Observer { result ->
            val data = result ?: return@Observer
            // Error and success are checked independently, so a result carrying both shows the
            // error toast and still closes the screen.
            data.error?.let { Kit.showErrorToast(it) }
            data.success?.let {
                Kit.showSuccessToast(R.string.personal_center_my_profile_successfully_modified)
                BusUtils.post(CommonEvent(CommonEvent.MODIFY_PERSONAL_INFO, null))
                finish()
            }
        })

        //设置设备信息
        deviceViewModel.modifyDeviceInfoResult.observe(this, Observer { result ->
            val data = result ?: return@Observer
            data.error?.let { Kit.showErrorToast(it) }
            data.success?.let {
                // Here finish comes before the toast and bus post, the reverse of the user branch;
                // both still run because finish only schedules the close.
                finish()
                Kit.showSuccessToast(R.string.personal_center_my_profile_successfully_modified)
                BusUtils.post(CommonEvent(CommonEvent.REFRESH_DEVICE, null))
            }
        })
    }
}
