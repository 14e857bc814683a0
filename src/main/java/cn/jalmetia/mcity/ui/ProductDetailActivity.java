/*
 * Shows one product's details, loaded by a ProductDetailTask started with the product id taken
 * from the launching intent. beforeDataInited, afterProductsDetailInited and handleError switch
 * between the progress, error and content views. A successful Response stores the Product and the
 * server time, which initData uses to fill every view. Those two values also drive the click and
 * context-menu handlers: map, dial, comment, prize draw and forward. Prize draw and forward first
 * route through LoginActivity when needed and resume from onActivityResult.
 */
package cn.jalmetia.mcity.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.Brand;
import cn.jalmetia.mcity.model.Company;
import cn.jalmetia.mcity.model.Favorite;
import cn.jalmetia.mcity.model.Product;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.tasks.ProductDetailTask;
import cn.jalmetia.mcity.widget.TitleButtonView;

import com.github.droidfu.widgets.WebImageView;

import java.io.Serializable;

public class ProductDetailActivity extends BetterMcityDefaultActivity implements View.OnClickListener ,View.OnCreateContextMenuListener{
    private static final String TAG = "ProductDetailActivity";
    private TextView title;
    private TitleButtonView leftBtn;
    private View progressLayout;
    private View errorLayout;
    private Button errorRetry;
    private WebImageView productPhoto;
    private TextView productNameText;//商品名称
    private TextView productIntroduceText;//商品简介
    private TextView currentPriceText;//当前价格
    private TextView originalPriceText;//原价
    private TextView purchaseNumText;
    private TextView detailText;
    private TextView tipText;
    private TextView lightspotText;
    private TextView companyText;
    private Button mapBtn;
    private Button shareBtn;
    private Button commentBtn;
    private Button phoneBtn;
    private TextView companyName;
    private TextView companyAddress;
    private TextView companyPhone;
    private Button yoprizeBtn;//悠悠摇的按钮

  /**
   * Kept so the retry button can start a new ProductDetailTask for the same product.
   */
  private int productId;
  /**
   * Stays null until the first successful response; the map, phone, comment, prize and forward
   * handlers do nothing until then.
   */
  private Product product;//用于活动间传递产品

  /**
   * Server clock from the last successful response; the prize button is greyed or refused when it
   * is later than the product's end time.
   */
  private long serviceTime;//记录服务器时间
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.product_detail);
    init();
    // The id must be in the intent extras as an Integer, because the value is cast directly.
    productId = (Integer) this.getIntent().getExtras().get("productId");
    new ProductDetailTask(this).execute(productId);
  }

  /**
   * Looks up every view and registers this activity as their click listener. The share button also
   * gets this activity as its context-menu listener, so showContextMenu in onClick opens the menu
   * built in onCreateContextMenu.
   */
  public void init()
  {
    title=(TextView)findViewById(R.id.base_title_tv);
    title.setText("产品详情");
    leftBtn=(TitleButtonView)findViewById(R.id.leftBtn);
    leftBtn.setVisibility(View.VISIBLE);
    leftBtn.setImageResource(R.drawable.icon_back);
    leftBtn.setOnClickListener(this);
    
    progressLayout = findViewById(R.id.progressLayout);
    errorLayout = findViewById(R.id.errorLayout);
    errorRetry = (Button) findViewById(R.id.btn_retry);
    errorRetry.setOnClickListener(this);
    
    productPhoto = (WebImageView) findViewById(R.id.product_photo);
    productNameText = (TextView) findViewById(R.id.product_name_id);
    productIntroduceText = (TextView) findViewById(R.id.product_introduce_id);
    currentPriceText = (TextView) findViewById(R.id.current_price_id);
    originalPriceText = (TextView) findViewById(R.id.original_price_id);
    purchaseNumText = (TextView) findViewById(R.id.purchase_num_id);
    detailText = (TextView) findViewById(R.id.detail_text_id);
    tipText = (TextView) findViewById(R.id.tip_text_id);
    lightspotText = (TextView) findViewById(R.id.lightspot_text_id);
    companyText = (TextView) findViewById(R.id.company_text_id);
    mapBtn = (Button) findViewById(R.id.bottomBtn1);
    shareBtn = (Button) findViewById(R.id.bottomBtn4);
    commentBtn = (Button) findViewById(R.id.bottomBtn3);
    phoneBtn = (Button) findViewById(R.id.bottomBtn2);
    companyName = (TextView) findViewById(R.id.company_name);
    companyAddress = (TextView) findViewById(R.id.company_address);
    companyPhone = (TextView) findViewById(R.id.company_tell);
    yoprizeBtn=(Button)findViewById(R.id.buy_id);
    mapBtn.setOnClickListener(this);
    phoneBtn.setOnClickListener(this);
    commentBtn.setOnClickListener(this);
    shareBtn.setOnClickListener(this);
    shareBtn.setOnCreateContextMenuListener(this);
    yoprizeBtn.setOnClickListener(this);
  }

    public void handleError() {
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

  public void afterProductsDetailInited(Response response){
    // Both overlays are hidden first, so the error or content state below starts from a clean
    // view.
    errorLayout.setVisibility(View.GONE);
    progressLayout.setVisibility(View.GONE);

    if(response == null){
      handleError();
    }else if(response.getResult()){//成功返回
      product = (Product)response.getResultEntry();
      serviceTime=response.getTime();
      initData();
    }else{//失败返回
      // An error code with no matching ErrorCode constant counts as _1002. Only _1009 shows a
      // toast; other failures show the error layout with its retry button.
      Constants.ErrorCode code=Constants.errorCode(response.getErrorCode());
      switch(code)
      {
      case _1009:
          Toast.makeText(this, Constants.ERRORS.get(code), Toast.LENGTH_SHORT).show();
          break;
          default:
              handleError();
              break;
      }
    }
   
  }

  /**
   * Fills the views from product and may be reached only after a successful response has set it.
   * Lists stored as semicolon-separated text become one line per entry, each prefixed with "*".
   */
  private void initData(){
    //------------商品图片----------------
    if (!TextUtils.isEmpty(product.getBigPic())) {
      productPhoto.setImageUrl(product.getBigPic());
      productPhoto.loadImage();
    }
    //------------商品名称---------------
    productNameText.setText(product.getName());
    //--------------商品简介------------
    productIntroduceText.setText(product.getTitle());
    //-------------商品现在价格------------
    currentPriceText.setText("¥" + String.valueOf(product.getCurrentPrice()));
    //--------------原价------------
    SpannableString originalPrice = new SpannableString(String.valueOf(product.getOldPrice()));
    // The span covers the whole number string, so an old price of 99.0 shows as a fully
    // struck-through "99.0".
    originalPrice.setSpan(new StrikethroughSpan(), 0, originalPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    originalPriceText.setText(originalPrice);
    //-------------中奖人数------------
    purchaseNumText.setText(product.getBoughtNum() + "人中奖");
    //-------------商品详细信息------------
    detailText.setText(product.getInfo());
    //-------------消费者提示------------
    if (!TextUtils.isEmpty(product.getConsumerPrompt())) {
      // String.split drops trailing empty entries, so "A;B;" gives two entries and yields
      // "*A\n*B". A leading ";" gives an empty first entry and a bare "*" line.
      String[] tips = product.getConsumerPrompt().split(";");
      String totalTip = "";
      for (String tip : tips) {
          // The last entry is found by reference comparison with the array's final element and
          // gets no trailing newline.
          if(tips[tips.length-1] == tip) {
              tip = "*" +tip;
          } else {
              tip = "*"+tip + "\n";
          }
        totalTip = totalTip + tip;
      }
      tipText.setText(totalTip);
    } else {
      tipText.setText("暂无信息");
    }

    //------------------产品亮点----------------
    if (!TextUtils.isEmpty(product.getLightInfo())) {
      // Same formatting as the consumer tips: "X;Y" becomes "*X\n*Y", and no newline follows the
      // last entry.
      String[] lightInfos = product.getLightInfo().split(";");
      String lightInfoResult = "";
      for (String lightInfo : lightInfos) {
          if(lightInfos[lightInfos.length-1] == lightInfo)
          {
              lightInfo ="*"+lightInfo;
          }
          else
          {
              lightInfo ="*"+lightInfo+ "\n";
          }
        lightInfoResult = lightInfoResult + lightInfo;
      }
      lightspotText.setText(lightInfoResult);
    } else {
      lightspotText.setText("暂无信息");
    }

    //--------------产品提供商家或者品牌---------------
    if (product.getReleaseCompany() == 1) {//官方发布的
        // A release company value of 1 relabels the section heading and hides the map row and its
        // divider. It also makes the map button unclickable and greys its text.
        TextView telAndAddressText = (TextView) findViewById(R.id.address_and_tel);
        telAndAddressText.setText("奖品提供");
        mapBtn.setClickable(false);
        View mapLayout=findViewById(R.id.map_layout);
        mapLayout.setVisibility(View.GONE);
        ImageView mapLayoutLine=(ImageView)findViewById(R.id.map_layout_line);
        mapLayoutLine.setVisibility(View.GONE);
        mapBtn.setTextColor(getResources().getColor(R.color.gray_text));
    }
    if (product.getBrand() == null) {//商家提供
      // With no brand, the first company in the list supplies the text, so the list must hold at
      // least one entry.
      Company company = product.getCompanies().get(0);
      companyText.setText(company.getName() + "\n" + company.getTel() + "\n" + company.getAddress());
      companyName.setText(company.getName());
      companyAddress.setText(company.getAddress());
      companyPhone.setText(company.getTel());
    } else {//品牌提供
      Brand brand = product.getBrand();
      // For a brand, only the heading and companyText change, and the separate company name,
      // address and phone views are left untouched.
      TextView brandTitle=(TextView)findViewById(R.id.input_company);
      brandTitle.setText(getString(R.string.brand));
      companyText.setText(brand.getName() + "\n" + brand.getDesc());
    }

    //--------------悠悠摇按钮置灰-------------
      if(product.getState()==5||(serviceTime>product.getEndTime())||getMcityApplication().getYoyoChance()<=0)
      {
          // Only the look changes; the button still receives clicks, and onClick reports which
          // condition blocks the draw.
          yoprizeBtn.setBackgroundResource(R.drawable.btn_fans_bg);
          yoprizeBtn.setTextColor(getResources().getColor(R.color.black));
      }
  }

    public void beforeDataInited() {
        errorLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The checks run one after another, each comparing v with a known view. Every branch
        // except back, share and retry also needs product, so clicks before loading succeeds do
        // nothing.
        if(v==leftBtn)
        {
            this.finish();
        }
        if (v == mapBtn && product != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Passes the whole company list for MapInfoActivity to place on a map.
            bundle.putSerializable("companyList", product.getCompanies());
            intent.putExtras(bundle);
            intent.setClass(this, MapInfoActivity.class);
            startActivity(intent);
        }
        if (v == phoneBtn && product != null) {
            Uri uri = Uri.parse("tel:" + product.getCompanies().get(0).getTel());
            // ACTION_DIAL opens the dialer with the first company's number filled in, without
            // placing the call.
            Intent it = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(it);
        }
        if (v == commentBtn && product != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("message", product.getMessage());
            // The comment screen receives the product's message and its first company.
            bundle.putSerializable("company", (Serializable) product.getCompanies().get(0));
            intent.putExtras(bundle);
            intent.setClass(this, MessageCommentListActivity.class);
            startActivity(intent);


        }
        if (v == shareBtn) {
            v.showContextMenu();
        }
        if(v==errorRetry)
        {
            new ProductDetailTask(this).execute(productId);
        }
        if(v==yoprizeBtn && product != null){
            Intent intent=new Intent();
            // The checks run in a fixed order: login, state 5, expiry against serviceTime, then
            // the remaining chance count. A logged-out user is sent to login first, and the draw
            // resumes through onActivityResult.
            if (!isLogin()) {
                intent.setClass(this, LoginActivity.class);
                // With FLAG_ACTIVITY_NO_HISTORY, the login screen is not kept on the back stack
                // once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivityForResult(intent, Constants.REQUEST_CODE_FOR_LOGIN_FROM_YOYO);
              }else if(product.getState()==5){
            	  Toast.makeText(this, "该产品以下线，看看其他产品吧！", Toast.LENGTH_LONG).show();
              }else if((serviceTime>product.getEndTime())){
            	  Toast.makeText(this, "该产品已过期，看看其他产品吧！", Toast.LENGTH_LONG).show();
              }else if(getMcityApplication().getYoyoChance()>0){
                  intent.setClass(this, YoyoActivity.class);
                  Bundle bundle = new Bundle();
                  // YoyoActivity receives the full Product as a Serializable extra.
                  bundle.putSerializable("product", product);
                  intent.putExtras(bundle);
                  startActivity(intent);
              }else{
                  Toast.makeText(this, R.string.tip_yoyo_no_chance, Toast.LENGTH_LONG).show();//悠悠摇没机会
              }
        }
    }

    @Override
    public void onLoginSuccess(Intent data) {
        super.onLoginSuccess(data);
    }

    /**
     * 留作以后备用
     * @param response
     */
    public void afterFavoriteTask(Response response) {
        if (response != null && response.getResult()) {
            Favorite resultEntry = (Favorite) response.getResultEntry();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("分享");
        menu.add(0, 0, 0, "转发");
        menu.add(0, 1, 0, "分享到其他");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Forwarding needs both a loaded product and a logged-in user. Without a login, the
        // request code routes the login result back to goMessageSendActivity.
        if (item.getItemId() == 0 && product != null) {
            // 转发
            if (isLogin()) {
              goMessageSendActivity();
            } else {
              Intent intent = new Intent();
              intent.setClass(this, LoginActivity.class);
              intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
              startActivityForResult(intent, Constants.REQUEST_CODE_FOR_LOGIN);
            }
        }
        
        // Plain-text sharing uses a fixed message and does not depend on product, so it works even
        // before loading finishes.
        if (item.getItemId() == 1) {
        	Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "心动礼品，摇机即来！我正在使用惠拍摇摇乐，轻摇手机就能获得奖品喔！快来试试吧！下载地址:http://www.shop-app.example/mobileApp/android/app.apk");
            startActivity(Intent.createChooser(intent, "告诉朋友"));
        }
        // The superclass result is returned for both items.
        return super.onContextItemSelected(item);
    }

    /**
     * Resolves the retweet screen through a custom action string, passing the product's message as
     * the parent. It expects product to be non-null, which both callers establish before login or
     * forwarding.
     */
    private void goMessageSendActivity() {
      Intent intent = new Intent();
      intent.setAction("cn.jalmetia.mcity.view.retweet.action");
      Bundle bundle = new Bundle();
      bundle.putSerializable("parentMessage", product.getMessage());
      intent.putExtras(bundle);
      startActivityForResult(intent, Constants.REQUEST_CODE_FOR_RETWEET);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
        // 999: 转发前登录, 989: 悠悠摇前登录, 994: 转发
        switch (requestCode) {
        case Constants.REQUEST_CODE_FOR_LOGIN:
          // A successful login and a fresh sign-up both continue straight on to forwarding.
          if (resultCode == Constants.RESPONSE_CODE_FOR_LOGIN_SUCCESS || resultCode == Constants.RESPONSE_CODE_FOR_SIGNUP_SUCCESS) {
              goMessageSendActivity();
          }
          break;
        // After a successful login the prize button's state, expiry and chance checks run as in
        // onClick, once the product has loaded.
        case Constants.REQUEST_CODE_FOR_LOGIN_FROM_YOYO:
            if (resultCode == Constants.RESPONSE_CODE_FOR_LOGIN_SUCCESS || resultCode == Constants.RESPONSE_CODE_FOR_SIGNUP_SUCCESS) {
                onClick(yoprizeBtn);
            }
            break;
        case Constants.REQUEST_CODE_FOR_RETWEET:
            // The retweet screen reports success with result code 1.
            if (resultCode == 1) {
              Toast.makeText(this, "转发成功！", Toast.LENGTH_SHORT).show();
            }
            break;
      }
    }
}
