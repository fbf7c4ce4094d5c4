/*
 * Tests ActivityMain's start-up paths end to end under Robolectric. Each test launches through
 * AppRunner, pumps the main looper until a screen state appears, and sets replies on ShopServer to
 * steer the update check, the version offer and the advert. reopen builds a new ActivityMain in
 * the same process, so stored preferences carry over between launches within one test. Static
 * counts, the crash handler singleton, the security manager and the default exception handler are
 * process-wide, so the tests set them and then put them back.
 */
package org.garrorio.app.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicInteger;

import org.garrorio.app.AppRunner;
import org.garrorio.app.control.MyApplication;
import org.garrorio.app.control.jump.RefreshBroadcaster;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.crash.CrashHandler;
import org.garrorio.app.model.update.prefs.PrefsStore;
import org.garrorio.app.model.util.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.ShopServer;

/**
 * The start-up jobs through ActivityMain as MyApplication starts it: guide, welcome and its update
 * check, update dialog, advert, the home tabs, leaving, and the crash handler.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    /**
     * The version name the app reports. The guide preference stores it, and the crash report must
     * contain it.
     */
    private static final String VERSION = "1.0.0";

    @Test
    public void firstRunShowsTheGuideUntilStartThenHome() {
        ActivityMain main = AppRunner.launchFirstRun();
        passGuide(main);
        // Passing the guide records the current version, so later launches skip it.
        assertEquals(VERSION, PrefsStore.getInstance().getString("guide"));
        waitForHome(main);

        // a guide seen for another version shows again
        PrefsStore.getInstance().putString("guide", "0.9.0");
        // A stored version that differs from the current one brings the guide pager back.
        main = reopen();
        assertNotNull(main.findViewById(R.id.pager_main));
    }

    @Test
    public void welcomeChecksForUpdateAndStoresTheReplyThenHome() {
        // Taken before launch, so a reply stored by the update check must carry a later time in
        // seconds.
        String seeded = AppUtils.getTimestampSeconds();
        ActivityMain main = AppRunner.launch();
        waitForHome(main);
        String lastTime = PrefsStore.getInstance().getString("updatetime");
        assertTrue(lastTime, Long.parseLong(lastTime) > Long.parseLong(seeded));
        // The default reply has no advert link and a three-second wait, and with an unchanged
        // version no dialog opens.
        assertEquals("", PrefsStore.getInstance().getString("ad_link"));
        assertEquals("3", PrefsStore.getInstance().getString("ad_wait"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newVersionOffersTheApkOrClosesTheApp() throws Exception {
        waitForHome(AppRunner.launch());
        // A higher version code makes the next start offer the update.
        ShopServer.get().setVersionCode(2);

        final ActivityMain main = reopen();
        View dialog = waitForDialog("发现新版本, 是否升级?");
        assertNotNull(AppRunner.findText(dialog, "1. 修复已知问题\n2. 优化购物体验"));
        assertNotNull(AppRunner.findText(main.getWindow().getDecorView(), VERSION));
        AppRunner.click(AppRunner.findText(dialog, "立即升级"));
        final File apk = new File(FileUtils.getApkDir(false), "shop.apk");
        // The installer intent starts only after the download ends, so this waits for it.
        AppRunner.pumpUntil("the installer", () -> shadowOf(main).peekNextStartedActivity() != null, 10000);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The intent must point at the downloaded file in the app's apk directory.
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertEquals(22, apk.length());
        // Upgrading keeps the app open.
        assertTrue(!main.isFinishing());

        // the other button closes the app
        final ActivityMain again = reopen();
        dialog = waitForDialog("发现新版本, 是否升级?");
        // the other button, left of 立即升级, carries the label the code gives it
        View upgrade = AppRunner.findText(dialog, "立即升级");
        // The dialog's first button sits beside 立即升级 in the same parent.
        AppRunner.click(((android.view.ViewGroup) upgrade.getParent()).getChildAt(0));
        // Choosing the other button ends the app.
        assertTrue(again.isFinishing());
    }

    @Test
    public void advertLoadsTheStoredLinkAndCountsDownToHome() {
        waitForHome(AppRunner.launch());
        final String link = "http://test.shop.example/image/banner/b1.png";
        // Sets the advert link and a five-second wait in the server's reply; the next start stores
        // them.
        ShopServer.get().setAdLink(link, 5);

        final ActivityMain main = reopen();
        AppRunner.pumpUntil("the advert", () -> main.findViewById(R.id.web_main) != null, 10000);
        assertEquals(link, PrefsStore.getInstance().getString("ad_link"));
        assertEquals("5", PrefsStore.getInstance().getString("ad_wait"));
        final WebView web = main.findViewById(R.id.web_main);
        AppRunner.pumpUntil("the link loaded", () -> link.equals(shadowOf(web).getLastLoadedUrl()), 5000);
        final TextView time = main.findViewById(R.id.text_time);
        // The countdown starts at 5, so "04" shows it ticked once, written with two digits.
        AppRunner.pumpUntil("the countdown", () -> "04".equals(time.getText().toString()), 5000);
        waitForHome(main);

        // skipped, it goes home at once
        ShopServer.get().setAdLink(link, 60);
        // A 60-second wait is longer than waitForHome's 15-second limit, so home can only come
        // from the skip.
        final ActivityMain again = reopen();
        AppRunner.pumpUntil("the advert", () -> again.findViewById(R.id.web_main) != null, 10000);
        AppRunner.click(AppRunner.findText(again.getWindow().getDecorView(), "跳过"));
        waitForHome(again);
    }

    @Test
    public void tabBarAndRefresh101SwitchTabsAndTheBadgeShowsItsCount() {
        ActivityMain main = AppRunner.launch();
        waitForHome(main);
        View screen = main.getWindow().getDecorView();
        ViewPager pager = main.findViewById(R.id.pager_home);
        AppRunner.click(AppRunner.findText(screen, "分类"));
        // Tabs map to pager pages in order: 分类 is page 1 and 消息 is page 2.
        assertEquals(1, pager.getCurrentItem());
        AppRunner.click(AppRunner.findText(screen, "消息"));
        assertEquals(2, pager.getCurrentItem());

        // a category's product screen: its more menu's 回到首页 sends 101 with the mall tab
        AppRunner.click(AppRunner.findText(screen, "分类"));
        AppRunner.pumpUntil("the categories", () -> AppRunner.findText(screen, "坚果炒货") != null, 10000);
        AppRunner.click(AppRunner.findText(screen, "坚果炒货"));
        // Builds and shows the product activity that the category tap started.
        Activity detail = AppRunner.openStarted();
        AppRunner.click(detail.findViewById(R.id.relative_more));
        // The more menu opens as a dialog, so the label is searched in the latest dialog's window.
        AppRunner.click(AppRunner.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "回到首页"));
        AppRunner.pump(200);
        // The broadcast brings the home pager back to the mall tab, page 0.
        assertEquals(0, pager.getCurrentItem());

        // The badge shows the sum of both counts: 2 + 3 = 5.
        AppUtils.applyCount = 2;
        AppUtils.inviteCount = 3;
        RefreshBroadcaster.refreshBadge();
        AppRunner.pump(200);
        TextView badge = main.findViewById(R.id.text_home_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("5", badge.getText().toString());
        // The counts are static, so they are reset to keep later tests in this JVM at zero.
        AppUtils.applyCount = 0;
        AppUtils.inviteCount = 0;
    }

    @Test
    public void backOnWelcomeGoesOnAndBackOnHomeAsksThenLeaves() {
        ActivityMain main;
        // The lock ends with the block, and only then can the reply through, so home loads
        // afterwards.
        synchronized (ShopServer.start()) {
            // the server holds its answer, so the welcome page shows; back replaces it by home, and
            // the app stays open with its main thread uninterrupted
            main = AppRunner.launch();
            main.onBackPressed();
            // Runs the main-looper tasks that the back press posted.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(Thread.currentThread().isInterrupted());
            assertFalse(main.isFinishing());
        }
        waitForHome(main);
        main.onBackPressed();
        // The title includes the app's name from resources.
        View dialog = waitForDialog("是否确认离开" + main.getString(R.string.app_name) + "?");
        assertTrue(!main.isFinishing());
        AppRunner.click(AppRunner.findText(dialog, "确定"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void crashWritesItsReportThenEndsTheApp() throws Exception {
        ActivityMain main = AppRunner.launch();
        waitForHome(main);
        // the handler of this test's application, as MyApplication installs it
        ReflectionHelpers.setStaticField(CrashHandler.class, "instance", null);
        // After the singleton is cleared, getInstance builds a handler bound to this test's
        // application.
        CrashHandler handler = CrashHandler.getInstance((MyApplication) RuntimeEnvironment.getApplication());
        File crashDir = new File(FileUtils.getAppDir(RuntimeEnvironment.getApplication(), false), AppUtils.crashDir);

        // System.exit is refused and its status kept, so the test JVM lives on
        final AtomicInteger exitStatus = new AtomicInteger(-1);
        // Kept so it can be restored, and checked below to be the handler that start-up installed.
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on other threads during the test, such as a refused exit there, are dropped
        // and do not reach the crash handler again.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
        System.setSecurityManager(new SecurityManager() {
            // Both permission checks allow everything, so the manager can be removed again in the
            // finally block.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // Keeps only the first exit status; throwing stops the JVM from exiting.
                exitStatus.compareAndSet(-1, status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Called directly on the test thread, as the runtime would call it for an uncaught
            // exception.
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom", new ArithmeticException("cause")));
            AppRunner.pumpUntil("the app's end", () -> exitStatus.get() != -1, 10000);
        } finally {
            // Restored even when waiting fails, so later tests get normal exits and the usual
            // handler.
            System.setSecurityManager(null);
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
        assertEquals(handler, installed);
        // The handler exits with status 1.
        assertEquals(1, exitStatus.get());
        // The process kill is recorded by Robolectric and not carried out.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(main.isFinishing());
        File[] reports = crashDir.listFiles();
        // Exactly one report is written for this one crash.
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
        assertTrue(report, report.contains("versionName: " + VERSION) && report.contains("IllegalStateException: boom")
                && report.contains("ArithmeticException: cause"));
    }

    // *********************
    // Helpers
    // *********************

    /** The user opens the app again while its process lives on. */
    private static ActivityMain reopen() {
        // Builds a new ActivityMain through the full lifecycle while preferences and the server
        // state stay as they were.
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    /** Taps 继续 on each of the four guide pages, checking the page turns. */
    private static void passGuide(ActivityMain main) {
        final ViewPager pager = main.findViewById(R.id.pager_main);
        for (int page = 0; page < 4; page++) {
            final int current = page;
            // Waits until the pager is on this page and its view is attached, since the button is
            // searched inside that page's view.
            AppRunner.pumpUntil("guide page " + page, () -> pager.getCurrentItem() == current && pageView(pager, current) != null, 5000);
            AppRunner.click(pageView(pager, current).findViewById(R.id.relative_start));
        }
    }

    private static View pageView(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // ViewPager's layout params hold the page index in a field read here by reflection,
            // because child order does not follow page order.
            if ((int) ReflectionHelpers.getField(child.getLayoutParams(), "position") == position) {
                return child;
            }
        }
        return null;
    }

    private static void waitForHome(final Activity main) {
        // Home counts as shown when its pager exists and the 首页 tab label is visible.
        AppRunner.pumpUntil("home", () -> main.findViewById(R.id.pager_home) != null
                && AppRunner.findText(main.getWindow().getDecorView(), "首页") != null, 15000);
    }

    private static View waitForDialog(final String title) {
        AppRunner.pumpUntil(title, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && AppRunner.findText(dialog.getWindow().getDecorView(), title) != null;
        }, 10000);
        // Returns the dialog's decor view so callers can find its texts and buttons.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
