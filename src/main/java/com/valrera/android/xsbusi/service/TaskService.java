/*
 * Tracks two task lists, achievement tasks (taskCj) and daily tasks (taskDay), held in the
 * inherited config. It reports them to the client as JSON bridge callbacks. Solicit, satisfied and
 * money counters live in DataCenter; the daily counters are tied to a "yy-MM-dd" date stamp and
 * read as zero once that stamp is not today's date from TimeService. A task moves from status 0 to
 * 1 when a reported value reaches its param, then from 1 to 2 through onFinishTask*, and each move
 * recounts claimable tasks and calls saveConfig. Entry points that find the config or its list
 * missing call checkConfigUpdate and return without acting, so the caller's event is dropped.
 */
package com.valrera.android.xsbusi.service;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.TaskCJConfig;
import com.valrera.android.xsbusi.module.TaskRewardCountBean;
import com.valrera.android.xsbusi.utils.AssetUtil;
import com.valrera.android.xsbusi.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskService extends BaseService<TaskCJConfig> {

  /**
   * DataCenter keys; the daily keys are cleared by checkDailyData whenever KEY_DAILY_TASK_DATE is
   * not today's formatted date.
   */
  private static final String KEY_SOLICIT_COUNT = "solicit_count";
  private static final String KEY_SATISFIED_VALUE = "satisfied_value";
  private static final String KEY_MONEY_COUNT = "money_count";
  private static final String KEY_DAILY_SOLICIT_COUNT = "daily_solicit_count";
  private static final String KEY_DAILY_SATISFIED_VALUE = "daily_satisfied_value";
  private static final String KEY_DAILY_TASK_DATE = "daily_task_date";

  private static final int TASK_CJ_TYPE1 = 1; // 招商数量
  private static final int TASK_CJ_TYPE2 = 2; // 进销存数量
  private static final int TASK_CJ_TYPE3 = 3; // 满意度
  private static final int TASK_CJ_TYPE4 = 4; // 观看视频数量
  private static final int TASK_CJ_TYPE5 = 5; // 财务指数
  /**
   * Types 6 to 8 are one-off tasks: checkTaskCj matches them on an exact param, and getTaskCj
   * reports their progress as 0 or 1 out of 1.
   */
  private static final int TASK_CJ_TYPE6 = 6;
  private static final int TASK_CJ_TYPE7 = 7;
  private static final int TASK_CJ_TYPE8 = 8;

  /**
   * Daily type 101 is set claimable each time initDailyTask regenerates the daily list, and is
   * always shown as 1 of 1.
   */
  private static final int TASK_DAY_TYPE1 = 101;
  private static final int TASK_DAY_TYPE2 = 102; // 进销存当日账目达到nnnn
  private static final int TASK_DAY_TYPE3 = 103; // 每日招商数量
  private static final int TASK_DAY_TYPE4 = 104; // 进销存当日达到目标nn笔
  private static final int TASK_DAY_TYPE5 = 105; // 每日满意度
  private static final int TASK_DAY_TYPE6 = 106; // 每天观看视频

  /**
   * Day-granularity pattern, so comparing two formatted strings is a same-day test.
   */
  private static final SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");

  /**
   * Returns the current progress number for achievement types 1 to 5, used as cPro in getTaskCj;
   * types 6 to 8 and unknown types give 0.
   */
  private int checkCjTaskProgress(int type) {
    if (!isConfigReady() || config.data.taskCj == null)
    {
      checkConfigUpdate();
      return 0;
    }

    if (type == TASK_CJ_TYPE1)
    { // 招商数量
      return getSolicitCount();
    }
    else if (type == TASK_CJ_TYPE2)
    { // 进销存数量
      return XSBusiSdk.getSUCCCount();

    }
    else if (type == TASK_CJ_TYPE3)
    { // 满意度
      return getSatisfiedValue();
    }
    else if (type == TASK_CJ_TYPE4)
    { // 观看视频数量
      return AdVideoHelper.getInstance().getVideoCount();
    }
    else if (type == TASK_CJ_TYPE5)
    { // 财务指数
      return getMoneyCount();
    }

    return 0;
  }

  /**
   * 检查每日数据日期，以决定是否需要重置每日任务数据
   */
  private synchronized void checkDailyData() {
    // Null when no stamp was ever written, which also counts as a new day; clearing then only
    // removes keys that do not exist.
    String date = DataCenter.getString(KEY_DAILY_TASK_DATE, null);
    String today = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
    // Only the counters are removed; the stamp is rewritten by the add methods, so a read-only day
    // keeps clearing already-empty keys.
    if (!today.equals(date))
    {    // not today ,check reset daily data
      DataCenter.remove(KEY_DAILY_SOLICIT_COUNT);
      DataCenter.remove(KEY_DAILY_SATISFIED_VALUE);
    }
  }

  /**
   * Progress for daily types 103 to 106; 101 and 102 give 0 here, as getTaskDay fills their
   * progress itself.
   */
  private int checkDayTaskProgress(int type) {
    if (!isConfigReady() || config.data.taskDay == null)
    {
      checkConfigUpdate();
      return 0;
    }

    if (type == TASK_DAY_TYPE3)
    { // 每日招商数量
      return getDailySolicitCount();
    }
    else if (type == TASK_DAY_TYPE4)
    { // 进销存当日达到目标nn笔
      return XSBusiSdk.getDailySUCCount();
    }
    else if (type == TASK_DAY_TYPE5)
    { // 每日满意度
      return getDailySatisfiedValue();
    }
    else if (type == TASK_DAY_TYPE6)
    { // 每天观看视频
      return AdVideoHelper.getInstance().getVideoDailyCount();
    }

    return 0;
  }

  /**
   * Resets every daily task's status in place, discarding claimed and finished states; called from
   * checkConfigUpdate before the new time stamp is saved.
   */
  private void initDailyTask() {
    if (!isConfigReady() || config.data.taskDay == null)
    {
      checkConfigUpdate();
      return;
    }

    for (int i = 0; i < config.data.taskDay.size(); i++)
    {
      if (config.data.taskDay.get(i).type == TASK_DAY_TYPE1)
      {
        config.data.taskDay.get(i).status = 1;
      }
      else
      {
        config.data.taskDay.get(i).status = 0;
      }
    }
  }

  /**
   * Serialises the beans with fastjson, including the aPro and cPro fields set just before by the
   * callers.
   */
  private void sendTaskConfigCallback(String key,
                                      List<TaskCJConfig.TaskData.TaskBean> data) {
    BridgeHelper.getBridge()
                .XSSdkCallback(key, JSON.toJSONString(data));
  }

  /**
   * 计划任务统计数据
   */
  public void addDailySatisfiedValue(int satisfiedValue) {
    // Replaces the day's value rather than adding to it. Counters from an earlier day are cleared
    // first, as the date stamp marks the stored values as belonging to today.
    checkDailyData();
    DataCenter.putInt(KEY_DAILY_SATISFIED_VALUE, satisfiedValue);
    DataCenter.putString(KEY_DAILY_TASK_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
  }

  /**
   * getDailySolicitCount clears a stale day first, so a stored 5 from yesterday plus 3 today
   * stores 3, not 8.
   */
  public void addDailySolicitCount(int solicitCount) {
    DataCenter.putInt(KEY_DAILY_SOLICIT_COUNT, getDailySolicitCount() + solicitCount);
    DataCenter.putString(KEY_DAILY_TASK_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
  }

  /**
   * Same-day config is left alone; a config from an earlier day has its daily tasks reset; a
   * missing config, or one without data, is rebuilt from the task_info.json asset. Without an
   * application it returns with nothing loaded.
   */
  @Override
  public void checkConfigUpdate() {
    Gson gson = new Gson();
    if (config != null && config.data != null)
    {
      /**
       * 同一天内无需重新生成每日任务
       */
      if (Utils.isSameDay(XSSdk.getCurrentTime(), config.timeStamp)) return;
    }
    else
    {
      Application application = ValreRaApplication.mApplication;
      if (application == null) return;
      config = gson.fromJson(AssetUtil.getStringFormAsset(application, "task_info.json"), TaskCJConfig.class);
    }

    // Runs for a freshly loaded config too, so the asset's daily statuses are always overwritten.
    initDailyTask();
    config.timeStamp = XSSdk.getCurrentTime();
    saveConfig();
  }

  public void checkTaskByInvoicingReward() {
    // Passes the absolute total and today's count, both taken from XSBusiSdk.
    checkTaskCj(TASK_CJ_TYPE2, XSBusiSdk.getSUCCCount());
    checkTaskDay(TASK_DAY_TYPE4, XSBusiSdk.getDailySUCCount());
  }

  /**
   * 任务完成检查接口
   */
  public void checkTaskByVideo() {
    checkTaskCj(TASK_CJ_TYPE4, AdVideoHelper.getInstance()
                                             .getVideoCount());
    checkTaskDay(TASK_DAY_TYPE6, AdVideoHelper.getInstance()
                                               .getVideoDailyCount());
  }

  /**
   * Marks achievement tasks of a type claimable when param reaches the reported value; types 6 to
   * 8 need an exact param match.
   */
  public void checkTaskCj(int type, int param) {
    if (!isConfigReady() || config.data.taskCj == null)
    {
      checkConfigUpdate();
      return;
    }

    if (type == TASK_CJ_TYPE6 || type == TASK_CJ_TYPE7 || type == TASK_CJ_TYPE8)
    {
      // Only the first unclaimed task with that exact param flips, then the method returns.
      for (int i = 0; i < config.data.taskCj.size(); i++)
      {
        if (config.data.taskCj.get(i).type == type && config.data.taskCj.get(i).param == param && config.data.taskCj.get(i).status == 0)
        {
          config.data.taskCj.get(i).status = 1;
          getTaskRewardCount();
          saveConfig();
          return;
        }
      }
      return;
    }

    int count = 0;
    // Threshold types flip every qualifying task in one pass: params 10, 50 and 100 with a value
    // of 60 turn the first two claimable, followed by one recount and one save.
    for (int i = 0; i < config.data.taskCj.size(); i++)
    {
      if (config.data.taskCj.get(i).type == type && config.data.taskCj.get(i).status == 0 && config.data.taskCj.get(i).param <= param)
      {
        config.data.taskCj.get(i).status = 1;
        count++;
      }
    }

    if (count > 0)
    {
      getTaskRewardCount();
      saveConfig();
    }
  }

  /**
   * Unlike checkTaskCj, only the first qualifying daily task flips per call: with params 5 and 10
   * in that order and a value of 12, the 10 task waits for the next call.
   */
  public void checkTaskDay(int type, int param) {
    if (!isConfigReady() || config.data.taskDay == null)
    {
      checkConfigUpdate();
      return;
    }

    for (int i = 0; i < config.data.taskDay.size(); i++)
    {
      if (config.data.taskDay.get(i).type == type && config.data.taskDay.get(i).status == 0 && config.data.taskDay.get(i).param <= param)
      {
        config.data.taskDay.get(i).status = 1;
        getTaskRewardCount();
        saveConfig();
        return;
      }
    }
  }

  /**
   * Both daily getters clear an earlier day's counters before reading, so they return 0 on a new
   * day.
   */
  public int getDailySatisfiedValue() {
    checkDailyData();
    return DataCenter.getInt(KEY_DAILY_SATISFIED_VALUE, 0);
  }

  public int getDailySolicitCount() {
    checkDailyData();
    return DataCenter.getInt(KEY_DAILY_SOLICIT_COUNT, 0);
  }

  public int getMoneyCount() {
    return DataCenter.getInt(KEY_MONEY_COUNT, 0);
  }

  public int getSatisfiedValue() {
    return DataCenter.getInt(KEY_SATISFIED_VALUE, 0);
  }

  public int getSolicitCount() {
    return DataCenter.getInt(KEY_SOLICIT_COUNT, 0);
  }

  /**
   * 向客户端回调成就任务列表
   */
  public void getTaskCj() {
    if (!isConfigReady() || config.data.taskCj == null)
    {
      checkConfigUpdate();
      return;
    }

    List<TaskCJConfig.TaskData.TaskBean> taskList = new ArrayList<>();
    //查找可领取的
    for (int i = 0; i < config.data.taskCj.size(); i++)
    {
      if (config.data.taskCj.get(i).status == 1)
      {
        if (config.data.taskCj.get(i).type == TASK_CJ_TYPE6 || config.data.taskCj.get(i).type == TASK_CJ_TYPE7 || config.data.taskCj.get(i).type == TASK_CJ_TYPE8)
        {
          // aPro is the target and cPro the current progress as text; these are written onto the
          // shared config beans, so they are saved with the next saveConfig.
          config.data.taskCj.get(i).aPro = 1;
          config.data.taskCj.get(i).cPro = "1";
        }
        else
        {
          config.data.taskCj.get(i).aPro = config.data.taskCj.get(i).param;
          config.data.taskCj.get(i).cPro = checkCjTaskProgress(config.data.taskCj.get(i).type) + "";
        }
        taskList.add(config.data.taskCj.get(i));
      }
    }

    //查找可完成的
    for (int i = 0; i < config.data.taskCj.size(); i++)
    {
      if (config.data.taskCj.get(i).status == 0)
      {
        if (config.data.taskCj.get(i).type == TASK_CJ_TYPE6 || config.data.taskCj.get(i).type == TASK_CJ_TYPE7 || config.data.taskCj.get(i).type == TASK_CJ_TYPE8)
        {
          config.data.taskCj.get(i).aPro = 1;
          config.data.taskCj.get(i).cPro = "0";
        }
        else
        {
          config.data.taskCj.get(i).aPro = config.data.taskCj.get(i).param;
          config.data.taskCj.get(i).cPro = checkCjTaskProgress(config.data.taskCj.get(i).type) + "";
        }
        taskList.add(config.data.taskCj.get(i));
      }
    }

    sendTaskConfigCallback("task_cj", taskList);
  }

  /**
   * Unlike the achievement list, finished daily tasks are sent as well, ordered claimable, in
   * progress, then finished.
   */
  public void getTaskDay() {
    if (!isConfigReady() || config.data.taskDay == null)
    {
      checkConfigUpdate();
      return;
    }

    List<TaskCJConfig.TaskData.TaskBean> taskList = new ArrayList<>();
    //先查询可领取的
    for (int i = 0; i < config.data.taskDay.size(); i++)
    {
      if (config.data.taskDay.get(i).status == 1)
      {
        taskList.add(config.data.taskDay.get(i));
      }
    }

    // 查找未完成的
    for (int i = 0; i < config.data.taskDay.size(); i++)
    {
      if (config.data.taskDay.get(i).status == 0)
      {
        taskList.add(config.data.taskDay.get(i));
      }
    }

    // 查找已完成的
    for (int i = 0; i < config.data.taskDay.size(); i++)
    {
      if (config.data.taskDay.get(i).status == 2)
      {
        taskList.add(config.data.taskDay.get(i));
      }
    }

    // 整理任务数据
    for (int i = 0; i < taskList.size(); i++)
    {
      if (taskList.get(i).type == TASK_DAY_TYPE1)
      {
        taskList.get(i).aPro = 1;
        taskList.get(i).cPro = "1";
      }
      else if (taskList.get(i).type == TASK_DAY_TYPE2)
      {
        taskList.get(i).aPro = taskList.get(i).param;
        // Daily amount for type 102 comes from GameDataService rather than a counter kept here.
        taskList.get(i).cPro = ServiceManager.getService(GameDataService.class).getDailyAmount();
      }
      else
      {
        taskList.get(i).aPro = taskList.get(i).param;
        taskList.get(i).cPro = checkDayTaskProgress(taskList.get(i).type) + "";
      }
    }

    //回调给客户端
    sendTaskConfigCallback("task_day", taskList);
  }

  /**
   * Needs both lists; if either is missing it triggers checkConfigUpdate instead of sending, so a
   * status change in one list can go unreported.
   */
  public void getTaskRewardCount() {
    if (!isConfigReady() || config.data.taskCj == null || config.data.taskDay == null)
    {
      checkConfigUpdate();
      return;
    }

    int cjCount = 0;
    for (int i = 0; i < config.data.taskCj.size(); i++)
    {
      if (config.data.taskCj.get(i).status == 1)
      {
        cjCount++;
      }
    }
    int dayCount = 0;
    for (int i = 0; i < config.data.taskDay.size(); i++)
    {
      if (config.data.taskDay.get(i).status == 1)
      {
        dayCount++;
      }
    }

    TaskRewardCountBean bean = new TaskRewardCountBean();
    // Only status 1 counts, so finished tasks do not add to the reward badge.
    bean.allCount = cjCount + dayCount;
    bean.cjCount = cjCount;
    bean.dayCount = dayCount;
    BridgeHelper.getBridge()
                .XSSdkCallback("task_reward_count", JSON.toJSONString(bean));
  }

  public boolean isConfigReady() {
    if (config == null || config.data == null)
    {
      return false;
    }
    return true;
  }

  /**
   * Moves a claimable task with this type and taskId to finished; tasks still in progress or
   * already finished are ignored.
   */
  public void onFinishTaskCj(int type, int taskId) {
    if (!isConfigReady() || config.data.taskCj == null)
    {
      checkConfigUpdate();
      return;
    }

    for (int i = 0; i < config.data.taskCj.size(); i++)
    {
      if (config.data.taskCj.get(i).type == type && config.data.taskCj.get(i).taskId == taskId && config.data.taskCj.get(i).status == 1)
      {
        config.data.taskCj.get(i).status = 2;
        getTaskRewardCount();
        saveConfig();
        return;
      }
    }
  }

  //完成每日任务奖励
  public void onFinishTaskDay(int type, int taskId) {
    if (!isConfigReady() || config.data.taskDay == null)
    {
      checkConfigUpdate();
      return;
    }

    for (int i = 0; i < config.data.taskDay.size(); i++)
    {
      if (config.data.taskDay.get(i).type == type && config.data.taskDay.get(i).taskId == taskId && config.data.taskDay.get(i).status == 1)
      {
        config.data.taskDay.get(i).status = 2;
        getTaskRewardCount();
        saveConfig();
        return;
      }
    }
  }

  /**
   * The reported money is compared with the param of type 102 daily tasks.
   */
  public void onTaskDayMoney(int money) {
    checkTaskDay(TASK_DAY_TYPE2, money);
  }

  public void setMoneyCount(int count) {
    // Money is an absolute value: it is checked, then replaces the stored count.
    checkTaskCj(TASK_CJ_TYPE5, count);
    DataCenter.putInt(KEY_MONEY_COUNT, count);
  }

  public void setSatisfiedValue(int value) {
    // Satisfaction is an absolute value, and the daily value is replaced by it rather than summed.
    checkTaskCj(TASK_CJ_TYPE3, value);
    addDailySatisfiedValue(value);
    checkTaskDay(TASK_DAY_TYPE5, getDailySatisfiedValue());
    DataCenter.putInt(KEY_SATISFIED_VALUE, value);
  }

  /**
   * count is an increment: with 7 stored and count 3, tasks are checked against 10 and 10 is
   * stored; the daily count grows by 3 after a new-day reset.
   */
  public void setSolicitCount(int count) {
    // Computed before the put, as getSolicitCount reads the stored total.
    int c = getSolicitCount() + count;
    checkTaskCj(TASK_CJ_TYPE1, c);
    addDailySolicitCount(count);
    checkTaskDay(TASK_DAY_TYPE3, getDailySolicitCount());
    DataCenter.putInt(KEY_SOLICIT_COUNT, c);
  }
}
