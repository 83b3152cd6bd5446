/*
 * A task list with todayAmount and one TasksBean per task. Each task has a reward, progress stored
 * as completeQty out of targetQty, and a status kept as a string.
 */
package com.mibelia.bean;

import java.util.List;

public class TaskBean {
    private int todayAmount;
    private List<TasksBean> tasks;

    public int getTodayAmount() { return todayAmount; }

    public List<TasksBean> getTasks() { return tasks; }

    /**
     * Progress is two raw counts, and nothing here clamps or divides them. To show something like
     * 3/5 or 60%, the view must work it out from completeQty and targetQty itself.
     */
    public static class TasksBean {
        private String taskNo;
        private String taskName;
        private String topicNo;
        private int rewardAmount;
        private int completeQty;
        private int targetQty;
        private String taskStatus;

        public String getTaskNo() { return taskNo; }

        public String getTaskName() { return taskName; }

        public String getTopicNo() { return topicNo; }

        public int getRewardAmount() { return rewardAmount; }

        public int getCompleteQty() { return completeQty; }

        public int getTargetQty() { return targetQty; }

        public String getTaskStatus() { return taskStatus; }
    }
}
