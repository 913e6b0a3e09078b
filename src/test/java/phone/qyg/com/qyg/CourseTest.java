/*
 * Robolectric tests cover courses. The Train tab and the Home course list page, filter and switch
 * between grid and list. The course detail screen has introduce, catalog, Q&A and note tabs, plus
 * enrolment, video study, questions with answers and replies, notes, my courses and my notes.
 * setUp starts the server and a resumed MainActivity, whose bottom tabs tab() taps. Helpers lay
 * the whole window out at 1080 by 1920, poll with Server.waitFor and tap popup rows by their text.
 * Server-side effects are checked by calling the app's own endpoints through get with the login
 * cookie. Two tests hold serverLock() while acting, so that a later request fails or a tap happens
 * while an earlier request still waits for its answer.
 */
package phone.qyg.com.qyg;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.application.QXApplication;
import com.app.utils.SharePrefUtil;
import com.app.xutils.Xutils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import phone.qyg.com.qyg.activity.AppFindActivity;
import phone.qyg.com.qyg.activity.CourseDetailActivity;
import phone.qyg.com.qyg.activity.CourseInterLocuOneActivity;
import phone.qyg.com.qyg.activity.CourseInterLocuTwoActivity;
import phone.qyg.com.qyg.activity.CourseListActivity;
import phone.qyg.com.qyg.activity.CourseReleaseInterlocuActivity;
import phone.qyg.com.qyg.activity.CourseReleaseNoteActivity;
import phone.qyg.com.qyg.activity.LoginActivity;
import phone.qyg.com.qyg.activity.MyCourseListActivity;
import phone.qyg.com.qyg.activity.MyNoteListActivity;
import phone.qyg.com.qyg.fragment.HomeFragment;
import phone.qyg.com.qyg.fragment.MyFragment;
import phone.qyg.com.qyg.fragment.TrainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CourseTest {

    /**
     * The resumed main screen from setUp; tab() taps its bottom tabs and finds each tab's
     * fragment.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server must be running before startMain, because the main screen starts loading as
        // soon as it resumes.
        Server.start();
        main = Server.startMain();
    }

    // The Train tab lists the courses in a grid, pages on, filters by type, sort and time, and switches to the list.
    @Test
    public void trainTabFiltersPagesAndSwitchesMode() throws Exception {
        // Tab index 2 is Train; it starts in grid mode, which the layout manager's class name
        // shows.
        final View train = tab(2, TrainFragment.class);
        final RecyclerView recycler = recycler(train);
        waitRows(recycler, 4);
        assertEquals("android.support.v7.widget.GridLayoutManager", recycler.getLayoutManager().getClass().getName());
        assertTrue(rowTexts(recycler).contains("长调民歌欣赏与学唱"));
        // The first page holds four courses and the second two, so a third pull finds nothing more
        // and shows the no-more-data toast.
        pullUp(recycler);
        waitRows(recycler, 6);
        pullUp(recycler);
        Server.waitForToast(string(R.string.more_no_datas));

        Server.click(train, R.id.find);
        assertEquals(AppFindActivity.class.getName(), nextStarted().getComponent().getClassName());
        // course_one opens the type popup; choosing the calligraphy and painting type replaces the
        // list with matching courses only.
        Server.click(train, R.id.course_one);
        clickPopupText("书画");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowTexts(recycler).contains("楷书入门") && !rowTexts(recycler).contains("长调民歌欣赏与学唱");
            }
        });
        assertEquals("书画", ((TextView) train.findViewById(R.id.course_one)).getText().toString());

        // List mode swaps to a LinearLayoutManager whose rows also show the summary line, and the
        // mode is stored under the Train tab's own preference key.
        Server.click(train, R.id.recycler_mode);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recycler.getLayoutManager().getClass().getSimpleName().equals("LinearLayoutManager")
                        && rowTexts(recycler).contains("从基本笔画开始学习楷书");
            }
        });
        assertEquals("list", SharePrefUtil.getString("home_course_recycele_mode", ""));

        // Sorting by courses about to start moves that course to the first row, and tapping the
        // row opens its detail screen.
        Server.click(train, R.id.course_there);
        clickPopupText("即将开课");
        waitFirstRow(recycler, "写意花鸟画");
        recycler.getChildAt(0).performClick();
        CourseDetailActivity detail = Server.openNext();
        waitText(detail, "写意花鸟画");

        // The one-month filter leaves no courses, so the list is hidden and the empty-state text
        // shows in its place.
        Server.click(train, R.id.course_two);
        clickPopupText("一月内");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !recycler.isShown() && Server.visibleTexts(train).contains("暂无数据");
            }
        });
    }

    // A filter reload that fails while the next page is on its way leaves that page added once.
    @Test
    public void trainFilterFailsWhileNextPageLoads() throws Exception {
        final View train = tab(2, TrainFragment.class);
        RecyclerView recycler = recycler(train);
        waitRows(recycler, 4);
        // While this lock is held the page-two request started by the pull cannot be answered;
        // switching offline then makes the filter reload fail and show the reload button.
        synchronized (serverLock()) {
            pullUp(recycler);
            String base = Server.offline();
            Server.click(train, R.id.course_one);
            clickPopupText("书画");
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return train.findViewById(R.id.btn_reload).isShown();
                }
            });
            // The address goes back before the lock is released, so the waiting page-two answer is
            // delivered normally.
            System.setProperty(Xutils.SERVER_PROPERTY, base);
        }
        // Six is four plus the two courses of page two: the page is added once, to the unfiltered
        // list, after the failed filter.
        waitRows(recycler, 6);
    }

    // Home's "more courses" opens the course list; its sort, time, mode, find and back clicks arrive.
    @Test
    public void courseListFromHomeSortsAndGoesBack() throws Exception {
        View home = tab(0, HomeFragment.class);
        Server.click(home, R.id.course_more);
        CourseListActivity list = Server.openNext();
        View root = list.getWindow().getDecorView();
        // Looking inside R.id.linear picks the course list, because recycler() returns the first
        // RecyclerView found depth first.
        final RecyclerView recycler = recycler(root.findViewById(R.id.linear));
        waitRows(recycler, 4);
        Server.click(root, R.id.course_there);
        clickPopupText("即将开课");
        waitFirstRow(recycler, "写意花鸟画");
        // The one-week filter keeps two courses; the sort chosen before stays in force.
        Server.click(root, R.id.course_two);
        clickPopupText("一周内");
        waitRows(recycler, 2);
        assertTrue(rowTexts(recycler).containsAll(Arrays.asList("马头琴初级教程", "长调民歌欣赏与学唱")));
        // This screen keeps its mode under course_recycele_mode, separate from the Train tab's
        // key, so the two screens remember their modes apart.
        Server.click(root, R.id.recycler_mode);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowTexts(recycler).contains("认识马头琴，学习基本演奏方法");
            }
        });
        assertEquals("list", SharePrefUtil.getString("course_recycele_mode", ""));
        Server.click(root, R.id.find);
        assertEquals(AppFindActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Back finishes the course list screen.
        Server.click(root, R.id.back);
        assertTrue(list.isFinishing());
    }

    // Enrolling opens the locked tabs; without login it asks for login first.
    @Test
    public void enrolUnlocksTabsAndNeedsLogin() throws Exception {
        // No one is logged in yet, so the locked catalog tab only shows the enrolment hint and
        // enrolling starts the login screen.
        CourseDetailActivity detail = openCourse("马头琴初级教程");
        View root = detail.getWindow().getDecorView();
        Server.click(root, R.id.catalog);
        assertTrue(ShadowToast.showedToast(string(R.string.no_regis_course_hint)));
        Server.click(root, R.id.course_regis);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // After logging in, the same screen enrols: the enrol bar is hidden and the course appears
        // in the server's list of my courses.
        Server.login("13800138000", "123456");
        Server.click(root, R.id.course_regis);
        Server.waitForToast(string(R.string.regis_course_sucess));
        assertEquals(View.GONE, root.findViewById(R.id.course_regis_layout).getVisibility());
        assertTrue(myCourses().contains("马头琴初级教程"));
        // The catalog is fragment 1 and shows its videos once enrolled; the introduce tab,
        // fragment 0, shows the teacher.
        Server.click(root, R.id.catalog);
        final RecyclerView videos = recycler(fragmentView(detail, 1));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowTexts(videos).contains("第一讲 认识马头琴");
            }
        });
        Server.click(root, R.id.introduce);
        assertTrue(Server.visibleTexts(fragmentView(detail, 0)).contains("马头琴演奏家 巴特尔"));
    }

    // When the details failed to load, the tabs ask for enrolment, play, share and collect wait, and enrolling works.
    @Test
    public void detailTapsAfterDetailsFailed() throws Exception {
        Server.login("13800138000", "123456");
        View train = tab(2, TrainFragment.class);
        waitRows(recycler(train), 4);
        // Going offline before opening the course makes its details fail; the address is restored
        // right after the screen opens so that later taps can reach the server.
        String base = Server.offline();
        clickRow(recycler(train), "马头琴初级教程");
        CourseDetailActivity detail = Server.openNext();
        System.setProperty(Xutils.SERVER_PROPERTY, base);
        View root = detail.getWindow().getDecorView();
        // Every tap here comes before any details exist; the tabs give the enrolment hint, and
        // playing leaves the video hidden.
        for (int id : new int[]{R.id.catalog, R.id.interlocution, R.id.note, R.id.share, R.id.course_play, R.id.chollect}) {
            Server.click(root, id);
        }
        assertTrue(ShadowToast.showedToast(string(R.string.no_regis_course_hint)));
        assertEquals(View.GONE, root.findViewById(R.id.video_view).getVisibility());
        // Enrolling still works on a screen whose details never loaded.
        Server.click(root, R.id.course_regis);
        Server.waitForToast(string(R.string.regis_course_sucess));
        assertTrue(myCourses().contains("马头琴初级教程"));
    }

    // A catalog row plays its video and records the study once.
    @Test
    public void catalogRowPlaysVideoAndRecordsStudy() throws Exception {
        Server.login("13800138000", "123456");
        CourseDetailActivity detail = openCourse("声乐入门：科学发声");
        View root = detail.getWindow().getDecorView();
        Server.click(root, R.id.catalog);
        // The catalog's list must have more than two videos and be shown before the third row can
        // be tapped.
        final RecyclerView videos = recycler(fragmentView(detail, 1));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return videos.getAdapter() != null && videos.getAdapter().getItemCount() > 2 && videos.isShown();
            }
        });
        layout(videos);
        // Video 103 is the third video of course 1, and the server says it has not been studied
        // before the tap.
        assertFalse(studied(103));
        // The system keeps the last connectivity change as a sticky broadcast.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Tapping the third row shows the video view, hides the play button and starts the third
        // video's file.
        videos.getChildAt(2).performClick();
        idle();
        VideoView video = (VideoView) root.findViewById(R.id.video_view);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.course_play).getVisibility());
        assertTrue(Shadows.shadowOf(video).getVideoURIString().endsWith("files/video/course-1-3.mp4"));
        assertEquals(ShadowVideoView.START, Shadows.shadowOf(video).getCurrentVideoState());
        // The server marks video 103 as studied after playback starts, which may take a moment, so
        // the check polls.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return studied(103);
            }
        });
    }

    // Asking a question (a missing title is refused) puts it at the top of the course's Q&A.
    @Test
    public void askQuestionShowsInList() throws Exception {
        Server.login("13800138000", "123456");
        CourseDetailActivity detail = openCourse("声乐入门：科学发声");
        View root = detail.getWindow().getDecorView();
        Server.click(root, R.id.interlocution);
        // The Q&A tab is fragment 2; its first page holds four questions, newest first.
        View tab = fragmentView(detail, 2);
        final RecyclerView questions = recycler(tab);
        waitRows(questions, 4);
        assertEquals("感冒时还能练声吗？", rowTexts(questions).get(0));

        ((ViewGroup) tab.findViewById(R.id.linear)).getChildAt(1).performClick();
        CourseReleaseInterlocuActivity ask = Server.openNext();
        View form = ask.getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.content)).setText("怎样判断自己的声部？");
        // A question with content but no title is refused with the title hint.
        Server.click(form, R.id.submit);
        assertTrue(ShadowToast.showedToast(string(R.string.please_title_hint)));
        ((EditText) form.findViewById(R.id.title)).setText("声部怎么分");
        Server.click(form, R.id.submit);
        Server.waitForToast(string(R.string.release_course_problem_sucess));
        assertTrue(ask.isFinishing());
        // The new question arrives at the top once the screen finishes; the course now has six, so
        // paging shows all six rows.
        waitFirstRow(questions, "声部怎么分");
        pullUp(questions);
        waitRows(questions, 6);
    }

    // The questions reload from page 1 when shown again; a question shows its answers (its reply button works before
    // they arrive), an answer its replies, and a reply goes to the server.
    @Test
    public void readAnswersAndReply() throws Exception {
        Server.login("13800138000", "123456");
        CourseDetailActivity detail = openCourse("声乐入门：科学发声");
        View root = detail.getWindow().getDecorView();
        Server.click(root, R.id.interlocution);
        RecyclerView questions = recycler(fragmentView(detail, 2));
        waitRows(questions, 4);
        // Switching to notes and back to Q&A reloads from page one: five rows go back to four
        // before paging again.
        pullUp(questions);
        waitRows(questions, 5);
        Server.click(root, R.id.note);
        Server.click(root, R.id.interlocution);
        waitRows(questions, 4);
        pullUp(questions);
        waitRows(questions, 5);
        clickRow(questions, "换气时总觉得气不够用怎么办？");
        CourseInterLocuOneActivity one;
        // Holding the lock keeps the question's answers from arriving, so the reply tap below
        // happens before they load.
        synchronized (serverLock()) {
            // The reply button works before the question's answers have arrived.
            one = Server.openNext();
            Server.click(one.getWindow().getDecorView(), R.id.send_reply);
        }
        // Only after the lock is released do the answers and the reply count appear on the
        // question screen.
        CourseReleaseInterlocuActivity answer = Server.openNext();
        waitText(one, "注意吸气时两肋扩张，不要耸肩。");
        assertTrue(Server.visibleTexts(one.getWindow().getDecorView()).contains("2条回复"));

        ((EditText) answer.findViewById(R.id.content)).setText("多练腹式呼吸。");
        Server.click(answer.getWindow().getDecorView(), R.id.submit);
        Server.waitForToast(string(R.string.release_reply_sucess));
        // The server's first-level answers for question 1 now include the new answer.
        assertTrue(get("/mobi/courseques/getfirstansofquestion", "id", "1").contains("多练腹式呼吸。"));

        // The answers list lies inside R.id.linear; tapping an answer opens its replies on a
        // second-level screen.
        RecyclerView answers = recycler(one.findViewById(R.id.linear));
        layout(answers);
        clickRow(answers, "可以每天练习慢吸慢呼，逐渐延长呼气时间。");
        CourseInterLocuTwoActivity two = Server.openNext();
        waitText(two, "谢谢，我试试看！");
        Server.click(two.getWindow().getDecorView(), R.id.send_reply);
        final CourseReleaseInterlocuActivity reply = Server.openNext();
        // An empty reply is refused with its hint; a filled one finishes the screen, and the
        // server's second-level list for question 1 holds it.
        Server.click(reply.getWindow().getDecorView(), R.id.submit);
        assertTrue(ShadowToast.showedToast(string(R.string.please_edit_reply_content)));
        ((EditText) reply.findViewById(R.id.content)).setText("坚持一周就有效果。");
        Server.click(reply.getWindow().getDecorView(), R.id.submit);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return reply.isFinishing();
            }
        });
        assertTrue(get("/mobi/courseques/getsecondansofquestion", "id", "1").contains("坚持一周就有效果。"));
    }

    // The course's notes page on (and reload from page 1 when shown again), and a note is added (an empty one is refused), edited and deleted.
    @Test
    public void courseNotesAddEditDelete() throws Exception {
        Server.login("13800138000", "123456");
        CourseDetailActivity detail = openCourse("声乐入门：科学发声");
        View root = detail.getWindow().getDecorView();
        Server.click(root, R.id.note);
        // The note tab is fragment 3; it pages four then five rows, and switching away and back
        // reloads page one.
        View tab = fragmentView(detail, 3);
        waitRows(recycler(tab), 4);
        pullUp(recycler(tab));
        waitRows(recycler(tab), 5);
        Server.click(root, R.id.interlocution);
        Server.click(root, R.id.note);
        waitRows(recycler(tab), 4);

        ((ViewGroup) tab.findViewById(R.id.linear)).getChildAt(1).performClick();
        CourseReleaseNoteActivity add = Server.openNext();
        Server.click(add.getWindow().getDecorView(), R.id.submit);
        assertTrue(ShadowToast.showedToast(string(R.string.please_note_hint)));
        ((EditText) add.findViewById(R.id.content)).setText("腹式呼吸：吸气时小腹微鼓。");
        Server.click(add.getWindow().getDecorView(), R.id.submit);
        Server.waitForToast(string(R.string.release_note_sucess));
        assertTrue(myNotes().contains("腹式呼吸：吸气时小腹微鼓。"));
        // After a note is added the tab reloads page one, still four rows.
        waitRows(recycler(tab), 4);

        RecyclerView notes = recycler(tab);
        // Tapping the first row opens the editor with that note's text, the new note, filled in.
        notes.getChildAt(0).performClick();
        CourseReleaseNoteActivity edit = Server.openNext();
        EditText content = (EditText) edit.findViewById(R.id.content);
        assertEquals("腹式呼吸：吸气时小腹微鼓。", content.getText().toString());
        content.setText("腹式呼吸：吸气时小腹自然鼓起。");
        // The edit replaces the old text on the server rather than adding a second note.
        Server.click(edit.getWindow().getDecorView(), R.id.submit);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return myNotes().contains("腹式呼吸：吸气时小腹自然鼓起。");
            }
        });
        assertFalse(myNotes().contains("腹式呼吸：吸气时小腹微鼓。"));

        notes = recycler(tab);
        layout(notes);
        // A long press offers delete; after confirming, neither version of the note is left on the
        // server.
        notes.getChildAt(0).performLongClick();
        clickPopupText("确定");
        Server.waitForToast(string(R.string.note_detele_sucess));
        assertFalse(myNotes().contains("腹式呼吸"));
        waitRows(recycler(tab), 4);
    }

    // A course screen opened over another, or one re-created by the system, keeps its own course in each tab.
    @Test
    public void courseScreensKeepTheirOwnCourse() throws Exception {
        Server.login("13800138000", "123456");
        // The first screen shows course 1; a second course screen is opened over it before
        // checking that the first still shows its own rows.
        ActivityController<CourseDetailActivity> first = courseScreen("声乐入门：科学发声");
        openCourse("马头琴初级教程");
        showsOwnCourse(first.get());
        // recreate() destroys and rebuilds the screen as a configuration change does; the rebuilt
        // screen must load course 1's details again.
        first.recreate();
        waitDetails(first.get());
        showsOwnCourse(first.get());
        ((ViewGroup) fragmentView(first.get(), 2).findViewById(R.id.linear)).getChildAt(1).performClick();
        CourseReleaseInterlocuActivity ask = Server.openNext();
        ((EditText) ask.findViewById(R.id.title)).setText("怎样练气息？");
        ((EditText) ask.findViewById(R.id.content)).setText("每天练多久？");
        Server.click(ask.getWindow().getDecorView(), R.id.submit);
        Server.waitForToast(string(R.string.release_course_problem_sucess));
        assertTrue(get("/mobi/course/getcoursedetail", "type", "2", "courseId", "1", "pageNo", "1").contains("怎样练气息？"));
    }

    // A course screen that was left no longer answers the course broadcasts.
    @Test
    public void leftCourseScreenStopsListening() throws Exception {
        Server.login("13800138000", "123456");
        ActivityController<CourseDetailActivity> controller = courseScreen("声乐入门：科学发声");
        CourseDetailActivity detail = controller.get();
        Fragment questions = fragment(detail, 2);
        Fragment notes = fragment(detail, 3);
        // Once the screen is destroyed, its receivers must be gone: the video broadcast must not
        // show the video view.
        controller.pause().stop().destroy();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // sendBroadcastSync delivers to registered receivers before returning, so the checks below
        // see any effect at once.
        broadcasts.sendBroadcastSync(new Intent("app.qx.course").putExtra("intent_key", "{\"videoUrl\":\"http://portal.example/files/video/course-1-1.mp4\"}"));
        broadcasts.sendBroadcastSync(new Intent("app.qx.course.inter"));
        broadcasts.sendBroadcastSync(new Intent("app.qx.course.note"));
        assertEquals(View.GONE, detail.findViewById(R.id.video_view).getVisibility());
        // isForce still false means neither tab took the broadcasts as a cue to reload page one.
        assertFalse(forced(questions));
        assertFalse(forced(notes));
    }

    // My courses list pages on, quits a course, and an offline course only gives its hint.
    @Test
    public void myCoursesQuitAndOfflineHint() throws Exception {
        Server.login("13800138000", "123456");
        // Tab index 5 is the personal tab; its course entry opens my courses, which pages four
        // then five.
        View my = tab(5, MyFragment.class);
        Server.click(my, R.id.course_rela);
        MyCourseListActivity list = Server.openNext();
        final RecyclerView courses = recycler(list.findViewById(R.id.linear));
        waitRows(courses, 4);
        pullUp(courses);
        waitRows(courses, 5);

        // A course taken offline shows only a toast, and nextStarted returning null proves no
        // screen was started.
        clickRow(courses, "摄影构图技巧");
        Server.waitForToast("该课程已下线，暂时无法学习");
        assertEquals(null, nextStarted());

        layout(courses);
        View row = rowWith(courses, "声乐入门：科学发声");
        // Quitting asks for confirmation in a popup; afterwards the list reloads with four rows
        // and the course is gone from the server.
        row.findViewById(R.id.quit_regis).performClick();
        clickPopupText("确定");
        Server.waitForToast(string(R.string.noregis_course_sucess));
        waitRows(courses, 4);
        assertFalse(rowTexts(courses).contains("声乐入门：科学发声"));
        assertFalse(myCourses().contains("声乐入门：科学发声"));

        // A remaining course still opens its detail screen.
        clickRow(courses, "蒙古族舞蹈基础");
        CourseDetailActivity detail = Server.openNext();
        waitText(detail, "蒙古族舞蹈基础");
    }

    // My notes page on; a note is edited from the list (which reloads on return) and deleted.
    @Test
    public void myNotesEditAndDelete() throws Exception {
        Server.login("13800138000", "123456");
        View my = tab(5, MyFragment.class);
        Server.click(my, R.id.notes_rela);
        // The started intent is built into a controller here so the test can replay pause and
        // resume on the list.
        ActivityController<MyNoteListActivity> controller =
                Robolectric.buildActivity(MyNoteListActivity.class, nextStarted()).setup();
        MyNoteListActivity list = controller.get();
        final RecyclerView notes = recycler(list.findViewById(R.id.linear));
        waitRows(notes, 4);
        pullUp(notes);
        waitRows(notes, 6);
        // Rows in my notes also show the course each note belongs to.
        View row = rowWith(notes, "硬肩发力在肩胛，软肩要放松、有弹性。");
        assertTrue(Server.visibleTexts(row).contains("蒙古族舞蹈基础"));
        row.findViewById(R.id.item_edit).performClick();
        CourseReleaseNoteActivity edit = Server.openNext();
        ((EditText) edit.findViewById(R.id.content)).setText("硬肩发力在肩胛。");
        Server.click(edit.getWindow().getDecorView(), R.id.submit);
        Server.waitForToast(string(R.string.release_note_sucess));
        // Pausing and resuming the list makes it reload, which brings in the edited text.
        controller.pause().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowTexts(notes).contains("硬肩发力在肩胛。");
            }
        });

        // The row's delete button asks for confirmation; the note is then gone from both the list
        // and the server.
        rowWith(notes, "硬肩发力在肩胛。").findViewById(R.id.item_detele).performClick();
        clickPopupText("确定");
        Server.waitForToast(string(R.string.note_detele_sucess));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !rowTexts(notes).contains("硬肩发力在肩胛。");
            }
        });
        assertFalse(myNotes().contains("硬肩发力在肩胛。"));
    }

    /* helpers */

    CourseDetailActivity openCourse(String title) throws Exception {
        return courseScreen(title).get();
    }

    /** Opens the course from the Train tab and waits for its details; the controller drives its life. */
    ActivityController<CourseDetailActivity> courseScreen(String title) throws Exception {
        // Every course is opened from the Train tab's first page, so the title must be among its
        // first four courses.
        View train = tab(2, TrainFragment.class);
        RecyclerView recycler = recycler(train);
        waitRows(recycler, 4);
        clickRow(recycler, title);
        // The started intent is built into a controller so callers can drive this screen's
        // lifecycle.
        ActivityController<CourseDetailActivity> controller =
                Robolectric.buildActivity(CourseDetailActivity.class, nextStarted()).setup();
        waitText(controller.get(), title);
        waitDetails(controller.get());
        return controller;
    }

    /** Waits until the course screen has its details. */
    static void waitDetails(final CourseDetailActivity detail) throws Exception {
        // The private field model is read by reflection; it stays null until the course details
        // have arrived.
        final java.lang.reflect.Field model = CourseDetailActivity.class.getDeclaredField("model");
        model.setAccessible(true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return model.get(detail) != null;
            }
        });
        // Laying the window out after the details arrive lets the tabs' views be measured and
        // found.
        layout(detail.getWindow().getDecorView());
    }

    static View fragmentView(FragmentActivity activity, int index) {
        return fragment(activity, index).getView();
    }

    static Fragment fragment(FragmentActivity activity, int index) {
        // Index order matches the tabs used in the tests: 0 introduce, 1 catalog, 2 Q&A, 3 notes.
        Class<?>[] order = {phone.qyg.com.qyg.fragment.course.detail.IntroduceFragment.class,
                phone.qyg.com.qyg.fragment.course.detail.CatalogFragment.class,
                phone.qyg.com.qyg.fragment.course.detail.InterlocutionFragment.class,
                phone.qyg.com.qyg.fragment.course.detail.NoteFragment.class};
        // The first fragment of the matching class is taken, so a screen with two fragments of
        // that class would give the first one.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (order[index].isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no tab " + index);
    }

    /** Whether the tab has a forced reload of its first page pending. */
    static boolean forced(Fragment tab) throws Exception {
        // The private field isForce is read by reflection from the fragment's own class.
        java.lang.reflect.Field isForce = tab.getClass().getDeclaredField("isForce");
        isForce.setAccessible(true);
        return isForce.getBoolean(tab);
    }

    /** Opens the catalog, Q&A and note tabs of course 1's screen and waits for course 1's rows in each. */
    static void showsOwnCourse(CourseDetailActivity detail) throws Exception {
        View root = detail.getWindow().getDecorView();
        // rows[i] is text expected in tab i+1 for course 1; the tab is tapped first so its list
        // loads.
        String[] rows = {"第一讲 呼吸的方法", "感冒时还能练声吗？", "声乐入门：科学发声"};
        int[] tabs = {R.id.catalog, R.id.interlocution, R.id.note};
        for (int i = 0; i < tabs.length; i++) {
            Server.click(root, tabs[i]);
            final RecyclerView list = recycler(fragmentView(detail, i + 1));
            final String row = rows[i];
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return list.getAdapter() != null && rowTexts(list).contains(row);
                }
            });
        }
    }

    /** The stand-in server answers one request at a time under this lock; holding it keeps its answers back. */
    static Object serverLock() throws Exception {
        // Class.forName returns the single Class object for that name, so synchronizing on it
        // shares the monitor with the server code.
        return Class.forName("stubserver.Api");
    }

    static View rowWith(RecyclerView recycler, String text) {
        // Laying out first makes sure rows exist as children before they are searched.
        layout(recycler);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (Server.visibleTexts(recycler.getChildAt(i)).contains(text)) {
                return recycler.getChildAt(i);
            }
        }
        // The failure message lists every text shown so that a missing row can be told apart from
        // an empty list.
        throw new AssertionError("no row " + text + " in " + Server.visibleTexts(recycler));
    }

    static void clickRow(RecyclerView recycler, String text) {
        rowWith(recycler, text).performClick();
        idle();
    }

    static Intent nextStarted() {
        // Returns null when no start is queued, which the offline-course check relies on.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String string(int id) {
        return QXApplication.getContext().getString(id);
    }

    static boolean studied(int videoId) throws Exception {
        // The type 1 detail of course 1 holds videoList, where isStud equal to 1 marks a studied
        // video; a missing id fails the test.
        String body = get("/mobi/course/getcoursedetail", "type", "1", "courseId", "1");
        for (Object o : JSON.parseObject(body).getJSONObject("data").getJSONArray("videoList")) {
            JSONObject v = (JSONObject) o;
            if (v.getIntValue("id") == videoId) {
                return v.getIntValue("isStud") == 1;
            }
        }
        throw new AssertionError("no video " + videoId);
    }

    /**
     * Only pages one and two are fetched and joined as raw text, so a match is a plain substring
     * search.
     */
    static String myCourses() throws Exception {
        return get("/mobi/course/getmycourselist", "pageNo", "1") + get("/mobi/course/getmycourselist", "pageNo", "2");
    }

    static String myNotes() throws Exception {
        return get("/mobi/coursenote/getmynotelist", "pageNo", "1") + get("/mobi/coursenote/getmynotelist", "pageNo", "2");
    }

    /** Asks the server as the app does, with the logged-in user's cookie. */
    static String get(String path, String... keyValues) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return Server.get("http://portal.example/" + path, params);
    }

    View tab(int index, Class<? extends Fragment> cls) {
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(index).performClick();
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + cls);
    }


    static void idle() {
        // Runs every task already posted to the main looper.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> c) throws Exception {
        Server.waitFor(c);
    }

    /**
     * Searches depth first and returns the root itself when it is a RecyclerView, or null when
     * there is none.
     */
    static RecyclerView recycler(View root) {
        if (root instanceof RecyclerView) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView r = recycler(((ViewGroup) root).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    static void layout(View v) {
        // The whole window is laid out at 1080 by 1920 so visibility and row children match a
        // phone screen.
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    static List<String> rowTexts(RecyclerView recycler) {
        layout(recycler);
        return Server.visibleTexts(recycler);
    }

    static void waitRows(final RecyclerView recycler, final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts adapter items, not children, and also needs the list shown, so an
                // empty-state screen does not pass.
                return recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == n
                        && recycler.isShown();
            }
        });
        // Laying out after the wait makes the rows exist as children for the clicks that follow.
        layout(recycler);
    }

    static void waitFirstRow(final RecyclerView recycler, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> texts = rowTexts(recycler);
                // The first text shown in the list is the first row's title, which the sort checks
                // compare.
                return texts.size() > 0 && texts.get(0).equals(text);
            }
        });
    }

    static void waitText(final Activity activity, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matches any shown text that contains the given text, so a title inside a longer
                // label also counts.
                layout(activity.getWindow().getDecorView());
                for (String s : Server.visibleTexts(activity.getWindow().getDecorView())) {
                    if (s.contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Drags the list up past its end, as a person asks for the next page. */
    static void pullUp(RecyclerView recycler) {
        // Scrolling to the last item puts the list at its end so an upward drag asks for the next
        // page.
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        layout(recycler);
        // The list's parent takes the drag, and the events are sent through dispatchTouchEvent so
        // its intercept logic runs as it would for a finger.
        View spring = (View) recycler.getParent();
        long t = SystemClock.uptimeMillis();
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 1500, 0));
        // Twelve moves in 50-pixel steps, from 1450 down to 900, make a 600-pixel upward drag from
        // the starting y of 1500.
        for (int y = 1450; y >= 900; y -= 50) {
            spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500, 900, 0));
        idle();
    }

    /** Clicks the row of the last popup window that shows this text. */
    static void clickPopupText(String text) {
        // Uses the newest popup window the application shows, so a new popup must be open before
        // this is called.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);
        View found = find(content, text);
        assertNotNull("no " + text, found);
        // The text view itself often has no listener, so the climb goes up to the nearest ancestor
        // that has one, normally the row.
        while (!found.hasOnClickListeners() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        found.performClick();
        idle();
    }

    static View find(View v, String text) {
        // Matches exact text only and returns the first match found depth first.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
