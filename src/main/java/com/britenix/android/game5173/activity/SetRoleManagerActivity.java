/*
 * Collects the role and contact details an order needs. The launching Intent says which of seven
 * fields apply, and initview shows those rows, records their keys in VisibleString and prefills
 * them from static values on ProductToOrderActivity. On confirm, onClick checks that every listed
 * field is non-empty and checks phone and QQ formats when those fields apply. It then sends a
 * non-empty role name to RoleManagerLogicUtils with the game, area and server ids, and returns all
 * seven values with result code 233. The pick-role row opens RoleManagerActivity for a result, and
 * onActivityResult copies the chosen name in only when its game matches this one.
 */
package com.britenix.android.game5173.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velratro.android.base.ActivityManagerTool;
import com.velratro.android.base.BaseActivity;
import com.velratro.android.business.logic.RoleManagerLogicUtils;
import com.umeng.a.MobclickAgent;
import com.britenix.android.game5173.R;
import com.britenix.android.game5173.utils.PhoneInfoUtils;

import java.util.ArrayList;

public class SetRoleManagerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 返回
     */
    TextView back_tv;
    /**
     * Row containers made visible only for the fields the Intent asks for: BA battle net id, RN
     * role name, RID role id, RL level, RC game account, RQ QQ, RT phone.
     */
    View getBA;
    View getRN;
    View getRID;
    View getRL;
    View getRC;
    View getRQ;
    View getRT;
    TextView sure_btn;

    EditText e_nid;
    EditText e_level;
    EditText e_account;
    EditText e_name;
    EditText e_qq;
    EditText e_tel;
    EditText e_battle;
    View toselectrole;
    /**
     * Read from the Intent in initview; a false flag leaves its row as the layout sets it and
     * keeps its field out of the required checks.
     */
    private boolean receivingrole;
    private boolean roleid;
    private boolean roleLever;
    private boolean gameaccount;
    private boolean buyerqq;
    private boolean buyertel;
    private boolean battlenetid;
    /**
     * Keys of the fields that apply, in the order initview adds them; the confirm loop checks
     * exactly these entries.
     */
    private ArrayList<String> VisibleString;
    /**
     * Starts true; the check loop clears it at the first empty required field and the failure
     * branch sets it back, so each confirm tap checks afresh.
     */
    boolean isclick = true;
    String nid;
    String account;
    String level;
    String name;
    String qq;
    String tel;
    String battle;
    private Toast toast;
    /**
     * Game, area and server ids from the Intent; gm also decides whether a name picked in
     * onActivityResult is accepted.
     */
    private String gm;
    private String areaid;
    private String serverid;
    RoleManagerLogicUtils roleutils;
    PhoneInfoUtils phoneUtils = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rolemanager);
        ActivityManagerTool.getInstance().addActivity(this);
        initview();
    }

    private void initview() {
        phoneUtils = new PhoneInfoUtils();
        // One Toast is reused through setText for every message on this screen.
        toast = Toast.makeText(this, "", 1000);
        toselectrole = findViewById(R.id.toselectrole);
        toselectrole.setOnClickListener(this);
        // childhandler has an empty handleMessage, so replies to AddRoleManager are not acted on
        // by this screen.
        roleutils = new RoleManagerLogicUtils(childhandler);
        back_tv = (TextView) findViewById(R.id.back_tv);
        getBA = findViewById(R.id.getBA);
        getRN = findViewById(R.id.getRN);
        getRID = findViewById(R.id.getRID);
        getRL = findViewById(R.id.getRL);
        getRC = findViewById(R.id.getRC);
        getRQ = findViewById(R.id.get_RQ);
        getRT = findViewById(R.id.get_RT);
        sure_btn = (TextView) findViewById(R.id.sure_btn);
        sure_btn.setOnClickListener(this);
        back_tv.setOnClickListener(this);
        Intent intent = this.getIntent();
        // A missing extra reads as false.
        receivingrole = intent.getBooleanExtra("receivingrole", false);
        roleid = intent.getBooleanExtra("roleid", false);
        roleLever = intent.getBooleanExtra("rolegrade", false);
        gameaccount = intent.getBooleanExtra("gameaccount", false);
        buyerqq = intent.getBooleanExtra("buyerqq", false);
        buyertel = intent.getBooleanExtra("buyertel", false);
        battlenetid = intent.getBooleanExtra("battlenetid", false);
        gm = intent.getStringExtra("Gm");
        areaid = intent.getStringExtra("AreaId");
        serverid = intent.getStringExtra("ServerId");
        String roleInfo = gm + areaid + serverid + "新增角色啊 啊啊 ";
        VisibleString = new ArrayList<String>();
        e_nid = (EditText) findViewById(R.id.e_nid);
        e_level = (EditText) findViewById(R.id.e_level);
        e_account = (EditText) findViewById(R.id.e_account);
        e_name = (EditText) findViewById(R.id.e_name);
        e_qq = (EditText) findViewById(R.id.e_QQ);
        e_tel = (EditText) findViewById(R.id.e_tel);
        e_battle = (EditText) findViewById(R.id.e_battle);
        sure_btn = (TextView) findViewById(R.id.sure_btn);
        // 图标显示
        if (receivingrole) {
            VisibleString.add("receivingrole");
            getRN.setVisibility(View.VISIBLE);
            // A stored value equal to the text "null" is skipped, so that word never lands in the
            // field as a prefill.
            if (!ProductToOrderActivity.ReceivingRole.equals("null"))
                e_name.setText(ProductToOrderActivity.ReceivingRole);
        }
        if (battlenetid) {
            VisibleString.add("battlenetid");
            getBA.setVisibility(View.VISIBLE);
            if (!ProductToOrderActivity.BattleNetId.equals("null"))
                e_battle.setText(ProductToOrderActivity.BattleNetId);
        }
        if (roleid) {
            VisibleString.add("roleid");
            getRID.setVisibility(View.VISIBLE);
            if (!ProductToOrderActivity.RoleId.equals("null"))
                e_nid.setText(ProductToOrderActivity.RoleId);
        }
        if (roleLever) {
            VisibleString.add("roleLever");
            getRL.setVisibility(View.VISIBLE);
            if (!ProductToOrderActivity.RoleGrade.equals("null"))
                e_level.setText(ProductToOrderActivity.RoleGrade);
        }
        if (gameaccount) {
            VisibleString.add("gameaccount");
            getRC.setVisibility(View.VISIBLE);
            if (!ProductToOrderActivity.GameAccount.equals("null"))
                e_account.setText(ProductToOrderActivity.GameAccount);
        }
        if (buyerqq) {
            VisibleString.add("buyerqq");
            getRQ.setVisibility(View.VISIBLE);
            if (!ProductToOrderActivity.BuyerQQ.equals("null"))
                e_qq.setText(ProductToOrderActivity.BuyerQQ);
        }
        if (buyertel) {
            VisibleString.add("buyertel");
            getRT.setVisibility(View.VISIBLE);
            if (!ProductToOrderActivity.BuyerTel.equals("null"))
                e_tel.setText(ProductToOrderActivity.BuyerTel);
        }
    }

    Handler childhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }

    };

    @Override
    public void initPages() {

    }

    @Override
    public void onClickListener(View view) {

    }

    @Override
    public void getAccessSucCallback() {

    }

    /**
     * 1.返回 2.跳转选择角色列表
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.back_tv:
                // Finishes without setting a result, so the caller receives the cancelled default.
                finish();
                break;
            case R.id.sure_btn:
                nid = e_nid.getText().toString();
                account = e_account.getText().toString();
                level = e_level.getText().toString();
                name = e_name.getText().toString();
                qq = e_qq.getText().toString();
                tel = e_tel.getText().toString();
                battle = e_battle.getText().toString();
                // Stops at the first listed field that is empty. For example, with only QQ and
                // phone listed and QQ blank, isclick becomes false and phone is never examined.
                // Only an exactly empty string fails; spaces count as filled.
                for (int i = 0; i < VisibleString.size(); i++) {
                    if (VisibleString.get(i).equals("receivingrole")) {
                        if (name.equals("")) {
                            isclick = false;
                            break;
                        }
                    } else if (VisibleString.get(i).equals("roleid")) {
                        if (nid.equals("")) {
                            isclick = false;
                            break;
                        }
                    } else if (VisibleString.get(i).equals("roleLever")) {
                        if (level.equals("")) {
                            isclick = false;
                            break;
                        }
                    } else if (VisibleString.get(i).equals("gameaccount")) {
                        if (account.equals("")) {
                            isclick = false;
                            break;
                        }
                    } else if (VisibleString.get(i).equals("buyerqq")) {
                        if (qq.equals("")) {
                            isclick = false;
                            break;
                        }
                    } else if (VisibleString.get(i).equals("buyertel")) {
                        if (tel.equals("")) {
                            isclick = false;
                            break;
                        }
                    } else if (VisibleString.get(i).equals("battlenetid")) {
                        if (battle.equals("")) {
                            isclick = false;
                            break;
                        }
                    }
                }
                if (!isclick) {
                    toast.setText("请完善信息");
                    toast.show();
                    // Re-arms the flag so the next tap runs the checks again.
                    isclick = true;
                } else {
                    // All seven values go back even for fields that do not apply; those carry
                    // whatever their EditText holds.
                    Intent i = new Intent();
                    i.putExtra("nid", nid);
                    i.putExtra("account", account);
                    i.putExtra("level", level);
                    i.putExtra("name", name);
                    i.putExtra("qq", qq);
                    i.putExtra("tel", tel);
                    i.putExtra("battle", battle);
                    // Format checks run only once every required field is filled; a failure
                    // returns with the screen open and no result set.
                    if (buyertel && !PhoneInfoUtils.phoneValidate(tel)) {
                        toast.setText("电话号码填写格式不正确");
                        toast.show();
                        return;
                    }
                    if (buyerqq && !PhoneInfoUtils.checkIsQQ(qq)) {
                        toast.setText("qq号码格式有误！");
                        toast.show();
                        return;
                    }
                    // 新增角色提交到后台
                    if (!name.equals(""))
                        roleutils.AddRoleManager(gm, areaid, serverid, name);
                    // A non-empty name has already been sent to the server with gm, areaid and
                    // serverid. Code 233 tells the caller to read these extras.
                    this.setResult(233, i);
                    finish();
                }
                break;
            case R.id.toselectrole:
                // Request code 121 is the one onActivityResult matches.
                intent = new Intent(this, RoleManagerActivity.class);
                intent.putExtra("info", "selected");
                startActivityForResult(intent, 121);
                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 29 for request 121 is handled; any other pair, such as a cancelled pick,
        // leaves the form unchanged.
        if (requestCode == 121 && 29 == resultCode) {
            String _name = data.getExtras().getString("name");
            String _gm = data.getExtras().getString("gm");
            String asd = _name + _gm + "我去什么情况" + gm;
            // The picked name is used only when its game equals this screen's gm; otherwise the
            // field keeps its text and a toast reports the name as unusable.
            if (gm.equals(_gm)) {
                e_name.setText(_name);
            } else {
                toast.setText("当前角色名不可用");
                toast.show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
