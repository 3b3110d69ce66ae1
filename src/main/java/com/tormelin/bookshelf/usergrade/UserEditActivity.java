/*
 * Shows and edits the user's account profile: loadExtras copies every value from the launching
 * intent's extras into fields, and initViews fills the rows, avatar, gender label and VIP badges
 * from them. Every tap goes through the single onClick switch keyed on view id, which either opens
 * another screen, shows a managed dialog (showDialog(1) for gender, showDialog(2) for photo
 * source) or saves. Name and email edits, and the camera, gallery and crop steps of the avatar
 * flow, come back through onActivityResult and update the views and avatarBitmap. Saving compares
 * the trimmed name, gender and avatarChanged against the loaded state and starts
 * UpdateUserInfoTask only when one differs. The static helpers getVipDrawable and getActiveVipNum
 * turn VIP and experience levels into badge images and counts.
 */
package com.tormelin.bookshelf.usergrade;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.AppConstants;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.BitmapUtil;
import com.tormelin.common.ImageOptions;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.ClickGuard;
import com.tormelin.sensor.ActivityViewConfig;
import com.tormelin.sensor.SkinManager;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.personal.MetaDetail;
import com.tormelin.zone.personal.MetaDetailHelper;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.fenlevel.swreader.R;

import java.io.File;

/**
 * Acts as its own OnClickListener for every row, button and the photo-source dialog rows, so a new
 * clickable view needs a case in onClick keyed on its id.
 */
public class UserEditActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes tell results apart in onActivityResult; REQUEST_EDIT_EMAIL is also the code
	 * used when opening the password screen, so that screen's result lands in the email case too.
	 */
	private static final int REQUEST_EDIT_NAME = 1;
	private static final int REQUEST_EDIT_EMAIL = 1010;
	/**
	 * Pick (11) and capture (12) both hand their image to startCrop, whose result returns under
	 * 13.
	 */
	public static final int REQUEST_PICK_IMAGE = 11;
	public static final int REQUEST_CAPTURE_IMAGE = 12;
	public static final int REQUEST_CROP_IMAGE = 13;

	/**
	 * Keys read by loadExtras; EXTRA_NAME and EXTRA_EMAIL are also the keys sent to the name and
	 * email editors and read back from their results.
	 */
	public static final String EXTRA_IMG = "img";
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_GENDER = "gender";
	public static final String EXTRA_ACCOUNT = "account";
	public static final String EXTRA_MONEY = "money";
	public static final String EXTRA_GIFT_MONEY = "giftMoney";
	public static final String EXTRA_VIP_SCORE = "vipscore";
	public static final String EXTRA_VIP_LEVEL = "viplv";
	public static final String EXTRA_INFO_URL = "infoUrl";
	public static final String EXTRA_EMAIL = "eMail";
	/**
	 * The key string ends in a space, so a sender must pass this constant rather than a retyped
	 * literal for the flag to be found.
	 */
	public static final String EXTRA_AUTO_ACCOUNT = "isAutoAccount ";
	public static final String EXTRA_EXP_LEVEL = "explv";
	public static final String EXTRA_USER_IMG = "userImg";
	private static final int REQUEST_LOGIN = 1100;
	private static final int REQUEST_USER_INFO = 1000;
	
	private Intent resultIntent;
	/**
	 * Target size for the avatar view and for scaling every avatar bitmap, set in loadExtras from
	 * the default avatar drawable reduced by 5 dp in each dimension.
	 */
	private ImageOptions avatarSize;
	/**
	 * Unscaled bitmap from the last crop result; passed to UpdateUserInfoTask on save and stays
	 * null until a crop returns one.
	 */
	private Bitmap avatarBitmap;
	private int gender, money, giftMoney, vipScore, vipLevel, expLevel;
	/**
	 * Gender as loaded and clamped in initViews (0, 1 or 2); save passes it to UpdateUserInfoTask
	 * and isProfileChanged compares gender against it.
	 */
	int savedGender = -1;
	private String account, userName, infoUrl, email, userImg;
	private ImageView headView, moreGenderButton, moreAvatarButton, emailButton, resetPasswordButton;
	private TextView nameText, accountText, moneyText, giftMoneyText, paymentText, ticketText, rewardText, saveButton, backButton, vipScoreText, emailText, changeUserView;
	private RelativeLayout nameRow, vipRow, ticketRow, genderRow, paymentRow, rewardRow, giftMoneyRow, avatarRow, messageRow, passwordRow;
	private ImageView vipCrown1View, vipCrown2View, vipSun1View, vipSun2View, vipMonth1View, vipMonth2View, vipStar1View, vipStar2View, vipImageView;
	private LinearLayout vipStarLayout, changeUserLayout;
	private LinearLayout galleryLayout, cameraLayout;
	private ChangduDialog photoDialog;
	TextView genderText;
	private InputMethodManager inputMethodManager;
	/**
	 * Encoded avatar from the EXTRA_IMG extra, decoded once in initViews; null leaves the head
	 * view's layout image in place.
	 */
	private byte[] imageBytes;
	/**
	 * Set by handleCropResult; makes isProfileChanged report a change even when name and gender
	 * match.
	 */
	private boolean avatarChanged = false;
	private boolean autoAccount;
	/**
	 * Position in the gender string array, gender minus 1; stays 0 when no gender is set, so the
	 * selection dialog then preselects the first entry.
	 */
	private int genderIndex;
	private ProtocolData.GetUserInfoResponse userInfoResponse;

	private final int STATE_SUCCESS = 1;
	private final int STATE_FAILURE = 2;
	private final String RESULT_CODE_KEY = "resultState/code";
	private final int genderArrayRes = R.array.gender;

	/**
	 * Order matters: the no-title feature must be requested before setContentView, setContentView
	 * must come before loadExtras because it already looks up views, and loadExtras must run
	 * before initViews, which reads avatarSize and those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_activity);
		resultIntent = new Intent();
		loadExtras();
		initViews();
	}

	/**
	 * Assumes the launching intent carries extras, since getExtras() is dereferenced for every
	 * key. Missing int and boolean keys read as 0 and false; missing strings and the byte array
	 * read as null.
	 */
	private void loadExtras() {
		avatarSize = BitmapUtil.getDrawableSize(R.drawable.default_big_avatar);
		// initViews sizes headView to this reduced size, and both decode paths scale bitmaps to
		// it.
		avatarSize.height -= ClickGuard.dipToPx(5.0F);
		avatarSize.width -= ClickGuard.dipToPx(5.0F);

		imageBytes = getIntent().getExtras().getByteArray(EXTRA_IMG);
		userName = getIntent().getExtras().getString(EXTRA_NAME);
		gender = getIntent().getExtras().getInt(EXTRA_GENDER);
		account = getIntent().getExtras().getString(EXTRA_ACCOUNT);
		money = getIntent().getExtras().getInt(EXTRA_MONEY);
		giftMoney = getIntent().getExtras().getInt(EXTRA_GIFT_MONEY);
		vipScore = getIntent().getExtras().getInt(EXTRA_VIP_SCORE);
		vipLevel = getIntent().getExtras().getInt(EXTRA_VIP_LEVEL);
		infoUrl = getIntent().getExtras().getString(EXTRA_INFO_URL);
		email = getIntent().getExtras().getString(EXTRA_EMAIL);
		autoAccount = getIntent().getExtras().getBoolean(EXTRA_AUTO_ACCOUNT);
		expLevel = getIntent().getExtras().getInt(EXTRA_EXP_LEVEL);
		userImg = getIntent().getExtras().getString(EXTRA_USER_IMG);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// These two views are looked up here rather than in initViews; their click listeners are
		// attached there.
		changeUserView = (TextView) findViewById(R.id.change_user);
		changeUserLayout = (LinearLayout) findViewById(R.id.lchangeuser);
	}

	/**
	 * Returns true when the trimmed name differs from the name loaded from extras, when gender
	 * differs from savedGender, or when a crop result arrived. Example: name unchanged, gender 2
	 * against savedGender 1, no crop gives true, so save starts the update task. user must be
	 * non-null.
	 */
	private boolean isProfileChanged(String user, int savedGender){
		return !user.equals(userName)
                || gender != savedGender
                || avatarChanged;
	}

	private void initViews() {
		// 初始化顶部信息
		View layoutTop = findViewById(R.id.layout_top);
		((TextView) layoutTop.findViewById(R.id.name_label)).setText(R.string.account_label);
		// The top bar's left view becomes a text-less back button and its right view the save
		// button; both route through onClick as common_back and right_view.
		backButton = (TextView) layoutTop.findViewById(R.id.common_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setText("");
		backButton.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		backButton.setOnClickListener(this);
		saveButton = (TextView) layoutTop.findViewById(R.id.right_view);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText(R.string.pad_text_complete);
		saveButton.setBackgroundResource(R.drawable.btn_topbar_edge_blue_selector);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(this);

		nameRow = (RelativeLayout) findViewById(R.id.et_name_rt);
		nameRow.setOnClickListener(this);
		genderRow = (RelativeLayout) findViewById(R.id.et_gender_rt);
		genderRow.setOnClickListener(this);
		paymentRow = (RelativeLayout) findViewById(R.id.et_payment_rt);
		paymentRow.setOnClickListener(this);
		ticketRow = (RelativeLayout) findViewById(R.id.et_monticket_rt);
		ticketRow.setOnClickListener(this);
		rewardRow = (RelativeLayout) findViewById(R.id.et_reward_rt);
		rewardRow.setOnClickListener(this);
		giftMoneyRow = (RelativeLayout) findViewById(R.id.et_gift_money_rt);
		giftMoneyRow.setOnClickListener(this);
		avatarRow = (RelativeLayout) findViewById(R.id.et_avatar_rt);
		avatarRow.setOnClickListener(this);

		accountText = (TextView) findViewById(R.id.tv_account);
		accountText.setText(account);

		nameText = (TextView) findViewById(R.id.et_name);
		nameText.setText(userName);
		nameText.setOnClickListener(this);

		genderText = (TextView) findViewById(R.id.sp_gender);
		headView = (ImageView) findViewById(R.id.iv_change_head);
		// Overrides the layout size so the avatar view matches avatarSize, the same size decoded
		// and cropped bitmaps are scaled to.
		ViewGroup.LayoutParams lp = headView.getLayoutParams();
		lp.height = avatarSize.height;
		lp.width = avatarSize.width;
		headView.setLayoutParams(lp);

		// Any gender outside 0 to 2 is treated as 0, meaning not set; for example 5 becomes 0 and
		// the label shows the prompt string instead of an array entry.
		if(gender > 2 || gender <0 ){
			gender = 0;
		}
		// Baseline for isProfileChanged, taken after clamping so an out-of-range input alone never
		// counts as a change.
		savedGender = gender;
		if (gender != 0) {
			// Values 1 and 2 map to positions 0 and 1 of the gender array.
			genderIndex = gender - 1;
			genderText.setText(getResources().getStringArray(R.array.gender)[genderIndex]);
		} else {
			genderText.setText(R.string.usergrade_edit_gander);
		}

		emailText = (TextView) findViewById(R.id.tv_email);
		// An empty or null email shows the no-email placeholder; that placeholder is then what
		// onClick sends to the email editor, since it reads emailText.
		if (!TextUtils.isEmpty(email)) {
			emailText.setText(email);
		} else {
			emailText.setText(getResources().getString(R.string.usergrade_edit_none_email));
		}
		emailText.setOnClickListener(this);
		messageRow = (RelativeLayout) findViewById(R.id.rt_set_message);
		messageRow.setOnClickListener(this);
		passwordRow = (RelativeLayout) findViewById(R.id.rt_set_passward);
		passwordRow.setOnClickListener(this);
		emailButton = (ImageView) findViewById(R.id.img_email);
		emailButton.setOnClickListener(this);
		resetPasswordButton = (ImageView) findViewById(R.id.img_reset_ps);
		resetPasswordButton.setOnClickListener(this);

		moneyText = (TextView) findViewById(R.id.et_money);
		moneyText.setText(String.valueOf(money));
		giftMoneyText = (TextView) findViewById(R.id.et_giftmoney);
		giftMoneyText.setText(String.valueOf(giftMoney));
		paymentText = (TextView) findViewById(R.id.et_payment);
		paymentText.setOnClickListener(this);
		ticketText = (TextView) findViewById(R.id.et_monticket);
		ticketText.setOnClickListener(this);
		rewardText = (TextView) findViewById(R.id.et_reward);
		rewardText.setOnClickListener(this);

		// Decodes the passed image, scales it to avatarSize and runs BitmapUtil.processAvatar
		// before showing it; with no bytes the view keeps its layout image.
		if (imageBytes != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
					imageBytes.length);
			// 缩小
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, avatarSize.width, avatarSize.height, true);
			bitmap = BitmapUtil.processAvatar(scaled);
			headView.setImageBitmap(bitmap);
		}
		moreGenderButton = (ImageView) findViewById(R.id.more_gender);
		moreGenderButton.setOnClickListener(this);
		headView.setOnClickListener(this);
		genderText.setOnClickListener(this);
		changeUserView.setOnClickListener(this);
		changeUserLayout.setOnClickListener(this);
		vipScoreText = (TextView) findViewById(R.id.et_vipsore);
		vipScoreText.setText(vipScore + "");
		moreAvatarButton = (ImageView) findViewById(R.id.more_avatar);
		moreAvatarButton.setOnClickListener(this);

		// 设置vip
		vipStarLayout = (LinearLayout) findViewById(R.id.layout_vip_star);
		vipCrown1View = (ImageView) findViewById(R.id.vip_crown1);
		vipCrown2View = (ImageView) findViewById(R.id.vip_crown2);
		vipSun1View = (ImageView) findViewById(R.id.vip_sun1);
		vipSun2View = (ImageView) findViewById(R.id.vip_sun2);
		vipMonth1View = (ImageView) findViewById(R.id.vip_month1);
		vipMonth2View = (ImageView) findViewById(R.id.vip_month2);
		vipStar1View = (ImageView) findViewById(R.id.vip_star1);
		vipStar2View = (ImageView) findViewById(R.id.vip_star2);
		// An experience level above 0 shows the badge row with counts from getActiveVipNum; 0 or
		// below hides the whole row.
		if (expLevel > 0) {
			vipStarLayout.setVisibility(View.VISIBLE);
			showVipStars(getActiveVipNum(expLevel));
		} else {
			vipStarLayout.setVisibility(View.GONE);
		}
		vipImageView = (ImageView) findViewById(R.id.img_vip);
		// A VIP level above 0 shows the image chosen by getVipDrawable; 0 or below hides it.
		if (vipLevel > 0) {
			vipImageView.setImageResource(getVipDrawable(vipLevel));
			vipImageView.setVisibility(View.VISIBLE);
		} else {
			vipImageView.setVisibility(View.GONE);
		}
		vipRow = (RelativeLayout) findViewById(R.id.et_vip_rt);
		vipRow.setOnClickListener(this);

		//联通内购
		TelephonyManager telephonyManager;
		// Reads the subscriber id through the application context; the extra charge row and its
		// divider appear only when that id is non-empty, starts with the fixed prefix, and this
		// app's package name equals the given string ignoring case.
		telephonyManager = (TelephonyManager) ApplicationInit.appContext.getSystemService(Context.TELEPHONY_SERVICE);
		String strSIMImsi = telephonyManager.getSubscriberId();
		String strPackageName = this.getPackageName();
		if (!TextUtils.isEmpty(strSIMImsi) && strSIMImsi.startsWith("46001") && strPackageName.compareToIgnoreCase("com.tormelin") == 0) {
			RelativeLayout layoutWostoreCharge = (RelativeLayout) findViewById(R.id.et_uni_charge);
			layoutWostoreCharge.setVisibility(View.VISIBLE);
			layoutWostoreCharge.setOnClickListener(this);
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_uni_charge_divide);
			linearLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
	    switch(v.getId())
	    {
		// Opens the name editor with the current trimmed name; the new name comes back under
		// REQUEST_EDIT_NAME and updates only the text view, not userName, so save can still detect
		// the change.
		case R.id.et_name_rt:
		case R.id.et_name: {
			Intent intent = new Intent(this, UserEditNameActivity.class);
			intent.putExtra(EXTRA_NAME, nameText.getText().toString()
					.trim());
			startActivityForResult(intent, REQUEST_EDIT_NAME);
			break;
		}
		case R.id.iv_change_head: {
			// With no avatar URL from the extras the tap does nothing; otherwise the URL goes to
			// UserHeadActivity as head_url.
			if (TextUtils.isEmpty(userImg))
				return;
			Intent intent = new Intent(this, UserHeadActivity.class);
			intent.putExtra("head_url", userImg);
			startActivity(intent);
			break;
		}
		case R.id.more_gender:
		case R.id.et_gender_rt:
		case R.id.sp_gender: {
			// Id 1 is the gender chooser built in onCreateDialog.
			showDialog(1);
			break;
		}
		case R.id.et_uni_charge:{
			String wostrConsumerKey = "YOUR_CONSUMER_KEY";
			String wostoreOrderNum = "YOUR_ORDER_NUM";
			TelephonyManager telephonyManager;
			telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			String strSIMImsi = telephonyManager.getSubscriberId();
			// Re-checks the subscriber id prefix, then fills the AppConstants URL template with
			// the key, order number, subscriber id and line number in that order and opens it in
			// the browser screen.
			if (!TextUtils.isEmpty(strSIMImsi) && strSIMImsi.startsWith("46001")) {
				String strTel = telephonyManager.getLine1Number();
				String strUvaNow = String.format(AppConstants.wostoreUvaUrlTemplate, wostrConsumerKey, wostoreOrderNum, strSIMImsi, strTel);
				Intent aboutInfoIntent = new Intent(this, ShowInfoBrowserActivity.class);
				aboutInfoIntent.putExtra("code_visit_url", strUvaNow);
				startActivity(aboutInfoIntent);
			}
			break;
		}
		case R.id.rt_set_message:
		case R.id.tv_email:
		case R.id.img_email: {
			// Row, text and icon all open the email editor with the shown text; a non-empty eMail
			// extra in the result replaces that text.
			Intent intent = new Intent(this, MailBindingActivity.class);
			intent.putExtra(EXTRA_EMAIL, emailText.getText().toString().trim());
			startActivityForResult(intent, REQUEST_EDIT_EMAIL);
			break;
		}
		case R.id.rt_set_passward:
		case R.id.img_reset_ps: {
			// Passes the account and the auto-account flag to the password screen; its result
			// comes back under REQUEST_EDIT_EMAIL.
			Intent intent = new Intent(this, ResetPasswardActivity.class);
			intent.putExtra(EXTRA_ACCOUNT, account);
			intent.putExtra(EXTRA_AUTO_ACCOUNT, autoAccount);
			startActivityForResult(intent, REQUEST_EDIT_EMAIL);
			break;
		}
		case R.id.et_gift_money_rt:
			Intent intent = new Intent(UserEditActivity.this, GiftMoneyDetailsActivity.class);
			startActivity(intent);
			break;
		case R.id.et_vip_rt:
			Intent aboutInfoIntent = new Intent(UserEditActivity.this, ShowInfoBrowserActivity.class);
			// Builds the browser URL from infoUrl through NetWriter.url() and opens it in
			// ShowInfoBrowserActivity under code_visit_url.
			NetWriter netWriter2 = new NetWriter(infoUrl);
			String uri = netWriter2.url();
			aboutInfoIntent.putExtra("code_visit_url", uri);
			startActivity(aboutInfoIntent);
			break;
		case R.id.et_payment_rt:
		case R.id.et_payment:
		    // Payment, ticket and reward each open their personal detail entry when a session is
		    // logged in, or the login screen otherwise.
		    if (SessionManager.isLoggedIn()) {
				MetaDetailHelper.toMetaDeatil(UserEditActivity.this,
						MetaDetailHelper.getPersonalDataEntry(MetaDetail.Meta.payment), null);
	    	}
		    else {
		    	Intent loginIntent = new Intent(UserEditActivity.this, UserLoginActivity.class);
		    	startActivity(loginIntent);
		    }
			break;
		case R.id.et_monticket_rt:
		case R.id.et_monticket:
			if (SessionManager.isLoggedIn()) {
				MetaDetailHelper.toMetaDeatil(UserEditActivity.this,
						MetaDetailHelper.getPersonalDataEntry(MetaDetail.Meta.ticket), null);
	    	}
		    else {
		    	Intent loginIntent = new Intent(UserEditActivity.this, UserLoginActivity.class);
		    	startActivity(loginIntent);
		    }
			break;
		case R.id.et_reward_rt:
		case R.id.et_reward:
			if (SessionManager.isLoggedIn()) {
				MetaDetailHelper.toMetaDeatil(UserEditActivity.this, MetaDetailHelper.getPersonalDataEntry(MetaDetail.Meta.reward),null);
	    	}
		    else {
		    	Intent loginIntent = new Intent(UserEditActivity.this, UserLoginActivity.class);
		    	startActivity(loginIntent);
		    }
			break;
		case R.id.et_avatar_rt:
		case R.id.more_avatar:
			// 头像选择
			showDialog(2);
			break;
		case R.id.lchangeuser:
		case R.id.change_user:
			// When logged in, opens the login screen and finishes this one; when not, opens it for
			// a result under REQUEST_LOGIN and stays open.
			if (SessionManager.isLoggedIn()) {
				Intent loginIntent = new Intent(UserEditActivity.this, UserLoginActivity.class);
				startActivity(loginIntent);
				finish();
			} else {
				Intent loginIntent = new Intent(UserEditActivity.this, UserLoginActivity.class);
				startActivityForResult(loginIntent, REQUEST_LOGIN);
			}
			break;
		case R.id.common_back: 
			finish();
			break;
		case R.id.right_view: {
			ClickGuard.hideSoftInput(this);
			// 保存用户信息
			String user = null;
			// user stays null unless the name view has text; trimming makes a name of only spaces
			// count as empty.
			if (nameText != null && nameText.getText() != null) {
				if (nameText.getText().toString() != null) {
					user = nameText.getText().toString().trim();
				}
			}

			// An empty name shows a centered toast and keeps the screen open without saving.
			if ("".equals(user)) {
				ToastUtil.showAt(R.string.usergrade_edit_null_alert, Gravity.CENTER, Toast.LENGTH_SHORT);
			} else {
				// An unchanged profile just closes; a changed one hands resultIntent, the cropped
				// bitmap (null if none), the name and savedGender to UpdateUserInfoTask.
				if (isProfileChanged(user, savedGender)) {
					new UpdateUserInfoTask(UserEditActivity.this, resultIntent, avatarBitmap, user, savedGender, true).execute();
				} else {
					finish();
				}
			}
			break;
		}
		case R.id.ly_from_camera:
			// Closes the photo-source dialog before leaving for the camera.
			if (photoDialog != null) {
				photoDialog.dismiss();
			}
			try {
				Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The photo file is named by this millisecond timestamp plus .jpg in the external
				// storage root; keeping it in ApplicationInit.startupTime lets onActivityResult
				// rebuild the same path.
				ApplicationInit.startupTime = System.currentTimeMillis();
				imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), ApplicationInit.startupTime + ".jpg")));
				startActivityForResult(imageCaptureIntent, REQUEST_CAPTURE_IMAGE);
			} catch (Exception e) {
				Logger.log("$$$ No Camera.");
				ToastUtil.show(R.string.tip_no_camera);
			}
			break;
		case R.id.ly_from_gallery:
			if (photoDialog != null) {
				photoDialog.dismiss();
			}
			try {
				// Asks for any image type from external media; the chosen image's Uri comes back
				// under REQUEST_PICK_IMAGE.
				Intent imagePickIntent = new Intent(Intent.ACTION_PICK, null);
				imagePickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(imagePickIntent, REQUEST_PICK_IMAGE);
			} catch (Exception e) {
				Logger.log("$$$ No Gallery.");
				ToastUtil.show(R.string.tip_no_gallery);
			}
			break;
	    }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not read; each case relies on data being non-null or, for the camera, on
		// the photo file existing.
		switch (requestCode) {
		case REQUEST_EDIT_NAME:
			if (data != null) {
				// Reads the name under the same key as EXTRA_NAME and shows it; userName keeps the
				// loaded value for the comparison on save.
				String name = data.getExtras().getString("name");
				nameText.setText(name);
			}
			break;
		case REQUEST_PICK_IMAGE:
			if (data != null) {
				startCrop(data.getData());
			}
			break;
		case REQUEST_CAPTURE_IMAGE:
			// startupTime 0 means no capture path was ever set, so nothing is rebuilt; the crop
			// starts only if the file exists.
			if (ApplicationInit.startupTime != 0) {
				File cameraFile = new File(Environment.getExternalStorageDirectory(), ApplicationInit.startupTime + ".jpg");
				if (cameraFile.exists()) {
					startCrop(Uri.fromFile(cameraFile));
				}
			}
			break;
		case REQUEST_CROP_IMAGE:
			// Crop results carry the bitmap in their extras, which handleCropResult reads.
			if (data != null) {
				handleCropResult(data);
			}
			break;
		case REQUEST_EDIT_EMAIL:
			if (data != null) {
				String mail = data.getExtras().getString("eMail");
				// An empty or missing eMail extra leaves the shown email unchanged.
				if (!TextUtils.isEmpty(mail)) {
					emailText.setText(mail);
				}
			}
			break;
		}
	}
	
	/**
	 * Takes the bitmap the crop activity returned under data, keeps the unscaled copy in
	 * avatarBitmap for saving, and shows a copy scaled to avatarSize and passed through
	 * processAvatar; avatarChanged is set whenever a crop result with data arrives.
	 */
	private void handleCropResult(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			avatarBitmap = extras.getParcelable("data");
			if (avatarBitmap != null) {
				// 缩小
				Bitmap scaled = Bitmap.createScaledBitmap(avatarBitmap, avatarSize.width, avatarSize.height, true);
				Bitmap bitmap = BitmapUtil.processAvatar(scaled);
				headView.setImageBitmap(bitmap);
			}
		}
		avatarChanged = true;
	}
	
	/**
	 * Sends the image to the system crop action asking for a 1:1 square of 200 by 200 pixels
	 * returned inline via return-data, which is why handleCropResult reads the bitmap from extras
	 * rather than a file. If no activity handles the action, the failure is logged and the
	 * no-gallery toast is shown.
	 */
	private void startCrop(Uri data) {
		try {
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(data, "image/*");
			cropIntent.putExtra("crop", true);
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 200);
            cropIntent.putExtra("outputY", 200);
            cropIntent.putExtra("return-data", true);
			startActivityForResult(cropIntent, REQUEST_CROP_IMAGE);
		} catch (Exception e) {
			Logger.log("$$$ No Gallery.");
			ToastUtil.show(R.string.tip_no_gallery);
		}
	}

	/**
	 * Called through showDialog; as with the platform's managed dialogs, each id's dialog is built
	 * on first show and then reused, so the preselected gender index and the photo rows' listeners
	 * are set once. Unknown ids return null.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {// 在这里通过不同的id值来确定是哪个dialog
		// The gender chooser preselects genderIndex; GenderSelectListener and CancelClickListener
		// both receive this activity.
		case 1: // 选择性别
			// 生成dialog的构建器
			return new ChangduDialog.AlertDialogBuilder(UserEditActivity.this)
					.setTitle("性别")
					.setSingleChoiceItems(R.array.gender, genderIndex,new GenderSelectListener(this))
					.setNegativeButton(R.string.cancel, new CancelClickListener(this)).create();
		case 2:
			// The inflated rows use this activity as their listener, so their taps reach the
			// ly_from_gallery and ly_from_camera cases in onClick, which dismiss photoDialog.
			View view = getLayoutInflater().inflate(R.layout.dialog_pick_photo, null);
			galleryLayout = (LinearLayout) view.findViewById(R.id.ly_from_gallery);
			cameraLayout = (LinearLayout) view.findViewById(R.id.ly_from_camera);
			galleryLayout.setOnClickListener(this);
			cameraLayout.setOnClickListener(this);
			
			photoDialog = new ChangduDialog.AlertDialogBuilder(UserEditActivity.this)
					.setTitle(getString(R.string.usergrade_photo))
					.setView(view)
					.setNegativeButton(getString(R.string.cancel), new DismissClickListener(this))
					.create();
			// Only the cancel button or a row tap closes it, not a touch outside.
			photoDialog.setCanceledOnTouchOutside(false);
			SkinManager.getInstance().applySkin(ActivityViewConfig.PhotoChoiceConfig.class, view, false);
			return photoDialog;
		default:
			break;
		}
        return null;
    }

	/**
	 * Maps levels 2 to 10 to their own drawables; every other value, including 1, 0, negatives and
	 * values above 10, falls back to vip_1. initViews calls it only for levels above 0.
	 */
	public static int getVipDrawable(int gradeNum) {
		int vipResId = R.drawable.vip_1;
		switch (gradeNum) {
		case 2:
			vipResId = R.drawable.vip_2;
			break;
		case 3:
			vipResId = R.drawable.vip_3;
			break;
		case 4:
			vipResId = R.drawable.vip_4;
			break;
		case 5:
			vipResId = R.drawable.vip_5;
			break;
		case 6:
			vipResId = R.drawable.vip_6;
			break;
		case 7:
			vipResId = R.drawable.vip_7;
			break;
		case 8:
			vipResId = R.drawable.vip_8;
			break;
		case 9:
			vipResId = R.drawable.vip_9;
			break;
		case 10:
			vipResId = R.drawable.vip_10;
			break;
		}
		return vipResId;
	}

	/**
	 * Splits the experience level into base-3 digits: crowns are worth 27, suns 9, moons 3 and
	 * stars 1, with at most 2 of each. Example: 50 gives 1 crown (50/27), 23 left gives 2 suns
	 * (23/9), 5 left gives 1 moon (5/3) and 2 stars (50%3), since 27+18+3+2 = 50. Values of 81 or
	 * more, and negatives, set crown count 3 as the overflow marker for showVipStars.
	 */
	public static UserVipInfo getActiveVipNum(int expVal) {
		UserVipInfo userVipInfo = new UserVipInfo();
		if (expVal >= 27 && expVal < 81) { // 皇冠

			if (expVal / 27 == 1) {
				userVipInfo.setCrownCount(1);
			} else {
				userVipInfo.setCrownCount(2);
			}

			// For 27 to 80, expVal % 27 / 9 is 0, 1 or 2, the sun digit.
			userVipInfo.setSunCount(expVal % 27 / 9);
			userVipInfo.setMonthCount(expVal % 27 % 9 / 3);
			// expVal % 3 equals what remains after crowns, suns and moons, since 27 and 9 are
			// multiples of 3.
			userVipInfo.setStarCount(expVal % 3);
		} else if (expVal >= 9 && expVal < 27) { // 太阳

			if (expVal / 9 == 1) {
				userVipInfo.setSunCount(1);
			} else {
				userVipInfo.setSunCount(2);
			}
			userVipInfo.setMonthCount(expVal % 9 / 3);
			userVipInfo.setStarCount(expVal % 3);
		} else if (expVal >= 3 && expVal < 9) { // 月亮

			if (expVal / 3 == 1) {
				userVipInfo.setMonthCount(1);
			} else {
				userVipInfo.setMonthCount(2);
			}

			userVipInfo.setStarCount(expVal % 3);
		} else if (expVal >= 0 && expVal < 3) { // 星
			userVipInfo.setStarCount(expVal);
		} else {
			userVipInfo.setCrownCount(3);
		}
		return userVipInfo;
	}

	/**
	 * For crown counts below 3, each kind of badge independently shows 0, 1 or 2 of its views;
	 * crown count 3 takes the overflow branch instead. The sun background is reset to vip_sun
	 * whenever suns are shown, undoing an earlier overflow swap.
	 */
	private void showVipStars(UserVipInfo userVipInfo) {
		if (userVipInfo.getCrownCount() < 3) {
			// 显示星星
			if (userVipInfo.getStarCount() > 0) {
				if (userVipInfo.getStarCount() == 1) {
					vipStar1View.setVisibility(View.VISIBLE);
					vipStar2View.setVisibility(View.GONE);
				} else {
					vipStar1View.setVisibility(View.VISIBLE);
					vipStar2View.setVisibility(View.VISIBLE);
				}
			} else {
				vipStar1View.setVisibility(View.GONE);
				vipStar2View.setVisibility(View.GONE);
			}
			// 显示月亮
			if (userVipInfo.getMonthCount() > 0) {
				if (userVipInfo.getMonthCount() == 1) {
					vipMonth1View.setVisibility(View.VISIBLE);
					vipMonth2View.setVisibility(View.GONE);
				} else {
					vipMonth1View.setVisibility(View.VISIBLE);
					vipMonth2View.setVisibility(View.VISIBLE);
				}
			} else {
				vipMonth1View.setVisibility(View.GONE);
				vipMonth2View.setVisibility(View.GONE);
			}
			// 显示太阳
			if (userVipInfo.getSunCount() > 0) {
				vipSun1View.setBackgroundResource(R.drawable.vip_sun);
				if (userVipInfo.getSunCount() == 1) {
					vipSun1View.setVisibility(View.VISIBLE);
					vipSun2View.setVisibility(View.GONE);
				} else {
					vipSun1View.setVisibility(View.VISIBLE);
					vipSun2View.setVisibility(View.VISIBLE);
				}
			} else {
				vipSun1View.setVisibility(View.GONE);
				vipSun2View.setVisibility(View.GONE);
			}
			// 显示皇冠
			if (userVipInfo.getCrownCount() > 0) {
				if (userVipInfo.getCrownCount() == 1) {
					vipCrown1View.setVisibility(View.VISIBLE);
					vipCrown2View.setVisibility(View.GONE);
				} else {
					vipCrown1View.setVisibility(View.VISIBLE);
					vipCrown2View.setVisibility(View.VISIBLE);
				}
			} else {
				vipCrown1View.setVisibility(View.GONE);
				vipCrown2View.setVisibility(View.GONE);
			}
		} else { // 超出等级：显示两个皇冠，第一个太阳位置换成皇冠图
			vipCrown1View.setVisibility(View.VISIBLE);
			vipCrown2View.setVisibility(View.VISIBLE);
			vipSun1View.setVisibility(View.VISIBLE);
			// Overflow reuses the first sun view with the crown image; the star, moon and second
			// sun views keep whatever visibility they had.
			vipSun1View.setBackgroundResource(R.drawable.vip_crown);
		}
	}

}
