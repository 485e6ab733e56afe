/*
 * Drives login, registration, password reset, the third-party login buttons and profile editing
 * against the StubServer's users and valid_codes stores. login() opens LoginActivity from a host,
 * and logIn() fills it in and waits for it to close. sendCode() requests an SMS code and reads it
 * back from the server store, so the register and reset flows call it before submitting.
 * RegisterActivity.lastSendTime is zeroed before each test.
 */
package com.tormevex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.tormevex.base.UserConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import server.Data;
import server.StubServer;
import testsupport.ScreenTest;
import testsupport.Screens;
import testsupport.Wait;

public class UserTest extends ScreenTest {
    @Before
    public void noCodeSentYet() {
        // lastSendTime is static, so without this reset a code requested in an earlier test could
        // affect the next test's request.
        RegisterActivity.lastSendTime = 0;
    }

    private LoginActivity login() {
        Activity host = host();
        UserForwardHelper.toLoginActivity(host);
        return next(host, LoginActivity.class);
    }

    /** Types the mobile and password and logs in; the screen closes once the server has confirmed. */
    private static void logIn(LoginActivity login, String mobile, String passwd) {
        type(login, R.id.mobileText, mobile);
        type(login, R.id.passwdText, passwd);
        click(login, R.id.sendBtn);
        // Waiting on isFinishing holds until the server has answered and the screen closes itself.
        Wait.until(login::isFinishing);
        assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Compares each user's field in string form, so numeric values match their text; returns null
     * when no user matches.
     */
    private static Map<String, Object> account(String field, String value) {
        for (Map<String, Object> user : Data.store("users")) {
            if (value.equals(String.valueOf(user.get(field)))) return user;
        }
        return null;
    }

    /** The code the stand-in server "sent" to mobile by SMS. */
    private static String sentCode(String mobile) {
        // Returns the first code stored for the mobile; the AssertionError makes a missing code
        // fail where it is needed.
        for (Map<String, Object> code : Data.store("valid_codes")) {
            if (mobile.equals(code.get("mobile"))) return (String) code.get("code");
        }
        throw new AssertionError("no code sent to " + mobile);
    }

    /** Asks for a code on a register or reset screen and types it in. */
    private static void sendCode(Activity screen, String mobile) {
        type(screen, R.id.mobileText, mobile);
        click(screen, R.id.validSendBtn);
        // The success toast shows the server has stored the code before it is read back.
        waitToast("发送验证码成功");
        type(screen, R.id.validText, sentCode(mobile));
    }

    // --- tests ---------------------------------------------------------------------------------

    @Test
    public void logsInWithPhoneAndPassword() {
        logIn(login(), "13800000001", "123456");
        User user = UserDataMan.getUserDataMan().getUser();
        assertEquals("tata-1001", user.getOpenId());
        assertEquals("Lily", user.getNickname());
        assertEquals("tata", user.getLoginType());
        // Login also records the openId in UserConfig.
        assertEquals("tata-1001", UserConfig.loginOpenId);
    }

    @Test
    public void refusesEmptyFieldsAndAWrongPassword() {
        LoginActivity login = login();
        type(login, R.id.mobileText, "13800000001");
        // A password of only spaces counts as empty and is refused before any request.
        type(login, R.id.passwdText, "  ");
        click(login, R.id.sendBtn);
        assertEquals("用户名和 密码不能为空!", ShadowToast.getTextOfLatestToast());

        type(login, R.id.passwdText, "wrong-pass");
        click(login, R.id.sendBtn);
        // A wrong password and an unknown mobile give different server toasts, and in both cases
        // no user is set and the screen stays open.
        waitToast("账号或密码错误");
        type(login, R.id.mobileText, "13999999999");
        click(login, R.id.sendBtn);
        waitToast("用户名不存在");
        assertNull(UserDataMan.getUserDataMan().getUser());
        assertFalse(login.isFinishing());
    }

    @Test
    public void logsInAsTheDefaultUser() {
        LoginActivity login = login();
        click(login, R.id.defaultBtn);
        Wait.until(login::isFinishing);
        assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
        User user = UserDataMan.getUserDataMan().getUser();
        assertEquals("匿名", user.getNickname());
        // The default login uses an openId beginning "imei:" or "auid:", and the server stores an
        // account under it with the anonymous name.
        assertTrue(user.getOpenId(), user.getOpenId().matches("(imei|auid):.*"));
        assertEquals("匿名", account("openId", user.getOpenId()).get("name"));
    }

    @Test
    public void thirdPartyButtonsReachTheirClientsOrSayWhatIsMissing() {
        LoginActivity login = login();
        click(login, R.id.weixinBtn);
        assertEquals("请安装微信再登陆", ShadowToast.getTextOfLatestToast());
        click(login, R.id.qqBtn);
        assertEquals("请安装qq再登陆", ShadowToast.getTextOfLatestToast());
        click(login, R.id.weiboBtn);
        assertEquals("请安装新浪微博客户端以后，再使用新浪微博登录", ShadowToast.getTextOfLatestToast());

        // With the clients installed the buttons go to the SDKs, whose stand-ins refuse to sign in.
        for (String[] app : new String[][]{{"com.tencent.mobileqq", "8.0"}, {"com.sina.weibo", "5.2.0"}}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app[0];
            info.versionName = app[1];
            // Installing a PackageInfo into Robolectric's package manager makes the app treat that
            // client as present.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        int toasts = ShadowToast.shownToastCount();
        click(login, R.id.qqBtn);
        click(login, R.id.weiboBtn);
        Screens.settle();
        // An unchanged toast count shows the buttons took the SDK path instead of the
        // missing-client message.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(UserDataMan.getUserDataMan().getUser());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registersWithASentCodeThenLogsIn() {
        LoginActivity login = login();
        click(login, R.id.regBtn);
        RegisterActivity register = next(login, RegisterActivity.class);
        sendCode(register, "13900000009");
        type(register, R.id.passwdText, "pass123");
        click(register, R.id.sendBtn);
        // The first submit is refused because the nickname is still empty.
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        type(register, R.id.nameText, "Mia");
        click(register, R.id.sendBtn);
        waitToast("注册成功");
        assertTrue(register.isFinishing());
        assertEquals("Mia", account("mobile", "13900000009").get("name"));

        // Logging in with the new password shows the account was really stored.
        logIn(login, "13900000009", "pass123");
        assertEquals("Mia", UserDataMan.getUserDataMan().getUser().getNickname());
    }

    @Test
    public void resetsThePasswordWithASentCode() {
        LoginActivity login = login();
        click(login, R.id.forgetBtn);
        UpdatePwdActivity reset = next(login, UpdatePwdActivity.class);
        sendCode(reset, "13800000003");
        type(reset, R.id.passwdText, "newpass1");
        click(reset, R.id.sendBtn);
        waitToast("修改成功");
        assertTrue(reset.isFinishing());

        // The reset account logs in with the new password, which shows the change reached the
        // server.
        logIn(login, "13800000003", "newpass1");
        assertEquals("Amy", UserDataMan.getUserDataMan().getUser().getNickname());
    }

    @Test
    public void editsTheNicknameAndUploadsAHeadPicture() throws Exception {
        // Signs in tata-1002 locally, so the edit screen starts with its nickname.
        UserDataMan.getUserDataMan().tataToUser("tata-1002", "Tom", "http://media.service.example/head1002.png");
        Activity host = host();
        UserForwardHelper.toUserEditActivity(host);
        UserEditActivity edit = next(host, UserEditActivity.class);
        assertEquals("Tom", ((TextView) edit.findViewById(R.id.content)).getText().toString());
        // A blank nickname is refused before any upload or request.
        type(edit, R.id.content, " ");
        click(edit, R.id.submitBtn);
        assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());

        // A photo taken with the camera, cropped, then uploaded.
        click(edit, R.id.addBookImage);
        edit.findViewById(R.id.lv_choose_image).findViewById(R.id.tv_take_photo_panel).performClick();
        Intent camera = Screens.next(edit);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A real 64x48 PNG is written to the path the camera intent asked for, so cropping and
        // upload have an image to read.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the camera's RESULT_OK back to the edit screen, which then moves on to
        // cropping.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        crop(edit);
        // The upload shows a dialog, so waiting until the latest dialog exists and is no longer
        // showing lets the upload finish before submitting.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());

        type(edit, R.id.content, "Tommy");
        click(edit, R.id.submitBtn);
        Wait.until(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        User user = UserDataMan.getUserDataMan().getUser();
        assertEquals("Tommy", user.getNickname());
        // The new head picture URL lies under the server's files URL, and the server account holds
        // the same name and URL as the local user.
        assertTrue(user.getHeadImgUrl(), user.getHeadImgUrl().startsWith(StubServer.FILES_URL));
        Map<String, Object> account = account("openId", "tata-1002");
        assertEquals("Tommy", account.get("name"));
        assertEquals(user.getHeadImgUrl(), account.get("headImgUrl"));
    }
}
