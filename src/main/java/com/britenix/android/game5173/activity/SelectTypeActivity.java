/*
 * Lets the user pick a trade category (coin, equipment or all) and hands that choice back to the
 * screen that launched it. onCreate wires the back label and the three choice views to onClick.
 * onClick builds a result Intent carrying the category id, the basic type key and a display label,
 * sets it with result code 5, then finishes. The back label finishes without setting a result.
 */
package com.britenix.android.game5173.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velratro.android.base.BaseActivity;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;

public class SelectTypeActivity extends BaseActivity implements View.OnClickListener {
    private TextView back_tv;
    private View select_coin;
    private View select_equipment;
    private View select_all;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_type);
        select_coin = findViewById(R.id.select_coin);
        select_equipment = findViewById(R.id.select_equipment);
        select_all = findViewById(R.id.select_all);
        back_tv = (TextView) findViewById(R.id.back_tv);
        back_tv.setOnClickListener(this);
        select_coin.setOnClickListener(this);
        select_equipment.setOnClickListener(this);
        select_all.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each handled id breaks out to the shared finish() below; an unknown id returns early so
        // the screen stays open.
        switch (v.getId()) {
            case R.id.back_tv:
                // Back leaves the switch without calling setResult, so the caller gets the default
                // cancelled result.
                break;
            case R.id.select_coin://品类 金币 id是8
                Intent inten = new Intent();
                inten.putExtra("catetypeid", "8");//传递cateTypeId
                inten.putExtra("basictypeid", "1");//传递BasicTypeKeys
                inten.putExtra("tvtype", "金币");
                setResult(5,inten);
                break;
            case R.id.select_equipment://品类 装备 id是9
                Intent intent = new Intent();
                intent.putExtra("catetypeid", "9");//传递cateTypeId
                intent.putExtra("basictypeid", "0");//传递BasicTypeKeys
                intent.putExtra("tvtype", "装备");
                setResult(5,intent);
                break;
            case R.id.select_all://品类 全部
                Intent inte = new Intent();
                // The all-categories choice sends both ids joined by a pipe, as "8|9", and puts no
                // basictypeid, so reading that extra on the receiving side yields null.
                inte.putExtra("catetypeid", "8|9");//传递cateTypeId
                inte.putExtra("tvtype", "全部");
                setResult(5,inte);
                break;
            default:
                return;
        }
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking is paired per activity: resume here, pause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void initPages() {

    }

    @Override
    public void onClickListener(View view) {

    }

    @Override
    public void getAccessSucCallback() {

    }
}
