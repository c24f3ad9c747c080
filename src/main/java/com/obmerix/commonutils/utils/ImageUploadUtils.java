/*
 * Uploads one local image or a list of images to the app server, Alibaba OSS or Amazon S3, and
 * reports the resulting URLs through callbacks. A caller first picks the mode with imageUpload or
 * imageListUpload, which store the path or list, the callback and UPLOAD_TYPE, and then starts the
 * upload with service, oss, s3 or upload. A request dialog is shown at the start and dismissed by
 * whichever completion or failure path finishes the job. In a batch every entry's local path is
 * replaced in place by its URL, and completion is detected by a counter for the server and by
 * checking every entry for "http" for OSS and S3.
 */
package com.obmerix.commonutils.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.obmerix.commonutils.dialog.RequestDialog;
import com.obmerix.commonutils.network.BaseApi;
import com.obmerix.commonutils.network.ExceptionHandler;
import com.obmerix.commonutils.network.MyCallBack;
import com.obmerix.commonutils.network.RetrofitHttp;
import com.obmerix.commonutils.network.bean.ImageBean;

import java.io.File;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadUtils {

    private Activity mContext;
    private String TAG;
    private String imagePath;
    private List<ImageBean> list;
    private UploadSingleCallBack uploadSingleCallBack;
    private UploadMultipleCallBack uploadMultipleCallBack;
    private int uploadedCount;
    /**
     * These values equal the type strings that service and the server batch pass to requestUpload.
     */
    public static final String REPORT = "3";
    public static final String AVATAR = "2";

    public ImageUploadUtils(Activity mContext, String TAG) {
        this.TAG = TAG;
        this.mContext = mContext;
    }

    /**
     * SINGLE_UPLOAD and MULTIPLE_UPLOAD are values of UPLOAD_TYPE, while SERVICE, S3 and OSS
     * choose the backend in uploadingImg.
     */
    private static final int SINGLE_UPLOAD = 0;
    private static final int MULTIPLE_UPLOAD = 1;
    private static final int SERVICE = 3;
    private static final int S3 = 4;
    private static final int OSS = 5;

    /**
     * Any value other than SINGLE_UPLOAD, including the initial -1, takes the batch path, so one
     * of the two setters must be called before starting.
     */
    private int UPLOAD_TYPE = -1;//是单文件上传还是多文件上传

    /**
     * Returns this so the call can be chained with a starter, for example imageUpload(path,
     * cb).oss().
     */
    public ImageUploadUtils imageUpload(String path, UploadSingleCallBack uploadSingleCallBack) {
        this.uploadSingleCallBack = uploadSingleCallBack;
        this.imagePath = path;
        UPLOAD_TYPE = SINGLE_UPLOAD;
        return this;
    }

    public ImageUploadUtils imageListUpload(List<ImageBean> list, UploadMultipleCallBack uploadMultipleCallBack) {
        this.uploadMultipleCallBack = uploadMultipleCallBack;
        this.list = list;
        UPLOAD_TYPE = MULTIPLE_UPLOAD;
        return this;
    }

    /**
     * A single file is sent with type "2" and index 0, which the single branch of the response
     * handler does not read.
     */
    public void service() {
        RequestDialog.Companion.show(mContext);
        if (UPLOAD_TYPE == SINGLE_UPLOAD) {
            requestUpload(imagePath, "2", 0);
        } else {
            batchUpload(list, SERVICE);
        }
    }

    /**
     * Same as s3.
     */
    public void upload() {
        s3();
    }

    public void oss() {
        RequestDialog.Companion.show(mContext);
        if (UPLOAD_TYPE == SINGLE_UPLOAD) {
            ossUpLoad(imagePath);
        } else {
            batchUpload(list, OSS);
        }
    }

    public void s3() {
        RequestDialog.Companion.show(mContext);
        if (UPLOAD_TYPE == SINGLE_UPLOAD) {
            // The path goes to the constructor to fix the object key and suffix, and again to
            // execute, where doInBackground reads it as urls[0].
            new S3Example(imagePath).execute(imagePath);
        } else {
            //通过循环
            batchUpload(list, S3);
        }
    }

    /**
     * 批量上传
     *
     * @param list 数据
     * @param type 上传方式
     */
    private void batchUpload(List<ImageBean> list, int type) {
        // The counter is reset so a second batch on the same instance counts from zero; only the
        // server path reads it.
        uploadedCount = 0;
        // All uploads start at once without waiting for each other, so their responses can arrive
        // in any order.
        for (int i = 0; i < list.size(); i++) {
            uploadingImg(list.get(i).getImageUrls(), i, type);
        }
    }

    /**
     * 上传图片
     *
     * @param imgPath 路径
     * @param index   当前索引
     * @param type    3：服务器 4：亚马逊 5：阿里
     */
    private synchronized void uploadingImg(String imgPath, int index, int type) {
        if (type == SERVICE) {
            requestUpload(imgPath, "3", index);
        } else if (type == OSS) {
            ossUpLoad(imgPath);
        } else {
            new S3Example(imgPath).execute(imgPath);
        }
    }

    /**
     * 向服务器上传图片
     *
     * @param imgPath 路径
     * @param type    上传类型
     * @param index   索引
     */
    private void requestUpload(String imgPath, String type, int index) {
        File file = new File(imgPath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        BaseApi baseApi = RetrofitHttp.INSTANCE.getRetrofit(0).create(BaseApi.class);

        // The request carries the type string, the token stored under "sp_token" and the file as a
        // multipart part named "file".
        baseApi.uploadImage(type, SpUtils.INSTANCE.getStringSp("sp_token"), body).enqueue(
                new MyCallBack(mContext) {
                    @Override
                    public void onSuccessful(JSONObject object) {
                        LogUtils.INSTANCE.i(TAG, "onSuccessful: ----------上传服务器ok---------：" + object.toString());
                        try {
                            int code = object.getInt("code");
                            // On code 200, "data" holds the uploaded file's URL.
                            if (code == 200) {
                                String data = object.getString("data");
                                if (UPLOAD_TYPE == SINGLE_UPLOAD) {
                                    RequestDialog.Companion.dismiss(mContext);
                                    uploadSingleCallBack.uploadSuccess(data);
                                } else {//多图上传
                                    // The index captured at dispatch picks the entry, so results
                                    // land in the right slot whatever order they return in.
                                    list.get(index).setImageUrls(data);
                                    // For a server batch, success is signalled when the responses
                                    // for all entries have arrived.
                                    if (++uploadedCount == list.size()) {
                                        RequestDialog.Companion.dismiss(mContext);
                                        uploadMultipleCallBack.uploadSuccess(list);
                                    }
                                }
                            } else {
                                // Other codes are passed to ExceptionHandler with the code and
                                // this instance's tag.
                                ExceptionHandler.INSTANCE.onFailure(mContext, code, TAG);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }.isShow(false, true));
    }

    /**
     * 阿里云上传
     *
     * @param imgPath 路径
     */
    private void ossUpLoad(final String imgPath) {
        LogUtils.INSTANCE.i(TAG, " ----------开始上传---------" + imgPath + "-----------" + Environment.getExternalStorageDirectory());
        // Any path containing ".mp4", such as "/x/clip.mp4", is stored as an .mp4 object; every
        // other path is stored as .jpg.
        final String suffix = imgPath.contains(".mp4") ? ".mp4" : ".jpg";
        // A random uppercase UUID names the object, so uploads of files with the same local name
        // do not overwrite each other.
        final String uuid = UUID.randomUUID().toString().toUpperCase();
        //构造上传请求，指定Bucket名字、上传到OSS的文件名和本地文件路径
        final PutObjectRequest put = new PutObjectRequest("sample-bucket", uuid + suffix, imgPath);
        // The OSS client is obtained asynchronously, and the put starts only once it is available.
        PublicUtils.INSTANCE.getOss(mContext, new OnInitOssListener() {
            @Override
            public void success(OSS oss) {
                oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(final PutObjectRequest request, PutObjectResult result) {
                        // Only status 200 continues to the success handling.
                        if (result.getStatusCode() == 200) {
                            // The returned URL is the API base plus "login/oss?url=" plus the
                            // object key, for example base + "login/oss?url=" + "ABC….jpg".
                            String extra = Configuration.getApiBase() + "login/oss?url=";
                            // Running on the UI thread serializes batch completions, so
                            // setUploadCallPath and isUploadCompleted never interleave on the
                            // shared list.
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String filePathURL = extra + uuid + suffix;
                                    LogUtils.INSTANCE.i(TAG, "onSuccess: ----------上传阿里云ok---------" + filePathURL + "---------" + request.getUploadFilePath());
                                    if (UPLOAD_TYPE == SINGLE_UPLOAD) {
                                        RequestDialog.Companion.dismiss(mContext);
                                        uploadSingleCallBack.uploadSuccess(filePathURL);
                                    } else {
                                        // The request's local file path identifies which list
                                        // entry receives this URL.
                                        setUploadCallPath(request.getUploadFilePath(), filePathURL);
                                        if (isUploadCompleted()) {
                                            RequestDialog.Companion.dismiss(mContext);
                                            uploadMultipleCallBack.uploadSuccess(list);
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        // Failure dismisses the dialog, logs and invokes the fail callback.
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadFailed();
                            }
                        });
                        // 请求异常
                        if (clientExcepion != null) {
                            // 本地异常如网络异常等
                            clientExcepion.printStackTrace();
                        }
                        if (serviceException != null) {
                            // 服务异常
                            Log.e("ErrorCode", serviceException.getErrorCode());
                            Log.e("RequestId", serviceException.getRequestId());
                            Log.e("HostId", serviceException.getHostId());
                            Log.e("RawMessage", serviceException.getRawMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Dismisses the dialog and tells the single or multiple upload callback that the upload failed.
     */
    private void uploadFailed() {
        RequestDialog.Companion.dismiss(mContext);
        if (UPLOAD_TYPE == SINGLE_UPLOAD) {
            uploadSingleCallBack.uploadFail();
        } else {
            uploadMultipleCallBack.uploadFail();
        }
    }

    /**
     * 为上传回调添加请求回执
     *
     * @param path 上传的路径
     * @param url  回调地址
     */
    private void setUploadCallPath(String path, String url) {
        // The suffix keeps the leading slash. For example "/sdcard/a/img1.jpg" gives "/img1.jpg",
        // which avoids matching a longer name such as "xximg1.jpg".
        String uploadFilePathSuffix = path.substring(path.lastIndexOf("/"));
        for (ImageBean imageBean : list) {
            // Replaced entries hold UUID-named URLs and normally stop matching, so two entries
            // with the same file name are filled one after the other.
            if (imageBean.getImageUrls().contains(uploadFilePathSuffix)) {
                imageBean.setImageUrls(url);
                return;
            }
        }
    }

    /**
     * 判断是否已经上传完毕
     *
     * @return boolean
     */
    private boolean isUploadCompleted() {
        for (ImageBean imageBean : list) {
            // An entry counts as done once its value contains "http", which the stored URLs do and
            // local paths normally do not.
            if (!imageBean.getImageUrls().contains("http")) {
                return false;
            }
        }
        return true;
    }

    /**
     * One task per file. The constructor fixes the key and suffix so that the upload in
     * doInBackground and the URL built in onPostExecute agree.
     */
    private class S3Example extends AsyncTask<String, Void, String> {
        String uuid = "";
        String suffix = "";

        public S3Example(String imgPath) {
            suffix = imgPath.contains(".mp4") ? ".mp4" : ".jpg";
            uuid = UUID.randomUUID().toString().toUpperCase();
        }

        protected String doInBackground(String... urls) {
            File file = new File(urls[0]);
            com.amazonaws.services.s3.model.PutObjectRequest putObjectRequest = null;
            putObjectRequest = new com.amazonaws.services.s3.model.PutObjectRequest("sample-share-image", uuid + suffix, file);
            ClientConfiguration config = new ClientConfiguration();
            config.setConnectionTimeout(60 * 1000);//1分钟超时
            config.setSocketTimeout(60 * 1000);//1分钟超时
            config.setMaxConnections(5);//最大并发数
            config.setMaxErrorRetry(2);//错误重试次数
            // A new client is built for each upload, with credentials read from Configuration.
            AmazonS3Client s3 = new AmazonS3Client(new BasicAWSCredentials(Configuration.S3_ACCESS_KEY, Configuration.S3_SECRET_KEY), config);
            // putObject blocks on the background thread. An exception from it yields null.
            try {
                s3.putObject(putObjectRequest);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return null;
            }
            // The local path is returned so onPostExecute can find the matching list entry; null
            // marks a failed upload.
            return urls[0];
        }

        /**
         * AsyncTask runs this on the UI thread, so batch completions here are also serialized.
         */
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            if (path == null) {
                uploadFailed();
                return;
            }
            // The URL is built from a fixed host and the object key rather than taken from the S3
            // response.
            String url = "https://sample-share-image.example/" + uuid + suffix;
            LogUtils.INSTANCE.i(TAG, "onPostExecute: ----------上传亚马逊ok---------" + url);
            if (UPLOAD_TYPE == SINGLE_UPLOAD) {
                RequestDialog.Companion.dismiss(mContext);
                uploadSingleCallBack.uploadSuccess(url);
            } else {
                setUploadCallPath(path, url);
                if (isUploadCompleted()) {
                    RequestDialog.Companion.dismiss(mContext);
                    uploadMultipleCallBack.uploadSuccess(list);
                }
            }
        }
    }

    public interface UploadSingleCallBack {
        public void uploadSuccess(String url);

        public void uploadFail();
    }

    public interface UploadMultipleCallBack {
        public void uploadSuccess(List<ImageBean> list);

        public void uploadFail();
    }

}
