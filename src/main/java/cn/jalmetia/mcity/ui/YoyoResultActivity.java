/*
 * Shows the outcome of one lucky-draw shake for a product and, for a won prize that is not type 1,
 * collects a phone number for it. onCreate starts YoyoResultTask with the product id and the
 * device id. The task's results come back through beforeDataInited and afterYoyoResultInited,
 * which either fill the screen through initData or show the error layout. The see button then
 * opens the prize record list, submits the phone with SubmitPhoneTask, or closes the screen.
 * beforeSendTask, afterSendTask and handleSendError handle the phone submission and share
 * phoneDialog, and the retry button repeats whichever request fits the current state.
 */
package cn.jalmetia.mcity.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.Order;
import cn.jalmetia.mcity.model.Product;
import cn.jalmetia.mcity.model.User;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.tasks.SubmitPhoneTask;
import cn.jalmetia.mcity.tasks.YoyoResultTask;
import cn.jalmetia.mcity.widget.TitleButtonView;

public class YoyoResultActivity extends BetterMcityDefaultActivity implements View.OnClickListener {

	private Button seeButton;
	private View resultBg;
	private boolean result = false; //是否中奖
	private ImageView boxImg;
	private EditText phoneEdit;
	private TextView resultText;
	private TextView productDecText;
	private View progressLayout;
	private View errorLayout;
	private Button errorRetry;
	
	private Product product;
	/**
	 * Set only from a winning response that has an entry; onClick's retry branch uses it being
	 * non-null to tell a failed phone submission from a failed draw.
	 */
	private Order order;
	private ProgressDialog phoneDialog;
	private TextView title;
    private TitleButtonView leftBtn;
    
    /**
     * Kept so that a retried draw sends the same device id as the first request.
     */
    private String myIMEI;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yoyo_result);
		// Views are bound before the task starts, since the task's callbacks write to them.
		init();
		
		// The caller must put a serializable Product under "product"; product.getId() runs on it
		// just below with no null check.
		product = (Product)getIntent().getSerializableExtra("product");
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        myIMEI = tm.getDeviceId();
		new YoyoResultTask(this).execute(String.valueOf(product.getId()),myIMEI);
		
	}
	
	public void init(){
		
		seeButton = (Button)findViewById(R.id.see_button);
		resultBg = findViewById(R.id.result_bg);
		boxImg = (ImageView)findViewById(R.id.box_img);
		phoneEdit = (EditText)findViewById(R.id.user_phone_edit);
		resultText = (TextView)findViewById(R.id.result_id);
		productDecText = (TextView)findViewById(R.id.product_dec);
		progressLayout = findViewById(R.id.progressLayout);
		errorLayout = findViewById(R.id.errorLayout);
		
		title = (TextView) findViewById(R.id.base_title_tv);
		title.setText("摇摇乐");
		leftBtn = (TitleButtonView) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageResource(R.drawable.icon_back);
		leftBtn.setOnClickListener(this);
		
		errorRetry = (Button)findViewById(R.id.btn_retry);
        errorRetry.setOnClickListener(this);
	}
	
	// YoyoResultTask获取数据之前需要首先进行的操作。
	// 隐藏错误布局，显示数据的等待布局。
	public void beforeDataInited() {
		progressLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}
	
	// YoyoResultTask获取数据后，给Activity填充数据。
	public void afterYoyoResultInited(Response response) {
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		if (response == null) {
			handleError();
			return;
		}
		result = response.getResult();
        // A chance is deducted for every non-null response, won or lost, before any getYoyoChance
        // call below, so the counts shown are read after the deduction.
        getMcityApplication().subtractYoyoChance();
        if(result && response.getResultEntry() != null){
        	order = (Order) response.getResultEntry();
        	initData(null);
        }else{
        	// An error code that names no ErrorCode constant counts as _1002 and reaches the default.
        	Constants.ErrorCode errorCode = Constants.errorCode(response.getErrorCode());
        	switch(errorCode) {
			case _1020:
				// The lose message is the mapped error text, then the remaining chance count, then
				// the prompt; with 2 chances left it ends in "2次摇奖机会，再来摇一次吧！".
				initData(Constants.ERRORS.get(errorCode) + getMcityApplication().getYoyoChance() + "次摇奖机会，再来摇一次吧！");
				break;
			case _1022:
				initData(Constants.ERRORS.get(errorCode));
				break;
			case _1023:
				initData(Constants.ERRORS.get(errorCode) + getMcityApplication().getYoyoChance() + "次摇奖机会，试试其他奖品吧！");
				break;
			default:
        		handleError();
        	}
        }
	}
	
	 //初始化UI界面数据，error为未中奖时显示的信息
	private void initData(String error){
		// error is read only on the lose branch; the win branch reads order instead, which
		// afterYoyoResultInited sets just before calling with null.
		if(result){
			//获取当前用户
			User user = getMcityApplication().getLoginUser();
			resultBg.setBackgroundResource(R.drawable.bg_yoyo_result_s);
			boxImg.setBackgroundResource(R.drawable.yoyo_result_s);
			resultText.setText("恭喜您，中奖了!");
			//奖品类型为1时，提示到“我的摇摇乐”查看
			if(order.getProduct().getAtype() == 1){
				productDecText.setText("您可以在“我的摇摇乐”下查看您获得的奖品。您今天还有"+getMcityApplication().getYoyoChance()+"次摇奖机会！");
				seeButton.setText("查看奖品");
			
			}else{ 
				//其他奖品需要填写手机号
				phoneEdit.setText(user.getTel());
				phoneEdit.setVisibility(View.VISIBLE);
				productDecText.setText("请填入您的手机号，我们的工作人员会尽快与您取得联系。您今天还有"+getMcityApplication().getYoyoChance()+"次摇奖机会！");
				seeButton.setText("完成");
			}
		}else{
			resultBg.setBackgroundResource(R.drawable.bg_yoyo_result_n);
			boxImg.setBackgroundResource(R.drawable.yoyo_result_n);
			resultText.setText("很遗憾！");
			productDecText.setText(error);
			seeButton.setText("关闭");
		}
		// The see button gets its listener only here, so it does nothing until a draw result has
		// been shown.
		seeButton.setOnClickListener(this);
	}
	
	public void handleError() {
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// These tests are not chained with else, so a click runs each of them, but any one view
		// matches at most one.
		if(v == leftBtn) {
			finish();
		}
		if(v==seeButton){
			if(result){
				//奖品类型为1时，点击进入我的摇摇乐
				if(order.getProduct().getAtype() == 1){
					Intent intent = new Intent("cn.jalmetia.mcity.view.yoyo.record.list.action");
					startActivity(intent);
	        	}else{
	        		//提交手机号
	        		String phone = phoneEdit.getText().toString().trim();
	        		// Only a non-blank trimmed number is sent, together with the order id; a blank
	        		// one just shows a hint.
	        		if(!TextUtils.isEmpty(phone)){
	        			new SubmitPhoneTask(this).execute(String.valueOf(order.getId()),phone);
	        		}else{
	        			Toast.makeText(this, "请输入手机号,以便接受短信。", Toast.LENGTH_SHORT).show();
	        		}
				}
			}else{
				finish();
			}
		}
		if(v==errorRetry && order != null){
			// A won prize's phone submission failed: the retry sends the phone again.
			new SubmitPhoneTask(this).execute(String.valueOf(order.getId()),phoneEdit.getText().toString().trim());
		}else if(v==errorRetry){
			// Repeats the draw with the same product id and device id; this path runs only while
			// no order exists.
			new YoyoResultTask(this).execute(String.valueOf(product.getId()),myIMEI);
		}
		
		
	}
	
	//发送之前的弹出框
	public void beforeSendTask(){
		// A new dialog is built for each submission; afterSendTask and handleSendError dismiss
		// this field, so this method must run before them.
		phoneDialog = new ProgressDialog(this);
		phoneDialog.setTitle(null);
		phoneDialog.setMessage("信息提交中...");
		phoneDialog.show();
	}
	
	//提交手机号后的处理
	public void afterSendTask(Response response){
		phoneDialog.dismiss();
		if(response == null){
			handleSendError();
		}else if(response.getResult()){
			Intent intent = new Intent("cn.jalmetia.mcity.view.yoyo.record.list.action");
			startActivity(intent);
			this.finish();
		}else{
			Toast.makeText(this, response.getResultMessage(), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	public void handleSendError(){
		phoneDialog.dismiss();
		// This reuses the draw's error layout. Its retry button sends the phone again, as wired in
		// onClick.
		errorLayout.setVisibility(View.VISIBLE);
	}

}
