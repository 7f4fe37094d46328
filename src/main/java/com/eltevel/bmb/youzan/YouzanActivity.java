/*
 * Hosts the shop web page in a YouzanBrowser, with a return button, a page-back button and a share
 * button. On create, the layout is set, the button images are loaded from assets, and the browser
 * subscribes to the SDK's auth and share events before it loads the shop home page. Auth events
 * sync either the login token or the guest token that YouzanController builds from
 * YouzanConfigInfo, so that config must be filled before this activity starts. Share events open a
 * centered popup whose buttons close it and pass the page link, title and description to the
 * WeChat, QQ or Weibo helpers.
 */
package com.eltevel.bmb.youzan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.eltevel.bmb.QQUtil;
import com.eltevel.bmb.R;
import com.eltevel.bmb.WeChatUtil;
import com.eltevel.bmb.WeiboUtil;
import com.youzan.androidsdk.basic.YouzanBrowser;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.model.goods.GoodsShareModel;

import org.cocos2dx.cpp.Utils;

public class YouzanActivity extends AppCompatActivity {

    private YouzanBrowser _youzanView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youzan);

        // initUI must run after setContentView because it looks up the buttons in the inflated
        // layout; initYouzan likewise needs youzan_view from that layout.
        initUI();
        initYouzan();
    }

    @Override
    protected void onDestroy() {
        // The browser is destroyed before super.onDestroy, and the field is nulled so that key and
        // button handlers skip it if they run afterwards.
        if (_youzanView != null) {
            _youzanView.destroy();
            _youzanView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first walks the browser's own page history; only when there is no earlier page does
        // the key fall through to the default activity handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (_youzanView != null) {
                if(_youzanView.pageCanGoBack()) {
                    //如果可以返回就返回
                    _youzanView.pageGoBack();
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void initUI() {
        ImageButton returnBtn = findViewById(R.id.btn_return_tudostory);
        // Button images come from these paths in the assets folder, and each is wrapped in a
        // BitmapDrawable with the activity's resources.
        Bitmap returnBtn_bitmap = Utils.getImageFromAssetsFile(this, "res/models/youzan/btn_ret_tudo.png");
        returnBtn.setBackground(new BitmapDrawable(getResources(), returnBtn_bitmap));

        ImageButton backBtn = findViewById(R.id.btn_page_back);
        Bitmap backBtn_bitmap = Utils.getImageFromAssetsFile(this, "res/models/youzan/btn_back.png");
        backBtn.setBackground(new BitmapDrawable(getResources(), backBtn_bitmap));

        ImageButton shareBtn = findViewById(R.id.btn_share);
        Bitmap shareBtn_bitmap = Utils.getImageFromAssetsFile(this, "res/models/youzan/btn_share.png");
        shareBtn.setBackground(new BitmapDrawable(getResources(), shareBtn_bitmap));
    }

    private void initYouzan() {
        _youzanView = findViewById(R.id.youzan_view);
        // The SDK calls this when the page needs the user's identity. A logged-in state syncs a
        // token with the access token plus cookie key and value, and a guest state syncs one with
        // only the init access token.
        _youzanView.subscribe(new AbsAuthEvent() {
            // 商城需要认证用户信息
            @Override
            public void call(Context context, boolean isLogin) {
                // 判断是否登陆，分别进行登陆态和游客身份的同步
                if (isLogin){
                    // 执行用户登陆态的同步
                    _youzanView.sync(YouzanController.getInstance().getLoginToken());
                }else{
                    // 执行用户游客态的同步
                    _youzanView.sync(YouzanController.getInstance().getInitToken());
                }
            }
        });

        _youzanView.subscribe(new AbsShareEvent(){
            // 商城需要分享
            @Override
            public void call(Context context, GoodsShareModel shareModel) {
                // The link, title and description from the SDK's share model are handed to the
                // popup unchanged.
                shareYouzanPage(shareModel.getLink(), shareModel.getTitle(), shareModel.getDesc());
            }
        });

        _youzanView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //Webview 设置相关属性
        WebSettings webSettings = _youzanView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。
        webSettings.setUseWideViewPort(true); //设置此属性，可任意比例缩放。
        // Single-column layout with overview mode, together with the wide viewport above, fits
        // wide pages to the screen width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);

        // 打开网页
        _youzanView.loadUrl("https://h5.youzan.com/v2/showcase/homepage?alias=exampleshop");
    }

    /**
     * Finishes the activity whatever the browser's history holds, unlike the back key.
     */
    public void onReturnBtn(View view) {
        finish();
    }

    /**
     * Does nothing when the browser has no earlier page, so unlike the back key it never closes
     * the activity.
     */
    public void onPageBackBtn(View view) {
        if(_youzanView != null){
            if(_youzanView.pageCanGoBack()){
                _youzanView.pageGoBack();
            }
        }
    }

    public void onShareBtn(View view) {
        if(_youzanView != null){
            _youzanView.sharePage();
        }
    }

    private void shareYouzanPage(final String urlStr, final String titleStr, final String descStr) {
        ConstraintLayout mainLayout = findViewById(R.id.youzan_view_root);
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        try {
            // Inflated with the root layout for its layout params but not attached to it (false);
            // the PopupWindow holds the view instead.
            View popupView = layoutInflater.inflate(R.layout.popupwindow_youzan_share, mainLayout, false);

            // 创建PopupWindow实例
            popupView.setFocusable(true);
            popupView.setFocusableInTouchMode(true);

            final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // A focusable popup receives key events, which lets the key listener below catch back.
            // setOutsideTouchable(false) turns off dismissal by outside touches, which leaves back
            // and the buttons as the ways to close it.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(false);

            // 监听物理按键事件
            popupView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back is consumed here so it closes only the popup, not the page history or
                    // the activity.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        popupWindow.dismiss();
                        return true;

                    }

                    return false;
                }
            });

            View tvYouzanWXSceneSessionBtn = popupView.findViewById(R.id.tvYouzanWXSceneSession);
            tvYouzanWXSceneSessionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button dismisses the popup before acting. The session share passes
                    // scene 1, and the timeline share below passes 0.
                    popupWindow.dismiss();
                    // 分享消息到微信会话

                    WeChatUtil.shareWebpage(1, titleStr, descStr, urlStr);
                }
            });

            View tvYouzanWXSceneTimelineBtn = popupView.findViewById(R.id.tvYouzanWXSceneTimeline);
            tvYouzanWXSceneTimelineBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // 分享消息到微信朋友圈
                    if(WeChatUtil.weChatIsInstalled()) {
                        WeChatUtil.shareWebpage(0, titleStr, descStr, urlStr);
                    }else{
                        Toast.makeText(YouzanActivity.this, "没有安装微信", Toast.LENGTH_LONG).show();
                    }
                }
            });

            View tvYouzanQQBtn = popupView.findViewById(R.id.tvYouzanQQ);
            tvYouzanQQBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // 分享消息到QQ
                    if(QQUtil.isQQInstalled()) {
                        QQUtil.shareWebPage(titleStr, descStr, urlStr);
                    } else {
                        Toast.makeText(YouzanActivity.this, "没有安装 QQ", Toast.LENGTH_LONG).show();
                    }
                }
            });

            View tvYouzanWeiboBtn = popupView.findViewById(R.id.tvYouzanWeibo);
            tvYouzanWeiboBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // 分享消息到微博
                    WeiboUtil.shareWebPage(titleStr, descStr, urlStr);
                }
            });

            View tvYouzanViewCancelBtn = popupView.findViewById(R.id.tvCancelShare);
            tvYouzanViewCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            // The popup is shown centered over the window's decor view. A NullPointerException
            // thrown anywhere above, for example by a view id that the popup layout lacks, is
            // printed, and in that case no popup appears.
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }catch (NullPointerException error){
            error.printStackTrace();
        }
    }
}
