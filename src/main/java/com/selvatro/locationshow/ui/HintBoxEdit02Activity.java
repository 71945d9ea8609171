/*
 * Edits the look of the hint dialog: text size, colour, bold, italic and smooth flags, background
 * opacity, and one of ten background drawables shown in a swipeable pager. initHintboxTheme loads
 * every setting from MySpData into one HintBoxEditTheme, and all controls and dialogs change that
 * object in memory. The size and colour dialogs receive the same object plus myhandle and signal
 * through it, which redraws the preview via updateTipUI. Nothing is written back until the top-bar
 * right button runs SaveHintBoxTheme, and onCreate must load the theme before initView reads it.
 */
package com.selvatro.locationshow.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.adapter.WelcomePagerAdapter;
import com.selvatro.locationshow.entity.HintBoxEditTheme;
import com.selvatro.locationshow.utils.DisplayUtil;
import com.selvatro.locationshow.utils.MyConstants;
import com.selvatro.locationshow.utils.MySpData;
import com.selvatro.locationshow.utils.MyUtils;
import com.selvatro.locationshow.widget.ColorPickerDialog;
import com.selvatro.locationshow.widget.TextSizeSetDialog;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HintBoxEdit02Activity extends BaseActivity implements View.OnClickListener {


    /**
     * The single working copy of the settings; the dialogs and the preview all read and change
     * this instance.
     */
    private HintBoxEditTheme hintboxtheme;

    //设置字体大小
    private TextView size;
    private TextView color;
    private TextView button_view;

    private SeekBar seekbar;

    /**
     * Background drawable IDs in pager order, so a page index is also an index into this array.
     */
    private int[] arrays;

    //对话框栏
    private RelativeLayout size_linear;
    private RelativeLayout color_linear;
    private RelativeLayout move_linear;
    private RelativeLayout viewpager_rel;

    private ViewPager viewPager;

    private WelcomePagerAdapter adapter;
    private List<View> pagerViews = new ArrayList<View>();

    /**
     * Holds a drawable ID when set in initView but a page index inside onPageSelected.
     */
    private int Last_Choose_Bg;
    private String prefix = HintBoxActivity.MYDIALOG;
    private Button topRBtn;
    /**
     * Extras of the launching intent, reused to forward the theme to the move screen.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hintbox_edit_self02);

        MyUtils.setTopView(this,"对话框编辑");//加载头布局

        bundle=this.getIntent().getExtras();

        // Must come before initView, which reads the background ID, alpha and text settings from
        // the theme.
        initHintboxTheme();
        findViewById();
        initView();
        setonlistener();


    }

    private void findViewById() {

        topRBtn = (Button)findViewById(R.id.top_bar_right);
        size = (TextView) findViewById(R.id.size);
        color = (TextView) findViewById(R.id.color);
        button_view = (TextView) findViewById(R.id.button_view);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        size_linear = (RelativeLayout) findViewById(R.id.size_linear);
        color_linear = (RelativeLayout) findViewById(R.id.color_linear);
        move_linear= (RelativeLayout) findViewById(R.id.move_linear);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewpager_rel = (RelativeLayout) findViewById(R.id.viewpager_rel);
    }


    private void initView() {

        topRBtn.setVisibility(View.VISIBLE);
        seekbar.setMax(255);

        // 10 个连续的背景图资源
        int totalCount = 10;
        arrays = new int[totalCount];
        for (int i = 0; i < totalCount; i++) {
            // Ten consecutive resource IDs from a fixed base. indexOfBg, backtoPreBg and
            // gotoNextBg rebuild the same list, so a change to the count or base has to be made in
            // all four places.
            arrays[i] = R.drawable.bg_location100 + i;
        }

        for (int i = 0; i < arrays.length; i++) {
            View view = new View(this);
            // Each page is a plain view whose background is one of the drawables; updateTipUI
            // later changes these backgrounds' alpha.
            view.setBackgroundDrawable(getResources().getDrawable(arrays[i]));
            pagerViews.add(view);
        }
        adapter = new WelcomePagerAdapter(pagerViews);
        viewPager.setAdapter(adapter);


        //更新背景
        this.Last_Choose_Bg = hintboxtheme.getBackgroundId();
        System.out.println(indexOfBg(Last_Choose_Bg));
        // An ID not in the list maps to index 0, so the pager opens on the first page. The page
        // listener is attached after this jump, so the initial positioning does not change the
        // theme.
        viewPager.setCurrentItem(indexOfBg(Last_Choose_Bg));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageSelected(int position) {


                Last_Choose_Bg = indexOfBg(hintboxtheme.getBackgroundId());
                System.out.println(position + ":" + Last_Choose_Bg);

                // Compares the new page with the theme's current index and moves exactly one step
                // that way; e.g. from index 3 a swipe to page 4 calls gotoNextBg and the theme
                // becomes index 4. A position equal to the current index also goes forward.
                if (position < Last_Choose_Bg) {
                    backtoPreBg();
                } else {
                    gotoNextBg();
                }
            }
        });

        updateTipUI();
    }


    private void setonlistener() {


        size_linear.setOnClickListener(this);
        color_linear.setOnClickListener(this);
        move_linear.setOnClickListener(this);
        topRBtn.setOnClickListener(this);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The slider writes the opacity into the theme and redraws the preview at once.
                hintboxtheme.setAlpha(progress);
                updateTipUI();

            }
        });


    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {

            case R.id.size_linear:

                //开启设置字体大小对话框
                new TextSizeSetDialog(HintBoxEdit02Activity.this, true,myhandle,hintboxtheme);
                break;


            case R.id.color_linear:

                //开启设置字体颜色对话框
                ShowColorDialog(true);
                break;

            case R.id.move_linear:

                Intent intent = new Intent(HintBoxEdit02Activity.this, HintBoxEditViewActivity.class);
                // The current theme, including changes not yet saved, is passed on serialised in
                // the bundle.
                bundle.putSerializable("hintboxtheme", hintboxtheme);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.top_bar_right:

                SaveHintBoxTheme();
                break;

            default:
                break;
        }
    }

    /**
     * Writes six settings under the dialog prefix, plus the background ID through its own call
     * without the prefix; these are the same keys initHintboxTheme reads back.
     */
    private void SaveHintBoxTheme() {
        //存储数据
        MySpData.saveCurrentData(this, "textSize", prefix, hintboxtheme.getTextSize());
        MySpData.saveCurrentData(this, "TextColor", prefix, hintboxtheme.getTextColor());
        MySpData.saveCurrentData(this, "Alpha", prefix, hintboxtheme.getAlpha());

        MySpData.saveCurrentBgId(this,hintboxtheme.getBackgroundId());

        MySpData.saveTextTheme(this, "isbold", prefix,hintboxtheme.getTextBold());//保存的是字体是否加粗
        MySpData.saveTextTheme(this, "isitalics", prefix,hintboxtheme.getTextItalics());
        MySpData.saveTextTheme(this, "issmooth", prefix,hintboxtheme.getTextSmooth());

        Toast.makeText(HintBoxEdit02Activity.this,"已保存成功 ",Toast.LENGTH_SHORT).show();
    }
    /**
     * Any message just redraws the preview; its contents are not read.
     */
    private Handler myhandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {


            updateTipUI();
        }
    };



    private void initHintboxTheme() {

        hintboxtheme = new HintBoxEditTheme();
        //读取数据恢复词条
        hintboxtheme.setTextSize(MySpData.getCurrentData(this, "textSize", prefix));
        hintboxtheme.setTextColor(MySpData.getCurrentData(this, "TextColor", prefix));
        hintboxtheme.setTextBold(MySpData.getTextTheme(this, "isbold", prefix));
        hintboxtheme.setTextItalics(MySpData.getTextTheme(this, "isitalics", prefix));
        hintboxtheme.setTextSmooth(MySpData.getTextTheme(this, "issmooth", prefix));
        hintboxtheme.setAlpha(MySpData.getCurrentData(this, "Alpha", prefix));

        // The background is read without the prefix, matching saveCurrentBgId in SaveHintBoxTheme.
        hintboxtheme.setBackgroundId(MySpData.getCurrentBgId(this));
    }


    /*
    *
    * 选择背景  index
    *
    * **/
    private int indexOfBg(int b) {

        // Rebuilds the ten-ID list and returns the position of b; when b is absent the result
        // stays 0.
        int totalCount = 10;
        int[] arrays = new int[totalCount];


        int temp = 0;
        for (int i = 0; i < totalCount; i++) {
            arrays[i] = R.drawable.bg_location100 + i;
            if (arrays[i] == b) {
                temp = i;
            }
        }

        return temp;

    }


    /**
     * 返回到上一个背景
     */

    private void backtoPreBg() {

        int totalCount = 10;
        int[] arrays = new int[totalCount];

        int choose = hintboxtheme.getBackgroundId();
        int temp = 0;
        for (int i = 0; i < totalCount; i++) {
            arrays[i] = R.drawable.bg_location100 + i;
            if (arrays[i] == choose) {
                temp = i;
            }
        }

        // Steps back with wrap-around, so index 0 becomes 9; an ID not in the list is treated as
        // index 0 and also lands on 9.
        if (--temp < 0)
            temp = arrays.length - 1;
        hintboxtheme.setBackgroundId(arrays[temp]);
        updateTipUI();
    }

    /**
     * 跳转到下一个背景
     */

    private void gotoNextBg() {
        int totalCount = 10;
        int[] arrays = new int[totalCount];

        int choose = hintboxtheme.getBackgroundId();
        int temp = 0;
        for (int i = 0; i < totalCount; i++) {
            arrays[i] = R.drawable.bg_location100 + i;
            if (arrays[i] == choose) {
                temp = i;
            }
        }

        // Steps forward with wrap-around, so index 9 becomes 0; an ID not in the list, read as 0,
        // becomes 1.
        if (++temp >= arrays.length)
            temp = 0;

        hintboxtheme.setBackgroundId(arrays[temp]);

        updateTipUI();

    }


    /**
     * 字体颜色选择框
     *
     * @param IsFirst
     */
    private void ShowColorDialog(boolean IsFirst) {
        //画笔颜色选择框
        int height = (int) (getWindow().getWindowManager().getDefaultDisplay()
                .getHeight() * 0.5f);
        // The picker is sized from the display: on a 1080×1920 screen the height above is 1920×0.5
        // = 960 and this width is 1080×0.7 = 756.
        int width = (int) (getWindow().getWindowManager().getDefaultDisplay()
                .getWidth() * 0.7f);
        new ColorPickerDialog(HintBoxEdit02Activity.this, IsFirst, height, width, myhandle,hintboxtheme);
    }


    //更新对开框的效果图
    private void updateTipUI() {

        // Redraws the preview label from the theme; it runs after every change, so it reapplies
        // all settings each time.
        int currentSize = hintboxtheme.getTextSize();
        int currentColor = hintboxtheme.getTextColor();

        size.setText(currentSize + "");
        button_view.setTextSize(currentSize);
        Paint tp = button_view.getPaint();
        tp.setFakeBoldText(hintboxtheme.getTextBold()); // 加粗
        if (hintboxtheme.getTextItalics()) { //倾斜
            // Italic is imitated by a horizontal skew of the paint rather than by an italic
            // typeface.
            tp.setTextSkewX(-0.2f); // 倾斜度
        } else {
            tp.setTextSkewX(0);
        }
        button_view.setTextColor(currentColor);         //颜色
        color.setText(MyUtils.setColor(currentColor));

        // Padding comes from the shared dp margins, converted to pixels for this screen.
        button_view.setPadding(DisplayUtil.dip2px(HintBoxEdit02Activity.this, MyConstants.MARGIN_LEFT), DisplayUtil.dip2px(HintBoxEdit02Activity.this, MyConstants.MARGIN_TOP),
                DisplayUtil.dip2px(HintBoxEdit02Activity.this, MyConstants.MARGIN_RIGHT), DisplayUtil.dip2px(HintBoxEdit02Activity.this, MyConstants.MARGIN_BOTTOM));


        seekbar.setProgress(hintboxtheme.getAlpha());
        // Every page's background gets the same alpha, so the pager shows the chosen opacity on
        // whichever page is visible.
        for (int i = 0; i < arrays.length; i++)
            pagerViews.get(i).getBackground().setAlpha(hintboxtheme.getAlpha());

        adapter.notifyDataSetChanged();


        //修改背景区域的大小
        ViewTreeObserver vto2 = button_view.getViewTreeObserver();
        // Sizes are only known after layout, so a one-shot listener waits for it, removes itself,
        // then gives the pager container the preview label's measured width and height.
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                button_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                ViewGroup.LayoutParams params = viewpager_rel.getLayoutParams();
                for (int i = 0; i < arrays.length; i++) {
                    params.width = button_view.getWidth();
                    params.height = button_view.getHeight();
                    viewpager_rel.setLayoutParams(params);
                }

            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume to the analytics agent, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
