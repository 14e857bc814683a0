/*
 * Edits the logged-in user's nickname, description and avatar, then submits them through
 * UpdateProfileTask. The avatar comes from a context menu: a cropped gallery pick is written
 * straight to endimage.jpg on external storage. A camera shot goes to camera.jpg, is cropped, and
 * the returned bitmap is written into endimage.jpg. headChanged records that endimage.jpg holds a
 * new avatar, and only then is its path sent on save. On success the returned fields go into the
 * cached login user and preferences, both image files are deleted and the screen closes.
 */
package cn.jalmetia.mcity.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.User;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.tasks.UpdateProfileTask;
import cn.jalmetia.mcity.utils.Mcity;
import cn.jalmetia.mcity.utils.PrefHelper;
import cn.jalmetia.mcity.widget.TitleButtonView;

import com.github.droidfu.widgets.WebImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ModifyInformationActivity extends BetterMcityDefaultActivity implements View.OnClickListener, View.OnCreateContextMenuListener {
	private static final CharSequence TAG = ModifyInformationActivity.class.getSimpleName();
	// 上传头像图片路径
	private static final String PATH = Environment.getExternalStorageDirectory().getPath();
	// 临时头像图片
	private static final String FILE_NAME = "camera.jpg";
	// 最终头像图片
	private static final String FINAL_FILE_NAME = "endimage.jpg";

	private WebImageView myPhoto;
	private EditText nicknameEdit, introductEdit;

	/**
	 * Set only from the server reply in afterUpdateProfileTask; init uses its own local of the
	 * same name.
	 */
	private User user;

	// 上部title
	private TextView title;

	// 左侧按钮
	private TitleButtonView leftBtn;
	// 右侧按钮
	private TitleButtonView rightBtn;

	// 修改头像布局
	private View modifyPhotoView;

	// 提交Dialog
	private ProgressDialog submitDialog;
	private String nickName;
	private String desc;
	/**
	 * Stays false until a crop result has been shown, so an untouched avatar is never uploaded.
	 */
	private boolean headChanged;
	private String tel;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_information);
		init();
	}

	public void init() {

		// Needs a logged-in user; its fields pre-fill the editors.
		User user = getMcityApplication().getLoginUser();
		myPhoto = (WebImageView) findViewById(R.id.user_photo_id);
		myPhoto.setImageUrl(user.getHead());
		myPhoto.loadImage();
		modifyPhotoView = findViewById(R.id.modify_photo_layout);

		nicknameEdit = (EditText) findViewById(R.id.nickname_field);
		nicknameEdit.setText(user.getNickName());
		introductEdit = (EditText) findViewById(R.id.introduct_field);
		introductEdit.setText(user.getDesc());
		title = (TextView) findViewById(R.id.base_title_tv);
		title.setText("修改信息");
		leftBtn = (TitleButtonView) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageResource(R.drawable.icon_back);
		rightBtn = (TitleButtonView) findViewById(R.id.rightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("保 存");
		// A tap on the photo area opens the same context menu a long press would.
		modifyPhotoView.setOnClickListener(this);
		modifyPhotoView.setOnCreateContextMenuListener(this);

		rightBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v == modifyPhotoView) {
			v.showContextMenu();
		}
		if (v == rightBtn) {

			// Built on every save but passed only when headChanged is true; otherwise null takes
			// its place.
			String file = Environment.getExternalStorageDirectory() + "/" + FINAL_FILE_NAME;

			if (validate()) {

				if (headChanged) {
					new UpdateProfileTask(this).execute(nickName, desc, tel, file);
				} else {
					new UpdateProfileTask(this).execute(nickName, desc, tel, null);
				}
			}
		}
		if (v == leftBtn) {
			this.finish();
		}
	}

	/**
	 * Copies both fields into nickName and desc for the task; an empty nickname fails with a
	 * toast, while an empty description passes.
	 */
	private boolean validate() {

		boolean flag = false;

		nickName = nicknameEdit.getText().toString();
		desc = introductEdit.getText().toString();
		if (TextUtils.isEmpty(nickName)) {
			Toast.makeText(this, "昵称不能为空!", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		menu.setHeaderTitle("请选择图片来源");
		// Item ids 0 and 1 are the ones onContextItemSelected matches.
		menu.add(0, 0, 0, "存储卡");
		menu.add(0, 1, 0, "摄像头");

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The picker crops to 1:1 at 96×96 and writes the result to endimage.jpg via EXTRA_OUTPUT,
		// so no bitmap comes back.
		if (item.getItemId() == 0) {
			// 使用intent调用系统提供的相册功能，使用startActivityForResult是为了获取用户选择的图像
			Intent getImage = new Intent(Intent.ACTION_PICK);

			getImage.setType("image/*");
			getImage.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			getImage.putExtra("aspectX", 1);
			getImage.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			getImage.putExtra("outputX", 96);

			getImage.putExtra("outputY", 96);

			getImage.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
					.getExternalStorageDirectory(), FINAL_FILE_NAME)));
			getImage.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			startActivityForResult(getImage, Constants.REQUEST_CODE_PICK_PIC);
		}

		// 如果选的是摄像头就调系统相机
		if (item.getItemId() == 1) {
			// The camera writes the full photo to camera.jpg; cropping follows in
			// onActivityResult.
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
					.getExternalStorageDirectory(), FILE_NAME)));
			getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			startActivityForResult(getImageByCamera, Constants.REQUEST_CODE_CAPTURE_PIC);

		}

		// Returns the superclass result even when an item was handled here.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 如果是直接从相册获取
		if (requestCode == Constants.REQUEST_CODE_PICK_PIC && resultCode == RESULT_OK) {

			// reset clears the loaded web image so the local file shows as the placeholder.
			myPhoto.reset();

			myPhoto.setNoImageDrawable(Drawable.createFromPath(new File(Environment.getExternalStorageDirectory(), FINAL_FILE_NAME).getAbsolutePath()));
			headChanged = true;

		}
		// 如果是调用相机拍照时
		if (requestCode == Constants.REQUEST_CODE_CAPTURE_PIC && resultCode == RESULT_OK) {

			File temp = new File(Environment.getExternalStorageDirectory(), FILE_NAME);
			// The camera step only starts the crop; headChanged is set once the cropped bitmap is
			// saved.
			startPhotoZoom(Uri.fromFile(temp));
		}
		// 取得裁剪后的图片
		if (requestCode == Constants.REQUEST_CODE_ZOOM_PIC && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The crop intent asks for return-data, so the cropped bitmap arrives in the
				// "data" extra.
				Bitmap photo = extras.getParcelable("data");

				// Overwrites endimage.jpg, the same file the gallery path writes and the save
				// button uploads.
				File portraitFile = new File(PATH + File.separator + FINAL_FILE_NAME);
				try (OutputStream fos = new FileOutputStream(portraitFile)) {
					photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
					myPhoto.reset();

					myPhoto.setNoImageDrawable(Drawable.createFromPath(new File(Environment.getExternalStorageDirectory(), FINAL_FILE_NAME).getAbsolutePath()));
					headChanged = true;

				} catch (Exception e) {
					// If writing fails, headChanged keeps its old value and the user is told. A null
					// bitmap ends here too; the stream is closed either way.
					Mcity.loge(TAG, e.toString());
					Toast.makeText(this, "头像保存失败，请重新选择。", Toast.LENGTH_SHORT).show();
				} finally {
					if (photo != null) {
						// Recycled once written; the preview reloads from the file, not from this
						// bitmap.
						photo.recycle();
					}
				}
			}
		}

	}

	/**
	 * 裁剪图片方法实现
	 */
	public void startPhotoZoom(Uri uri) {

		// Crops the captured photo to 96×96 and returns it as a bitmap rather than a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 96);
		intent.putExtra("outputY", 96);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, Constants.REQUEST_CODE_ZOOM_PIC);

	}

	public void beforeUpdateProfileTask() {

		// A new dialog is made for each submit and dismissed in afterUpdateProfileTask or
		// handleError.
		submitDialog = new ProgressDialog(this);
		submitDialog.setTitle(null);
		submitDialog.setMessage("数据提交中...");
		submitDialog.show();
	}

	public void afterUpdateProfileTask(Response response) {

		submitDialog.dismiss();
		// 如果修改信息成功
		if (response != null && response.getResult()) {
			user = (User) response.getResultEntry();
			User cacheUser = this.getMcityApplication().getLoginUser();
			// Returned fields are copied onto the cached user, so its other fields survive.
			cacheUser.setNickName(user.getNickName());
			cacheUser.setHeadUrl(user.getHeadUrl());
			cacheUser.setDesc(user.getDesc());
			cacheUser.setTel(user.getTel());
			this.getMcityApplication().setUser(cacheUser);

			PrefHelper.setUserInfo(this, cacheUser);

			// 删除缓存文件
			deleteCachedHead();
			this.finish();
		} else if (response != null) {// 如果修改信息失败
			// A null response just closes the dialog with no message.
			Toast.makeText(this, response.getResultMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public void handleError() {

		submitDialog.dismiss();
		Toast.makeText(this, "网络连接错误，请重试。", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onPause() {

		super.onPause();

	}

	/**
	 * 删除头像缓存
	 */
	private void deleteCachedHead() {

		File cachedFile = new File(Environment.getExternalStorageDirectory() + "/" + FILE_NAME);

		// Each file is deleted only when it exists as a regular file; a missing one is skipped.
		if (cachedFile.isFile() && cachedFile.exists()) {
			cachedFile.delete();
		}
		cachedFile = new File(Environment.getExternalStorageDirectory() + "/" + FINAL_FILE_NAME);

		if (cachedFile.isFile() && cachedFile.exists()) {
			cachedFile.delete();
		}
	}

}
