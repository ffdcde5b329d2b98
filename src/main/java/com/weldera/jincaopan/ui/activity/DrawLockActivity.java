/*
 * Gesture-lock screen that either records a new pattern for the logged-in user or checks an
 * entered pattern against the stored one. onCreate picks the starting mode from per-user Settings
 * flags whose keys end with the login name (opFLag, sure_or_not, draw_login_type). The in-memory
 * opFLag then routes each finished pattern: false saves it as a first entry, true checks it
 * through LockPatternUtils. Setup needs a first entry and a matching second entry, and that match
 * unlocks and closes the screen. Five wrong unlock attempts log the user out, and the two text
 * links give either a full logout or a switch to the phone login screen.
 */
package com.weldera.jincaopan.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.net.LogoutTask;
import com.weldera.jincaopan.stroe.Settings;
import com.weldera.jincaopan.stroe.UserSetting;
import com.weldera.jincaopan.ui.view.LockPatternView;
import com.weldera.jincaopan.ui.view.RoundedCornerBitmap;
import com.weldera.jincaopan.utils.LockPatternUtils;
import com.tencent.tauth.Tencent;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("ResourceAsColor")
public class DrawLockActivity extends Activity {
    
    private LockPatternView lockPatternView;
    /**
     * Counts patterns checked by this instance only and is never saved, so a new instance starts
     * again with five tries.
     */
    int tryCount = 0;
    private RoundedCornerBitmap img;
    private TextView louse_draw,chouse_other_login;
    FinalBitmap fb;
    private TextView jiesuo_nickname;
    private Button btn_set_pwd;
    private String login_no = "";
    Tencent mTencent;
    private LockPatternUtils lockPatternUtils;
    /**
     * Mode switch read by onPatternDetected: true checks the next pattern, false records it as a
     * first setup entry. It starts from the persisted "opFLag"+login_no value and changes locally
     * during setup.
     */
    private boolean opFLag;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiugong_jiesuo);
        login_no = UserSetting.getLoginName();
        // The static key is set before the LockPatternUtils instance below is created.
        LockPatternUtils.KEY_LOCK_PWD = DrawLockActivity.this.login_no;
        if(login_no != null && !login_no.equals("")){
            // A missing extra reads as 0, so only a caller that passes a non-zero value skips the
            // early-close checks.
            int login_or_lock = getIntent().getIntExtra("register_pass_word", 0);
            if(login_or_lock == 0){
                // The screen closes at once in two cases: a confirmed pattern with draw_login_type
                // false, or otherwise the unsuffixed "destroy" flag being false. finish() does not
                // return, so the rest of onCreate still runs.
                if(!Settings.getBoolean("draw_login_type"+login_no, false) && Settings.getBoolean("opFLag"+login_no, false) ){
                    finish();
                }else{
                    if(!Settings.getBoolean("destroy", false)){
                        finish();
                    }
                }
                
            }
        }
        // Views are bound here because all code below uses them.
        init();
        mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", DrawLockActivity.this.getApplicationContext());
        fb= FinalBitmap.create(getApplicationContext());
        // Shows the user's photo, with the user_defaut drawable's bitmap as the default image.
        fb.display(img, UserSetting.getUserPhto(), ((BitmapDrawable)getApplicationContext().getResources().getDrawable(R.drawable.user_defaut)).getBitmap());
        lockPatternUtils = new LockPatternUtils(this);
        opFLag =Settings.getBoolean("opFLag"+login_no, false);
        // A non-empty string stored under the bare login name counts as an existing pattern, and
        // an empty or absent one leads to setup mode.
        String str = Settings.getString(login_no, "");
        if(str!=null && !str.equals("")){
            // Unlock mode needs a confirmed pattern and no pending confirmation. sure_or_not stays
            // true from a first setup entry until a match, so a restart in the middle of setup
            // falls back to a fresh setup.
            if(opFLag && !Settings.getBoolean("sure_or_not"+login_no, false)){
                btn_set_pwd.setVisibility(View.INVISIBLE);
            }else{
                // Setup reset: drops any saved pattern, forces record mode, marks the app as
                // locked and hides both text links.
                jiesuo_nickname.setText("请设置手势密码");
                btn_set_pwd.setVisibility(View.INVISIBLE);
                lockPatternView.clearPattern();
                lockPatternUtils.clearLock();
                opFLag = false;
                UserSetting.putLock(true);
                louse_draw.setVisibility(View.INVISIBLE);
                chouse_other_login.setVisibility(View.INVISIBLE);
                btn_set_pwd.setVisibility(View.INVISIBLE);
                // The button only becomes visible after a first setup entry, and pressing it
                // discards that entry so setup starts over.
                btn_set_pwd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jiesuo_nickname.setText("请设置手势密码");
                        btn_set_pwd.setVisibility(View.INVISIBLE);
                        lockPatternView.clearPattern();
                        lockPatternUtils.clearLock();
                        opFLag = false;
                        UserSetting.putLock(true);
                        
                    }
                });
            }
        }else{
            // Same setup reset for a user with nothing stored under the login name.
            jiesuo_nickname.setText("请设置手势密码");
            btn_set_pwd.setVisibility(View.INVISIBLE);
            lockPatternView.clearPattern();
            lockPatternUtils.clearLock();
            opFLag = false;
            UserSetting.putLock(true);
            louse_draw.setVisibility(View.INVISIBLE);
            chouse_other_login.setVisibility(View.INVISIBLE);
            btn_set_pwd.setVisibility(View.INVISIBLE);
            btn_set_pwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jiesuo_nickname.setText("请设置手势密码");
                    btn_set_pwd.setVisibility(View.INVISIBLE);
                    lockPatternView.clearPattern();
                    lockPatternUtils.clearLock();
                    opFLag = false;
                    UserSetting.putLock(true);
                    
                }
            });
        }
        
        lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {

            }
            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                if(opFLag){
                    // tryCount rises for every checked pattern, whether it is a setup confirmation
                    // or an unlock attempt.
                    int result = lockPatternUtils.checkPattern(pattern);
                    DrawLockActivity.this.tryCount++;
                    switch (result) {
                        case -1:
                            //return -1 表示没有手势密码
                            lockPatternView.clearPattern();
                            lockPatternUtils.clearLock();
                            // The persisted flags are cleared so the next start goes to setup,
                            // while the in-memory opFLag keeps its value.
                            Settings.putBoolean("opFLag"+login_no, false);
                            Settings.putBoolean("draw_login_type"+login_no, false);
                            Toast.makeText(DrawLockActivity.this, "请设置密码", Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            //return 1 表示密码一致
                            long now = System.currentTimeMillis();
                            // A match records the current time as the last action and clears both
                            // the stored and the app-wide lock flags before closing.
                            UserSetting.putLastActionTime(now);
                            UserSetting.putLock(false);
                            MyApp.isLock = false;
                            lockPatternView.clearPattern();
                            Settings.putBoolean("draw_login_type"+login_no, true);
                            Settings.putBoolean("sure_or_not"+login_no, false);
                            // The first match after setup persists opFLag so later starts open in
                            // unlock mode. Both branches write destroy+login_no as false.
                            if(!Settings.getBoolean("opFLag"+login_no,false)){
                                Settings.putBoolean("opFLag"+login_no, true);
                                Settings.putBoolean("destroy"+login_no, false);
                                
                            }else{
                                Settings.putBoolean("destroy"+login_no, false);
                            }
                            finish();
                            break;
                        case 0:
                            //return 0 表示密码不一致
                            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                            // The persisted flag tells a real unlock from a setup confirmation.
                            // During setup it is still false, so a mismatch only reports that the
                            // two entries differ.
                            if(Settings.getBoolean("opFLag"+login_no, false)){
                                jiesuo_nickname.setTextColor(getResources().getColor(R.color.red));
                                // Remaining tries are 5 - tryCount, so a third wrong attempt shows
                                // 2. The fifth attempt clears the pattern and flags, logs out of
                                // Tencent and the server, wipes user data and closes.
                                jiesuo_nickname.setText("还可以输入"+(5-DrawLockActivity.this.tryCount)+"次");
                                Toast.makeText(DrawLockActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
                                if(DrawLockActivity.this.tryCount ==5){
                                    lockPatternView.clearPattern();
                                    lockPatternUtils.clearLock();
                                    Settings.putBoolean("opFLag"+login_no, false);
                                    Settings.putBoolean("draw_login_type"+login_no, false);
                                    mTencent.logout(DrawLockActivity.this.getApplicationContext());
                                    new LogoutTask().post();
                                    UserSetting.clearData();
                                    finish();
                                }
                            }else{
                                Toast.makeText(DrawLockActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
                            }
                            //延时500毫秒取消圆点填充
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    lockPatternView.clearPattern();
                                }
                            }, 500);
                            break;
                    }
                }else{
                    // A first entry needs at least four cells. With three or fewer it is not saved
                    // and the view is cleared for another try.
                    if(pattern.size()<=3){
                        Toast.makeText(DrawLockActivity.this, "请设置四个点以上的密码", Toast.LENGTH_SHORT).show();
                        lockPatternView.clearPattern();
                    }else{
                        btn_set_pwd.setVisibility(View.VISIBLE);
                        jiesuo_nickname.setText("再次输入手势密码");
                        // Moves to confirmation: the pattern is saved, sure_or_not is persisted as
                        // true, and the next entry is checked against it.
                        opFLag = true;
                        Settings.putBoolean("sure_or_not"+login_no, true);
                        lockPatternUtils.saveLockPattern(pattern);
                        lockPatternView.clearPattern();
                    }
                }
            }
            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }
            @Override
            public void onPatternCleared() {

            }
        });
        // Logs out fully and resets this login name's flag keys.
        louse_draw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other-login link, this also clears sure_or_not and the stored
                // pattern.
                lockPatternView.clearPattern();
                lockPatternUtils.clearLock();
                Settings.putBoolean("opFLag"+login_no, false);
                Settings.putBoolean("draw_login_type"+login_no, false);
                Settings.putBoolean("sure_or_not"+login_no, false);
                mTencent.logout(DrawLockActivity.this.getApplicationContext());
                new LogoutTask().post();
                UserSetting.clearData();
                finish();
                
            }
        });
        chouse_other_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out and opens the phone login screen, but only draw_login_type is cleared:
                // opFLag and the stored pattern stay in place.
                mTencent.logout(DrawLockActivity.this.getApplicationContext());
                new LogoutTask().post();
                UserSetting.clearData();
                Settings.putBoolean("draw_login_type"+login_no, false);
                showLoginActivity();
                
            }
        });
        // Closed at its start: the lock state is left as an unlock leaves it, so the next lock is
        // decided afresh.
        if (isFinishing()) {
            // Catches each finish() from the early checks at the start of onCreate, after the rest
            // of the setup has run.
            MyApp.isLock = false;
            UserSetting.putLock(false);
        }
    }
    private void init() {
        this.lockPatternView = (LockPatternView) findViewById(R.id.lpv_lock_view);
        this.btn_set_pwd = (Button) findViewById(R.id.btn_set_pwd);
        this.jiesuo_nickname =(TextView) findViewById(R.id.jiesuo_nickname);
        this.img = (RoundedCornerBitmap)findViewById(R.id.jiesuo_img);
        this.louse_draw = (TextView)findViewById(R.id.louse_draw);
        this.chouse_other_login = (TextView)findViewById(R.id.chouse_other_login);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for every key also consumes Back, so the default back handling never runs
        // and the key cannot leave this screen.
        return true;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /** 
     * 百度统计！！ 
     */  
    @Override  
    protected void onResume() {  
        super.onResume();  
        StatService.onResume(this);  
        // While the app is not locked, a resume counts as activity: the last action time is
        // refreshed and the stored lock flag is cleared.
        if (!MyApp.isLock) {
            long now = System.currentTimeMillis();
            UserSetting.putLastActionTime(now);
            UserSetting.putLock(false);
        }
    }  
    
    /** 
     * 百度统计！！ 
     */  
    @Override  
    protected void onPause() {  
        StatService.onPause(this);  
        super.onPause();  
    }

    @Override
    protected void onDestroy() {
        // Resets the unsuffixed "destroy" key that the start of onCreate reads when deciding on an
        // early close.
        Settings.putBoolean("destroy", false);
        super.onDestroy();
    }
    
    private void showMainActivity() {
        Intent it = new Intent();
        it.setClass(getApplicationContext(), MainActivity.class);
        startActivity(it);
        finish();
    }
    private void showLoginActivity() {
        Intent it = new Intent();
        // Finishing after starting the login screen keeps this lock screen out of the back stack.
        it.setClass(getApplicationContext(), RegisterPhoneActivity.class);
        startActivity(it);
        finish();
    }
}
