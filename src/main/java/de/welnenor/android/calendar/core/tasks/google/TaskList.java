package de.welnenor.android.calendar.core.tasks.google;

import de.welnenor.android.calendar.core.settings.MultiSelectValue;

/**
 * A stored task list of one provider and account, offered in the list pickers: the key is the
 * list id, the value its title, the sub-value the account; no colour dot.
 */
public class TaskList implements MultiSelectValue {

    private String taskListId;
    private String title;
    private String account;
    private String provider;

    public String getTaskListId() {
        return taskListId;
    }

    public void setTaskListId(String taskListId) {
        this.taskListId = taskListId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    @Override
    public String getKey() {
        return taskListId;
    }

    @Override
    public String getValue() {
        return title;
    }

    @Override
    public String getSubValue() {
        return account;
    }

    @Override
    public Integer getColor() {
        return null;
    }

    /**
     * The label of the list spinner in the new-task popup, e.g. "Work (me@example.com)".
     */
    @Override
    public String toString() {
        return title + " (" + account + ")";
    }
}
