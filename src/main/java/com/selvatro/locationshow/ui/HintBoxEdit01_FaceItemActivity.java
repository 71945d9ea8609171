/*
 * Adds the picture part of the hint box editor on top of the address editor it extends. The
 * controls are an opacity slider, an on/off switch for a custom picture, a left/center/right
 * placement choice and a picture preview, all found inside the inherited faceView. Each control
 * writes straight into the inherited hintboxtheme object. initView first loads the controls from
 * that object, and only then does setListener attach the handlers. Picking a picture goes through
 * the system content picker with crop extras, which writes a timestamped JPEG; the result callback
 * then records that name in the theme and shows the picture.
 */
package com.selvatro.locationshow.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.utils.ImageManager;
import com.selvatro.locationshow.utils.MyConstants;
import com.selvatro.locationshow.utils.MyUtils;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HintBoxEdit01_FaceItemActivity extends HintBoxEdit01_AddressItemActivity implements View.OnClickListener
{

    //更多选择
    private LinearLayout set_image;
    private CheckBox set_image_check;
    private Button face_image_button;
    private TextView ownimage_title;
    private SeekBar seekbar;

    private RadioGroup face_radiogroup;
    private RadioButton radio_left;
    private RadioButton radio_center;
    private RadioButton radio_right;

    private ImageView face_pic;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The controls are looked up in faceView, so the superclass must have set it by the time
        // this call returns.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Brings back the pending picture name when the activity is rebuilt while the picker
            // is open, so onActivityResult can still use it.
            image_name = savedInstanceState.getString("image_name");
        }

        findViewById();

        // initView runs before setListener, so loading the saved alpha and gravity into the
        // controls does not write them back into the theme through the listeners.
        initView();
        setListener();
    }
    /**
     * Searches faceView rather than the activity's content view; unlike the framework method of
     * the same name it takes no ID and returns nothing.
     */
    private void findViewById(){

        seekbar = (SeekBar)faceView.findViewById(R.id.seekbar);
        set_image = (LinearLayout)faceView.findViewById(R.id.set_image);
        set_image_check = (CheckBox)faceView.findViewById(R.id.set_image_check);
        face_image_button = (Button) faceView.findViewById(R.id.face_image_button);
        ownimage_title = (TextView)faceView.findViewById(R.id.ownimage_title);

        face_radiogroup =(RadioGroup)faceView.findViewById(R.id.face_radiogroup);
        radio_left = (RadioButton)faceView.findViewById(R.id.radio_left);
        radio_center = (RadioButton)faceView.findViewById(R.id.radio_center);
        radio_right = (RadioButton)faceView.findViewById(R.id.radio_right);

        face_pic = (ImageView)faceView.findViewById(R.id.face_pic);
    }
    private void initView(){

        // The slider range matches the 0–255 alpha value stored in the theme.
        seekbar.setMax(255); //0-255  = 透明度

        int gravity =hintboxtheme.getImageGravity();
        // A stored gravity other than these three leaves every radio unchecked.
        if(gravity==Gravity.LEFT)
            radio_left.setChecked(true);
        else if(gravity== Gravity.CENTER)
            radio_center.setChecked(true);
        else if(gravity== Gravity.RIGHT)
            radio_right.setChecked(true);

        set_image_check.setChecked( hintboxtheme.getImage_FileCheck());




        // With the picture switch off, the picker button and placement radios start disabled and
        // the title greyed, the same state setCbState produces on unchecking.
        if(!set_image_check.isChecked()){

            face_image_button.setEnabled(false);
            radio_center.setEnabled(false);
            radio_left.setEnabled(false);
            radio_right.setEnabled(false);
            ownimage_title.setTextColor(getResources().getColor(R.color.c_999999));
        }


        // A preview is loaded only when a picture name has been stored.
        if(!hintboxtheme.getImage_FileName().equals(""))
            face_pic.setImageBitmap(ImageManager.getHeadImageBitmap_Face(hintboxtheme.getImage_FileName()));


        seekbar.setProgress(hintboxtheme.getAlpha());

    }

    private void setListener(){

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
               // Fires for drags and for setProgress calls alike, so every slider change lands in
               // the theme at once.
               hintboxtheme.setAlpha(progress);

           }
       });

         face_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.radio_left)
                    hintboxtheme.setImageGravity(Gravity.LEFT);
                else if(checkedId == R.id.radio_center)
                    hintboxtheme.setImageGravity(Gravity.CENTER);
                else if(checkedId == R.id.radio_right)
                    hintboxtheme.setImageGravity(Gravity.RIGHT);

            }
        });


        // The whole row is the tap target; it toggles the checkbox through setCbState so the
        // dependent controls follow.
        set_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCbState(set_image_check);
            }
        });

        face_image_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPhotoZoom();
            }
        });

    }


    @Override
    public void onClick(View v)
    {
        super.onClick(v);


    }


    /**
     * 设置checkbox的选中状态
     */
    private void setCbState(CheckBox cb){

        // Flips the box, sets the picker button, radios and title to match, then stores the
        // resulting state in the theme; e.g. a checked box becomes unchecked, disables four
        // controls and saves false.
        if(cb.isChecked()){
             cb.setChecked(false);

            face_image_button.setEnabled(false);
            radio_center.setEnabled(false);
            radio_left.setEnabled(false);
            radio_right.setEnabled(false);
            ownimage_title.setTextColor(getResources().getColor(R.color.c_999999));

        }else{
            cb.setChecked(true);

            face_image_button.setEnabled(true);
            radio_center.setEnabled(true);
            radio_left.setEnabled(true);
            radio_right.setEnabled(true);
            ownimage_title.setTextColor(getResources().getColor(R.color.black));

        }

        hintboxtheme.setImage_FileCheck(cb.isChecked());
    }


    private String image_name;
    /** 打开相册 */
    public void startPhotoZoom() {


        Intent intent = new Intent();
            /* 开启Pictures画面Type设定为image */
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
            /* 使用Intent.ACTION_GET_CONTENT这个Action */
        intent.putExtra("crop", "true");
        // Aspect and output size come from the inherited screen size, with integer division done
        // first: a 1080×1920 screen gives 1080/3*2 = 720 by 1920/10 = 192.
        intent.putExtra("aspectX", screenWidth/3*2);
        intent.putExtra("aspectY", screenHeight/10);
        intent.putExtra("outputX", screenWidth/3*2);
        intent.putExtra("outputY", screenHeight/10);
        // The crop result is written to the face download folder under a fresh timestamped name;
        // getImageName also stores that name in image_name for use when the picker returns.
        intent.putExtra("output", Uri.fromFile(new File(MyUtils.getFilePath(MyConstants.DOWNLOAD_FACE_PATH)+ MyConstants.separator + getImageName())));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            /* 取得相片后返回本画面 */
        startActivityForResult(intent, 1);
    }

    private String getImageName(){
        // Timestamps have one-second resolution, so two picks within the same second produce the
        // same file name.
        SimpleDateFormat imgFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // image_name keeps only the timestamp part; the .jpg suffix is added to the returned
        // string alone.
        image_name =  imgFormat.format(new Date());

        return image_name + ".jpg";
    }



    // The crop screen may outlive this instance, and the name it writes to is read on return.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("image_name", image_name);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            /* 判断返回请求类型、相应是否成功 */
        if (resultCode == RESULT_OK) {
            // Only a successful result is handled; a cancelled pick leaves the stored name and
            // preview as they were.
            switch (requestCode) {
                // Request code 1 is the one startPhotoZoom passes.
                case 1:

                    // Records the name chosen before the pick; nothing is read from the returned
                    // intent.
                    hintboxtheme.setImage_FileName(image_name);
                    face_pic.setImageBitmap(ImageManager.getHeadImageBitmap_Face(image_name));


                    break;
            }
        }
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
