/*
 * Builds the main activity's side menu from the left-menu section of AppConfig: an optional round
 * icon below the status bar, an app name, a background image and a list of configured items. Each
 * row is styled from its item (title, size, alignment, divider, indicator and icon). A tap maps
 * the item's numeric action type to an EventBus string, an activity launch or a call on
 * MainActivity. The view is built in onActivityCreated before the base class runs, and the
 * JavaScript callback methods required by the base class do nothing here.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.systembar.SystemBarHelper;
import com.telvolio.kfxzluu.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.adapter.MenuItemAdapter;
import com.telvolio.webapp.adapter.ViewHolder;
import com.telvolio.webapp.config.Constants;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.uiconfig.LeftMenuConfig;
import com.telvolio.webapp.dialog.ConfirmDialog;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.views.CircleImageView;

import org.greenrobot.eventbus.EventBus;

public class LeftMenuFragment extends BaseFragment {

    /**
     * Set in onAttach; the host must be a MainActivity, or the cast there throws.
     */
    private MainActivity mainActivity;
    private View leftMenuView;
    protected MenuItemAdapter<LayoutItem> menuAdapter;
    private TextView appNameView;
    private ListView listView;

    @Override
    protected void initView() {
        initIconLayout();
        initLeftMenu();
    }

    private void initIconLayout(){
        boolean enableIcon = mAppConfig.showLeftMenuIcon;
        LinearLayout layoutIcon = (LinearLayout) leftMenuView.findViewById(R.id.layout_icon);
        int statusBarHeight = SystemBarHelper.getStatusBarHeight(getContext());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutIcon.getLayoutParams();
        // Pushes the icon row below the status bar. The margin is set even when the row is then
        // hidden.
        params.topMargin = statusBarHeight;
        layoutIcon.requestLayout();
        CircleImageView imageView = (CircleImageView) leftMenuView.findViewById(R.id.imageView2);
        if(!enableIcon){
            layoutIcon.setVisibility(View.GONE);
            return;
        }
        imageView.setCircleImageView(mAppConfig.leftMenuIcon);
    }

    private void initLeftMenu(){
        LeftMenuConfig config = mAppConfig.layoutConfig.getLeftMenu();
        String leftMenuTextColor = config.getTextColor(); //获取配置文件中的字体颜色
        // An empty configured color falls back to white. A non-empty one must be in a format
        // Color.parseColor accepts, such as #RRGGBB, or parsing throws.
        if (TextUtils.isEmpty(leftMenuTextColor))leftMenuTextColor = "#ffffff";
        else   leftMenuTextColor = config.getTextColor();

        final String defaultTextColor = leftMenuTextColor;
        getResources().getDrawable(R.mipmap.right_indicator).mutate();

        listView = (ListView) getView().findViewById(R.id.listView);
        appNameView= (TextView) getView().findViewById(R.id.leftAppName);
        // The app name uses the same resolved color as the rows.
        appNameView.setTextColor(Color.parseColor(leftMenuTextColor));

        // The adapter is created once and kept across view rebuilds; only its data is replaced
        // below.
        if (menuAdapter==null){

            menuAdapter = new MenuItemAdapter<LayoutItem>(getActivity(), R.layout.left_item) {
                @Override
                protected void convert(ViewHolder helper, LayoutItem item) {
                    helper.setText(android.support.v4.R.id.text, item.getTitle());
                    TextView textView = (TextView) helper.getView(android.support.v4.R.id.text);

                    View div = helper.getView(R.id.ivDivider);
                    ImageView moreIcon = (ImageView) helper.getView(R.id.ivMoreIndicator);

                    String moreIconRes = item.getMoreIcon();
                    // When no indicator is set, it becomes INVISIBLE rather than GONE, so it still
                    // takes up its space. A resource name that is not found leaves the indicator
                    // visible with whatever image it already had.
                    if (TextUtils.isEmpty(moreIconRes)) {
                        moreIcon.setVisibility(View.INVISIBLE);
                    } else {
                        moreIcon.setVisibility(View.VISIBLE);
                        int resId = ResourceUtils.getResourceId(LeftMenuFragment.this.getContext(), moreIconRes);
                        if (resId > ResourceUtils.NOT_FOUND) {
                            moreIcon.setImageResource(resId);
                        }
                    }

                    String itemDivColor = item.getDividerColor();
                    if (TextUtils.isEmpty(itemDivColor)) {
                        div.setVisibility(View.GONE);
                    } else {
                        div.setVisibility(View.VISIBLE);

                        // If the color fails to parse, the divider gets 0, which is fully
                        // transparent, and the row still renders.
                        int itemDivColorInt = 0;
                        try {
                            itemDivColorInt = Color.parseColor(itemDivColor);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        div.setBackgroundColor(itemDivColorInt);
                    }


                    String textSize = item.getTextSize();
                    // The size is read as a float in the TextView default unit, scaled pixels, so
                    // "16" gives 16sp; a non-numeric value throws.
                    if(!TextUtils.isEmpty(textSize)){
                        textView.setTextSize(Float.parseFloat(textSize));
                    }
                    String gravity = item.getGravity();
                    if(!TextUtils.isEmpty(gravity)){
                        // Only left, center and right are recognised. Any other non-empty value
                        // leaves the gravity as it was, which for a recycled row may be the
                        // previous item's.
                        switch (gravity){
                            case "left":
                                textView.setGravity(Gravity.LEFT);
                                break;
                            case "center":
                                textView.setGravity(Gravity.CENTER);
                                break;
                            case "right":
                                textView.setGravity(Gravity.RIGHT);
                                break;
                        }
                    }else{
                        textView.setGravity(Gravity.LEFT);
                    }

                    if(TextUtils.isEmpty(defaultTextColor)){
                        textView.setTextColor(Color.WHITE);
                    }else{
                        textView.setTextColor(Color.parseColor(defaultTextColor));
                    }

                    // Type 1 shows the named icon only when the resource is found, and type 3
                    // hides the icon. Other types leave its visibility to the layout or to the
                    // recycled row.
                    if (item.getType() == 1) {
                        if(ResourceUtils.getResourceId(mainActivity, item.getIcon()) > ResourceUtils.NOT_FOUND){
                            Drawable icon = ContextCompat.getDrawable(mainActivity, ResourceUtils.getResourceId(mainActivity, item.getIcon()));
                            ImageView leftIcon = (ImageView) helper.getView(R.id.ivLeftMenuIcon);
                            leftIcon.setImageDrawable(icon);
                            leftIcon.setVisibility(View.VISIBLE);
                        }

                    }
                    if (item.getType() == 3) {
                        ImageView leftIcon = (ImageView) helper.getView(R.id.ivLeftMenuIcon);
                        leftIcon.setVisibility(View.GONE);
                    }

                }
            };
        }

        // Items are read from the config each time the view is built, so the list follows the
        // current layout config.
        menuAdapter.setData(config.getItems());
        listView.setAdapter(menuAdapter);
        menuAdapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final LayoutItem item = menuAdapter.getItem(position);
                // 10 is the fallback when actionType is not a number. For example, "abc" fails to
                // parse, so the item falls to the default branch, which posts the item's own
                // event.
                int itemType = 10;
                try{
                    itemType = Integer.parseInt(item.getActionType());
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }

                // Codes 0, 1, 3 and 5 to 7 post fixed strings for other subscribers to act on, and
                // 5 to 7 also close the drawer. Codes 9 to 12, and any code above 13, take the
                // default branch.
                switch (itemType) {
                    //分享
                    case 0:
                        EventBus.getDefault().post("share");
                        break;
                    //扫描二维码
                    case 1:
                        EventBus.getDefault().post("qrzxing");
                        break;
                    case 2:
                        // Uses the context set by the base class's onActivityCreated, which has
                        // run by the time an item can be tapped.
                        Intent intent = new Intent(context, AboutActivity.class);
                        startActivity(intent);
                        break;
                    //清除缓存
                    case 3:
                        EventBus.getDefault().post("clearCache");
                        break;
                    //浏览器打开页面
                    case 4:
                        mainActivity.openBrowser();
                        break;
                    //前进
                    case 5:
                        EventBus.getDefault().post("goForward");
                        LeftMenuFragment.this.mainActivity.closeLeftMenu();
                        break;
                    //返回上一页
                    case 6:
                        EventBus.getDefault().post("goBack");
                        LeftMenuFragment.this.mainActivity.closeLeftMenu();
                        break;
                    //刷新页面
                    case 7:
                        EventBus.getDefault().post("reload");
                        LeftMenuFragment.this.mainActivity.closeLeftMenu();
                        break;
                    //关闭应用
                    case 8:
                        LeftMenuFragment.this.mainActivity.quit();
                        break;

                    case 13:
                        // The page opens only when both the title and URL constants are set.
                        if (!TextUtils.isEmpty(Constants.leftMenuPageTitle) &&
                                !TextUtils.isEmpty(Constants.leftMenuPageUrl)){
                            Intent it = new Intent(getContext(),WebActivity.class);
                            it.putExtra("titleText",Constants.leftMenuPageTitle);
                            it.putExtra("url",Constants.leftMenuPageUrl);
                            startActivity(it);
                        }

                        new ConfirmDialog(getContext(),false);
                        break;
                    default:
                        // An item with no event string does nothing.
                        if (TextUtils.isEmpty(item.getEvent())) return;
                        EventBus.getDefault().post(item.getEvent());
                        break;
                }
            }
        });
    }
    @Override
    protected void initData() {
    }

    @Override
    protected void initTitle() {
    }

    @Override
    protected void initView(View view) {
    }

    @Override
    public void controlNavigatorLayout(String state, String isLong) {

    }

    @Override
    public void onHistoryBack() {

    }

    @Override
    public void controlNavLeftMenu(String function, String imgUrl, String callback) {

    }

    @Override
    public void controlNavRightMenu(String function, String imgUrl, String callback) {

    }

    @Override
    public void controlLeftMenuLayout(String url) {

    }

    @Override
    public void controlBottomTabLayout(boolean isOn, String mode, String isLong) {

    }

    @Override
    public void onAwakeOtherBrowser(String url) {

    }

    @Override
    public void onSetDrawerLayout(String open) {

    }

    @Override
    public void onCreenOrientation(String orien) {

    }

    @Override
    public void onImageClick(String imageurl) {

    }

    @Override
    public void onStepNum(String callback) {

    }

    @Override
    public void onSetStateBarColor(String color, String type) {

    }

    @Override
    public void onHideState(String status) {

    }

    @Override
    public void onFingerprint(String callback) {

    }

    @Override
    public void onTabBarColor(String color, String type) {

    }

    @Override
    public void onJsNavBarAlpha(String alpha, String type) {

    }

    @Override
    public void onJsTitleName(String title, String color) {
    }

    @Override
    public void onJsRefreshEnable(String enable, String isLong) {

    }

    @Override
    public void onJsTabbarAlpha(String alpha, String type) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mainActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.leftMenuView = inflater.inflate(
                R.layout.layout_left_menu, container, false);

        // The configured background replaces the layout default only when the type is not "0" and
        // a positive resource id is set.
        if(!mAppConfig.leftMenuBgType.equals("0") && mAppConfig.leftMenuBgRes>0){
            ImageView ivLeftBg = (ImageView) leftMenuView.findViewById(R.id.leftBg);
            ivLeftBg.setImageResource(mAppConfig.leftMenuBgRes);
        }
        return this.leftMenuView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs before the base class, so the menu is built before initTitle, initData and the
        // loading dialog. It needs only mAppConfig, which is set on attach, and the inflated view.
        initView();
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        }
    }
}
