/*
 * Shows the signed-in user's profile (avatar, mobile number, nickname) and lets the user replace
 * the avatar from the camera or the gallery. The screen first draws values cached in shared
 * preferences, then a pull-to-refresh request fetches fresh profile data and writes it back into
 * the same keys. A chosen photo goes through a permission check, an activity result, path
 * resolution and a 5 MB size check. It is then cropped to a small square JPEG and uploaded as a
 * multipart form. Static helpers let other screens read, set or clear the same cached keys without
 * this activity running.
 */
package com.lormevio.funds;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.busevents.NicknameChangedEvent;
import com.lormevio.data.GjjUserInfo;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.ChoosePhotoDialog;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the click listener for its own rows and the callback for ChoosePhotoDialog, so
 * every avatar flow starts in onClick and continues in choosePhotoCallBack.
 */
public class UserInfoActivity extends BaseActivity implements
		View.OnClickListener, ChoosePhotoDialog.ChoosePhotoInf {
	private final static String TAG = "UserInfoActivity";
	private final static boolean DEBUG = LormevioFund.GLOBAL_DEBUG;

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to tell a camera
	 * capture from a gallery pick.
	 */
	public static final int REQCODECAMERO = 0x000A;
	public static final int REQCODEPIC = 0x000B;

	private ChoosePhotoDialog mDialog;

	/**
	 * Used only by getCacheDirectory on builds older than FROYO, appended to the external storage
	 * root.
	 */
	private static final String DEFAULT_DIR = "/data/com.lormevio.funds/";
	/**
	 * Fixed camera output name, so each capture overwrites the previous one; onActivityResult
	 * looks for this same name when the camera returns no Intent data.
	 */
	private static final String IMGNAME = "photo366.jpg";
	/**
	 * Name of the upload JPEG in the app's internal cache dir, reused by every createThumbnail
	 * call.
	 */
	private static final String IMGNAME_THUNBNAIL = "photo366_thumbnail.jpg";

	private SimpleDraweeView mPhotoView;
	private TextView mNickNameTxt;
	private TextView mMobileNumberView;
	/**
	 * Path of the file to upload; set in onActivityResult just before setupImage, because
	 * changePhoto reads it rather than taking a parameter.
	 */
	private String mImagePath;

	/**
	 * Shared-preference keys; initUserInfo fills them from the server and clearUserCenterInfo
	 * empties all except the default-photo key.
	 */
	public static final String LOCAL_USER_INFO_PHOTO_KEY = "LOCAL_USER_INFO_PHOTO_KEY";
	public static final String LOCAL_USER_INFO_DEFAULT_PHOTO_KEY = "LOCAL_USER_INFO_DEFAULT_PHOTO_KEY";
	public static final String LOCAL_USER_INFO_ACTNAME_KEY = "LOCAL_USER_INFO_ACTNAME_KEY";
	public static final String LOCAL_USER_INFO_MOBILENO_KEY = "LOCAL_USER_INFO_MOBILENO_KEY";
	public static final String LOCAL_USER_NICKNAME = "LOCAL_USER_NICKNAME";

	private RefreshLayout mRefreshLayout;

	/**
	 * Request codes for runtime permission prompts, matched in onRequestPermissionsResult.
	 */
	private static final int MSG_REQUEST_PERMISSION = 100;
	private static final int MSG_REQUEST_EXTERNAL_PERMISSION = 101;

	/** 照片文件大小限制(单位：字节) */
	private static final long MAX_PHOTO_SIZE = 5242880; // 1024*1024*5

	/** 上传头像文件大小限制(单位：字节) */
	private static final int UPLOAD_FILE_SIZE_LIMIT = 204800;
	/** 上传头像边长限制(单位：像素) */
	private static final int UPLOAD_FILE_RESOLUTION_LIMIT = 200;

	/**
	 * Builds the views, then starts a refresh only when a network is reported, so an offline
	 * launch keeps the cached values on screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		initView();

		// swipe to refresh
		mRefreshLayout = (RefreshLayout) findViewById(R.id.usercenter_refresh_layout);
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh runs the same server fetch as the automatic refresh below.
				refreshUserInfo();
			}

		});
		if (isNetConneted())
			mRefreshLayout.autoRefresh();
	}

	/**
	 * Sets the placeholder before initUserInfo runs, so an empty or failed avatar URL still shows
	 * the per-user default image.
	 */
	private void initView() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.gjj_user_center_title));

		mDialog = new ChoosePhotoDialog(this, this);
		mPhotoView = (SimpleDraweeView)findViewById(R.id.usercenter_photo);

		String defaultImgName = Utility.getSpData(this, LOCAL_USER_INFO_DEFAULT_PHOTO_KEY);
		// getIdentifier resolves the stored name (for example "gjj_default_photo_3") to a drawable
		// resource id; it returns 0 when no such drawable exists.
		int imgId = getResources().getIdentifier(defaultImgName, "drawable", getPackageName());
		// 设置默认显示头像, 头像地址为空
		mPhotoView.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(this, imgId));

		mMobileNumberView = (TextView) findViewById(R.id.usercenter_mobilenumber);
		findViewById(R.id.usercenter_changeheadphoto).setOnClickListener(this);

		findViewById(R.id.usercenter_nickname_layout).setOnClickListener(this);
		mNickNameTxt = (TextView) findViewById(R.id.usercenter_nickname);

		initUserInfo(null, true);
	}

	/**
	 * Picks a default avatar once and keeps it: nextInt(6) gives 0..5, so the stored name ends in
	 * 1..6. Later calls find a non-empty value and leave it unchanged.
	 */
	public static void initDefaultHeadPhotoUrl(Context context) {
		String defaultUrl = Utility.getSpData(context, LOCAL_USER_INFO_DEFAULT_PHOTO_KEY, "");
		if (TextUtils.isEmpty(defaultUrl)) {
			int random = new Random().nextInt(6) + 1;
			Utility.setSpData(context, LOCAL_USER_INFO_DEFAULT_PHOTO_KEY, "gjj_default_photo_" + random);
		}
	}

	/**
	 * Offline, the refresh spinner is stopped immediately and nothing is fetched.
	 */
	private void refreshUserInfo() {
		if (!isNetConneted()) {
			mRefreshLayout.refreshComplete(null);
		} else {
			FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
			// Posts an empty form; result code 1 means success and the profile sits under the
			// "results" key of the response JSON.
			OkhttpUtils.postRequest(this, Config.URL_USER_INFO, formEncodingBuilder, new CyHttpInterface() {
				@Override
				public void postResult(RequestMsg result) {
					// Stops the spinner first, so it ends on success, parse failure and server
					// error alike.
					mRefreshLayout.refreshComplete(null);
					if (result.getCode() == 1) {
						if (result.getResult() != null) {
							try {
								JSONObject data = result.getResult().getJSONObject("results");
								GjjUserInfo info = new GjjUserInfo();
								info.fromJson(data);
								if (DEBUG) Log.i(TAG, data.toString());
								// Passing false makes initUserInfo both display the data and cache
								// it for the next offline start.
								initUserInfo(info, false);
							} catch (JSONException e) {
								Log.e(TAG, e.toString());
							}
						}
					} else {
						// Shows the server's description when it is present, otherwise a generic
						// error string.
						String errMsg = result.getDesc();
						if (!TextUtils.isEmpty(errMsg)) {
							showToast(errMsg);
						} else {
							showToast(getString(R.string.gjj_friendly_error_toast));
						}
					}
				}
			});
		}
	}

	/**
	 * With isLocal true, info is ignored and every value comes from preferences. With isLocal
	 * false and a non-null info, the server values are shown and then written to preferences. A
	 * null info with isLocal false does nothing.
	 */
	private void initUserInfo(GjjUserInfo info, boolean isLocal) {
		if (isLocal) {
			String iconUrl = Utility.getSpData(this, LOCAL_USER_INFO_PHOTO_KEY, "");
			if (!TextUtils.isEmpty(iconUrl)) {
				// fillUrl turns the stored icon value into a loadable URL; an empty value falls
				// through to the bundled default drawable.
				loadImage(mPhotoView, Utility.fillUrl(iconUrl));
			} else {
				String defaultImgName = Utility.getSpData(this, LOCAL_USER_INFO_DEFAULT_PHOTO_KEY);
				int imgId = getResources().getIdentifier(defaultImgName, "drawable", getPackageName());
				mPhotoView.setImageURI(Uri.parse("res://" + getPackageName() + "/" + imgId));
			}
			mMobileNumberView.setText(Utility.getSpData(this, LOCAL_USER_INFO_MOBILENO_KEY, ""));
			String nickname = Utility.getSpData(this, LOCAL_USER_NICKNAME, "");
			// A missing nickname is shown as "-" rather than an empty field.
			mNickNameTxt.setText(TextUtils.isEmpty(nickname) ? "-" : nickname);
		} else if (info != null) {
			if (!TextUtils.isEmpty(info.getCICON()))
				loadImage(mPhotoView, Utility.fillUrl(info.getCICON()));
			mMobileNumberView.setText(info.getCMOBILENO());
			mNickNameTxt.setText(info.getUserNickName());

			Utility.setSpData(this, LOCAL_USER_INFO_PHOTO_KEY, info.getCICON());
			Utility.setSpData(this, LOCAL_USER_INFO_ACTNAME_KEY, info.getCREALNAME());
			Utility.setSpData(this, LOCAL_USER_INFO_MOBILENO_KEY, info.getCMOBILENO());
			Utility.setSpData(this, LOCAL_USER_NICKNAME, info.getUserNickName());
		}
	}

	/**
	 * Does nothing when logged out or when no avatar URL has been cached, leaving the view's
	 * existing image.
	 */
	public static void setUserHeadPhotoFromLocal(Context context, SimpleDraweeView photoView) {
		if (Utility.isLogined(context)) {
			String iconUrl = Utility.getSpData(context, LOCAL_USER_INFO_PHOTO_KEY, "");
			if (!TextUtils.isEmpty(iconUrl)) {
				photoView.setImageURI(Uri.parse(Utility.fillUrl(iconUrl)));
			}
		}
	}

	/**
	 * Stores and shows the URL only for a logged-in user; otherwise both the cache and the view
	 * stay untouched.
	 */
	public static void saveUserHeadPhotoToLocal(Context context, SimpleDraweeView photoView, String photoUrl) {
		if (Utility.isLogined(context)) {
			Utility.setSpData(context, LOCAL_USER_INFO_PHOTO_KEY, photoUrl);
			photoView.setImageURI(Uri.parse(Utility.fillUrl(photoUrl)));
		}
	}

	/**
	 * Resets the four profile keys to empty; the default-photo key survives, so the same random
	 * default avatar is kept across sign-outs.
	 */
	public static void clearUserCenterInfo(Context context) {
		Utility.setSpData(context, LOCAL_USER_INFO_PHOTO_KEY, "");
		Utility.setSpData(context, LOCAL_USER_INFO_ACTNAME_KEY, "");
		Utility.setSpData(context, LOCAL_USER_INFO_MOBILENO_KEY, "");
		Utility.setSpData(context, LOCAL_USER_NICKNAME, "");
	}

	/**
	 * Returns an empty string when logged out, even if a number is still cached.
	 */
	public static String getUserMobileNo(Context context) {
		return Utility.isLogined(context) ? Utility.getSpData(context,
				LOCAL_USER_INFO_MOBILENO_KEY, "") : "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.usercenter_changeheadphoto:
				mDialog.showDialog();
				break;
			case R.id.usercenter_nickname_layout:
				// Opens the nickname editor with the cached name; the edited value comes back
				// through onChangeNickName, not through an activity result.
				UserNicknameActivity.startNicknamePage(this,
						Utility.getSpData(this, LOCAL_USER_NICKNAME, ""));
				break;
			default:
				break;
		}
	}

	/**
	 * Returns true only when CAMERA is already granted. Otherwise it returns false, after
	 * prompting unless the system says a rationale should be shown, in which case no prompt
	 * appears.
	 */
	private boolean checkCameraPermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(
					this, Manifest.permission.CAMERA)) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
						MSG_REQUEST_PERMISSION);
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Checks only WRITE_EXTERNAL_STORAGE but requests read and write together; returns true only
	 * when write is already granted.
	 */
	private boolean checkMediaPermission() {
		String[] PERMISSIONS_STORAGE = {
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE};
		int permission = ActivityCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE,
					MSG_REQUEST_EXTERNAL_PERMISSION);
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A camera grant is only logged, so the user has to pick the camera option again after
		// granting.
		if (requestCode == MSG_REQUEST_PERMISSION) {
			if (DEBUG)
				Log.i(TAG, "result:" + permissions + grantResults);
		} else if (requestCode == MSG_REQUEST_EXTERNAL_PERMISSION) {
			// The album opens only if every entry in grantResults is PERMISSION_GRANTED.
			boolean isGranted = true;
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					isGranted = false;
					break;
				}
			}
			if (isGranted) {
				openAlbumForPhoto(REQCODEPIC);
			}
		}
	}

	/**
	 * Receives the id of the option tapped in ChoosePhotoDialog; when permission is missing, the
	 * matching open call waits for the permission flow.
	 */
	@Override
	public void choosePhotoCallBack(int id) {
		switch (id) {
			case R.id.choose_photo_camero:
				if (checkCameraPermission()) {
					openCameraForPhoto(REQCODECAMERO);
				}
				break;
			case R.id.choose_photo_pic:
				if (checkMediaPermission()) {
					openAlbumForPhoto(REQCODEPIC);
				}
				break;
		}
	}

	/**
	 * Picks from the external image store; resolveActivity returning null means no app handles the
	 * pick, so a toast is shown instead of starting the activity.
	 */
	protected void openAlbumForPhoto(int code) {
		Intent i = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		i.setType("image/*");
		if (i.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(i, code);
		} else {
			showToast("手机中未安装相册应用");
		}
	}

	/**
	 * The result always arrives under REQCODECAMERO, whatever code is passed in.
	 */
	@SuppressLint("InlinedApi")
	protected void openCameraForPhoto(int code) {
		// 如果外存不可用
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			showToast("无法访问SD卡");
			return;
		}
		// The capture is written to a known file via EXTRA_OUTPUT, so onActivityResult can find it
		// even when the camera app returns no data.
		File outFile = new File(getCacheDirectory(), IMGNAME);
		Uri uri = Uri.fromFile(outFile);
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Asks the camera app to keep the file within the same 5 MB limit that onActivityResult
		// enforces for picked files.
		i.putExtra(MediaStore.EXTRA_SIZE_LIMIT, MAX_PHOTO_SIZE);
		if (i.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(i, REQCODECAMERO);
		} else {
			showToast("手机中未安装拍照应用.");
		}
	}

	/**
	 * On FROYO and later this returns the public DCIM directory without creating it; older builds
	 * use DEFAULT_DIR under external storage and create it when missing.
	 */
	@SuppressLint("NewApi")
	private File getCacheDirectory() {
		File appcacheDir;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			appcacheDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		} else {
			appcacheDir = new File(Environment.getExternalStorageDirectory()
					+ DEFAULT_DIR);
			if (!appcacheDir.exists())
				appcacheDir.mkdirs();
		}
		return appcacheDir;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQCODECAMERO:
					// A null Intent is the usual reply when EXTRA_OUTPUT was given, so the fixed
					// file is read from the capture directory instead.
					if (data == null) {
						// 照相成功但没有数据返回,试图在指定的目录中
						File mFile = new File(getCacheDirectory(), IMGNAME);
						if (mFile.exists()) {
							String imgFilePath = mFile.getAbsolutePath();
							String thumbnailPath = createThumbnail(imgFilePath,
									IMGNAME_THUNBNAIL, true);
							mImagePath = thumbnailPath;
							setupImage(thumbnailPath);
						} else {
							// 照相失败
							showToast("获取照片失败");
						}
						// Returning here skips the rest of the switch, with the same effect as the
						// break below.
						return;
					} else {
						Uri u = data.getData();
						if (u != null) {
							// A returned URI is resolved to a file path and size-checked exactly
							// like a gallery pick.
							String imgFilePath = getFilePathFromUri(u);
							if (imgFilePath != null) {
								File file = new File(imgFilePath);
								long length = file.length();
								if (length <= MAX_PHOTO_SIZE) {
									String thumbnailPath = createThumbnail(imgFilePath,
											IMGNAME_THUNBNAIL, true);
									mImagePath = thumbnailPath;
									setupImage(thumbnailPath);
								} else {
									showToast("图片尺寸不能超过5M");
								}
							} else {
								// 文件路径无法识别
								showToast("获取图片失败");
							}
						} else {
							showToast("获取照片失败");
						}
					}
					break;
				case REQCODEPIC:
					// Resolves the picked image to a real path; an unresolvable path shows a
					// toast, and a null URI is ignored without a message.
					Uri u = data.getData();
					if (u != null) {
						String imgFilePath = getFilePathFromUri(u);
						if (imgFilePath != null) {
							File file = new File(imgFilePath);
							long length = file.length();
							// Rejects files over 5242880 bytes before any decoding, which bounds
							// the memory createThumbnail can use.
							if (length <= MAX_PHOTO_SIZE) {
								String thumbnailPath = createThumbnail(imgFilePath,
										IMGNAME_THUNBNAIL, true);
								mImagePath = thumbnailPath;
								setupImage(thumbnailPath);
							} else {
								showToast("图片尺寸不能超过5M");
							}
						} else {
							// 文件路径无法识别
							showToast("获取图片失败");
						}
					}
					break;
			}
		}
	}

	/**
	 * Evicts the file URI from Fresco's cache because the thumbnail name is reused; without that,
	 * the previous cached avatar could be shown. The upload then starts.
	 */
	private void setupImage(String path) {
		Fresco.getImagePipeline().evictFromCache(Uri.fromFile(new File(path)));
		mPhotoView.setImageURI(Uri.fromFile(new File(path)));
		changePhoto();
	}

	private String getFilePathFromUri(Uri u) {
		String filepath = null;
		if (u.toString().startsWith("file:///")) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(u.getPath(), options);
				filepath = u.getPath();
			} catch (Exception e) {
				showToast("无法读取该文件夹图片，请选择其他图片");
			}
		} else {
			String[] mProjection = {MediaStore.Images.ImageColumns.DATA};
			Cursor c = getContentResolver().query(u, mProjection, null, null,
					null);
			if (c != null && c.moveToFirst()) {
				int columnIndex = c
						.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
				filepath = c.getString(columnIndex);
			}
			if (c != null) {
				c.close();
			}
		}
		return filepath;
	}

	/**
	 * Returns a path to a JPEG for upload: the input path itself when the file is at most 200 KB
	 * (204800 bytes), when the output file can't be opened or written, or when the bounds decode
	 * gives a zero width or height. Otherwise it returns the cache file named imgName, which is
	 * overwritten on every call.
	 */
	private String createThumbnail(String imgPath, String imgName,
	                               boolean performBitmapProcess) {
		// Files of 204800 bytes or less are returned unchanged with no decoding.
		long length = (new File(imgPath).length());
		if (length > UPLOAD_FILE_SIZE_LIMIT) {


			File thumbnailPath = new File(getCacheDir(), imgName);
			OutputStream fos = null;
			try {
				// The output file is opened before decoding, so a failure returns the original
				// path without doing any image work.
				fos = new FileOutputStream(thumbnailPath);
			} catch (FileNotFoundException e) {
				// 创建文件输出流失败,采用原图
				Log.e(TAG, "createThumbnail FileOutputStream failed!");
				return imgPath;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// A bounds-only decode fills outWidth and outHeight without pixel memory; zero in
			// either means the file could not be decoded.
			Bitmap pixBitmap = BitmapFactory.decodeFile(imgPath, opts);
			if (opts.outWidth == 0 || opts.outHeight == 0) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return imgPath;
			}
			int originalWidth = opts.outWidth;
			int originalHeight = opts.outHeight;
			int outWidth = originalWidth;
			int outHeight = originalHeight;
			// Both sides become the shorter edge, so the divisor is sized for the square crop.
			// Example: 4000x3000 gives 3000x3000.
			if (originalWidth > originalHeight) {
				outWidth = originalHeight;
			} else {
				outHeight = originalWidth;
			}

			// Divisor is the ceiling of edge over 200; for 3000 that is ceil(15.0) = 15.
			// BitmapFactory may round inSampleSize down to a power of two, so this decode gives
			// about 500x375.
			int scaleDivisor = (int) Math.max(Math.ceil(1.0f * outWidth
							/ UPLOAD_FILE_RESOLUTION_LIMIT),
					Math.ceil(1.0f * outHeight / UPLOAD_FILE_RESOLUTION_LIMIT));
			opts.inSampleSize = scaleDivisor;
			opts.inJustDecodeBounds = false;
			pixBitmap = BitmapFactory.decodeFile(imgPath, opts);

			// Crops to a centered square; for 500x375 the result is 374x374.
			Bitmap newBitmap = centerSquareScaleBitmap(pixBitmap);

			// 处理图片倾斜问题
			if (performBitmapProcess) {
				// Applies the EXIF rotation from the original file, because the re-encoded JPEG
				// carries no orientation tag.
				int readPictureDegree = readPictureDegree(imgPath);
				newBitmap = rotaingImageView(readPictureDegree, newBitmap);
			}

			// Starts at full quality and drops 10 points per pass until the encoded bytes are at
			// most 204800, reusing baos after each reset.
			int quality = 100;
			newBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 压缩图片
			// 按quality%压缩，把压缩后的数据存放到baos中
			int baosLength = baos.toByteArray().length;
			while (baosLength > UPLOAD_FILE_SIZE_LIMIT) { // 循环判断如果压缩后图片是否大于*kb,大于继续压缩
				quality -= 10;// 每次都减少10
				baos.reset();// 重置baos即清空baos
				newBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				baosLength = baos.toByteArray().length;
			}

			try {
				fos.write(baos.toByteArray());
				fos.flush();
				// 写入失败时采用原图
				imgPath = thumbnailPath.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Recycles the final bitmap once its bytes are encoded; only the file path is
			// returned.
			newBitmap.recycle();
		}
		return imgPath;
	}

	/**
	 * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees. Mirrored or unknown values, a
	 * missing tag, and an unreadable file all yield 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;

				default:
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Returns null for a null bitmap; otherwise a new bitmap drawn through a rotation matrix,
	 * filtered because the last argument is true.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * Shows a progress dialog and uploads mImagePath as the "icon" part with type image/jpeg; it
	 * reads the field, so it must run after mImagePath is set.
	 */
	private void changePhoto() {
		showDialog();
		MultipartBuilder body = new MultipartBuilder();
		body.addFormDataPart("icon", mImagePath, RequestBody.create(
				MediaType.parse("image/jpeg"), new File(mImagePath)));

		OkhttpUtils.postFileRequest(getApplicationContext(),
				Config.URL_UPLOAD_ICON, body, new CyHttpInterface() {
					@Override
					public void postResult(RequestMsg result) {
						// Dismisses the dialog before branching, so it closes on success and on
						// failure.
						dismissDialog();
						if (result.getCode() == 1) {
							showToast("头像上传成功!");
							// On success a local broadcast tells the home screen to refresh; the
							// cached photo URL is not changed here.
							LocalBroadcastManager.getInstance(UserInfoActivity.this)
									.sendBroadcast(new Intent(FundMainFragment.HOME_REFRESH_BCAST));
						} else {
							String errMsg = result.getDesc();
							if (!TextUtils.isEmpty(errMsg)) {
								showToast(errMsg);
							} else {
								showToast(getString(R.string.gjj_friendly_error_toast));
							}
						}
					}
				});
	}

	private void loadImage(ImageView imageView, String url) {
		imageView.setImageURI(Uri.parse(url));
	}

	/**
	 * Scales the bitmap so its shorter side equals edgeLength, then crops the center square.
	 * Example 200x150: edgeLength 149, longerEdge 149*200/150 = 198, scaled to 198x149, crop from
	 * x = (198-149)/2 = 24, y = 0, giving 149x149. Null input or a failed scale or crop returns
	 * null.
	 */
	private Bitmap centerSquareScaleBitmap(Bitmap bitmap) {

		if (bitmap == null) {
			return null;
		}

		int widthOrg = bitmap.getWidth();
		int heightOrg = bitmap.getHeight();

		int edgeLength = Math.min(widthOrg, heightOrg) - 1;
		if (widthOrg <= edgeLength || heightOrg <= edgeLength) {
			return bitmap;
		}

		// Integer math keeps the aspect ratio; the division truncates, so the longer side may be
		// up to one pixel short.
		int longerEdge = edgeLength * Math.max(widthOrg, heightOrg)
				/ Math.min(widthOrg, heightOrg);
		int scaledWidth = widthOrg > heightOrg ? longerEdge : edgeLength;
		int scaledHeight = widthOrg > heightOrg ? edgeLength : longerEdge;

		Bitmap scaledBitmap;
		try {
			scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth,
					scaledHeight, true);
		} catch (Exception e) {
			return null;
		}
		// 按中心裁剪为方形图片
		Bitmap resizedBitmap;
		int xTopLeft = (scaledWidth - edgeLength) / 2;
		int yTopLeft = (scaledHeight - edgeLength) / 2;

		try {
			resizedBitmap = Bitmap.createBitmap(scaledBitmap, xTopLeft,
					yTopLeft, edgeLength, edgeLength);
			// Only the intermediate scaled bitmap is recycled; the input bitmap stays with the
			// caller.
			scaledBitmap.recycle();
		} catch (Exception e) {
			return null;
		}
		return resizedBitmap;

	}

	/**
	 * Otto event handler: stores the new nickname in the same preference key initUserInfo reads,
	 * then updates the label, so a later local load shows the edited value.
	 */
	@Subscribe
	public void onChangeNickName(NicknameChangedEvent nicknameChangedEvent) {
		Utility.setSpData(this, LOCAL_USER_NICKNAME, nicknameChangedEvent.getNewName());
		mNickNameTxt.setText(nicknameChangedEvent.getNewName());
	}
}
