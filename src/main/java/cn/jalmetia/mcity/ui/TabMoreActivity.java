/*
 * Builds the "more" tab: city switch, about, share, login or logout, feedback and user search.
 * Each entry is a text view routed to one `onClick`. The logout row's label follows the login
 * state: it is set in `onResume` and changed at once after a confirmed logout. Login and feedback
 * are started for a result. Only feedback's result is checked here, where code 1 shows a thanks
 * toast. Back presses are forwarded to the parent activity.
 */
package cn.jalmetia.mcity.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.property.City;
import cn.jalmetia.mcity.model.property.CityList;
import cn.jalmetia.mcity.utils.Mcity;

public class TabMoreActivity extends BetterMcityDefaultActivity implements View.OnClickListener {
	
	private TextView switchCityView;
	private TextView searchUserView;
	private TextView shareView;
	private TextView aboutView;
	private TextView logoutView;
	private TextView feedbackView;
	
	private TextView title;
	
	private ImageView logoutDashline;

	private static final int REQUEST_SCAN = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_more);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume so the label is correct after returning from `LoginActivity`
		// or from another tab that changed the login state.
		if (isLogin())
			logoutView.setText("用户注销");
		else
			logoutView.setText("登陆注册");
	}
	
	private void initView() {
		aboutView = (TextView)findViewById(R.id.about_us);
		aboutView.setOnClickListener(this);
		shareView = (TextView)findViewById(R.id.share);
		shareView.setOnClickListener(this);
		logoutView = (TextView)findViewById(R.id.logout);
		logoutView.setOnClickListener(this);
		feedbackView = (TextView)findViewById(R.id.feedback);
		feedbackView.setOnClickListener(this);
		switchCityView = (TextView)findViewById(R.id.switchCity);
		switchCityView.setOnClickListener(this);
		logoutDashline = (ImageView)findViewById(R.id.logout_dashline);
		searchUserView = (TextView)findViewById(R.id.search_user);
		searchUserView.setOnClickListener(this);
		
		title = (TextView) findViewById(R.id.base_title_tv);
		title.setText("更多");
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by the branches that fill it in; the search branch replaces it with
		// an action intent.
		Intent intent = new Intent();
		if (v == switchCityView) {

			final CityList cityList = this.getMcityApplication().getCityList();
			City currentCity = this.getMcityApplication().getCurrentCity();

			// With no city list the array is empty, and the dialog shows a title with no rows.
			final String[] cityNames = new String[cityList == null ? 0 : cityList.getProperties()
					.size()];
			if (cityList != null && !cityList.getProperties().isEmpty()) {
				for (int i = 0; i < cityList.getProperties().size(); i++) {
					cityNames[i] = cityList.getProperties().get(i).getName();
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择城市");
			// The checked row is the current city's position in the list. With no current city the
			// first row is checked. If the city is not in the list, `indexOf` gives -1 and no row
			// is checked.
			builder.setSingleChoiceItems(cityNames,
					currentCity == null ? 0 : cityList.getProperties().indexOf(
							currentCity), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Whatever row is tapped, entry 0 of the list is passed to
							// `onCitySwitched`; `which` only picks the toast. Tapping row 2, for
							// example, still sets entry 0 and shows the "only Beijing" message.
							TabMoreActivity.this.getMcityApplication()
									.onCitySwitched(cityList.getProperties().get(0));
							dialog.cancel();
							//指定了只能切换北京市，选择其它都不管用
							if (which == 0)
								Toast.makeText(TabMoreActivity.this , "当前城市设置为" + cityNames[which] , Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(TabMoreActivity.this , "当前仅支持北京市，其它城市支持将陆续推出。敬请关注！" , Toast.LENGTH_SHORT).show();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		if (v == aboutView) {
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
		}
		if (v == shareView) {

			// Plain-text `ACTION_SEND` carrying the recommendation string, wrapped in a chooser so
			// the user picks the sharing app each time.
			intent.setAction(Intent.ACTION_SEND);	
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT , getString(R.string.jalmetia_recommend));
			startActivity(Intent.createChooser(intent, "告诉朋友"));
		}
		if (v == logoutView) {
			// A signed-in user must confirm first. The confirm action logs out through the
			// application and relabels the row directly, because `onResume` does not run while
			// this screen stays in front.
			if (isLogin()) {
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.icon)
						.setTitle("友情提示")
						.setMessage("您确认要注销吗?")
						.setPositiveButton("注销",
								new DialogInterface.OnClickListener() {
									@Override
									public
									void onClick(DialogInterface dialog,
											int whichButton) {

										TabMoreActivity.this.getMcityApplication().logout();
										Toast.makeText(TabMoreActivity.this ,"注销成功！", Toast.LENGTH_SHORT).show();
										logoutView.setText("登陆注册");

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public
									void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								}).show();

			} else {
				intent.setClass(this, LoginActivity.class);
				// `NO_HISTORY` keeps the login screen off the back stack once it is left. It is
				// started for a result under the login request code; `onLoginSuccess` here only
				// delegates to the base class.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivityForResult(intent, Constants.REQUEST_CODE_FOR_LOGIN);
			}

		}
		if (v == feedbackView) {
			intent.setClass(this, FeedbackActivity.class);
			startActivityForResult(intent, Constants.REQUEST_CODE_FOR_FEEDBACK);
		}
		if(v==searchUserView){
			intent = new Intent("cn.jalmetia.mcity.view.search.user.list.action");
			startActivity(intent);
		}

	}

	@Override
	public void onLoginSuccess(Intent data) {
		super.onLoginSuccess(data);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 from the feedback screen counts as a successful submission. Any other
		// code, including a cancel, shows nothing.
		if (requestCode == Constants.REQUEST_CODE_FOR_FEEDBACK
				&& resultCode == 1){
			Toast.makeText(this, "提交成功，感谢您的宝贵意见！", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same back handling as the profile tab: a first, non-repeated back press goes to the
		// hosting parent activity, and other keys go to the default.
		Mcity.logd("MainTabActivity", "4");
		boolean bool;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Mcity.logd("MainTabActivity", "message按退出了！！！！！！！！！！！！！！！！！");
			bool = getParent().onKeyDown(keyCode, event);
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}
}
