/*
 * Shows the outcome of submitting a scanned QR code for an action. onCreate reads the action and
 * QR ids from the intent and starts a SubmitQrTask. beforeSubmitQr and afterSubmitQr switch the
 * screen between the loading, ticket and error layouts. A successful response stores the QrAction
 * that initData renders and that the share and store-list clicks read. The retry button starts a
 * new task with the same ids, so the loading and result cycle repeats.
 */
package cn.jalmetia.mcity.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.Company;
import cn.jalmetia.mcity.model.QrAction;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.tasks.SubmitQrTask;
import cn.jalmetia.mcity.widget.TitleButtonView;

import com.github.droidfu.widgets.WebImageView;

public class CaptureSubmitResultActivity extends BetterMcityDefaultActivity  implements View.OnClickListener{
	private TextView title;
	private TitleButtonView leftBtn;
	
	
	private TextView captureResultTitle;
	private TextView joinNum;
	private TextView points;
	private Button  submitBtn;
	private Button shareBtn;
	private Button errorRetry;
	private TextView discountMessageText;
	private TextView companyName;
	private WebImageView companyPhoto;
	private ImageView discountImg;
	private TextView supportCompanyText;
	private TextView taskState;
	private String shareStr;
	/**
	 * Null until a response with a true result arrives. initData and the store-list click depend
	 * on it being set.
	 */
	private QrAction qrAction;
	private int actionId;
	private int qrId;
	
	private View progressLayout;
	private View errorLayout;
	private View ticketLayoutUp;
	private View ticketLayoutBlow;
	
	
	private static final CharSequence TAG= CaptureSubmitResultActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_subimt_result);
		init();
		// Missing extras default to 0. Both ids are reused unchanged by the retry button and
		// passed on to the record detail screen, with actionId sent as "tId".
		actionId = getIntent().getIntExtra("actionId",0);
		qrId = getIntent().getIntExtra("qrId",0);
		new SubmitQrTask(CaptureSubmitResultActivity.this).execute(actionId,qrId);
		
	}
	public  void init(){
		title = (TextView) findViewById(R.id.base_title_tv);
		title.setText("二维码上传结果");	
		captureResultTitle = (TextView) findViewById(R.id.scan_title);
		captureResultTitle.setText("二维码拍摄成功");
		
		submitBtn  = (Button) findViewById(R.id.submitBtn);
		shareBtn = (Button) findViewById(R.id.shareBtn);
		submitBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		joinNum= (TextView) findViewById(R.id.join_num_id);
		points= (TextView)findViewById(R.id.points_num);
		taskState = (TextView) findViewById(R.id.task_state);
		supportCompanyText = (TextView) findViewById(R.id.support_company_id);
		supportCompanyText.setOnClickListener(this);
		
		companyPhoto = (WebImageView)findViewById(R.id.company_photo);
		companyName = (TextView) findViewById(R.id.company_name);
		discountMessageText = (TextView) findViewById(R.id.discount_detail);
		discountImg =(ImageView) findViewById(R.id.discount_type);
		progressLayout =findViewById(R.id.progressLayout);
		errorLayout= findViewById(R.id.errorLayout);
		
		ticketLayoutUp= findViewById(R.id.ticket_layout_up);
		ticketLayoutBlow= findViewById(R.id.ticket_layout_blow);
		
		leftBtn= (TitleButtonView) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageResource(R.drawable.icon_back);
		leftBtn.setOnClickListener(this);
		errorRetry= (Button) findViewById(R.id.btn_retry);
		errorRetry.setOnClickListener(this);
	}
	
/**
 * Fills the ticket from qrAction, so it must run only after qrAction and its company are set.
 * SpecType 1 is a plain discount: task state and join count are hidden, and the store line becomes
 * an unclickable hint. Otherwise a current count of 0 is treated as a finished task that shows the
 * reward, and any other count shows the remaining uses. Each branch builds shareStr from the login
 * user's nickname, the company name and the same benefit text shown on screen.
 */
private void initData(){
		
		Company company = qrAction.getCompany();
		// The photo is fetched only when a picture path is present; otherwise the view keeps what
		// the layout gives it.
		if(!TextUtils.isEmpty(company.getPicPath())){
			companyPhoto.setImageUrl(company.getPicPath());
			companyPhoto.loadImage();
		}
		companyName.setText(company.getName());
		points.setText("获得积分："+qrAction.getPoint());
		captureResultTitle.setText("二维码上传成功");
		
		if(qrAction.getSpecType()==1){
			taskState.setVisibility(View.GONE);
			joinNum.setVisibility(View.GONE);
			
			discountMessageText.setText("您所获得的优惠是:"+qrAction.getDiscount());
			supportCompanyText.setText("请向服务员出示此页面获取优惠");
			supportCompanyText.setClickable(false);
			
			//点击分享显示的文本
			shareStr =getLoginUser().getNickName()+"使了白菜劲儿完成了惠拍拍码任务，得到由"+qrAction.getCompany().getName()+"提供的"+qrAction.getDiscount()+"。不管你信不信，反正白菜信了！";
		}else{
			if(qrAction.getCurrentCount()==0){
				taskState.setText("任务已完成");
				discountImg.setImageResource(R.drawable.icon_reward);
				String[]  tips =	qrAction.getReward().split("\n");
				// Only the first line of the reward is used, minus its first character and then
				// the first 送. For example "a送咖啡" becomes "送咖啡" and then "咖啡".
				String rewardStr =tips[0].subSequence(1, tips[0].length()).toString().replaceFirst("送", "");
				discountMessageText.setText("您所获得的优惠是:"+rewardStr);
				//点击分享显示的文本
				shareStr =getLoginUser().getNickName()+"使了白菜劲儿完成了惠拍拍码任务，得到由"+qrAction.getCompany().getName()+"提供的"+rewardStr+"。不管你信不信，反正白菜信了！";
			}else{
				// Remaining uses are the standard count minus the current count, so standard 5 and
				// current 2 shows 3.
				taskState.setText("剩余次数："+(qrAction.getStandardCount()-qrAction.getCurrentCount()));
				String discountStr;
				// With no discount text the benefit falls back to points, so 10 points gives
				// "10积分".
				if(qrAction.getDiscount()==null){
					discountStr=qrAction.getPoint()+"积分";
				}else{
					discountStr = qrAction.getDiscount();
				}
				discountMessageText.setText("您所获得的优惠是:"+discountStr);
				//点击分享显示的文本
				shareStr =getLoginUser().getNickName()+"使了白菜劲儿完成了惠拍拍码任务，得到由"+qrAction.getCompany().getName()+"提供的"+discountStr+"。不管你信不信，反正白菜信了！";
			}
			// A finished task (current count 0) reports the full standard count as its number of
			// participations; otherwise the current count is shown.
			joinNum.setText("参与次数："+(qrAction.getCurrentCount()==0?qrAction.getStandardCount():qrAction.getCurrentCount()));
			supportCompanyText.setText("兑换支持店面:"+qrAction.getCompanySize()+"家");
		}
				
		
	}
	@Override
	public void onClick(View v) {
		// The branches are independent ifs, and each one matches the clicked view against its
		// field by identity.
		if(v==leftBtn){
			finish();
		}
		if(v==submitBtn){
			// Logged-in users go to the record detail screen. Other users are sent to login with
			// NO_HISTORY, and the login request code lets the result come back to this activity.
			if(isLogin()){
				Intent intent = new Intent();
				intent.setClass(this, CapturerRecordDetailActivity.class);
				intent.putExtra("tId", actionId);
				intent.putExtra("qrId", qrId);
				startActivity(intent);
			}else{
				 //弹出登录框
				Intent intent = new Intent();
  				intent.setClass(this, LoginActivity.class);
  				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
  				startActivityForResult(intent, Constants.REQUEST_CODE_FOR_LOGIN);
			}
		}
		// shareStr is set only by a successful submit.
		if(v == shareBtn && shareStr != null){
			 //用系统的分享框
			Intent intent = new Intent();
			// The text goes to the system chooser as a plain-text send, with a download link
			// appended.
			intent.setAction(Intent.ACTION_SEND); 
			intent.setType("text/plain"); 
			intent.putExtra(Intent.EXTRA_TEXT, shareStr+"下载地址:http://www.app-download.example/mobileApp/android/app.apk");
			startActivity(Intent.createChooser(intent, "告诉朋友"));		
		}
		if(v==errorRetry){
			new SubmitQrTask(CaptureSubmitResultActivity.this).execute(actionId,qrId);
		}
		// Needs a loaded qrAction and at least one supporting store. For specType 1, initData also
		// makes this text unclickable.
		if(v == supportCompanyText&&qrAction!=null&&qrAction.getCompanySize()>0){
			
			Intent intent = new Intent(CaptureSubmitResultActivity.this,SupportCompanyListActivity.class);
			Bundle bundle = new Bundle();
			// Only the id, name, title and company are copied into a new QrAction, and that object
			// is what the store list receives through the bundle.
			QrAction qrActionTask=new QrAction();
			qrActionTask.setId(qrAction.getId());
			qrActionTask.setName(qrAction.getName());
			qrActionTask.setTitle(qrAction.getTitle());
			qrActionTask.setCompany(qrAction.getCompany());
			bundle.putSerializable("qrAction", qrActionTask);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	/**
	 * Enters the loading state: both buttons stop responding to clicks, the progress layout shows,
	 * and both ticket halves and the error layout are hidden.
	 */
	public void beforeSubmitQr(){
		submitBtn.setClickable(false);
		shareBtn.setClickable(false);
		errorLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		ticketLayoutBlow.setVisibility(View.GONE);
		ticketLayoutUp.setVisibility(View.GONE);
		
	}
	
	/**
	 * Leaves the loading state first, whatever the outcome. It then shows the ticket on success,
	 * or failure text on a white background otherwise.
	 */
	public void afterSubmitQr(Response response){
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		shareBtn.setClickable(true);
		submitBtn.setClickable(true);
		// A null response, code _1002 or an unknown code shows the retry layout. The other listed
		// codes only toast, and the ticket and error layouts stay hidden.
		if(response!=null&&response.getResult()){
			 qrAction = (QrAction) response.getResultEntry();
			 ticketLayoutBlow.setVisibility(View.VISIBLE);
			 ticketLayoutUp.setVisibility(View.VISIBLE);
			 initData();
		}else{
			findViewById(R.id.content_layout).setBackgroundColor(Color.WHITE);
			captureResultTitle.setText("二维码上传失败");
			// A null response has no error code to read, so it goes straight to the retry layout.
			if(response==null){
				handleError();
				return;
			}
			// A code with no matching constant counts as _1002, the server's internal error.
			Constants.ErrorCode code = Constants.errorCode(response.getErrorCode());
			switch (code) {
			case _1028:
				Toast.makeText(CaptureSubmitResultActivity.this, Constants.ERRORS.get(code), Toast.LENGTH_SHORT).show();
				break;
			case _1027:
				Toast.makeText(CaptureSubmitResultActivity.this, Constants.ERRORS.get(code), Toast.LENGTH_SHORT).show();
				break;
			case _1026:
				Toast.makeText(CaptureSubmitResultActivity.this, Constants.ERRORS.get(code), Toast.LENGTH_SHORT).show();
				break;
			case _1002:
				handleError();
				break;
			case _1024:
				Toast.makeText(CaptureSubmitResultActivity.this, Constants.ERRORS.get(code), Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Shows the retry layout in place of the progress and ticket layouts. The buttons keep
	 * whatever clickability the caller left them with.
	 */
	public void handleError(){
		errorLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		ticketLayoutBlow.setVisibility(View.GONE);
		ticketLayoutUp.setVisibility(View.GONE);
	}
	

}
