/*
 * Drives the recipe app's screens under Robolectric: the splash screen and its privacy consent
 * dialog, the four-tab main screen, the meal lists, the dish detail page and the web pages. It
 * also checks the static DietModel lists those screens show. Each test builds activities with
 * Robolectric.buildActivity. To move between screens it takes the intent the current activity
 * started and builds the target from that intent, so extras travel as they would on a device. The
 * main looper is advanced by hand, which lets the timed splash behaviour be checked at exact
 * millisecond points. Consent is kept in SPUtils under isFirst, and main() stores 1 there first so
 * the dialog is skipped.
 */
package com.almenix.android.xiaoyuan.shell;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.almenix.android.xiaoyuan.shell.activity.CommonDietActivity;
import com.almenix.android.xiaoyuan.shell.activity.DietDetailActivity;
import com.almenix.android.xiaoyuan.shell.activity.SplashActivity;
import com.almenix.android.xiaoyuan.shell.activity.WebViewActivity;
import com.almenix.android.xiaoyuan.shell.constant.Constant;
import com.almenix.android.xiaoyuan.shell.dialog.PrivateDialog;
import com.almenix.android.xiaoyuan.shell.model.DietModel;
import com.almenix.android.xiaoyuan.shell.util.SPUtils;
import com.almenix.android.xiaoyuan.shell.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecipeAppTest {

    /** Each test is a new process: the dialog singleton starts anew. */
    @Before
    public void newProcess() throws Exception {
        // The static field is written through reflection with a null receiver, and setAccessible
        // lets the write pass whatever the field's access modifier is.
        Field instance = PrivateDialog.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Advances the paused main looper's clock by ms and runs each task that falls due in that
     * span, so delayed posts such as the splash timer fire at exact points.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Uses the package's own launch intent, the one the launcher would send, and setup takes the
     * splash activity through create, start and resume.
     */
    private static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Starts the activity that {@code from} started last, with its intent, as the system would. */
    private static Activity follow(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be followed once; if nothing was started, next is null and the following line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building from the started intent carries its extras, such as type or data, into the new
        // activity; the 10 ms idle lets work posted during startup run before any assert reads the
        // screen.
        Activity activity = Robolectric.buildActivity(expected, next).setup().get();
        idle(10);
        return activity;
    }

    private static Activity main() {
        // With isFirst already 1 the splash shows no dialog, so one tap on its layout opens
        // MainActivity at once.
        SPUtils.getInstance().save("isFirst", 1);
        Activity splash = launch();
        splash.findViewById(R.id.splash_layout).performClick();
        return follow(splash, MainActivity.class);
    }

    private static List<String> names(RecyclerView recycler) {
        // RecyclerView creates item views only during layout, so it is measured and laid out on a
        // 1080 by 5000 area first; only items that fit in that area become children and get
        // counted.
        recycler.measure(1080, 5000);
        recycler.layout(0, 0, 1080, 5000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            names.add(((TextView) recycler.getChildAt(i).findViewById(R.id.item_name)).getText().toString());
        }
        return names;
    }

    /**
     * Names of the model list in order, so they can be compared directly with the names a
     * RecyclerView shows.
     */
    private static List<String> names(List<DietModel> list) {
        List<String> names = new ArrayList<>();
        for (DietModel d : list) names.add(d.getName());
        return names;
    }

    /**
     * A detail page is identified by the text in detail_name, so callers pass the dish name they
     * expect.
     */
    private static void assertShowsDish(Activity detail, String name) {
        assertEquals(name, ((TextView) detail.findViewById(R.id.detail_name)).getText().toString());
    }

    @Test
    public void firstLaunchShowsPrivacyDialogWhoseLinksOpenThePages() {
        Activity splash = launch();
        // At 400 ms no dialog shows yet and a tap starts nothing; the dialog appears within the
        // next 200 ms, so it comes up between 400 and 600 ms after launch.
        idle(400);
        assertNull(ShadowDialog.getLatestDialog());
        splash.findViewById(R.id.splash_layout).performClick();
        assertNull("a tap does not pass the dialog", shadowOf(splash).getNextStartedActivity());
        idle(200);
        // The latest dialog is the privacy dialog; its message carries ClickableSpans in order,
        // the first over the privacy policy title and the second over the user agreement title.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());

        // Calling onClick on a span acts like a tap on that text; the web page is started by the
        // splash activity, so it is followed from splash.
        links[0].onClick(message);
        Activity web = follow(splash, WebViewActivity.class);
        // The WebView shadow records the last URL passed to loadUrl, and the title bar must show
        // the matching page name.
        assertEquals(Constant.privacyUrl, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("隐私政策", ((TextView) web.findViewById(R.id.app_title_bar)).getText().toString());
        links[1].onClick(message);
        web = follow(splash, WebViewActivity.class);
        assertEquals(Constant.serviceUrl, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.app_title_bar)).getText().toString());

        // Confirming through dialog_confirg stores isFirst = 1, finishes the splash and starts
        // MainActivity, so later launches skip the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirg).performClick();
        assertEquals(1, SPUtils.getInstance().getInt("isFirst", 0));
        assertTrue(splash.isFinishing());
        follow(splash, MainActivity.class);
    }

    @Test
    @SuppressWarnings("removal")
    public void decliningThePrivacyDialogClosesTheAppWithoutStoringConsent() {
        // By 600 ms the dialog is showing, as the first test established.
        Activity splash = launch();
        idle(600);
        // A SecurityManager whose checkExit throws turns the app's System.exit into a catchable
        // SecurityException that carries the status, so the JVM running the tests keeps going.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, which also lets the finally block put the
            // previous manager back.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Declining must call System.exit with status 0; reaching fail means no exit happened.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally, so later tests run without the throwing manager even when an
            // assert here fails.
            System.setSecurityManager(previous);
        }
        // The splash is finishing and isFirst stays at its default 0, so the consent dialog shows
        // again on the next launch.
        assertTrue(splash.isFinishing());
        assertEquals(0, SPUtils.getInstance().getInt("isFirst", 0));
    }

    @Test
    public void laterLaunchOpensMainAfterThreeSecondsOrAtOnceOnTap() {
        // isFirst = 1 marks consent as given, so the splash skips the dialog and only waits on its
        // timer.
        SPUtils.getInstance().save("isFirst", 1);
        Activity splash = launch();
        // Nothing has started at 2900 ms, and MainActivity has started by 3100 ms, which brackets
        // the delay around three seconds.
        idle(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        follow(splash, MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());

        // A second splash in the same test is tapped at once and must start MainActivity directly.
        Activity tapped = launch();
        tapped.findViewById(R.id.splash_layout).performClick();
        follow(tapped, MainActivity.class);
        // Idling 4000 ms, well past the three-second delay, would fire the timer if the tap had
        // left it posted.
        idle(4000);
        assertNull("the timer was cancelled", shadowOf(tapped).getNextStartedActivity());
    }

    @Test
    public void mainSwitchesFourPagesByTabAndNotBySwipe() {
        Activity main = main();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Tabs are checked from last to first and out of order, so each check must move the pager
        // to its own page rather than one step along.
        assertEquals(4, pager.getAdapter().getCount());
        int[] tabs = {R.id.rb_4, R.id.rb_2, R.id.rb_3, R.id.rb_1};
        int[] pages = {3, 1, 2, 0};
        for (int i = 0; i < tabs.length; i++) {
            ((RadioButton) main.findViewById(tabs[i])).setChecked(true);
            assertEquals(pages[i], pager.getCurrentItem());
            // Only the fourth tab draws under a transparent status bar.
            int ui = main.getWindow().getDecorView().getSystemUiVisibility();
            // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN lets content draw under the status bar; it must be
            // set for rb_4 and cleared again on every other tab.
            assertEquals(tabs[i] == R.id.rb_4, (ui & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
        }
        // A down touch at (500, 100) goes straight to the pager; both handlers return false, so
        // swiping cannot change pages and the pager stays on page 0 from the last tab.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 100, 0);
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void homeShowsBannerHotDishAndOpensMeals() {
        Activity main = main();
        ViewGroup banner = main.findViewById(R.id.banner);
        // The banner's first child is its ViewPager with 3 pages, matching the 3 distinct banner
        // dishes, and the banner holds exactly two children.
        ViewPager bannerPager = (ViewPager) banner.getChildAt(0);
        assertEquals(3, bannerPager.getAdapter().getCount());
        assertEquals(2, banner.getChildCount());
        // Clicking page 0 must open the detail page of the dish named in that page's banner_title.
        View page = bannerPager.getChildAt(0);
        String bannerName = ((TextView) page.findViewById(R.id.banner_title)).getText().toString();
        page.performClick();
        assertShowsDish(follow(main, DietDetailActivity.class), bannerName);

        // The hot image opens the dish whose name is shown in tv_title.
        main.findViewById(R.id.hot_img).performClick();
        assertShowsDish(follow(main, DietDetailActivity.class),
                ((TextView) main.findViewById(R.id.tv_title)).getText().toString());

        int[] buttons = {R.id.btn_breakfast, R.id.btn_lunch, R.id.btn_dinner};
        for (int type = 0; type < 3; type++) {
            main.findViewById(buttons[type]).performClick();
            // peekNextStartedActivity reads the intent without removing it, so follow can still
            // take it; the breakfast, lunch and dinner buttons send type 0, 1 and 2.
            assertEquals(type, shadowOf(main).peekNextStartedActivity().getIntExtra("type", -1));
            follow(main, CommonDietActivity.class);
        }
    }

    /**
     * Starts CommonDietActivity directly with a meal type extra: 0 breakfast, 1 lunch, 2 dinner,
     * the same index order the tests use for titles and lists.
     */
    private static Activity meal(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonDietActivity.class).putExtra("type", type);
        Activity activity = Robolectric.buildActivity(CommonDietActivity.class, intent).setup().get();
        idle(10);
        return activity;
    }

    @Test
    public void mealListsShowTheirOwnDishesInTheirOwnLayout() {
        String[] titles = {"早餐", "午餐", "晚餐"};
        List<List<DietModel>> lists = List.of(DietModel.getBreakfastList(), DietModel.getLunchList(), DietModel.getDinnerList());
        // Breakfast shows 2 columns, lunch 1 and dinner 3; a layout manager that is not a
        // GridLayoutManager counts as a single column.
        int[] columns = {2, 1, 3};
        for (int type = 0; type < 3; type++) {
            Activity activity = meal(type);
            assertEquals(titles[type], ((TextView) activity.findViewById(R.id.app_title_bar)).getText().toString());
            RecyclerView recycler = activity.findViewById(R.id.recycler);
            assertEquals(names(lists.get(type)), names(recycler));
            RecyclerView.LayoutManager lm = recycler.getLayoutManager();
            assertEquals(columns[type], lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1);
            // Child 1 is the second dish laid out; clicking it must open that dish's detail, so
            // each meal needs at least two dishes.
            recycler.getChildAt(1).performClick();
            assertShowsDish(follow(activity, DietDetailActivity.class), lists.get(type).get(1).getName());
            // The back view must finish the list activity.
            activity.findViewById(R.id.back).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void detailShowsImageNameAndText() {
        // Index 4 needs at least five dishes, which dietModelCallsWorkOnTheShippedData guards with
        // its size check; the dish is passed as the data extra.
        DietModel dish = DietModel.getDietList().get(4);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DietDetailActivity.class).putExtra("data", dish);
        Activity detail = Robolectric.buildActivity(DietDetailActivity.class, intent).setup().get();
        assertShowsDish(detail, dish.getName());
        assertEquals(dish.getName(), ((TextView) detail.findViewById(R.id.app_title_bar)).getText().toString());
        assertEquals(dish.getStep(), ((TextView) detail.findViewById(R.id.detail_content)).getText().toString());
        // Util.getResource maps the dish's image name to a resource id, and the ImageView's
        // background must have been created from that same id.
        assertEquals(Util.getResource(detail, dish.getImage()),
                shadowOf(((ImageView) detail.findViewById(R.id.detail_img)).getBackground()).getCreatedFromResId());
    }

    @Test
    public void kpPageListsMuscleGainAndFatLossDishes() {
        Activity main = main();
        ((RadioButton) main.findViewById(R.id.rb_2)).setChecked(true);
        // The rb_2 page holds two RecyclerViews whose names must match getZenJiList and
        // getJianZhiList in order; tapping the first zenji item opens its detail.
        RecyclerView zenji = main.findViewById(R.id.zenji_recycler);
        assertEquals(names(DietModel.getZenJiList()), names(zenji));
        assertEquals(names(DietModel.getJianZhiList()), names((RecyclerView) main.findViewById(R.id.jianzhi_recycler)));
        zenji.getChildAt(0).performClick();
        assertShowsDish(follow(main, DietDetailActivity.class), DietModel.getZenJiList().get(0).getName());
    }

    @Test
    public void recommendPageShowsTheHotDish() {
        Activity main = main();
        // No tab is checked before reading tv_name and tv_content, so these views must exist right
        // after main(); the name must belong to one of getDietList's dishes.
        String name = ((TextView) main.findViewById(R.id.tv_name)).getText().toString();
        assertTrue(names(DietModel.getDietList()).contains(name));
        assertFalse(((TextView) main.findViewById(R.id.tv_content)).getText().toString().isEmpty());
    }

    @Test
    public void minePageOpensPagesAndToasts() {
        Activity main = main();
        ((RadioButton) main.findViewById(R.id.rb_4)).setChecked(true);
        // The rb_4 page's private and user rows open WebViewActivity on the same two URLs as the
        // splash dialog links; the exit and logout rows only show a toast.
        main.findViewById(R.id.private_layout).performClick();
        Activity web = follow(main, WebViewActivity.class);
        assertEquals(Constant.privacyUrl, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        main.findViewById(R.id.user_layout).performClick();
        web = follow(main, WebViewActivity.class);
        assertEquals(Constant.serviceUrl, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        main.findViewById(R.id.exit_layout).performClick();
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.logout_layout).performClick();
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dietModelCallsWorkOnTheShippedData() {
        List<DietModel> all = DietModel.getDietList();
        // At least 6 dishes, so index 4, used by detailShowsImageNameAndText, exists.
        assertTrue(all.size() >= 6);
        // Distinct names are counted: the banner list names 3 different dishes, one per banner
        // page, and the hot list names 6.
        assertEquals(3, new HashSet<>(names(DietModel.getBannerList())).size());
        assertEquals(6, new HashSet<>(names(DietModel.getHotDietList())).size());
        assertTrue(names(all).contains(DietModel.getHotDietData().getName()));
        String[] meals = {"早餐", "午餐", "晚餐"};
        List<List<DietModel>> lists = List.of(DietModel.getBreakfastList(), DietModel.getLunchList(), DietModel.getDinnerList());
        // Each meal list has at least three dishes, and every dish in it carries that meal's type
        // text.
        for (int i = 0; i < 3; i++) {
            assertTrue(lists.get(i).size() >= 3);
            for (DietModel d : lists.get(i)) assertEquals(meals[i], d.getType());
        }
        // By count, the sort list holds exactly the zenji and jianzhi lists together.
        assertEquals(DietModel.getSortList().size(), DietModel.getZenJiList().size() + DietModel.getJianZhiList().size());
        for (DietModel d : DietModel.getZenJiList()) assertEquals("增肌", d.getType());
        for (DietModel d : DietModel.getJianZhiList()) assertEquals("减脂", d.getType());
        // Every dish's image name must resolve to a nonzero id, since 0 is never a valid resource
        // id.
        for (DietModel d : all) assertNotEquals(0, Util.getResource(RuntimeEnvironment.getApplication(), d.getImage()));
    }
}
