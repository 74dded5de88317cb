/*
 * Wraps an Android Dialog built from a layout whose views are all found by resource name. The
 * title, two text lines, content container and three buttons are inflated once in the constructor.
 * Every part except the title starts hidden and appears only when its setter is called. Button
 * clicks are forwarded to Alert.OnClickListener together with the Alert. showDialog sizes and
 * places the window from Page's screen dimensions before showing it, so callers configure the
 * parts first and show last.
 */
package com.branefen.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branefen.pages.Page;
import com.branefen.utils.Utils;

/**
 * 弹出框：标题、自定义内容、两段文字、正反按钮和关闭按钮
 */
public class Alert {
    private Context context;
    /**
     * Inflated layout holding every child view below; it becomes the dialog's content in the
     * constructor.
     */
    private View rootView;
    private TextView txtFirst;
    private TextView txtSecond;
    /**
     * Receives the views passed to setContentView.
     */
    private LinearLayout container;
    private Dialog dialog;
    private Button btnPositive;
    private Button btnNegative;
    private Button btnClose;
    private TextView title;


    public Alert(Context context){
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(Utils.findResID(context,"gamesdk_dialog_alert","layout"),null);

        txtFirst = (TextView)rootView.findViewById(Utils.findResID(context,"gamesdk_alert_first_text","id"));
        txtSecond = (TextView)rootView.findViewById(Utils.findResID(context,"gamesdk_alert_second_text","id"));
        container = (LinearLayout)rootView.findViewById(Utils.findResID(context,"gamesdk_alert_content_container","id"));
        btnPositive = (Button)rootView.findViewById(Utils.findResID(context,"gamesdk_alert_positive","id"));
        btnNegative = (Button)rootView.findViewById(Utils.findResID(context,"gamesdk_alert_negative","id"));
        btnClose = (Button)rootView.findViewById(Utils.findResID(context,"gamesdk_alert_close","id"));
        title = (TextView) rootView.findViewById(Utils.findResID(context,"gamesdk_alert_title","id"));

        // The title is left as the layout defines it; only these optional parts start hidden.
        txtFirst.setVisibility(View.GONE);
        txtSecond.setVisibility(View.GONE);
        btnPositive.setVisibility(View.GONE);
        btnNegative.setVisibility(View.GONE);
        btnClose.setVisibility(View.GONE);

        dialog = new Dialog(context, Utils.findResID(context,"gamesdk_dialog_style","style"));

        //disable dialog dismiss
        dialog.setContentView(rootView);
        // This only stops outside touches from closing the dialog; the back key can still close it
        // unless setCancelable(false) is called.
        dialog.setCanceledOnTouchOutside(false);
    }



    public void show(){
        dialog.show();
    }

    public void hide(){
        dialog.hide();
    }

    public void dismiss(){
        dialog.dismiss();
    }

    public void setCancelable(boolean b){
        dialog.setCancelable(b);
    }

    public void setContentView(View contentView){
        //宽度布满，高度包裹
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each call appends another view instead of replacing one. Because the title is hidden
        // here, setTitleText must come afterwards if a title is wanted.
        container.addView(contentView,param);
        hideTitle();
    }

    public void setTitleText(String str) {
        title.setVisibility(View.VISIBLE);
        title.setText(str);
    }

    public void hideTitle() {
        title.setVisibility(View.GONE);
    }

    public void showTitle() {
        title.setVisibility(View.VISIBLE);
    }

    public void setFirstText(String str){
        txtFirst.setVisibility(View.VISIBLE);
        txtFirst.setText(str);
    }

    public void setSecondText(String str){
        txtSecond.setVisibility(View.VISIBLE);
        txtSecond.setText(str);
    }



    public void setClose(boolean show){
        // A null listener makes the close button simply dismiss the dialog.
        setClose(show,null);
    }




    /**
     * When a listener is given, the dialog stays open unless that listener calls dismiss on the
     * Alert it receives.
     */
    public void setClose(boolean show,final OnClickListener listener){
        btnClose.setVisibility(show?View.VISIBLE:View.GONE);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null) {
                    listener.onClick(Alert.this, view);
                }else{
                    dismiss();
                }
            }
        });
    }




    /**
     * A click never dismisses the dialog by itself. With a null listener the button shows but does
     * nothing.
     */
    public void addPositive(String str , final OnClickListener listener){
        btnPositive.setVisibility(View.VISIBLE);
        btnPositive.setText(str);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(Alert.this, view);
                }
            }
        });

        // Whichever add call comes second finds the other button visible and switches both buttons
        // to the side-by-side layout.
        if(btnNegative.getVisibility()==View.VISIBLE){
            layoutOnSide();
        }else{
            layoutOnCenter(btnPositive);
        }
    }


    public void addNegative(String str, final OnClickListener listener){


        btnNegative.setVisibility(View.VISIBLE);
        btnNegative.setText(str);
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null) {
                    listener.onClick(Alert.this, view);

                }
            }
        });

        if(btnPositive.getVisibility()==View.VISIBLE){
            layoutOnSide();
        }else{
            layoutOnCenter(btnNegative);
        }

    }

    /**
     * Zeroes the horizontal margins on the button's existing params object, so a lone button has
     * no side margin.
     */
    private void layoutOnCenter(View btnView){
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)btnView.getLayoutParams();

        param.rightMargin = 0;
        param.leftMargin = 0;

    }



    /**
     * Takes the larger outer margin for both buttons. For example, a positive leftMargin of 10 and
     * a negative rightMargin of 20 both become 20.
     */
    private void layoutOnSide(){
        LinearLayout.LayoutParams leftParam = (LinearLayout.LayoutParams)btnPositive.getLayoutParams();
        LinearLayout.LayoutParams rightParam = (LinearLayout.LayoutParams)btnNegative.getLayoutParams();

        int middle = Math.max(leftParam.leftMargin, rightParam.rightMargin);
        leftParam.leftMargin = middle;
        rightParam.rightMargin = middle;

        btnPositive.setLayoutParams(leftParam);
        btnNegative.setLayoutParams(rightParam);
    }


    /**
     * Portrait 1080x1920 gives a width of 972 and x = 54. Landscape 1920x1080 gives a width of
     * 1056 and x = 432. Because gravity is LEFT, x is the offset from the left edge, so the window
     * sits centred horizontally.
     */
    public void showDialog(){
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if(Page.screenHeight>Page.screenWidth)
            params.width = (int) (Page.screenWidth*0.9F);
        else
            params.width = (int) (Page.screenWidth*0.55F);

        dialog.getWindow().setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        int margin = (Page.screenWidth - params.width)/2;
        params.x = margin;
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    //click listener
    public static interface OnClickListener{
        void onClick(Alert alert,View button);
    }
}
